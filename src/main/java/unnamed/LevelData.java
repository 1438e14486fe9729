package unnamed;

// SKELETON
public class LevelData {
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static short[] classIds;
    public static int animationCount;
    public static Animation[] animations;
    public static SpriteSheet[] spriteSheets;
    public static short portraitAnimation = -1;
    public static short iconAnimation = 1;
    public static int flags;
    public static short[][] textStyles;
    public static String[] choiceTexts;
    public static short[][] choiceSigns;
    public static String[][] choiceOptions;
    public static short[][][] choiceData;
    public static int[] choiceResults;
    public static int routeCount;
    public static int[] routeSizes;
    public static short[][] routeActors;
    public static int[] routeLengths;
    public static short[][][] routeData;
    private static LevelData instance;

    public static LevelData getInstance() {
        if (instance == null) instance = new LevelData();
        return instance;
    }
    public void reset() { }
    public void clearAll() { }
    public void load() { }
    public void loadLevel(int level) { }
}
