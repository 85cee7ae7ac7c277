/*
 * Splash screen that asks for storage, phone and SMS permissions and then routes the user. If
 * every permission is granted, a task delayed by 2 seconds picks the next screen from cached
 * flags: the intro carousel on first launch, login when not logged in, and otherwise
 * SetMainActivity or MainActivity by the lock flag. A denial sends the user to the system's app
 * settings page and closes this screen. The pending task is removed in onDestroy.
 */
package com.dallafen.znaj.initial;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.dallafen.znaj.MainActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.SetMainActivity;
import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.tools.jurisdiction.PermissionListener;
import com.dallafen.znaj.tools.jurisdiction.PermissionUtil;

import java.util.List;

public class InitActivity extends AppCompatActivity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        //去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /**
         * 跳转界面的时候做的申请权限操作
         */
        PermissionUtil permissionUtil = new PermissionUtil(this);
        // The callbacks decide the path: only onGranted leads to the delay and routing.
        permissionUtil.requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS}, new PermissionListener() {
            @Override
            public void onGranted() {
                countDown();
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                JumpJurisdiction();
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermission) {
                JumpJurisdiction();
            }
        });
    }

    private void JumpJurisdiction(){
        // The package name here must match the app's id for the settings page to open for this
        // app.
        Uri packageURI = Uri.parse("package:com.dallafen.znaj");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
        finish();
    }

    /**
     * 启动初始化
     */
    private void countDown(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first-run flag is set to "1" by CarouselsActivity when its start button is
                // pressed with type "0".
                if("1".equals(LocalCacher.getFirst())){
                    if("1".equals(LocalCacher.getLoginStatus())){
                        // A lock value of "0" opens SetMainActivity; any other value opens
                        // MainActivity.
                        if("0".equals(LocalCacher.getLock())){
                            startActivity(new Intent(InitActivity.this, SetMainActivity.class));
                        }else {
                            startActivity(new Intent(InitActivity.this, MainActivity.class));
                        }
                    }else {
                        startActivity(new Intent(InitActivity.this, LogInActivity.class));
                    }
                }else {
                    startActivity(new Intent(InitActivity.this, CarouselsActivity.class).putExtra("type","0"));
                }
                // Finishing removes the splash from the back stack.
                finish();
            }
        },2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the delayed routing if the screen is closed within the 2
        // seconds.
        handler.removeCallbacksAndMessages(null);
    }

}
