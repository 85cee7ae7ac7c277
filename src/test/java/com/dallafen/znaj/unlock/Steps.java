package com.dallafen.znaj.unlock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.dallafen.znaj.BackendRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of the lock setting screens. */
final class Steps {
    static final String LOCK = "13900000009";

    /** The lock's owner logged in, SMS permissions granted, no SMS sent yet. */
    static void owner(BackendRule server) {
        server.loggedIn("13800000001", LOCK);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        // SmsManager.divideMessage asks the phone's SMS service "isms", which Robolectric lacks.
        Binder binder = new Binder();
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) ->
                        method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false
                                : method.getReturnType() == IBinder.class ? binder : null));
        clearSms();
    }

    /** Clicks as a user does: ButterKnife drops clicks until the main looper ran after the last one. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button that opens a screen; returns the screen's intent, or null. */
    static Intent opened(Activity hub, int button) {
        click(hub, button);
        return shadowOf(hub).getNextStartedActivity();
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
