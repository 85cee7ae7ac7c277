/*
 * Tests LogInActivity against the stub backend. signIn idles the looper, fills phone and password
 * and taps sign in. nextScreen waits for the screen to finish and returns the class it started. A
 * locked account caches its ids, token, role, login status, lock flag and bound lock number,
 * resets the cached SIM choice and opens MainActivity. Empty fields and a wrong password toast
 * without leaving, while an account without a lock opens SetMainActivity and caches "0" for lock
 * and lock number. Two back presses finish every open screen.
 */
package com.dallafen.znaj.initial;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.MainActivity;
import com.dallafen.znaj.R;
import com.dallafen.znaj.SetMainActivity;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh login screen.
     */
    private final LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();

    private void signIn(String phone, String password) {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets the next click through after a post
        ((EditText) activity.findViewById(R.id.user_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.user_password)).setText(password);
        activity.findViewById(R.id.user_sign).performClick();
    }

    private String nextScreen() {
        BackendRule.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInCachesTheAccountAndOpensMain() {
        // The third argument is the lock flag: "1" here leads to MainActivity, while the "0" in
        // the next test leads to SetMainActivity.
        server.backend.addAccount("13800000001", "123456", "1");
        // The number bound here is what sign-in caches as the lock number.
        server.backend.bind("13800000001", "13900000009");
        Backend.Account account = server.backend.account("13800000001");
        // A choice of 2 cached before sign-in reads 1 afterwards.
        LocalCacher.cacheSIM(2);
        signIn("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals(account.id, LocalCacher.getId());
        assertEquals(account.userId, LocalCacher.getUserId());
        assertEquals("13800000001", LocalCacher.getWtell());
        assertEquals(account.token, LocalCacher.getToken());
        assertEquals("0", LocalCacher.getRole());
        assertEquals("1", LocalCacher.getLoginStatus());
        assertEquals("1", LocalCacher.getLock());
        assertEquals("13900000009", LocalCacher.getLocknumber());
        assertEquals(1, LocalCacher.getCodeSIM());
    }

    @Test
    public void emptyFieldsAndRefusalsToastAndAccountWithoutLockOpensSetMain() {
        server.backend.addAccount("13800000002", "123456", "0");
        signIn("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        signIn("13800000002", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        signIn("13800000002", "654321");
        // A wrong password is refused by the backend, so the toast is awaited.
        BackendRule.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        signIn("13800000002", "123456");
        assertEquals(SetMainActivity.class.getName(), nextScreen());
        assertEquals("0", LocalCacher.getLock());
        assertEquals("0", LocalCacher.getLocknumber());
    }

    @Test
    public void secondBackPressWithinThreeSecondsFinishesAllScreens() {
        // A second screen is open to show that the exit finishes every activity, not just the
        // login screen.
        RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // onKeyDown is called directly; the second press follows at once without advancing the
        // clock.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing() || activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing() && activity.isFinishing());
    }
}
