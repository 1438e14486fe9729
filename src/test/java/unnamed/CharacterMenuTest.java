/*
 * Drives the running game with GameHarness key presses and taps into the character menu and checks
 * each screen by both its state fields and its pixels: stats, weapon swap with stat compare,
 * selling, sockets, quest log, achievements, the shop and touch input. The last four tests call
 * Inventory and Equipment directly to check the rules the menu rests on. Gold, items and quest
 * status carry over from test to test, so tests that change shared lists, gold or quests put them
 * back in finally blocks. Pixel checks count near-colour pixels inside a TextRenderer layout
 * rectangle, or compare two frames with diff.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The character menu (scene 20), opened with the right soft key in play; one game for the class. */
public class CharacterMenuTest {
    /**
     * The two text colours the pixel checks look for, as 0xRRGGBB ints compared channel by channel
     * in count.
     */
    static final int BLUE = 240895, GREEN = 65320;

    static PlayerData p() { return MainCanvas.player; }

    /** A private static field of MenuScreen; ms reads it as an int (booleans 0/1). */
    static Object msField(String name) { return staticField(MenuScreen.class, name); }

    static int ms(String name) {
        Object v = msField(name);
        // A value that is neither Boolean nor Number fails with ClassCastException rather than a
        // test assertion.
        return v instanceof Boolean ? (Boolean) v ? 1 : 0 : ((Number) v).intValue();
    }

    /** The screen rectangle {x, y, w, h} of a layout item of TextRenderer. */
    static int[] rect(int panel, int item) {
        short[] r = TextRenderer.getRect(panel, item);
        // Subtracting TextRenderer's offsets moves the layout rectangle into screen-buffer
        // coordinates, so it can index the pixel array from screen(); width and height are kept.
        return new int[] { r[0] - TextRenderer.offsetX, r[1] - TextRenderer.offsetY, r[2], r[3] };
    }

    /** Pixels near the colour rgb (text edges are blended) inside the rectangle r. */
    static int count(int[] px, int rgb, int[] r) {
        int n = 0;
        // Clamping to 0..W and 0..H keeps a rectangle that runs off the screen from indexing
        // outside px.
        for (int y = Math.max(0, r[1]); y < Math.min(H, r[1] + r[3]); y++)
            for (int x = Math.max(0, r[0]); x < Math.min(W, r[0] + r[2]); x++) {
                int v = px[y * W + x], d = 0;
                // Sums the absolute differences of the bytes at shifts 0, 8 and 16 and ignores the
                // alpha byte. A pixel 39 off in each channel gives 117 and counts; 40 off in each
                // gives 120 and does not.
                for (int s = 0; s < 24; s += 8) d += Math.abs((v >> s & 255) - (rgb >> s & 255));
                if (d < 120) n++;
            }
        return n;
    }

    static Equipment find(Vector list, int itemIndex) {
        // Returns the first entry with that item index, or null; the shop test reads null as zero
        // potions held.
        for (Object o : list) if (((Equipment) o).itemIndex == itemIndex) return (Equipment) o;
        return null;
    }

    static void newKitGame() {
        newGame();
        // The kit is in place once gold is 500 and equipped slot 2 is filled; the extra frames let
        // the game settle before keys are sent.
        await("the start kit", () -> p().gold == 500 && Inventory.equipped[2] != null);
        waitFrames(5);
    }

    static void toPlay() {
        // At most 12 presses: scene 20 in menu state 21 or 22 is closed with key(0), scene 24 with
        // FIRE, any other scene with the right soft key. If play never comes back, the await fails
        // the test.
        for (int i = 0; i < 12 && MainCanvas.scene != 4; i++) {
            if (MainCanvas.scene == 20 && (MenuScreen.state == 21 || MenuScreen.state == 22)) press(key(0));
            else press(MainCanvas.scene == 24 ? FIRE : SOFT_RIGHT);
        }
        await("play", () -> MainCanvas.scene == 4);
    }

    /** From play: the right soft key opens the main menu; RIGHT moves to the entry, FIRE opens it. */
    static void openMenu(int entry, int state) {
        toPlay();
        press(SOFT_RIGHT);
        await("character menu", () -> MainCanvas.scene == 20 && MenuScreen.state == 0);
        // At most six RIGHT presses. If the cursor never reaches the entry, FIRE opens some other
        // entry and the await on the state fails.
        for (int i = 0; i < 6 && MenuScreen.cursor != entry; i++) press(RIGHT);
        press(FIRE);
        await("menu state " + state, () -> MenuScreen.state == state);
        waitFrames(1);
    }

    @Before
    public void inPlay() {
        start();
        // A new game starts only when there is no player or no weapon equipped; otherwise the game
        // from the earlier test is reused.
        if (p() == null || Inventory.equipped[0] == null) newKitGame();
        toPlay();
    }

