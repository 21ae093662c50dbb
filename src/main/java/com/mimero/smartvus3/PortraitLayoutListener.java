package com.mimero.smartvus3;

import android.view.ViewTreeObserver;

class PortraitLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PortraitFragment fragment;

    PortraitLayoutListener(PortraitFragment f) {
        fragment = f;
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself first so it runs once; registered only when callback is set.
        Viewer.getCurrent().view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        GeneralViewer.getInstance().update(fragment.callback.frame);

        // recordIndex + 1 makes the count 1-based.
        Viewer.getCurrent().setCount(fragment.activity.recordIndex+1, fragment.activity.recordList.size());
    }
}
