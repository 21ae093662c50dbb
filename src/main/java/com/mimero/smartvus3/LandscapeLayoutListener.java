/*
 * One-shot layout callback for LandscapeFragment that loads the fragment's frame into
 * GeneralViewer and sets the record counter once the current viewer has been laid out.
 */
package com.mimero.smartvus3;

import android.view.ViewTreeObserver;

class LandscapeLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {
    final LandscapeFragment fragment;

    LandscapeLayoutListener(final LandscapeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first makes this run only once, even though global layout fires again on
        // later passes.
        Viewer.getCurrent().view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        GeneralViewer.getInstance().update(fragment.entry.frame);
        // The counter is one-based, so playIndex 0 out of 5 records shows as 1 of 5.
        Viewer.getCurrent().setCount(
                fragment.activity.playIndex + 1,
                fragment.activity.records.size());
    }
}
