package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A thing in a level, loaded from its actor record (LevelData), kept in one of MainCanvas's pool
 * slots while active. Positions are 8.8 fixed point at the middle of the actor's feet. This class
 * also serves the actors with no behaviour of their own: the player's template, NPCs that start a
 * script when the player presses fire beside them, and effects made by TileMap.spawnEffect, which
 * remove themselves after a moment.
 */
public class Actor {
    /**
     * Class id of actors that start their record's script (field 4) when the player presses fire
     * beside them.
     */
    public static final int CLASS_NPC = 1;
    public static final int GRAVITY = 96;
    public static final int MAX_FALL = 1536;
    public static short[] tmpBounds = new short[4];
    public static int sharedCounter;
    // The record fields a persistent actor keeps between visits: flags, x, y, direction, state.
    private static final byte[][] saveLayout = { { 2, 8, 9, 7, 3 }, {} };
    public int actorId = -1;
    public int linkIndex = -1;
    public int slot;
    public int depth;
    public int flags;
    public int posX;
    public int posY;
    public int vx;
    public int vy;
    public boolean onGround;
    public int halfWidth = 8;
    public int height = 16;
    public int direction;
    public int state;
    public int[] vars = new int[40];
    public int routeIndex = -1;
    public int routePhase;
    public boolean moveScripted;
    public boolean actionScripted;
    public int scriptSteps;
    public int scriptDx;
    public boolean blocking;
    public DialogPanel animation;

    /**
     * Writes one field of a level actor's record, so it survives the actor leaving play.
     */
    public static void setActorField(int actorId, short field, int value) {
        if (actorId < 0) return;
        // The value is stored as a short, so anything outside the short range wraps.
        LevelData.actorData[LevelData.actorOffsets[actorId] + field] = (short) value;
    }

    public static byte[][] getSaveLayout() {
        return saveLayout;
    }

    /**
     * The record field of this actor (of its template for an effect).
     */
    public int field(int index) {
        // An effect has no record of its own (actorId -1) and reads its template's record through
        // linkIndex; with neither set, every field reads -1.
        int id = actorId >= 0 ? actorId : linkIndex;
        if (id < 0) return -1;
        return LevelData.actorData[LevelData.actorOffsets[id] + index];
    }

    public int classId() {
        return LevelData.classIds[field(0)];
    }

    /**
     * Loads the actor from its record. Actors created only when forced, and dead ones, refuse.
     */
    public boolean init(short slot, int actorId, boolean force) {
        this.slot = slot;
        this.actorId = actorId;
        vx = 0;
        vy = 0;
        routeIndex = -1;
        moveScripted = false;
        actionScripted = false;
        // With no record to read, the actor keeps its position; vars[0] counts an effect's frames
        // in play.
        if (actorId < 0) {
            flags = 0x08;
            depth = 3;
            vars[0] = 0;
            return true;
        }
        int f = field(2);
        // Flag 0x02 marks an actor made only when forced and 0x80 a dead one. && binds tighter
        // than ||, so a dead actor refuses even when forced.
        if ((f & 0x02) != 0 && !force || (f & 0x80) != 0) return false;
        flags = f;
        state = field(3);
        direction = field(7);
        // Record positions are whole pixels; shifting by 8 makes them 8.8.
        posX = field(8) << 8;
        posY = field(9) << 8;
        initVars();
        return true;
    }

    protected void initVars() {
        vars[0] = field(16);
        vars[1] = field(16);
        vars[15] = field(15);
        depth = 1;
    }

    public void onActivate() {
        animation = new DialogPanel(LevelData.animations[field(1)]);
        setState(state);
    }

    public boolean canDeactivate() {
        return true;
    }

    public void onDeactivate() {
        if (animation != null) animation.release();
        animation = null;
    }

    public void tick() {
        if (animation != null) animation.update();
    }

