/*
 * Base frame source shared by the connection code and the probe classes. It holds the parser,
 * listener, owning exam config, depth and focus, and forwards enabled changes to the listener. It
 * also offers a byte concatenation that accepts null.
 */
package ultrasound.imaging;

import java.io.Serializable;

public class ImageFrame implements Serializable {
    /**
     * Joins two arrays, treating null as empty, and returns null when the total length is zero;
     * {1,2} with null gives {1,2}, and {1,2} with {3} gives {1,2,3}.
     */
    protected static byte[] concat(byte[] first, byte[] second) {
        int len = 0;
        if (first != null)
            len += first.length;
        if (second != null)
            len += second.length;
        if (len <= 0)
            return null;
        byte[] result = new byte[len];
        int offset = 0;
        if (first != null) {
            System.arraycopy(first, 0, result, 0, first.length);
            offset += first.length;
        }
        if (second != null) {
            System.arraycopy(second, 0, result, offset, second.length);
            offset += second.length;
        }
        return result;
    }

    public FrameParser frameParser;

    public ControllerListener listener;

    public void start() {

    }

    public void process(byte[] data) {
        throw null;
    }

    public void setEnabled(boolean enable) {
        if (listener != null) {
            listener.onEnabledChanged(enable);
        }
    }

    /**
     * The base returns null, which ConnectionManager.tick treats as nothing to send.
     */
    public byte[] readFrame(int counter) {
        return null;
    }


    public void increaseGain() {
        throw null;
    }

    public void setGain(int gain) {
        throw null;
    }


    public void decreaseGain() {
        throw null;
    }

    protected int depth = 0;


    /**
     * Clamps into 0 to lines-1 of the owner's settings, so owner must be set first; with 128
     * lines, 200 becomes 127 and -5 becomes 0.
     */
    public void setDepth(int d) {
        if (d < 0)
            d = 0;
        else if (d >= owner.settings.lines)
            d = owner.settings.lines - 1;
        depth = d;
    }


    public void onBytes(byte[] data) {
        throw null;
    }


    public void close() {
        throw null;
    }


    public boolean isBusy() {
        throw null;
    }


    public void toggleFreeze() {
        throw null;
    }


    public ExamConfig owner;


    public void onStart() {

    }

    protected int focus = 0;

    public int getDepth() {
        return depth;
    }


    public int getFocus() {
        return focus;
    }

    public void flush() {
        throw null;
    }

}
