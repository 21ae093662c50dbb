/*
 * Checks how USImageView places a rendered frame in an 800 x 1200 view: top-aligned, scaled to the
 * full height, centred across, and flipped left to right when mirroring is asked. It sets up the
 * shared image pipeline with a RenderScript kernel, gives it a small packet of 16 lines by 32
 * samples, and reads the view's image matrix after each showFrame.
 */
package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;

import android.support.v8.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ultrasound.imaging.ExamConfig;
import ultrasound.imaging.ImagePipeline;
import ultrasound.imaging.Packet;
import ultrasound.imaging.ScriptKernel;

@RunWith(RobolectricTestRunner.class)
public class USImageViewTest {
    @Test
    public void showsTheFrameFromTheTopAtScaleAndMirrorsIt() {
        RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
        ImagePipeline.init(rs, new ScriptKernel(rs));
        ImagePipeline pipeline = ImagePipeline.getInstance("view");
        pipeline.configure(800, 1200);
        Packet packet = new Packet();
        packet.examConfig = new ExamConfig() { };
        packet.examConfig.code = "VIEW";
        ExamConfig.ProfileSettings s = packet.examConfig.settings;
        s.frequency = 20f;
        s.fieldOfView = 1.2f;
        s.lines = 16;
        s.samples = 32;
        s.depthLimits[0] = 32;
        s.speed = 1560000;
        s.divisors[0] = 1;
        packet.rawData = new byte[16 * 32];
        USImageView view = new USImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 800, 1200);

        // 800 x 1200 renders at 454 x 679 and shows at 1200 / 679 view pixels per pixel.
        view.showFrame(packet, pipeline, false);
        // The top-left and bottom-right corners of the rendered image as x, y pairs, mapped into
        // view coordinates below.
        float[] p = {0, 0, 454, 679};
        view.getImageMatrix().mapPoints(p);
        assertEquals(0f, p[1], 0.01f);
        assertEquals(1200f, p[3], 0.5f);
        // The midpoint of the two mapped x values must be half of the 800 px width.
        assertEquals(400f, (p[0] + p[2]) / 2, 0.5f);
        // Worked number: 1200 / 679 is about 1.767, times 454 gives about 802.4 view pixels, a
        // little wider than the view, overhanging by about 1.2 px on each side.
        assertEquals(1200f / 679f * 454f, p[2] - p[0], 0.5f);

        view.showFrame(packet, pipeline, true);
        p = new float[] {0, 0, 454, 679};
        view.getImageMatrix().mapPoints(p);
        // When mirrored, the left corner maps to the right edge, so the width is p[0] minus p[2]
        // and stays positive.
        assertEquals(1200f / 679f * 454f, p[0] - p[2], 0.5f);
        assertEquals(400f, (p[0] + p[2]) / 2, 0.5f);
    }
}
