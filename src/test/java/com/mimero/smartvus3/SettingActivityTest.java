package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.us.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {
    static SettingActivity open(int channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        return Robolectric.buildActivity(SettingActivity.class, intent.putExtra("channel", channel)).setup().get();
    }

    static void draw(LoopView wheel) {
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void startsOnTheProbesChannelAndReturnsTheOneDraggedTo() {
        SettingActivity activity = open(36);
        LoopView wheel = activity.loopView;
        draw(wheel);
        assertEquals(36, SettingActivity.CHANNELS[wheel.getSelectedItem()]);
        // A finger moving up by one row brings the next channel between the lines.
        int row = (int) (wheel.lineSpacing * wheel.maxTextHeight);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300 - row, 0));
        draw(wheel);
        activity.findViewById(R.id.setting_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(40, shadowOf(activity).getResultIntent().getIntExtra("channel", 0));
    }

    @Test
    public void motorLeSwitchIsWrittenAndReadBack() {
        SettingActivity activity = open(1);
        CheckBox box = (CheckBox) activity.findViewById(R.id.setting_motor_le);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(SettingsPrefs.getPreferences(activity).getBoolean("enableMotorLE", true));
        assertFalse(((CheckBox) open(1).findViewById(R.id.setting_motor_le)).isChecked());
    }
}
