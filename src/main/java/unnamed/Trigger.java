package unnamed;

// SKELETON
public class Trigger extends Actor {
    public static boolean enabled = true;
    public static boolean hideHealthBar = false;
    public static int pendingTarget = 0;
    public static int[] teleportTiles = new int[0];
    public static boolean teleportRequested = false;
    public static int unlockedLevel = 0;
    public static boolean[] switches = new boolean[16];
}
