/*
 * Binds the back screen's layout into fields of the shared MainActivity and, on start, chooses
 * which viewer fills the image area. onCreateView inflates the layout, stores each control on the
 * activity with the activity as its listener, and dims and disables the capture and measure
 * controls. onStart then shows an EnhanceViewer or GeneralViewer when a record is set, or a
 * NullViewer when none is, and waits for layout before displaying the record. restorePending gates
 * that work: setRecord and onCreateView raise it, and onResume clears it.
 */
package com.mimero.smartvus3;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.us.ss.R;

public class BackFragment extends Fragment {

    private View rootView;
    MainActivity activity;
    /**
     * Record to show; null until setRecord is called, and null makes onStart show the empty
     * viewer.
     */
    ExamRecord record = null;
    /**
     * True while onStart still has to rebuild the viewer; onResume clears it, so a later stop and
     * start skips the rebuild unless something raises the flag again.
     */
    private boolean restorePending = false;

    /**
     * Only stores the record and marks the rebuild as pending; nothing is redrawn until the next
     * onStart.
     */
    public void setRecord(ExamRecord record) {
        this.record = record;
        restorePending = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Log.d("ttt", "onCreateView: ");
        restorePending = true;

        rootView = inflater.inflate(R.layout.fragment_back,container, false);
        // The static activity reference must already be set when the view is made, because every
        // line below writes into it.
        activity = MainActivity.mainActivity;

        activity.imageArea=(LinearLayout) rootView.findViewById(R.id.image_area);

        activity.freezeButton = (ImageButton) rootView.findViewById(R.id.button_freeze);
        activity.freezeButton.setOnClickListener(activity);

        activity.gainAddButton = (USButton) rootView.findViewById(R.id.button_gain_add);
        activity.gainAddButton.setOnClickListener(activity);

        activity.gainMinusButton = (USButton) rootView.findViewById(R.id.button_gain_minus);
        activity.gainMinusButton.setOnClickListener(activity);

        activity.patientButton = (Button) rootView.findViewById(R.id.button_patient);
        activity.patientButton.setOnClickListener(activity);

        activity.settingButton = (ImageButton) rootView.findViewById(R.id.button_setting);
        activity.settingButton.setOnClickListener(activity);

        activity.saveImageButton = (ImageButton) rootView.findViewById(R.id.button_save_image);
        activity.saveImageButton.setOnClickListener(activity);

        activity.saveVideoButton = (ImageButton) rootView.findViewById(R.id.button_save_video);
        activity.saveVideoButton.setOnClickListener(activity);

        activity.measureButton = (ImageButton) rootView.findViewById(R.id.button_measure);
        activity.measureButton.setOnClickListener(activity);

        activity.playSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_play);
        activity.playSeekBar.setOnSeekBarChangeListener(activity);

        activity.measureDataButton = (ImageButton) rootView.findViewById(R.id.button_measure_data);
        activity.measureDataButton.setOnClickListener(activity);

        activity.saveDatabaseButton = (ImageButton) rootView.findViewById(R.id.button_save_database);
        activity.saveDatabaseButton.setOnClickListener(activity);

        activity.enhanceLayout = (LinearLayout) rootView.findViewById(R.id.enhance_layout);
        activity.enhanceLayout.setOnClickListener(activity);

        activity.openCsvButton = (ImageButton) rootView.findViewById(R.id.button_open_csv);
        activity.openCsvButton.setOnClickListener(activity);

        activity.copyView = (ImageView)rootView.findViewById(R.id.copy_view);
        activity.saveVideoProgressBar = (ProgressBar) rootView.findViewById(R.id.save_video_progressbar);
        activity.saveVideoCount = (TextView) rootView.findViewById(R.id.save_video_count);
        activity.patientButton = (Button) rootView.findViewById(R.id.button_patient);

        // Controls start at half opacity and disabled; onStart turns save database, measure and
        // save image back on when a record is present.
        activity.freezeButton.setAlpha(0.5f);
        activity.freezeButton.setEnabled(false);

        activity.gainAddButton.setAlpha(0.5f);
        activity.gainAddButton.setEnabled(false);

        activity.gainMinusButton.setAlpha(0.5f);
        activity.gainMinusButton.setEnabled(false);

        activity.saveImageButton.setAlpha(0.5f);
        activity.saveImageButton.setEnabled(false);

        activity.saveVideoButton.setAlpha(0.5f);
        activity.saveVideoButton.setEnabled(false);

        activity.measureButton.setAlpha(0.5f);
        activity.measureButton.setEnabled(false);

        activity.saveDatabaseButton.setAlpha(0.5f);
        activity.saveDatabaseButton.setEnabled(false);

        activity.measureDataButton.setAlpha(0.5f);
        activity.measureDataButton.setEnabled(false);

        activity.playSeekBar.setAlpha(0.5f);
        activity.playSeekBar.setEnabled(false);

        // Raised again so the first onStart of this new view runs the rebuild.
        restorePending = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("tttt", "pregstate-onDestroy: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ttt", "pregstate-onDestroyView: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart in the fragment lifecycle, so clearing here cannot cancel the rebuild
        // that onStart has just done.
        restorePending = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!restorePending) return;

        if (record != null) {
            // A frame with a config goes to the enhanced viewer and any other frame to the general
            // one. Each singleton is rebound to the activity before the switch, and
            // EnhanceViewer.setActivity inflates a new view on every call.
            if (record.frame.hasConfig()) {
                EnhanceViewer.getInstance().setActivity(activity);
                Viewer.switchViewer(activity.imageArea, EnhanceViewer.getInstance(), MainActivity.patientView);
            } else {
                GeneralViewer.getInstance().setActivity(activity);
                Viewer.switchViewer(activity.imageArea, GeneralViewer.getInstance(), MainActivity.patientView);
            }
            // Read after switchViewer, so the listener is attached to the view that is now in the
            // image area.
            View v = Viewer.getCurrent().view;
            // 使用listener可以确保视图已经全部显示再回调。
            v.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
            // Only these three controls are re-enabled for a record; freeze, gain, video, measure
            // data and the seek bar keep the disabled state from onCreateView unless
            // updateButtonsPhone changes it.
            activity.saveDatabaseButton.setAlpha(1.0f);
            activity.saveDatabaseButton.setEnabled(true);

            activity.measureButton.setAlpha(1.0f);
            activity.measureButton.setEnabled(true);

            activity.saveImageButton.setAlpha(1.0f);
            activity.saveImageButton.setEnabled(true);
        } else {
            // With no record, no layout listener is added, so showRecordWithIndex is not called.
            NullViewer.getInstance().setActivity(activity);
            Viewer.switchViewer(activity.imageArea, NullViewer.getInstance(), MainActivity.patientView);
        }
        // Runs after the enables above, so whatever it sets on the buttons is final.
        activity.updateButtonsPhone();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("ttt", "pregstate-onStop: ");
    }
}
