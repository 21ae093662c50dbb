/*
 * Sets up the same 128-line, 512-sample profile on StreamFactory, with an 80-degree field of view
 * converted to radians and depth-limit and gain-break tables fixed at four entries each.
 */
package ultrasound.imaging;

public class WmpExamConfigC extends StreamFactory {
    public WmpExamConfigC(String label) {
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
        settings.lut = GainCalculator.getInstance().calculate(1.0f);
        settings.speed = 2.222222E6F;
        // Divisors of 1 give every depth index the speed 2222222 unchanged. The preset string
        // below gives abdomen gain 80 and zoom 3, and kidney gain 40 and zoom 1.
        settings.divisors[0] = 1;
        settings.divisors[1] = 1;
        settings.divisors[2] = 1;
        settings.divisors[3] = 1;
        loadEntries("{'abdomen':{'gain':80,'zoom':3},'gynecology':{'gain':60,'zoom':2},'obstetric':{'gain':60,'zoom':2},'cardiac':{'gain':60,'zoom':2},'urology':{'gain':60,'zoom':2},'kidney':{'gain':40,'zoom':1}}");
    }
}
