/*
 * Dialog button listener that dismisses the dialog and then records the cancellation by setting
 * the owner's cancelled field to true.
 */
package com.mimero.smartvus3;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {

    final UpdateChecker owner;

    DownloadCancelListener(UpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.cancelled = true;
    }
}
