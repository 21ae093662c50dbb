package ultrasound.imaging;

import java.lang.reflect.Array;
import java.nio.IntBuffer;

/**
 * Median Smoothing Filter
 *
 */

public class MedianSmoothingFilter extends PacketBuilder {

    /**
     * Each history layer holds one frame as 0 or 1 per pixel, so the five layers sum to at most 5
     * and a byte sum cannot overflow.
     */
    protected final int layerCount = 5; //number of frames kept for persistence
    protected byte[][] signedHistory;  //Enables applySignedPersistence()
    protected byte[][] unsignedHistory;  //Enables applyUnsignedPersistence()

    public MedianSmoothingFilter() {
        super();
        // Each history layer covers 32 rows of 512 samples, the same 16384 entries the persistence
        // loops walk through.
        signedHistory = (byte[][]) Array.newInstance(byte.class, new int[]{layerCount, 512 * 32});
        unsignedHistory = (byte[][]) Array.newInstance(byte.class, new int[]{layerCount, 512 * 32});
    }

    // Mirrors a line index
    protected int flipIndex( int index ) {
        // With 128 lines, index 0 maps to 127 and 127 maps to 0. An index equal to lines maps to
        // -1.
        return owner.settings.lines - 1 - index;
    }
    @Override
    public int getFocusIndex() {
        // The inherited focus index is mirrored like a line index, so with 128 lines an index of 100
        // becomes 27.
        return flipIndex(super.getFocusIndex());
    }
    @Override
    protected byte[] medianFilter(byte[] image, int rows, int startCol, int endCol) {
        // Starts as a copy of the input, so pixels outside the filtered rows and the skipped odd
        // columns keep their input values.
        byte[] output = new byte[image.length];
        int x, y;
        int i = 0;
        int count;
        for (x = 0; x < output.length; x++) output[x] = image[x];
        byte[] buffer = new byte[image.length];

        int len = owner.settings.samples;
        int repeat = 1;

        for (int cycle = 0; cycle < repeat; cycle++) {

            // Neighbours are read from a snapshot of the previous pass, so pixels already written
            // in this pass do not feed later medians.
            for (x = 0; x < output.length; x++) buffer[x] = output[x];

            // Only the first 16 rows are filtered, and only every second sample from startCol to
            // endCol inclusive.
            for (y = 0; y < 16; y++)
            for (x = startCol; x <= endCol; x += 2) {

                int index = 1;
                // At most five values are collected, so only the first five of the 49 slots are
                // ever used.
                byte[] neighbors = new byte[49];
                int negativesCount = 0;

                //find pixels to compare
                neighbors[0] = buffer[y * 512 + x];
                if (neighbors[0] < 0) negativesCount++;
                if (y - 1 >= 0) {
                    neighbors[index] = buffer[(y-1) * 512 + x];
                    if (neighbors[index] < 0) negativesCount++;
                    index++;
                }
                if (y + 1 <= 127) {
                    neighbors[index] = buffer[(y+1) * 512 + x];
                    if (neighbors[index] < 0) negativesCount++;
                    index++;
                }
                // The side neighbours come from row y + 1, not row y, and they are two samples
                // away to match the column stride.
                if (x - 2 >= startCol) {
                    neighbors[index] = buffer[(y + 1) * 512 + (x - 2)];
                    if (neighbors[index] < 0) negativesCount++;
                    index++;
                }
                if (x + 2 <= endCol) {
                    neighbors[index] = buffer[(y + 1) * 512 + (x + 2)];
                    if (neighbors[index] < 0) negativesCount++;
                    index++;
                }

                count=index;

                //sort neighbours
                i = 1;
                // A bubble sort over the first count entries puts the signed bytes in ascending
                // order, so negative values come first.
                for (count = index; i < count; i ++) {
                    for (int j = 0; j < count - i; j++)
                    if (neighbors[j] > neighbors[j + 1]) {
                        byte temp = neighbors[j];
                        neighbors[j] = neighbors[j + 1];
                        neighbors[j + 1] = temp;
                    }
                }

                // median of the negative values if they are more than half, else median of the rest
                output[y * len + x] = ( negativesCount > count / 2 )
                        ? neighbors[negativesCount / 2]
                        : neighbors[negativesCount + (count - negativesCount) / 2];

            }
        }

        // Persistence then clears pixels that were not strong in at least 3 of the last 5 frames.
        return applySignedPersistence( output );
    }

