/*
 * Each timer tick posts message 10003 carrying the current playIndex to mainHandler. It then
 * advances the index, or, once the last record has been posted, cancels the timer and clears
 * playing. With 3 records, indexes 0, 1 and 2 are posted.
 */
package com.mimero.smartvus3;

import android.os.Message;

import java.util.TimerTask;

class PlaybackTimerTask extends TimerTask {
    final MainActivity activity;

    PlaybackTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        Message msg = new Message();

        msg.what = 10003;
        msg.obj = activity.playIndex;
        activity.mainHandler.sendMessage(msg);

        if (activity.playIndex >= activity.records.size() - 1) {

            activity.playTimer.cancel();
            activity.playing = false;

        } else {

            activity.playIndex++;

        }

    }

}
