package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Touch listener that closes MainActivity's measure-result popup.
 */
class MeasureResultPopupDismissListener implements View.OnTouchListener {
    final MainActivity activity;

    MeasureResultPopupDismissListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch closes the open measure-result popup and clears the reference; returning false lets
        // the touch go on to the view.
        PopupWindow popup = activity.measureResultPopup;
        if(popup!=null&&popup.isShowing()) {
            // The field holds the same popup that was read into the local just above.
            activity.measureResultPopup.dismiss();
            activity.measureResultPopup = null;
        }
        return false;
          }
}