    public void updateLogic() {
        if (actorId < 0) {
            // An effect shows for a moment, then leaves play.
            if (++vars[0] > 12) setActive(false);
            return;
        }
        if (classId() == CLASS_NPC && field(4) >= 0 && KeyState.isPressed(16384) && touches(MainCanvas.player)) {
            direction = MainCanvas.player.posX < posX ? 1 : 0;
            EventFlags.start(field(4), this);
        }
    }

    public void updateMotion() {
    }

    /**
     * Gravity, then the move split into its horizontal and vertical parts, each stopped by solid
     * cells; feet land on solid tiles, on platforms when coming from above, and on slopes, and
     * follow the ground down slopes while walking.
     */
    public void move() {
        TileMap map = MapRenderer.map;
        vy += GRAVITY;
        if (vy > MAX_FALL) vy = MAX_FALL;
        if (vx != 0) {
            int nx = posX + vx;
            // The leading column of the body: the body spans 2 * halfWidth columns. Example:
            // halfWidth 8 at x 100 moving right tests column 107.
            int edge = (nx >> 8) + (vx > 0 ? halfWidth - 1 : -halfWidth);
            int foot = posY >> 8;
            // Ground this far above the feet is stepped onto: on a slope the ground under the
            // body's edge lies up to halfWidth above the feet.
            int step = halfWidth + 2;
            boolean blocked = false;
            // Samples every 8 pixels from the head down to step above the feet. Cells are 16
            // pixels, so no cell is passed over.
            for (int y = foot - height; y <= foot - step && !blocked; y += 8) {
                blocked = map.cellAt(edge >> 4, y >> 4) == TileMap.SOLID;
            }
            // The loop may stop short of foot - step. Example: height 16, step 10 tests only foot
            // - 16 in the loop, so foot - 10 is tested here.
            if (!blocked) blocked = map.cellAt(edge >> 4, (foot - step) >> 4) == TileMap.SOLID;
            if (blocked) {
                vx = 0;
            } else {
                posX = nx;
            }
        }
        int oldFoot = posY >> 8;
        int newFoot = (posY + vy) >> 8;
        boolean wasOnGround = onGround;
        onGround = false;
        // Rising only tests the head's cell at the centre column, and a rising actor never lands.
        if (vy < 0) {
            if (map.cellAt((posX >> 8) >> 4, (newFoot - height) >> 4) == TileMap.SOLID) {
                vy = 0;
            } else {
                posY += vy;
            }
            return;
        }
        // While on the ground, ground up to 6 pixels below the new feet still catches them, so
        // walking down a slope keeps contact.
        int limit = newFoot + (wasOnGround ? 6 : 0);
        int x = posX >> 8;
        // Rows are searched top down, starting 6 pixels above the old feet, so a slope that rose
        // under the body lifts the feet. The first surface in range wins.
        for (int row = (oldFoot - 6) >> 4; row <= limit >> 4; row++) {
            int surface = surfaceAt(map, x, row, oldFoot);
            if (surface >= oldFoot - 6 && surface <= limit) {
                posY = surface << 8;
                vy = 0;
                onGround = true;
                return;
            }
        }
        posY += vy;
    }

    /**
     * The height in pixels at which feet at pixel column x stand in the tile row, or -1.
     */
    private static int surfaceAt(TileMap map, int x, int row, int oldFoot) {
        int top = row << 4;
        switch (map.cellAt(x >> 4, row)) {
        case TileMap.SOLID:
            return top;
        case TileMap.PLATFORM:
            // A platform holds only feet that were at or above its top before the move.
            return oldFoot <= top ? top : -1;
        case TileMap.SLOPE_UP_RIGHT:
            // Example: column 0 of the tile gives top + 15, and column 15 gives top, so the ground
            // rises to the right.
            return top + 15 - (x & 15);
        case TileMap.SLOPE_UP_LEFT:
            return top + (x & 15);
        default:
            return -1;
        }
    }

