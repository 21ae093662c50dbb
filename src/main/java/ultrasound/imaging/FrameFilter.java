/*
 * Cleans up 8-bit frames in two parallel pipelines: filterFrame for signed samples and
 * filterFrameUnsigned for unsigned ones. Each runs a median pass, then a five-frame persistence
 * mask, then optional doubling of columns into a 512 stride and of rows, then a 3x3 extreme
 * filter, and finally a blend with the previous output. Every stage treats the frame as lines of a
 * given stride and touches only columns left to right. The signed pipeline keeps its history in
 * stillMasks and previousFrame, and the unsigned one in unsignedStillMasks and previousSmoothed,
 * so calls must arrive one frame at a time in order, and a frame of a new size restarts the
 * history.
 */
package ultrasound.imaging;

import android.util.Log;

import java.util.ArrayList;

public class FrameFilter
{
    /**
     * When set, the line count is bottom/2 - top/2 + 1, and rows are doubled after the column
     * stage. Example: top 0 and bottom 99 give 50 lines, which are upscaled to 99.
     */
    protected boolean halfScale = false;
    /**
     * When set, columns are doubled, and the later stages run on a 512 stride with the caller's
     * full left and right. When clear, everything stays on the 256 stride with the halved column
     * range.
     */
    protected boolean interpolate = true;
    /**
     * Divisor of both blend stages: the older value contributes 1/weight and the new one
     * (weight-1)/weight, so weight must not be zero.
     */
    protected int weight = 2;
    /**
     * Chooses the median settings in both pipelines: 1 gives two 3x3 passes, 2 gives one 5x5 pass,
     * and any other value gives one 3x3 pass.
     */
    protected int mode = 0;
    /**
     * Holds up to five of the most recent persistence masks of the signed pipeline, oldest first.
     */
    private ArrayList<byte[]> stillMasks = new ArrayList();
    /**
     * Last output of blendTemporal, kept as the history for the next signed frame.
     */
    private byte[] previousFrame = null;
    /**
     * Unsigned counterpart of stillMasks, kept apart so the two pipelines never share history.
     */
    private ArrayList<byte[]> unsignedStillMasks = new ArrayList();
    /**
     * Last output of blendAverage, kept as the history for the next unsigned frame.
     */
    private byte[] previousSmoothed = null;

    public void setMode(int mode)
    { this.mode = mode; }

    public void setHalfScale(boolean halfScale)
    { this.halfScale = halfScale; }

    // First pass keeps the 3x3 extreme with the larger magnitude, second pass the value closest to zero
    protected byte[] extremeFilter(byte[] pixels, int lines, int width, int left, int right)
    {
        // Both passes read from a snapshot and write into pixels, so each output is computed from
        // unmodified neighbors. The array is changed in place and returned. Windows are clipped to
        // rows 0 to lines-1 and columns left to right, and columns outside that range are left as
        // they are.
        byte[] snapshot = new byte[pixels.length];
        System.arraycopy(pixels, 0, snapshot, 0, snapshot.length);
        int minimum;
        int maximum;
        int row;
        int col;
        byte value;
        int index;
        for (int y = 0; y < lines; y++)
        {
            for (int x = left; x <= right; x++)
            {
                // Starting both at 0 means a window of only positive values still has minimum 0,
                // and a window of only negative values has maximum 0. Example: the window {-5, 3,
                // 7} gives minimum -5 and maximum 7, and 7 wins. A tie in magnitude goes to
                // maximum.
                minimum = 0;
                maximum = 0;
                for (row = y - 1; row <= y + 1; row++)
                {
                    if ((row >= 0) && (row < lines))
                    {
                        for (col = x - 1; col <= x + 1; col++)
                        {
                            if ((col >= left) && (col <= right))
                            {
                                value = snapshot[(row * width + col)];
                                if (value < minimum) {
                                    minimum = value;
                                }
                                if (value > maximum) {
                                    maximum = value;
                                }
                            }
                        }
                    }
                }
                index = (y * width + x);
                if (Math.abs(minimum) > Math.abs(maximum)) {
                    pixels[index] = (byte) minimum;
                } else {
                    pixels[index] = (byte) maximum;
                }
            }
        }
        // The snapshot is refreshed so the second pass reads the output of the first pass, not the
        // original frame.
        System.arraycopy(pixels, 0, snapshot, 0, pixels.length);
        for (int y = 0; y < lines; y++)
        {
            for (int x = left; x <= right; x++)
            {
                // The starting values -129 and 129 lie beyond every byte, so a side with no values
                // keeps its start and loses the comparison below. A window of only zeros gives
                // maximum 0, which then wins.
                minimum = -129;
                maximum = 129;
                for (row = y - 1; row <= y + 1; row++)
                {
                    if ((row >= 0) && (row < lines))
                    {
                        for (col = x - 1; col <= x + 1; col++)
                        {
                            if ((col >= left) && (col <= right))
                            {
                                value = snapshot[(row * width + col)];
                                // Among negative values the one nearest zero is kept, and among
                                // non-negative values the smallest. Example: the window {-3, -6,
                                // 2, 5} gives minimum -3 and maximum 2, and 2 wins because |-3| is
                                // not below |2|. An all-negative window {-4, -6} leaves maximum at
                                // 129 and yields -4.
                                if ((value < 0) && (value > minimum)) {
                                    minimum = value;
                                } else if ((value >= 0) && (value < maximum)) {
                                    maximum = value;
                                }
                            }
                        }
                    }
                }
                index = (y * width + x);
                if (Math.abs(minimum) < Math.abs(maximum)) {
                    pixels[index] = (byte) minimum;
                } else {
                    pixels[index] = (byte) maximum;
                }
            }
        }
        return pixels;
    }

