/*
 * Dialog button listener that only dismisses the dialog; the activity reference it holds is not
 * used.
 */
package com.mimero.smartvus3;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CloseClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
