/*
 * Timer task that moves the loop view's scroll offset toward a target distance in shrinking steps,
 * sending message 1000 after each step and, once nothing remains, cancelling the scroll and
 * sending message 3000.
 */
package com.mimero.smartvus3;

import java.util.TimerTask;

final class SettleTask extends TimerTask {
    final LoopView loopView;
    int totalDistance;
    int remaining;
    int step;

    SettleTask(LoopView loopView, int distance) {
        this.loopView = loopView;
        this.totalDistance = distance;
        // MAX_VALUE marks the first run, where remaining is loaded from the total distance.
        this.remaining = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        if (this.remaining == Integer.MAX_VALUE)
            this.remaining = this.totalDistance;
        // Each step is 10% of what remains, but at least one pixel in its sign: 50 gives 5, and 5
        // gives 0 and so becomes 1.
        this.step = (int) (this.remaining * 0.1F);
        if (this.step == 0)
            this.step = this.remaining < 0 ? -1 : 1;
        if (Math.abs(this.remaining) <= 0) {
            this.loopView.cancelScroll();
            this.loopView.handler.sendEmptyMessage(3000);
        } else {
            this.loopView.scrollOffset += this.step;
            this.loopView.handler.sendEmptyMessage(1000);
            this.remaining -= this.step;
        }

    }
}
