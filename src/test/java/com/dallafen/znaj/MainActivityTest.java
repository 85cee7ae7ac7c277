/*
 * Drives MainActivity under Robolectric against the Backend that BackendRule serves. The tests
 * cover the unlock button dialling the lock number, the off-hook return with its hang-up timer,
 * the SIM chosen in DefaultSIMActivity, unlock tries cached offline and uploaded later, the gates
 * on the record button, and the double back press. The helpers share one flow: open builds the
 * screen, unlock taps and takes the call intent it started, callListener hands back the
 * phone-state listener to fake call states, and timerTicking advances the main looper clock.
 */
package com.dallafen.znaj;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dallafen.znaj.config.LocalCacher;
import com.dallafen.znaj.record.RecordActivity;
import com.dallafen.znaj.unlock.DefaultSIMActivity;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Backend;

import static com.dallafen.znaj.BackendRule.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * PHONE is the logged-in account's number, which every uploaded unlock must carry as mtell;
     * LOCK is the number the unlock button dials.
     */
    private static final String PHONE = "13800000001", LOCK = "13900000009";
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * System services taken from this application hold the shadow state (network, phone accounts,
     * listeners) that the activity under test also reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity open() {
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist before the test taps anything.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent unlock(MainActivity activity) {
        tap(activity.findViewById(R.id.main_unlock_button));
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees
        // only what this tap started, and it returns null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private PhoneStateListener callListener() {
        // The listener registered on the shadow TelephonyManager; calling its onCallStateChanged
        // stands in for the phone reporting call states.
        return shadowOf(app.getSystemService(TelephonyManager.class)).getListener();
    }

    /** 10 s on, the 25 s hang-up timer still has its next tick queued on the main looper. */
    private static boolean timerTicking() {
        // idleFor moves the main looper's clock and runs every task due within the next 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // getNextScheduledTaskTime gives Duration.ZERO when nothing is queued, so a positive value
        // means a tick is still pending.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0;
    }

    @Test
    public void unlockDialsTheLockAndItsOffHookBringsTheScreenBackWithTheTimer() {
        server.loggedIn(PHONE, LOCK);
        MainActivity activity = open();
        Intent call = unlock(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.main_unlock_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_unlock_ing_button).getVisibility());
        assertEquals("· 请耐心等待 ·", ((TextView) activity.findViewById(R.id.main_unlock_txt)).getText().toString());
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:" + LOCK, call.getDataString());
        // No phone accounts are registered in this test, so the call goes out without a chosen
        // account handle.
        assertFalse(call.hasExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));

        callListener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");  // outgoing: no number
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // assertEquals on the whole flag set also checks that no flag other than
        // FLAG_ACTIVITY_CLEAR_TOP is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertTrue(timerTicking());
        // The end's endCall is missing on SDK 35, as on Android 10 and later: the button comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_unlock_button).getVisibility());
        assertEquals("· 点击开锁 ·", ((TextView) activity.findViewById(R.id.main_unlock_txt)).getText().toString());
    }

    @Test
    public void anotherNumberStartsNoTimerAndWithoutLockNumberNothingIsDialled() {
        server.loggedIn(PHONE, null);
        MainActivity activity = open();
        // With no lock number the tap starts no call, shows the toast and leaves the unlock button
        // visible.
        assertNull(unlock(activity));
        assertEquals("开锁号码不存在，请设置", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_unlock_button).getVisibility());

        // Caching the number directly lets the same open activity dial on its next tap without
        // being rebuilt.
        LocalCacher.cacheLocknumber(LOCK);
        unlock(activity);
        // An off-hook for a number that isn't empty still brings the screen back, but timerTicking
        // below shows no hang-up timer was started.
        callListener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "13700000000");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(timerTicking());
    }

    @Test
    public void dialsOnTheSimChosenInDefaultSimWhenThePhoneHasThatMany() {
        server.loggedIn(PHONE, LOCK);
        // The permission is granted before the accounts are registered and the activity is built,
        // so the app sees both SIMs from the start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        PhoneAccountHandle[] sims = new PhoneAccountHandle[2];
        for (int i = 0; i < 2; i++) {
            // Two handles, sim0 and sim1, each registered as a call provider and enabled, give the
            // phone the two SIMs this test needs.
            sims[i] = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "sim" + i);
            telecom.registerPhoneAccount(PhoneAccount.builder(sims[i], "SIM" + i)
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            shadowOf(telecom).enablePhoneAccount(sims[i], true);
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // With no SIM chosen yet the call goes out on the first account.
        assertEquals(sims[0], unlock(home.get()).getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));
        // The home screen is paused while DefaultSIMActivity takes the tap on the second SIM and
        // then resumed, as when the user comes back from that screen.
        home.pause();
        tap(Robolectric.buildActivity(DefaultSIMActivity.class).setup().get().findViewById(R.id.default_sim_2));
        home.resume();
        assertEquals(sims[1], unlock(home.get()).getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));

        // With one account left the choice of SIM 2 no longer applies, and the call carries no
        // handle at all.
        telecom.unregisterPhoneAccount(sims[1]);
        Intent call = unlock(home.get());
        assertEquals("tel:" + LOCK, call.getDataString());
        assertFalse(call.hasExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE"));
    }

    @Test
    public void triesCachedOfflineAreSentOnceWithTheNextOnlineTry() {
        server.loggedIn(PHONE, LOCK);
        Gson gson = new Gson();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        MainActivity activity = open();
        List<Backend.Record> cachedTries = new ArrayList<>();
        // i = 0 and 2 are offline and each leaves exactly one cached try; i = 1 and 3 are online
        // and wait until the cache is emptied by their upload.
        for (int i = 0; i < 4; i++) {   // offline, online, offline, online
            boolean offline = i % 2 == 0;
            // A null active NetworkInfo is how the shadow ConnectivityManager reports no network.
            shadowOf(cm).setActiveNetworkInfo(offline ? null : online);
            unlock(activity);
            if (offline) {
                // The cache is a JSON list of strings, each one a Record in JSON; one entry after
                // each offline tap shows the earlier batch was already sent.
                List<String> cached = gson.fromJson(LocalCacher.getData(), List.class);
                assertEquals(1, cached.size());
                cachedTries.add(gson.fromJson(cached.get(0), Backend.Record.class));
            } else {
                BackendRule.waitFor(() -> LocalCacher.getData() == null);
            }
        }
        // Four uploads in order: [0] cached try 0, [1] online try 1, [2] cached try 2, [3] online
        // try 3, so a cached try is sent before the online try that carries it.
        List<Backend.Record> unlocks = server.backend.lock(LOCK).unlocks;
        assertEquals(4, unlocks.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(PHONE, unlocks.get(i).mtell);
        }
        // Matching times show the cached record was uploaded as it was stored, not restamped when
        // sent.
        assertEquals(cachedTries.get(0).time, unlocks.get(0).time);
        assertEquals(cachedTries.get(1).time, unlocks.get(2).time);
        server.backend.stop();   // online, but the upload fails: the try is cached
        unlock(activity);
        BackendRule.waitFor(() -> LocalCacher.getData() != null);
        // Exactly one entry shows the failed upload was cached once and not duplicated.
        assertEquals(1, gson.fromJson(LocalCacher.getData(), List.class).size());
    }

    @Test
    public void recordButtonNeedsOwnerRoleNetworkAndLockNumber() {
        server.loggedIn(PHONE, null);
        MainActivity activity = open();
        View record = activity.findViewById(R.id.main_record_button);
        // Gates are checked in turn: role "2" gets the no-permission toast, role "0" with no lock
        // number gets the set-lock toast, then offline gets the network toast, and only with all
        // three met does RecordActivity open.
        LocalCacher.cacheRole("2");
        tap(record);
        assertEquals("当前账号没有权限", ShadowToast.getTextOfLatestToast());
        LocalCacher.cacheRole("0");
        tap(record);
        assertEquals("请先设置门锁号码", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LocalCacher.cacheLocknumber(LOCK);
        tap(record);
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        tap(record);
        assertEquals(RecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleBackPressFinishesEveryScreen() {
        server.loggedIn(PHONE, LOCK);
        // A second screen is opened first so the test can show the double press finishes it too,
        // not only the home screen.
        DefaultSIMActivity other = Robolectric.buildActivity(DefaultSIMActivity.class).setup().get();
        MainActivity activity = open();
        // The same key-down event is dispatched twice; the first press only shows the toast and
        // leaves the activity running.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
    }
}
