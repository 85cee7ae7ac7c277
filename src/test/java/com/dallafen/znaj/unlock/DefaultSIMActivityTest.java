/*
 * Tests the default SIM choice. sim registers an enabled, call-capable phone account in the shadow
 * TelecomManager. With one account, SetMain's SIM button opens nothing and toasts that dual SIM is
 * not supported. With two accounts, UnlockActivity's button opens DefaultSIMActivity, where
 * choosing the second SIM shows its check mark and caches 2. Once READ_PHONE_STATE is denied, the
 * same button opens nothing.
 */
package com.dallafen.znaj.unlock;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;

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

import static com.dallafen.znaj.unlock.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultSIMActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private final TelecomManager telecom = RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);

    private void sim(String id) {
        // The id doubles as the account's label.
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), id);
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, id)
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
        shadowOf(telecom).enablePhoneAccount(handle, true);
    }

    @Test
    public void onlyATwoSimPhoneOpensTheChoiceWhichIsCached() {
        owner(server);
        // The permission is granted so the screens can query the phone accounts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim("1");
        // With a single account the SIM button starts no activity.
        assertNull(opened(Robolectric.buildActivity(SetMainActivity.class).setup().get(), R.id.set_sim_but));
        assertEquals("当前设备不支持双卡选择", ShadowToast.getTextOfLatestToast());
        sim("2");
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        Intent next = opened(unlock, R.id.unlock_default_sim);
        DefaultSIMActivity choice = Robolectric.buildActivity(DefaultSIMActivity.class, next).setup().get();
        // Picking the second SIM caches 2 at once; no confirm step follows.
        click(choice, R.id.default_sim_2);
        assertEquals(View.VISIBLE, choice.findViewById(R.id.default_check_2).getVisibility());
        assertEquals(2, LocalCacher.getCodeSIM());
        // Denying the permission afterwards makes the unlock screen's SIM button open nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(opened(unlock, R.id.unlock_default_sim));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
