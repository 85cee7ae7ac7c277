/*
 * Checks EstablishmentActivity's buttons with the shared SetMainHubTest helpers, using a table
 * where only the network gates anything. Every button opens its screen while online, and the
 * welcome button passes type "1". Offline, the N rows show the network toast, and sign-out clears
 * the login values as on SetMainActivity.
 */
package com.dallafen.znaj.establishment;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dallafen.znaj.SetMainHubTest.checkGate;
import static com.dallafen.znaj.SetMainHubTest.checkSignOut;
import static com.dallafen.znaj.SetMainHubTest.offline;
import static com.dallafen.znaj.SetMainHubTest.open;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EstablishmentActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** Button, screen it opens, gates: N network. */
    private static final Object[][] BUTTONS = {
            {R.id.establishment_unlock, "unlock.UnlockActivity", ""},
            {R.id.establishment_about, "establishment.AboutActivity", "N"},
            {R.id.establishment_change_password, "establishment.ModifyPasswordActivity", "N"},
            {R.id.establishment_welcome, "initial.CarouselsActivity", "N"},
            {R.id.establishment_input, "establishment.InformationEntryActivity", ""},
    };

    @Test
    public void buttonsOpenTheirScreensBehindTheNetworkGateAndSignOutLogsOut() {
        server.loggedIn("13800000001", null);
        // Neither role nor lock number gates anything here.
        LocalCacher.cacheRole("1");
        EstablishmentActivity activity = Robolectric.buildActivity(EstablishmentActivity.class).setup().get();
        // "-" is in no row's gates, so every button must open its screen even with role "1" and no
        // lock number.
        checkGate(activity, BUTTONS, "-", null);
        assertEquals("1", open(activity, R.id.establishment_welcome).getStringExtra("type"));
        // With the network off, only the rows marked N show the toast; the unlock and input rows
        // still open.
        offline(activity);
        checkGate(activity, BUTTONS, "N", "网络不可用，请检查网络");
        // Sign-out runs last because it finishes the activity.
        checkSignOut(activity, R.id.establishment_sign_out);
    }
}