    public boolean touches(Actor other) {
        // The test compares body centres (feet minus half the height), not feet.
        return other != null && Math.abs((other.posX - posX) >> 8) < halfWidth + other.halfWidth
            && Math.abs(((other.posY >> 8) - other.height / 2) - ((posY >> 8) - height / 2)) < (height + other.height) / 2;
    }

    /**
     * Moves the actor along its part of the current route: the points of its path are spread
     * evenly over the route's steps.
     */
    public void followRoute() {
        short[] path = LevelData.routeData[MainCanvas.routeId][routeIndex];
        int points = path.length / 2;
        int length = LevelData.routeLengths[MainCanvas.routeId];
        int step = MainCanvas.routeStep < length ? MainCanvas.routeStep : length;
        if (points < 2) {
            posX = path[0] << 8;
            posY = path[1] << 8;
            return;
        }
        // Example: length 100 and 3 points. Step 50 gives along 256, which is point 1 exactly.
        // Step 75 gives along 384, halfway between points 1 and 2.
        int along = step * (points - 1) * 256 / length;
        int segment = along >> 8;
        // At the final step along reaches the last point. The last segment is kept with t = 256,
        // so the path is never read past its end.
        if (segment >= points - 1) {
            segment = points - 2;
            along = (points - 1) << 8;
        }
        int t = along - (segment << 8);
        int x0 = path[segment * 2];
        int y0 = path[segment * 2 + 1];
        int x1 = path[segment * 2 + 2];
        int y1 = path[segment * 2 + 3];
        if (x1 != x0) direction = x1 < x0 ? 1 : 0;
        posX = (x0 << 8) + (x1 - x0) * t;
        posY = (y0 << 8) + (y1 - y0) * t;
        routePhase = segment;
    }

    public void runMoveScript() {
        posX += scriptDx;
        if (scriptDx != 0) direction = scriptDx < 0 ? 1 : 0;
        // When the last step is done, the count in EventFlags drops, so the script can go on once
        // no scripted steps remain.
        if (--scriptSteps <= 0) {
            moveScripted = false;
            EventFlags.moveCount--;
        }
    }

    public void runActionScript() {
        tick();
        if (--scriptSteps <= 0) {
            actionScripted = false;
            EventFlags.actionCount--;
            // After the scripted action, the actor goes back to the action of its state.
            setState(state);
        }
    }

    public void paint(Graphics g) {
        if (animation == null) return;
        // Direction 1 faces left and is drawn mirrored.
        animation.setFlip(direction == 1 ? -1 : 1);
        animation.setPosition((posX >> 8) - Camera.viewRect[0], (posY >> 8) - Camera.viewRect[1]);
        animation.paint(g);
    }

    /**
     * True when every flag of the mask's low 31 bits is set.
     */
    public boolean hasFlags(int mask) {
        // Bit 31 of the mask is ignored. A mask of 0 is always true.
        mask &= 0x7fffffff;
        return (flags & mask) == mask;
    }

    /**
     * Properties are kept in vars; the key's low byte is the index (16399 is property 15).
     */
    public int getProperty(int key) {
        return vars[key & 0xff];
    }

    public void setActive(boolean active) {
        // Only the actor still in its slot leaves play; one whose slot now holds another actor
        // does nothing.
        if (!active && MainCanvas.actors[slot] == this) {
            if (MainCanvas.deactivateActor(slot) != null) onDeactivate();
        }
    }

    public void setExpression(int n) {
        if (animation != null) animation.setAction(n);
    }

    public void setDirection(int n) {
        direction = n;
    }

    /**
     * The state chooses the action played: each state is an action of the actor's animation.
     */
    public void setState(int n) {
        state = n;
        if (animation != null) animation.setAction(n);
    }

    public void syncCamera() {
        // The camera aims 24 pixels above the feet.
        Camera.setTarget(posX >> 8, (posY >> 8) - 24);
    }

    public void setFrame(int n) {
        if (animation != null) animation.setFrame(n);
    }
}
