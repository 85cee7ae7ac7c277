/*
 * Checks the infrared and electromagnetic switches. The screen reads their state from the
 * backend's queryred. A tap sends the lock an SMS command without flipping the box, and only the
 * lock's reply in the inbox flips it, shows a toast and writes the new value to the backend
 * through redelectric.
 */
package com.dallafen.znaj.unlock;

import android.widget.CheckBox;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;
import com.dallafen.znaj.R;
import com.dallafen.znaj.SetMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

import static com.dallafen.znaj.unlock.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class InfraredWarningActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void switchesSendTheCommandAndTheInboxReplyUpdatesTheBackend() {
        owner(server);
        Backend.LockState lock = server.backend.lock(LOCK);
        lock.red = "1";
        // The sender 10086 is not the lock, so this message must not be taken as a reply.
        LockSms.inbox("10086", "余额提醒"); // the phone's inbox is not empty
        SetMainActivity setMain = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        InfraredWarningActivity screen = Robolectric.buildActivity(InfraredWarningActivity.class,
                opened(setMain, R.id.set_red_but)).setup().get();
        CheckBox red = screen.findViewById(R.id.infrared_infra_red);
        CheckBox magnet = screen.findViewById(R.id.infrared_electromagnetism);
        // red starts at "1" on the backend, so the box turns checked once the query answers.
        // electric is still "0", so the magnet box stays off.
        BackendRule.waitFor(red::isChecked);
        assertFalse(magnet.isChecked());

        click(screen, R.id.infrared_infra_red);
        assertEquals(LOCK + " closered", lastSms());
        // The tap alone leaves the box as it was. It changes only when the reply arrives.
        assertTrue(red.isChecked());
        LockSms.inbox(LOCK, "closered ok");
        assertFalse(red.isChecked());
        assertEquals("修改成功", getTextOfLatestToast());
        // redelectric with type "0" writes red. It is polled because the backend write follows the
        // reply.
        BackendRule.waitFor(() -> "0".equals(lock.red));

        click(screen, R.id.infrared_electromagnetism);
        assertEquals(LOCK + " openmagnet", lastSms());
        assertFalse(magnet.isChecked());
        LockSms.inbox(LOCK, "openmagnet ok");
        assertTrue(magnet.isChecked());
        BackendRule.waitFor(() -> "1".equals(lock.electric));
        // Switching electric on must leave red at the "0" it was given before.
        assertEquals("0", lock.red);
    }
}
