package unnamed;

import java.io.DataInputStream;

/**
 * Loads animations and their sheets from /bin/animation.bin: a sheet count and the sheets' image
 * names, then an animation count and, for each, its sheet, frames and actions. Levels load only
 * the animations they name; the shared ones (player, icons, portraits, effects) stay loaded.
 */
public class AnimationSet {
    public static SpriteSheet[] sheets;
    /**
     * Animations loaded for every level and never freed.
     */
    private static final int[] shared = { 0, 1, 2, 3 };
    // Per level (tools/make_levels.py): tiles 4, 5 and the actors' animations: npc 6, monster 7,
    // door 8, waypoint 9, pickup 10, switch 11, boss 12.
    private static final int[][] levels = {
        { 4, 5, 6, 7, 8, 10 },
        { 4, 5, 7, 8, 9, 11 },
        { 4, 5, 7, 8, 12 },
        { 4, 5, 6, 8 },
        { 4, 5, 8, 10 },
    };

    /**
     * Binds the sheets animations draw from; cheap, as it runs before every menu drawing.
     */
    public static void refresh(SpriteSheet[] bound) {
        sheets = bound;
    }

    /**
     * Every level gets the same shared list.
     */
    public static int[] sharedIndices(int level) {
        return shared;
    }

    public static void loadShared(int[] indices, Animation[] anims, SpriteSheet[] sheetList) {
        loadFromFile("/bin/animation.bin", indices, anims, sheetList);
    }

    public static int[] levelIndices(int level) {
        // Levels past the table wrap around it. Example: level 2 gives 0, 1, 2, 3, 4, 5, 7, 8, 12.
        int[] own = levels[level % levels.length];
        int[] all = new int[shared.length + own.length];
        System.arraycopy(shared, 0, all, 0, shared.length);
        System.arraycopy(own, 0, all, shared.length, own.length);
        return all;
    }

    /**
     * Reads the animations listed in indices that are not loaded yet, with the sheets they use.
     */
    public static void loadFromFile(String path, int[] indices, Animation[] anims, SpriteSheet[] sheetList) {
        try {
            DataInputStream in = new DataInputStream(AnimationSet.class.getResourceAsStream(path));
            int sheetCount = in.readShort();
            String[] names = new String[sheetCount];
            for (int i = 0; i < sheetCount; i++) names[i] = in.readUTF();
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                // Each record has to be read in full even when skipped, since records follow each
                // other without offsets.
                int sheet = in.readShort();
                short[] frames = new short[in.readShort() * 6];
                for (int j = 0; j < frames.length; j++) frames[j] = in.readShort();
                short[][] actions = new short[in.readShort()][];
                for (int j = 0; j < actions.length; j++) {
                    actions[j] = new short[in.readShort() * 2];
                    for (int k = 0; k < actions[j].length; k++) actions[j][k] = in.readShort();
                }
                if (anims[i] != null || !listed(indices, i)) continue;
                anims[i] = new Animation(sheet, frames, actions);
                // A sheet image is loaded once, by the first loaded animation that uses it.
                if (sheetList[sheet] == null) sheetList[sheet] = new SpriteSheet(GameUtil.loadImage(names[sheet]));
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean listed(int[] indices, int index) {
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == index) return true;
        }
        return false;
    }
}
