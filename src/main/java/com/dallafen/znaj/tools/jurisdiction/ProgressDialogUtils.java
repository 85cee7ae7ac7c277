/*
 * Show and dismiss helpers for DialogLoad that accept null and act only when the showing state
 * would change, so repeated calls do nothing.
 */
package com.dallafen.znaj.tools.jurisdiction;

import com.dallafen.znaj.tools.DialogLoad;

public class ProgressDialogUtils {
    public static void showProgress(DialogLoad dialog) {
        if ((null != dialog) && (!dialog.isShowing())) {
            dialog.show();
        }
    }

    public static void dismissProgress(DialogLoad dialog) {
        if ((null != dialog) && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }
}
