package unnamed;

// SKELETON
public class EventFlags {
    public static boolean active;
    public static int moveCount;
    public static int actionCount;
    public static Actor current;
    public static short[][] scripts;
    public static short[] scriptData;
    public static String[] texts;
    public static short[][] textSigns;
    public static int[] values = new int[64];
    public static byte[] types = new byte[64];

    public static void init() { }
    public static void loadLevel(int level) { }
    public static void update() { }
    public static Actor findActor(short id) { return null; }
    public static boolean stepMoves() { return false; }
    public static boolean stepActions() { return false; }
    public static void grantReward(int questId) { }
}
