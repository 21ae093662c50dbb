/*
 * Each message that arrives, whatever its code, makes the button perform a click on the thread
 * whose looper this handler was created on.
 */
package com.mimero.smartvus3;

import android.os.Handler;
import android.os.Message;

class ButtonClickHandler extends Handler {
    final USButton button;

    ButtonClickHandler(USButton button) {
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        button.performClick();

        super.handleMessage(msg);
    }
}
