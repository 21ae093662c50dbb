/*
 * Presents one of two channel probes, primary or secondary, as a single FrameResult by forwarding
 * nearly every call to whichever one is active. setMode picks the active channel and copies its
 * config, settings, calibration and output index into the inherited fields, so code that reads
 * those fields directly sees the same channel. Setters change only the active channel, so a value
 * set on one channel stays hidden while the other is active. createFrameSource wraps the active
 * channel's source in a SwitchableProbe owned by this delegate, and that probe calls setMode back
 * when frame headers change the mode.
 */
package ultrasound.imaging;

public class ProbeDelegate extends FrameResult {

    /**
     * Last value given to setMode; 0 means primary and any other value means secondary.
     */
    protected int mode;
    /**
     * The channels are assigned by subclass constructors such as DualChannelProbe's; either one
     * may stay null.
     */
    protected FrameResult primary;
    protected FrameResult secondary;
    /**
     * Null until setMode runs, or when the selected channel is null.
     */
    public FrameResult active;

    /**
     * Leaves primary, secondary and active null, so setMode has to run before the forwarding
     * methods are used.
     */
    protected ProbeDelegate() {
        super();
    }

    public ProbeDelegate( String keyBase ) {
        super( keyBase );
    }

    /**
     * The forwarding methods dereference active without a null check, so calling them with no
     * channel active throws NullPointerException.
     */
    @Override
    public void setVolume( int value ) {
        active.setVolume( value );
    }

    @Override
    public ExamConfig getExamConfig() {
        return active.getExamConfig();
    }

    @Override
    public void setSquelch( int value ) {
        active.setSquelch( value );
    }

    @Override
    public FrameParser getFrameParser() {
        return active.getFrameParser();
    }

    @Override
    public int getVolume() {
        return active.getVolume();
    }

    @Override
    public void setChannel( int value ) {
        active.setChannel( value );
    }

    @Override
    public int getSquelch() {
        return active.getSquelch();
    }

    /**
     * Only the active channel's mode index changes; this is separate from the mode field chosen by
     * setMode.
     */
    @Override
    public void setModeIndex( int value ) {
        active.setModeIndex( value );
    }

    @Override
    public int getChannel() {
        return active.getChannel();
    }

    @Override
    public void setScanStart( int value ) {
        active.setScanStart( value );
    }

    @Override
    public int getModeIndex() {
        return active.getModeIndex();
    }

    @Override
    public void setScanEnd( int value ) {
        active.setScanEnd( value );
    }

    @Override
    public int getLineCount() {
        return active.getLineCount();
    }

    @Override
    public void setFrequencyLow( int value ) {
        active.setFrequencyLow( value );
    }

    @Override
    public int getScanStart() {
        return active.getScanStart();
    }

    @Override
    public void setFrequencyHigh( int value ) {
        active.setFrequencyHigh( value );
    }

    @Override
    public int getScanEnd() {
        return active.getScanEnd();
    }

    @Override
    public void setSquelchValue( int value ) {
        active.setSquelchValue( value );
    }

    @Override
    public int getFrequencyLow() {
        return active.getFrequencyLow();
    }

    /**
     * Gain set here belongs to the active channel; after setMode switches channels, getGainValue
     * returns the other channel's own value.
     */
    @Override
    public void setGainValue( int value ) {
        active.setGainValue( value );
    }

    @Override
    public int getFrequencyHigh() {
        return active.getFrequencyHigh();
    }

    @Override
    public void setTrebleValue( int value ) {
        active.setTrebleValue( value );
    }

    @Override
    public int getSquelchValue() {
        return active.getSquelchValue();
    }

    @Override
    public int getGainValue() {
        return active.getGainValue();
    }

    @Override
    public int getTrebleValue() {
        return active.getTrebleValue();
    }

    @Override
    public int getBassValue() {
        return active.getBassValue();
    }

    @Override
    public int getBalanceValue() {
        return active.getBalanceValue();
    }

    @Override
    public int getPanValue() {
        return active.getPanValue();
    }

    @Override
    public int getVoxValue() {
        return active.getVoxValue();
    }

    @Override
    public int getToneValue() {
        return active.getToneValue();
    }

    @Override
    public int getMicGainValue() {
        return active.getMicGainValue();
    }

    @Override
    public int getBankValue() {
        return active.getBankValue();
    }

    @Override
    public float getScale() {
        return active.getScale();
    }

    @Override
    public int getChannelCount() {
        return active.getChannelCount();
    }

    @Override
    public int getModeCount() {
        return active.getModeCount();
    }

    @Override
    public float getCell( int row, int column ) {
        return active.getCell( row, column );
    }

    @Override
    public int getBlockIndex( byte frameIndex ) {
        return active.getBlockIndex( frameIndex );
    }

    @Override
    public ExamConfig.ProfileSettings getSettings( int index ) {
        return active.getSettings( index );
    }

    @Override
    public int getBandCount() {
        return active.getBandCount();
    }

    @Override
    public int getChannelTotal() {
        return active.getChannelTotal();
    }

