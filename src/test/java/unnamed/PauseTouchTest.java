package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.SaveContinueTest.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pause menu, pause when hidden, touch. Ordered only to share one new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTouchTest {
    static final int WHITE = 0xFFFFFF, YELLOW = 16764672, PAUSE_IMAGE = 0x4B4B5E;

    static void inPlay() {
        start();
        if (MainCanvas.scene != 4) freshGame();
    }

    /** Presses at (x, y), lets frames read it, then lifts (dropping all held keys). */
    static void tap(int x, int y) {
        // Pointer calls go through the event thread, as the emulator delivers them. Two frames
        // pass so the loop reads the press before the release.
        onEventThread(() -> game.CMIDlet.canvas.pointerPressed(x, y));
        waitFrames(2);
        onEventThread(() -> game.CMIDlet.canvas.pointerReleased(x, y));
        waitFrames(1);
    }

    @Test
    public void hidingPausesAndAnyKeyOnlyResumes() {
        inPlay();
        SoundPlayer.enabled = true; // MIDI with no sound device, and a missing tune: both harmless
        SoundPlayer.play(0);
        SoundPlayer.play(99);
        onEventThread(() -> game.CMIDlet.canvas.hideNotify()); // also stops the sound
        // Turned off again so later tests in this JVM stay silent.
        SoundPlayer.enabled = false;
        assertTrue(MainCanvas.paused);
        int[] s = nextScreen();
        // The centre pixel (64, 80) must come from the pause image.
        assertEquals("pause image", PAUSE_IMAGE, s[80 * W + 64]);
        assertTrue("Q.lại drawn", textDrawn(s, WHITE, 88, 145, 40, 15, 10));
        int x = MainCanvas.player.posX;
        press(SOFT_LEFT);
        assertFalse("resumed", MainCanvas.paused);
        waitFrames(3);
        // The resume key is not passed on: the scene stays 4 and the player does not move.
        assertEquals("not taken as input", 4, MainCanvas.scene);
        assertEquals(x, MainCanvas.player.posX);
    }

    @Test
    public void pauseMenuEntries() {
        inPlay();
        press(SOFT_LEFT);
        await("pause menu", () -> MainCanvas.scene == 7);
        assertEquals(0, MainCanvas.menuIndex);
        int[] s = nextScreen();
        // Needs at least 60 yellow pixels over the entries and at least 20 white pixels on the
        // highlighted first row.
        assertTrue("entries, 0 highlighted", textDrawn(s, YELLOW, 0, 65, W, 60, 60) && textDrawn(s, WHITE, 0, 53, W, 13, 20));

        press(FIRE); // "Mua thăm dò bản đồ": the billing stand-in refuses
        await("store", () -> MainCanvas.scene == 24);
        assertTrue("refusal drawn", textDrawn(nextScreen(), YELLOW, 8, 50, 112, 60, 40));
        press(FIRE);
        await("back in the menu", () -> MainCanvas.scene == 7);
        assertFalse("map stays locked", GameMain.mapUnlocked[MainCanvas.currentLevel]);

        pauseMenuEntry(1); // "Chơi tiếp"
        await("play", () -> MainCanvas.scene == 4);
        press(SOFT_LEFT);
        await("pause menu", () -> MainCanvas.scene == 7);
        pauseMenuEntry(2); // "Trợ giúp"
        await("help", () -> MainCanvas.scene == 9);
        press(SOFT_RIGHT);
        await("back in the menu", () -> MainCanvas.scene == 7);
        pauseMenuEntry(3); // "Về menu chính"
        await("title", () -> MainCanvas.scene == 2);
    }

    @Test
    public void tapsSelectConfirmAndSteer() {
        toTitle();
        SaveStore.clear();
        // Touch menu mode: a first tap on an entry selects it, a second confirms it.
        MainCanvas.touchMenuMode = 1;
        selectTitleEntry(0);
        tap(100, 130); // MainCanvas.touchRects[3]: title entry 1
        assertEquals("first tap selects", 1, MainCanvas.menuIndex);
        assertFalse(MainCanvas.noSaveNotice);
        tap(100, 130);
        assertTrue("second tap confirms (no save)", MainCanvas.noSaveNotice);
        // A tap anywhere, even outside every entry, closes the notice.
        tap(5, 5);
        assertFalse("a tap closes the notice", MainCanvas.noSaveNotice);
        // Plain mode: a tap anywhere confirms the selected entry.
        MainCanvas.touchMenuMode = 0;
        // Back from entry 1 to entry 0, the new game.
        press(UP);
        tap(5, 150);
        await("story", () -> MainCanvas.scene == 27);
        press(SOFT_RIGHT);
        awaitPlay(0);

        // In play a tap is a key held until the finger lifts: the left third walks left.
        PlayerData p = MainCanvas.player;
        int x0 = p.posX;
        onEventThread(() -> game.CMIDlet.canvas.pointerPressed(10, 100));
        // 8 px in fixed point.
        await("walks left", () -> p.posX <= x0 - (8 << 8));
        onEventThread(() -> game.CMIDlet.canvas.pointerReleased(10, 100));
        waitFrames(2);
        int x1 = p.posX;
        waitFrames(5);
        // Two frames after the lift, x must not change over five more frames.
        assertEquals("stops when lifted", x1, p.posX);

        press(SOFT_LEFT);
        await("pause menu", () -> MainCanvas.scene == 7);
        tap(100, 136); // touchRects[14]: pause menu entry 1
        assertEquals(1, MainCanvas.menuIndex);
        assertEquals(7, MainCanvas.scene);
        tap(100, 136);
        await("back in play", () -> MainCanvas.scene == 4);
    }
}
