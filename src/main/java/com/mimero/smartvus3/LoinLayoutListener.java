/*
 * Acts once: on the current viewer's next global layout it unregisters itself, then has
 * MainActivity show the fragment's record at MainActivity's record index.
 */
package com.mimero.smartvus3;

import android.view.ViewTreeObserver;

class LoinLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LoinFragment fragment;

    LoinLayoutListener(LoinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        Viewer.getCurrent().view.getViewTreeObserver().removeGlobalOnLayoutListener(
                this);
        fragment.mainActivity.showRecordWithIndex(fragment.data, fragment.mainActivity.recordIndex);
    }
}
