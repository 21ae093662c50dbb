package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the calibration popup on any touch and returns false, so the touched view still gets the event.
 */
class BaisPopupDismissTouchListener implements View.OnTouchListener {
    /**
     * Popup dismissed and nulled from MainActivity; this listener only closes it and never opens
     * one.
     */
    final MainActivity activity;

    BaisPopupDismissTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.baisPopup != null && activity.baisPopup.isShowing()) {

            activity.baisPopup.dismiss();
            // Nulled after dismissing so later touches skip this block until a new popup is
            // assigned.
            activity.baisPopup = null;

        }

        return false;
    }

}
