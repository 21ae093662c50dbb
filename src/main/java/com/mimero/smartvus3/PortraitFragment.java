/*
 * Inflates the portrait layout and hands its controls to the shared MainActivity instance, storing
 * them in the activity's fields and making the activity their click listener. In onStart, when a
 * refresh is pending, it switches the image area to one of three viewers: EnhanceViewer for a
 * record whose frame has a config, GeneralViewer for any other record, or NullViewer when there is
 * no record. For a record it also registers a one-shot PortraitLayoutListener that finishes the
 * update once the viewer's view is laid out.
 */
package com.mimero.smartvus3;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.us.ss.R;

/**
 * Portrait counterpart of LandscapeFragment, binding the same MainActivity fields with the same
 * needsRefresh rules.
 */
public class PortraitFragment extends Fragment {

    MainActivity activity;
    View rootView;

    ExamRecord entry = null;

    /**
     * Set by onCreateView or setEntry and cleared in onResume. Because onStart runs first, the
     * viewer switches once per new view or new record.
     */
    private boolean needsRefresh = false;

    public void setEntry(ExamRecord record) {
        entry = record;
        needsRefresh = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_portrait, container, false);
        // Taken from the static MainActivity.mainActivity rather than getActivity(); it must
        // already be set, because every following line dereferences it.
        activity = MainActivity.mainActivity;

        activity.imageArea = (LinearLayout) rootView.findViewById(R.id.image_area);
        activity.freezeButton = (ImageButton)rootView.findViewById(R.id.button_freeze);
        activity.freezeButton.setOnClickListener(activity);
        activity.gainAddButton = (USButton)rootView.findViewById(R.id.button_gain_add);
        activity.gainAddButton.setOnClickListener(activity);
        activity.gainMinusButton = (USButton)rootView.findViewById(R.id.button_gain_minus);
        activity.gainMinusButton.setOnClickListener(activity);
        activity.saveImageButton = (ImageButton)rootView.findViewById(R.id.button_save_image);
        activity.saveImageButton.setOnClickListener(activity);
        activity.rotateButton = (ImageButton)rootView.findViewById(R.id.button_rotate);
        activity.rotateButton.setOnClickListener(activity);
        activity.wifiButton = (ImageButton)rootView.findViewById(R.id.button_wifi);
        activity.wifiButton.setOnClickListener(activity);
        activity.wifiLabel = (VerticalTextView)rootView.findViewById(R.id.wifilabel);
        activity.wifiLabel.setTextColor("#6699ff");

        // Converts 20 sp to pixels with the screen's scaled density, so scaled density 2 gives 40
        // px.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getActivity().getResources().getDisplayMetrics());
        activity.wifiLabel.setTextSize(textSize);
        activity.wifiLabel.setRotateAngle(0);
        activity.wifiLabel.setCoordinateX(0);
        activity.wifiLabel.setOnClickListener(activity);
        activity.wifiLabel.setText(MainActivity.probeName);

        activity.copyView = (ImageView)rootView.findViewById(R.id.copy_view);
        activity.versionText = (TextView)rootView.findViewById(R.id.version_name);

        // If reading the version fails, the stack trace is printed, the label keeps its layout
        // text, and the view is still returned.
        try{
            activity.versionText.setText("V " + activity.getVersionName());
        }
        catch(Exception e){
            e.printStackTrace();
        }

        activity.updateButtonsPhone();

        // A new view needs a viewer switched into its new image area, so the next onStart must run
        // the switch.
        needsRefresh = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whichever fragment resumes last sets currentRotation; 15 here.
        MainActivity.currentRotation = 15;

        needsRefresh = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!needsRefresh) return;

        // The layout listener reads entry.frame, so it is added only when a record exists.
        if (entry != null) {
        if (entry.frame.hasConfig()) {
            EnhanceViewer.getInstance().setActivity(activity);
            Viewer.switchViewer(activity.imageArea, EnhanceViewer.getInstance(), MainActivity.patientView);
        }
        else {
            GeneralViewer.getInstance().setActivity(activity);
            Viewer.switchViewer(activity.imageArea, GeneralViewer.getInstance(), MainActivity.patientView);
        }
        Viewer.getCurrent().view.getViewTreeObserver().addOnGlobalLayoutListener(new PortraitLayoutListener(this));
        }
        else {
            NullViewer.getInstance().setActivity(activity);
            Viewer.switchViewer(activity.imageArea, NullViewer.getInstance(), MainActivity.patientView);
        }
    }
}
