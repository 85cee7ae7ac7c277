package com.dallafen.znaj.unlock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of the lock setting screens. */
final class Steps {
    private Steps() {
    }

    /** Clicks as a user does: ButterKnife drops clicks until the main looper ran after the last one. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants the SMS permissions. A phone has an SMS service ("isms"), which SmsManager.divideMessage
     * asks for the preferred subscription; Robolectric registers none, so a stand-in answering
     * 0 / false / null is registered here. The SMS sent by an earlier test are forgotten.
     */
    static void grantSms() {
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        Binder binder = new Binder();
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) ->
                        method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false
                                : method.getReturnType() == IBinder.class ? binder : null));
        clearSms();
    }

    static void clearSms() {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /** The last SMS the app sent, as "number text", or null. */
    static String lastSms() {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return sms == null ? null : sms.getDestinationAddress() + " " + sms.getText();
    }
}
