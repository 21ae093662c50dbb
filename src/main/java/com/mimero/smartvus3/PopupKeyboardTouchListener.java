/*
 * Acts only while MainActivity's pregCheckPopup is showing and never consumes the event, so the
 * touched view still handles it.
 */
package com.mimero.smartvus3;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * On touch while the pregnancy-check popup is showing: hides the soft keyboard if it is visible,
 * otherwise closes the popup only below Android N.
 */
class PopupKeyboardTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    PopupKeyboardTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (activity.pregCheckPopup != null && activity.pregCheckPopup.isShowing()) {

            // Compares the window's whole softInputMode with the visible-state constant. A mode
            // that combines that state with adjust flags does not match and falls through to the
            // dismiss branch.
            if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {

                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // hideSoftInputFromWindow needs a window token, which pregCheckView supplies.
                inputMethodManager.hideSoftInputFromWindow(activity.pregCheckView.getWindowToken(), 0);

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                activity.pregCheckPopup.dismiss();
                // Clearing the field makes later touches skip this listener until a popup is
                // stored again.
                activity.pregCheckPopup = null;

            }

        }

        return false;

    }

}
