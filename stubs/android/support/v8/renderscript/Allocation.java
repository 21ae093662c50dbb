/*
 * Keeps each allocation's cells in a Java byte[] or int[] on the heap, unlike the library, which
 * holds them in RenderScript memory. Copies are System.arraycopy calls. A bitmap allocation gets a
 * 32-bit int element here, where the library uses RGBA_8888.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in (see RenderScript): the cells of a Type in a Java array, index x + y * X; U8 in a
 * byte[], 32-bit elements in an int[]; a bitmap allocation holds ARGB ints.
 */
public class Allocation {
    private final Type type;
    private final byte[] bytes;
    private final int[] ints;

    private Allocation(Type type) {
        this.type = type;
        bytes = type.element.bytes ? new byte[type.getCount()] : null;
        ints = type.element.bytes ? null : new int[type.getCount()];
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(new Type(e, count, 1));
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation a = new Allocation(new Type(new Element(false), b.getWidth(), b.getHeight()));
        b.getPixels(a.ints, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return a;
    }

    public Type getType() {
        return type;
    }

    private int[] ints() {
        if (ints == null) throw new IllegalArgumentException("32 bit array given for an 8 bit element");
        return ints;
    }

    private byte[] bytes() {
        if (bytes == null) throw new IllegalArgumentException("8 bit array given for a 32 bit element");
        return bytes;
    }

    public void copy1DRangeFrom(int off, int count, int[] d) {
        System.arraycopy(d, 0, ints(), off, count);
    }

    public void copy1DRangeFrom(int off, int count, byte[] d) {
        System.arraycopy(d, 0, bytes(), off, count);
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, byte[] d) {
        for (int y = 0; y < h; y++) {
            System.arraycopy(d, y * w, bytes(), (yoff + y) * type.x + xoff, w);
        }
    }

    public void copy2DRangeTo(int xoff, int yoff, int w, int h, byte[] d) {
        for (int y = 0; y < h; y++) {
            System.arraycopy(bytes(), (yoff + y) * type.x + xoff, d, y * w, w);
        }
    }

    public void copyFrom(int[] d) {
        copy1DRangeFrom(0, type.getCount(), d);
    }

    public void copyFrom(byte[] d) {
        copy1DRangeFrom(0, type.getCount(), d);
    }

    public void copyTo(int[] d) {
        System.arraycopy(ints(), 0, d, 0, type.getCount());
    }

    public void copyTo(byte[] d) {
        System.arraycopy(bytes(), 0, d, 0, type.getCount());
    }

    public void copyTo(Bitmap b) {
        b.setPixels(ints(), 0, type.x, 0, 0, type.x, type.y);
    }
}
