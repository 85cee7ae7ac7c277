package com.dallafen.znaj.unlock;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static com.dallafen.znaj.unlock.Steps.click;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultSIMActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private PhoneAccountHandle sim(String id) {
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), id);
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, id)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
        shadowOf(telecom).enablePhoneAccount(handle, true);
        return handle;
    }

    @Test
    public void chosenSimIsCachedAndDialsTheNextCall() {
        server.loggedIn("13800000001", "13900000009");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim("1");
        PhoneAccountHandle second = sim("2");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        ActivityController<UnlockActivity> unlock = Robolectric.buildActivity(UnlockActivity.class).setup();
        click(unlock.get(), R.id.unlock_default_sim);
        Intent next = shadowOf(unlock.get()).getNextStartedActivity();
        assertEquals(DefaultSIMActivity.class.getName(), next.getComponent().getClassName());
        DefaultSIMActivity choice = Robolectric.buildActivity(DefaultSIMActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.default_check_1).getVisibility());
        click(choice, R.id.default_sim_2);
        assertEquals(View.GONE, choice.findViewById(R.id.default_check_1).getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.default_check_2).getVisibility());
        assertEquals(2, LocalCacher.getCodeSIM());
        unlock.pause().stop().restart().start().resume();
        assertEquals("SIM卡2", ((TextView) unlock.get().findViewById(R.id.unlock_sim_txt)).getText().toString());

        click(main.resume().get(), R.id.main_unlock_button);
        Intent call = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("tel:13900000009", call.getDataString());
        assertEquals(second, call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void withoutTwoReadableSimsTheChoiceDoesNotOpen() {
        server.loggedIn("13800000001", "13900000009");
        sim("1");
        sim("2");
        SetMainActivity setMain = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        click(setMain, R.id.set_sim_but);
        assertNull(shadowOf(setMain).getNextStartedActivity());
        assertEquals("当前设备不支持双卡选择", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.getSystemService(TelecomManager.class).unregisterPhoneAccount(sim("2"));
        ShadowToast.reset();
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        click(unlock, R.id.unlock_default_sim);
        assertNull(shadowOf(unlock).getNextStartedActivity());
        assertEquals("当前设备不支持双卡选择", ShadowToast.getTextOfLatestToast());
    }
}
