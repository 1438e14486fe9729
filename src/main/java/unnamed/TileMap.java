package unnamed;

// SKELETON
public class TileMap {
    public static byte[][] sharedTiles;
    public int width;
    public int height;
    public int pixelWidth;
    public int pixelHeight;
    public int tileW = 16;
    public int tileH = 16;
    public int layerCount = 3;
    public byte[] baseLayer;
    public byte[] decorLayer;
    public byte[] baseSpriteRefs;
    public byte[] baseSpriteData;
    public byte[] objectSpriteRefs;
    public byte[] objectSpriteData;
    public Animation[] sprites;

    public static TileMap getInstance() { return new TileMap(); }
    public void loadMap(int level, String path) { }
    public void release(boolean all) { }
    public int cellAt(int x, int y) { return 0; }
    public static Actor spawnEffect(int linkActorId, int x, int y, boolean flip) { return null; }
}
