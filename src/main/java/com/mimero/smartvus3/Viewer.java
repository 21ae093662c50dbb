/*
 * Base for the screens that show frames, with one static current viewer and container shared by
 * all of them. switchViewer puts the target's view into the container and moves the shared patient
 * panel into the target's own patient slot, so a target must have view and patientView set first.
 * applyMode switches the status label and the patient and control panels between live, measure,
 * edit and freeze states. setPregnancyState and setCount fill the other labels, and reset clears
 * both.
 */
package com.mimero.smartvus3;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ultrasound.imaging.Packet;

import com.us.ss.R;

public abstract class Viewer{
    protected  Activity activity;
    protected View view;
    public View getView() {
        return view;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    protected USScaleView scaleView;
    protected USImageView imageView;
    protected ImageView grayBarView;
    /**
     * applyMode and setCount use these without null checks, so a subclass must bind them before
     * either is called.
     */
    TextView liveLabel;
    TextView countLabel;
    /**
     * controlView may stay null because applyMode checks it; patientView must be set whenever live
     * mode is on and applyMode changes visibility.
     */
    protected LinearLayout patientView, controlView;
    TextView pregnancyLabel;
    public boolean active = false;

    abstract public void update(Packet packet);
    protected static Viewer current;

    /**
     * Shared by every viewer; NullViewer also uses it to choose its layout, and applyMode changes
     * the patient panel only while it is true.
     */
    protected static boolean liveMode = true;
    static private ViewGroup container;

    public static Viewer getCurrent() {
        return current;
    }

    /**
     * patientView must not be null, since the log reads its parent before any check. Switching to
     * the current viewer in the same container does nothing, and any parent either view has is
     * cast to LinearLayout.
     */
    public static void switchViewer(ViewGroup container, Viewer target, View patientView){
        Log.d("DDDD", "switchViewer: "+patientView.getParent());
        if(container==null)
            return;
        if(current==target&&Viewer.container!=null&&Viewer.container==container){
            return;
        }
        // The statics are set before the views move, so getCurrent already returns the target
        // while the views are rearranged.
        Viewer.container = container;
        current = target;
        if(patientView.getParent()!=null)
            ((LinearLayout)patientView.getParent()).removeView(patientView);
        // patientView was detached from its old parent just above, since a view has only one
        // parent and addView throws otherwise.
        current.patientView.addView(patientView);
        // The target's view is detached for the same single-parent reason before the container is
        // emptied and refilled with it at full size.
        if(target.getView().getParent()!=null)
            ((LinearLayout)target.getView().getParent()).removeView(target.getView());
        container.removeAllViews();
        container.addView(target.getView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public static void setLiveMode(boolean mode){liveMode = mode;
    }
    public void setPregnancyState(int state){

        // Viewers without a pregnancy label skip this.
        if(pregnancyLabel == null)
            return;

        // States 6, 7 and 8 show the prefix followed by the yes, no or other text; any other
        // state, such as 0 from reset, hides the label.
        switch (state){
            case 6:
                pregnancyLabel.setVisibility(View.VISIBLE);
                pregnancyLabel.setText(activity.getString(R.string.pregstate)+activity.getString(R.string.pregstate_yes));
                break;
            case 7:
                pregnancyLabel.setVisibility(View.VISIBLE);
                pregnancyLabel.setText(activity.getString(R.string.pregstate)+activity.getString(R.string.pregstate_no));
                break;
            case 8:
                pregnancyLabel.setVisibility(View.VISIBLE);
                pregnancyLabel.setText(activity.getString(R.string.pregstate)+activity.getString(R.string.pregstate_other));
                break;
            default:pregnancyLabel.setVisibility(View.GONE);
        }
    }
    public void applyMode(int mode) {
        // Only measure mode 30003 uses yellow text and hides the panels. 30001 only changes the
        // label, and 30004 shows the patient panel but leaves the controls alone. 30002 and every
        // other value show both panels, with the other values labelled freeze.
        liveLabel.setTextColor(mode == 30003?Color.YELLOW:Color.WHITE);
        if (mode == 30001){
            liveLabel.setText(view.getResources().getString(R.string.live));
        }
        else if (mode == 30003){
            liveLabel.setText(view.getResources().getString(R.string.measure));
            if(Viewer.liveMode)
                patientView.setVisibility(View.INVISIBLE);
            if(controlView!=null)
                controlView.setVisibility(View.INVISIBLE);
        }
        else if (mode == 30004){
            liveLabel.setText(view.getResources().getString(R.string.live));
            if(Viewer.liveMode)
                patientView.setVisibility(View.VISIBLE);
        }
        else if(mode == 30002){
            liveLabel.setText(view.getResources().getString(R.string.edit));
            if(Viewer.liveMode)
                patientView.setVisibility(View.VISIBLE);
            if(controlView!=null)
                controlView.setVisibility(View.VISIBLE);
        }
        else {
            liveLabel.setText(view.getResources().getString(R.string.freeze));
            if(Viewer.liveMode)
                patientView.setVisibility(View.VISIBLE);
            if(controlView!=null)
                controlView.setVisibility(View.VISIBLE);
        }
    }

    public void setCount(int count, int total) {
        // Gives text such as "3/10".
        countLabel.setText(String.valueOf(count)+"/"+total);
    }

    /**
     * Clears what the viewer shows of the last record (its count and pregnancy label) before
     * another record is drawn.
     */
    public void reset() {
        setPregnancyState(0);
        setCount(0, 0);
    }
}
