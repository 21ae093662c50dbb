/*
 * Renders a synthetic frame through ImagePipeline under Robolectric and checks that the pixel
 * where mapPoint places a (line, sample) position has the expected colour. It does this for
 * convex, linear and wide-sector profiles, and checks that the colour bar runs from black to
 * white. render calls the static ImagePipeline.init before taking an instance by id, and each test
 * uses its own id.
 */
package ultrasound.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v8.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePipelineTest {
    static final int BLACK = 0xFF000000, LINE = 0xFF373737, BACKGROUND = 0xFFF5F5F5;

    /** 64 lines of 128 samples at 0.5 mm, grey lut inverted: 200 shows as 55, 10 as 245. */
    static ExamConfig profile(String code, float radius, float fieldOfView) {
        ExamConfig config = new ExamConfig();
        config.code = code;
        config.settings.frequency = radius;
        config.settings.fieldOfView = fieldOfView;
        config.settings.lines = 64;
        config.settings.samples = 128;
        config.settings.depthLimits[0] = 128;
        config.settings.speed = 1560000;
        config.settings.divisors[0] = 1;
        // Each lut entry puts the inverted grey in the second byte. For i = 200 that is 55 << 8 =
        // 0x3700.
        for (int i = 0; i < 256; i++) config.settings.lut[i] = (255 - i) << 8;
        return config;
    }

    /** A frame with a bright line at samples 59 to 61 of every line, rendered at 400 x 400. */
    static ImagePipeline render(ExamConfig config, String id, Bitmap[] out) {
        RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
        ImagePipeline.init(rs, new ScriptKernel(rs));
        ImagePipeline pipeline = ImagePipeline.getInstance(id);
        pipeline.configure(400, 400);
        Packet packet = new Packet();
        packet.examConfig = config;
        packet.rawData = new byte[64 * 128];
        for (int i = 0; i < packet.rawData.length; i++) packet.rawData[i] = (byte) (Math.abs(i % 128 - 60) <= 1 ? 200 : 10);
        out[0] = pipeline.renderFrame(packet);
        return pipeline;
    }

    static ImagePipeline.Vector2 at(ImagePipeline pipeline, float line, float sample) {
        ImagePipeline.Vector2 v = new ImagePipeline.Vector2();
        v.x = line;
        v.y = sample;
        return pipeline.mapPoint(v);
    }

    static int pixel(Bitmap b, ImagePipeline.Vector2 v) {
        // Rounds the mapped position to the nearest pixel before reading it.
        return b.getPixel(Math.round(v.x), Math.round(v.y));
    }

    @Test
    public void convexFrameDrawsTheLineWhereMapPointPutsIt() {
        Bitmap[] b = new Bitmap[1];
        ImagePipeline pipeline = render(profile("CONVEX", 20f, 1.2f), "convex", b);
        for (int line = 8; line <= 56; line += 24) assertEquals(LINE, pixel(b[0], at(pipeline, line, 60)));
        // Sample 100 lies in the dim region, which the inverted lut shows near white.
        assertEquals(BACKGROUND, pixel(b[0], at(pipeline, 32, 100)));
        // the corner and the apex side of the arc are outside the fan
        assertEquals(BLACK, b[0].getPixel(0, 0));
        assertEquals(BLACK, b[0].getPixel(200, 0));
    }

    @Test
    public void linearFrameIsARectangle() {
        Bitmap[] b = new Bitmap[1];
        ImagePipeline pipeline = render(profile("LINEAR", 100000f, ExamConfig.computeSteeringAngle(38.4f)), "linear", b);
        ImagePipeline.Vector2 left = at(pipeline, 8, 60), right = at(pipeline, 56, 60);
        assertEquals(left.y, right.y, 0.5f);
        assertEquals(LINE, pixel(b[0], left));
        assertEquals(LINE, pixel(b[0], right));
        // Pixel (10, 200) lies left of the imaged rectangle, so it is expected to stay black.
        assertEquals(BLACK, b[0].getPixel(10, 200));
    }

    @Test
    public void greyBarFollowsTheLutFromTheTop() {
        // buildColorMap is called here without configure or render. Row y is expected to show grey
        // y: 0 at the top, 0xC8 = 200 at row 200 and white at row 255.
        Bitmap bar = ImagePipeline.getInstance("bar").buildColorMap(profile("BAR", 20f, 1.2f));
        assertEquals(BLACK, bar.getPixel(0, 0));
        assertEquals(0xFFC8C8C8, bar.getPixel(0, 200));
        assertEquals(0xFFFFFFFF, bar.getPixel(0, 255));
    }

    @Test
    public void fitModeOneKeepsTheDeepCornersOfAWideSectorInside() {
        // Fit mode is set on the instance named wide before render takes that same id again and
        // calls configure.
        ImagePipeline.getInstance("wide").configureWithFitMode(400, 400, 1);
        Bitmap[] b = new Bitmap[1];
        ImagePipeline pipeline = render(profile("WIDE", 5f, 2.0f), "wide", b);
        assertTrue(at(pipeline, 0, 127).x >= -1);
        assertTrue(at(pipeline, 63, 127).x <= 400);
    }
}
