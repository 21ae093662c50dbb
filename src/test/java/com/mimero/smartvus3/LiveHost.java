package com.mimero.smartvus3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowWifiInfo;

import example.updates.UpdateServer;
import probe.ProbeStandIn;
import ultrasound.imaging.ControllerListener;
import ultrasound.imaging.ImageFrame;
import ultrasound.imaging.PrefsStore;

/**
 * The host's part of a run (Robolectric is the app's host here), for LiveRun and the job tests: the
 * probe and update stand-ins on 127.0.0.1, the joined Wi-Fi network's name, the probe-address and
 * update settings, permissions, external storage and a pass-through video encoder; then MainActivity.
 */
class LiveHost implements AutoCloseable {
    final ProbeStandIn probe;
    final UpdateServer updates;
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity activity;

    LiveHost(String spec, int fps) throws Exception {
        // The probe library's singletons outlive the Application of an earlier test in this JVM.
        clear(ControllerListener.class, "instance");
        clear(PrefsStore.class, "instance");
        probe = new ProbeStandIn(fps);
        // The update check is answered on 127.0.0.1 too, with no newer version on offer.
        updates = new UpdateServer(0, "0", new File("none"));
        join(spec);
        // The probeHost system property can point a run at another address; the default is
        // loopback.
        app.getSharedPreferences("com.mimero.smartuskit.preferences", 0).edit().putString("probeAddress", System.getProperty("probeHost", "127.0.0.1")).commit();
        SettingsPrefs.getPreferences(app).edit().putString("updateUrl", updates.checkUrl()).commit();
        // Granted before the activity starts, so no permission prompt appears.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A single AVC encoder, listing only semi-planar YUV 4:2:0.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("pass-through.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        // 4 << 20 = 4194304-byte buffers. The codec copies input to output, so the file holds raw
        // frames; a 1920x1080 frame is 3110400 bytes and fits.
        ShadowMediaCodec.addEncoder("pass-through.avc", new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in)));
    }

    static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A null receiver: the field must be static.
        f.set(null, null);
    }

    /** Joins the Wi-Fi network of that name (null: none). */
    void join(String ssid) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // With a null name the new WifiInfo keeps its default SSID.
        if (ssid != null) shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Starts MainActivity, waits for the probe link, and a moment later taps freeze to go live, as a user would. */
    MainActivity startLive() throws InterruptedException {
        MainActivity a = start();
        assertTrue(runUntil(() -> a.connected && a.freezeButton.isEnabled(), 15000));
        // The link is left to settle for a second before freeze is tapped.
        runUntil(() -> false, 1000);
        a.freezeButton.performClick();
        assertTrue(runUntil(() -> probe.isRunning(), 10000));
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Lets the main looper run in real time while the probe's threads work, until done or timed out. */
    boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        // The deadline uses the wall clock because the probe threads run in real time. idleFor
        // moves the looper's clock 50 ms and runs due tasks.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        // One last check, so a condition met during the final sleep still counts.
        return done.getAsBoolean();
    }

    @Override
    public void close() throws Exception {
        // Only when an activity was started: the controller is deactivated before the probe
        // closes.
        if (activity != null) {
            ControllerListener controller = ControllerListener.getInstance(null);
            controller.setActive(false);
            ImageFrame frame = controller.getFrame();
            if (frame != null) frame.onStart();
        }
        // The probe closes before the update server stops.
        probe.close();
        updates.stop();
    }
}
