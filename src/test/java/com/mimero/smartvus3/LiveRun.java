package com.mimero.smartvus3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.us.ss.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowWifiInfo;

import example.updates.UpdateServer;
import probe.ProbeStandIn;

/**
 * Not a test: runs the app under Robolectric (its host here) against the probe stand-in.
 * mvn -B test -Dtest=LiveRun [-Dspec="SUECI6 CA0001"] [-Dform=phone] [-Dseconds=10] [-Dfps=10]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRun {
    @Test
    public void run() throws Exception {
        String spec = System.getProperty("spec", "SUECI6 CA0001");
        String form = System.getProperty("form", "tablet");
        int seconds = Integer.getInteger("seconds", 10);
        ProbeStandIn probe = new ProbeStandIn(Integer.getInteger("fps", 10));
        // The update check is answered on 127.0.0.1 too, with no newer version on offer.
        UpdateServer updates = new UpdateServer(0, "0", new File("none"));
        System.out.println("LiveRun: probe stand-in listening on 127.0.0.1:5001-5003, update stand-in at " + updates.checkUrl());

        RuntimeEnvironment.setQualifiers(form.equals("phone") ? "w411dp-h891dp-port" : "w1280dp-h800dp-land");
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(spec);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.getSharedPreferences("com.mimero.smartuskit.preferences", 0).edit().putString("probeAddress", "127.0.0.1").commit();
        SettingsPrefs.getPreferences(app).edit().putString("updateUrl", updates.checkUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("pass-through.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodec.addEncoder("pass-through.avc", new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in)));
        System.out.println("LiveRun: Wi-Fi SSID \"" + spec + "\", probeAddress 127.0.0.1, permissions granted, "
                + "external storage mounted, pass-through video/avc encoder registered");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("LiveRun: MainActivity started (" + form + ")");

        // The app freezes the probe when it connects; like a user, tap the freeze button once to go live.
        boolean tapped = false;
        for (long end = System.currentTimeMillis() + seconds * 1000L, next = 0; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            View freeze = activity.findViewById(R.id.button_freeze);
            if (!tapped && probe.heard() && freeze != null) {
                tapped = freeze.performClick();
                System.out.println("LiveRun: app connected, tapped the freeze button");
            }
            if (System.currentTimeMillis() >= next) {
                next = System.currentTimeMillis() + 1000;
                System.out.println("LiveRun: probe " + (probe.isRunning() ? "running" : "frozen") + ", depth index "
                        + probe.depthIndex() + ", gain " + probe.gainDb() + " dB, " + probe.framesSent() + " frames sent");
            }
        }

        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File png = new File(System.getProperty("buildDir", "target"), "live-" + form + "-" + spec.split(" ")[0] + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LiveRun: window (" + shot.getWidth() + "x" + shot.getHeight() + ") written to " + png.getAbsolutePath());
        probe.close();
        updates.stop();
    }
}
