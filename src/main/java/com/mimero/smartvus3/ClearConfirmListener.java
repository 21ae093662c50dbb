/*
 * Confirm button listener that wipes every stored record, reloads the now-empty list into the
 * activity and tells the list adapter to redraw.
 */
package com.mimero.smartvus3;

import android.content.DialogInterface;

class ClearConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    ClearConfirmListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The reload comes before notifyDataSetChanged, so the adapter is told to redraw only
        // after recordItems holds the result of the clear.
        activity.database.clearAll();
        activity.recordItems = activity.database.loadRecords();
        activity.pigListAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
