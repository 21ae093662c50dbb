/*
 * Lets a touch on any view this is attached to close MainActivity's enhance popup and clear the
 * activity's reference, so later touches find null and do nothing.
 */
package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the enhance popup on any touch without consuming the event.
 */
class EnhancePopupDismissTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    EnhancePopupDismissTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.enhancePopup != null && activity.enhancePopup.isShowing()) {

            activity.enhancePopup.dismiss();
            activity.enhancePopup = null;

        }

        return false;

    }

}
