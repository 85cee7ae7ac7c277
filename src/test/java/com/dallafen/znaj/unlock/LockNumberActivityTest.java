/*
 * Checks setting the lock's phone number. With SMS permissions, a valid number makes the app send
 * "setlocknumber:<number>" to that number. The lock's "set lock number ok" reply then saves the
 * number on the backend and in the local cache, and the screen finishes. An invalid number or
 * denied permissions send nothing. enter() clears the sent SMS, opens the screen, types the
 * number, confirms, and runs the main looper once.
 */
package com.dallafen.znaj.unlock;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;
import com.dallafen.znaj.MainActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockNumberActivityTest {
    /**
     * Granting both of these lets the screen send without asking for permissions.
     */
    private static final String[] SMS = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS};
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * Shadow of the default SmsManager, read for the last text message sent.
     */
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

    private LockNumberActivity enter(String number) {
        LockSms.clearSent();
        LockNumberActivity activity = Robolectric.buildActivity(LockNumberActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.lock_phone)).setText(number);
        activity.findViewById(R.id.lock_determine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void lockRepliesOkAndTheNewNumberIsSaved() {
        server.loggedIn("13800000001", null);
        // The cached role starts at "1" so the last wait can show it turning "0". Backend.bindLock
        // makes the first account on a lock without an admin its admin, and sync gives that
        // account role "0".
        LocalCacher.cacheRole("1");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(SMS);
        Robolectric.buildActivity(MainActivity.class).setup();
        LockNumberActivity activity = enter("13900000001");
        assertEquals("13900000001", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("setlocknumber:13900000001", sms.getLastSentTextMessageParams().getText());

        LockSms.inbox("13900000001", "set lock number ok");
        BackendRule.waitFor(activity::isFinishing);
        // Backend.bindLock stores the new number on the account.
        assertEquals("13900000001", server.backend.account("13800000001").locknumber);
        assertEquals("13900000001", LocalCacher.getLocknumber());
        assertEquals("0", LocalCacher.getTypeLock());
        BackendRule.waitFor(() -> "0".equals(LocalCacher.getRole()));
    }

    @Test
    public void invalidNumberOrDeniedSendingSendsNothing() {
        server.loggedIn("13800000001", "13900000002");
        Robolectric.buildActivity(MainActivity.class).setup();
        enter("12345");
        LockSms.inbox("13900000002", "set lock number ok");   // no number was confirmed: nothing is saved
        // Runs the main looper for one second of wall time, so any handling of the reply has run
        // before the toast is checked.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest toast is still the invalid-number one, so the reply produced no toast of its
        // own.
        assertEquals("请输入正确的门锁号码", ShadowToast.getTextOfLatestToast());

        LockNumberActivity activity = enter("13900000001");
        // This test granted no permissions, so the screen asks for them. Answering both as denied
        // must send nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请到设置中开启应用发送短信权限", ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());
    }
}
