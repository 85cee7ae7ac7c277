package com.dallafen.znaj.unlock;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import static com.dallafen.znaj.unlock.Steps.click;
import static com.dallafen.znaj.unlock.Steps.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfraredWarningActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private Backend.LockState lock(String red, String electric) {
        server.loggedIn("13800000001", "13900000009");
        Backend.LockState lock = server.backend.lock("13900000009");
        lock.red = red;
        lock.electric = electric;
        Steps.grantSms();
        return lock;
    }

    private static CheckBox box(InfraredWarningActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void switchesSendTheCommandAndTheReplyUpdatesTheBackend() {
        Backend.LockState lock = lock("1", "0");
        LockSms.inbox("10086", "余额提醒"); // the phone's inbox is not empty
        SetMainActivity setMain = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        click(setMain, R.id.set_red_but);
        Intent next = shadowOf(setMain).getNextStartedActivity();
        InfraredWarningActivity screen = Robolectric.buildActivity(InfraredWarningActivity.class, next).setup().get();
        CheckBox red = box(screen, R.id.infrared_infra_red), magnet = box(screen, R.id.infrared_electromagnetism);
        BackendRule.waitFor(red::isChecked);
        assertFalse(magnet.isChecked());

        click(screen, R.id.infrared_infra_red);
        assertEquals("13900000009 closered", lastSms());
        assertTrue(red.isChecked());
        LockSms.inbox("13900000009", "closered ok");
        assertFalse(red.isChecked());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        BackendRule.waitFor(() -> "0".equals(lock.red));

        click(screen, R.id.infrared_electromagnetism);
        assertEquals("13900000009 openmagnet", lastSms());
        assertFalse(magnet.isChecked());
        LockSms.inbox("13900000009", "openmagnet ok");
        assertTrue(magnet.isChecked());
        BackendRule.waitFor(() -> "1".equals(lock.electric));
        assertEquals("0", lock.red);
    }

    @Test
    public void theQueriedStatesChooseTheCommands() {
        lock("0", "1");
        InfraredWarningActivity screen = Robolectric.buildActivity(InfraredWarningActivity.class).setup().get();
        BackendRule.waitFor(box(screen, R.id.infrared_electromagnetism)::isChecked);
        assertFalse(box(screen, R.id.infrared_infra_red).isChecked());
        click(screen, R.id.infrared_infra_red);
        assertEquals("13900000009 openred", lastSms());
        assertFalse(box(screen, R.id.infrared_infra_red).isChecked());
        click(screen, R.id.infrared_electromagnetism);
        assertEquals("13900000009 closemagnet", lastSms());
    }
}
