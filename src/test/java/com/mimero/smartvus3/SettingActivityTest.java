package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.us.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import ultrasound.imaging.ControllerListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {
    static void draw(LoopView wheel) {
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void channelPickedForTheProbeReachesMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.mimero.smartuskit.preferences", 0).edit().putString("probeAddress", "127.0.0.1").commit();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("ECI6 CA0001");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Field instance = ControllerListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.wifiLabel.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, request.getIntExtra("channel", 0));
        SettingActivity picker = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        LoopView wheel = picker.loopView;
        draw(wheel);
        assertEquals(1, SettingActivity.CHANNELS[wheel.getSelectedItem()]);
        // A finger moving up by one row brings the next channel between the lines.
        int row = (int) (wheel.lineSpacing * wheel.maxTextHeight);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300 - row, 0));
        draw(wheel);
        picker.findViewById(R.id.setting_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2, result.getIntExtra("channel", 0));

        main.connected = false;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(main.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        main.connected = true;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(main.getString(R.string.restart_probe), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void motorLeSwitchIsWrittenAndReadBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        CheckBox box = (CheckBox) activity.findViewById(R.id.setting_motor_le);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(SettingsPrefs.getPreferences(activity).getBoolean("enableMotorLE", true));
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertFalse(((CheckBox) activity.findViewById(R.id.setting_motor_le)).isChecked());
    }
}
