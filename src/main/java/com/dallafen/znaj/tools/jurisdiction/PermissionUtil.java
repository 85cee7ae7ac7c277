/*
 * Requests Android runtime permissions for a FragmentActivity and reports the outcome to a
 * PermissionListener. requestPermissions filters out granted permissions, stops early when none
 * remain or when any needs a rationale, and otherwise hands the rest to a headless
 * PermissionFragment found or added by tag. The fragment stores the listener, issues the system
 * request and, on the result, calls onGranted or onDenied once.
 */
package com.dallafen.znaj.tools.jurisdiction;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请。
 * 通过一个无界面的 Fragment 发起申请并接收结果，调用的 Activity 不需要重写 onRequestPermissionsResult
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil.PermissionFragment";

    private FragmentActivity mActivity;

    public PermissionUtil(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * @param permissions 要申请的权限
     * @param listener    结果回调
     */
    public void requestPermissions(String[] permissions, PermissionListener listener) {
        // 还没有获得的权限
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        if (deniedList.isEmpty()) {
            // Called synchronously when everything is already granted, so no fragment is added.
            listener.onGranted();
            return;
        }
        // 之前被拒绝过，需要解释的权限
        List<String> rationaleList = new ArrayList<>();
        for (String permission : deniedList) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                rationaleList.add(permission);
            }
        }
        if (!rationaleList.isEmpty()) {
            // If even one missing permission needs a rationale, the whole request stops here and
            // the others are not requested either; the caller decides whether to ask again.
            listener.onShouldShowRationale(rationaleList);
            return;
        }
        getFragment().request(deniedList.toArray(new String[deniedList.size()]), listener);
    }

    private PermissionFragment getFragment() {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(TAG);
        if (fragment instanceof PermissionFragment) {
            return (PermissionFragment) fragment;
        }
        PermissionFragment permissionFragment = new PermissionFragment();
        // commitNow attaches the fragment before request runs, since a detached fragment cannot
        // request permissions; the tag lets later calls reuse the same fragment.
        manager.beginTransaction().add(permissionFragment, TAG).commitNow();
        return permissionFragment;
    }

    /**
     * 无界面的 Fragment，负责申请权限和接收结果
     */
    public static class PermissionFragment extends Fragment {

        /**
         * 0x10 is 16; fragment request codes must fit in the lower 16 bits.
         */
        private static final int REQUEST_CODE = 0x10;

        private PermissionListener mListener;
        private String[] mPermissions;

        public PermissionFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained across configuration changes so the stored listener and permissions survive
            // a rotation while the system dialog is open.
            setRetainInstance(true);
        }

        void request(String[] permissions, PermissionListener listener) {
            mListener = listener;
            mPermissions = permissions;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || mListener == null) {
                return;
            }
            List<String> deniedList = new ArrayList<>();
            if (grantResults.length == 0) {
                // 申请被中断，按全部拒绝处理
                for (String permission : mPermissions) {
                    deniedList.add(permission);
                }
            } else {
                // Results are matched by index: requesting CAMERA and CALL_PHONE with results
                // granted and denied yields onDenied with just CALL_PHONE.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        deniedList.add(permissions[i]);
                    }
                }
            }
            PermissionListener listener = mListener;
            // Cleared before the callback so a repeated result is ignored and the listener may
            // start a new request from inside its callback.
            mListener = null;
            if (deniedList.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(deniedList);
            }
        }
    }
}
