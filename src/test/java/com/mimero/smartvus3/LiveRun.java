package com.mimero.smartvus3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
        // phone selects a 411 by 891 dp portrait screen; any other form selects a 1280 by 800 dp
        // landscape one.
        RuntimeEnvironment.setQualifiers(form.equals("phone") ? "w411dp-h891dp-port" : "w1280dp-h800dp-land");
        try (LiveHost host = new LiveHost(spec, Integer.getInteger("fps", 10))) {
            System.out.println("LiveRun: probe stand-in listening on 127.0.0.1:5001-5003, update stand-in at "
                    + host.updates.checkUrl() + "; Wi-Fi SSID \"" + spec + "\", probeAddress 127.0.0.1, permissions granted, "
                    + "external storage mounted, pass-through video/avc encoder registered");
            // The app freezes the probe when it connects; like a user, tap the freeze button once to go live.
            host.startLive();
            System.out.println("LiveRun: MainActivity started (" + form + "), app connected, tapped the freeze button");
            for (int i = 0; i < seconds; i++) {
                // The condition never holds, so each call simply runs the app for the full 1000 ms
                // before the status line is printed.
                host.runUntil(() -> false, 1000);
                System.out.println("LiveRun: probe " + (host.probe.isRunning() ? "running" : "frozen") + ", depth index "
                        + host.probe.depthIndex() + ", gain " + host.probe.gainDb() + " dB, " + host.probe.framesSent() + " frames sent");
            }

            View window = host.activity.getWindow().getDecorView();
            // Renders the decor view into an ARGB bitmap of the window's own size.
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            // The name comes from the form and the first word of the spec, so the defaults give
            // live-tablet-SUECI6.png under buildDir, or under target when buildDir is unset.
            File png = new File(System.getProperty("buildDir", "target"), "live-" + form + "-" + spec.split(" ")[0] + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("LiveRun: window (" + shot.getWidth() + "x" + shot.getHeight() + ") written to " + png.getAbsolutePath());
        }
    }
}
