/*
 * Runs LoopView actions on the handler's thread, chosen by the message code.
 */
package com.mimero.smartvus3;

import android.os.Handler;
import android.os.Message;

final class LoopViewHandler extends Handler {
    final LoopView loopView;

    LoopViewHandler(LoopView loopView) {
        this.loopView = loopView;
    }

    /**
     * Code 1000 redraws the view, 2000 settles a fling scroll, and 3000 reports the selected item;
     * any other code is ignored.
     */
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                this.loopView.invalidate();
                return;
            case 2000:
                this.loopView.settleScroll(LoopView.ScrollType.FLING);
                return;
            case 3000:
                this.loopView.notifyItemSelected();
                return;
        }
    }
}
