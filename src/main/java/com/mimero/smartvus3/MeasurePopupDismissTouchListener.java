/*
 * Lets a touch on any view this is attached to close MainActivity's measure popup and clear the
 * activity's reference, so later touches find null and do nothing.
 */
package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the measure popup on any touch without consuming the event.
 */
class MeasurePopupDismissTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    MeasurePopupDismissTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.measurePopup != null && activity.measurePopup.isShowing()) {

            activity.measurePopup.dismiss();
            activity.measurePopup = null;

        }

        return false;
    }

}
