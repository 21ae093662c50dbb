package ultrasound.imaging;

/**
 * Forwards nearly every call to the active channel, so active must be set before use or those
 * calls fail.
 */
public class ProbeDelegate extends FrameResult {

    protected int mode;
    protected FrameResult primary;
    protected FrameResult secondary;
    public FrameResult active;

    protected ProbeDelegate() {
        super();
    }

    public ProbeDelegate( String keyBase ) {
        super( keyBase );
    }

    @Override
    public void setDepthIndex( int i ) {
        active.setDepthIndex( i );
    }

    @Override
    public ProbeMode getProbeMode() {
        return active.getProbeMode();
    }

    @Override
    public void setFrequencyIndex( int i ) {
        active.setFrequencyIndex( i );
    }

    @Override
    public FrameParser getFrameParser() {
        return active.getFrameParser();
    }

    @Override
    public int getSampleCount() {
        return active.getSampleCount();
    }

    @Override
    public void setSampleCount( int sampleCount ) {
        active.setSampleCount( sampleCount );
    }

    @Override
    public int getRowCount() {
        return active.getRowCount();
    }

    @Override
    public void setRowCount( int rowCount ) {
        active.setRowCount( rowCount );
    }

    @Override
    public int getStartOffset() {
        return active.getStartOffset();
    }

    @Override
    public void setStartOffset( int startOffset ) {
        active.setStartOffset( startOffset );
    }

    @Override
    public int getPageCount() {
        return active.getPageCount();
    }

    @Override
    public void applyMode( int mode ) {
        active.applyMode( mode );
    }

    @Override
    public int getLineCount() {
        return active.getLineCount();
    }

    @Override
    public void setLineCount( int lineCount ) {
        active.setLineCount( lineCount );
    }

    @Override
    public int getBeamCount() {
        return active.getBeamCount();
    }

    @Override
    public void setBeamCount( int beamCount ) {
        active.setBeamCount( beamCount );
    }

    @Override
    public int getFocusPoint() {
        return active.getFocusPoint();
    }

    @Override
    public void setFocusPoint( int focusPoint ) {
        active.setFocusPoint( focusPoint );
    }

    @Override
    public int getTxCount() {
        return active.getTxCount();
    }

    @Override
    public void setTxCount( int txCount ) {
        active.setTxCount( txCount );
    }

    @Override
    public int getSpeedIndex() {
        return active.getSpeedIndex();
    }

    @Override
    public void setSpeedIndex( int i ) {
        active.setSpeedIndex( i );
    }

    @Override
    public int getZoneCount() {
        return active.getZoneCount();
    }

    @Override
    public int getSpanLength() {
        return active.getSpanLength();
    }

    @Override
    public int getHeight() {
        return active.getHeight();
    }

    @Override
    public int getWidth() {
        return active.getWidth();
    }

    @Override
    public int getDepthCount() {
        return active.getDepthCount();
    }

    @Override
    public int getSteps() {
        return active.getSteps();
    }

    @Override
    public int getOffsetCount() {
        return active.getOffsetCount();
    }

    @Override
    public int getRangeCount() {
        return active.getRangeCount();
    }

    @Override
    public int getGainSteps() {
        return active.getGainSteps();
    }

    @Override
    public int getBands() {
        return active.getBands();
    }

    @Override
    public float getScaleFactor() {
        return active.getScaleFactor();
    }

    @Override
    public int getWindow() {
        return active.getWindow();
    }

    @Override
    public int getOrder() {
        return active.getOrder();
    }

    @Override
    public float getValueAt( int x, int y ) {
        return active.getValueAt( x, y );
    }

    @Override
    public int indexOfLevel( byte level ) {
        return active.indexOfLevel( level );
    }

    @Override
    public ExamConfig.ExamParams getSettings( int index ) {
        return active.getSettings( index );
    }

    @Override
    public int getMaxDepth() {
        return active.getMaxDepth();
    }

    @Override
    public void setEnabled( boolean enabled ) {
        active.setEnabled( enabled );
    }

