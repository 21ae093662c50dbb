/*
 * Shows a single exam record. onCreateView inflates the loin layout, stores each control on the
 * shared MainActivity, routes their clicks and seek changes to it, and starts them dimmed and
 * disabled. onStart then picks the viewer: the enhance viewer when the record's frame has config,
 * the general viewer when it has none, and the null viewer when there is no record. It switches
 * the image area to that viewer, and after the viewer's first layout MainActivity shows the
 * record. setData must be called before the fragment starts for a record to be shown. The
 * fragment's own click and seek callbacks do nothing.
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

public class LoinFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Taken from the static MainActivity.mainActivity in onCreateView, so it is null before the
     * view is created.
     */
    MainActivity mainActivity;

    View rootView;
    /**
     * Set when the view is inflated and cleared in onResume, so onStart switches viewers only on
     * the first start after onCreateView, not on a restart that reuses the same view.
     */
    private boolean viewCreated = false;
    /**
     * Record to display; null selects the null viewer.
     */
    ExamRecord data;

    public LoinFragment() {
        data = null;
    }

    public void setData(ExamRecord data) {
        this.data = data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d("TTTT", "onCreateView: loin onCreate");
        rootView = inflater.inflate(R.layout.fragment_loin, container, false);

        mainActivity = MainActivity.mainActivity;

        // Each control found here replaces the one MainActivity held before, so MainActivity's
        // handlers act on this fragment's buttons from now on.
        mainActivity.imageArea = (LinearLayout) rootView.findViewById(R.id.image_area);
        mainActivity.freezeButton = (ImageButton) rootView.findViewById(R.id.button_freeze);
        mainActivity.freezeButton.setOnClickListener(mainActivity);
        mainActivity.gainAddButton = (USButton) rootView.findViewById(R.id.button_gain_add);
        mainActivity.gainAddButton.setOnClickListener(mainActivity);
        mainActivity.gainMinusButton = (USButton) rootView.findViewById(R.id.button_gain_minus);
        mainActivity.gainMinusButton.setOnClickListener(mainActivity);
        mainActivity.patientButton = (Button) rootView.findViewById(R.id.button_patient);
        mainActivity.patientButton.setOnClickListener(mainActivity);
        mainActivity.settingButton = (ImageButton) rootView.findViewById(R.id.button_setting);
        mainActivity.settingButton.setOnClickListener(mainActivity);

        mainActivity.saveImageButton = (ImageButton) rootView.findViewById(R.id.button_save_image);
        mainActivity.saveImageButton.setOnClickListener(mainActivity);
        mainActivity.saveVideoButton = (ImageButton) rootView.findViewById(R.id.button_save_video);
        mainActivity.saveVideoButton.setOnClickListener(mainActivity);

        mainActivity.measureButton = (ImageButton) rootView.findViewById(R.id.button_measure);
        mainActivity.measureButton.setOnClickListener(mainActivity);

        mainActivity.playSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_play);
        mainActivity.playSeekBar.setOnSeekBarChangeListener(mainActivity);

        mainActivity.measureDataButton = (ImageButton) rootView.findViewById(R.id.button_measure_data);
        mainActivity.measureDataButton.setOnClickListener(mainActivity);

        mainActivity.saveDatabaseButton = (ImageButton) rootView.findViewById(R.id.button_save_database);
        mainActivity.saveDatabaseButton.setOnClickListener(mainActivity);
        mainActivity.enhanceLayout = (LinearLayout) rootView.findViewById(R.id.enhance_layout);
        mainActivity.enhanceLayout.setOnClickListener(mainActivity);
        mainActivity.openCsvButton = (ImageButton) rootView.findViewById(R.id.button_open_csv);
        mainActivity.openCsvButton.setOnClickListener(mainActivity);

        mainActivity.copyView = (ImageView) rootView.findViewById(R.id.copy_view);
        mainActivity.saveVideoProgressBar = (ProgressBar) rootView.findViewById(R.id.save_video_progressbar);
        mainActivity.saveVideoCount = (TextView) rootView.findViewById(R.id.save_video_count);

        mainActivity.patientButton = (Button) rootView.findViewById(R.id.button_patient);

        // All listed controls start at half alpha and disabled. onStart re-enables
        // save-to-database and measure only when there is a record, then calls updateButtonsPhone.
        mainActivity.freezeButton.setAlpha(0.5f);
        mainActivity.freezeButton.setEnabled(false);
        mainActivity.gainAddButton.setAlpha(0.5f);
        mainActivity.gainAddButton.setEnabled(false);
        mainActivity.gainMinusButton.setAlpha(0.5f);
        mainActivity.gainMinusButton.setEnabled(false);
        mainActivity.saveImageButton.setAlpha(0.5f);
        mainActivity.saveImageButton.setEnabled(false);
        mainActivity.saveVideoButton.setAlpha(0.5f);
        mainActivity.saveVideoButton.setEnabled(false);
        mainActivity.measureButton.setAlpha(0.5f);
        mainActivity.measureButton.setEnabled(false);
        mainActivity.saveDatabaseButton.setAlpha(0.5f);
        mainActivity.saveDatabaseButton.setEnabled(false);
        mainActivity.measureDataButton.setAlpha(0.5f);
        mainActivity.measureDataButton.setEnabled(false);
        mainActivity.playSeekBar.setAlpha(0.5f);
        mainActivity.playSeekBar.setEnabled(false);

        viewCreated = true;
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ttt", "onDestroy: loin");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onResume() {
        super.onResume();
        viewCreated = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!viewCreated) return;
        Log.d("ddd", "loin-start");

        if (data != null) {
            // data.frame must be non-null whenever data is set, since its config decides between
            // the enhance and general viewers.
            if (data.frame.hasConfig()) {
                Log.d("TTTT", "onStart: init Loin Enhance");
                EnhanceViewer.getInstance().setActivity(mainActivity);
                Viewer.switchViewer(mainActivity.imageArea, EnhanceViewer.getInstance(), MainActivity.patientView);
            } else {
                Log.d("TTTT", "onStart: init Loin General");
                // setActivity inflates the general viewer's layout, so it must come before
                // switchViewer places that view.
                GeneralViewer.getInstance().setActivity(mainActivity);
                Viewer.switchViewer(mainActivity.imageArea, GeneralViewer.getInstance(), MainActivity.patientView);
            }

            // The record is shown only after the new view's first layout, because
            // GeneralViewer.update ignores packets while the view has no size.
            Viewer.getCurrent().view.getViewTreeObserver().addOnGlobalLayoutListener(new LoinLayoutListener(this));

            mainActivity.saveDatabaseButton.setAlpha(1.0f);
            mainActivity.saveDatabaseButton.setEnabled(true);
            mainActivity.measureButton.setAlpha(1.0f);
            mainActivity.measureButton.setEnabled(true);
        } else  {
            Log.d("TTTT", "onStart: init Loin NUll");
            NullViewer.getInstance().setActivity(mainActivity);
            Viewer.switchViewer(mainActivity.imageArea, NullViewer.getInstance(), MainActivity.patientView);
        }

        mainActivity.updateButtonsPhone();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("ttt", "onStop: loin");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
