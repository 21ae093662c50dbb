/*
 * When the owning delegate's active channel is reversed, sets bit 0x40 of the third header byte if
 * reverseFlag is true and clears it otherwise; null headers pass unchanged.
 */
package ultrasound.imaging;

public class ReverseFlagProbe extends SwitchableProbe {

    private boolean reverseFlag;

    @Override
    public byte[] buildHeader( int counter ) {
        byte[] result = super.buildHeader( counter );
        if ( ((ProbeDelegate) owner).active.isReversed() ) {
            if ( result != null ) {
                if ( reverseFlag ) {
                    result[2] |= 0x40;
                } else {
                    result[2] &= ~(0x40);
                }
            }
        }
        return result;
    }

}
