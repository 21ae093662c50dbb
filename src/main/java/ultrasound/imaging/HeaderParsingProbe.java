/*
 * Passes bytes to the base device, then reads bit 0x40 of the third header byte as a 0 or 1 level
 * for the owning scan session.
 */
package ultrasound.imaging;

public class HeaderParsingProbe extends Device {

    protected int headerFlag;

    @Override
    public void onBytes( byte[] input ) {
        super.onBytes( input );
        if ( input.length >= 4 ) {
            // Check for start of frame magic number
            if ( input[ 0 ] == 0x5A && input[ 1 ] == (byte) 0xA5 ) {
                int previousFlag = headerFlag;
                headerFlag = ( ( input[ 2 ] & 0x40 ) != 0 ) ? 1 : 0;
                // headerFlag starts at 0, so setLevel fires only when the bit changes.
                if ( previousFlag != headerFlag ) {
                    ( (ScanSession) owner ).setLevel( headerFlag );
                }
            }
        }
    }

}