    @Test
    public void statsShowThePlayersValues() {
        p().gold = 500;
        openMenu(0, 1);
        int[] gold = rect(1, 18), before = screen();
        assertTrue("gold drawn", count(before, BLUE, gold) > 10);
        assertTrue("hp drawn", count(before, BLUE, rect(1, 22)) > 10);
        // The gold row must not change between two frames, so any later change in it can only come
        // from the new value.
        assertEquals("steady", 0, diff(before, nextScreen(), gold[0], gold[1], gold[2], gold[3]));
        p().gold += 1111;
        waitFrames(2);
        int[] after = screen();
        // Gold is put back at once after the changed frame is taken, so later tests see the amount
        // they set.
        p().gold -= 1111;
        assertTrue("the gold row follows the value", diff(before, after, gold[0], gold[1], gold[2], gold[3]) > 5);
    }

    @Test
    public void equipAnotherWeaponWithStatCompare() {
        Inventory.addItem(0, 1, 1); // setup: Kiếm sắt, attack 9
        // Relies on addItem putting a new unique item at the end of uniqueItems; old is the weapon
        // equipped before the swap.
        Equipment sword = (Equipment) Inventory.uniqueItems.lastElement(), old = Inventory.equipped[0];
        int attack = p().vars[4];
        openMenu(1, 2);
        press(FIRE);
        assertEquals("the weapon list", 1, ms("subMode"));
        // The list starts on its first row, so one DOWN for each position before the sword puts
        // the cursor on it.
        for (int i = Inventory.filteredItems.indexOf(sword); i > 0; i--) press(DOWN);
        assertTrue("the compare shows the rise in green", count(nextScreen(), GREEN, rect(2, 14)) > 5);
        press(FIRE);
        assertSame(sword, Inventory.equipped[0]);
        assertEquals(0, ms("subMode"));
        // The old weapon's attack leaves and the sword's is added. If attack was 20, the old
        // weapon gave 5 and the sword gives 9, the player ends at 24.
        assertEquals("its stats apply", attack - old.stats[4] + sword.stats[4], p().vars[4]);
        assertTrue("the old one back in the bag", Inventory.uniqueItems.contains(old));
    }

    @Test
    public void sellForHalfPrice() {
        Inventory.addItem(1, 3, 2); // setup: Ma dược, price 50
        openMenu(2, 3);
        Equipment mp = find(Inventory.filteredItems, 3);
        for (int i = Inventory.filteredItems.indexOf(mp); i > 0; i--) press(DOWN);
        int gold = p().gold, n = mp.quantity;
        // FIRE opens the use-or-sell choice, DOWN picks sell, FIRE opens the quantity popup, and
        // RIGHT raises the amount to 2.
        press(FIRE);
        assertEquals("use or sell", 1, ms("useOrSellOpen"));
        press(DOWN);
        press(FIRE);
        assertEquals("the quantity popup", 1, ms("sellConfirm"));
        press(RIGHT);
        assertTrue("the price line drawn", count(nextScreen(), BLUE, rect(12, 6)) > 5);
        press(FIRE);
        // Two potions at 50 each, paid at half, is 50 gold.
        assertEquals("2 x 50 / 2", gold + 50, p().gold);
        assertEquals(n - 2, mp.quantity);
    }

