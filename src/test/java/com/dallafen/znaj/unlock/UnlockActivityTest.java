/*
 * Checks the unlock settings screen. It loads the lock number and the door and alarm-SMS switches
 * from the backend's chaxunshezhi. A tap sends the lock a command without flipping the box, and
 * the lock's reply flips it and writes the switch to the backend. The second test walks the gates
 * a tap must pass before anything is sent: role, a set lock number, then the READ_SMS permission.
 * open() clears the sent SMS and waits for the lock number label to fill, which shows the load has
 * come back.
 */
package com.dallafen.znaj.unlock;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.TextView;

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

import stub.backend.Backend;

import static com.dallafen.znaj.BackendRule.tap;
import static org.junit.Assert.assertEquals;
import static com.dallafen.znaj.BackendRule.tap;
import static org.junit.Assert.assertFalse;
import static com.dallafen.znaj.BackendRule.tap;
import static org.junit.Assert.assertNull;
import static com.dallafen.znaj.BackendRule.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {
    /**
     * This is a local lock number, not Steps.LOCK.
     */
    private static final String LOCK = "13900000001";
    @Rule
    public BackendRule server = new BackendRule();
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

    private UnlockActivity open() {
        LockSms.clearSent();
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.unlock_lock_txt);
        BackendRule.waitFor(() -> number.length() > 0);
        return activity;
    }

    @Test
    public void switchesSendTheCommandsAndTheRepliesUpdateTheBackend() {
        server.loggedIn("13800000001", LOCK);
        Backend.LockState lock = server.backend.lock(LOCK);
        // door "1" on the backend must show as a checked door box.
        lock.door = "1";
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        Robolectric.buildActivity(MainActivity.class).setup();
        UnlockActivity activity = open();
        assertEquals(LOCK, ((TextView) activity.findViewById(R.id.unlock_lock_txt)).getText().toString());
        CheckBox door = activity.findViewById(R.id.unlock_check_door);
        CheckBox notice = activity.findViewById(R.id.unlock_check_notice);
        assertTrue(door.isChecked());
        assertFalse(notice.isChecked());

        tap(notice);
        assertEquals(LOCK, sms.getLastSentTextMessageParams().getDestinationAddress());
        // The unchecked notice box sends "setalarmsms" to switch alarm SMS on. The box stays off
        // until the reply.
        assertEquals("setalarmsms", sms.getLastSentTextMessageParams().getText());
        assertFalse(notice.isChecked());
        LockSms.inbox(LOCK, "setalarmsms ok");
        assertTrue(notice.isChecked());
        // comgaojing stores the switch in gaojing.
        BackendRule.waitFor(() -> "1".equals(lock.gaojing));

        tap(door);
        // The checked door box sends "clearopenanswer" to switch off.
        assertEquals("clearopenanswer", sms.getLastSentTextMessageParams().getText());
        LockSms.inbox(LOCK, "clearopenanswer ok");
        assertFalse(door.isChecked());
        // comduanxin stores the switch in door.
        BackendRule.waitFor(() -> "0".equals(lock.door));
    }

    @Test
    public void roleLockNumberAndReadPermissionGates() {
        server.loggedIn("13800000001", LOCK);
        UnlockActivity activity = open();
        LocalCacher.cacheRole("1");
        tap(activity.findViewById(R.id.unlock_check_door));
        // Role "1", bound but neither admin nor member in the backend's scheme, is refused with
        // the no-permission toast.
        assertEquals("当前账号没有权限", ShadowToast.getTextOfLatestToast());
        LocalCacher.cacheRole("0");
        // Lock number "0" means none, so the owner is told to set one first.
        LocalCacher.cacheLocknumber("0");
        tap(activity.findViewById(R.id.unlock_check_notice));
        assertEquals("请先设置门锁号码", ShadowToast.getTextOfLatestToast());

        LocalCacher.cacheLocknumber(LOCK);
        // Only SEND_SMS is granted, so the screen requests exactly one permission. Denying it
        // shows the read-SMS toast and sends nothing.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        tap(activity.findViewById(R.id.unlock_check_door));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请到设置中开启应用读取短信权限", ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());
    }
}
