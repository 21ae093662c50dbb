/*
 * Passes each touch on the viewer's view to the owner's gesture detector, then makes that view
 * focusable, requests focus and consumes the event.
 */
package com.mimero.smartvus3;

import android.view.MotionEvent;
import android.view.View;

class FocusTouchListener implements View.OnTouchListener {
    final GeneralViewer owner;

    FocusTouchListener(GeneralViewer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.gestureDetector.onTouchEvent(event);
        owner.view.setFocusable(true);
        owner.view.setFocusableInTouchMode(true);
        owner.view.requestFocus();
        return true;
    }
}
