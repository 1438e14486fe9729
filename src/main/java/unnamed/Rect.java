package unnamed;

/**
 * A box on the screen: top-left corner, width and height in pixels.
 */
public class Rect {
    public int x;
    public int y;
    public int w;
    public int h;

    /**
     * Stored as given; nothing checks for negative sizes.
     */
    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
