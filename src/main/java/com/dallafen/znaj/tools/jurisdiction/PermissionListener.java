/*
 * Callback for a permission request: all granted, some denied, or an explanation needed first.
 */
package com.dallafen.znaj.tools.jurisdiction;

import java.util.List;

public interface PermissionListener {

    void onGranted();//权限通过

    void onDenied(List<String> deniedPermissions);//权限被拒绝

    void onShouldShowRationale(List<String> permissions);//在此方法中解释为何需要该权限
}
