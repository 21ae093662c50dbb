/*
 * Fires once after layout: it removes itself from the current viewer's view, then shows the
 * fragment's record at the activity's recordIndex.
 */
package com.mimero.smartvus3;

import android.view.View;
import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BackFragment owner;

    LayoutReadyListener(BackFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        View v = Viewer.getCurrent().view;
        v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        owner.activity.showRecordWithIndex(owner.record, owner.activity.recordIndex);
    }
}
