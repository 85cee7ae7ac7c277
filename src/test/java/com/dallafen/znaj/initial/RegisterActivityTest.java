/*
 * Covers RegisterActivity and ForgetPasswordActivity. Both use the same field ids, so the helpers
 * work on whichever screen is in the screen field. requestCode types the phone, taps the code
 * button, and waits until the backend has a code for that phone and the activity's private
 * "verification" field holds the same value, read by reflection. confirm fills the code and both
 * passwords and taps confirm. The tests pin the order of the local checks, which toast during the
 * click, and then the backend refusals for a phone that is already registered or not registered.
 */
package com.dallafen.znaj.initial;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and forgotten password: the same form, code by SMS, then the account on the backend. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Typed as Activity so either screen class fits.
     */
    private Activity screen;

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks after idling: ButterKnife ignores a click until the previous one's post ran. */
    private void click(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    /** Requests the code for the phone and returns it once the screen holds it. */
    private String requestCode(String phone) {
        type(R.id.forget_phone, phone);
        click(R.id.forget_verification_button);
        // The null check comes first because lastCode is null until the backend has sent a code.
        BackendRule.waitFor(() -> server.backend.lastCode(phone) != null
                && server.backend.lastCode(phone).equals(ReflectionHelpers.getField(screen, "verification")));
        return server.backend.lastCode(phone);
    }

    private void confirm(String code, String password, String again) {
        type(R.id.forget_verification, code);
        type(R.id.forget_password, password);
        type(R.id.forget_password_new, again);
        click(R.id.forget_confirm);
    }

    @Test
    public void registersAnAccountWithoutLock() {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode("13800000003");
        TextView button = screen.findViewById(R.id.forget_verification_button);
        // While the countdown runs, the button text ends with the seconds suffix and the button
        // cannot be clicked.
        assertTrue(button.getText().toString().endsWith("秒"));
        assertFalse(button.isClickable());
        ((Spinner) screen.findViewById(R.id.forget_digital_mode)).setSelection(1);
        confirm(code, "abc123", "abc123");
        BackendRule.waitFor(screen::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", server.backend.account("13800000003").password);
        assertEquals("0", server.backend.account("13800000003").lock);
        // Idling 120 virtual seconds lets the countdown run out and restores the button's original
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void registerChecksAndDuplicatePhone() {
        server.backend.addAccount("13800000004", "123456", "1");
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A seven-digit phone is rejected before any code is requested.
        type(R.id.forget_phone, "1380000");
        click(R.id.forget_verification_button);
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        String code = requestCode("13800000004");
        // The code belongs to the phone it was requested for, so changing the phone afterwards
        // fails the first confirm check.
        type(R.id.forget_phone, "13800000005");
        confirm(code, "abc123", "abc123");
        assertEquals("手机号码前后不一致", ShadowToast.getTextOfLatestToast());
        type(R.id.forget_phone, "13800000004");
        // A wrong code is reported before the passwords are compared.
        confirm("000000", "abc123", "abc123");
        assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
        confirm(code, "abc123", "abc124");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        confirm(code, "abc123", "abc123");
        // A registered phone is refused by the backend, and the existing account's lock flag stays
        // as it was.
        BackendRule.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.backend.account("13800000004").lock);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void forgottenPasswordSetsTheNewOne() {
        server.backend.addAccount("13800000006", "123456", "1");
        // The same helpers drive the forgotten-password screen, because it shares the field ids.
        screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        confirm(requestCode("13800000006"), "654321", "654321");
        BackendRule.waitFor(screen::isFinishing);
        assertEquals("654321", server.backend.account("13800000006").password);
    }

    @Test
    public void forgottenPasswordChecksAndUnknownPhone() {
        screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // An empty phone gives a different message here from the register screen's format message.
        click(R.id.forget_verification_button);
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
        // An unknown phone still receives a code; the refusal comes only at confirm.
        String code = requestCode("13800000007");
        confirm("000000", "654321", "654321");
        assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
        confirm(code, "654321", "654322");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        confirm(code, "654321", "654321");
        BackendRule.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
