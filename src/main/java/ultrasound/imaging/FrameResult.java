/*
 * Holds settings for a model built from a spec string, and hands out a ChannelSettings frame that
 * points back to it through owner. The frame and the model's other code read and write the plain
 * fields through the getters and setters. The tables start empty, except blockIndexes, so indexed
 * getters throw until a subclass fills them. The capability checks return false and copyProbe
 * returns this, unless a subclass overrides them.
 */
package ultrasound.imaging;

/**
 * Store of the colour-box, gate and Doppler settings of a model whose frame is a ChannelSettings:
 * the values the frame writes and replays in setEnabled, the tables it looks them up in, and the
 * capability flags of the probe. Plain fields, filled by the model that uses them.
 */
public class FrameResult extends ScanBase {
    /**
     * Values read and written through the paired getters and setters below; they all start at 0.
     */
    protected int volume, squelch, channel, modeIndex, scanStart, scanEnd, frequencyLow, frequencyHigh, squelchValue, gainValue, trebleValue, bassValue, balanceValue, panValue, voxValue, toneValue, micGainValue, bankValue;
    /**
     * These limits have getters but no setters here, so only subclasses or code in this package
     * write them.
     */
    protected int channelCount, modeCount, bandCount, channelTotal, rowTotal, columnTotal, frequencyMin, frequencyLowBound, frequencyMax, bassLimit;
    protected int sampleStart, sampleLength, cropStart, cropEnd, lightMode, colorMode, density, exposureStart, exposureLevel, focusIndex, colorCode, endTone, bdFocusPos, focusDepth, bdFocusIndex;
    public FocusTable focusTable = new FocusTable();
    /**
     * Each indexed getter below reads its table directly, with no bounds check. An index past the
     * table's length throws ArrayIndexOutOfBoundsException, as every index does while a table is
     * still empty.
     */
    protected int[] channelTable = new int[0];
    protected int[] modeValues = new int[0];
    protected int[] memoryValues = new int[0];
    protected int[] noiseValues = new int[0];
    protected int[] rangeValues = new int[0];
    /**
     * Sized 256 so that any byte masked to 0..255 in getBlockIndex is in range.
     */
    protected int[] blockIndexes = new int[256];
    protected int[] blockSizes = new int[0];
    protected int[] memoryLevels = new int[0];
    protected float[] bandFrequencies = new float[0];
    protected float[] channelCenters = new float[0];
    protected float[][] cells = new float[0][0];
    /**
     * Written only by subclasses; getScale and getFrameRate report 0 until then.
     */
    protected float scale;
    protected float frameRate;
    protected boolean reversed;
    protected boolean enabled;
    protected ExamConfig examConfig;
    /**
     * Public and not set here; getFrameParser and getFilter return these fields, which can be
     * null.
     */
    public FrameParser probeConfig;
    public FrameFilter calibration;
    public int outputIndex;

    /**
     * Lets a subclass build the model without passing a spec.
     */
    protected FrameResult() {
    }

    public FrameResult(String spec) {
        super(spec);
    }

