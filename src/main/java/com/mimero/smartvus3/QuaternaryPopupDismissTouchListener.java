package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the fourth popup on any touch without consuming the event.
 */
class QuaternaryPopupDismissTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    QuaternaryPopupDismissTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.fourthPopup != null && activity.fourthPopup.isShowing()) {

            activity.fourthPopup.dismiss();
            activity.fourthPopup = null;

        }

        return false;

    }

}
