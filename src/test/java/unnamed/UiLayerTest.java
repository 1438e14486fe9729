package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The UI layer as painted: a dialog window growing open over the world, a message in its band,
 * the character menu's labels, cursor and tabs, a long hint scrolling in its slot, the route's
 * letterbox bars. One new game on level 0 serves every case.
 */
public class UiLayerTest {
    static final int WHITE = 0xFFFFFF, BLACK = 0, BORDER = 0xC8A060, LABEL = 0xE8E0C8, TITLE = 0xFFE9A0,
            CURSOR = 0xFFE040, HINT_BLUE = 240895;

    @BeforeClass
    public static void play() {
        // One new game serves the whole class. Each test must end back in play, since the next one
        // starts where it stopped.
        newGame();
    }

    @Before
    public void inPlay() {
        await("play", () -> MainCanvas.scene == 4);
    }

    /** Puts the player at x on the ground and waits until the camera has settled (two equal frames). */
    static int[] standAt(int x) {
        // y 272 is the ground line on level 0.
        MainCanvas.player.posX = x << 8;
        MainCanvas.player.posY = 272 << 8;
        // The array lets the lambda keep the previous frame between calls.
        int[][] last = { screen() };
        await("camera settled, no message", () -> {
            int[] s = nextScreen();
            // A queued message changes the screen as it ages, so it must be gone before frames can
            // match.
            if (!MessageQueue.messages.isEmpty()) return false;
            boolean same = diff(s, last[0], 0, 0, W, H) == 0;
            last[0] = s;
            return same;
        }, 8000);
        return last[0];
    }

    /** Left-most and right-most column holding colour rgb inside the rows y..y+h, or {-1, -1}. */
    static int[] span(int[] px, int rgb, int y, int h) {
        int lo = -1, hi = -1;
        for (int x = 0; x < W; x++)
            if (count(px, rgb, x, y, 1, h) > 0) {
                if (lo < 0) lo = x;
                hi = x;
            }
        return new int[] { lo, hi };
    }

    @Test
    public void textBoxWindowGrowsOpenShowsTextWhenReadyAndCloses() {
        int[] world = standAt(830); // beside the elder (x 840)
        // The key is held rather than pressed, so the loop below samples frames while the window
        // opens. It is released after.
        display().keyPressed(FIRE);
        // Every frame from the talk until the window is open, read as it is painted.
        int closedFrames = 0, lastWidth = 0;
        int[] open = null;
        long end = System.currentTimeMillis() + 3000;
        while (open == null && System.currentTimeMillis() < end) {
            long f = frames();
            while (frames() == f) Thread.onSpinWait();
            int[] s = screen();
            // Frames before the text scene begins are skipped.
            if (MainCanvas.scene != 15) continue;
            int[] box = span(s, BORDER, 100, 50);
            // With no border pixel in the band, the width is 0.
            int width = box[0] < 0 ? 0 : box[1] - box[0] + 1;
            // The width never shrinks from one frame to the next while opening.
            assertTrue("the window grows: " + lastWidth + " -> " + width, width >= lastWidth);
            lastWidth = width;
            if (PanelRenderer.ready) {
                open = s;
            } else {
                closedFrames++;
                assertTrue("still opening, narrower than the screen: " + width, width < W);
                assertEquals("no text while opening", 0, count(s, WHITE, 0, 100, W, 50));
            }
        }
        display().keyReleased(FIRE);
        assertNotNull("window opened", open);
        // Opening takes from 1 to 4 frames.
        assertTrue("opening took frames: " + closedFrames, closedFrames >= 1 && closedFrames <= 4);
        assertArrayEquals("open window spans the screen", new int[] { 0, W - 1 }, span(open, BORDER, 100, 50));
        assertTrue("translucent box over the world", diff(world, open, 4, 110, 120, 32) > 2000);
        assertTrue("text drawn once open", textDrawn(open, WHITE, 0, 106, W, 40, 40));

        // The greeting's pages, the choice (Không), its answer: then play, and the world shows again.
        for (int i = 0; i < 6 && MainCanvas.scene == 15; i++) press(FIRE);
        await("choice", () -> MainCanvas.scene == 18 && PanelRenderer.ready);
        // DOWN then FIRE picks the second answer.
        press(DOWN, FIRE);
        await("answer text", () -> MainCanvas.scene == 15 && PanelRenderer.ready);
        for (int i = 0; i < 4 && MainCanvas.scene == 15; i++) press(FIRE);
        await("back to play", () -> MainCanvas.scene == 4);
        waitFrames(2);
        // No difference at all means no trace of the window is left.
        assertEquals("window area is the world again", 0, diff(world, screen(), 0, 20, W, 130));
    }

    @Test
    public void messageShowsInItsBandThenGoes() {
        MainCanvas.player.posX = 672 << 8; // the gem on the platform
        MainCanvas.player.posY = 208 << 8;
        // The message band is rows 24 to 39.
        await("message shown", () -> textDrawn(screen(), WHITE, 0, 24, W, 16, 30));
        long shown = frames();
        assertTrue("message is the pickup", String.valueOf(MessageQueue.messages.elementAt(0)).startsWith("Nhận được"));
        assertEquals("nothing above the band", 0, count(screen(), WHITE, 0, 0, W, 24));
        await("message gone", () -> count(screen(), WHITE, 0, 24, W, 16) == 0);
        long up = frames() - shown;
        // 30 to 45 frames allows for timing drift around the message's 40.
        assertTrue("shown about 40 frames: " + up, up >= 30 && up <= 45);
        assertTrue(MessageQueue.messages.isEmpty());
    }

