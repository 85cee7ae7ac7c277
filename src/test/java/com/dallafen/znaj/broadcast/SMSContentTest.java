/*
 * Checks the SMS inbox path with MainActivity open: messages that LockSms.inbox places are turned
 * into alarms only when they come from the lock number. The text sets the alarm mode, and its last
 * digit sets the number. A change notice with no new message uploads nothing, and an unrecognised
 * text from the taken number shows one toast. Alarms read while offline are cached in the notice
 * value and sent before the next alarm read online.
 */
package com.dallafen.znaj.broadcast;

import android.net.ConnectivityManager;
import android.net.Uri;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;
import com.dallafen.znaj.MainActivity;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSContentTest {
    private static final String LOCK = "13900000001";
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void alarmFromTheLockInTheInboxIsUploadedOnce() {
        server.loggedIn("13800000001", LOCK);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A text from a number other than the lock is ignored, so only one alarm is uploaded.
        LockSms.inbox("13900000002", "红外警报1");
        LockSms.inbox(LOCK, "烟雾警报3");
        List<Backend.Record> alarms = server.backend.lock(LOCK).alarms;
        BackendRule.waitFor(() -> alarms.size() == 1);
        // The lock's text gives alarm mode "2" and number "3", the digit at the end of the text.
        assertEquals("2", alarms.get(0).alarmmode);
        assertEquals("3", alarms.get(0).number);
        assertEquals("13800000001", alarms.get(0).mtell);
        // A change notice on the SMS provider with no new message must not upload the last alarm a
        // second time.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        LockSms.inbox("13900000002", "hello");
        // Once 13900000002 is cached as the lock type number, its unrecognised text gets the
        // toast; the count of one shows the earlier "hello" showed none.
        LocalCacher.cacheTypeLock("13900000002");
        LockSms.inbox("13900000002", "hello");
        assertEquals("短信内容无法识别", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, server.backend.lock(LOCK).alarms.size());
    }

    @Test
    public void alarmsCachedOfflineAreSentOnceWithTheNextOnlineAlarm() {
        server.loggedIn("13800000001", LOCK);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        Robolectric.buildActivity(MainActivity.class).setup();
        String[] texts = {"红外警报1", "烟雾警报2", "燃气警报3", "漏水警报4"};
        for (int i = 0; i < texts.length; i++) {
            // Texts 0 and 2 arrive offline and are cached; texts 1 and 3 arrive online and the
            // wait lasts until the cache is emptied.
            boolean offline = i % 2 == 0;
            shadowOf(cm).setActiveNetworkInfo(offline ? null : online);
            LockSms.inbox(LOCK, texts[i]);
            if (!offline) {
                BackendRule.waitFor(() -> LocalCacher.getNotice() == null);
            }
        }
        List<Backend.Record> alarms = server.backend.lock(LOCK).alarms;
        assertEquals(texts.length, alarms.size());
        for (int i = 0; i < texts.length; i++) {
            // Numbers 1 to 4 in order show each cached alarm is uploaded before the online alarm
            // that carried it.
            assertEquals(String.valueOf(i + 1), alarms.get(i).number);
        }
        server.backend.stop();   // the upload fails: the alarm is cached
        LockSms.inbox(LOCK, "门磁警报5");
        BackendRule.waitFor(() -> LocalCacher.getNotice() != null);
        // The notice holds JSON nested as an escaped string, so the number appears with
        // backslash-escaped quotes.
        assertTrue(LocalCacher.getNotice().contains("number\\\":\\\"5"));
    }
}
