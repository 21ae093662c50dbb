package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the calibration popup on any touch and returns false, so the touched view still gets the event.
 */
class PopupDismissTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    PopupDismissTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.baisPopup != null && activity.baisPopup.isShowing()) {

            activity.baisPopup.dismiss();
            activity.baisPopup = null;

        }

        return false;
    }

}
