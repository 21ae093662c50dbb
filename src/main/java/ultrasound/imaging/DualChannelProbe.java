/*
 * For keys with the checked prefix, builds two channel probes and activates the first through
 * setMode(0); it always reports itself as dual-channel.
 */
package ultrasound.imaging;

public class DualChannelProbe extends ProbeDelegate {

    public DualChannelProbe( String keyBase ) {
        super( keyBase );
        if( keyBase.startsWith( "SX-3C " ) ) {
            buildDescription("WXP");
            int pos = rawSpec.indexOf(" ");
            // Inserts A or B at the position of rawSpec's first space, so a position of 5 turns
            // SX-3C Q into SX-3CA Q.
            String nameA = keyBase.substring(0, pos) + "A" + keyBase.substring(pos);
            String nameB = keyBase.substring(0, pos) + "B" + keyBase.substring(pos);
            primary = new ChannelAProbe( nameA );
            secondary = new ChannelBProbe( nameB );
            setMode( 0 );
        }
    }

    @Override
    public boolean isDualChannel() {
        return true;
    }

}
