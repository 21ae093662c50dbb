package ultrasound.imaging;

public class StreamFactory extends ExamProfile
{
    protected StreamFactory()
    {
    }

    public StreamFactory(String uri)
    {
        super(uri);
    }

    @Override
    public ImageFrame createFrameSource()
    {
        ImageFrame source = new StreamController();
        // The parser and the depth are both derived from the configured width, and depth is half
        // of it. Example: width 256 gives depth 128.
        source.probeConfig = new FrameParser(settings.width, 0);
        source.owner = this;
        source.setDepth(settings.width / 2);
        return source;
    }
}
