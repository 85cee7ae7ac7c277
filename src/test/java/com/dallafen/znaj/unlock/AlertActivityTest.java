/*
 * Tests AlertActivity's checkbox, whose tap sends an SMS to the lock depending on the "alert"
 * extra. The first test opens SetMainActivity, waits until the intent behind its notice button
 * carries "1" from the backend's gaojing flag, and checks that a tap leaves the box checked and
 * sends the clear-alarm SMS. gates shows that "0" sends the set-alarm SMS. Role "2" is refused
 * with a permission toast, and a lock number of "0" is refused with a prompt to set one, with no
 * SMS sent for either.
 */
package com.dallafen.znaj.unlock;

import android.content.Intent;
import android.widget.CheckBox;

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

import static com.dallafen.znaj.unlock.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** Opens the screen as SetMain does and taps the switch; returns whether it shows checked. */
    private static boolean tap(Intent intent) {
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        click(screen, R.id.alert_but);
        return ((CheckBox) screen.findViewById(R.id.alert_but)).isChecked();
    }

    @Test
    public void switchOnSendsClearAlarmSms() {
        owner(server);
        server.backend.lock(LOCK).gaojing = "1";
        SetMainActivity setMain = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The flag reaches SetMain asynchronously, so its button is reopened until the extra reads
        // "1"; the array carries the intent out of the lambda.
        BackendRule.waitFor(() -> {
            next[0] = opened(setMain, R.id.set_notice_but);
            return "1".equals(next[0].getStringExtra("alert"));
        });
        assertTrue(tap(next[0]));
        assertEquals(LOCK + " clearalarmsms", lastSms());
        assertEquals("请求已发送,请稍等", getTextOfLatestToast());
    }

    @Test
    public void gates() {
        owner(server);
        Intent off = new Intent().putExtra("alert", "0");
        assertFalse(tap(off));
        assertEquals(LOCK + " setalarmsms", lastSms());
        // Clearing the sent SMS lets the final assertNull show that the two refused taps sent
        // nothing.
        LockSms.clearSent();
        LocalCacher.cacheRole("2");
        assertFalse(tap(off));
        assertEquals("当前账号没有权限", getTextOfLatestToast());
        LocalCacher.cacheRole("0");
        LocalCacher.cacheLocknumber("0");
        assertFalse(tap(new Intent().putExtra("alert", "1")));
        assertEquals("请先设置门锁号码", getTextOfLatestToast());
        assertNull(lastSms());
    }
}
