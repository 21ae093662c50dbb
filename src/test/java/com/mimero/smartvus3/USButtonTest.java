package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class USButtonTest {

    private static void hold(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gainButtonRepeatsItsClickWhileHeld() throws Exception {
        USButton button = new USButton(RuntimeEnvironment.getApplication());
        final int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        hold(700);
        int held = clicks[0];
        assertTrue("repeats while held: " + held, held >= 3);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 5, 5, 0));
        hold(100);
        int released = clicks[0];
        hold(300);
        // released, the repeats stop
        assertEquals(released, clicks[0]);

        // a disabled button neither clicks nor repeats
        button.setEnabled(false);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        hold(400);
        assertEquals(released, clicks[0]);
    }
}
