/*
 * Lets a touch on any view this is attached to close MainActivity's save popup and clear the
 * activity's reference, so later touches find null.
 */
package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the save-name popup on any touch without consuming the event.
 */
class SavePopupDismissTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    SavePopupDismissTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.savePopup != null && activity.savePopup.isShowing()) {

            activity.savePopup.dismiss();
            activity.savePopup = null;

        }

        return false;

    }

}
