/*
 * Landscape screen that inflates its layout, stores its buttons and labels as fields on the shared
 * MainActivity with the activity as their click listener, and then picks a viewer for the current
 * record. In onStart, a null entry installs NullViewer. A frame with a config installs
 * EnhanceViewer, and any other frame installs GeneralViewer. For a non-null entry, a
 * LandscapeLayoutListener is also registered so the frame and counter are loaded only after the
 * new viewer has been laid out.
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

public class LandscapeFragment extends Fragment {

    /**
     * Taken from the static MainActivity.mainActivity in onCreateView rather than from
     * getActivity(), so it stays null until the view is created.
     */
    MainActivity activity;
    View rootView;

    /**
     * Set by onCreateView or setEntry and cleared in onResume. Because onStart runs before
     * onResume, the viewer is switched only after a new view or a new record, not on every
     * restart.
     */
    private boolean needsRefresh = false;
    /**
     * Record shown by onStart; when null, the empty NullViewer is installed instead.
     */
    ExamRecord entry = null;

    /**
     * Also re-arms needsRefresh, so the next onStart shows this record.
     */
    public void setEntry(ExamRecord record) {
        entry = record;
        needsRefresh = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_landscape_90, container, false);
        // Must be set before the lookups below, because every view found is stored on this shared
        // activity object and every button reports its clicks to it.
        activity = MainActivity.mainActivity;

        // imageArea is the container that Viewer.switchViewer fills in onStart, so it has to be
        // assigned here first.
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

        // Converts 20 sp to pixels with the display metrics; for example, a scaled density of 2.0
        // gives 40 px.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getActivity().getResources().getDisplayMetrics());
        activity.wifiLabel.setTextSize(textSize);
        // The label is drawn rotated by -90 and shifted to x 30 to suit this orientation; the
        // reverse landscape screen uses 90 and -350.
        activity.wifiLabel.setRotateAngle(-90);
        activity.wifiLabel.setCoordinateX(30);
        activity.wifiLabel.setOnClickListener(activity);
        activity.wifiLabel.setText(MainActivity.probeName);

        activity.copyView = (ImageView)rootView.findViewById(R.id.copy_view);
        activity.versionText = (TextView)rootView.findViewById(R.id.version_name);

        // If getVersionName throws, the exception is only printed and the label keeps the text
        // from its layout.
        try{
            activity.versionText.setText("V " + activity.getVersionName());
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Runs after all the buttons above are assigned, so it acts on this layout's views.
        activity.updateButtonsPhone();

        needsRefresh = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Written on every resume, so whichever fragment resumed last decides the shared rotation
        // value.
        MainActivity.currentRotation = 16;

        needsRefresh = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!needsRefresh) return;
        if (entry != null) {
            // The chosen singleton gets the activity before the switch, so it is ready when it
            // becomes current.
            if (entry.frame.hasConfig()) {
                EnhanceViewer.getInstance().setActivity(activity);
                Viewer.switchViewer(activity.imageArea, EnhanceViewer.getInstance(), MainActivity.patientView);
            }
            else {
                GeneralViewer.getInstance().setActivity(activity);
                Viewer.switchViewer(activity.imageArea, GeneralViewer.getInstance(), MainActivity.patientView);
            }
            // Loading waits for the first layout pass of the new viewer's view; the listener then
            // loads the frame once and removes itself.
            Viewer.getCurrent().view.getViewTreeObserver().addOnGlobalLayoutListener(new LandscapeLayoutListener(this));
        }
        else {
            NullViewer.getInstance().setActivity(activity);
            Viewer.switchViewer(activity.imageArea, NullViewer.getInstance(), MainActivity.patientView);
        }
    }
}
