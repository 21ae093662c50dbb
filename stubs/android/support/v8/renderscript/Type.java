package android.support.v8.renderscript;

/**
 * Stand-in (see RenderScript): an element and a size of X by Y cells, X fastest.
 */
public class Type {
    final Element element;
    final int x;
    final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public static Type createX(RenderScript rs, Element e, int x) {
        return new Type(e, x, 1);
    }

    public static Type createXY(RenderScript rs, Element e, int x, int y) {
        return new Type(e, x, y);
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getCount() {
        return x * y;
    }
}
