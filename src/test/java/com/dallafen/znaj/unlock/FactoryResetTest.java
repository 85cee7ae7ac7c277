/*
 * Checks the factory reset from two screens. Tapping the reset button opens a confirm dialog, and
 * agreeing sends the lock number plus " reset" by SMS. The lock's "reset ok" reply then has the
 * app report the reset to the backend, clear the cached lock number and put the cached SIM back to
 * 1. owner() runs before each test, so every test starts logged in, bound to Steps.LOCK, with SIM
 * 2 cached.
 */
package com.dallafen.znaj.unlock;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;
import com.dallafen.znaj.R;
import com.dallafen.znaj.SetMainActivity;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dallafen.znaj.unlock.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void owner() {
        Steps.owner(server);
        LocalCacher.cacheSIM(2);
    }

    /** Taps the reset button and answers the confirm dialog. */
    private static void confirm(Activity hub, int button, int answer) {
        click(hub, button);
        // getLatestDialog returns the dialog the click just opened. Either answer must close it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(answer).performClick();
        assertFalse(dialog.isShowing());
    }

    private void lockResets(Activity hub) {
        // Shared ending of both tests: the sent SMS, the reply, then what the reset leaves behind.
        // That is cached lock number "0", cached SIM 1, the account unbound ("0") and the lock
        // with no admin, as Backend.restore sets it.
        assertEquals(LOCK + " reset", lastSms());
        LockSms.deliver(hub, LOCK, "reset ok");
        // This is polled rather than asserted at once, because the cache changes only after the
        // reset round trip to the backend has finished.
        BackendRule.waitFor(() -> "0".equals(LocalCacher.getLocknumber()));
        assertEquals("恢复出厂设置成功", getTextOfLatestToast());
        assertEquals(1, LocalCacher.getCodeSIM());
        assertEquals("0", server.backend.account("13800000001").locknumber);
        assertNull(server.backend.lock(LOCK).admin);
    }

    @Test
    public void resetFromTheUnlockSettings() {
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        // Refusing first shows that the "no" button sends nothing. lastSms() is null because
        // Steps.owner cleared the sent list.
        confirm(unlock, R.id.unlock_initial, R.id.initial_dialog_no);
        assertNull(lastSms());
        confirm(unlock, R.id.unlock_initial, R.id.initial_dialog_ok);
        lockResets(unlock);
        // After the reset, the SIM label follows the cached SIM 1.
        assertEquals("SIM卡1", ((TextView) unlock.findViewById(R.id.unlock_sim_txt)).getText().toString());
    }

    @Test
    public void resetFromTheSettingsHubAfterARefusal() {
        SetMainActivity setMain = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        confirm(setMain, R.id.set_initial_but, R.id.initial_dialog_ok);
        String token = LocalCacher.getToken();
        // With a stale token, Backend.auth finds no match and answers ret "3". The reset report
        // then fails, the failure toast appears, and the cache keeps LOCK and SIM 2.
        LocalCacher.cacheToken("stale");
        LockSms.deliver(setMain, LOCK, "reset ok");
        BackendRule.waitFor(() -> "恢复出厂设置失败".equals(getTextOfLatestToast()));
        assertEquals(LOCK, LocalCacher.getLocknumber());
        assertEquals(2, LocalCacher.getCodeSIM());
        // The real token is back and no new SMS has been sent, so the earlier reset SMS is still
        // the last one. Delivering the reply again now succeeds.
        LocalCacher.cacheToken(token);
        lockResets(setMain);
    }
}
