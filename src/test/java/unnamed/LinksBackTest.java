package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** Back from the links scene entered from Exit leaves the game, opening nothing. Own JVM. */
public class LinksBackTest {
    @Test
    public void backFromLinksEndsGame() {
        LinksTest.linksFromExit();
        press(SOFT_RIGHT);
        // Both must hold: the device dropped the MIDlet and the game loop stopped.
        await("the MIDlet ended", () -> display() == null && !MainCanvas.running);
        assertTrue(LinksTest.requests.isEmpty());
    }
}
