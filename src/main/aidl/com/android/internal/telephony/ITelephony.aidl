package com.android.internal.telephony;

/**
 * 系统隐藏接口，MainActivity 通过反射取得后挂断电话
 */
interface ITelephony {
    boolean endCall();
}
