package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game, play, minimap, change of level and waypoint in one run (in name order: each starts
 * where the last ended), and the world rules they rest on: collisions on level 0's cells, the
 * camera step, record flags.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    static final int GROUND = 0x8C5A32, BACKDROP = 0x282846, PLAYER = 0x3C6EE6, SWITCH = 0xF08C14, RED = 0xFF0000;

    /** Pixels of the yellow text colour 0xFFCC00, give or take the font's smoothing. */
    static int yellow(int[] s, int x, int y, int w, int h) {
        int n = 0;
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++) {
                int c = s[j * W + i];
                // Pixels read as 0xRRGGBB without alpha, so c >> 16 is red. The ranges accept
                // smoothed edges such as 0xF8C810.
                n += c >> 16 >= 0xF0 && (c >> 8 & 0xFF) >= 0xC0 && (c >> 8 & 0xFF) <= 0xD8 && (c & 0xFF) < 0x20 ? 1 : 0;
            }
        return n;
    }

    static PlayerData p() { return MainCanvas.player; }

    static int px() { return p().posX >> 8; }

    static int py() { return p().posY >> 8; }

    /** Holds a key for n frames. */
    static void hold(int key, int n) {
        display().keyPressed(key);
        waitFrames(n);
        display().keyReleased(key);
        waitFrames(2);
    }

    /** Puts the player on the ground at x, facing left, and waits until the camera caught up. */
    static void place(int x, int y) {
        // Set on the event thread, so the game loop never reads x set and y not yet set.
        onEventThread(() -> {
            p().posX = x << 8;
            p().posY = y << 8;
            // Zero velocity keeps the player from sliding on after the move. Direction 1 faces
            // left.
            p().vx = p().vy = 0;
            p().direction = 1;
        });
        await("camera settled on the player", () -> {
            int cam = Camera.cameraX;
            waitFrames(2);
            // The camera must be unchanged over 2 frames, with the player inside its width.
            return cam == Camera.cameraX && px() > cam && px() < cam + W;
        });
    }

    static void awaitActive(int actorId) {
        await("actor " + actorId + " active", () -> MainCanvas.actorSlots[actorId] >= 0);
    }

    static Actor live(int actorId) { return MainCanvas.actors[MainCanvas.actorSlots[actorId]]; }

    static int record(int actorId, int field) {
        // Records sit in one flat array. actorOffsets gives where each record starts, and field
        // counts from there.
        return LevelData.actorData[LevelData.actorOffsets[actorId] + field];
    }

    /** A door or waypoint was used: loading, then play on the level. */
    static void awaitLevel(int level) {
        await("loading", () -> MainCanvas.scene == 3);
        await("play on level " + level, () -> MainCanvas.scene == 4 && MainCanvas.currentLevel == level, 10000);
        waitFrames(2);
        await("landed", () -> p().onGround);
    }

    @Test
    public void a_newGameStartsOnLevel0WithTheKit() {
        startAtTitle();
        selectTitleEntry(0);
        press(FIRE);
        await("story", () -> MainCanvas.scene == 27);
        await("story text rising", () -> textDrawn(screen(), 0xFFFFFF, 0, 0, W, 130, 30));
        press(SOFT_RIGHT);
        await("loading", () -> MainCanvas.scene == 3);
        // The loading percentage is yellow text in rows 135 to 154.
        await("percentage drawn", () -> yellow(screen(), 0, 135, W, 20) > 30);
        int[] l = screen();
        waitFrames(5);
        assertTrue("percentage rises", diff(l, screen(), 0, 135, W, 20) > 0);
        await("play", () -> MainCanvas.scene == 4, 10000);
        waitFrames(2);
        assertEquals(0, MainCanvas.currentLevel);
        assertEquals(776, px());
        assertEquals(272, py());
        assertEquals(0, Inventory.equipped[0].itemIndex);
        int kit = 0;
        // Counts the two kit items among the equipped gear, whatever slots they are in.
        for (Equipment e : Inventory.equipped) kit += e != null && (e.itemIndex == 18 || e.itemIndex == 22) ? 1 : 0;
        assertEquals("gear 18 and 22 equipped", 2, kit);
        assertEquals(2, Inventory.stackableItems.size());
        for (int i = 0; i < 2; i++) {
            Equipment e = (Equipment) Inventory.stackableItems.elementAt(i);
            // The bag holds items 0 and 3, three of each.
            assertEquals(i * 3, e.itemIndex);
            assertEquals(3, e.quantity);
        }
        assertEquals(500, p().gold);
        // The level's name slides in over the first frames, with the HUD health bar.
        assertEquals("Làng Khởi Đầu", MainCanvas.levelNames[0]);
        await("banner and HUD drawn", () -> yellow(screen(), 0, 53, W, 20) > 40
                && count(screen(), RED, 5, 10, 60, 8) > 0);
        int[] s = screen();
        assertTrue("backdrop tiles", count(s, BACKDROP, 0, 0, W, 50) > 2000);
        assertTrue("ground tiles", count(s, GROUND, 0, 120, W, 30) > 3000);
        assertTrue("player block", count(s, PLAYER, 40, 60, 48, 70) >= 12 * 30);
    }

    @Test
    public void b_playWalkJumpFight() {
        int x0 = px(), cam0 = Camera.cameraX;
        hold(LEFT, 10);
        // Ten frames held give at least 16 pixels of walking.
        assertTrue("walked left: " + x0 + " -> " + px(), px() <= x0 - 16);
        await("camera follows", () -> Camera.cameraX < cam0 - 10);

        press(UP);
        assertFalse("jumped", p().onGround);
        // y grows downward, so vy reaching 0 marks the apex.
        await("jump apex", () -> p().vy >= 0);
        int apex = py();
        assertTrue("rose", apex < 272 - 20);
        press(UP);
        // A second UP in the air lifts the player again.
        await("double jump lifts again", () -> py() < apex - 16);
        await("landed", () -> p().onGround);

        // The monster of actor record 7 patrols 430..620.
        place(580, 272);
        awaitActive(7);
        int exp = p().vars[35], gold = p().gold, wexp = Inventory.equipped[0].exp;
        // A live monster left in a free slot (as one that walked out of view) beside the player:
        // the kill must not run on from the dead monster's slot into the free list and hit it.
        Monster stale = new Monster();
        stale.vars[0] = 1000;
        onEventThread(() -> {
            // Walks the free list from firstFree to its last slot; a next of -1 ends it.
            int t = MainCanvas.firstFree;
            while (MainCanvas.nextActor[t] >= 0) t = MainCanvas.nextActor[t];
            MainCanvas.actors[t] = stale;
        });
        long end = System.currentTimeMillis() + 8000;
        // Bit 0x80 in field 2 of the record marks the monster dead.
        while ((record(7, 2) & 0x80) == 0 && System.currentTimeMillis() < end) {
            // The stale monster follows the player each round, so a kill that ran into it would
            // hit it.
            stale.posX = p().posX;
            stale.posY = p().posY;
            int slot = MainCanvas.actorSlots[7];
            // Turns toward the monster before each attack.
            if (slot >= 0) press(MainCanvas.actors[slot].posX < p().posX ? LEFT : RIGHT);
            press(FIRE);
            waitFrames(6);
        }
        assertTrue("monster killed", (record(7, 2) & 0x80) != 0);
        // This kill gives 30 exp and 20 gold.
        assertEquals("exp", exp + 30, p().vars[35]);
        assertEquals("gold", gold + 20, p().gold);
        assertTrue("weapon exp", Inventory.equipped[0].exp > wexp || Inventory.equipped[0].level > 1);
        assertEquals("free slots untouched by the kill", 1000, stale.vars[0]);
        // Flag 0x80 keeps the dead monster out of play though its box is in view.
        waitFrames(10);
        assertTrue(MainCanvas.actorSlots[7] < 0);
        int[] s = screen();
        int bar = count(s, RED, 5, 10, 60, 8);
        // The bar is drawn in 8-row columns, so the count is a multiple of 8. Nothing of it lies
        // past x 65.
        assertTrue("HUD bar " + bar, bar >= 8 && bar % 8 == 0 && count(s, RED, 65, 10, 20, 8) == 0);
    }

    @Test
    public void c_minimapShowsVisitedCells() {
        // A visited cell reads bit 0x01 set and bit 0x08 clear.
        assertEquals("start cell visited", 0x01, GameBoard.grids[0][3] & 0x09);
        int searched = Achievements.mapsSearched;
        assertTrue(searched >= 1);
        place(970, 272); // column 4
        await("cell 4 revealed", () -> (GameBoard.grids[0][4] & 0x09) == 0x01);
        // The first visit to a cell adds exactly one.
        assertEquals(searched + 1, Achievements.mapsSearched);
        place(776, 272);
        press(key(0));
        await("minimap", () -> MainCanvas.scene == 26);
        int[] a = nextScreen(), b = nextScreen();
        // Cell c of row 0 is filled at x 28 + 5c - 1, y 34, 6x6; the cursor pulses on cell 3.
        assertTrue("cell 4 purple", count(a, 0x8000FF, 47, 34, 6, 6) >= 6);
        assertTrue("cursor pulses", diff(a, b, 30, 24, 28, 26) > 0);
        press(SOFT_RIGHT);
        await("back to play", () -> MainCanvas.scene == 4);
        press(key(0));
        await("minimap again", () -> MainCanvas.scene == 26);
        press(key(0));
        // Key 0 both opens and closes the minimap.
        await("key 0 goes back", () -> MainCanvas.scene == 4);
    }

    /** Moves a free actor the player's size on level 0's cells until done or 80 steps. */
    static Actor body(int x, int y, int vx, int vy) {
        Actor a = new Actor();
        a.halfWidth = 6;
        a.height = 30;
        a.posX = x << 8;
        a.posY = y << 8;
        a.vx = vx;
        a.vy = vy;
        return a;
    }

    @Test
    public void d_rulesCollisionsFlagsCameraStep() {
        assertEquals(0, MainCanvas.currentLevel);
        Actor a = body(100, 240, 0, 0);
        // A fall from 240 to 272 lands within 80 moves.
        for (int i = 0; i < 80 && !a.onGround; i++) a.move();
        assertEquals("lands on solid", 272, a.posY >> 8);
        a = body(30, 272, -512, 0);
        for (int i = 0; i < 10; i++) a.move();
        // 22 is 16 plus the half width of 6: the body's left edge stops at x 16, the right side of
        // a 16-pixel tile.
        assertEquals("the left wall blocks", 22, a.posX >> 8);
        // The hill at tiles 20-22 of row 16: slope up-right, solid, slope up-left, both ways.
        for (int dir = 1; dir >= -1; dir -= 2) {
            // vx 512 is 2 pixels a move. From 290 to 398 is 108 pixels, which is exactly 54 moves.
            a = body(dir > 0 ? 290 : 398, 272, dir * 512, 0);
            a.onGround = true;
            int top = 272;
            for (int i = 0; i < 54; i++) {
                // vx is set again every move, since walking the slope may change it.
                a.vx = dir * 512;
                a.move();
                top = Math.min(top, a.posY >> 8);
            }
            assertEquals("walked over the hill " + dir, dir > 0 ? 398 : 290, a.posX >> 8);
            // 256 is the top of row 16, at 16 * 16.
            assertEquals("on top of it", 256, top);
            assertEquals(272, a.posY >> 8);
        }
        // The platform at tiles 40-44 of row 13 (top y 208): up through it, land on it.
        a = body(680, 272, 0, -2400);
        int top = 272;
        // The first move is excluded, since the body starts on the ground.
        for (int i = 0; i < 80 && !(a.onGround && a.vy == 0 && i > 0); i++) {
            a.move();
            top = Math.min(top, a.posY >> 8);
        }
        assertTrue("went up through it: " + top, top < 200);
        assertEquals("landed on it", 208, a.posY >> 8);

        // hasFlags needs every low bit of the mask. 0x10 lacks 0x04 from 0x14, while 0x1C holds
        // both. The top bit of the mask is not required, because 0x1C passes without it.
        a.flags = 0x10;
        assertFalse("all low bits needed", a.hasFlags(0x80000014));
        a.flags = 0x1C;
        assertTrue(a.hasFlags(0x80000014));

        // The camera scene steps x by cosScale and y by sinScale of angleOf(dx, dy).
        int[][] dirs = { { 100, 30 }, { 30, 100 }, { -100, 30 }, { -30, 100 }, { -100, -30 }, { -30, -100 },
            { 100, -30 }, { 30, -100 } };
        for (int[] d : dirs) {
            int angle = GameUtil.angleOf(d[0], d[1]);
            // 1280 is the step length being scaled by the angle.
            int sx = GameUtil.cosScale(1280, angle), sy = GameUtil.sinScale(1280, angle);
            String at = d[0] + "," + d[1] + " -> " + sx + "," + sy;
            assertTrue(at, Integer.signum(sx) == Integer.signum(d[0]) && Integer.signum(sy) == Integer.signum(d[1]));
            // |sx * dy - sy * dx| is 1280 * |d| * sin(error). With |d| near 104, the bound allows
            // a sine of about 1/20, roughly 3 degrees off the direction.
            assertTrue(at, Math.abs(sx * d[1] - sy * d[0]) < 1280 * 104 / 20);
        }
    }

    @Test
    public void e_doorsKeepTheSwitchState() {
        place(1000, 272);
        // Actor 10 is the door to level 1.
        awaitActive(10);
        press(UP);
        awaitLevel(1);
        assertEquals("door entry x", 40, px());
        assertEquals(592, py());
        // The switch (actor 4, flags 4|0x10) at x 300: an 8x12 block, 8x4 once on.
        place(310, 592);
        // Off, the switch is 8 x 12 = 96 pixels; on, it is 8 x 4 = 32.
        assertEquals("switch drawn", 96, count(nextScreen(), SWITCH));
        press(UP);
        await("switch on", () -> live(4).state == 1);
        assertEquals("drawn on", 32, count(nextScreen(), SWITCH));
        assertTrue(Trigger.switches[0]);
        place(24, 592);
        press(UP);
        awaitLevel(0);
        assertEquals(984, px());
        // The switch's kept state is stored under the string of encodeKey(0, 1, 4). Entry 4 holds
        // its on state.
        short[] saved = (short[]) MainCanvas.savedStates.get(String.valueOf(MainCanvas.encodeKey(0, 1, 4)));
        assertEquals("saved switch state", 1, saved[4]);
        place(1000, 272);
        press(UP);
        awaitLevel(1);
        assertEquals("switch state restored", 1, live(4).state);
        // The level's record takes the restored state too.
        assertEquals(1, record(4, 3));
        // 12 x 30 means the player block is not clipped on the taller level.
        assertEquals("player drawn whole on the tall level", 12 * 30, count(nextScreen(), PLAYER));
    }

    @Test
    public void f_waypointTeleportsToLevel3() {
        assertEquals(1, MainCanvas.currentLevel);
        place(200, 592);
        press(UP);
        awaitLevel(3); // pendingTarget 0 + 3
        assertEquals(72, px());
        assertEquals(592, py());
        // The request is cleared once the teleport has been done.
        assertFalse(Trigger.teleportRequested);
        assertTrue("level 3's ground drawn", count(nextScreen(), GROUND, 0, 100, W, 60) > 3000);
    }
}
