/*
 * Checks that after three rotations the viewer's counter shows the played record as a one-based
 * position out of the number of records. loinFrame builds the synthetic packet that each of the
 * three records wraps.
 */
package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ultrasound.imaging.EciPreset;
import ultrasound.imaging.Packet;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Builds a frame of 128 lines by 512 samples, all zero, with an ECI preset and the current
     * time; sample s of a line sits at line * 512 + s.
     */
    static Packet loinFrame() {
        Packet frame = new Packet();
        frame.examConfig = new EciPreset("SUECI6 CA");
        frame.timestamp = new Date();
        frame.rawData = new byte[128 * 512];
        // two bright echoes across every line
        for (int line = 0; line < 128; line++)
            for (int s : new int[]{100, 101, 102, 300, 301, 302})
                frame.rawData[line * 512 + s] = (byte) 250;
        return frame;
    }

    @Test
    public void portraitScreenCountsTheFrameShownFromTheBuffer() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 3; i++)
            a.records.add(new ExamRecord(loinFrame()));
        // Play index 1 is the second of the three records, so the counter is expected to read 2/3.
        a.playIndex = 1;
        a.recordIndex = 0;
        a.currentRecord = a.records.get(1);
        // landscape, reverse landscape, back to portrait
        for (int i = 0; i < 3; i++) {
            a.rotateButton.performClick();
            // Idling the main looper runs the work each click posted before the next click.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2/3", Viewer.getCurrent().countLabel.getText().toString());
    }
}
