/*
 * Checks the paging shared by RecordActivity and AlertRecordActivity, each of which lists one
 * record list of the bound lock. pagesThrough seeds twelve records into the list it is given and
 * waits for the first page, which shows the newest first. A pull-up appends the rest, and after a
 * thirteenth record is added a pull-down reloads from page one. seed builds records whose fields
 * derive from their number, pull synthesizes a touch drag, and row reads one column of one row.
 */
package com.dallafen.znaj.record;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.R;
import com.dallafen.znaj.unlock.AlertRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Rule
    public BackendRule server = new BackendRule();

    private static final String LOCK = "13900000000";
    private static final int ORDER = R.id.item_record_order;

    private static void seed(List<Backend.Record> into, int from, int to) {
        for (int k = from; k <= to; k++) {
            Backend.Record r = new Backend.Record();
            // Both fields are set to k, so the order column reads k whichever of the two the
            // screen displays.
            r.xuliehao = r.alarmmode = "" + k;
            // Record 12 gets a phone ending in 2, the value asserted for the top row.
            r.mtell = "1380000000" + k % 10;
            // The seconds are 10 + k, so record 12 ends in :22.
            r.time = "2024-01-01 10:00:" + (10 + k);
            into.add(r);
        }
    }

    /**
     * Dragging from a larger to a smaller y (upwards) loads the next page; the reverse refreshes.
     */
    private static void pull(View frame, float fromY, float toY) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 50, i == 0 ? fromY : toY, 0));
        }
    }

    private static String row(RecyclerView list, int position, int column) {
        // Scrolling and idling lay out the row first; findViewHolderForAdapterPosition returns
        // null for a row not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(column)).getText().toString();
    }

    /** First page, pull up at the end appends page 2, pull down starts again at page 1. */
    private void pagesThrough(Class<? extends Activity> screen, List<Backend.Record> records) {
        server.loggedIn("13800000001", LOCK);
        seed(records, 1, 12);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        final RecyclerView list = activity.findViewById(R.id.record_list);
        View frame = activity.findViewById(R.id.record_ptr_framelayout);
        // Row 0 is record 12 and row 9 is record 3, so with this data the first page holds ten
        // records, newest first.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == Backend.PAGE_SIZE);
        assertEquals("12 13800000002 2024-01-01 10:00:22", row(list, 0, ORDER) + " "
                + row(list, 0, R.id.item_record_phone) + " " + row(list, 0, R.id.item_record_date));
        assertEquals("3", row(list, 9, ORDER));

        // The pull-up appends the two remaining records, and the last row is then record 1.
        pull(frame, 400, 100);
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("1", row(list, 11, ORDER));

        seed(records, 13, 13);
        // Scrolls back to the first row so the pull-down starts with the list at its top.
        row(list, 0, ORDER);
        pull(frame, 100, 400);
        // The refresh replaces the list with page one only, so the count drops back and record 13
        // is first.
        BackendRule.waitFor(() -> list.getAdapter().getItemCount() == Backend.PAGE_SIZE);
        assertEquals("13", row(list, 0, ORDER));
    }

    @Test
    public void unlockRecordsPage() {
        pagesThrough(RecordActivity.class, server.backend.lock(LOCK).unlocks);
    }

    @Test
    public void alarmRecordsPage() {
        pagesThrough(AlertRecordActivity.class, server.backend.lock(LOCK).alarms);
    }
}
