package com.mimero.smartvus3;

import android.content.DialogInterface;

class DismissRefreshListener implements DialogInterface.OnClickListener {
    final UpdateChecker owner;

    DismissRefreshListener(UpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the dialog, then shows the progress dialog.
        dialog.dismiss();
        owner.showProgressDialog();
    }
}