    /**
     * The frame rate comes from the active channel, so it can change when a header flips the mode.
     */
    @Override
    public float getFrameRate() {
        return active.getFrameRate();
    }

    @Override
    public int getRowTotal() {
        return active.getRowTotal();
    }

    @Override
    public int getColumnTotal() {
        return active.getColumnTotal();
    }

    /**
     * Band frequencies and channel centers are read from the active channel only.
     */
    @Override
    public float getBandFrequency( int index ) {
        return active.getBandFrequency( index );
    }

    @Override
    public int getFrequencyMin() {
        return active.getFrequencyMin();
    }

    @Override
    public void setBassValue( int value ) {
        active.setBassValue( value );
    }

    @Override
    public void setBalanceValue( int value ) {
        active.setBalanceValue( value );
    }

    @Override
    public float getChannelCenter( int index ) {
        return active.getChannelCenter( index );
    }

    /**
     * Takes the parser, filter, compound processor, decoder and sequence from the active channel's
     * own frame source, which must be a ChannelSettings or the cast fails. The owner is set to
     * this delegate so the SwitchableProbe can switch modes through it, and the depth starts at
     * half the active line count, e.g. 64 for 128 lines.
     */
    @Override
    public ImageFrame createFrameSource() {
        SwitchableProbe result = new SwitchableProbe();
        ChannelSettings cs = (ChannelSettings) active.createFrameSource();
        result.frameParser = cs.frameParser;
        result.filter = cs.filter;
        result.compoundProcessor = cs.compoundProcessor;
        result.decoder = cs.decoder;
        result.setSequence( cs.getSequence() );
        result.owner = this;
        result.setDepth( active.settings.lines / 2 );
        return result;
    }

    @Override
    public int getChannelFor( int index ) {
        return active.getChannelFor( index );
    }

    @Override
    public int getModeValue( int index ) {
        return active.getModeValue( index );
    }

    /**
     * Falls back to the inherited code while no channel is active; otherwise returns the active
     * channel's code.
     */
    @Override
    public String getCode() {
        String result = super.getCode();
        ExamConfig ec = active;
        if ( ec != null ) {
            result = ec.getCode();
        }
        return result;
    }

    @Override
    public float getDepthScale( int index ) {
        return active.getDepthScale( index );
    }

    @Override
    public boolean isActive() {
        return active.isActive();
    }

    @Override
    public int getFrequencyLowBound() {
        return active.getFrequencyLowBound();
    }

    @Override
    public int getMemoryValue( int index ) {
        return active.getMemoryValue( index );
    }

    @Override
    public int getNoiseValue( int index ) {
        return active.getNoiseValue( index );
    }

    @Override
    public int getFrequencyMax() {
        return active.getFrequencyMax();
    }

    @Override
    public int getRangeValue( int index ) {
        return active.getRangeValue( index );
    }

    /**
     * SwitchableProbe.applyMode reads this through its owner, so the active channel's answer
     * decides whether a new source stays powered in focus 7.
     */
    @Override
    public boolean isEnabled() {
        return active.isEnabled();
    }

    @Override
    public int getZoomLevel() {
        return active.getZoomLevel();
    }

    @Override
    public void setPanValue( int value ) {
        active.setPanValue( value );
    }

    @Override
    public int getBassLimit() {
        return active.getBassLimit();
    }

    @Override
    public void setVoxValue( int value ) {
        active.setVoxValue( value );
    }

    @Override
    public int getGainLevel() {
        return active.getGainLevel();
    }

    @Override
    public void setToneValue( int value ) {
        active.setToneValue( value );
    }

    @Override
    public int getSamplesPerLine() {
        return active.getSamplesPerLine();
    }

    @Override
    public void setMicGainValue( int value ) {
        active.setMicGainValue( value );
    }

    @Override
    public void setBankValue( int value ) {
        active.setBankValue( value );
    }

    /**
     * Changes the active channel's gain level only; zoom and gain levels are kept per channel,
     * like the values from the other setters.
     */
    @Override
    public void setGainLevel( int level ) {
        active.setGainLevel( level );
    }

    @Override
    public void setZoomLevel( int level ) {
        active.setZoomLevel( level );
    }

    @Override
    public FrameFilter getFilter() {
        return active.getFilter();
    }

    @Override
    public int getBlockSize( int index ) {
        return active.getBlockSize( index );
    }

    @Override
    public int getMemoryLevel( int index ) {
        return active.getMemoryLevel( index );
    }

    /**
     * Mode 0 selects primary and any other value selects secondary. The four copies keep inherited
     * code in step with the chosen channel; if that channel is null, active becomes null and the
     * fields keep the previous channel's values.
     */
    public void setMode( int mode ) {
        this.mode = mode;
        active = ( mode == 0 ) ? primary : secondary;
        if( active != null ) {
            probeConfig = active.probeConfig;
            settings = active.settings;
            calibration = active.calibration;
            outputIndex = active.outputIndex;
        }
    }

}
