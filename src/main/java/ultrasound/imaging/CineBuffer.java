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
     * Keeps one scan line of packet p; n is clamped to 0..lines-1, so a line index out of range
     * stores an edge line rather than failing.
     */
    public void addFrame(Packet p, int n) {
        if (n < 0) {
            n = 0;
        } else if (n >= p.examConfig.settings.lines - 1) {
            n = p.examConfig.settings.lines - 1;
        }
        int samples = p.examConfig.settings.samples;
        byte[] data = new byte[samples];
        // Line n occupies bytes n*samples to (n+1)*samples of rawData; with 512 samples, line 3
        // starts at byte 1536.
        System.arraycopy(p.rawData, n * samples, data, 0, samples);
        Date timestamp = p.timestamp;
        CineFrame cf = new CineFrame(data, n, timestamp);
        frames.add(cf);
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
