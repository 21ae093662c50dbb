package com.mimero.smartvus3;

import android.view.ViewTreeObserver;

class PortraitLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PortraitFragment fragment;

    PortraitLayoutListener(PortraitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself first so it runs once; registered only when entry is set.
        Viewer.getCurrent().view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        GeneralViewer.getInstance().update(fragment.entry.frame);

        // playIndex + 1 makes the count 1-based.
        Viewer.getCurrent().setCount(fragment.activity.playIndex+1, fragment.activity.records.size());
    }
}
