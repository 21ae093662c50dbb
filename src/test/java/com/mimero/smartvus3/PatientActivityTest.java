package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.us.ss.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PatientActivityTest {
    @After
    public void tearDown() {
        MainActivity.patient = new PigRecord();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void editedPatientReachesMainActivity() {
        MainActivity.patient.setId("A7");
        MainActivity.patient.setGender(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.patientButton.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        PatientActivity activity = Robolectric.buildActivity(PatientActivity.class, request).setup().get();
        assertEquals("A7", activity.idEdit.getText().toString());
        assertEquals(R.id.patient_male, activity.genderGroup.getCheckedRadioButtonId());

        activity.findViewById(R.id.patient_female).performClick();
        activity.batchEdit.setText("B2");
        activity.weightEdit.setText("105.5");
        activity.farrowEdit.setText("3");
        activity.findViewById(R.id.patient_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());

        PigRecord edited = MainActivity.patient;
        assertEquals("A7", edited.getId());
        assertEquals(0, edited.getGender());
        assertEquals("B2", edited.getBatch());
        assertEquals("105.5", edited.getWeight());
        assertEquals("3", edited.getFarrowingNo());
        assertEquals(main.getString(R.string.batch) + "B2", main.batchLabel.getText().toString());
    }
}
