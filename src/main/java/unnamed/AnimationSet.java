package unnamed;

// SKELETON
public class AnimationSet {
    public static void refresh(SpriteSheet[] sheets) { }
    public static int[] sharedIndices(int level) { return new int[0]; }
    public static void loadShared(int[] indices, Animation[] anims, SpriteSheet[] sheets) { }
    public static int[] levelIndices(int level) { return new int[0]; }
    public static void loadFromFile(String path, int[] indices, Animation[] anims, SpriteSheet[] sheets) { }
}
