package com.dallafen.znaj.unlock;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import static com.dallafen.znaj.unlock.Steps.click;
import static com.dallafen.znaj.unlock.Steps.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void learnsTheChosenSensorAndShowsTheLocksReplies() {
        server.loggedIn("13800000001", "13900000009");
        Steps.grantSms();
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        click(unlock, R.id.unlock_study);
        Intent next = shadowOf(unlock).getNextStartedActivity();
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, next).setup().get();
        click(study, R.id.study_pattern);
        assertEquals(View.VISIBLE, study.findViewById(R.id.study_pattern_layout).getVisibility());
        click(study, R.id.study_pattern_gas_lay);
        assertEquals("燃气", ((TextView) study.findViewById(R.id.study_pattern_txt)).getText().toString());
        ((Spinner) study.findViewById(R.id.study_digital_mode)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(study, R.id.study_begin_learning_but);
        assertEquals("13900000009 gaslearn:3", lastSms());

        LockSms.deliver(study, "13900000009", "opengaslearn ok");
        assertEquals("燃气报警学习准备", ShadowToast.getTextOfLatestToast());
        LockSms.deliver(study, "13900000009", "learn ok");
        assertEquals("学习成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startsOnInfraredNumberOneAndThePickerFolds() {
        server.loggedIn("13800000001", "13900000009");
        Steps.grantSms();
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class).setup().get();
        click(study, R.id.study_begin_learning_but);
        assertEquals("13900000009 redlearn:1", lastSms());

        click(study, R.id.study_pattern);
        click(study, R.id.study_pattern_water_lay);
        assertNull(study.findViewById(R.id.study_pattern_infra_red_lay).getBackground());
        assertNotNull(study.findViewById(R.id.study_pattern_water_lay).getBackground());
        click(study, R.id.study_pattern);
        assertEquals(View.GONE, study.findViewById(R.id.study_pattern_layout).getVisibility());
        click(study, R.id.study_begin_learning_but);
        assertEquals("13900000009 waterlearn:1", lastSms());
    }
}
