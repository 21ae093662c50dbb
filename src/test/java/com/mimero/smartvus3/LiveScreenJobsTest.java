package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.mimero.smartvus3.LiveHost.touch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.us.ss.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The no-probe screen, connecting, the live image, freeze, gain, depth, rotation, Wi-Fi and channel jobs, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LiveScreenJobsTest {
    static String text(View label) {
        return ((TextView) label).getText().toString();
    }

    static String wifiLabel(MainActivity a) throws Exception {
        // The Wi-Fi label's text is read by reflection from VerticalTextView's private field text.
        Field f = VerticalTextView.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(a.wifiLabel);
    }

    static Class<?> screen(MainActivity a) {
        // Gives the class of the fragment in the main layout slot, which tells which probe screen
        // is showing.
        return a.getFragmentManager().findFragmentById(R.id.fragment_layout).getClass();
    }

    static GeneralViewer viewer() {
        // Throws ClassCastException if the no-probe viewer or any other viewer is current, so call
        // it only once live.
        return (GeneralViewer) Viewer.getCurrent();
    }

    static int count() {
        // The count label reads like 12/12; the part before the slash is parsed, here 12.
        return Integer.parseInt(text(Viewer.getCurrent().countLabel).split("/")[0]);
    }

    /** Connects to the probe the Wi-Fi name gives and taps freeze to go live. */
    static MainActivity live(LiveHost host) throws Exception {
        MainActivity a = host.startLive();
        // Needing more than two counted frames proves that images arrive, not just that the viewer
        // switched.
        assertTrue(host.runUntil(() -> Viewer.getCurrent() instanceof GeneralViewer && count() > 2, 10000));
        return a;
    }

    static void draw(View v) {
        // Draws into a throwaway bitmap the size of the view, which gives the view a full draw
        // pass without showing anything.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void fling(View v, float fromY, float toY) {
        // Down, a move to the midpoint, then up, 10 ms apart at x 200. For example, 400 to 100
        // covers 300 px in 20 ms, which reads as a fling.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    @Test
    public void noProbeScreenShowsItsClockAndTheWifiButtonOpensWifiSettings() throws Exception {
        // A null spec names no probe network, so the app stays on the no-probe viewer.
        try (LiveHost host = new LiveHost(null, 10)) {
            MainActivity a = host.start();
            NullViewer none = NullViewer.getInstance();
            // Waits until the no-probe viewer is current and its clock has printed once.
            assertTrue(host.runUntil(() -> Viewer.getCurrent() == none && text(none.timeLabel).length() > 0, 5000));
            assertEquals("D: --", text(none.zoomLabel));
            assertEquals("GN: --", text(none.gainLabel));
            assertEquals("0/0", text(none.countLabel));
            // With no probe, the live label shows the freeze text and the freeze button is off.
            assertEquals(a.getString(R.string.freeze), text(none.liveLabel));
            assertFalse(a.freezeButton.isEnabled());
            String shown = text(none.timeLabel);
            assertTrue(shown, shown.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            // the clock ticks
            assertTrue(host.runUntil(() -> !text(none.timeLabel).equals(shown), 3000));

            a.findViewById(R.id.button_wifi).performClick();
            // The Wi-Fi button starts the system Wi-Fi settings screen.
            assertEquals("android.settings.WIFI_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void connectsToTheProbeTheWifiNameNamesWithItsScreen() throws Exception {
        // Names and screens are matched by index: SUECI6 gives the loin screen, SFECI6 the back
        // fat screen and plain ECI6 the pregnancy screen.
        String[] names = {"SUECI6 CA0001", "SFECI6 CA0001", "ECI6 CA0001"};
        Class<?>[] screens = {LoinFragment.class, BackFragment.class, PregnancyFragment.class};
        try (LiveHost host = new LiveHost(names[0], 10)) {
            MainActivity a = host.start();
            for (int i = 0; i < names.length; i++) {
                final int n = i;
                // Joining the next network switches the same running activity to the new probe,
                // with no new activity started.
                host.join(names[i]);
                assertTrue(names[i], host.runUntil(() -> screen(a) == screens[n] && a.connected && a.freezeButton.isEnabled(), 15000));
                assertEquals(names[i], wifiLabel(a));
                // the app freezes the probe on connect: gain is off until live
                assertFalse(a.gainAddButton.isEnabled());
            }
            // a network that names no probe blanks the label
            host.join("HomeNet");
            // probeName is static on MainActivity. It becomes empty when the joined network names
            // no probe, and the freeze button goes off with it.
            assertTrue(host.runUntil(() -> MainActivity.probeName.isEmpty() && !a.freezeButton.isEnabled(), 5000));
            assertEquals("", wifiLabel(a));
        }
    }

    @Test
    public void liveImageWithItsLabelsFreezesAndUnfreezes() throws Exception {
        try (LiveHost host = new LiveHost("SUECI6 CA0001", 10)) {
            MainActivity a = live(host);
            assertEquals(a.getString(R.string.live), text(viewer().liveLabel));
            assertEquals("GN: " + host.probe.gainDb() + "dB", text(viewer().gainLabel));
            assertTrue(text(viewer().zoomLabel).matches("D: \\d+mm"));
            // the scan shows: the skin line is bright down the middle of the image
            Bitmap image = ((BitmapDrawable) viewer().imageView.getDrawable()).getBitmap();
            int brightest = 0;
            for (int y = 0; y < image.getHeight(); y++) brightest = Math.max(brightest, Color.red(image.getPixel(image.getWidth() / 2, y)));
            assertTrue(brightest > 200);
            int seen = count();
            // More than three new frames within five seconds shows that the image keeps updating.
            assertTrue(host.runUntil(() -> count() > seen + 3, 5000));
            // While live, both halves of the count label match, e.g. 15/15; the backreference
            // checks this.
            assertTrue(text(viewer().countLabel).matches("(\\d+)/\\1"));
            assertTrue(a.gainAddButton.isEnabled());
            // Saving needs a still image, so save is off while live.
            assertFalse(a.saveImageButton.isEnabled());

            a.freezeButton.performClick();
            assertTrue(host.runUntil(() -> !host.probe.isRunning() && text(viewer().liveLabel).equals(a.getString(R.string.freeze)), 5000));
            assertFalse(a.gainAddButton.isEnabled());
            assertTrue(a.saveImageButton.isEnabled());
            // Two 600 ms waits with no condition: once frozen, the count must not move between
            // them.
            host.runUntil(() -> false, 600);
            int frozen = count();
            host.runUntil(() -> false, 600);
            assertEquals(frozen, count());

            a.freezeButton.performClick();
            assertTrue(host.runUntil(() -> host.probe.isRunning() && text(viewer().liveLabel).equals(a.getString(R.string.live)), 5000));
        }
    }

    @Test
    public void gainButtonsRepeatWhileHeldAndAVerticalFlingChangesDepth() throws Exception {
        try (LiveHost host = new LiveHost("SUECI6 CA0001", 10)) {
            MainActivity a = live(host);
            int gain = host.probe.gainDb();
            touch(a.gainAddButton, MotionEvent.ACTION_DOWN, 5, 5);
            // The button is pressed but not released before gain has risen by 3 dB, so the rise
            // comes from repeats while it is held.
            assertTrue(host.runUntil(() -> host.probe.gainDb() >= gain + 3, 5000));
            touch(a.gainAddButton, MotionEvent.ACTION_UP, 5, 5);
            // After release, this wait lets any pending repeat and label update finish before the
            // label and a steady gain are checked.
            host.runUntil(() -> false, 600);
            assertTrue(host.runUntil(() -> text(viewer().gainLabel).equals("GN: " + host.probe.gainDb() + "dB"), 3000));
            int raised = host.probe.gainDb();
            host.runUntil(() -> false, 600);
            // Another 600 ms with no change shows that the repeating stopped at release.
            assertEquals(raised, host.probe.gainDb());
            touch(a.gainMinusButton, MotionEvent.ACTION_DOWN, 5, 5);
            assertTrue(host.runUntil(() -> host.probe.gainDb() <= raised - 3, 5000));
            touch(a.gainMinusButton, MotionEvent.ACTION_UP, 5, 5);

            // a finger flung up over the image goes one depth deeper, down one back
            int depth = host.probe.depthIndex();
            String shown = text(viewer().zoomLabel);
            View image = viewer().getView();
            // A finger moving from y 400 to 100 is an upward fling; both the depth index and the
            // zoom label must change.
            fling(image, 400, 100);
            assertTrue(host.runUntil(() -> host.probe.depthIndex() == depth + 1 && !text(viewer().zoomLabel).equals(shown), 5000));
            fling(image, 100, 400);
            // The downward fling returns to the starting depth and its exact label.
            assertTrue(host.runUntil(() -> host.probe.depthIndex() == depth && text(viewer().zoomLabel).equals(shown), 5000));

            // frozen, the gain buttons and flings do nothing
            a.freezeButton.performClick();
            assertTrue(host.runUntil(() -> !host.probe.isRunning() && !a.gainAddButton.isEnabled(), 5000));
            int frozenGain = host.probe.gainDb();
            // A press and a fling together while frozen, held for 800 ms, must leave gain and
            // depth as they were.
            touch(a.gainAddButton, MotionEvent.ACTION_DOWN, 5, 5);
            fling(image, 400, 100);
            host.runUntil(() -> false, 800);
            touch(a.gainAddButton, MotionEvent.ACTION_UP, 5, 5);
            assertEquals(frozenGain, host.probe.gainDb());
            assertEquals(depth, host.probe.depthIndex());
        }
    }

    /**
     * Phone-sized portrait screen: the pregnancy probe starts on the portrait fragment, and each
     * rotate tap moves to the next layout.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void phoneRotateButtonTurnsTheLiveScreen() throws Exception {
        try (LiveHost host = new LiveHost("ECI6 CA0001", 10)) {
            MainActivity a = live(host);
            assertEquals(PortraitFragment.class, screen(a));
            // Screens and requested orientations are matched by index. The third tap returns to
            // portrait.
            Class<?>[] screens = {LandscapeFragment.class, ReverseLandscapeFragment.class, PortraitFragment.class};
            int[] turns = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
            for (int i = 0; i < 3; i++) {
                a.rotateButton.performClick();
                final int n = i;
                assertTrue(host.runUntil(() -> screen(a) == screens[n], 3000));
                assertEquals(turns[i], a.getRequestedOrientation());
                // the live image goes on in the turned layout
                int seen = count();
                // After each turn, the image area must be on screen and new frames must be
                // counted.
                assertTrue(host.runUntil(() -> a.imageArea.isShown() && count() > seen, 5000));
            }
        }
    }

    @Test
    public void channelPickedForTheProbeReachesItAndEciqFollowsTheMotorSetting() throws Exception {
        // An ECIQ probe gets its motor bit set on connect while the saved setting leaves it on.
        try (LiveHost host = new LiveHost("ECIQ CA0001", 10)) {
            MainActivity a = host.start();
            // an ECIQ probe gets the motor bit by default
            assertTrue(host.runUntil(() -> a.connected && host.probe.motorLe(), 15000));
            a.wifiLabel.performClick();
            // The Wi-Fi label opens SettingActivity for a result, carrying the current channel,
            // which is 1 here.
            Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(1, request.getIntExtra("channel", 0));
            // The picker is built from the same intent the app sent, so it starts at channel 1
            // with the motor box showing the saved setting.
            SettingActivity picker = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
            // a finger moving up by one row brings the next channel between the lines
            LoopView wheel = picker.loopView;
            draw(wheel);
            // One row in pixels is line spacing times the tallest text height, read after a draw
            // pass.
            int row = (int) (wheel.lineSpacing * wheel.maxTextHeight);
            touch(wheel, MotionEvent.ACTION_DOWN, 10, 300);
            // Moving up by one row and drawing again brings channel 2 between the lines in place
            // of channel 1.
            touch(wheel, MotionEvent.ACTION_MOVE, 10, 300 - row);
            draw(wheel);
            ((CheckBox) picker.findViewById(R.id.setting_motor_le)).performClick();
            // The motor box was clicked off just above. OK returns the channel and the setting
            // with RESULT_OK.
            picker.findViewById(R.id.setting_ok).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // Hands the picker's result to MainActivity as the system would on return.
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            assertEquals(a.getString(R.string.restart_probe), ShadowToast.getTextOfLatestToast());
            assertTrue(host.runUntil(() -> host.probe.channel() == 2, 3000));
            // the setting shows as saved
            assertFalse(((CheckBox) Robolectric.buildActivity(SettingActivity.class, request).setup().get()
                    .findViewById(R.id.setting_motor_le)).isChecked());

            // a choice that comes back after the probe's network has gone is not sent
            host.join("HomeNet");
            assertTrue(host.runUntil(() -> MainActivity.probeName.isEmpty() && !a.connected, 5000));
            // A channel 3 result that arrives while disconnected is refused with a toast and not
            // sent.
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("channel", 3));
            assertEquals(a.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
            // joined again, the probe gets the motor bit off
            host.join("ECIQ CA0001");
            assertTrue(host.runUntil(() -> a.connected && !host.probe.motorLe(), 15000));
            // The channel is still 2 after rejoining, which confirms that channel 3 was dropped.
            assertEquals(2, host.probe.channel());
        }
    }

    @Test
    public void channelWheelReleasesItsThreadWhenItsScreenCloses() {
        // Built directly with channel 1, without MainActivity.
        ActivityController<SettingActivity> picker =
                Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("channel", 1)).setup();
        LoopView wheel = picker.get().loopView;
        // Going through pause, stop and destroy must shut the wheel's scheduler down.
        picker.pause().stop().destroy();
        assertTrue(wheel.scheduler.isShutdown());
    }
}
