/*
 * Turns message codes into actions on the MainActivity it holds, reading and changing that
 * activity's fields directly. It steps playIndex through the records, refreshes the buttons, seek
 * bar and current viewer, and clears keep-screen-on. It also swaps in the null viewer, shows a
 * record carried in the message and starts an update check.
 */
package com.mimero.smartvus3;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

class MainActivityHandler extends Handler {

    final MainActivity activity;

    MainActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            // Previous record
            case 8193:
                // Keeps playIndex within 0..size-1: with 5 records, index 0 cannot go lower and 4
                // cannot go higher. Phones show the record directly, while tablets only move the
                // seek bar.
                if ( activity.playIndex > 0 ) {
                    activity.playIndex--;
                    if ( !MainActivity.isTablet(activity)) {
                        activity.showRecord(activity.playIndex);
                    } else {
                        // Max is set before progress so the new index is not clamped to an older,
                        // smaller max.
                        activity.playSeekBar.setMax(activity.records.size() -1);
                        activity.playSeekBar.setProgress(activity.playIndex);
                    }
                }
                break;

            // Next record
            case 8194:
                if ( activity.playIndex < activity.records.size() -1 ) {
                    activity.playIndex++;
                    if ( !MainActivity.isTablet(activity)) {
                        activity.showRecord(activity.playIndex);
                    } else {
                        activity.playSeekBar.setMax(activity.records.size() -1);
                        activity.playSeekBar.setProgress(activity.playIndex);
                    }
                }
                break;

            case 10002:
                activity.refreshButtons();
                break;

            case 10003:
                // msg.obj must be an Integer, and a null obj fails on unboxing.
                activity.playSeekBar.setProgress((Integer) msg.obj);
                break;

            case 10006:
                activity.setKeepScreenOn(false);
                break;

            case 10012:
                Viewer.switchViewer(activity.imageArea, NullViewer.getInstance(), MainActivity.patientView);
                break;

            // Check for an application update
            case 10013:
                UpdateChecker checker = new UpdateChecker(activity);
                Map<String, String> params = new HashMap<>();
                params.put("revision", "1");
                // If the version name cannot be read, the check still runs with only the revision
                // field.
                try {
                    params.put("app_version", activity.getVersionName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checker.setParams(params);
                checker.checkForUpdate();
                break;

            case 100020:
            case 100021:
            case 100022:
                // Refreshes the active viewer with the current record's frame and a 1-based
                // counter, e.g. playIndex 0 with 5 records passes 1 and 5.
                Viewer.getCurrent().update(activity.currentRecord.frame);
                Viewer.getCurrent().applyMode(30000);
                Viewer.getCurrent().setCount(activity.playIndex +1, activity.records.size());
                break;

            case 500001:
            case 600002:
            case 700001:
                // msg.obj must be an ExamRecord for these codes.
                ExamRecord snapshot = (ExamRecord)msg.obj;
                // The record is shown at recordIndex, not playIndex.
                activity.showRecordWithIndex(snapshot, activity.recordIndex);
                break;
        }
    }
}