    @Override
    public ImageFrame createFrameSource() {
        // A new frame is made on each call, each with its own FrameParser over settings.lines.
        ChannelSettings frame = new ChannelSettings();
        frame.frameParser = new FrameParser(settings.lines, 0);
        frame.owner = this;
        // Integer division: 128 lines give a depth of 64, and 127 give 63.
        frame.setDepth(settings.lines / 2);
        return frame;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Each setter stores the value as given, with no clamping or range check.
     */
    public void setVolume(int value) {
        volume = value;
    }

    public int getSquelch() {
        return squelch;
    }

    public void setSquelch(int value) {
        squelch = value;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int value) {
        channel = value;
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public void setModeIndex(int value) {
        modeIndex = value;
    }

    public int getScanStart() {
        return scanStart;
    }

    public void setScanStart(int value) {
        scanStart = value;
    }

    public int getScanEnd() {
        return scanEnd;
    }

    public void setScanEnd(int value) {
        scanEnd = value;
    }

    public int getFrequencyLow() {
        return frequencyLow;
    }

    public void setFrequencyLow(int value) {
        frequencyLow = value;
    }

    public int getFrequencyHigh() {
        return frequencyHigh;
    }

    public void setFrequencyHigh(int value) {
        frequencyHigh = value;
    }

    public int getSquelchValue() {
        return squelchValue;
    }

    public void setSquelchValue(int value) {
        squelchValue = value;
    }

    public int getGainValue() {
        return gainValue;
    }

    public void setGainValue(int value) {
        gainValue = value;
    }

    public int getTrebleValue() {
        return trebleValue;
    }

    public void setTrebleValue(int value) {
        trebleValue = value;
    }

    public int getBassValue() {
        return bassValue;
    }

    public void setBassValue(int value) {
        bassValue = value;
    }

    public int getBalanceValue() {
        return balanceValue;
    }

    public void setBalanceValue(int value) {
        balanceValue = value;
    }

    public int getPanValue() {
        return panValue;
    }

    public void setPanValue(int value) {
        panValue = value;
    }

    public int getVoxValue() {
        return voxValue;
    }

    public void setVoxValue(int value) {
        voxValue = value;
    }

    public int getToneValue() {
        return toneValue;
    }

    public void setToneValue(int value) {
        toneValue = value;
    }

    public int getMicGainValue() {
        return micGainValue;
    }

    public void setMicGainValue(int value) {
        micGainValue = value;
    }

    public int getBankValue() {
        return bankValue;
    }

    public void setBankValue(int value) {
        bankValue = value;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getModeCount() {
        return modeCount;
    }

    public int getBandCount() {
        return bandCount;
    }

    public int getChannelTotal() {
        return channelTotal;
    }

    public int getRowTotal() {
        return rowTotal;
    }

    public int getColumnTotal() {
        return columnTotal;
    }

    public int getFrequencyMin() {
        return frequencyMin;
    }

    public int getFrequencyLowBound() {
        return frequencyLowBound;
    }

    public int getFrequencyMax() {
        return frequencyMax;
    }

    public int getBassLimit() {
        return bassLimit;
    }

    public int getChannelFor(int index) {
        return channelTable[index];
    }

    public int getModeValue(int index) {
        return modeValues[index];
    }

    public int getMemoryValue(int index) {
        return memoryValues[index];
    }

    public int getNoiseValue(int index) {
        return noiseValues[index];
    }

    public int getRangeValue(int index) {
        return rangeValues[index];
    }

    public int getBlockSize(int index) {
        return blockSizes[index];
    }

    public int getMemoryLevel(int index) {
        return memoryLevels[index];
    }

    public float getBandFrequency(int index) {
        return bandFrequencies[index];
    }

    public float getChannelCenter(int index) {
        return channelCenters[index];
    }

    public int getSampleStart() {
        return sampleStart;
    }

    public void setSampleStart(int value) {
        sampleStart = value;
    }

    public int getSampleLength() {
        return sampleLength;
    }

    public void setSampleLength(int value) {
        sampleLength = value;
    }

    public int getCropStart() {
        return cropStart;
    }

    public void setCropStart(int value) {
        cropStart = value;
    }

    public int getCropEnd() {
        return cropEnd;
    }

    public void setCropEnd(int value) {
        cropEnd = value;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int value) {
        lightMode = value;
    }

    public int getColorMode() {
        return colorMode;
    }

    public void setColorMode(int value) {
        colorMode = value;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int value) {
        density = value;
    }

    public int getExposureStart() {
        return exposureStart;
    }

    public void setExposureStart(int value) {
        exposureStart = value;
    }

    public int getExposureLevel() {
        return exposureLevel;
    }

    public void setExposureLevel(int value) {
        exposureLevel = value;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public void setFocusIndex(int value) {
        focusIndex = value;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int value) {
        colorCode = value;
    }

    public int getEndTone() {
        return endTone;
    }

    public void setEndTone(int value) {
        endTone = value;
    }

    public int getBdFocusPos() {
        return bdFocusPos;
    }

    public void setBdFocusPos(int value) {
        bdFocusPos = value;
    }

    public int getFocusDepth() {
        return focusDepth;
    }

    public void setFocusDepth(int value) {
        focusDepth = value;
    }

    public int getBdFocusIndex() {
        return bdFocusIndex;
    }

    public void setBdFocusIndex(int value) {
        bdFocusIndex = value;
    }

    /**
     * The mask turns the signed byte into 0..255; for example, byte -1 reads blockIndexes[255]
     * rather than a negative index.
     */
    public int getBlockIndex(byte frameIndex) {
        return blockIndexes[frameIndex & 0xFF];
    }

    /**
     * cells starts as a 0 by 0 array, so any call throws until a subclass assigns a filled grid.
     */
    public float getCell(int row, int column) {
        return cells[row][column];
    }

    public float getScale() {
        return scale;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public ExamConfig getExamConfig() {
        return examConfig;
    }

    /**
     * Returns the public probeConfig field, not the FrameParser that createFrameSource gives each
     * frame.
     */
    public FrameParser getFrameParser() {
        return probeConfig;
    }

    public FrameFilter getFilter() {
        return calibration;
    }

    /** Whether the probe takes the gate modes 5 and 6. */
    public boolean isReversed() {
        return reversed;
    }

    /** Whether the probe takes mode 7. */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * These capability checks report false for the plain model; a head or preset that has the
     * feature must override them.
     */
    public boolean isActive() {
        return false;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isDualHead() {
        return false;
    }

    public boolean isSingleSided() {
        return false;
    }

    public boolean isDualChannel() {
        return false;
    }

    /**
     * Gives back this same instance, so the caller and this model share all fields and tables.
     */
    public FrameResult copyProbe() {
        return this;
    }

    /**
     * Focus positions (in the units of getDepthScale) and the Doppler block length of each mode.
     */
    public static class FocusTable implements java.io.Serializable {
        /**
         * count is set independently of positions.length, so a reader must not assume the two
         * agree.
         */
        public int count;
        public float[] positions = new float[0];
        /**
         * Four entries, one per mode index 0..3; a higher mode index throws.
         */
        public int[] lengths = new int[4];
    }
}
