/*
 * Checks two view pieces on a bare Activity. PageIndicator must size itself from the circle
 * radius, spacing and padding set in its attributes. ReplyAdapter must bind a row's time and phone
 * into its item view.
 */
package com.dallafen.znaj.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallafen.znaj.R;
import com.dallafen.znaj.unlock.adapter.ReplyAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pageIndicatorMeasuresItsCirclesFromTheStyleable() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleRadius, "10px")
                .addAttribute(R.attr.circleSpacing, "16px")
                .build();
        PageIndicator indicator = new PageIndicator(activity, attrs);
        indicator.setPadding(4, 2, 4, 2);
        indicator.measure(0, 0);   // laid out before the pages are known
        indicator.layout(0, 0, 8, 4);
        indicator.setPageCount(3);
        indicator.measure(0, 0);
        // Width is three diameters of 20, two spacings of 16 and left plus right padding 4+4:
        // 60+32+8 = 100. Height is one diameter of 20 plus top and bottom padding 2+2 = 24.
        assertEquals(10 * 2 * 3 + 16 * 2 + 8, indicator.getMeasuredWidth());
        assertEquals(20 + 4, indicator.getMeasuredHeight());
    }

    @Test
    public void replyAdapterBindsTimeAndPhone() {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> row = new HashMap<>();
        row.put("time", "2026-12-17 08:00:00");
        row.put("mtell", "13800000000");
        rows.add(row);
        // An empty second row checks what a missing time binds to.
        rows.add(new HashMap<String, Object>());
        ReplyAdapter adapter = new ReplyAdapter(activity, rows);
        FrameLayout parent = new FrameLayout(activity);
        // viewType 0 is the only type used here.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        View item = holder.itemView;
        assertEquals("2026-12-17 08:00:00", ((TextView) item.findViewById(R.id.reply_title)).getText().toString());
        assertEquals("13800000000", ((TextView) item.findViewById(R.id.reply_content)).getText().toString());
        adapter.onBindViewHolder(holder, 1);
        // A missing time shows as the text "null". getItemCount still counts both rows, the empty
        // one included.
        assertEquals("null", ((TextView) item.findViewById(R.id.reply_title)).getText().toString());
        assertEquals(2, adapter.getItemCount());
    }
}
