package com.mimero.smartvus3;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.us.ss.R;

/**
 * Reverse landscape screen. It binds MainActivity's shared controls from fragment_landscape_270,
 * then shows the entry, or the empty viewer when there is none.
 */
public class ReverseLandscapeFragment extends Fragment {
    
    MainActivity activity;
    View rootView;
    /**
     * null means no record, and onStart shows NullViewer. When set, its frame must be non-null,
     * since onStart and the layout listener read it.
     */
    ExamRecord entry = null;
    /**
     * Set by setEntry and onCreateView, cleared by onResume; onStart rebuilds the viewer only
     * while it is set.
     */
    private boolean needsRefresh = false;

    /**
     * Marks the fragment for a viewer rebuild at the next start.
     */
    public void setEntry(final ExamRecord entry) {
        this.entry = entry;
        needsRefresh = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_landscape_270, container, false);
        // Takes the activity from a static field, not getActivity(); the fragment's controls are
        // wired into that activity.
        activity = MainActivity.mainActivity;

        // button bars
        activity.imageArea = (LinearLayout) rootView.findViewById(R.id.image_area);
        // Each control overwrites the matching MainActivity field, replacing any set by another
        // fragment, and its clicks go to the activity.
        activity.freezeButton = (ImageButton) rootView.findViewById(R.id.button_freeze);
        activity.freezeButton.setOnClickListener(activity);
        activity.gainAddButton = (USButton) rootView.findViewById(R.id.button_gain_add);
        activity.gainAddButton.setOnClickListener(activity);
        activity.gainMinusButton = (USButton) rootView.findViewById(R.id.button_gain_minus);
        activity.gainMinusButton.setOnClickListener(activity);
        activity.saveImageButton = (ImageButton) rootView.findViewById(R.id.button_save_image);
        activity.saveImageButton.setOnClickListener(activity);
        activity.rotateButton = (ImageButton) rootView.findViewById(R.id.button_rotate);
        activity.rotateButton.setOnClickListener(activity);
        activity.wifiButton = (ImageButton) rootView.findViewById(R.id.button_wifi);
        activity.wifiButton.setOnClickListener(activity);
        // WiFi status
        activity.wifiLabel = (VerticalTextView) rootView.findViewById(R.id.wifilabel);
        activity.wifiLabel.setTextColor("#6699ff");
        // 20 sp converted to pixels for this screen, e.g. 60 px at a scaled density of 3.
        float textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 20, getActivity().getResources().getDisplayMetrics());
        activity.wifiLabel.setTextSize(textSize);
        activity.wifiLabel.setRotateAngle(90);
        // Offsets the label 350 px after its 90° rotation.
        activity.wifiLabel.setCoordinateX(0f - 350);
        activity.wifiLabel.setOnClickListener(activity);
        activity.wifiLabel.setText(MainActivity.probeName);
        //版本号
        activity.versionText = (TextView) rootView.findViewById(R.id.version_name);
        // A failed version lookup only leaves the label empty; the view still builds.
        try {
            activity.versionText.setText("V " + activity.getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called only once every control above is assigned.
        activity.updateButtonsPhone();
        // Ensures the viewer is set up at the first start after inflation.
        needsRefresh = true;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared current rotation each time this fragment resumes.
        MainActivity.currentRotation = 17;
        // Cleared on resume, so a later start without a new entry or a new view keeps the current
        // viewer.
        needsRefresh = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On first show the order is onCreateView, onStart, onResume, so the flag set at inflation
        // is still true here.
        if (!needsRefresh) return;
        // With no entry, the empty viewer is shown and no frame is loaded.
        if (entry == null) {
            NullViewer.getInstance().setActivity(activity);
            Viewer.switchViewer(
                    activity.imageArea, NullViewer.getInstance(),
                    MainActivity.patientView);
        } else {
            // Enhanced frames use EnhanceViewer and others GeneralViewer; the one chosen gets the
            // activity before the switch.
            boolean enhanced = entry.frame.hasConfig();
            if (enhanced)
                EnhanceViewer.getInstance().setActivity(activity);
            else
                GeneralViewer.getInstance().setActivity(activity);
            Viewer.switchViewer(
                    activity.imageArea,
                    enhanced ?
                        EnhanceViewer.getInstance() :
                        GeneralViewer.getInstance(),
                    MainActivity.patientView);
            // The frame is loaded only after layout, through ReverseLandscapeLayoutListener.
            Viewer.getCurrent().view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ReverseLandscapeLayoutListener(this));
        }
    }
}
