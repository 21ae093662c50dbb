package com.mimero.smartvus3;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {

    final UpdateChecker owner;

    ConfirmDismissListener(UpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Marks the checker as cancelled after closing the dialog.
        owner.cancelled = true;
    }
}
