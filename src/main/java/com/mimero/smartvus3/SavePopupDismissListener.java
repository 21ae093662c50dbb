/*
 * Closes the activity's save popup on any touch and clears the reference so the next touch skips
 * it.
 */
package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

class SavePopupDismissListener implements View.OnTouchListener {

    final MainActivity activity;

    SavePopupDismissListener(final MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PopupWindow popupWindow = activity.savePopup;
        if (popupWindow != null && popupWindow.isShowing()) {
            activity.savePopup.dismiss();
            activity.savePopup = null;
        }
        // The touch is not consumed and passes on to the view.
        return false;
    }
}
