package unnamed;

import java.io.DataInputStream;

/**
 * The tile map of the current level, read from /bin/map.bin. The file starts with the four
 * tile reference tables all levels share (base refs, base data, decor refs, decor data: byte
 * pairs), then each level in turn: width and height in tiles, and the base, decor and cell
 * layers, one byte a tile (-1 is an empty tile). The cell layer holds each tile's collision code:
 * 0 empty, 1 solid, 3 a platform that can be jumped through from below, 4 a slope rising to the
 * right, 5 a slope rising to the left.
 */
public class TileMap {
    public static final int EMPTY = 0;
    public static final int SOLID = 1;
    public static final int PLATFORM = 3;
    public static final int SLOPE_UP_RIGHT = 4;
    public static final int SLOPE_UP_LEFT = 5;
    private static TileMap instance;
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
    private byte[] cells;
    public byte[] baseSpriteRefs;
    public byte[] baseSpriteData;
    public byte[] decorSpriteRefs;
    public byte[] decorSpriteData;
    public Animation[] sprites;

    /**
     * Lazily creates the one shared map. Each loadMap refills this same object, and Camera.map
     * points at it.
     */
    public static TileMap getInstance() {
        if (instance == null) instance = new TileMap();
        return instance;
    }

    /**
     * Levels are 0-based. If level is not below the stored count, the fields keep what the
     * previous load left.
     */
    public void loadMap(int level, String path) {
        try {
            DataInputStream in = new DataInputStream(TileMap.class.getResourceAsStream(path));
            byte[][] tables = new byte[4][];
            // The four tables are read on every load, even when sharedTiles is already set,
            // because the stream must pass them to reach the levels.
            for (int i = 0; i < 4; i++) {
                tables[i] = new byte[in.readShort()];
                in.readFully(tables[i]);
            }
            // Only the first load's tables are kept; the copies read by later loads are dropped.
            if (sharedTiles == null) sharedTiles = tables;
            baseSpriteRefs = sharedTiles[0];
            baseSpriteData = sharedTiles[1];
            decorSpriteRefs = sharedTiles[2];
            decorSpriteData = sharedTiles[3];
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int w = in.readShort();
                int h = in.readShort();
                if (i != level) {
                    // Skips the three one-byte layers of a level not wanted. For example, a 40 x
                    // 15 level skips 3 * 600 = 1800 bytes.
                    in.skipBytes(3 * w * h);
                    continue;
                }
                width = w;
                height = h;
                // For example, 40 tiles * 16 = 640 pixels.
                pixelWidth = w * tileW;
                pixelHeight = h * tileH;
                baseLayer = new byte[w * h];
                decorLayer = new byte[w * h];
                cells = new byte[w * h];
                in.readFully(baseLayer);
                in.readFully(decorLayer);
                in.readFully(cells);
                break;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sprites = LevelData.animations;
        Camera.map = this;
    }

    /**
     * The shared tile tables are never released here. Only all also drops sprites.
     */
    public void release(boolean all) {
        baseLayer = null;
        decorLayer = null;
        cells = null;
        if (all) {
            sprites = null;
        }
    }

    /**
     * The collision code of a tile. Outside the map the sides and the bottom are solid and the sky
     * is empty.
     */
    public int cellAt(int x, int y) {
        // This is checked before the side test, so a tile above and outside the map is empty, not
        // solid.
        if (y < 0) return EMPTY;
        if (x < 0 || x >= width || y >= height) return SOLID;
        // Row-major. For example, x 3, y 2 in a map 40 wide is index 83.
        return cells[y * width + x];
    }

    /**
     * Creates an effect actor from the level actor linkActorId (a template record of the current
     * level) at the 8.8 position x, y; the caller picks the frame it shows.
     */
    public static Actor spawnEffect(int linkActorId, int x, int y, boolean flip) {
        // The class is set first because activateActor takes no class argument.
        MainCanvas.setActorClass(linkActorId);
        Actor effect = MainCanvas.activateActor(-1, true);
        // No actor could be activated: callers get null and must check for it.
        if (effect == null) return null;
        effect.linkIndex = linkActorId;
        effect.posX = x;
        effect.posY = y;
        effect.direction = flip ? 1 : 0;
        effect.onActivate();
        return effect;
    }
}
