package ultrasound.imaging;

public class ScanSession extends ScanBase {

    protected ScanSession() {
        super();
    }

	public ScanSession(String model) {
		super(model);
	}

    @Override
    public ImageFrame createFrameSource(){
        ImageFrame frame = new HeaderParsingProbe();
        // The parser is sized by the scan line count at creation; a later change to settings.lines
        // does not resize it.
        frame.frameParser = new FrameParser(settings.lines, 0);
        frame.owner = this;
        // Starts at the middle line, e.g. 128 lines gives depth 64; setDepth clamps using owner,
        // so owner must be set first.
        frame.setDepth(settings.lines / 2);
        return frame;
    }

    public int level = 0;


    public void setLevel(int level){
        this.level = level;
    }


    @Override
    public String getCode() {
        String baseCode = super.getCode();
        // Appends the level so sessions that differ only by level get different codes, e.g.
        // "x_2".
        return baseCode + "_" + level;
    }
}
