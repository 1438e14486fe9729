package unnamed;

import java.io.DataInputStream;

/**
 * Game data read from files. load() reads /bin/data.bin at start-up: the animation and sheet
 * counts, the portrait and icon animations, the class id of each actor template, the text styles
 * and the choices. loadLevel() reads one level of /bin/level.bin: its name, flags, actor records
 * and routes.
 *
 * An actor record is RECORD_SIZE shorts: [0] template, [1] animation, [2] flags (0x02 created
 * only when forced, 0x04 always active, 0x08 visible, 0x10 persistent, 0x40 with 0x02 cleared on
 * leaving the view, 0x80 dead), [3] state, [4] script started by the actor (-1 none), [5] and [6]
 * parameters, [7] direction (0 right, 1 left), [8] and [9] position in pixels, [10..13] the box
 * in which the actor is active (left, top, right, bottom), [14] a parameter, [15] property 15
 * (Actor.getProperty(16399)), [16] hit points.
 */
public class LevelData {
    public static final int RECORD_SIZE = 17;
    private static LevelData instance;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static short[] classIds;
    public static int animationCount;
    public static Animation[] animations;
    public static SpriteSheet[] spriteSheets;
    public static short portraitAnimation = -1;
    public static short iconAnimation;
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

    public static LevelData getInstance() {
        if (instance == null) instance = new LevelData();
        return instance;
    }

    /**
     * This clears only the counts and keeps the arrays. A count of 0 leaves nothing to walk.
     */
    public void reset() {
        actorCount = 0;
        flags = 0;
        routeCount = 0;
    }

    /**
     * After this, load() must run again before anything uses animations, sheets or class ids.
     */
    public void clearAll() {
        animations = null;
        spriteSheets = null;
        classIds = null;
    }

    /**
     * The read order must match the file layout exactly. A failure is printed, and the fields read
     * up to that point keep their new values.
     */
    public void load() {
        try {
            DataInputStream in = new DataInputStream(LevelData.class.getResourceAsStream("/bin/data.bin"));
            animationCount = in.readShort();
            animations = new Animation[animationCount];
            // Only the count is read here. The entries stay null until something fills them.
            spriteSheets = new SpriteSheet[in.readShort()];
            portraitAnimation = in.readShort();
            iconAnimation = in.readShort();
            classIds = readShorts(in);
            textStyles = new short[in.readShort()][];
            for (int i = 0; i < textStyles.length; i++) textStyles[i] = readShorts(in);
            int count = in.readShort();
            choiceTexts = new String[count];
            choiceSigns = new short[count][];
            choiceOptions = new String[count][];
            choiceData = new short[count][][];
            choiceResults = new int[count];
            for (int i = 0; i < count; i++) {
                choiceTexts[i] = in.readUTF();
                choiceSigns[i] = readShorts(in);
                choiceOptions[i] = new String[in.readShort()];
                choiceData[i] = new short[choiceOptions[i].length][];
                for (int j = 0; j < choiceOptions[i].length; j++) {
                    choiceOptions[i][j] = in.readUTF();
                    choiceData[i][j] = readShorts(in);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Levels are indexed from 0. Each level block in the file starts with its own length in bytes
     * as an int.
     */
    public void loadLevel(int level) {
        try {
            DataInputStream in = new DataInputStream(LevelData.class.getResourceAsStream("/bin/level.bin"));
            int count = in.readShort();
            // Skips earlier levels by their stored lengths. The loop also stops at the file's
            // level count.
            for (int i = 0; i < level && i < count; i++) in.skipBytes(in.readInt());
            // This is the length of the wanted block, which is not needed once the stream is
            // already positioned there.
            in.readInt();
            // levelNames must have at least level + 1 entries.
            MainCanvas.levelNames[level] = in.readUTF();
            flags = in.readShort();
            actorCount = in.readShort();
            actorData = new short[actorCount * RECORD_SIZE];
            actorOffsets = new int[actorCount];
            // Records are stored back to back, RECORD_SIZE shorts each, so record i starts at i *
            // 17.
            for (int i = 0; i < actorData.length; i++) actorData[i] = in.readShort();
            for (int i = 0; i < actorCount; i++) actorOffsets[i] = i * RECORD_SIZE;
            routeCount = in.readShort();
            routeLengths = new int[routeCount];
            routeSizes = new int[routeCount];
            routeActors = new short[routeCount][];
            routeData = new short[routeCount][][];
            for (int r = 0; r < routeCount; r++) {
                routeLengths[r] = in.readShort();
                routeSizes[r] = in.readShort();
                routeActors[r] = new short[routeSizes[r]];
                routeData[r] = new short[routeSizes[r]][];
                for (int j = 0; j < routeSizes[r]; j++) {
                    routeActors[r][j] = in.readShort();
                    routeData[r][j] = readShorts(in);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even when the read fails, sized by whatever actorCount was last set.
        MainCanvas.actorSlots = new short[actorCount];
        MainCanvas.actorTileMasks = new long[actorCount];
    }

    // A count, then that many shorts.
    static short[] readShorts(DataInputStream in) throws Exception {
        // The count is a signed short, so a negative value throws NegativeArraySizeException.
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) values[i] = in.readShort();
        return values;
    }
}
