package unnamed;

/**
 * Player settings. While muted, scrolls cannot be used to teleport.
 */
public class Settings {
    /**
     * Starts false, so scrolls can teleport until something sets it true.
     */
    public static boolean muted = false;
}
