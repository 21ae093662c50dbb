/*
 * Creates an ExtendedDevice as the frame source, with a FrameParser sized to settings.lines and
 * depth set to half of it. The settings must be final before this is called.
 */
package ultrasound.imaging;

public class ModelBase extends ScanBase {

    public ModelBase(String spec) {
        super(spec);
    }

    @Override
    public ImageFrame createFrameSource() {
        ImageFrame scanner = new ExtendedDevice();
        scanner.frameParser = new FrameParser(this.settings.lines, 0);
        scanner.owner = this;
        scanner.setDepth(this.settings.lines / 2);
        return scanner;
    }
}
