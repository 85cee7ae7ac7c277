/*
 * Checks that AboutActivity shows the title and body text set on the Backend once its request
 * returns.
 */
package com.dallafen.znaj.establishment;

import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void showsTitleAndTextFromTheBackend() {
        server.backend.aboutTitle = "关于门锁";
        server.backend.aboutText = "拨号开门";
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        final TextView text = activity.findViewById(R.id.about_text);
        // The text arrives asynchronously, so the title is checked only after the text has shown.
        BackendRule.waitFor(() -> "拨号开门".equals(text.getText().toString()));
        assertEquals("关于门锁", ((TextView) activity.findViewById(R.id.about_text_title)).getText().toString());
    }
}
