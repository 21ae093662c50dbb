/*
 * Configuration whose createFrameSource builds a StreamController, gives it a FrameParser sized by
 * settings.lines, sets itself as owner and sets depth to half the lines.
 */
package ultrasound.imaging;

public class StreamFactory extends ExamConfig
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
        source.frameParser = new FrameParser(settings.lines, 0);
        source.owner = this;
        source.setDepth(settings.lines / 2);
        return source;
    }
}