    @Override
    protected byte[] medianFilterUnsigned(byte[] image, int rows, int startCol, int endCol) {
        // The unsigned version runs the same neighbourhood median, but it keeps no separate count
        // of negative values.
        byte[] output = new byte[image.length];
        byte median;
        int x,y,i;
        int count;
        int index;

        for (x = 0; x < output.length; x++) output[x] = image[x];

        byte[] previous = new byte[image.length];
        int len = owner.settings.samples;
        int repeat = 1;

        for (int cycle = 0; cycle < repeat; cycle++) {

            for (x = 0; x < output.length; x++) previous[x] = output[x];

            for (y = 0; y < 16; y++)
            for (x = startCol; x <= endCol; x += 2) {

                index=1;
                IntBuffer[] buffer = new IntBuffer[1];
                // Sign-extended bytes are stored as ints, so the sort below masks them to compare
                // values from 128 to 255 as unsigned.
                buffer[0] = IntBuffer.allocate( 49 );

                //find pixels to compare
                buffer[0].put(previous[y * 512 + x]);
                if (y - 1 >= 0) {
                    buffer[0].put(previous[(y-1) * 512 + x]);
                    index++;
                }
                if (y + 1 <= 127) {
                    buffer[0].put(previous[(y+1) * 512 + x]);
                    index++;
                }
                if (x - 2 >= startCol) {
                    buffer[0].put(previous[(y + 1) * 512 + (x - 2)]);
                    index++;
                }
                if (x + 2 <= endCol) {
                    buffer[0].put(previous[(y + 1) * 512 + (x + 2)]);
                    index++;
                }

                count=index;
                //sort neighbours
                i = 1;
                for (count = index; i < count; i ++) {
                    for (int j = 0; j < count - i; j++)
                    if ((buffer[0].get(j) & 0xff) > (buffer[0].get( j + 1 ) & 0xff)) {
                        int temp = buffer[0].get(j);
                        buffer[0].put(j,buffer[0].get(j + 1));
                        buffer[0].put(j + 1,temp);
                    }
                }

                // With five neighbours the median is entry 2. With two neighbours it is the larger
                // one, entry 1.
                index = count / 2;
                median = (byte) (buffer[0].get(index) & 0x000000ff);
                output[y * len + x] = median;
            }

        }
        // This uses its own history set, so the signed and unsigned filters never mix each other's
        // frames.
        return applyUnsignedPersistence( output );
    }

    // Mirrors the crop range and applies it only when it spans 32 to 64 lines
    @Override
    public void setCropRange( int startLine, int stopLine ) {
        // Both ends are mirrored and swapped, so a range that rises before flipping still rises
        // after it.
        int flippedStart = flipIndex(stopLine);
        stopLine = flipIndex(startLine);
        startLine = flippedStart;

        // Both ends are rounded toward zero to an even number, which keeps them on the even-column
        // grid.
        startLine = startLine/2*2;
        stopLine = stopLine/2*2;
        int lineCount = stopLine - startLine + 1;

        // The inclusive count must be between 32 and 64, otherwise the call does nothing and the
        // previous crop stays.
        if ( lineCount < 32 ) return;
        if ( lineCount > 64 ) return;
        super.setCropRange(startLine, stopLine);
    }

    protected byte[] applySignedPersistence( byte[] image ) {

        //moves back the history layers to make room for the newest frame
        for (int i = 0; i < layerCount-1; i++) {
            // Layers shift down one place, so layer 0 drops the oldest frame and layer 4 is freed
            // for the newest.
            System.arraycopy(signedHistory[i + 1], 0, signedHistory[i], 0, 512*32);
        }

        //store the newest frame as 1 where the value is 2 or more, or -2 or less, else 0
        for (int i = 0; i < 512*32; i++) {
            if (((image[i] < 2) && (image[i] > -2))) signedHistory[4][i] = 0;
            else signedHistory[4][i] = 1;
        }

        //adds up each layer of the stack
        for (int i = 0; i < 512*32; i++) {
            byte sum = 0;
            for (int j = 0; j < layerCount; j++) {
                sum += signedHistory[j][i];
            }
            // A pixel survives only if it was marked in 3 or more of the 5 layers, for example
            // marks of 1,0,1,1,0 give a sum of 3 and it is kept.
            if (sum < 3) //if sum of layers is less than 3, clear the pixel
                image[i] = 0;
        }
        return image;
    }

    protected byte[] applyUnsignedPersistence( byte[] image ) {

        //moves back the history layers to make room for the newest frame
        for (int i = 0; i < layerCount-1; i++) {
            // This works the same as applySignedPersistence but uses unsignedHistory.
            System.arraycopy(unsignedHistory[i + 1], 0, unsignedHistory[i], 0, 512*32);
        }

        //store the newest frame as 1 where the value is 2 or more, or -2 or less, else 0
        for (int i = 0; i < 512*32; i++) {
            if (((image[i] < 2) && (image[i] > -2))) unsignedHistory[4][i] = 0;
            else unsignedHistory[4][i] = 1;
        }

        //adds up each layer of the stack
        for (int i = 0; i < 512*32; i++) {
            byte sum = 0;
            for (int j = 0; j < layerCount; j++) {
                sum += unsignedHistory[j][i];
            }
            if (sum < 3) //if sum of layers is less than 3, clear the pixel
                image[i] = 0;
        }
        return image;
    }

    // Limits the level to 2 in modes 2 and 3
    @Override
    public void setZoom( int level ) {
        if (( focus == 2 )||( focus == 3 )) {
            // For example, a level of 5 becomes 2, while levels of 2 or below pass through
            // unchanged.
            level = ( level > 2 ) ? 2 : level;
        }
        super.setZoom( level );
    }

    // Always uses color mode 0
    @Override
    public void setColorMode( int colorMode ) {
        colorMode = 0;
        super.setColorMode(colorMode);
    }

    // Start and end are swapped and mirrored
    @Override
    public int getCropEndLine() { return flipIndex(super.getCropStartLine()); }
    @Override
    public int getCropStartLine() {
        return flipIndex(super.getCropEndLine());
    }
    @Override
    public void setFocusIndex( int index ) {
        super.setFocusIndex(flipIndex(index));
    }

    // Always uses color code 0
    @Override
    public void setColorCode( int colorCode ) {
        colorCode = 0;
        super.setColorCode(colorCode);
    }

    @Override
    public int[] getCropLines() {
        int[] lines = super.getCropLines();
        int[] flipped = new int[lines.length];
        for( int i = 0; i < lines.length; i++ ) {
            // The crop lines are reversed as well as mirrored, so rising input lines still rise
            // afterwards.
            flipped[lines.length-1-i] = flipIndex(lines[i]);
        }
        return flipped;
    }
}
