/*
 * Thread that waits about 100 ms and then sends message 10013 to the activity's mainHandler,
 * unless the activity's pausedFlag is set by then.
 */
package com.mimero.smartvus3;

import android.os.Message;

class DelayedMessageThread extends Thread {
    final MainActivity activity;
    DelayedMessageThread(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(activity.pausedFlag)
            return;
        Message msg = new Message();
        msg.what = 10013;
        activity.mainHandler.sendMessage(msg);
    }
};
