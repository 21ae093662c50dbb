/*
 * Shows the PigRecord received under "Patient" in editable fields, and writes the fields back into
 * that same object when OK is tapped. The edited object is returned under the same extra name, and
 * the activity then closes.
 */
package com.mimero.smartvus3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.us.ss.R;

/**
 * Edits the pig passed as Serializable extra "Patient" (a PigRecord): id, gender (0 female,
 * 1 male), batch, weight and farrowing number. Returns RESULT_OK with the edited "Patient".
 */
public class PatientActivity extends AppCompatActivity implements View.OnClickListener {

    PigRecord patient;
    EditText idEdit;
    EditText batchEdit;
    EditText weightEdit;
    EditText farrowEdit;
    RadioGroup genderGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient);

        // The rest of onCreate dereferences patient, so a caller must always supply the "Patient"
        // extra.
        patient = (PigRecord) getIntent().getSerializableExtra("Patient");
        idEdit = (EditText) findViewById(R.id.patient_id);
        batchEdit = (EditText) findViewById(R.id.patient_batch);
        weightEdit = (EditText) findViewById(R.id.patient_weight);
        farrowEdit = (EditText) findViewById(R.id.patient_farrow);
        genderGroup = (RadioGroup) findViewById(R.id.patient_gender);

        idEdit.setText(patient.getId());
        batchEdit.setText(patient.getBatch());
        weightEdit.setText(patient.getWeight());
        farrowEdit.setText(patient.getFarrowingNo());
        // Every gender other than 1 selects female; for example, a stored 2 opens with female
        // checked.
        genderGroup.check(patient.getGender() == 1 ? R.id.patient_male : R.id.patient_female);
        findViewById(R.id.patient_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        patient.setId(idEdit.getText().toString());
        patient.setBatch(batchEdit.getText().toString());
        patient.setWeight(weightEdit.getText().toString());
        patient.setFarrowingNo(farrowEdit.getText().toString());
        // With no button checked, getCheckedRadioButtonId gives -1, which is not patient_male, so
        // the gender is saved as 0.
        patient.setGender(genderGroup.getCheckedRadioButtonId() == R.id.patient_male ? 1 : 0);

        Intent data = new Intent();
        data.putExtra("Patient", patient);
        // A result is set only on this path, so leaving with Back gives the caller the default
        // RESULT_CANCELED and no data.
        setResult(RESULT_OK, data);
        finish();
    }
}
