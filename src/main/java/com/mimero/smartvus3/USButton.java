package com.mimero.smartvus3;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Gain button. Held down, it repeats its click: ButtonRepeatThread sends a message to
 * repeatHandler about every 150 ms while pressed is true, and ButtonClickHandler clicks.
 */
public class USButton extends ImageButton {
    /**
     * volatile because the repeat thread reads it while the UI thread writes it on touch.
     */
    volatile boolean pressed = false;
    Handler repeatHandler = new ButtonClickHandler(this);

    public USButton(Context context) {
        super(context);
    }

    public USButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled button does not repeat, as it does not click.
                if (isEnabled() && !pressed) {
                    // The !pressed check keeps a second repeat thread from starting while one is
                    // running.
                    pressed = true;
                    new ButtonRepeatThread(this).start();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        // The base class still handles every touch, so the normal click on release still happens.
        return super.onTouchEvent(event);
    }
}
