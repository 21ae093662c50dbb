/*
 * Handler that, on message 100001, calls the owner NullViewer's updateTime on this handler's
 * thread; any other message code is ignored.
 */
package com.mimero.smartvus3;

import android.os.Handler;
import android.os.Message;

class TimeHandler extends Handler {

    final NullViewer owner;

    TimeHandler(NullViewer owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 100001:
                owner.updateTime();
                break;
        }
    }
}