    @Test
    public void socketsInlayDestroyAndOpenForGold() {
        Inventory.addItem(1, 11, 1); // setup: Nhất phẩm Hỏa Thạch, fits socket 0, attack +2
        Equipment gem = find(Inventory.stackableItems, 11), weapon = Inventory.equipped[0];
        int gems = gem.quantity, attack = weapon.stats[4], playerAttack = p().vars[4];
        p().gold = 500;
        openMenu(3, 4);
        for (int i = Inventory.filteredItems.indexOf(weapon); i > 0; i--) press(DOWN);
        // FIRE shows the weapon's sockets (subState 1). Each later FIRE then asks to open socket
        // 0, pays 500 gold, lists the gems that fit, and inlays the first of them.
        press(FIRE);
        assertEquals("the weapon's sockets", 1, MenuScreen.subState);
        press(FIRE);
        assertEquals("asks to open socket 0", -1, MenuScreen.subState);
        press(FIRE);
        assertTrue(weapon.slotUnlocked[0]);
        assertEquals("for 500 gold", 0, p().gold);
        press(FIRE);
        assertEquals("the fitting gems", 2, MenuScreen.subState);
        press(FIRE);
        assertEquals("inlaid", 11, weapon.sockets[0].itemIndex);
        assertEquals(attack + 2, weapon.stats[4]);
        assertEquals("the gem leaves the bag", gems - 1, gem.quantity);
        // FIRE on a filled socket asks to destroy its gem, and the next FIRE removes the gem and
        // its +2 attack.
        press(FIRE);
        assertEquals("asks to destroy", -101, MenuScreen.subState);
        press(FIRE);
        assertNull(weapon.sockets[0]);
        assertEquals(attack, weapon.stats[4]);

        press(DOWN); // socket 1 costs 1000: not enough gold -> the billing stand-in, which refuses
        press(FIRE);
        press(FIRE);
        // With 0 gold left the menu refuses, and the next FIRE moves to the store screen (scene
        // 24).
        assertEquals("Chưa đủ kim tiền", MenuScreen.message);
        press(FIRE);
        await("the store screen", () -> MainCanvas.scene == 24);
        assertTrue("its refusal drawn", textDrawn(nextScreen(), 16764672, 0, 40, W, 80, 30));
        press(FIRE);
        await("back in the menu", () -> MainCanvas.scene == 20);
        assertEquals("no gold granted", 0, p().gold);
        assertFalse(weapon.slotUnlocked[1]);
        // At most three right soft key presses back out to menu state 0. After the inlay and its
        // removal the player's attack must equal its value before the test.
        for (int i = 0; i < 3 && MenuScreen.state != 0; i++) press(SOFT_RIGHT);
        assertSame("leaving re-equips the weapon", weapon, Inventory.equipped[0]);
        assertEquals(playerAttack, p().vars[4]);
    }

    @Test
    public void questLogListsATakenQuest() {
        Quest.all[0].status = 1; // setup: the main quest taken
        try {
            openMenu(5, 6);
            assertEquals(Quest.all[0].title + "(chưa hoàn thành)", MenuScreen.questEntries[0][0]);
            assertTrue("its title drawn", count(nextScreen(), BLUE, rect(6, 18)) > 10);
        } finally {
            toPlay();
            // Runs even when an assertion fails, so the quest is untaken again for later tests.
            Quest.all[0].status = 0;
        }
    }

    @Test
    public void achievementsShowRealPercentages() {
        Inventory.addItem(1, 43, 1); // setup: a gem never held before
        openMenu(4, 23);
        // Integer division rounds down. One crystal gives 100 / 40 = 2, which is what the gem
        // check below needs; one weapon gives 100 / 10 = 10.
        int[] expected = { Achievements.mapsSearched * 100 / 298, Achievements.demonDoorsOpened * 100 / 15,
                Achievements.crystalCount * 100 / 40, Achievements.weaponCount * 100 / 10 };
        assertArrayEquals(expected, (int[]) msField("percents"));
        assertTrue("the start weapon counts", expected[3] >= 10);
        assertTrue("the gem counts", expected[2] >= 2);
        assertTrue("percent rows drawn", count(nextScreen(), BLUE, rect(23, 10)) > 10);
    }

    @Test
    public void shopBuysWithGoldAndSendsShortfallToBilling() {
        p().gold = 1000;
        toPlay();
        press(SOFT_RIGHT);
        await("main menu", () -> MainCanvas.scene == 20 && MenuScreen.state == 0);
        // POUND in the main menu opens the shop, state 11.
        press(POUND);
        assertEquals("the shop", 11, MenuScreen.state);
        press(RIGHT); // tab 1: potions; row 0 Huyết dược, 50
        press(FIRE);
        assertEquals("quantity popup", 1, ms("purchaseState"));
        press(RIGHT);
        Equipment hp = find(Inventory.stackableItems, 0);
        // Before the purchase the potion stack may not exist, so it counts as zero.
        int potions = hp == null ? 0 : hp.quantity;
        press(FIRE);
        assertEquals("2 x 50", 900, p().gold);
        assertEquals(potions + 2, find(Inventory.stackableItems, 0).quantity);
        press(SOFT_RIGHT);

        p().gold = 10;
        // With 10 gold, buying one potion on the same row is refused, and a store screen follows
        // that also refuses; gold stays at 10.
        press(FIRE);
        press(FIRE);
        assertEquals("Không đủ tiền!", MenuScreen.message);
        press(FIRE);
        await("the refusing store screen", () -> MainCanvas.scene == 24);
        press(FIRE);
        await("back in the shop", () -> MainCanvas.scene == 20 && MenuScreen.state == 11);
        assertEquals(10, p().gold);
    }

