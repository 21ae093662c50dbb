package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.util.Date;

import ultrasound.imaging.EciPreset;
import ultrasound.imaging.Packet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class VideoExporterTest {

    @Test
    public void threeRecordsGiveThreeFrames() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = MainActivityTest.start();
        EciPreset probe = new EciPreset("ECI6 CA0001");
        for (int i = 0; i < 3; i++) {
            Packet p = new Packet();
            p.examConfig = probe;
            p.timestamp = new Date();
            p.rawData = new byte[probe.settings.lines * probe.settings.samples];
            a.probeCallback.onRecordStarted(p);
        }
        int w = ((a.imageArea.getWidth() + 8) / 16) * 16, h = ((a.imageArea.getHeight() + 8) / 16) * 16;
        int frameBytes = w * h * 3 / 2;
        // the host's part: the device's H.264 encoder, as a pass-through codec
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", w, h)).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodec.addEncoder("host.avc.encoder",
                new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));

        a.saveVideo();
        for (int i = 0; i < 1000 && a.videoSaving; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(a.videoSaving);
        File[] videos = new File(Environment.getExternalStorageDirectory(), "UltraSound").listFiles((d, n) -> n.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertEquals(3L * frameBytes, videos[0].length());
    }
}