    @Override
    public int getMinDepth() {
        return active.getMinDepth();
    }

    @Override
    public float getFloatStep() {
        return active.getFloatStep();
    }

    @Override
    public int getChannelCount() {
        return active.getChannelCount();
    }

    @Override
    public int getSampleRate() {
        return active.getSampleRate();
    }

    @Override
    public float getFloatAt( int index ) {
        return active.getFloatAt( index );
    }

    @Override
    public int getFlags2() {
        return active.getFlags2();
    }

    @Override
    public void setTilt( int tilt ) {
        active.setTilt( tilt );
    }

    @Override
    public void setPower( int power ) {
        active.setPower( power );
    }

    @Override
    public float getGainAt( int index ) {
        return active.getGainAt( index );
    }

    @Override
    public ImageFrame createFrame() {
        // The wrapper frame copies the processing parts of the active channel's frame and points
        // back to this delegate.
        SwitchableProbe result = new SwitchableProbe();
        ChannelSettings cs = (ChannelSettings) active.createFrame();
        result.frameFilter = cs.frameFilter;
        result.filter = cs.filter;
        result.compoundProcessor = cs.compoundProcessor;
        result.decoder = cs.decoder;
        result.lookupIndex( cs.getConfig() );
        result.owner = this;
        // The wrapper sees half the channel's lines, for example 64 of 128.
        result.setLineCount( active.params.lines / 2 );
        return result;
    }

    @Override
    public int lookupIndex( int id ) {
        return active.lookupIndex( id );
    }

    @Override
    public int getLevelAt( int index ) {
        return active.getLevelAt( index );
    }

    @Override
    public String getCode() {
        String result = super.getCode();
        // This falls back to the delegate's own code while no channel is active.
        ExamConfig ec = active;
        if ( ec != null ) {
            result = ec.getCode();
        }
        return result;
    }

    @Override
    public float getWeightAt( int index ) {
        return active.getWeightAt( index );
    }

    @Override
    public boolean isActive() {
        return active.isActive();
    }

    @Override
    public int getMaxLevel() {
        return active.getMaxLevel();
    }

    @Override
    public int getCodeAt( int index ) {
        return active.getCodeAt( index );
    }

    @Override
    public int getTimeAt( int time ) {
        return active.getTimeAt( time );
    }

    @Override
    public int getMinLevel() {
        return active.getMinLevel();
    }

    @Override
    public int getPhaseAt( int time ) {
        return active.getPhaseAt( time );
    }

    @Override
    public boolean isEnabled() {
        return active.isEnabled();
    }

    @Override
    public float getRatio() {
        return active.getRatio();
    }

    @Override
    public void setRatio( int ratio ) {
        active.setRatio( ratio );
    }

    @Override
    public int getOffset2() {
        return active.getOffset2();
    }

    @Override
    public void setOffset2( int offset ) {
        active.setOffset2( offset );
    }

    @Override
    public int getBrightness2() {
        return active.getBrightness2();
    }

    @Override
    public void setBrightness2( int brightness ) {
        active.setBrightness2( brightness );
    }

    @Override
    public float getSpeed() {
        return active.getSpeed();
    }

    @Override
    public void setSpeed( int speed ) {
        active.setSpeed( speed );
    }

    @Override
    public void setCount( int count ) {
        active.setCount( count );
    }

    @Override
    public void setGainIndex( int gainIndex ) {
        active.setGainIndex( gainIndex );
    }

    @Override
    public void setLimit( int limit ) {
        active.setLimit( limit );
    }

    @Override
    public FrameFilter getFilter() {
        return active.getFilter();
    }

    public void setMode( int mode ) {
        this.mode = mode;
        // Any mode other than 0 selects the secondary channel.
        active = ( mode == 0 ) ? primary : secondary;
        if( active != null ) {
            // Shared settings are switched only when the chosen channel exists, otherwise the
            // previous settings stay.
            params = active.params;
            probeConfig = active.probeConfig;
            settings = active.settings;
            calibration = active.calibration;
            outputIndex = active.outputIndex;
        }
    }

}
