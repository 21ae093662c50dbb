package com.mimero.smartvus3;

import android.os.Message;

/**
 * Waits until a fragment has bound its views (the image area) into the activity, then sends
 * 10012, which shows the no-probe viewer there.
 */
class ViewSetupThread extends Thread {
    final MainActivity activity;

    ViewSetupThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (activity.imageArea == null) {
            try {
                // Polls every 20 ms; an interrupt ends the thread without sending the message.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        Message msg = new Message();
        msg.what = 10012;
        activity.mainHandler.sendMessage(msg);
    }
}
