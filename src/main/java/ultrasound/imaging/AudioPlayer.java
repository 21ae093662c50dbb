/*
 * Keeps one shared player, created by the static initializer and returned by getInstance, that
 * wraps an AudioTrack with a 16384-sample PCM buffer, a channel count of 1 and position counters.
 * Disabling goes through stop(), which resets the buffer position and stops, releases and drops
 * the track.
 */
package ultrasound.imaging;

import android.media.AudioTrack;

public class AudioPlayer {
    protected static AudioPlayer instance;
    protected AudioTrack track;
    protected boolean enabled;
    protected short[] pcmBuffer;
    protected int bufferPos;
    protected boolean started;
    protected int channelCount;
    private boolean playing;
    private int writeIndex;
    private int readIndex;

    protected AudioPlayer() {
        enabled = false;
        pcmBuffer = new short[16384];
        bufferPos = 0;
        started = false;
        channelCount = 1;
        playing = false;
        writeIndex = 0;
        readIndex = 0;
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        if (!enabled) {
            // stop() acts only while enabled is still true, so it must run here before the flag is
            // cleared.
            stop();
        }

        this.enabled = enabled;
    }

    public synchronized void stop() {
        if (enabled) {
            started = false;
            bufferPos = 0;

            if (track != null) {
                track.stop();
                track.release();
                track = null;
            }
        }
    }

    static {
        instance = new AudioPlayer();
    }
}
