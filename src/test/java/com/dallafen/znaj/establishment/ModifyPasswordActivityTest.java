/*
 * Tests ModifyPasswordActivity against the stub backend. One test changes the password and checks
 * that the backend account holds the new value and that the screen closes. The other walks through
 * the local checks (missing phone, missing old password, missing new password, mismatch), whose
 * toasts appear during the click itself. It then triggers three backend refusals: a wrong old
 * password, a phone that is not logged in, and a stale cached token, each awaited with
 * toastAfterReply. change fills the four fields in order and taps confirm.
 */
package com.dallafen.znaj.establishment;

import android.os.Looper;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private ModifyPasswordActivity screen;

    private void change(String phone, String old, String password, String again) {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets the next click through after a post
        ((EditText) screen.findViewById(R.id.forget_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.forget_verification)).setText(old);
        ((EditText) screen.findViewById(R.id.forget_password)).setText(password);
        ((EditText) screen.findViewById(R.id.forget_password_new)).setText(again);
        screen.findViewById(R.id.forget_confirm).performClick();
    }

    /**
     * Backend replies arrive asynchronously, so the toast is awaited rather than read at once.
     */
    private void toastAfterReply(String text) {
        BackendRule.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changesThePasswordOnTheBackend() {
        // The old password 123456 is accepted for this login, so it is the password loggedIn
        // stores.
        server.loggedIn("13800000011", null);
        screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        change("13800000011", "123456", "654321", "654321");
        toastAfterReply("修改成功");
        assertTrue(screen.isFinishing());
        assertEquals("654321", server.backend.account("13800000011").password);
    }

    @Test
    public void checksAndEachRefusalToast() {
        server.loggedIn("13800000012", null);
        screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        change("", "123456", "654321", "654321");
        // Local checks toast during the click, so they are asserted without waiting.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        change("13800000012", "", "654321", "654321");
        assertEquals("请输入原始密码", ShadowToast.getTextOfLatestToast());
        change("13800000012", "123456", "", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        change("13800000012", "123456", "654321", "654322");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        change("13800000012", "111111", "654321", "654321");
        toastAfterReply("旧密码不一致");
        // This phone differs from the logged-in one, and the backend refuses the change.
        change("13800000013", "123456", "654321", "654321");
        toastAfterReply("修改失败");
        // Overwriting the cached token makes the backend reject an otherwise valid request.
        LocalCacher.cacheToken("stale");
        change("13800000012", "123456", "654321", "654321");
        toastAfterReply("token不匹配");
        // None of the refusals close the screen or change the stored password.
        assertFalse(screen.isFinishing());
        assertEquals("123456", server.backend.account("13800000012").password);
        assertEquals(7, ShadowToast.shownToastCount()); // one toast per try: the empty fields got no reply
    }
}
