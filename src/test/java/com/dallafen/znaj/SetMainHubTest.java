/*
 * Checks every button of SetMainActivity against a table of gates, the alarm switch value it
 * passes on, and sign-out. The static helpers are shared with EstablishmentActivityTest: open
 * clicks and takes the started intent, click turns that into a screen name or a toast, and
 * checkGate walks a button table for one gate letter. Gate letters are matched against each row's
 * third column, so the letter "-", found in no row, expects every button to open its screen.
 * checkSignOut runs last because it finishes the activity.
 */
package com.dallafen.znaj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetMainHubTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** Button, screen it opens, gates: R role "0", N network, L lock number set. */
    private static final Object[][] BUTTONS = {
            {R.id.title_right, "establishment.InformationEntryActivity", ""},
            {R.id.set_equipment_but, "unlock.LockNumberActivity", "N"},
            {R.id.set_administration_but, "unlock.MemberActivity", "NL"},
            {R.id.set_notice_but, "unlock.AlertActivity", "RNL"},
            {R.id.set_red_but, "unlock.InfraredWarningActivity", "RNL"},
            {R.id.set_record_but, "unlock.AlertRecordActivity", "RNL"},
            {R.id.set_testing_but, "unlock.SafetyInspectionActivity", "RNL"},
            {R.id.set_study_but, "unlock.StudyActivity", "RL"},
            {R.id.set_about_but, "establishment.AboutActivity", "N"},
            {R.id.set_modify_but, "establishment.ModifyPasswordActivity", "N"},
            {R.id.set_welcome_but, "initial.CarouselsActivity", "N"},
    };

    /** The intent a click starts, or null. */
    public static Intent open(Activity activity, int id) {
        // The toast record is reset first so a toast left by an earlier click is never read as
        // this click's result; with neither a screen nor a toast, click returns null.
        ShadowToast.reset();
        BackendRule.tap(activity.findViewById(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen a click opens, or else the toast it shows. */
    public static String click(Activity activity, int id) {
        Intent next = open(activity, id);
        // Stripping the package prefix leaves names such as "unlock.LockNumberActivity", matching
        // the table's second column.
        return next != null ? next.getComponent().getClassName().replace("com.dallafen.znaj.", "")
                : ShadowToast.getTextOfLatestToast();
    }

    /** Buttons behind the gate show the toast, the others open their screens. */
    public static void checkGate(Activity activity, Object[][] buttons, String gate, String toast) {
        for (Object[] b : buttons) {
            // For example, gate "R" on a row "RNL" expects the toast, while on a row "N" it
            // expects that row's screen name.
            String expected = ((String) b[2]).contains(gate) ? toast : (String) b[1];
            // The message joins the gate and the screen so a failure names the row it came from.
            assertEquals(gate + " " + b[1], expected, click(activity, (Integer) b[0]));
        }
    }

    public static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void buttonsOpenTheirScreensBehindRoleNetworkAndLockGatesAndSignOutLogsOut() {
        server.loggedIn("13800000001", "13900000000");
        server.backend.lock("13900000000").gaojing = "1";
        final SetMainActivity activity = Robolectric.buildActivity(SetMainActivity.class).setup().get();
        // The alarm switch state read from the backend is handed to AlertActivity.
        BackendRule.waitFor(() -> "1".equals(open(activity, R.id.set_notice_but).getStringExtra("alert")));
        checkGate(activity, BUTTONS, "-", null);
        assertEquals("1", open(activity, R.id.set_welcome_but).getStringExtra("type"));

        // Role "1" blocks only rows with R; the other rows still open their screens.
        LocalCacher.cacheRole("1");
        checkGate(activity, BUTTONS, "R", "当前账号没有权限");
        LocalCacher.cacheRole("0");
        // A lock number of "0" counts as not set for rows with L.
        LocalCacher.cacheLocknumber("0");
        checkGate(activity, BUTTONS, "L", "请先设置门锁号码");
        LocalCacher.cacheLocknumber("13900000000");
        // Role and lock number are valid again, so with the network off every row containing N
        // shows the network toast.
        offline(activity);
        checkGate(activity, BUTTONS, "N", "网络不可用，请检查网络");
        checkSignOut(activity, R.id.set_signout_but);
    }

    /** Sign out removes the login keys (not the first-start flag) and opens the login screen. */
    public static void checkSignOut(Activity activity, int button) {
        // Lock and first-start values are set just before signing out so the assertion shows what
        // sign-out does to each.
        LocalCacher.cacheLock("0");
        LocalCacher.setFirst("1");
        assertEquals("initial.LogInActivity", click(activity, button));
        assertTrue(activity.isFinishing());
        // After sign-out the five login values read null, login status and lock number read "0",
        // lock reads "1" although it was set to "0" above, and the first-start flag keeps its "1".
        assertEquals(Arrays.asList(null, null, null, null, null, "0", "0", "1", "1"), Arrays.asList(
                LocalCacher.getToken(), LocalCacher.getRole(), LocalCacher.getWtell(), LocalCacher.getId(),
                LocalCacher.getUserId(), LocalCacher.getLoginStatus(), LocalCacher.getLocknumber(),
                LocalCacher.getLock(), LocalCacher.getFirst()));
    }
}
