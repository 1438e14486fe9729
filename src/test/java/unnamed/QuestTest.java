/*
 * Drives level 0's quests through real key presses. The @Before method makes sure the player is in
 * play. openQuestPanel walks the elder's dialog to the quest panel with the side quest selected,
 * and leave closes a screen back to play. The main test follows the side quest from greeting to
 * accept, the log, finishing at the traveller and handing in. Another test checks the shop offer,
 * and a third swaps Quest.all for one-quest arrays to compare grantReward's payout with
 * describeQuestReward's text.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Before;
import org.junit.Test;

/** Quests (accept, finish, hand in with reward, log) and the shop offer on level 0; grantReward. */
public class QuestTest {
    @Before
    public void play() {
        Play.play();
    }

    /** The elder, yes, the quest panel of giver 1 with the side quest selected. */
    static void openQuestPanel() {
        Play.talk(840);
        // Talking may first show a text box (scene 15) before the yes/no choice (18), so it is
        // closed only when it appears.
        if (MainCanvas.scene == 15) Play.closeText();
        await("choice", () -> MainCanvas.scene == 18);
        Play.fire();
        Play.text(1);
        Play.closeText();
        await("quest panel", () -> MainCanvas.scene == 14);
        Play.readyScreen();
        // The cursor starts at 0, and one DOWN moves it to 1, the side quest Quest.all[1].
        press(DOWN);
        assertEquals(1, MainCanvas.questCursor);
    }

    static void leave(int key) {
        press(key);
        await("play", () -> MainCanvas.scene == 4);
    }

    @Test
    public void acceptFinishHandInWithReward() {
        Quest side = Quest.all[1];
        Play.talk(960);
        Play.text(8); // IF_QUEST: not taken, the traveller only greets
        Play.closeText();
        assertEquals(0, side.status);

        openQuestPanel();
        press(FIRE);
        assertTrue("accept prompt", MainCanvas.askAccept);
        press(FIRE);
        assertEquals("accepted", 1, side.status);
        assertTrue("accept text drawn", count(Play.readyScreen(), 0xFFFF00, 0, 40, W, 80) > 50);
        // This fire closes the accept text. Picking the same quest again then gives the
        // already-accepted notice instead of a second prompt.
        press(FIRE);
        Play.fire();
        assertTrue("notice: already accepted", MainCanvas.alreadyAccepted);
        press(FIRE);
        assertFalse(MainCanvas.alreadyAccepted);
        leave(SOFT_RIGHT);

        press(SOFT_RIGHT);
        await("character menu", () -> MainCanvas.scene == 20 && MenuScreen.state == 0);
        // At most six presses of RIGHT reach cursor 5, the entry that opens the quest log (state
        // 6).
        for (int i = 0; i < 6 && MenuScreen.cursor != 5; i++) press(RIGHT);
        press(FIRE);
        await("quest log", () -> MenuScreen.state == 6);
        assertEquals("taken quests only", 1, MenuScreen.questEntries.length);
        assertEquals("Gặp lữ khách(chưa hoàn thành)", MenuScreen.questEntries[0][0]);
        press(SOFT_RIGHT);
        leave(SOFT_RIGHT);

        Play.talk(960);
        Play.text(7);
        // Talking to the traveller with status 1 shows text 7 and moves the quest to 99. Text 8 is
        // shown only while the quest is not taken.
        assertEquals("finished", 99, side.status);
        // The actor is looked up while the text is open, before the script makes it walk.
        Actor traveller = EventFlags.findActor((short) 6);
        Play.closeText();
        await("the camera follows the walking traveller", () -> Camera.focus == traveller);
        await("walked off, script over", () -> MainCanvas.scene == 4 && EventFlags.moveCount == 0 && Camera.focus == null);
        // The traveller walked 24 px to the left, from 960 to 936.
        assertEquals("walked 24 px", 960 - 24, traveller.posX >> 8);

        PlayerData p = MainCanvas.player;
        // Baselines are taken here so the reward can be measured as a difference.
        int attack = p.bonusStats[4], gear = Inventory.uniqueItems.size();
        openQuestPanel();
        press(FIRE);
        assertEquals("handed in", 100, side.status);
        assertTrue(MainCanvas.showCompleteText);
        Play.fire();
        assertTrue(MainCanvas.showReward);
        // The bonus is still unchanged while the reward is shown, and is paid only when that
        // screen is dismissed.
        assertEquals("paid when the reward is dismissed", attack, p.bonusStats[4]);
        Play.fire();
        assertEquals("attack +2", attack + 2, p.bonusStats[4]);
        assertEquals(gear + 1, Inventory.uniqueItems.size());
        assertEquals(1, ((Equipment) Inventory.uniqueItems.lastElement()).itemIndex);
        Play.fire();
        assertTrue("notice: already done", MainCanvas.alreadyDone);
        press(FIRE);
        // Picking the handed-in quest again shows a notice and leaves the attack at +2, so the
        // reward is not paid twice.
        assertEquals("paid once", attack + 2, p.bonusStats[4]);
        leave(SOFT_RIGHT);
        assertEquals("handed in: off the log", 0, QuestList.getLogged().length);
    }

