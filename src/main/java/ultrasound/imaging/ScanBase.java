package ultrasound.imaging;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Base of the models whose frame source is a Device: holds the preset's focus and frequency table
 * and the enhance state (harmonic, dynamic range, focus index, filter mode, header flag and the 8
 * channel values) that the Device writes through getSensor and replays on enable.
 */
public class ScanBase extends ExamConfig {
    /**
     * Exactly 8 channel slots: getChannelValue and onChannelChanged throw for a channel outside
     * 0..7.
     */
    public SensorParams sensorParams = new SensorParams();
    protected boolean powered;
    protected int dynamicRange;
    protected int gain;
    protected int filterMode;
    protected boolean headerEnabled;
    protected int[] channelValues = new int[8];

    protected ScanBase() {
    }

    public ScanBase(String spec) {
        super(spec);
    }

    @Override
    public boolean supportsColor() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    public boolean isPowered() {
        return powered;
    }

    public void onPoweredChanged(boolean powered) {
        this.powered = powered;
    }

    public int getDynamicRange() {
        return dynamicRange;
    }

    public void setDynamicRange(int level) {
        dynamicRange = level;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public int getChannelValue(int channel) {
        return channelValues[channel];
    }

    public void onChannelChanged(int value, int channel) {
        channelValues[channel] = value;
    }

    /**
     * Focus marks in mm for a row of the table (the focus index, 0..3): the harmonic row when
     * harmonic is on, else the normal row.
     */
    public float[] computeSamples(boolean harmonic, int index) {
        if (harmonic) {
            return Arrays.copyOf(sensorParams.weightTable[index], sensorParams.focusCount);
        }
        return Arrays.copyOf(sensorParams.rangeTable[index], sensorParams.steps);
    }

    /**
     * Depth in mm of one focus of the current row; 0 past the row's focus count.
     */
    public float getFocus(int channel) {
        // The powered flag picks the harmonic row and gain is the row index, so gain must stay in
        // 0..3 or the table lookup throws.
        float[] marks = computeSamples(powered, gain);
        // A channel at or past the row length reads 0 instead of throwing; a negative channel
        // still throws.
        return channel < marks.length ? marks[channel] : 0;
    }

    /**
     * Per focus index 0..3: the normal foci (steps of them) and the harmonic foci (focusCount of
     * them) in mm, and the transmit frequency range in MHz (minDepth normal, maxDepth harmonic).
     */
    public static class SensorParams implements Serializable {
        public int steps;
        /**
         * Four rows of 8 marks each; steps and focusCount say how many of a row are used.
         */
        public float[][] rangeTable = new float[4][8];
        public int focusCount;
        public float[][] weightTable = new float[4][8];
        public float minDepth;
        public float maxDepth;
    }
}
