package action_media.ekiosk.util.common;

/**
 * Width and height of a bitmap. The getters return float so that callers dividing one size by
 * another get a fractional scale rather than an integer quotient.
 */
public class Size {
    private final float width;
    private final float height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
