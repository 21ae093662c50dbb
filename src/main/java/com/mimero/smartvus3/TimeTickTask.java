/*
 * Timer task that posts message 100001 to the NullViewer's handler, so the clock update runs on
 * that handler's thread, not the timer thread.
 */
package com.mimero.smartvus3;

import android.os.Message;

import java.util.TimerTask;

class TimeTickTask extends TimerTask {

    final NullViewer owner;

    TimeTickTask(NullViewer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 100001;
        owner.handler.sendMessage(msg);
    }
}
