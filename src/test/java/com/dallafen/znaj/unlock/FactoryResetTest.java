package com.dallafen.znaj.unlock;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;
import com.dallafen.znaj.R;
import com.dallafen.znaj.SetMainActivity;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dallafen.znaj.unlock.Steps.click;
import static com.dallafen.znaj.unlock.Steps.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FactoryResetTest {
    private static final String LOCK = "13900000009";
    @Rule
    public BackendRule server = new BackendRule();

    private void owner() {
        server.loggedIn("13800000001", LOCK);
        LocalCacher.cacheSIM(2);
        Steps.grantSms();
    }

    /** Taps the hub's reset button, answers the confirm dialog, and returns whether it was shown. */
    private static boolean confirm(Activity hub, int button, int answer) {
        ShadowDialog.reset();
        click(hub, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return false;
        }
        dialog.findViewById(answer).performClick();
        assertFalse(dialog.isShowing());
        return true;
    }

    private void lockResets(Activity hub) {
        LockSms.deliver(hub, LOCK, "reset ok");
        BackendRule.waitFor(() -> "0".equals(LocalCacher.getLocknumber()));
        assertEquals("恢复出厂设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LocalCacher.getCodeSIM());
        assertEquals("0", server.backend.account("13800000001").locknumber);
        assertNull(server.backend.lock(LOCK).admin);
    }

    @Test
    public void resetFromTheUnlockSettings() {
        owner();
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        assertTrue(confirm(unlock, R.id.unlock_initial, R.id.initial_dialog_no));
        assertNull(lastSms());
        assertTrue(confirm(unlock, R.id.unlock_initial, R.id.initial_dialog_ok));
        assertEquals(LOCK + " reset", lastSms());
        lockResets(unlock);
        assertEquals("SIM卡1", ((TextView) unlock.findViewById(R.id.unlock_sim_txt)).getText().toString());
    }

    @Test
    public void resetFromTheSettingsHub() {
        owner();
        SetMainActivity setMain = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        assertTrue(confirm(setMain, R.id.set_initial_but, R.id.initial_dialog_ok));
        assertEquals(LOCK + " reset", lastSms());
        lockResets(setMain);
    }

    @Test
    public void gatesAndRefusal() {
        owner();
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        LocalCacher.cacheRole("2");
        assertFalse(confirm(unlock, R.id.unlock_initial, R.id.initial_dialog_ok));
        assertEquals("当前账号没有权限", ShadowToast.getTextOfLatestToast());
        LocalCacher.cacheRole("0");
        LocalCacher.cacheLocknumber("0");
        assertFalse(confirm(unlock, R.id.unlock_initial, R.id.initial_dialog_ok));
        assertEquals("请先设置门锁号码", ShadowToast.getTextOfLatestToast());
        assertNull(lastSms());

        LocalCacher.cacheLocknumber(LOCK);
        LocalCacher.cacheToken("stale");
        LockSms.deliver(unlock, LOCK, "reset ok");
        BackendRule.waitFor(() -> "恢复出厂设置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LOCK, LocalCacher.getLocknumber());
        assertEquals(2, LocalCacher.getCodeSIM());
        assertEquals("13800000001", server.backend.lock(LOCK).admin.wtell);
    }
}
