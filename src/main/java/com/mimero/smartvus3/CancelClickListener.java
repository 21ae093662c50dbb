/*
 * Dialog button listener that only dismisses the dialog; the UpdateChecker it receives is stored
 * but not read here.
 */
package com.mimero.smartvus3;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final UpdateChecker owner;

    CancelClickListener(UpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
