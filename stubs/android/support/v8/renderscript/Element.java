package android.support.v8.renderscript;

/**
 * Stand-in (see RenderScript): the type of one cell; U8 cells are held as bytes, the 32-bit ones
 * (I32, U32, and a bitmap's ARGB pixels) as ints.
 */
public class Element {
    final boolean bytes;

    Element(boolean bytes) {
        this.bytes = bytes;
    }

    public static Element U8(RenderScript rs) {
        return new Element(true);
    }

    public static Element I32(RenderScript rs) {
        return new Element(false);
    }

    public static Element U32(RenderScript rs) {
        return new Element(false);
    }
}
