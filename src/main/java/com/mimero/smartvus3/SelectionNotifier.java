/*
 * Runnable that reports the LoopView's selected item to its listener when run.
 */
package com.mimero.smartvus3;

final class SelectionNotifier implements Runnable {
    final LoopView loopView;

    SelectionNotifier(LoopView loopView) {
        this.loopView = loopView;
    }

    public final void run() {
        loopView.listener.onItemSelected(loopView.getSelectedItem());
    }
}
