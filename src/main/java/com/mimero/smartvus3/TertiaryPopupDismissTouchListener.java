package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the third popup on any touch without consuming the event.
 */
class TertiaryPopupDismissTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    TertiaryPopupDismissTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.thirdPopup != null && activity.thirdPopup.isShowing()) {

            activity.thirdPopup.dismiss();
            activity.thirdPopup = null;

        }

        return false;
    }

}
