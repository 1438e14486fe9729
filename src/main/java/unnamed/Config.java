package unnamed;

/**
 * Debug switches of the map renderer: noMap draws the collision grid instead of the tiles,
 * showObjects marks the object cells in the tile buffer.
 */
public class Config {
    /**
     * Both off for normal drawing.
     */
    public static boolean noMap = false;
    public static boolean showObjects = false;
}
