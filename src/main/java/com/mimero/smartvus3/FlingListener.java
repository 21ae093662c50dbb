package com.mimero.smartvus3;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final LoopView loopView;

    FlingListener(LoopView loopview) {
        loopView = loopview;
    }

    @Override
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        // Only the vertical fling velocity is passed on; returning true consumes the fling.
        loopView.startFling(f1);
        return true;
    }
}
