/*
 * Handler for the update download, acting on two message codes on this handler's thread. Code 1
 * copies the owner's progressPercent into its progress bar, and code 2 starts installApk; other
 * codes are ignored.
 */
package com.mimero.smartvus3;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {

    final UpdateChecker owner;

    ProgressHandler(UpdateChecker owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                owner.progressBar.setProgress(owner.progressPercent);
                return;
            case 2:
                owner.installApk();
                return;
            default:
                return;
        }
    }
}
