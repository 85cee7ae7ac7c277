/*
 * Checks the learning screen opened from the unlock settings. Choosing the gas sensor and the
 * third spinner item sends "gaslearn:3" to the lock. Each of the lock's two replies then shows its
 * own toast: first the preparation message, then success.
 */
package com.dallafen.znaj.unlock;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallafen.znaj.BackendRule;
import com.dallafen.znaj.LockSms;
import com.dallafen.znaj.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dallafen.znaj.unlock.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void learnsTheChosenSensorAndShowsTheLocksReplies() {
        owner(server);
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, opened(
                Robolectric.buildActivity(UnlockActivity.class).setup().get(), R.id.unlock_study)).setup().get();
        click(study, R.id.study_pattern);
        assertEquals(View.VISIBLE, study.findViewById(R.id.study_pattern_layout).getVisibility());
        click(study, R.id.study_pattern_gas_lay);
        assertEquals("燃气", ((TextView) study.findViewById(R.id.study_pattern_txt)).getText().toString());
        ((Spinner) study.findViewById(R.id.study_digital_mode)).setSelection(2);
        // Idling the main looper lets the selection take effect before the button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(study, R.id.study_begin_learning_but);
        assertEquals(LOCK + " gaslearn:3", lastSms());

        // Each toast is checked before the next reply arrives, because the latest toast is
        // replaced by the next one.
        LockSms.deliver(study, LOCK, "opengaslearn ok");
        assertEquals("燃气报警学习准备", getTextOfLatestToast());
        LockSms.deliver(study, LOCK, "learn ok");
        assertEquals("学习成功", getTextOfLatestToast());
    }
}
