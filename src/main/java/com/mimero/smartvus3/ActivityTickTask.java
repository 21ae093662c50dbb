/*
 * Timer task that, on each run, builds a fresh Message with what 10002 and sends it to the
 * activity's mainHandler, so the work happens on that handler's thread.
 */
package com.mimero.smartvus3;

import android.os.Message;

import java.util.TimerTask;

class ActivityTickTask extends TimerTask {

    final MainActivity activity;

    ActivityTickTask(MainActivity activity) {

        this.activity = activity;
    }

    /**
     * The task to run
     */
    @Override
    public void run() {
            Message msg = new Message();
            msg.what = 10002;
            activity.mainHandler.sendMessage(msg);
    }
}
