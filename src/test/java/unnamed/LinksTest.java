/*
 * Checks the links scene reached from the title's Exit entry, with the game's linksOnExit switch
 * on. linksFromExit wraps the emulator's MicroEmulator in a dynamic proxy that records each
 * platformRequest URL in requests and then forwards every call unchanged, so a test can see which
 * link the game asked to open. The scene is then checked for drawing, self-scrolling text, cursor
 * moves in title/link pairs, and confirm requesting the link and ending the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Exit with linksOnExit shows the links (29); confirm opens the selected link and ends. Own JVM. */
public class LinksTest {
    static final int WHITE = 0xFFFFFF, TITLE_YELLOW = 0xFFFF00, SELECTED_GREEN = 0x00FF00;
    static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Records the URLs the MIDlet asks the platform to open; title, Exit (8), links (29). */
    static void linksFromExit() {
        startAtTitle();
        MicroEmulator real = MIDletBridge.getMicroEmulator();
        // A proxy is needed because MicroEmulator is an interface here. requests is a
        // copy-on-write list because the proxy may add to it from the emulator's thread while the
        // test thread reads it.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] { MicroEmulator.class }, (proxy, m, args) -> {
                    if (m.getName().equals("platformRequest")) requests.add((String) args[0]);
                    return m.invoke(real, args);
                }));
        GameMain.linksOnExit = true; // the stand-in's switch, set by this test only
        press(UP); // "Thoát"
        press(FIRE);
        await("quit prompt", () -> MainCanvas.scene == 8);
        press(FIRE);
        await("links scene", () -> MainCanvas.scene == 29);
        // The 64x15 box at (64, 135) is the bottom-right soft key area, so 10 white pixels there
        // show its label was drawn.
        assertTrue("Thoát soft key", textDrawn(nextScreen(), WHITE, 64, 135, 64, 15, 10));
        assertTrue("no link opened yet", requests.isEmpty());
    }

    @Test
    public void linksScrollMoveAndConfirmOpensLink() {
        linksFromExit();
        assertEquals(0, MainCanvas.menuIndex);
        int[] s = nextScreen();
        assertTrue("titles drawn", textDrawn(s, TITLE_YELLOW, 0, 13, W, 72, 30));
        // The y of the first green row marks the selected title, for the later check that the
        // selection moved down.
        int row = topRow(s, SELECTED_GREEN, 0, 13, W, 72);
        assertTrue(row >= 0);
        waitFrames(4);
        // Four frames later, the text area at y 85-134 differs by more than 10 pixels without any
        // key being pressed.
        assertTrue("text scrolls", diff(s, screen(), 0, 85, W, 50) > 10);

        press(DOWN);
        assertEquals("moves by a title/link pair", 2, MainCanvas.menuIndex);
        assertTrue("selection drawn lower", topRow(nextScreen(), SELECTED_GREEN, 0, 13, W, 72) > row);
        press(DOWN, DOWN);
        // From index 2, two downs would reach 6 but stop at length - 2, the last pair's title. UP
        // then gives 2, so that last title sits at index 4.
        assertEquals("stops at the last pair", GameMain.linkTitles.length - 2, MainCanvas.menuIndex);
        press(UP);
        assertEquals(2, MainCanvas.menuIndex);

        press(FIRE);
        // Index 2 selects a title, and confirming requests linkTitles[3], the link that follows
        // that title in its pair.
        await("link requested", () -> requests.contains(GameMain.linkTitles[3]));
        assertTrue(MainCanvas.exitGame);
        await("the MIDlet ended", () -> display() == null && !MainCanvas.running);
    }
}
