package com.dallafen.znaj.unlock;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.R;
import com.dallafen.znaj.SetMainActivity;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dallafen.znaj.unlock.Steps.click;
import static com.dallafen.znaj.unlock.Steps.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private AlertActivity tap(String alert) {
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class,
                new Intent().putExtra("alert", alert)).setup().get();
        click(screen, R.id.alert_but);
        return screen;
    }

    private boolean checked(AlertActivity screen) {
        return ((CheckBox) screen.findViewById(R.id.alert_but)).isChecked();
    }

    @Test
    public void switchOnTurnsTheLocksAlarmRepliesOff() {
        server.loggedIn("13800000001", "13900000009");
        server.backend.lock("13900000009").gaojing = "1";
        Steps.grantSms();
        SetMainActivity setMain = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        BackendRule.waitFor(() -> {
            click(setMain, R.id.set_notice_but);
            next[0] = shadowOf(setMain).getNextStartedActivity();
            return "1".equals(next[0].getStringExtra("alert"));
        });
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, next[0]).setup().get();
        assertEquals(true, checked(alert));
        click(alert, R.id.alert_but);
        assertEquals("13900000009 clearalarmsms", lastSms());
        assertEquals(true, checked(alert));
        assertEquals("请求已发送,请稍等", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gates() {
        server.loggedIn("13800000001", "13900000009");
        Steps.grantSms();
        AlertActivity off = tap("0");
        assertEquals("13900000009 setalarmsms", lastSms());
        assertEquals(false, checked(off));

        Steps.clearSms();
        LocalCacher.cacheRole("2");
        assertEquals(true, checked(tap("0")));
        assertEquals("当前账号没有权限", ShadowToast.getTextOfLatestToast());

        LocalCacher.cacheRole("0");
        LocalCacher.cacheLocknumber("0");
        assertEquals(false, checked(tap("1")));
        assertEquals("请先设置门锁号码", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(true, checked(tap("0")));
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(lastSms());
    }
}
