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
                // Moving stops at the first record; phones redraw directly, tablets move the seek
                // bar to the new position.
                if ( activity.position > 0 ) {
                    activity.position--;
                    if ( !MainActivity.isTablet(activity)) {
                        activity.showRecord(activity.position);
                    } else {
                        // The maximum is reset each time because the record list can change size
                        // between messages.
                        activity.seekBar.setMax(activity.records.size() -1);
                        activity.seekBar.setProgress(activity.position);
                    }
                }
                break;

            // Next record
            case 8194:
                // Stops at the last index, size - 1; with an empty list nothing happens.
                if ( activity.position < activity.records.size() -1 ) {
                    activity.position++;
                    if ( !MainActivity.isTablet(activity)) {
                        activity.showRecord(activity.position);
                    } else {
                        activity.seekBar.setMax(activity.records.size() -1);
                        activity.seekBar.setProgress(activity.position);
                    }
                }
                break;

            case 10002:
                activity.refreshButtons();
                break;

            case 10003:
                // msg.obj must be an Integer here, otherwise the cast throws.
                activity.seekBar.setProgress((Integer) msg.obj);
                break;

            case 10006:
                activity.setKeepScreenOn(false);
                break;

            case 10012:
                Viewer.switchViewer(activity.container, NullViewer.getInstance(), MainActivity.patientView);
                break;

            // Check for an application update
            case 10013:
                // The check runs on the thread this handler is bound to, blocking it for the
                // length of the request.
                UpdateChecker checker = new UpdateChecker(activity);
                Map<String, String> params = new HashMap<>();
                params.put("revision", "1");
                try {
                    // If the version cannot be read, the request is sent with only "revision".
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
                // The three codes share one refresh; the displayed count is one-based, e.g.
                // position 0 of 5 shows 1/5.
                Viewer.getCurrent().update(activity.session.snapshot);
                Viewer.getCurrent().applyMode(30000);
                Viewer.getCurrent().setCount(activity.position +1, activity.records.size());
                break;

            case 500001:
            case 600002:
            case 700001:
                // msg.obj must be a RecordData for these codes.
                RecordData snapshot = (RecordData)msg.obj;
                activity.showRecordWithIndex(snapshot, activity.mode);
                break;
        }
    }
}
