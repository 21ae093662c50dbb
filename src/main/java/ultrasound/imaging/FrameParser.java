/*
 * Rebuilds image frames from a byte stream of fixed 525-byte packets, each made of an eight-byte
 * sync pattern, a frame byte, a line byte and 512 sample bytes. feed() appends a chunk to a buffer
 * sized for five frames, finds the sync pattern again after any gap, stores each in-order line
 * into frameData and returns a status code. getFrame, getExtraFrame and getRawExtraFrame then copy
 * out the regular and auxiliary rows. frameData is reused, so a finished frame must be read before
 * later packets overwrite its lines.
 */
package ultrasound.imaging;

import android.util.Log;

import java.util.Date;

public class FrameParser {
    protected int mode;
    protected int frameKey;
    protected int lineIndex;
    protected byte[] buffer;
    protected byte[] frameData;
    protected byte[] scratch;

    protected byte frameIndex;
    protected int bufferFill;
    protected int bufferSize;
    protected int rows;
    protected int extraRows;
    protected int frameSize;

    protected Date timestamp;

    protected boolean flipVertical;
    protected boolean smooth;

    /**
     * Example: 128 regular rows and 0 auxiliary rows give a 65536-byte frame and a 327680-byte
     * input buffer. Mode stays 0, which uses the plain frame and line header bytes.
     */
    public FrameParser(int regularRows, int auxRows) {
        frameKey = 0;
        lineIndex = 0;
        rows = regularRows;
        extraRows = auxRows;
        bufferFill = 0;
        bufferSize = 5 * (regularRows + auxRows) * 512;
        buffer = new byte[bufferSize];
        frameSize = (regularRows + auxRows) * 512;
        frameData = new byte[frameSize];
        scratch = new byte[frameSize];
    }

    public FrameParser(int regularRows, int auxRows, int frameType) {
        frameKey = 0;
        lineIndex = 0;
        rows = regularRows;
        extraRows = auxRows;
        bufferFill = 0;
        bufferSize = 5 * (regularRows + auxRows) * 512;
        buffer = new byte[bufferSize];
        frameSize = (regularRows + auxRows) * 512;
        frameData = new byte[frameSize];
        scratch = new byte[frameSize];
        mode = frameType;
    }

    public byte getFrameIndex() {
        return frameIndex;
    }

