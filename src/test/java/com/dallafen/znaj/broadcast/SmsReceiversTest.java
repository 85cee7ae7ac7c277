/*
 * Sends SMS broadcasts through LockSms.deliver and checks what reaches the backend. An alarm from
 * the lock is cached in the notice value while offline and sent ahead of the next online alarm. A
 * "+86" sender prefix still matches the lock. Texts from other numbers show no toast and never
 * reach the logs.
 */
package com.dallafen.znaj.broadcast;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiversTest {
    private static final String LOCK = "13900000001";
    @Rule
    public BackendRule server = new BackendRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmIsCachedOfflineAndUploadedWithTheNextOne() {
        server.loggedIn("13800000001", LOCK);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // An alarm received offline is cached in the notice with alarm mode "5".
        LockSms.deliver(app, LOCK, "漏水告警");
        assertTrue(LocalCacher.getNotice(), LocalCacher.getNotice().contains("alarmmode\\\":\\\"5"));
        network.setActiveNetworkInfo(online);
        // The "+86" country prefix on the sender still counts as the lock number.
        LockSms.deliver(app, "+86" + LOCK, "烟雾告警");
        List<Backend.Record> alarms = server.backend.lock(LOCK).alarms;
        BackendRule.waitFor(() -> alarms.size() == 2);
        // The cached alarm is uploaded first, then the new one with mode "2" and the account's
        // number as mtell.
        assertEquals("5", alarms.get(0).alarmmode);
        assertEquals("2", alarms.get(1).alarmmode);
        assertEquals("13800000001", alarms.get(1).mtell);
        // The cache must be empty before the backend stops, so the notice found later holds only
        // the failed alarm.
        BackendRule.waitFor(() -> LocalCacher.getNotice() == null);
        server.backend.stop();   // the upload fails: the alarm is cached
        LockSms.deliver(app, LOCK, "门磁告警");
        BackendRule.waitFor(() -> LocalCacher.getNotice() != null);
        assertTrue(LocalCacher.getNotice().contains("alarmmode\\\":\\\"4"));
    }

    @Test
    public void takesOnlyTheLockNumberAndToastsUnknownTexts() {
        server.loggedIn("13800000001", LOCK);
        LockSms.deliver(app, "13900000002", "hello");
        assertNull(ShadowToast.getTextOfLatestToast());
        // The text from the other number appears in no log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("hello")));
        LockSms.deliver(app, LOCK, "hello");
        assertEquals("短信内容无法识别", ShadowToast.getTextOfLatestToast());
    }
}