    @Test
    public void characterMenuLabelsCursorTabsAndScrollingHint() {
        standAt(776);
        press(SOFT_RIGHT);
        await("character menu", () -> MainCanvas.scene == 20 && MenuScreen.state == 0);
        int[] menu = nextScreen();
        assertTrue("title drawn", textDrawn(menu, TITLE, 6, 6, 116, 13, 20));
        assertTrue("entry labels drawn", textDrawn(menu, LABEL, 4, 20, 120, 46, 100));
        int[] cursor = span(menu, CURSOR, 20, 46);
        // The left entry's cursor lies within x 6 to 63.
        assertTrue("cursor on the left entry: " + cursor[0], cursor[0] >= 6 && cursor[1] < 64);
        press(RIGHT);
        assertEquals(1, MenuScreen.cursor);
        int[] moved = span(nextScreen(), CURSOR, 20, 46);
        // The two entries sit 58 pixels apart.
        assertEquals("cursor box moves to the right entry", cursor[0] + 58, moved[0]);

        // The hint line at y 70 is wider than the screen: it scrolls (compare where its pixels are,
        // as its colour blinks).
        boolean[] first = hintMask(nextScreen());
        await("hint scrolls", () -> {
            boolean[] m = hintMask(screen());
            for (int i = 0; i < m.length; i++) if (m[i] != first[i]) return true;
            return false;
        }, 4000);

        // The bag (entry 2): its tabs; right makes the next tab the highlighted one.
        press(RIGHT, FIRE);
        await("bag", () -> MenuScreen.state == 3);
        int[] bag = nextScreen();
        // Each tab is 64 wide and 17 high. The highlighted one holds cursor pixels and the other
        // holds none.
        assertTrue("first tab highlighted", count(bag, CURSOR, 0, 0, 64, 17) > 60 && count(bag, CURSOR, 64, 0, 64, 17) == 0);
        press(RIGHT);
        int[] tab2 = nextScreen();
        assertTrue("second tab highlighted", count(tab2, CURSOR, 64, 0, 64, 17) > 60 && count(tab2, CURSOR, 0, 0, 64, 17) == 0);
        press(SOFT_RIGHT);
        await("menu again", () -> MenuScreen.state == 0);
        press(SOFT_RIGHT);
        await("back to play", () -> MainCanvas.scene == 4);
    }

    /** Where the blinking hint's text is, in its row band y 70. */
    static boolean[] hintMask(int[] px) {
        // 14 rows from y 70, read as a flat run starting at index 70 * W.
        boolean[] m = new boolean[W * 14];
        for (int i = 0; i < m.length; i++) {
            int c = px[70 * W + i];
            m[i] = c == WHITE || c == HINT_BLUE;
        }
        return m;
    }

    /** The messenger: text, camera pan, text, the runner's route, text. */
    @Test
    public void routeCutSceneHasLetterboxBars() {
        standAt(742); // beside the messenger (x 730)
        // A full bar would be W * 16 black pixels in the top 16 rows.
        assertTrue("no bars in play", count(screen(), BLACK, 0, 0, W, 16) < W * 16);
        press(FIRE);
        // Text, then the camera pans to (450, 200): the trig tables step it toward the target.
        await("camera pan", () -> {
            // FIRE pages through any ready text until the pan starts.
            if (MainCanvas.scene == 15 && PanelRenderer.ready) press(FIRE);
            return MainCanvas.scene == 17;
        });
        await("pan ends", () -> MainCanvas.scene != 17);
        // The camera position plus 64,80 gives the screen point that is compared with the target.
        int cx = Camera.cameraX + 64, cy = Camera.cameraY + 80;
        assertTrue("camera centre at the target: " + cx + "," + cy, Math.abs(cx - 450) < 30 && Math.abs(cy - 200) < 30);
        await("route", () -> {
            if (MainCanvas.scene == 15 && PanelRenderer.ready) press(FIRE);
            return MainCanvas.scene == 19;
        }, 10000);
        // Both bars are solid black: rows 0 to 15 and rows 144 to 159.
        await("bars in", () -> count(screen(), BLACK, 0, 0, W, 16) == W * 16 && count(screen(), BLACK, 0, 144, W, 16) == W * 16);
        assertTrue("the world between the bars", count(screen(), BLACK, 0, 16, W, 128) < W * 128 / 2);
        await("route ends", () -> MainCanvas.scene != 19);
        await("last text", () -> MainCanvas.scene == 15 && PanelRenderer.ready);
        for (int i = 0; i < 4 && MainCanvas.scene == 15; i++) press(FIRE);
        await("play", () -> MainCanvas.scene == 4);
        waitFrames(6);
        // Once the bars are gone, fewer than a quarter of the top rows are black.
        assertTrue("bars gone", count(screen(), BLACK, 0, 0, W, 16) < W * 4);
    }
}
