/*
 * Checks the white-list screen of lock 13900000001. Rows come from the backend's querywhitelist,
 * and each change is sent to the lock as "setphone:<slot>,<phone>". Only the lock's reply makes
 * the app write the change to the backend and redraw. Setup binds the owner, adds one member,
 * grants SMS permissions and waits for that single row, so each test starts with the list drawn.
 * enter() fills the phone field of the latest dialog and taps OK.
 */
package com.dallafen.znaj.unlock;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;
import com.dallafen.znaj.MainActivity;
import com.dallafen.znaj.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

import static com.dallafen.znaj.BackendRule.tap;
import static org.junit.Assert.assertEquals;
import static com.dallafen.znaj.BackendRule.tap;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {
    /**
     * This number differs from Steps.LOCK, since this file does not use Steps.
     */
    private static final String LOCK = "13900000001";
    @Rule
    public BackendRule server = new BackendRule();
    private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
    private MemberActivity activity;
    private ListView list;

    @Before
    public void ownerWithOneMember() {
        server.loggedIn("13800000001", LOCK);
        // The member is put straight into the backend before the screen opens, so it is row 0.
        server.backend.addWhite(LOCK, "13700000002", false);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        LockSms.clearSent();
        Robolectric.buildActivity(MainActivity.class).setup();
        activity = Robolectric.buildActivity(MemberActivity.class).setup().get();
        list = activity.findViewById(R.id.member_add_list);
        BackendRule.waitFor(() -> list.getChildCount() == 1);
    }

    private void enter(String phone) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.information_phone)).setText(phone);
        tap(dialog.findViewById(R.id.info_dialog_ok));
    }

    private String row(int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.item_member_staff_phone)).getText().toString();
    }

    @Test
    public void addsAMemberAndChangesTheAdminByTheLocksReplies() {
        TextView admin = activity.findViewById(R.id.member_administrators);
        // The owner became admin through bindLock. Here the number is shown in full, while the
        // admin set later is shown masked.
        assertEquals("13800000001", admin.getText().toString());
        assertEquals("13700000002", row(0));

        tap(activity.findViewById(R.id.member_add_staff));
        enter("13700000003");
        assertEquals(LOCK, sms.getLastSentTextMessageParams().getDestinationAddress());
        // Slot 3 adds a member. The other asserts show slot 1 for the admin and slot 2 for member
        // row 0.
        assertEquals("setphone:3,13700000003", sms.getLastSentTextMessageParams().getText());
        LockSms.inbox(LOCK, "set member number ok");
        // The new row appears only after the backend has the member, so the count is polled.
        BackendRule.waitFor(() -> list.getChildCount() == 2);
        assertEquals("13700000003", row(1));

        tap(activity.findViewById(R.id.member_administrators_add));
        enter("13600000004");
        assertEquals("setphone:1,13600000004", sms.getLastSentTextMessageParams().getText());
        LockSms.inbox(LOCK, "set admin number ok");
        // The admin label keeps the first three and last four digits and replaces the middle four
        // with stars: 13600000004 becomes 136****0004.
        BackendRule.waitFor(() -> "136****0004".equals(admin.getText().toString()));
        // editwhite with types "0" and type "0" overwrites the existing admin entry in place.
        assertEquals("13600000004", server.backend.lock(LOCK).admin.wtell);
    }

    @Test
    public void memberRowSendsItsIndexAndBadNumbersToast() {
        tap(list.getChildAt(0).findViewById(R.id.item_member_staff_button));
        // Seven digits fail the 11-digit check, so there is only a toast and no SMS.
        enter("1370000");
        assertEquals("号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());
        enter("13700000009");
        // Editing row index 0 sends slot 2.
        assertEquals("setphone:2,13700000009", sms.getLastSentTextMessageParams().getText());
        LockSms.inbox(LOCK, "set member number ok");
        Backend.LockState lock = server.backend.lock(LOCK);
        // The row keeps its id and takes the new phone, so whitelist entry 0 changes in place.
        BackendRule.waitFor(() -> "13700000009".equals(lock.whitelist.get(0).wtell));
        tap(activity.findViewById(R.id.member_add_staff));
        enter("13700000008");
        server.backend.stop();   // the lock took the number, the backend can't be told
        LockSms.inbox(LOCK, "set member number ok");
        // The lock accepted the number but the backend call fails, so the member-update failure
        // toast is shown.
        BackendRule.waitFor(() -> "成员更新失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