    @Test
    public void usingUpTheLastEntryOfAScrolledBagKeepsTheListInView() {
        for (int i : new int[] { 1, 2, 4, 5 }) Inventory.addItem(1, i, 1); // setup: six potion stacks
        openMenu(2, 3);
        MenuPlayTest.selectInBag(5); // the last entry, one left
        assertTrue("scrolled", ms("listScroll") > 0);
        // The first choice of the popup is use, so two FIREs use up the last potion of that stack.
        press(FIRE, FIRE);
        assertNull("used up", find(Inventory.stackableItems, 5));
        int size = Inventory.filteredItems.size();
        // The window shows four rows and must end on the new last entry. With 6 entries left,
        // listScroll is 2 and listCursor 3, which is index 5.
        assertEquals("the window ends at the new last entry", size - 4, ms("listScroll"));
        assertEquals(size - 1, ms("listScroll") + ms("listCursor"));
    }

    @Test
    public void touchingAnEmptyRowOfTheCandidateListKeepsTheCursor() {
        Inventory.addItem(0, 21, 1); // setup: the only jewellery in the bag
        Equipment ring = (Equipment) Inventory.uniqueItems.lastElement();
        openMenu(1, 2);
        // Two DOWNs reach slot 2, the jewellery slot, and FIRE opens its candidate list.
        press(DOWN, DOWN, FIRE);
        assertEquals("the jewellery list", 1, ms("subMode"));
        // The ring is the only candidate, so the tapped row is empty and the cursor must stay on
        // 0.
        PauseTouchTest.tap(100, 190); // the third row
        assertEquals(0, ms("listCursor"));
        PauseTouchTest.tap(100, 150); // the first row, already selected: equips it
        assertSame(ring, Inventory.equipped[2]);
    }

    // Rules the menu rests on.

    @Test
    public void collectionBonusesArePaidOnceByTheSetsLastNewPiece() {
        Vector stacks = Inventory.stackableItems, gear = Inventory.uniqueItems;
        Inventory.stackableItems = new Vector();
        // Empty lists make every item count as new. The original lists and gold are put back in
        // finally.
        Inventory.uniqueItems = new Vector();
        int gold = p().gold;
        try {
            for (int i = 11; i <= 50; i++) Inventory.addItem(1, i, 1); // all 40 gems
            assertEquals(40, Achievements.crystalCount);
            // 40 gems, item indices 11 to 50, fill the set; its 12000 bonus is paid once.
            assertEquals(gold + 12000, p().gold);
            Inventory.stackableItems.removeAllElements();
            Inventory.addItem(1, 11, 1); // a gem found before, picked up again
            for (int i = 0; i <= 9; i++) Inventory.addItem(0, i, 1); // all 10 weapons
            // Gem 11 again and weapon 5 twice are not new pieces, so the only further pay is the
            // weapon set's 15000.
            Inventory.addItem(0, 5, 1);
            assertEquals(10, Achievements.weaponCount);
            assertEquals(gold + 12000 + 15000, p().gold);
        } finally {
            Inventory.stackableItems = stacks;
            Inventory.uniqueItems = gear;
            p().gold = gold;
        }
    }

    @Test
    public void stacksMergeByNameAndSalesPayHalf() {
        int stacks = Inventory.stackableItems.size(), gear = Inventory.uniqueItems.size();
        Inventory.addItem(1, 7, 1);
        Inventory.addItem(1, 7, 2);
        assertEquals("one new stack", stacks + 1, Inventory.stackableItems.size());
        Equipment pill = find(Inventory.stackableItems, 7);
        assertEquals(3, pill.quantity);
        int at = Inventory.stackableItems.indexOf(pill);
        // 3 pills at 500 each sell at half: 1500 / 2 = 750.
        assertEquals("3 x 500 / 2", 750, Inventory.sellItem(1, at, 3));
        assertEquals("an emptied stack leaves", stacks, Inventory.stackableItems.size());
        Inventory.addItem(0, 3, 1); // Đại đao, 1000
        // The new weapon sits at index gear, the end of the list; 1000 / 2 = 500, and selling it
        // removes it.
        assertEquals(500, Inventory.sellItem(0, gear, 1));
        assertEquals(gear, Inventory.uniqueItems.size());
    }

    @Test
    public void socketsMustBeOpenAndKeepStatsPaired() {
        Equipment w = Equipment.create(0, 2), gem = Equipment.create(1, 13);
        int attack = w.stats[4];
        assertFalse("a closed socket refuses", w.attachSocket(0, gem));
        assertEquals(attack, w.stats[4]);
        w.slotUnlocked[0] = true;
        assertTrue(w.attachSocket(0, gem));
        // Gem 13 adds 6 attack when inlaid, and detaching it removes the same 6, so the two
        // changes stay paired.
        assertEquals(attack + 6, w.stats[4]);
        assertFalse("a filled socket refuses", w.attachSocket(0, gem));
        assertEquals(attack + 6, w.stats[4]);
        assertTrue(w.detachSocket(0));
        assertFalse("nothing left to detach", w.detachSocket(0));
        assertEquals(attack, w.stats[4]);
    }
}
