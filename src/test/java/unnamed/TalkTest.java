/*
 * Talks to the two level-0 characters at x 840 and x 730 through the Play helpers, and checks the
 * dialogue scenes by their state fields and captured frames. The first test pages text in scene
 * 15, answers the choice in scene 18 both ways, and follows yes to the quest panel (scene 14). The
 * second follows the camera pan (scene 17) and the runner's route (scene 19) to their ends. Each
 * script runs twice: on the second talk the greeting is skipped, and on the second run the route
 * is skipped by key.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Before;
import org.junit.Test;

/** Talk on level 0: text box paging and portrait, the choice branch, camera pan, skippable route. */
public class TalkTest {
    @Before
    public void play() {
        Play.play();
    }

    @Test
    public void greetingPagesThenChoiceBranches() {
        Play.talk(840);
        Play.text(0);
        int[] page = Play.readyScreen();
        // More than 200 pixels of the portrait colour in rows 60 to 159 means a face is drawn, not
        // stray pixels.
        assertTrue("portrait drawn", count(page, 0xC8A078, 0, 60, W, 100) > 200);
        assertEquals("expression sign", 1, MainCanvas.speaker.animation.getAction());
        boolean red = false;
        int pages = 1;
        // Pages until the scene leaves 15; each FIRE must advance textStart and change rows 100 to
        // 149, and a red style mark on any page counts.
        for (; ; pages++) {
            red |= count(page, 0xFF0000, 0, 100, W, 60) > 10;
            int start = Play.intField("textStart");
            Play.fire();
            if (MainCanvas.scene != 15) break;
            assertTrue("paging moves textStart on", Play.intField("textStart") > start);
            int[] next = Play.readyScreen();
            assertTrue("the next page shows other text", diff(page, next, 0, 100, W, 50) > 30);
            page = next;
        }
        assertTrue("several pages: " + pages, pages >= 2);
        assertTrue("red style sign drawn", red);
        await("choice", () -> MainCanvas.scene == 18);
        Play.readyScreen();
        // DOWN moves to the second answer, which stores 1 in choiceResults[0].
        press(DOWN);
        Play.fire();
        assertEquals("no", 1, LevelData.choiceResults[0]);
        Play.text(2);
        assertTrue(EventFlags.texts[2].startsWith("Thật đáng tiếc"));
        Play.closeText();
        await("script ends in play", () -> MainCanvas.scene == 4);

        // Again: the greeting is skipped (IF_VALUE on value 0), yes leads to the quest panel.
        Play.talk(840);
        await("choice", () -> MainCanvas.scene == 18);
        Play.fire();
        assertEquals("yes", 0, LevelData.choiceResults[0]);
        Play.text(1);
        Play.closeText();
        // Yes opens scene 14 for quest giver 1, and the right soft key closes it.
        await("quest panel", () -> MainCanvas.scene == 14 && MainCanvas.questGiverId == 1);
        Play.readyScreen();
        press(SOFT_RIGHT);
        await("play", () -> MainCanvas.scene == 4);
    }

    @Test
    public void cameraPanAndSkippableRoute() {
        Play.talk(730);
        Play.text(4);
        // Read before the text closes, since the pan starts once it is gone.
        int startX = Camera.cameraX;
        Play.closeText();
        await("camera pan", () -> MainCanvas.scene == 17);
        waitFrames(5);
        assertTrue("camera moves west: " + startX + " -> " + Camera.cameraX, Camera.cameraX < startX - 10);
        Play.text(5);
        // The step count rests on GameUtil.approxMagnitude (a few % off).
        assertEquals("camera at 450-64", 386, Camera.cameraX, 16);
        Play.closeText();
        // A routeStep of 0 or more means the route has started moving.
        await("route", () -> MainCanvas.scene == 19 && MainCanvas.routeStep >= 0);
        Actor runner = EventFlags.findActor((short) 5);
        int x0 = runner.posX >> 8;
        waitFrames(10);
        int x1 = runner.posX >> 8;
        // The runner must start between x 500 and 700 and cover more than 20 px west in ten
        // frames.
        assertTrue("runner runs west: " + x0 + " -> " + x1, x0 <= 700 && x0 > 500 && x1 < x0 - 20);
        Play.text(6);
        assertEquals("route over", -1, MainCanvas.routeId);
        assertEquals("runner at the end", 450, runner.posX >> 8, 8);
        Play.closeText();
        await("play", () -> MainCanvas.scene == 4);

        // The script runs again; the left soft key skips the route.
        Play.talk(730);
        Play.text(4);
        Play.closeText();
        Play.text(5);
        Play.closeText();
        await("route", () -> MainCanvas.scene == 19 && MainCanvas.routeStep >= 0);
        runner = EventFlags.findActor((short) 5);
        // frames() counts painted frames, so the skip must end the route within six of them
        // instead of letting it play out.
        long f0 = frames();
        press(SOFT_LEFT);
        assertEquals("skip ends the route", -1, MainCanvas.routeId);
        assertTrue("at once, not in 40 frames: " + (frames() - f0), frames() - f0 < 6);
        assertEquals("runner at the end", 450, runner.posX >> 8, 8);
        Play.text(6);
        Play.closeText();
        await("play", () -> MainCanvas.scene == 4);
    }
}
