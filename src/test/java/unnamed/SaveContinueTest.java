/*
 * Drives the started game through its title screen to check three things: progress written on a
 * level load comes back through the title's second entry, that entry with no save only raises a
 * notice, and the first entry asks before replacing a save. toTitle returns any scene to the title
 * and runs before every test, so each case begins on scene 2, and freshGame and awaitPlay build on
 * it. snapshot renders player, inventory, quests, event flags, kept actor states and map grids as
 * one string, so a save and its restore compare with a single assertEquals.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;


import org.junit.Before;
import org.junit.Test;

/** Save, continue, no save, and the new game's overwrite prompt. */
public class SaveContinueTest {
    /**
     * Colours matched in captured frames: the no-save notice's text and the overwrite prompt's
     * text.
     */
    static final int NOTICE_BLUE = 240895, PROMPT_GREEN = 13686171;

    /** To the title from any scene: a story or load ends, play is left by the pause menu. */
    static void toTitle() {
        start();
        // Scene 27 is the story, which the new-game test waits for after confirming; the right
        // soft key skips it, so the wait below only has to outlast loading.
        if (MainCanvas.scene == 27) press(SOFT_RIGHT);
        await("story and loading done", () -> MainCanvas.scene != 3 && MainCanvas.scene != 27, 15000);
        // Scene 4 is play, which has no title entry: the left soft key opens the pause menu (scene
        // 7), and its entry 3 leads out to the title.
        if (MainCanvas.scene == 4) {
            press(SOFT_LEFT);
            await("pause menu", () -> MainCanvas.scene == 7);
            pauseMenuEntry(3);
        }
        startAtTitle();
    }

    /** In the pause menu (7): moves to entry i and confirms it. */
    static void pauseMenuEntry(int i) {
        // Gives up after four presses, so an entry the cursor cannot reach ends in the
        // assertEquals instead of looping forever.
        for (int n = 0; n < 4 && MainCanvas.menuIndex != i; n++) press(DOWN);
        assertEquals(i, MainCanvas.menuIndex);
        press(FIRE);
    }

    /** Title, "Chơi mới" with no save, story skipped, play on level 0. */
    static void freshGame() {
        toTitle();
        GameHarness.newGame();
        waitFrames(10);
    }

    static void awaitPlay(int level) {
        awaitLoaded(level);
        waitFrames(10); // the save follows the scene change; the player lands
    }

    @Before
    public void title() {
        toTitle();
    }

    /** Everything a save must bring back, as text. */
    static String snapshot() {
        PlayerData p = MainCanvas.player;
        // Positions are shifted right 8 bits, matching the << 8 the tests use to set them, so only
        // whole-pixel positions are compared.
        StringBuilder s = new StringBuilder("level " + MainCanvas.currentLevel + " at " + (p.posX >> 8) + "," + (p.posY >> 8)
                + " gold " + p.gold + Arrays.toString(p.vars) + Arrays.toString(p.baseStats) + Arrays.toString(p.bonusStats)
                + PlayerData.weaponType);
        for (Item it : p.items) s.append(it == null ? "-" : Arrays.toString(it.info));
        // Bag, stack and equipped entries are walked as one list and each is cast to Equipment; an
        // empty equipped slot prints as a '-' line.
        List<Object> gear = new ArrayList<>(Inventory.uniqueItems);
        gear.addAll(Inventory.stackableItems);
        gear.addAll(Arrays.asList(Inventory.equipped));
        for (Object o : gear) {
            Equipment e = (Equipment) o;
            s.append(e == null ? "\n-" : "\n" + e.kind + ":" + e.itemIndex + "x" + e.quantity + " L" + e.level + " E" + e.exp
                    + Arrays.toString(e.stats) + Arrays.toString(e.slotUnlocked));
            // Each of the four sockets prints its gem's itemIndex or '-': a gem of index 11 in
            // socket 2 only gives "--11-", which the save test looks for.
            for (int i = 0; e != null && i < 4; i++) s.append(e.sockets[i] == null ? "-" : e.sockets[i].itemIndex + "");
        }
        s.append("\nquests");
        for (Quest q : Quest.all) s.append(' ').append(q.status);
        // A TreeMap sorts the kept states by key, so equal states give equal text whatever order
        // savedStates iterates in.
        TreeMap<Object, String> states = new TreeMap<>();
        for (Object k : MainCanvas.savedStates.keySet()) states.put(k, Arrays.toString((short[]) MainCanvas.savedStates.get(k)));
        return s + "\nevents " + Arrays.toString(EventFlags.values) + "\nstates " + states + "\ngrids "
                + Arrays.deepToString(GameBoard.grids);
    }

