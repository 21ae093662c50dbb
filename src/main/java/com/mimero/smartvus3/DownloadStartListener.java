/*
 * Dialog button listener that dismisses the prompt and then asks the UpdateChecker owner to show
 * its progress dialog.
 */
package com.mimero.smartvus3;

import android.content.DialogInterface;

class DownloadStartListener implements DialogInterface.OnClickListener {
    final UpdateChecker owner;

    DownloadStartListener(UpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.showProgressDialog();
    }
}
