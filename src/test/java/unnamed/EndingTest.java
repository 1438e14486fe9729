/*
 * Plays the end of the story and the hall countdown on level 2, reached by teleports made on the
 * event thread. killBossToPrompt checks which EventFlags values survive the map load, sets the
 * boss to 1 HP with the player beside it, kills it with FIRE, and then reads the ending story
 * through to the challenge prompt (scene 28). The two prompt tests then choose yes, which reloads
 * level 2 with a higher challenge index, or no, which returns to the title.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

/** The boss's script ends the story; the challenge prompt reloads level 2 or leaves to the title. */
public class EndingTest {
    /** Setup: a teleport beside the boss (a map load) and the boss at 1 HP; then by keys. */
    static void killBossToPrompt() {
        Play.play();
        onEventThread(() -> {
            EventFlags.values[3] = 7;
            EventFlags.values[12] = 7;
            // The values are set before the teleport, so the load that follows decides which of
            // them are kept.
            MainCanvas.teleport(2, 560, 272, 0, false);
        });
        awaitLoaded(2);
        assertEquals("a persistent value survives the load", 7, EventFlags.values[3]);
        assertEquals("a type 2 value is cleared by the load", 0, EventFlags.values[12]);
        await("boss active", () -> EventFlags.findActor((short) 3) != null);
        Actor boss = EventFlags.findActor((short) 3);
        onEventThread(() -> {
            boss.vars[0] = 1;
            // posX is 8.8 fixed point, so 16 << 8 puts the player 16 pixels to the left of the
            // boss, facing direction 0, where FIRE hits it.
            MainCanvas.player.posX = boss.posX - (16 << 8);
            MainCanvas.player.direction = 0;
        });
        // An attack begun before the last load may still run (8 frames).
        waitFrames(10);
        press(FIRE);
        Play.text(0); // the boss's script: its last words
        Play.closeText();
        await("ending story", () -> MainCanvas.scene == 27);
        assertEquals(1, MainCanvas.storyIndex);
        waitFrames(2);
        press(SOFT_RIGHT);
        await("challenge prompt", () -> MainCanvas.scene == 28);
        assertTrue("prompt drawn", count(nextScreen(), 0xFF0000) > 20);
    }

    @Test
    public void yesReloadsLevel2ForTheChallenge() {
        killBossToPrompt();
        int challenge = MainCanvas.challengeIndex;
        press(DOWN);
        press(UP);
        assertEquals("yes selected", 0, Play.intField("challengeChoice"));
        press(FIRE);
        await("reload", () -> MainCanvas.scene == 3);
        awaitLoaded(2);
        assertEquals(challenge + 1, MainCanvas.challengeIndex);
        // posX >> 8 gives pixels; tile 21 is 21 * 16 + 8 = 344, allowed 2 pixels either way.
        assertEquals("at tile 21", 344, MainCanvas.player.posX >> 8, 2);
    }

    @Test
    public void bossHallCountdownEndsInDeath() {
        Play.play();
        onEventThread(() -> MainCanvas.teleport(2, 440, 272, 0, false));
        awaitLoaded(2);
        waitFrames(10);
        // The key is held, not pressed, so the player walks right until the zone's script opens
        // scene 15.
        display().keyPressed(RIGHT);
        await("the hall's event zone", () -> MainCanvas.scene == 15, 5000);
        display().keyReleased(RIGHT);
        Play.closeText();
        await("back in play", () -> MainCanvas.scene == 4);
        assertTrue(MainCanvas.countdownActive);
        await("counting down", () -> MainCanvas.endCountdown < 90000);
        assertTrue("from 90 s", MainCanvas.endCountdown > 80000);
        assertTrue("time drawn", textDrawn(nextScreen(), 0xFFFFFF, 0, 48, W, 14, 10));
        // Setting the countdown to 100 makes time run out within a few frames.
        onEventThread(() -> MainCanvas.endCountdown = 100);
        await("time out: dead", () -> MainCanvas.scene == 23);
        assertFalse(MainCanvas.countdownActive);
        press(FIRE);
        await("title", () -> MainCanvas.scene == 2);
    }

    @Test
    public void noReturnsToTheTitle() {
        killBossToPrompt();
        press(DOWN);
        assertEquals("no selected", 1, Play.intField("challengeChoice"));
        press(FIRE);
        await("title", () -> MainCanvas.scene == 2);
    }
}
