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
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import static com.dallafen.znaj.unlock.Steps.click;
import static com.dallafen.znaj.unlock.Steps.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafetyInspectionActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private SafetyInspectionActivity open(Intent intent, String shown) {
        SafetyInspectionActivity screen = Robolectric.buildActivity(SafetyInspectionActivity.class, intent).setup().get();
        EditText time = screen.findViewById(R.id.inspection_title);
        BackendRule.waitFor(() -> shown.equals(time.getText().toString()));
        return screen;
    }

    @Test
    public void setsAndClearsTheCheckTime() {
        server.loggedIn("13800000001", "13900000009");
        Backend.LockState lock = server.backend.lock("13900000009");
        lock.detetime = "30";
        Steps.grantSms();
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        click(unlock, R.id.unlock_testing);
        Intent next = shadowOf(unlock).getNextStartedActivity();

        SafetyInspectionActivity screen = open(next, "30");
        ((EditText) screen.findViewById(R.id.inspection_title)).setText("45");
        click(screen, R.id.inspection_open);
        assertEquals("13900000009 setsafetime:45", lastSms());
        BackendRule.waitFor(screen::isFinishing);
        assertEquals("45", lock.detetime);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        screen = open(next, "45");
        click(screen, R.id.inspection_close);
        assertEquals("13900000009 clearsafetime", lastSms());
        BackendRule.waitFor(screen::isFinishing);
        assertEquals("0", lock.detetime);
    }

    @Test
    public void noTimeSendsNothingAndARefusalKeepsTheScreen() {
        server.loggedIn("13800000001", "13900000009");
        Steps.grantSms();
        SafetyInspectionActivity screen = open(new Intent(), "");
        click(screen, R.id.inspection_open);
        ((EditText) screen.findViewById(R.id.inspection_title)).setText("0");
        click(screen, R.id.inspection_open);
        assertNull(lastSms());

        LocalCacher.cacheToken("stale");
        click(screen, R.id.inspection_close);
        assertEquals("13900000009 clearsafetime", lastSms());
        BackendRule.waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
