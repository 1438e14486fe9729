package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** A monster's hit takes the last HP: scene 23, then a key returns to the title. Own JVM. */
public class DeathTest {
    @Test
    public void deathScreenThenTitle() {
        startAtTitle();
        press(FIRE);
        await("story", () -> MainCanvas.scene == 27);
        press(SOFT_RIGHT);
        await("play", () -> MainCanvas.scene == 4, 10000);
        waitFrames(2);
        PlayerData p = MainCanvas.player;
        // Beside the monster of actor record 7 (patrols 430..620), with 1 HP left.
        onEventThread(() -> {
            // 8.8 fixed point: 600 pixels is 153600.
            p.posX = 600 << 8;
            p.baseStats[0] = 1;
            p.refreshStats();
        });
        assertEquals(1, p.vars[0]);
        await("the monster hits", () -> p.vars[0] == 0);
        await("death scene", () -> MainCanvas.scene == 23);
        int[] s = nextScreen();
        int text = 0;
        // Rows 40 to 89. Counts yellow pixels: red at least 0xF0, green at least 0xC0, blue below
        // 0x20.
        for (int i = 40 * W; i < 90 * W; i++) text += s[i] >> 16 >= 0xF0 && (s[i] >> 8 & 0xFF) >= 0xC0 && (s[i] & 0xFF) < 0x20 ? 1 : 0;
        assertTrue("\"Bạn đã tử vong\" drawn in yellow: " + text, text > 60);
        // The pixel at 10, 10 must be exactly 0.
        assertEquals("on black", 0, s[10 * W + 10]);
        press(FIRE);
        await("title", () -> MainCanvas.scene == 2);
    }
}
