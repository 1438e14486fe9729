package unnamed;

import static org.junit.Assert.*;
import static unnamed.CharacterMenuTest.*;
import static unnamed.GameHarness.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The character menu's parts tied to play, in order: the weapon level-up after a kill (level 0), the potion
 * and the teleport scroll (to level 2), the skill screen the hermit of level 3 opens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuPlayTest {

    @Before
    public void inPlay() {
        start();
        // The game is set up again only when there is no player or no equipped weapon, since tests
        // in this class share one game.
        if (p() == null || Inventory.equipped[0] == null) newKitGame();
        toPlay();
    }

    /** The nearest live monster in play, or null. */
    static Monster monster() {
        Monster best = null;
        // Active actors form a linked list: start at firstActive and follow nextActor until the
        // index is negative.
        for (int i = MainCanvas.firstActive; i >= 0; i = MainCanvas.nextActor[i]) {
            Actor a = MainCanvas.actors[i];
            // vars[0] above 0 means the monster still has HP. The nearest is picked by horizontal
            // distance only.
            if (a instanceof Monster && a.vars[0] > 0 && (best == null || Math.abs(a.posX - p().posX) < Math.abs(best.posX - p().posX)))
                best = (Monster) a;
        }
        return best;
    }

    @Test
    public void a_weaponLevelUpFromAKill() {
        Equipment weapon = Inventory.equipped[0];
        // For example, at level 2 this sets exp to 19, one short of 20.
        weapon.exp = weapon.level * 10 - 1; // setup: one kill from the next level
        int level = weapon.level, attack = p().vars[4];
        // Positions carry 8 fraction bits: 600 << 8 is x 600.
        p().posX = 600 << 8; // setup: beside the monster patrolling 430-620
        await("the monster active", () -> monster() != null);
        // Up to 30 rounds; the loop stops once the level-up screen replaces play or no live
        // monster is left.
        for (int i = 0; i < 30 && MainCanvas.scene == 4 && monster() != null; i++) {
            press(monster().posX < p().posX ? LEFT : RIGHT); // face it
            press(FIRE);
            waitFrames(8);
        }
        await("the weapon level-up screen", () -> MainCanvas.scene == 20 && MenuScreen.state == 22);
        assertEquals(level + 1, weapon.level);
        assertEquals("attack +5", attack + 5, p().vars[4]);
        assertTrue("level-up texts drawn", count(nextScreen(), BLUE, rect(22, 4)) > 10);
        press(FIRE);
        // Fire does not leave this screen; only key 0 does.
        assertEquals("only 0 continues", 20, MainCanvas.scene);
        press(key(0));
        await("back to play", () -> MainCanvas.scene == 4);
    }

    /** In the bag (state 3): moves the cursor to the stackable of that index. */
    static Equipment selectInBag(int itemIndex) {
        Equipment e = find(Inventory.filteredItems, itemIndex);
        int target = Inventory.filteredItems.indexOf(e);
        assertTrue("in the bag: " + itemIndex, target >= 0);
        // The bag position is listScroll + listCursor. It is moved one press at a time, at most
        // ten presses.
        for (int i = 0; i < 10 && ms("listScroll") + ms("listCursor") != target; i++)
            press(ms("listScroll") + ms("listCursor") < target ? DOWN : UP);
        return e;
    }

    @Test
    public void b_usePotionThenScroll() {
        p().baseStats[0] = 30; // setup: lower HP
        p().refreshStats();
        Inventory.addItem(1, 6, 1); // setup: Truyền tống Quyển
        openMenu(2, 3);
        Equipment potion = selectInBag(0); // Huyết dược: HP +50
        int potions = potion.quantity;
        press(FIRE);
        // The first fire opens use or sell, and the second uses the item.
        assertEquals("use or sell", 1, ms("useOrSellOpen"));
        press(FIRE);
        // 30 set above plus the potion's 50.
        assertEquals("HP rises", 80, p().vars[0]);
        assertEquals(potions - 1, potion.quantity);

        selectInBag(6);
        press(FIRE);
        // Opens use or sell, then uses the scroll, which teleports to level 2.
        press(FIRE);
        awaitLoaded(2);
        // Map width in pixels: 48 tiles of 16 px.
        assertEquals("level 2's map", 48 * 16, MainCanvas.mapRenderer.map.pixelWidth);
        // 344 is the middle of tile 21 (21 * 16 + 8), allowed to be 4 px off.
        assertEquals("at tile 21", 344, p().posX >> 8, 4);
        assertNull("the scroll used up", find(Inventory.stackableItems, 6));
    }

    @Test
    public void c_spendSkillPoints() {
        // setup: beside the hermit of level 3 (x 200), who opens the skill screen; teleported from
        // the open menu, where the game loop leaves the world alone
        press(SOFT_RIGHT);
        await("menu", () -> MainCanvas.scene == 20);
        MainCanvas.teleport(3, 190, 592, 0, false);
        awaitLoaded(3);
        assertEquals("level 3's map", 40 * 16, MainCanvas.mapRenderer.map.pixelWidth);
        await("the hermit active", () -> {
            for (int i = MainCanvas.firstActive; i >= 0; i = MainCanvas.nextActor[i])
                if (MainCanvas.actors[i].classId() == Actor.CLASS_NPC) return true;
            return false;
        });
        press(FIRE); // talk
        Play.text(0); // the hermit's words, then SKILLS
        Play.closeText();
        await("the skill screen", () -> MainCanvas.scene == 20 && MenuScreen.state == 5);
        p().vars[38] = 3; // setup: the points for the next level of skill 0
        Item sword = MenuScreen.battle.getCurrent();
        assertSame(p().items[0], sword);
        int attack = p().vars[4];
        int[] before = nextScreen();
        press(FIRE);
        assertTrue("a point spent", sword.info[4] >= 1);
        // Each press moves one point from vars[38] to the skill, so the two always add up to the 3
        // set above.
        assertEquals("each point raises the skill", 3, p().vars[38] + sword.info[4]);
        assertTrue("its bar grows", diff(before, nextScreen(), 0, 0, W, H) > 5);
        // Up to three more presses, until items[0] is replaced by the upgraded skill.
        for (int i = 0; i < 3 && p().items[0] == sword; i++) press(FIRE);
        assertEquals("upgraded at skillStats[0][6]", GameData.skillStats[0][2], p().items[0].getIndex());
        press(FIRE); // closes the notice
        assertEquals("the Lv2 bonus applies", attack + 3, p().vars[4]);
        press(RIGHT);
        assertEquals(1, MenuScreen.battle.getSide());
        // vars[39] is the point pool of side 1, as vars[38] is of side 0.
        p().vars[39] = 1; // setup: one point on this side
        Item magic = MenuScreen.battle.getCurrent();
        int spent = magic.info[4];
        press(FIRE);
        assertEquals(0, p().vars[39]);
        assertEquals(spent + 1, magic.info[4]);
        for (int i = 0; i < 3 && MainCanvas.scene == 20; i++) press(SOFT_RIGHT); // a notice may close first
        await("back through the hermit's script to play", () -> MainCanvas.scene == 4);
    }
}
