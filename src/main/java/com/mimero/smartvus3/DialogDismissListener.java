/*
 * Dialog button listener that only dismisses the dialog; the activity it is given is stored but
 * not used.
 */
package com.mimero.smartvus3;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
