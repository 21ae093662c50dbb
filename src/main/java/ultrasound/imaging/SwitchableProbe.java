/*
 * Follows the mode carried in frame headers: when bit 0x40 of the third byte differs from
 * currentMode, switches the owning ProbeDelegate, takes over the parts of its new frame source and
 * tells the listener. Bytes always go on to the base class afterwards.
 */
package ultrasound.imaging;

public class SwitchableProbe extends ChannelSettings {

    protected int currentMode;

    protected void applyMode( int mode ) {
        currentMode = mode;
        ProbeDelegate delegate = (ProbeDelegate) owner;
        delegate.setMode( mode );
        // setMode has to run first so that createFrameSource builds from the newly active channel.
        ChannelSettings cs = (ChannelSettings) delegate.createFrameSource();

        cs.setEnabled(true);
        frameParser = cs.frameParser;
        filter = cs.filter;
        compoundProcessor = cs.compoundProcessor;
        decoder = cs.decoder;
        setSequence( cs.getSequence() );
        config = cs.config;
        controlBlock = cs.controlBlock;
        statusBlock = cs.statusBlock;
        config.setDirty( true );
        controlBlock.setDirty( true );
        statusBlock.setDirty( true );
        FrameResult result = (FrameResult) owner;
        // The new source is powered off in focus 5 or 6 unless the owner is reversed, and in focus
        // 7 unless the owner is enabled.
        switch ( this.focus ) {
            case 5:
            case 6:
                if ( !result.isReversed() ) {
                    cs.setPowered( false );
                }
                break;
            case 7:
                if ( !result.isEnabled() ) {
                    cs.setPowered( false );
                }
                break;
        }
    }

    @Override
    public void onBytes( byte[] input ) {
        if ( input.length >= 4 ) {
            // Check for start of frame magic number
            if ( input[ 0 ] == 0x5A && input[ 1 ] == (byte) 0xA5 ) {
                int mode = ( ( input[ 2 ] & 0x40 ) != 0 ) ? 1 : 0;
                // currentMode starts at 0, so a first header with the bit clear causes no switch.
                if ( currentMode != mode ) {
                    applyMode( mode );
                    ControllerListener l = listener;
                    if ( l != null ) { // Inform the listener
                        l.onModeChanged( mode );
                    }
                }
            }
        }
        super.onBytes( input );
    }
}