    /**
     * Returns 1 once the first line of a new frame is stored, 2 when a frame of regular rows has
     * ended and 3 when a frame including all auxiliary rows has ended. It returns 0 when more data
     * is needed, or when the chunk would overflow the buffer, in which case the chunk is
     * discarded.
     */
    public int feed(byte[] chunk) {
        if (chunk.length + bufferFill >= bufferSize) {
            Log.d("PKG", "Package: ERR 0");
            return 0;
        }

        System.arraycopy(chunk, 0, buffer, bufferFill, chunk.length);
        bufferFill = bufferFill + chunk.length;

        while (bufferFill >= 525) {
            boolean syncFound = false;
            int syncOffset = 0;

            // If the pattern is absent, the scan stops at bufferFill - 7, so the last seven bytes,
            // which may hold the start of a pattern, are kept.
            do {
                if (syncOffset > bufferFill - 8)
                    break;
                if (buffer[syncOffset] == 90 && buffer[1 + syncOffset] == -91 && buffer[2 + syncOffset] == -1 && buffer[3 + syncOffset] == 0 && buffer[4 + syncOffset] == 90
                        && buffer[5 + syncOffset] == -91 && buffer[6 + syncOffset] == -1 && buffer[7 + syncOffset] == 0) {
                    syncFound = true;
                    break;
                }
                syncOffset++;
            } while (true);

            if (!syncFound) {
                bufferFill = bufferFill - syncOffset;
                System.arraycopy(buffer, syncOffset, buffer, 0, bufferFill);
                Log.d("PKG", "Drop data in finding head FAILED: " + syncOffset);
            } else
            if (syncOffset > 0) {
                bufferFill = bufferFill - syncOffset;
                System.arraycopy(buffer, syncOffset, buffer, 0, bufferFill);
                Log.d("PKG", "Drop data in finding head SUCCESS: " + syncOffset);
            }

            if (bufferFill < 525) {
                return 0;
            }

            int frameHeader = 0xFF & buffer[8];
            int lineHeader = 0xFF & buffer[9];
            if (mode == 1) {
                lineHeader = ((0xF & frameHeader) << 8) | lineHeader;
                frameHeader = 0xF0 & frameHeader;
            }

            // A packet that breaks the expected sequence ends the frame once enough lines have
            // arrived. That packet stays in the buffer and is handled by the next call.
            if (lineIndex != lineHeader || frameKey != frameHeader) {
                if (extraRows > 0) {
                    if (lineIndex >= rows + extraRows) {
                        lineIndex = 0;
                        frameKey = frameHeader;
                        return 3;
                    } else if (lineIndex >= rows) {
                        lineIndex = 0;
                        frameKey = frameHeader;
                        return 2;
                    }
                } else if (lineIndex >= rows) {
                    lineIndex = 0;
                    frameKey = frameHeader;
                    return 2;
                }
            }

            // A line-0 packet starts a new frame under its own key, which recovers the sequence
            // after lost packets.
            if (lineHeader == 0) {
                lineIndex = 0;
                frameKey = frameHeader;
            }

            // Packets from another frame or out of order are consumed and dropped.
            if (frameKey != frameHeader) {
                bufferFill = bufferFill - 525;
                System.arraycopy(buffer, 525, buffer, 0, bufferFill);
                Log.d("PKG", "Drop data for frame error: NEED: " + frameKey + "  CUR: " + frameHeader);
                continue;
            }
            if (lineIndex != lineHeader) {
                bufferFill = bufferFill - 525;
                System.arraycopy(buffer, 525, buffer, 0, bufferFill);
                Log.d("PKG", "Drop data for line error : NEED:" + lineIndex + "  CUR: " + lineHeader);
                continue;
            }
            if (frameKey == frameHeader && lineIndex == lineHeader) {
                // Lines beyond the frame capacity are consumed but not stored.
                if (lineIndex < frameData.length / 512) {
                    System.arraycopy(buffer, 10, frameData, lineIndex * 512, 512);
                }
                bufferFill = bufferFill - 525;
                System.arraycopy(buffer, 525, buffer, 0, bufferFill);
                lineIndex++;

                if (lineIndex == 1) {
                    frameIndex = (byte) (frameHeader & 0xFF);
                    timestamp = new Date();
                    if (mode == 1) {
                        frameIndex = (byte) (frameHeader & 0xF0);
                    }
                    return 1;
                }
            }
        }

        return 0;
    }

    public void setFlipVertical(boolean flip) {
        flipVertical = flip;
    }

    protected byte[] flipRows(byte[] data, int totalRows, int bytesPerRow) {
        byte[] flipped = new byte[totalRows * bytesPerRow];
        for (int i = 0; i < totalRows; i++) {
            System.arraycopy(data, bytesPerRow * i, flipped, bytesPerRow * (totalRows - 1 - i), bytesPerRow);
        }
        return flipped;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    /**
     * The flip runs first. Smoothing then replaces each row with the average of itself and the
     * next row, so 200 and 100 give 150; the last row is left as it is.
     */
    public byte[] getFrame() {
        byte[] frame = new byte[rows * 512];
        System.arraycopy(frameData, 0, frame, 0, rows * 512);

        if (flipVertical) {
            frame = flipRows(frame, rows, 512);
        }

        if (smooth) {
            byte[] backup = new byte[rows * 512];
            System.arraycopy(frame, 0, backup, 0, rows * 512);
            for (int line = 0; line < rows - 1; line++) {
                for (int sample = 0; sample < 512; sample++) {
                    int a = 0xFF & backup[line * 512 + sample];
                    int b = 0xFF & backup[(line + 1) * 512 + sample];
                    int avg = (byte) ((a + b) / 2 & 0xFF);
                    frame[line * 512 + sample] = (byte) avg;
                }
            }
        }
        return frame;
    }

    public byte[] getExtraFrame() {
        if (extraRows <= 0) {
            return null;
        }
        byte[] extra = new byte[extraRows * 512];
        System.arraycopy(frameData, rows * 512, extra, 0, extraRows * 512);
        if (flipVertical) {
            extra = flipRows(extra, extraRows, 512);
        }
        return extra;
    }

    /**
     * Gives the same auxiliary rows as getExtraFrame, but never flipped.
     */
    public byte[] getRawExtraFrame() {
        if (extraRows <= 0) {
            return null;
        }
        byte[] extra = new byte[extraRows * 512];
        System.arraycopy(frameData, rows * 512, extra, 0, extraRows * 512);
        return extra;
    }
}
