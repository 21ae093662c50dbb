/*
 * Creates a ProbeController frame source whose FrameParser covers settings.lines lines, flipped
 * vertically and smoothed, owned by this device, with depth at half the line count.
 */
package ultrasound.imaging;

public class ProbeDevice extends ScanBase {

    public ProbeDevice(String spec) {
        super(spec);
    }

    @Override
    public ImageFrame createFrameSource() {
        ImageFrame pc = new ProbeController();
        FrameParser parser = new FrameParser(settings.lines, 0);
        parser.setFlipVertical(true);
        parser.setSmooth(true);
        pc.frameParser = parser;
        pc.owner = this;
        pc.setDepth(settings.lines / 2);
        return pc;
    }
}
