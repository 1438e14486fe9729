package unnamed;

/**
 * Development checks and logging. Failed checks are logged, not thrown.
 */
public class Debug {
    public static boolean trace = false;
    public static boolean logKeys = false;
    public static int activeCount = 0;

    /**
     * A failed check only prints its message, and the game carries on.
     */
    public static void check(boolean ok, String message) {
        if (!ok) {
            log(message);
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void countActivation() {
        activeCount++;
    }
}
