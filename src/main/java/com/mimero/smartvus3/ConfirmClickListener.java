/*
 * Confirm handler for the save dialog, which runs in two steps. First it flags the selected
 * record's trace and returns the current viewer to its default display. Then, if the patient has
 * an id, it stamps the trace with the current sample spacing and copies the annotation and patient
 * into the record. Finally it writes the record to the database under recordIndex and opens the
 * measure window.
 */
package com.mimero.smartvus3;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import ultrasound.imaging.ImagePipeline;

import com.us.ss.R;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /***
         * flag mode
         */
        if(MainActivity.selectedRecord.trace!=null&&!MainActivity.selectedRecord.trace.isFlagged()) {
            // A trace is flagged only once, and this step runs even when the save below is refused
            // for an empty id.
            MainActivity.selectedRecord.trace.setFlagged(true);
            (activity.usingEnhanceViewer? EnhanceViewer.getInstance(): GeneralViewer.getInstance()).loinView.invalidate();
            // 30000 matches no named case in Viewer.applyMode, so the label shows freeze and the
            // patient and control panels become visible.
            Viewer.getCurrent().applyMode(30000);
        }
        /**
         *  save mode
         */


        if(MainActivity.patient.getId().equals("")) {
            // With an empty id only this toast appears: nothing is saved, recordIndex is kept and
            // the dialog is not dismissed here.
            Toast.makeText(MainActivity.mainActivity,activity.getString(R.string.id_empty), Toast.LENGTH_SHORT).show();
        }else {
            if (MainActivity.selectedRecord.trace != null) {
                // Probe type 12 selects the loin pipeline, the same rule TraceResult uses to pick
                // its pipeline, so the stored reference uses the matching spacing.
                ImagePipeline pipeline = ImagePipeline.getInstance(MainActivity.probeTypeOf(MainActivity.selectedRecord.frame.examConfig.rawSpec)==12?
                        "GENERAL_VIEW_DSCOR_LOIN":"GENERAL_VIEW_DSCOR");
                float spacing = pipeline.getSampleSpacing();
                MainActivity.selectedRecord.trace.setReference(spacing);
            }
            if (activity.annoteEdit != null)
                MainActivity.patient.setAnnote(activity.annoteEdit.getText().toString());
            MainActivity.selectedRecord.probe = MainActivity.patient;
            // Saved under recordIndex, which is then reset to 0 for the next save.
            activity.database.updateRecord(MainActivity.selectedRecord, activity.recordIndex);
            Log.d("ttt", "dbIndex: "+activity.recordIndex);
            activity.recordIndex = 0;
            // The pregnancy-check popup is closed and the field cleared, so no reference to a
            // dismissed popup remains.
            if(activity.pregCheckPopup!=null&&activity.pregCheckPopup.isShowing()) {
                activity.pregCheckPopup.dismiss();
                activity.pregCheckPopup = null;
            }
            dialog.dismiss();
            activity.showMeasureWindow();
        }
    }
}
