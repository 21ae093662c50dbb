package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the first popup on any touch and returns false, so the touched view still gets the event.
 */
class PopupDismissTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    PopupDismissTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.firstPopup != null && activity.firstPopup.isShowing()) {

            activity.firstPopup.dismiss();
            activity.firstPopup = null;

        }

        return false;
    }

}
