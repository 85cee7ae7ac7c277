/*
 * Drives InformationEntryActivity under Robolectric against the stub backend from BackendRule. The
 * first test seeds the logged-in account's Info and waits for the screen to fill its fields from
 * it. It then picks a property in the spinner and a region in the three-column picker dialog,
 * retypes the name and submits, and checks the toast and every field written back into that Info.
 * The second test clicks submit with one more field filled each time, showing that validation
 * stops at the first gap, then empties the backend's accounts so the upload is refused and the
 * screen stays open.
 */
package com.dallafen.znaj.establishment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.backend.Backend;

import static com.dallafen.znaj.SetMainHubTest.click;
import static com.dallafen.znaj.SetMainHubTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class InformationEntryActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private InformationEntryActivity activity;
    /**
     * Used with both imported helpers: click, whose return value is compared with the expected
     * toast, and open.
     */
    private static final int SUBMIT = R.id.information_determine_but;

    /**
     * Reads from the current activity field, so it can only be called after a test has built the
     * screen.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void prefillsPicksRegionAndPropertyAndUploads() {
        // The final assertion reads this same object after submit, so the upload has to write into
        // it; it is filled before the activity is built so the screen's first fetch sees these
        // values.
        Backend.Info info = server.loggedIn("13800000001", null).info;
        info.province = "广东省"; info.city = "广州市"; info.area = "天河区";
        // No phone is set here, and pid "2" goes with the property name shown in the prefill.
        info.address = "阳光小区"; info.doornumber = "3-201"; info.name = "张三"; info.pid = "2"; info.property = "万家物业";
        activity = Robolectric.buildActivity(InformationEntryActivity.class).setup().get();
        final Spinner spinner = activity.findViewById(R.id.information_property_spinner);
        // The name arrives with the backend reply, so waiting for it means the other fields have
        // been filled too before they are asserted.
        BackendRule.waitFor(() -> "张三".equals(text(R.id.information_name_txt)));
        // The stub backend offers three properties.
        assertEquals(3, spinner.getCount());
        // No phone stored: the login phone.
        assertEquals("广东省广州市天河区 阳光小区 3-201 13800000001 万家物业", text(R.id.information_address_txt)
                + " " + text(R.id.information_area_txt) + " " + text(R.id.information_doorplate_txt) + " "
                + text(R.id.information_phone_txt) + " " + text(R.id.information_property_txt));

        spinner.setSelection(2);
        // The selection is applied through the spinner's own callbacks, so the test waits for the
        // selected view before reading the copied text.
        BackendRule.waitFor(() -> "绿城物业".equals(((TextView) spinner.getSelectedView()).getText().toString()));
        // The spinner's selection listener copies the chosen property name into this text field.
        assertEquals("绿城物业", text(R.id.information_property_txt));

        // The region picker opens once province.json is parsed.
        BackendRule.waitFor(() -> open(activity, R.id.information_address_txt) == null
                && ShadowDialog.getLatestDialog() != null);
        // The confirm button is found by its text, and its position in the view tree is used to
        // reach the picker columns.
        ArrayList<View> confirm = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        // Relies on the dialog layout: the columns sit in the second child of the confirm button's
        // grandparent.
        ViewGroup columns = (ViewGroup) ((ViewGroup) confirm.get(0).getParent().getParent()).getChildAt(1);
        // The province and city columns are set to index 1 and the area column to index 2; the
        // next assertion shows the region these indices select.
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) columns.getChildAt(i)).setValue(i == 2 ? 2 : 1);
        }
        // Confirming writes the three names with no separator into one field, yet the upload
        // stores them as separate province, city and area values.
        confirm.get(0).performClick();
        assertEquals("江苏省苏州市相城区", text(R.id.information_address_txt));

        // Only the name changes; address, door number and phone keep their prefilled values.
        type(R.id.information_name_txt, "李四");
        open(activity, SUBMIT);
        // The screen finishes only once the upload has been accepted.
        BackendRule.waitFor(() -> activity.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The uploaded phone is the login phone, and selecting spinner position 2 gives pid "3".
        assertEquals("江苏省 苏州市 相城区 阳光小区 3-201 李四 13800000001 3 绿城物业",
                String.join(" ", info.province, info.city, info.area, info.address, info.doornumber,
                        info.name, info.phone, info.pid, info.property));
    }

    @Test
    public void checksStopAtTheFirstGapAndARefusalKeepsTheScreen() {
        // No Info fields are seeded, so every field is empty except the phone.
        server.loggedIn("13800000001", null);
        activity = Robolectric.buildActivity(InformationEntryActivity.class).setup().get();
        // Waits for the reply that fills the phone, so the clicks that follow meet a fully loaded
        // form.
        BackendRule.waitFor(() -> "13800000001".equals(text(R.id.information_phone_txt)));
        // The field with id information_area_txt is checked first and reports the community-name
        // message.
        assertEquals("请填写小区名称", click(activity, SUBMIT));
        type(R.id.information_area_txt, "阳光小区");
        assertEquals("请填写门牌号", click(activity, SUBMIT));
        type(R.id.information_doorplate_txt, "3-201");
        assertEquals("请填写姓名", click(activity, SUBMIT));
        type(R.id.information_name_txt, "张三");
        // An eleven-digit number that starts with 12 fails the format check.
        type(R.id.information_phone_txt, "12345678901");
        assertEquals("请输入正确格式的手机号码!", click(activity, SUBMIT));

        type(R.id.information_phone_txt, "13800000002");
        // With no accounts left, the backend answers that the user does not exist.
        server.backend.accounts.clear();
        open(activity, SUBMIT);
        BackendRule.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload leaves the form open, so the user can try again.
        assertFalse(activity.isFinishing());
    }
}
