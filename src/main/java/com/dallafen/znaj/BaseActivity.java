/*
 * Shared base screen for the app's activities. On creation it lays content under a transparent
 * status bar on API 21 and up, registers the activity with the AtyContainer registry and builds a
 * loading dialog; on destruction it dismisses that dialog and unregisters the activity. It also
 * offers two SMS helpers. Each asks for send and read SMS permissions through PermissionUtil and,
 * once both are granted, sends a message through Config.sendMessage. jurisdiction sends to the
 * lock number cached in LocalCacher, while resetLock sends to a number its caller passes; both
 * show the same toasts when a permission is refused.
 */
package com.dallafen.znaj;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.dallafen.znaj.config.AtyContainer;
import com.dallafen.znaj.config.Config;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.tools.DialogLoad;
import com.dallafen.znaj.tools.jurisdiction.PermissionListener;
import com.dallafen.znaj.tools.jurisdiction.PermissionUtil;

import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * Loading dialog built in onCreate and open to subclasses through this public field; onDestroy
     * dismisses it if it is still showing before the activity goes.
     */
    public DialogLoad dialogLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            // LAYOUT_FULLSCREEN lets the layout draw beneath the status bar and LAYOUT_STABLE
            // keeps the insets fixed; with the transparent bar colour set next, content shows
            // through the bar.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Pairs with removeActivity in onDestroy; this registry is what MainActivity's double back
        // press uses to finish every registered screen.
        AtyContainer.getInstance().addActivity(this);
        dialogLoad =new DialogLoad(this);
    }

    @Override
    protected void onDestroy() {
        if (dialogLoad != null && dialogLoad.isShowing()) {
            dialogLoad.dismiss();
        }
        super.onDestroy();
        AtyContainer.getInstance().removeActivity(this);
    }

    /**
     * 权限申请
     *
     * @param context 上下文
     * @param mess    信息
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void jurisdiction(final Context context, final String mess) {
        // A fresh PermissionUtil bound to this activity on each call; the context argument is used
        // only for the SMS and the toasts.
        PermissionUtil instance = new PermissionUtil(this);
        instance.requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS},
                new PermissionListener() {
                    // Runs only after both permissions are granted; the message goes to the lock
                    // number read from LocalCacher at that moment, then a toast says the request
                    // is on its way.
                    @Override
                    public void onGranted() {
                        //申请的权限都已通过
                        Config.sendMessage(context, mess, LocalCacher.getLocknumber());
                        Config.setToast(context, "请求已发送,请稍等");
                    }

                    // Only the first entry of the denied list decides the toast, so one toast
                    // appears even when both permissions are refused; a permission outside the two
                    // cases shows nothing.
                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        //申请的权限被拒绝
                        switch (deniedPermission.get(0)) {
                            case Manifest.permission.SEND_SMS:
                                Config.setToast(context, "请到设置中开启应用发送短信权限");
                                break;
                            case Manifest.permission.READ_SMS:
                                Config.setToast(context, "请到设置中开启应用读取短信权限");
                                break;
                        }
                    }

                    // Gives the same settings toasts as onDenied, so the rationale case also sends
                    // the user to settings.
                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                        switch (deniedPermission.get(0)) {
                            case Manifest.permission.SEND_SMS:
                                Config.setToast(context, "请到设置中开启应用发送短信权限");
                                break;
                            case Manifest.permission.READ_SMS:
                                Config.setToast(context, "请到设置中开启应用读取短信权限");
                                break;
                        }
                    }
                });
    }

    /**
     * 重置权限申请
     *
     * @param context 上下文
     * @param mess    信息
     * @param number  电话
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void resetLock(final Context context, final String mess, final String number) {
        // Both values are written to the error log under fixed tags before the permission request
        // starts.
        Log.e("--number-->", number);
        Log.e("--mess-->", mess);
        PermissionUtil instance = new PermissionUtil(this);
        // Same permission pair and callbacks as jurisdiction; only the target differs, taken from
        // the number argument instead of the cache.
        instance.requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS},
                new PermissionListener() {
                    @Override
                    public void onGranted() {
                        //申请的权限都已通过
                        Config.sendMessage(context, mess, number);
                        Config.setToast(context, "请求已发送,请稍等");
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        //申请的权限被拒绝
                        switch (deniedPermission.get(0)) {
                            case Manifest.permission.SEND_SMS:
                                Config.setToast(context, "请到设置中开启应用发送短信权限");
                                break;
                            case Manifest.permission.READ_SMS:
                                Config.setToast(context, "请到设置中开启应用读取短信权限");
                                break;
                        }
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                        switch (deniedPermission.get(0)) {
                            case Manifest.permission.SEND_SMS:
                                Config.setToast(context, "请到设置中开启应用发送短信权限");
                                break;
                            case Manifest.permission.READ_SMS:
                                Config.setToast(context, "请到设置中开启应用读取短信权限");
                                break;
                        }
                    }
                });
    }
}
