/*
 * Sets up the same 128-line, 512-sample profile, but with a LUT from the four-argument
 * GainCalculator call, and supplies its own frame source.
 */
package ultrasound.imaging;

public class WmpExamConfigD extends StreamFactory {
    public WmpExamConfigD(String label) {
        super(label);
        buildDescription("WMP");

        settings.frequency = 16.0F;
        settings.fieldOfView = (float) (80.0f * (Math.PI / 180));
        settings.mirror = false;
        settings.offset = 0.0F;
        settings.lines = 128;
        settings.samples = 512;
        settings.depthLimits[0] = 280;
        settings.depthLimits[1] = 392;
        settings.depthLimits[2] = 450;
        settings.depthLimits[3] = 512;
        settings.gainBreaks[0] = 100;
        settings.gainBreaks[1] = 140;
        settings.gainBreaks[2] = 160;
        settings.gainBreaks[3] = 180;
        // The four constants are passed to GainCalculator as they are; the other profiles use
        // calculate(1.0f).
        settings.lut = GainCalculator.getInstance().calculate(-0.026, 1.0, 28.0 / 102.0, 1.05);
        settings.speed = 2.222222E6F;
        settings.divisors[0] = 1;
        settings.divisors[1] = 1;
        settings.divisors[2] = 1;
        settings.divisors[3] = 1;
        loadEntries("{'abdomen':{'gain':80,'zoom':3},'gynecology':{'gain':60,'zoom':2},'obstetric':{'gain':60,'zoom':2},'cardiac':{'gain':60,'zoom':2},'urology':{'gain':60,'zoom':2},'kidney':{'gain':40,'zoom':1}}");
    }

    @Override
    public ImageFrame createFrameSource() {
        // Returns a HeaderDevice with the header flag set and this config as owner. Its
        // FrameParser uses 128 regular rows and no auxiliary rows, so getExtraFrame returns null,
        // and the depth is set to 128 / 2 = 64.
        HeaderDevice headerDevice = new HeaderDevice();
        headerDevice.setHeaderFlag(true);
        headerDevice.frameParser = new FrameParser(this.settings.lines, 0);
        headerDevice.owner = this;
        headerDevice.setDepth(this.settings.lines / 2);
        return headerDevice;
    }
}
