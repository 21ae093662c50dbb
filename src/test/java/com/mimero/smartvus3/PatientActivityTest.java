package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.us.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatientActivityTest {
    @Test
    public void returnsTheEditedPatient() {
        PigRecord pig = new PigRecord();
        pig.setId("A7");
        pig.setGender(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientActivity.class).putExtra("Patient", pig);
        PatientActivity activity = Robolectric.buildActivity(PatientActivity.class, intent).setup().get();
        assertEquals("A7", activity.idEdit.getText().toString());
        assertEquals(R.id.patient_male, activity.genderGroup.getCheckedRadioButtonId());

        activity.findViewById(R.id.patient_female).performClick();
        activity.batchEdit.setText("B2");
        activity.weightEdit.setText("105.5");
        activity.farrowEdit.setText("3");
        activity.findViewById(R.id.patient_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PigRecord edited = (PigRecord) shadowOf(activity).getResultIntent().getSerializableExtra("Patient");
        assertEquals("A7", edited.getId());
        assertEquals(0, edited.getGender());
        assertEquals("B2", edited.getBatch());
        assertEquals("105.5", edited.getWeight());
        assertEquals("3", edited.getFarrowingNo());
    }
}