    @Test
    public void shopOfferSellsOnce() {
        // Gold is written on the event thread so the frame loop never sees a half-done change.
        onEventThread(() -> MainCanvas.player.gold = 1000);
        int price = GameData.gearInfo[2][1], gear = Inventory.uniqueItems.size();
        Play.talk(900);
        Play.text(3);
        Play.closeText();
        await("offer", () -> MainCanvas.scene == 20 && MenuScreen.state == 20);
        waitFrames(2);
        press(FIRE);
        assertEquals("paid", 1000 - price, MainCanvas.player.gold);
        assertEquals(gear + 1, Inventory.uniqueItems.size());
        assertEquals("gear 2", 2, ((Equipment) Inventory.uniqueItems.lastElement()).itemIndex);
        // boughtFlags[0] set to 1 is what makes the later talk skip the offer.
        assertEquals(1, WorldState.boughtFlags[0]);
        leave(FIRE);

        Play.talk(900);
        Play.closeText();
        waitFrames(3);
        assertEquals("no second offer", 4, MainCanvas.scene);
    }

    @Test
    public void grantRewardPaysWhatDescribeQuestRewardLists() {
        Quest[] quests = Quest.all;
        PlayerData p = MainCanvas.player;
        try {
            // Each bonus type goes in both slots with 7 and 4, so a correct payout adds 11. Type
            // 14 pays gold, and every other type indexes p.vars directly.
            for (int type : new int[] { 1, 3, 4, 5, 14, 19, 35 }) {
                Quest q = new Quest();
                q.bonusType1 = q.bonusType2 = (short) type;
                q.bonusValue1 = 7;
                q.bonusValue2 = 4;
                Quest.all = new Quest[] { q };
                String text = MainCanvas.describeQuestReward(0);
                assertTrue(text, text.contains("+7") && text.contains("+4"));
                int[] gain = new int[1];
                // Both reads and the grant run in one event-thread task, so no frame can change
                // the value in between.
                onEventThread(() -> {
                    gain[0] = type == 14 ? p.gold : p.vars[type];
                    EventFlags.grantReward(0);
                    gain[0] = (type == 14 ? p.gold : p.vars[type]) - gain[0];
                });
                assertEquals("type " + type + ", both slots", 11, gain[0]);
            }
            Quest q = new Quest();
            q.itemId = 3; // the start kit holds 3 of it
            q.itemCount = 2;
            q.equipId = 1;
            q.equipCount = 2;
            Quest.all = new Quest[] { q };
            // split with -1 keeps empty trailing parts, so 3 parts means "X2" appears exactly
            // twice: once for the items and once for the gear.
            assertEquals(3, MainCanvas.describeQuestReward(0).split("X2", -1).length);
            int stacks = Inventory.stackableItems.size(), gear = Inventory.uniqueItems.size();
            onEventThread(() -> EventFlags.grantReward(0));
            assertEquals(stacks, Inventory.stackableItems.size());
            Equipment kit = (Equipment) Inventory.stackableItems.elementAt(1);
            // The 2 new items join the existing stack of 3 at index 1, giving 5 without adding a
            // stack.
            assertEquals("3 + 2 of stackable 3", "3x5", kit.itemIndex + "x" + kit.quantity);
            // Gear is not stacked, so each of the 2 pieces adds its own entry.
            assertEquals("2 of gear 1", gear + 2, Inventory.uniqueItems.size());
        } finally {
            // Quest.all is restored even when an assertion fails, so later tests in this JVM see
            // the game's real quests.
            Quest.all = quests;
        }
    }
}
