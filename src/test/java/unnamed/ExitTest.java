/*
 * Checks the title's exit path: the last menu entry opens the quit prompt (scene 8), the right
 * soft key goes back to the title, and FIRE stops the game loop. The MIDlet must then be destroyed
 * and the device must release it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** Exit from the title; back returns, confirm ends the MIDlet. Own JVM: it ends the MIDlet. */
public class ExitTest {
    static final int PROMPT_BLUE = 240895;

    @Test
    public void exitBackThenConfirmEndsMidlet() throws Exception {
        startAtTitle();
        // UP from the first entry wraps round to the last, index 6.
        press(UP); // wraps from "Chơi mới" to the last entry, "Thoát"
        assertEquals(6, MainCanvas.menuIndex);
        press(FIRE);
        await("quit prompt", () -> MainCanvas.scene == 8);
        assertTrue("prompt drawn", textDrawn(nextScreen(), PROMPT_BLUE, 0, 40, W, 60, 30));
        press(SOFT_RIGHT);
        await("back to the title", () -> MainCanvas.scene == 2);

        press(UP);
        press(FIRE);
        await("quit prompt again", () -> MainCanvas.scene == 8);
        assertFalse(GameMain.linksOnExit);
        press(FIRE);
        await("game loop stopped", () -> !MainCanvas.running);
        assertTrue(MainCanvas.exitGame);
        // Reflection reads MIDlet's private destroyed flag, which shows that destroyApp and
        // notifyDestroyed ran.
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        await("destroyApp ran (notifyDestroyed)", () -> {
            try {
                return destroyed.getBoolean(midlet());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        await("device left the MIDlet", () -> display() == null);
    }
}
