/*
 * Runs as a repeated timer task that decays a fling speed, moving the loop view's scroll offset
 * each tick and sending message 1000 to the view's handler, or cancelling the scroll and sending
 * 2000 once the speed is 20 or less. The first tick clamps the starting speed to plus or minus
 * 2000. Views that do not loop are held between the first and last item.
 */
package com.mimero.smartvus3;

import android.os.Handler;

import java.util.TimerTask;

final class FlingTask extends TimerTask {
    float velocity;
    final float initialVelocity;
    final LoopView loopView;

    FlingTask(LoopView loopView, float initialVelocity) {
        this.loopView = loopView;
        this.initialVelocity = initialVelocity;
        // Integer.MAX_VALUE marks the speed as not yet set; the first run() replaces it.
        this.velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (this.velocity == Integer.MAX_VALUE) {
            if (Math.abs(this.initialVelocity) > 2000.0F) {
                if (this.initialVelocity > 0.0F) {
                    this.velocity = 2000.0F;
                } else {
                    this.velocity = -2000.0F;
                }
            } else {
                this.velocity = this.initialVelocity;
            }
        }

        if (Math.abs(this.velocity) >= 0.0F && Math.abs(this.velocity) <= 20.0F) {
            this.loopView.cancelScroll();
            this.loopView.handler.sendEmptyMessage(2000);
        } else {
            // Each tick moves speed*10/1000 pixels, truncated toward zero; for example 2000 gives
            // 20 and 150 gives 1.
            int distance = (int)(this.velocity * 10.0F / 1000.0F);
            this.loopView.scrollOffset -= distance;
            if (!this.loopView.isLoop) {
                float itemHeight = this.loopView.lineSpacing * this.loopView.maxTextHeight;

                // At either end the offset is pinned to that item and the speed set to plus or
                // minus 40; the decrement below turns that into 20, so the next tick ends the
                // fling.
                if (this.loopView.scrollOffset <= (int)(-this.loopView.initPosition * itemHeight)) {
                    this.velocity = 40.0F;
                    this.loopView.scrollOffset = (int)(-this.loopView.initPosition * itemHeight);
                } else if (this.loopView.scrollOffset >= (int)((this.loopView.items.size() - 1 - this.loopView.initPosition) * itemHeight)) {
                    this.loopView.scrollOffset = (int)((this.loopView.items.size() - 1 - this.loopView.initPosition) * itemHeight);
                    this.velocity = -40.0F;
                }
            }

            if (this.velocity < 0.0F) {
                this.velocity += 20.0F;
            } else {
                this.velocity -= 20.0F;
            }

            this.loopView.handler.sendEmptyMessage(1000);
        }
    }
}
