package ultrasound.imaging;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

/**
 * The scan-conversion table (the script field lost with the .rs sources), in plain Java: one cell
 * of CELL ints per output pixel, X fastest: source line, source sample, and the weights of the next
 * line and the next sample in 1/256; line -1 marks a pixel outside the scan.
 */
public class LookupTable {
    /**
     * Ints per output pixel; every reader steps by this.
     */
    static final int CELL = 4;

    private final Allocation allocation;

    private LookupTable(Allocation allocation) {
        this.allocation = allocation;
    }

    public static LookupTable create2D(RenderScript rs, int w, int h) {
        // Width is w * CELL ints, so a 100 x 50 image needs a 400 x 50 I32 allocation.
        return new LookupTable(Allocation.createTyped(rs, Type.createXY(rs, Element.I32(rs), w * CELL, h)));
    }

    public Allocation getAllocation() {
        return allocation;
    }
}
