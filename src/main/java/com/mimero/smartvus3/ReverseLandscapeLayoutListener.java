package com.mimero.smartvus3;

import android.view.ViewTreeObserver;

/**
 * Runs once after the viewer chosen in onStart lays out; needs fragment.entry non-null.
 */
class ReverseLandscapeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ReverseLandscapeFragment fragment;

    ReverseLandscapeLayoutListener(ReverseLandscapeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so this runs only once, after the viewer's first layout.
        Viewer.getCurrent().view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // Runs after layout, so the viewer has its size before the frame is drawn.
        GeneralViewer.getInstance().update(fragment.entry.frame);
        // playIndex is zero-based; the counter shows it one-based, out of the record list size.
        Viewer.getCurrent().setCount(fragment.activity.playIndex + 1, fragment.activity.records.size());
    }
}
