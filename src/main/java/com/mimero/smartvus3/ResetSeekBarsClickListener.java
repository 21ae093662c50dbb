/*
 * Returns eight seek bars, passed in at construction, to progress 127 when the view is clicked.
 * The bars are set in constructor order, one after another on the UI thread.
 */
package com.mimero.smartvus3;

import android.view.View;
import android.widget.SeekBar;

class ResetSeekBarsClickListener implements View.OnClickListener {
    final MainActivity activity;
    final SeekBar firstSeekBar;
    final SeekBar secondSeekBar;
    final SeekBar thirdSeekBar;
    final SeekBar fourthSeekBar;
    final SeekBar fifthSeekBar;
    final SeekBar sixthSeekBar;
    final SeekBar seventhSeekBar;
    final SeekBar eighthSeekBar;

    ResetSeekBarsClickListener(
            MainActivity activity, SeekBar firstSeekBar, SeekBar secondSeekBar, SeekBar thirdSeekBar, SeekBar fourthSeekBar,
            SeekBar fifthSeekBar, SeekBar sixthSeekBar, SeekBar seventhSeekBar, SeekBar eighthSeekBar) {
        this.activity = activity;
        this.firstSeekBar = firstSeekBar;
        this.secondSeekBar = secondSeekBar;
        this.thirdSeekBar = thirdSeekBar;
        this.fourthSeekBar = fourthSeekBar;
        this.fifthSeekBar = fifthSeekBar;
        this.sixthSeekBar = sixthSeekBar;
        this.seventhSeekBar = seventhSeekBar;
        this.eighthSeekBar = eighthSeekBar;
    }

    @Override
    public void onClick(View v) {
        // setProgress clamps to each bar's range. When the value changes, it calls the bar's
        // change listener with fromUser false, so any code tied to these bars reacts as it would
        // to a programmatic move.
        firstSeekBar.setProgress(127);
        secondSeekBar.setProgress(127);
        thirdSeekBar.setProgress(127);
        fourthSeekBar.setProgress(127);
        fifthSeekBar.setProgress(127);
        sixthSeekBar.setProgress(127);
        seventhSeekBar.setProgress(127);
        eighthSeekBar.setProgress(127);
    }
}
