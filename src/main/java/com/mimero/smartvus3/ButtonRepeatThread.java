/*
 * While the button's pressed flag stays set, wakes every 15 ms and on every tenth pass sends
 * message 4096 to the button's repeat handler.
 */
package com.mimero.smartvus3;

import android.os.Message;

class ButtonRepeatThread extends Thread {
    final USButton button;

    ButtonRepeatThread(USButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        int passCount = 0;
        while (button.pressed) {
            try {
                Thread.sleep(15);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            passCount++;
            // Sends on passes 9, 19, 29 and so on: the first after about 135 ms, then every 150
            // ms.
            if (passCount % 10 == 9) {
                Message msg = new Message();
                msg.what = 4096;
                button.repeatHandler.sendMessage(msg);
            }
        }
        super.run();
    }
}
