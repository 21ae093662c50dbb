package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.us.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import ultrasound.imaging.EciPreset;
import ultrasound.imaging.Packet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MeasurePopupTest {

    @Test
    public void measurePopupCreatesLoinBackAndAreaTraces() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Packet frame = new Packet();
        frame.examConfig = new EciPreset("SUECI6 CA");
        frame.timestamp = new Date();
        frame.rawData = new byte[128 * 512];
        // two bright echoes on the centre lines: skin-side fat edge and the loin's far edge
        for (int line = 0; line < 128; line++)
            for (int s : new int[]{100, 101, 102, 300, 301, 302})
                frame.rawData[line * 512 + s] = (byte) 250;
        activity.showRecordAt(new ExamRecord(frame), 0);
        shadowOf(Looper.getMainLooper()).idle();

        int[] items = {R.id.measure_loin, R.id.measure_back, R.id.measure_area};
        int[] modes = {4, 3, 5};
        for (int i = 0; i < items.length; i++) {
            activity.measureButton.performClick();
            assertTrue(activity.thirdPopup.isShowing());
            activity.measureView.findViewById(items[i]).performClick();
            assertNull(activity.thirdPopup);
            assertEquals(modes[i], activity.currentRecord.trace.getMode());
        }
        // a new area trace is valid at once and shown over the image
        assertTrue(activity.currentRecord.trace.isValid());
        assertEquals(View.VISIBLE, GeneralViewer.getInstance().loinView.getVisibility());
    }
}
