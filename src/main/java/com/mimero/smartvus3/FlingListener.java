/*
 * Gesture listener that passes only the vertical fling velocity to the LoopView's startFling and
 * ignores horizontal velocity; returning true marks every fling as consumed.
 */
package com.mimero.smartvus3;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final LoopView loopView;

    FlingListener(LoopView loopview) {
        loopView = loopview;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        loopView.startFling(velocityY);
        return true;
    }
}
