package com.dallafen.znaj.unlock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of the lock setting screens. */
final class Steps {
    static final String LOCK = "13900000009";

    /** The lock's owner logged in, SMS permissions granted, no SMS sent yet. */
    static void owner(BackendRule server) {
        server.loggedIn("13800000001", LOCK);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        LockSms.clearSent();
    }

    /** Clicks as a user does: ButterKnife drops clicks until the main looper ran after the last one. */
    static void click(Activity activity, int id) {
        BackendRule.tap(activity.findViewById(id));
    }

    /** Taps a button that opens a screen; returns the screen's intent, or null. */
    static Intent opened(Activity hub, int button) {
        click(hub, button);
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The last SMS the app sent, as "number text", or null. */
    static String lastSms() {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return sms == null ? null : sms.getDestinationAddress() + " " + sms.getText();
    }
}
