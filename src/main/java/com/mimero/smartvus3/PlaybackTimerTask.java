package com.mimero.smartvus3;

import android.os.Message;

import java.util.TimerTask;

/**
 * Each tick posts message 10003 with the current playback index, then advances it or stops the
 * timer at the last item.
 */
class PlaybackTimerTask extends TimerTask {
    final MainActivity activity;

    PlaybackTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        Message msg = new Message();

        msg.what = 10003;
        msg.obj = activity.playbackIndex;
        activity.messageHandler.sendMessage(msg);

        // The last index is still posted before the timer is cancelled.
        if (activity.playbackIndex >= activity.playbackItems.size() - 1) {

            activity.playbackTimer.cancel();
            activity.playing = false;

        } else {

            activity.playbackIndex++;

        }

    }

}
