/*
 * Checks the safety-check time screen. It shows the lock's detetime from the backend. The open
 * button sends "setsafetime:<value>" and the close button sends "clearsafetime". After the backend
 * accepts the write, the screen finishes with a toast. open() waits until the field shows the
 * backend's value before typing, so the loaded value cannot replace what was typed.
 */
package com.dallafen.znaj.unlock;

import android.content.Intent;
import android.widget.EditText;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.LocalCacher;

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
public class SafetyInspectionActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** Opens the screen, waits for the backend's time, enters a time. */
    private static SafetyInspectionActivity open(Intent intent, String shown, String entered) {
        SafetyInspectionActivity screen = Robolectric.buildActivity(SafetyInspectionActivity.class, intent).setup().get();
        EditText time = screen.findViewById(R.id.inspection_title);
        BackendRule.waitFor(() -> shown.equals(time.getText().toString()));
        time.setText(entered);
        return screen;
    }

    @Test
    public void setsAndClearsTheCheckTime() {
        owner(server);
        Backend.LockState lock = server.backend.lock(LOCK);
        // The backend's "30" is what the field must show first.
        lock.detetime = "30";
        Intent next = opened(Robolectric.buildActivity(UnlockActivity.class).setup().get(), R.id.unlock_testing);
        SafetyInspectionActivity screen = open(next, "30", "45");
        click(screen, R.id.inspection_open);
        assertEquals(LOCK + " setsafetime:45", lastSms());
        BackendRule.waitFor(screen::isFinishing);
        // Backend.security with type "0" stores the value parsed as an integer.
        assertEquals("45", lock.detetime);
        assertEquals("设置成功", getTextOfLatestToast());

        // The same intent reopens the screen, which now loads 45.
        screen = open(next, "45", "45");
        click(screen, R.id.inspection_close);
        assertEquals(LOCK + " clearsafetime", lastSms());
        BackendRule.waitFor(screen::isFinishing);
        // type "1" resets detetime to "0".
        assertEquals("0", lock.detetime);
    }

    @Test
    public void noTimeSendsNothingAndARefusalKeepsTheScreen() {
        owner(server);
        // With a bare intent, the field must be empty before anything is typed.
        SafetyInspectionActivity screen = open(new Intent(), "", "");
        click(screen, R.id.inspection_open);
        ((EditText) screen.findViewById(R.id.inspection_title)).setText("12345678901");
        click(screen, R.id.inspection_open);
        // Neither the empty field nor the eleven-digit value sent an SMS.
        assertNull(lastSms());
        // The stale token makes the backend answer ret "3". The clear command is still sent, but
        // the screen stays open with the failure toast.
        LocalCacher.cacheToken("stale");
        click(screen, R.id.inspection_close);
        assertEquals(LOCK + " clearsafetime", lastSms());
        BackendRule.waitFor(() -> "设置失败".equals(getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