    @Test
    public void progressIsSavedOnMapLoadAndContinueRestoresIt() {
        freshGame();
        PlayerData p = MainCanvas.player;
        // Touches one value of each kind a save must carry: gold, a base stat, an item field, a
        // quest status, an event flag, and the weapon's socket, level and experience.
        p.gold = 1234;
        p.baseStats[0] = 61;
        p.items[1].info[4] = 2; // skill points
        Quest.all[1].status = 1;
        EventFlags.values[3] = 42;
        Equipment weapon = Inventory.equipped[0];
        weapon.slotUnlocked[2] = true;
        assertTrue(weapon.attachSocket(2, Equipment.create(1, 11)));
        weapon.level = 3;
        weapon.exp = 7;
        Inventory.recalcStats();
        p.refreshStats();
        // Taking the persistent gem pickup on the platform: an actor state kept for level 0.
        int bag = Inventory.stackableItems.size();
        p.posX = 672 << 8;
        p.posY = 208 << 8;
        await("gem picked up", () -> Inventory.stackableItems.size() > bag);
        p.posX = 1000 << 8;
        p.posY = 272 << 8;
        // Actor 10 is the door; the test waits until it holds an active slot before pressing UP.
        await("door active", () -> MainCanvas.actorSlots[10] >= 0);
        press(UP); // through the door to level 1: the load saves
        awaitPlay(1);
        String saved = snapshot();
        // The snapshot is the failure message, so a miss prints everything; it must hold the gold,
        // the socketed gem and the state kept under encodeKey(0, 0, 11).
        assertTrue(saved, saved.contains("gold 1234") && saved.contains("--11-")
                && saved.contains("states {" + MainCanvas.encodeKey(0, 0, 11)));

        // A restart: the title, with the state a fresh start leaves.
        toTitle();
        // Wipes runtime state and every player field the snapshot reads, so matching values after
        // continuing can only come from the store.
        MainCanvas.resetGameState();
        MainCanvas.clearSaveData();
        p.gold = p.posX = p.posY = 0;
        Arrays.fill(p.vars, 0);
        Arrays.fill(p.baseStats, 0);
        Arrays.fill(p.bonusStats, 0);
        p.items = new Item[0];
        PlayerData.weaponType = 9;
        MainCanvas.currentLevel = 0;
        // With a save present, the title cursor starts on the continue entry.
        assertEquals("cursor on Chơi tiếp", 1, MainCanvas.menuIndex);
        press(FIRE);
        await("loading", () -> MainCanvas.scene == 3);
        awaitPlay(1);
        assertEquals(saved, snapshot());
    }

    @Test
    public void continueWithoutUsableSaveShowsNotice() throws Exception {
        // With the store empty, confirming entry 1 sets noSaveNotice and draws the notice instead
        // of loading.
        SaveStore.clear();
        selectTitleEntry(1);
        press(FIRE);
        assertTrue(MainCanvas.noSaveNotice);
        assertTrue("notice drawn", textDrawn(nextScreen(), NOTICE_BLUE, 10, 53, 108, 53, 30));
        press(FIRE); // any key closes it and does nothing else
        assertFalse(MainCanvas.noSaveNotice);
        assertEquals(2, MainCanvas.scene);
        assertEquals(0, count(nextScreen(), NOTICE_BLUE));
    }

    @Test
    public void newGameOverSaveAsksFirst() {
        // Makes sure a save exists, whatever earlier tests left behind.
        if (!SaveStore.isSaved()) SaveStore.save(SaveStore.STORE_NAME, 1);
        selectTitleEntry(0);
        press(FIRE);
        assertTrue(MainCanvas.overwriteConfirm);
        assertTrue("prompt drawn", textDrawn(nextScreen(), PROMPT_GREEN, 10, 53, 108, 60, 30));
        // The right soft key declines the prompt, and the save must remain.
        press(SOFT_RIGHT);
        assertFalse("back cancels", MainCanvas.overwriteConfirm);
        assertTrue(SaveStore.isSaved());
        // The first FIRE reopens the prompt and the second accepts it, which clears the save and
        // starts the story (scene 27).
        press(FIRE, FIRE);
        await("story starts", () -> MainCanvas.scene == 27);
        assertFalse("save cleared", SaveStore.isSaved());
    }
}
