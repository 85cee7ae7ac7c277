/*
 * Tests CarouselsActivity, the guide pager opened with a "type" extra. With type "0" and the
 * backend serving two pictures, the pager shows both, and the start button caches the first-start
 * flag as "1", opens LogInActivity and finishes. With no active network and type "1", the pager
 * holds a single placeholder page and a load-error toast appears. The button, labelled with its
 * own text, then only finishes the screen, leaving the flag at "0" and starting nothing.
 */
package com.dallafen.znaj.initial;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.R;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarouselsActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Builds the screen with the given "type" extra: "0" for first start, "1" as opened from
     * settings.
     */
    private CarouselsActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarouselsActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(CarouselsActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartShowsTheBackendPicturesThenOpensLogin() {
        // Sets how many pictures the stub backend returns.
        server.backend.pictures = 2;
        CarouselsActivity activity = open("0");
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The adapter is filled from an asynchronous reply, so the count is awaited.
        BackendRule.waitFor(() -> pager.getAdapter().getCount() == 2);
        activity.findViewById(R.id.button_start).performClick();
        assertEquals("1", LocalCacher.getFirst());
        assertEquals(LogInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsThePlaceholderAndFromSettingsOnlyCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen treat the device as offline, so the placeholder
        // and toast are in place right after setup and no waiting is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        CarouselsActivity activity = open("1");
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("加载异常，请检查网络或稍后再试", ShadowToast.getTextOfLatestToast());
        TextView start = activity.findViewById(R.id.button_start);
        assertEquals("立即体验", start.getText().toString());
        start.performClick();
        // The "1" that the first-start path writes is not written on this path.
        assertEquals("0", LocalCacher.getFirst());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
