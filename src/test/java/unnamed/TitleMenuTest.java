/*
 * Checks the start-up sequence and the two text screens reached from the title menu, using keys
 * and colours in captured frames. startAtTitle runs before each test. The first test reads the
 * recorded scene runs (logo, then title) and the menu cursor, the help test pages forward and back
 * through six-line pages, and the about test checks that the text rises and is released on
 * leaving.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Start to the title, help and about, driven by keys in the started MIDlet. */
public class TitleMenuTest {
    static final int WHITE = 0xFFFFFF, TEXT_YELLOW = 16764672;

    @Before
    public void title() {
        startAtTitle();
    }

    @Test
    public void startShowsLogosThenTitle() {
        int[] title = nextScreen();
        List<int[]> runs = sceneRuns();
        // Each run is {scene, frame count}, in the order the scenes were shown.
        assertEquals("first scene is the logo", 0, runs.get(0)[0]);
        assertEquals("then the title", 2, runs.get(1)[0]);
        assertTrue("about 30 logo frames, saw " + runs.get(0)[1], runs.get(0)[1] >= 20 && runs.get(0)[1] <= 40);
        int[] logo = firstScreen(0);
        // Pixel (64, 80), read as row 80 times the width plus column 64.
        assertEquals("logo_1 drawn centred", 0x5E7A8C, logo[80 * W + 64]);
        assertEquals("on white", WHITE, logo[0]);

        assertEquals("title image drawn", 0x2E3B4E, title[40 * W + 64]);
        assertTrue("menu entry text drawn", textDrawn(title, WHITE, 0, 115, W, 30, 30));
        press(DOWN);
        assertEquals(1, MainCanvas.menuIndex);
        // The entry text sits in rows 115 to 144.
        assertTrue("menu text changes", diff(title, nextScreen(), 0, 115, W, 30) > 20);
        press(UP);
        assertEquals(0, MainCanvas.menuIndex);
    }

    @Test
    public void helpPagesAndBack() {
        selectTitleEntry(4);
        press(FIRE);
        await("help scene", () -> MainCanvas.scene == 9);
        assertNotNull("help text loaded", MainCanvas.textLines);
        // Six lines per page, rounded up: 7 lines give 6/6 + 1 = 2 pages, while 6 lines give 1.
        int pages = (MainCanvas.textLines.length - 1) / 6 + 1;
        assertTrue("help fills at least 2 pages, has " + pages, pages >= 2);
        int[] first = nextScreen();
        assertTrue("help text drawn", textDrawn(first, TEXT_YELLOW, 0, 0, W, 100, 60));
        press(RIGHT);
        assertEquals(1, MainCanvas.pageIndex);
        assertTrue("page 2 differs", diff(first, nextScreen(), 0, 0, W, 100) > 40);
        // More RIGHT presses than there are pages, so pageIndex must stop at pages - 1.
        for (int i = 0; i < pages; i++) press(RIGHT);
        assertEquals("stops at the last page", pages - 1, MainCanvas.pageIndex);
        for (int i = 0; i < pages; i++) press(LEFT);
        assertEquals("stops at the first page", 0, MainCanvas.pageIndex);
        press(SOFT_RIGHT);
        await("back to the title", () -> MainCanvas.scene == 2);
    }

    @Test
    public void aboutScrollsAndBack() {
        selectTitleEntry(5);
        press(FIRE);
        await("about scene", () -> MainCanvas.scene == 10);
        assertNotNull("about text loaded", MainCanvas.textLines);
        // Text rises from the bottom edge; the soft key label sits below y 140.
        await("about text visible", () -> textDrawn(screen(), TEXT_YELLOW, 0, 0, W, 140, 30));
        // topRow gives the highest row holding the colour, so rising text gives a smaller value.
        int top = topRow(screen(), TEXT_YELLOW, 0, 0, W, 140);
        waitFrames(5);
        int later = topRow(screen(), TEXT_YELLOW, 0, 0, W, 140);
        assertTrue("text scrolls up: " + top + " -> " + later, later < top);
        press(SOFT_RIGHT);
        await("back to the title", () -> MainCanvas.scene == 2);
        assertNull("about lines released", MainCanvas.textLines);
    }
}
