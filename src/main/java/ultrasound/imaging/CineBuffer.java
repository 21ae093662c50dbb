package ultrasound.imaging;

import java.util.ArrayList;
import java.util.Date;

public class CineBuffer {

    protected static CineBuffer instance = new CineBuffer();
    protected ArrayList<CineFrame> frames = new ArrayList<>();

    public static CineBuffer getInstance() {
        return instance;
    }

    /**
     * Keeps one scan line of the packet; line is clamped to 0..lines-1, so a line index out of range
     * stores an edge line rather than failing.
     */
    public void addFrame(Packet packet, int line) {
        if (line < 0) {
            line = 0;
        } else if (line >= packet.examConfig.settings.lines - 1) {
            line = packet.examConfig.settings.lines - 1;
        }
        int samples = packet.examConfig.settings.samples;
        byte[] data = new byte[samples];
        // A line occupies bytes line*samples to (line+1)*samples of rawData; with 512 samples,
        // line 3 starts at byte 1536.
        System.arraycopy(packet.rawData, line * samples, data, 0, samples);
        Date timestamp = packet.timestamp;
        CineFrame frame = new CineFrame(data, line, timestamp);
        frames.add(frame);
        // keep at most the last 100 lines
        if (frames.size() > 100) frames.remove(0);
    }

    /**
     * Copies the current frame references into a new clip, so later adds and removals do not
     * change it.
     */
    public CineClip snapshot() {
        CineClip clip = new CineClip();
        for (int i = 0; i < frames.size(); i++) {
            clip.add(frames.get(i));
        }
        return clip;
    }
}