    protected byte[] medianFilter(byte[] pixels, int lines, int width, int left, int right, int passes, int window)
    {
        // Work goes into a copy, so the caller's array is not changed. Each pass reads a snapshot
        // of the previous pass's result.
        byte[] result = new byte[pixels.length];
        System.arraycopy(pixels, 0, result, 0, pixels.length);
        int half = window / 2;
        byte[] snapshot = new byte[pixels.length];
        for (int pass = 0; pass < passes; pass++)
        {
            System.arraycopy(result, 0, snapshot, 0, snapshot.length);
            for (int y = 0; y < lines; y++)
            {
                for (int x = left; x <= right; x++)
                {
                    // 49 slots fit windows up to 7 wide. The clipped window always contains the
                    // center pixel, so count is at least 1.
                    byte[] neighbors = new byte[49];
                    int count = 0;
                    int negatives = 0;
                    int row;
                    int col;
                    for (row = y - half; row <= y + half; row++)
                    {
                        if ((row >= 0) && (row < lines)) {
                            for (col = x - half; col <= x + half; col++)
                            {
                                if ((col >= left) && (col <= right))
                                {
                                    // the row stride is fixed at 256 here, whatever the width
                                    neighbors[count] = snapshot[(row * 256 + col)];
                                    if (neighbors[count] < 0) {
                                        negatives++;
                                    }
                                    count++;
                                }
                            }
                        }
                    }
                    // Bubble sort in signed order puts all the negative values in the first slots,
                    // followed by the non-negative values.
                    for (int sorted = 0; sorted < count - 1; sorted++) {
                        for (int i = 0; i < count - 1 - sorted; i++) {
                            if (neighbors[i] > neighbors[(i + 1)])
                            {
                                byte tmp = neighbors[i];
                                neighbors[i] = neighbors[(i + 1)];
                                neighbors[(i + 1)] = tmp;
                            }
                        }
                    }
                    // median taken on the side of zero that holds the majority
                    byte median;
                    if (negatives > count / 2) {
                        // Example: count 9 with 5 negatives gives 5 > 4, so the result is
                        // neighbors[2], the median of the negative values only.
                        median = neighbors[(negatives / 2)];
                    } else {
                        // Otherwise the result is the median of the non-negative values. Example:
                        // count 9 with 2 negatives gives index 2 + 7/2 = 5.
                        median = neighbors[(negatives + (count - negatives) / 2)];
                    }
                    result[(y * 256 + x)] = median;
                }
            }
        }
        pixels = new byte[pixels.length];
        System.arraycopy(result, 0, pixels, 0, pixels.length);
        return pixels;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    public void setInterpolate(boolean interpolate)
    { this.interpolate = interpolate; }

    byte[] unsignedExtremeFilter(byte[] pixels, int lines, int width, int left, int right)
    {
        // Runs a 3x3 unsigned maximum pass and then a 3x3 minimum pass, each reading a snapshot
        // and writing into pixels in place. Example: along the row 200, 0, 200, the maximum pass
        // turns the 0 into 200 and the minimum pass keeps it, so dark gaps narrower than the
        // window are filled.
        byte[] snapshot = new byte[pixels.length];
        System.arraycopy(pixels, 0, snapshot, 0, pixels.length);
        for (int y = 0; y < lines; y++)
        {
            for (int x = left; x <= right; x++)
            {
                int maximum = 0;
                for (int row = y - 1; row <= y + 1; row++)
                {
                    if ((row >= 0) && (row < lines)) {
                        for (int pos = x - 1; pos <= x + 1; pos++) {
                            if ((pos >= left) && (pos <= right))
                            {
                                byte value = snapshot[(row * width + pos)];
                                // Both sides are masked with 0xFF so bytes compare as 0 to 255.
                                // maximum holds the signed byte and is masked again at each
                                // comparison.
                                if ((value & 0xFF) > (maximum & 0xFF)) {
                                    maximum = value;
                                }
                            }
                        }
                    }
                }
                pixels[(y * width + x)] = ((byte)maximum);
            }
        }
        System.arraycopy(pixels, 0, snapshot, 0, pixels.length);
        for (int y = 0; y < lines; y++) {
            for (int x = left; x <= right; x++)
            {
                // Starting at 255 means a window holding only 255 (stored as -1) keeps 255, which
                // casts back to the same byte.
                int minimum = 255;
                for (int row = y - 1; row <= y + 1; row++)
                {
                    if ((row >= 0) && (row < lines)) {
                        for (int pos = x - 1; pos <= x + 1; pos++) {
                            if ((pos >= left) && (pos <= right))
                            {
                                int value = snapshot[(row * width + pos)];
                                if ((value & 0xFF) < (minimum & 0xFF)) {
                                    minimum = value;
                                }
                            }
                        }
                    }
                }
                pixels[(y * width + x)] = ((byte)minimum);
            }
        }
        return pixels;
    }

    protected byte[] unsignedMedianFilter(byte[] pixels, int lines, int width, int left, int right, int passes, int window)
    {
        // Unlike medianFilter, this method writes into pixels itself and returns that same array,
        // and it indexes rows by width rather than by 256.
        int half = window / 2;
        byte[] snapshot = new byte[pixels.length];
        for (int pass = 0; pass < passes; pass++)
        {
            System.arraycopy(pixels, 0, snapshot, 0, pixels.length);
            for (int y = 0; y < lines; y++) {
                for (int x = left; x <= right; x++)
                {
                    byte[] neighbors = new byte[49];
                    int count = 0;
                    for (int row = y - half; row <= y + half; row++) {
                        if ((row >= 0) && (row < lines)) {
                            for (int col = x - half; col <= x + half; col++) {
                                if ((col >= left) && (col <= right))
                                {
                                    neighbors[count] = snapshot[(row * width + col)];
                                    count++;
                                }
                            }
                        }
                    }
                    for (int sorted = 0; sorted < count - 1; sorted++) {
                        for (int i = 0; i < count - 1 - sorted; i++) {
                            if ((neighbors[i] & 0xFF) > (neighbors[(i + 1)] & 0xFF))
                            {
                                byte tmp = neighbors[i];
                                neighbors[i] = neighbors[(i + 1)];
                                neighbors[(i + 1)] = tmp;
                            }
                        }
                    }
                    // count/2 picks the upper middle value when count is even. Example: at a
                    // corner a 3x3 window holds 4 pixels, so the result is index 2 of the sorted
                    // four.
                    pixels[(y * width + x)] = neighbors[(count / 2)];
                }
            }
        }
        return pixels;
    }

    byte[] blendTemporal(byte[] pixels, int lines, int width, int left, int right)
    {
        // The first frame, or a frame whose length differs from the history, is stored as the
        // history by reference and returned unchanged.
        if ((previousFrame == null) || (previousFrame.length != pixels.length))
        {
            previousFrame = pixels;
            return pixels;
        }
        // Columns outside left to right stay 0 in this new array.
        byte[] result = new byte[pixels.length];
        for (int line = 0; line < lines; line++) {
            for (int element = left; element <= right; element++)
            {
                int index = (line * width + element);
                // Same-sign pixels jump at once to a value further from zero but fall back
                // gradually. Example with weight 2: new 40 and previous 100 give 40*1/2 + 100/2 =
                // 70.
                if ((pixels[index] > 0) && (previousFrame[index] > 0))
                {
                    if (pixels[index] > previousFrame[index]) {
                        result[index] = pixels[index];
                    } else {
                        result[index] = ((byte)(pixels[index] * (weight - 1) / weight + previousFrame[index] / weight));
                    }
                }
                else if ((pixels[index] < 0) && (previousFrame[index] < 0))
                {
                    if (pixels[index] < previousFrame[index]) {
                        result[index] = pixels[index];
                    } else {
                        result[index] = ((byte)(pixels[index] * (weight - 1) / weight + previousFrame[index] / weight));
                    }
                }
                else if (pixels[index] == 0) {
                    // A zero pixel decays the previous value by 1/weight. Example: previous -60
                    // with weight 2 gives -30.
                    result[index] = ((byte)(previousFrame[index] / weight));
                } else {
                    // Opposite signs, or a nonzero pixel after a zero one, take the new value
                    // directly.
                    result[index] = pixels[index];
                }
            }
        }
        previousFrame = result;
        return result;
    }

    protected byte[] blendAverage(byte[] pixels, int lines, int width, int left, int right)
    {
        if ((previousSmoothed == null) || (previousSmoothed.length != pixels.length))
        {
            previousSmoothed = pixels;
            return pixels;
        }
        byte[] result = new byte[pixels.length];
        for (int line = 0; line < lines; line++) {
            for (int element = left; element <= right; element++)
            {
                int index = (line * width + element);
                // Brighter unsigned values are taken at once and darker ones blend. Example with
                // weight 2: new 60 and previous 200 give 30 + 100 = 130. There is no special case
                // for zero here.
                if ((pixels[index] & 0xFF) > (previousSmoothed[index] & 0xFF)) {
                    result[index] = pixels[index];
                } else {
                    result[index] = ((byte)((pixels[index] & 0xFF) * (weight - 1) / weight + (previousSmoothed[index] & 0xFF) / weight));
                }
            }
        }
        previousSmoothed = result;
        return result;
    }

    protected byte[] upscaleRows(byte[] pixels, int lines, int width, int left, int right)
    {
        int newLines = lines * 2 - 1;
        byte[] result = new byte[newLines * width];
        for (int line = 0; line < lines; line++) {
            for (int element = left; element <= right; element++) {
                result[(line * 2 * width + element)] = pixels[(line * width + element)];
            }
        }
        for (int line = 1; line < newLines; line += 2) {
            for (int element = left; element <= right; element++) {
                // Each neighbor is halved before adding, truncating toward zero. So 3 and 3 give 1
                // + 1 = 2, and -3 and -4 give -1 + -2 = -3. The sum of two halves stays within the
                // byte range.
                result[(line * width + element)] = ((byte)(result[((line - 1) * width + element)] / 2 + result[((line + 1) * width + element)] / 2));
            }
        }
        return result;
    }

    protected byte[] upscaleColumns(byte[] pixels, int lines, int width, int left, int right)
    {
        // Column e moves to 2e in a stride of twice the width, and odd columns from 2*left+1 to
        // 2*right-1 take the average of their two neighbors. Example: with left 10 and right 12,
        // the originals land at 20, 22 and 24, columns 21 and 23 are filled, and column 2*right+1
        // stays 0.
        int newWidth = width * 2;
        byte[] result = new byte[lines * newWidth];
        for (int line = 0; line < lines; line++) {
            for (int element = left; element <= right; element++) {
                result[(line * width * 2 + element * 2)] = pixels[(line * width + element)];
            }
            for (int element = left * 2 + 1; element < right * 2; element += 2) {
                int index = line * width * 2 + element;
                result[index] = ((byte)(result[(index - 1)] / 2 + result[(index + 1)] / 2));
            }
        }
        return result;
    }

    protected byte[] upscaleRowsUnsigned(byte[] pixels, int lines, int width, int left, int right)
    {
        int newLines = lines * 2 - 1;
        byte[] result = new byte[newLines * width];
        for (int line = 0; line < lines; line++) {
            for (int element = left; element <= right; element++) {
                result[(line * 2 * width + element)] = pixels[(line * width + element)];
            }
        }
        for (int line = 1; line < newLines; line += 2) {
            for (int element = left; element <= right; element++) {
                // The unsigned values are summed before halving, so 255 and 1 give 128, where
                // signed halving would give 0.
                result[(line * width + element)] = ((byte)(((result[((line - 1) * width + element)] & 0xFF) + (result[((line + 1) * width + element)] & 0xFF)) / 2 & 0xFF));
            }
        }
        return result;
    }

    protected byte[] upscaleColumnsUnsigned(byte[] pixels, int lines, int width, int left, int right)
    {
        int newWidth = width * 2;
        byte[] result = new byte[lines * newWidth];
        for (int line = 0; line < lines; line++) {
            for (int element = left; element <= right; element++) {
                result[(line * width * 2 + element * 2)] = pixels[(line * width + element)];
            }
            for (int element = left * 2 + 1; element < right * 2; element += 2) {
                int index = line * width * 2 + element;
                // As in upscaleRowsUnsigned, the unsigned neighbors are summed and then halved, so
                // 200 and 100 give 150.
                result[index] = ((byte)(((result[(index - 1)] & 0xFF) + (result[(index + 1)] & 0xFF)) / 2 & 0xFF));
            }
        }
        return result;
    }

    protected byte[] stillFilter(byte[] pixels, int lines, int width, int left, int right)
    {
        // A pixel counts as set when its signed value is at least 2 away from zero. The mask
        // covers all lines*width indices, not just columns left to right.
        byte[] mask = new byte[pixels.length];
        int index;
        for (index = 0; index < lines * width; index++) {
            if ((pixels[index] <= -2) || (pixels[index] >= 2)) {
                mask[index] = 1;
            } else {
                mask[index] = 0;
            }
        }
        // A change in frame size drops the old masks, because their indices would no longer line
        // up.
        if ((stillMasks.size() > 0) && (stillMasks.get(0).length != mask.length)) {
            stillMasks.clear();
        }
        stillMasks.add(mask);
        while (stillMasks.size() > 5) {
            stillMasks.remove(0);
        }
        // Until five masks are held, the frame passes through unchanged as the same array.
        if (stillMasks.size() < 5) {
            return pixels;
        }
        mask = new byte[lines * width];
        System.arraycopy(pixels, 0, mask, 0, lines * width);

        // clear pixels that were set in fewer than three of the last five masks
        for (int i = 0; i < mask.length; i++)
        {
            // A pixel set in three of the five masks, for example frames 1, 3 and 4, totals 3 and
            // keeps its value. A pixel under the threshold in the current frame can also survive
            // if it was set in three earlier masks.
            int total = 0;
            for (int frame = 0; frame < 5; frame++) {
                total += stillMasks.get(frame)[i];
            }
            if (total < 3) {
                mask[i] = 0;
            }
        }
        return mask;
    }

    protected byte[] unsignedStillFilter(byte[] pixels, int lines, int width, int left, int right)
    {
        byte[] mask = new byte[pixels.length];
        int index;
        for (index = 0; index < lines * width; index++) {
            // The test is on signed bytes, so unsigned 0, 1 and 255 count as unset, while 2 to 254
            // count as set.
            if ((pixels[index] >= 2) || (pixels[index] <= -2)) {
                mask[index] = 1;
            } else {
                mask[index] = 0;
            }
        }
        if ((unsignedStillMasks.size() > 0) && (mask.length != unsignedStillMasks.get(0).length)) {
            unsignedStillMasks.clear();
        }
        unsignedStillMasks.add(mask);
        while (unsignedStillMasks.size() > 5) {
            unsignedStillMasks.remove(0);
        }
        if (unsignedStillMasks.size() < 5) {
            return pixels;
        }
        mask = new byte[lines * width];
        System.arraycopy(pixels, 0, mask, 0, mask.length);

        // clear pixels that were set in fewer than three of the last five masks
        for (int i = 0; i < mask.length; i++) {
            int total = 0;
            for (int frame = 0; frame < 5; frame++) {
                total += unsignedStillMasks.get(frame)[i];
            }
            if (total < 3) {
                mask[i] = 0;
            }
        }
        return mask;
    }

    public byte[] filterFrame(byte[] frame, int top, int bottom, int left, int right)
    {
        Log.d("FFF", "LINE: " + top + " -->" + bottom);
        // Example: top 10 and bottom 109 give 100 lines, or with halfScale 54 - 5 + 1 = 50.
        int lines = bottom - top + 1;
        if (halfScale) {
            lines = bottom / 2 - top / 2 + 1;
        }
        int medianPasses = 1;
        int medianWindow = 3;
        // Incoming frames use a 256-byte stride, and medianFilter assumes this stride whatever
        // width is passed.
        int width = 256;
        if (mode == 1)
        {
            medianPasses = 2;
            medianWindow = 3;
        }
        else if (mode == 2)
        {
            medianPasses = 1;
            medianWindow = 5;
        }
        // the stages before column upscaling work on half the horizontal range
        int halfLeft = left / 2;
        int halfRight = right / 2;

        // The signed median returns a copy, so this stage does not modify the caller's frame.
        frame = medianFilter(frame, lines, width, halfLeft, halfRight, medianPasses, medianWindow);
        frame = stillFilter(frame, lines, width, halfLeft, halfRight);
        if (interpolate)
        {
            // upscaleColumns still takes the halved range, because it reads the 256-stride input.
            frame = upscaleColumns(frame, lines, width, halfLeft, halfRight);
            width = 512;
        }
        else
        {
            left = halfLeft;
            right = halfRight;
        }
        if (halfScale)
        {
            // left and right are now columns of the current stride: full-resolution at 512, halved
            // at 256.
            frame = upscaleRows(frame, lines, width, left, right);
            // The line count must be updated here so the extreme filter and the blend see the
            // doubled rows.
            lines = 2 * lines - 1;
        }
        for (int pass = 0; pass < 1; pass++) {
            // Runs after all resizing, so the 3x3 window and the blend work on the final stride
            // and line count.
            frame = extremeFilter(frame, lines, width, left, right);
        }
        // The blended result becomes previousFrame and feeds the next call.
        return blendTemporal(frame, lines, width, left, right);
    }

    public byte[] filterFrameUnsigned(byte[] frame, int top, int bottom, int left, int right)
    {
        int medianPasses = 1;
        int medianWindow = 3;
        int lines = bottom - top + 1;

        int width = 256;
        if (halfScale) {
            lines = bottom / 2 - top / 2 + 1;
        }
        if (mode == 1)
        {
            medianPasses = 2;
            medianWindow = 3;
        }
        else if (mode == 2)
        {
            medianPasses = 1;
            medianWindow = 5;
        }
        // the stages before column upscaling work on half the horizontal range
        int halfLeft = left / 2;
        int halfRight = right / 2;

        // unsignedMedianFilter writes into frame itself, so its return value is not needed. Unlike
        // the signed path, this changes the caller's array.
        unsignedMedianFilter(frame, lines, width, halfLeft, halfRight, medianPasses, medianWindow);
        frame = unsignedStillFilter(frame, lines, width, halfLeft, halfRight);
        if (interpolate)
        {
            frame = upscaleColumnsUnsigned(frame, lines, width, halfLeft, halfRight);
            width = 512;
        }
        else
        {
            left = halfLeft;
            right = halfRight;
        }
        if (halfScale)
        {
            frame = upscaleRowsUnsigned(frame, lines, width, left, right);
            lines = 2 * lines - 1;
        }
        for (int pass = 0; pass < 1; pass++) {
            frame = unsignedExtremeFilter(frame, lines, width, left, right);
        }
        // blendAverage keeps its history apart from blendTemporal's, so signed and unsigned frames
        // can alternate without mixing.
        return blendAverage(frame, lines, width, left, right);
    }
}
