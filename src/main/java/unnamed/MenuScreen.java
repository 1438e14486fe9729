/*
 * Runs a set of in-game menu screens through static fields only: stats, equipment swap, item use
 * and selling, gem inlay on weapon sockets, skill upgrades, quest log, shop lists, single-item
 * purchase and achievement progress. changeState keeps a navigation stack of screen numbers and
 * runs the setup routine of the screen it enters. refresh runs the input step of the current
 * screen, and renderOverlay draws the game world and then the screen on top of the stack. Several
 * screens share the same cursor, scroll, message and dialog fields, so the list screens reset them
 * on entry. Touches go through handleInput, which maps a point to a region id of the current
 * screen and then either edits those fields or replays a key code on the canvas, while placeMarker
 * moves one shared icon sprite before each icon is drawn.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds no instance state: every field and method used here is static, and the public constructor
 * does nothing.
 */
public class MenuScreen
{
    /**
     * Moves the shared item icon sprite to the centre of a layout slot and sets its frame. A frame
     * of -1 leaves the sprite untouched, so callers that draw iconSprite afterwards draw its last
     * position again.
     */
    public static void placeMarker(int panel, int item, int spriteFrame) {
        if(spriteFrame == -1) return;

        // The slot rectangle is read as {x, y, width, height}.
        short[] slotRect = TextRenderer.getRect(panel, item);
        // Centres on the slot and shifts by the renderer's scroll offset. For example, rect {40,
        // 100, 20, 16} with offsetX 0 and offsetY 10 gives (50, 98).
        int drawX = slotRect[0] + slotRect[2] / 2 - TextRenderer.offsetX;
        int drawY = slotRect[1] + slotRect[3] / 2 - TextRenderer.offsetY;
        // The animation index comes from level data, so every icon uses the same animation and
        // differs only by frame.
        short spriteIndex = LevelData.iconAnimation;

        // The sprite is built once on first use and then reused. The sheet refresh after
        // construction matches the refresh renderOverlay does before drawing.
        if(iconSprite == null) {
            iconSprite = new DialogPanel(LevelData.animations[spriteIndex], drawX, drawY, spriteFrame);
            AnimationSet.refresh(LevelData.spriteSheets);
        }
        // Position and frame are set even right after construction, so a new sprite and a reused
        // one end up in the same state.
        iconSprite.setX(drawX);
        iconSprite.setY(drawY);
        iconSprite.setFrame(spriteFrame);
    }

    /**
     * Input step for one tick. It dispatches on state, which changeState keeps equal to the top of
     * the stack.
     */
    public static void refresh()
    {
        updateState(state);
    }

    /**
     * The game world is drawn first, so the menu layer sits on top of it.
     */
    public static void renderOverlay(Graphics g)
    {
        MainCanvas.fillScreen(g, 0);

        AnimationSet.refresh(LevelData.spriteSheets);
        MainCanvas.drawGameWorld(g);

        // The clip is reset to the full 128 by 160 area before the menu layer, so earlier drawing
        // cannot cut it.
        g.setClip(0, 0, 128, 160);
        g.setFont(GameConfig.font);
        // stackTop starts at -1, so a changeState call must put an entry on the stack before the
        // first overlay draw.
        drawState(g, stateStack[stackTop]);
    }

    /**
     * Treats screens as a navigation stack. If newState is already on the stack, everything above
     * it is dropped; otherwise it is pushed. Example: with stack [0, 2], changeState(0) leaves [0]
     * with prevState -1, and a following changeState(3) gives [0, 3] with prevState 0.
     */
    public static void changeState(int newState)
    {
        // Leaving the inlay screen, state 4, re-equips the last entry of Inventory.uniqueItems;
        // initInlay unequips slot 0 when that screen is entered.
        if(state == 4) Inventory.equipItem(Inventory.uniqueItems.size() - 1);
        // Rebinding the canvas here lets handleInput forward key codes for whichever screen is
        // shown.
        keyHandler = CMIDlet.canvas;
        // screenId selects the touch-region table in handleInput, so it must follow every change
        // of screen.
        screenId = newState;
        boolean found = false;

        // Searching from the bottom and cutting the stack at the match is how going back to an
        // earlier screen discards the screens opened after it.
        for(int i = 0; i <= stackTop; i++) {
            if(stateStack[i] == newState) {
                found = true;
                stackTop = i;
                state = stateStack[stackTop];

                if(stackTop > 0) {
                    prevState = stateStack[stackTop - 1];
                } else {
                    prevState = -1;
                }
                break;
            }
        }

        // A push happens only when the search misses, so a state never appears twice on the stack
        // and the depth stays within the 15 slots as long as fewer than 15 distinct states are
        // used.
        if(!found) {
            prevState = state;
            state = newState;
            stackTop++;
            stateStack[stackTop] = state;
        }

        // Setup runs both for a push and for an unwind, so returning to a screen re-runs its
        // setup, for example rebinding the player on returning to state 0.
        enterState(state);
    }

    /**
     * Only the listed states have setup work. States 21 and 22 draw from oldValues, newValues,
     * attackFrom and attackTo, which this class reads but never assigns.
     */
    private static void enterState(int state)
    {
        switch(state) {
        case 0:
            bindPlayer();
            break;

        case 1:
            idle();
            break;

        case 2:
            resetStats();
            break;

        case 3:
            initSell();
            break;

        case 4:
            initInlay();
            break;

        case 5:
            enterSkills();
            break;

        case 6:
            loadQuests();
            break;

        case 11:
            initSelect();
            break;

        case 20:
            openShopItem();
            break;

        case 23:
            initAchievements();
            break;
        }
    }

    private static void updateState(int stackItem)
    {
        // Key 2048 jumps straight to the buy menu from any state except 11 itself and the continue
        // screens 21 and 22. The early return skips the current screen's own update for that tick.
        if(KeyState.isPressed(2048)) {
            if(state != 11 && state != 21 && state != 22) {
                changeState(11);
                return;
            }
        }

        // The states handled here match those in drawState, so any state added to one switch needs
        // a case in the other and usually in enterState.
        switch(stackItem) {
        case 0:
            updateMenu();
            break;

        case 1:
            updateExit();
            break;

        case 2:
            updateEquipment();
            break;

        case 3:
            updateSell();
            break;

        case 4:
            updateInlay();
            break;

        case 5:
            updateSkills();
            break;

        case 6:
            updateQuests();
            break;

        case 11:
            updateBuyMenu();
            break;

        case 20:
            updatePurchase();
            break;

        case 21:
            updateOk();
            break;

        case 22:
            updateLevelUp();
            break;

        case 23:
            updateAchievements();
            break;
        }
    }

    private static void drawState(Graphics g, int stackItem)
    {
        // Every state except 21 and 22 gets a filled bar one default-font height tall along the
        // bottom edge.
        if(stackItem != 21 && stackItem != 22) {
            int fontH =  Font.getDefaultFont().getHeight();
            GameUtil.fillRectPolygon(g, 0, 160 - fontH, 128, fontH, -1610612736);

            // blinkTick rises on each call, and the value modulo 4 is greater than 1 for two calls
            // out of every four. The colour therefore switches every two draws: ticks 0 and 1 use
            // 16777215, and ticks 2 and 3 use 240895.
            int textColor = blinkTick++ % 4 > 1 ? 240895 : 16777215;
            if(stackItem == 0) {
                // The main menu shows a scrolling hint that # opens the shop, inside a strip at y
                // 70 as tall as the font.
                TextRenderer.drawScrollString(g, "Nhấn nút # để vào cửa hàng", 17, textColor, 1, new short[] {0, 70, 128, (short) fontH}, 0, 0);
                g.setColor(textColor);
                // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so the label ends at the right
                // edge of the screen.
                g.drawString("Q.lại", 128, 168, 40);
            }
        }

        switch(stackItem) {
        case 0:
            drawMenu(g);
            break;

        case 1:
            drawStats(g);
            break;

        case 2:
            drawEquipment(g);
            break;

        case 3:
            drawSell(g);
            break;

        case 4:
            drawInlay(g);
            break;

        case 5:
            drawSkills(g);
            break;

        case 6:
            drawQuests(g);
            break;

        case 11:
            drawBuyMenu(g);
            break;

        case 20:
            drawPurchase(g);
            break;

        case 21:
            drawStatCompare(g);
            break;

        case 22:
            drawLevelUp(g);
            break;

        case 23:
            drawAchievements(g);
            break;
        }
    }

    /**
     * Draws every item of a panel. The backdrop rectangle comes from the item named in
     * backdropItems, and panels 17, 21 and 22 get no backdrop.
     */
    public static void drawPanel(Graphics g, int panelId)
    {
        // The backdrop rectangle is centred on x 64 from its width: a width of 100 starts at x 14.
        // Only y is shifted by the renderer offset.
        short[] size = TextRenderer.getRect(panelId, backdropItems[panelId]);
        if(panelId != 17 && panelId != 21 && panelId != 22) GameUtil.fillRectPolygon(g, 64 - size[2] / 2, size[1] - TextRenderer.offsetY, size[2], size[3], -1342177280);
        // Items are drawn in index order, so later items of the panel paint over earlier ones.
        for(int i = 0; i < TextRenderer.panelItems[panelId].length; i++)
            TextRenderer.drawItem(g, panelId, i);
    }

    /**
     * Only stores the text; drawConfirm shows it the next time a dialog is drawn.
     */
    private static void setMessage(String s)
    {
        message = s;
    }

    /**
     * Draws the shared message dialog on panel 19. messageOk true marks a message that is only for
     * information, which shows only the "Q.lại" label; false also offers "Ok".
     */
    private static void drawConfirm(Graphics g)
    {
        drawPanel(g, 19);
        TextRenderer.drawText(g, message, 19, 6, 0, 16777215, -1, 3);
        if(messageOk) TextRenderer.drawText(g, "Q.lại", 19, 5, 40, 16777215, -1, 5);
        else {
            TextRenderer.drawText(g, "Ok", 19, 4, 36, 16777215, -1, 4);
            TextRenderer.drawText(g, "Q.lại", 19, 5, 40, 16777215, -1, 5);
        }
    }

    /**
     * Returns 1 for key 20480, -1 for key 8192 and 0 when neither is pressed. Key 20480 is tested
     * first, so it wins if both report pressed.
     */
    private static int pollDialogChoice()
    {
        if(KeyState.isPressed(20480)) return 1;
        return KeyState.isPressed(8192) ? -1 : 0;
    }

    /**
     * Keeps a copy of the player reference when the main menu is entered. The drawing and update
     * code in this class reads MainCanvas.player directly.
     */
    private static void bindPlayer()
    {
        player = MainCanvas.player;
    }

    /**
     * Moves the main menu cursor over rows 0 to 5 with wrap-around: key 4 from row 0 goes to 5,
     * and key 8 from row 5 goes to 0.
     */
    private static void updateMenu()
    {
        if(KeyState.isPressed(4)) {
            if(cursor > 0) cursor--;
            else cursor = 5;
        }

        if(KeyState.isPressed(8)) {
            if(cursor < 5) cursor++;
            else cursor = 0;
        }

        // Rows map to states 1, 2, 3, 4, 23 and 6. Row 4 opens achievements instead of state 5;
        // for example, row 2 opens state 3, the sell screen.
        if(KeyState.isPressed(20480)) {
            if(cursor != 4) changeState(cursor + 1);
            else changeState(23);
        }

        // Key 8192 leaves the menu entirely through a scene change instead of a state change.
        if(KeyState.isPressed(8192)) MainCanvas.changeScene(4);
    }

    private static void drawMenu(Graphics g)
    {
        TextRenderer.drawItem(g, 0, 1);
        // The cursor is drawn on item 2 plus the row, so rows 0 to 5 land on panel items 2 to 7
        // between the items drawn at 1 and 8.
        TextRenderer.drawCursor(g, 0, 2 + cursor, new short[2]);
        TextRenderer.drawItem(g, 0, 8);
    }

    /**
     * The stats screen needs no setup because drawStats reads live player values on every draw.
     */
    private static void idle()
    {
    }

    /**
     * Both the back key and the confirm key return to the main menu.
     */
    private static void updateExit()
    {
        if(KeyState.isPressed(8192) || KeyState.isPressed(20480)) changeState(0);
    }

    /**
     * Every value is read from player.vars at draw time, so the screen always shows current
     * numbers.
     */
    private static void drawStats(Graphics g)
    {
        drawPanel(g, 1);
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.vars[5]).toString(),  1, 19, 0, 240895, -1, 19);
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.vars[4]).toString(), 1, 20, 0, 240895, -1, 20);
        // vars[6] is shown with a percent sign, the same stat that drawEquipment marks with "%".
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.vars[6]).append("%").toString(), 1, 25, 0, 240895, -1, 25);
        // Pairs such as vars[2] and vars[3] render as "current/maximum" text, for example "45/60".
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.vars[2]).append("/").append(MainCanvas.player.vars[3]).toString(), 1, 21, 0, 240895, -1, 21);
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.vars[0]).append("/").append(MainCanvas.player.vars[1]).toString(), 1, 22, 0, 240895, -1, 22);
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.vars[35]).append("/").append(MainCanvas.player.vars[11]).toString(), 1, 23, 0, 240895, -1, 23);
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.vars[19]).toString(), 1, 24, 0, 240895, -1, -1);
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.gold).toString(), 1, 18, 0, 240895, -1, -1);
    }

    /**
     * Builds title and description pairs for each quest on the log. The title is tagged with one
     * suffix for status 99 and another for any other status.
     */
    private static void loadQuests()
    {
        // The returned values are indices into Quest.all.
        int quests[] = QuestList.getLogged();
        // Sized to the logged count, which can be zero. drawQuests then draws no rows and no
        // cursor, and updateQuests stays at index 0.
        questEntries = new String[quests.length][2];

        for(int i = 0; i < quests.length; i++) {
            questEntries[i][0] = Quest.all[quests[i]].title;

            // Status 99 gets one suffix, and any other status, completed or not, gets the other.
            if(Quest.all[quests[i]].status == 99) questEntries[i][0] = (new StringBuffer()).append(questEntries[i][0]).append("(chưa giao)").toString();
            else questEntries[i][0] = (new StringBuffer()).append(questEntries[i][0]).append("(chưa hoàn thành)").toString();

            questEntries[i][1] = Quest.all[quests[i]].description;
        }

        // Starts with the view at the top and row 0 selected; clearing selectedRow first makes
        // setRow restart the row's scrolling.
        scrollOffset = 0;
        selectedIndex = 0;
        TextRenderer.selectedRow = -1;
        TextRenderer.setRow(0);
    }

    /**
     * The selected entry is selectedIndex, the visible row from 0 to 3, plus scrollOffset, the
     * first entry shown. Both keys move the row first and scroll only at the edge. With 6 quests,
     * pressing key 2 moves the row to 3 and then raises scrollOffset up to 2, which shows entries
     * 2 to 5 with entry 5 selected.
     */
    private static void updateQuests()
    {
        if(KeyState.isPressed(8192) || KeyState.isPressed(20480)) changeState(0);
        else if(KeyState.isPressed(1)) {
            if(selectedIndex > 0) selectedIndex--;
            else if(scrollOffset > 0) scrollOffset--;
            // setRow gets the absolute entry index, matching the row index drawQuests passes with
            // each title, so text scrolling restarts for the newly selected entry.
            TextRenderer.setRow(selectedIndex + scrollOffset);
        } else if(KeyState.isPressed(2)) {
            // With fewer than four quests the row stops at the last entry, and scrollOffset cannot
            // grow because length - 4 is then negative.
            int rows = Math.min(4, questEntries.length);
            if(selectedIndex < rows - 1) selectedIndex++;
            else if(scrollOffset < questEntries.length - 4) scrollOffset++;
            TextRenderer.setRow(selectedIndex + scrollOffset);
        }
    }

    private static void drawQuests(Graphics g)
    {
        drawPanel(g, 6);

        // Cursor items 14 to 17 line up with the title items 18 to 21 drawn below.
        if(questEntries.length > 0) TextRenderer.drawCursor(g, 6, 14 + selectedIndex, null);

        int rows = Math.min(4, questEntries.length);
        for(int i = 0; i < rows; i++) {
            short[] r = TextRenderer.getRect(6, 18 + i);
            // Titles are clipped to their slot rectangle after subtracting the renderer offset,
            // the same conversion placeMarker uses.
            TextRenderer.drawTextInRect(g, questEntries[scrollOffset + i][0], new Rect(r[0] - TextRenderer.offsetX, r[1] - TextRenderer.offsetY, r[2], r[3]), 240895, -1, i + scrollOffset);
        }

        // The guard skips the description when the list is empty, since 0 + 0 < 0 is false.
        if(selectedIndex + scrollOffset < questEntries.length) TextRenderer.drawText(g, questEntries[selectedIndex + scrollOffset][1], 6, 12, TextRenderer.getSlotWidth(6, 12), 240895, -1, selectedIndex + scrollOffset);
    }

    /**
     * Fills statValues for the comparison view. Entries 0 to 4 are the player's totals, 5 to 9 the
     * equipped piece, 10 to 14 the candidate and 15 to 19 the candidate minus the equipped piece.
     * Player vars 1, 3, 4, 5 and 6 pair with item stats of the same indices.
     */
    private static void fillStats(int slot, int itemIndex)
    {
        Equipment current = Inventory.equipped[slot];
        // An empty slot compares as a piece with no stats.
        if(current == null) current = new Equipment();
        // itemIndex is an inventory index, already mapped through Inventory.filteredIndex by the
        // caller.
        Equipment preview = Inventory.getItem(0, itemIndex);

        statValues[0] = MainCanvas.player.vars[1];
        statValues[1] = MainCanvas.player.vars[3];
        statValues[2] = MainCanvas.player.vars[4];
        statValues[3] = MainCanvas.player.vars[5];
        statValues[4] = MainCanvas.player.vars[6];

        statValues[5] = current.stats[1];
        statValues[6] = current.stats[3];
        statValues[7] = current.stats[4];
        statValues[8] = current.stats[5];
        statValues[9] = current.stats[6];

        statValues[10] = preview.stats[1];
        statValues[11] = preview.stats[3];
        statValues[12] = preview.stats[4];
        statValues[13] = preview.stats[5];
        statValues[14] = preview.stats[6];

        // Example: equipped stats[1] 10 and candidate stats[1] 14 give statValues[15] = 4; an
        // empty slot gives 14.
        for(int i = 0; i < 5; i++) statValues[15 + i] = statValues[10 + i] - statValues[5 + i];
    }

    /**
     * Setup for the equipment screen. It starts on tab 0 in tab mode and snapshots the player's
     * stats for display. Entries 15 to 19 are not cleared here because only list mode reads them,
     * and it calls fillStats first.
     */
    private static void resetStats()
    {
        listScroll = 0;
        listCursor = 0;
        tabIndex = 0;
        subMode = 0;
        statValues[0] = MainCanvas.player.vars[1];
        statValues[1] = MainCanvas.player.vars[3];
        statValues[2] = MainCanvas.player.vars[4];
        statValues[3] = MainCanvas.player.vars[5];
        statValues[4] = MainCanvas.player.vars[6];
    }

    /**
     * Draws one of two modes. In tab mode each of the three slots shows its equipped piece; in
     * list mode the inventory filtered for the chosen slot is shown with stat changes against the
     * equipped piece. Row i of either mode uses item 22 + 3i for the label, 23 + 3i for the icon
     * and 24 + 3i for the name, so row 1 uses items 25, 26 and 27.
     */
    private static void drawEquipment(Graphics g)
    {
        drawPanel(g, 2);

        if(subMode == 0) {
            TextRenderer.drawCursor(g, 2, 19 + tabIndex, null);

            for(int i = 0; i < 3; i++) {
                // The three tab labels are drawn even for slots with nothing equipped.
                TextRenderer.drawText(g, tabLabels[i], 2, 22 + i * 3, 17, 16777215, -1, 22 + i * 3);

                if(Inventory.equipped[i] != null) {
                    Equipment e = Inventory.equipped[i];
                    g.setClip(0, 0, 128, 160);

                    // A " Lv" suffix with the level is added only for items whose
                    // Inventory.getItemSlot is 0, the same rule the inlay and sell lists use.
                    TextRenderer.drawText(g, (new StringBuffer()).append(e.describe(0)).append(Inventory.getItemSlot(e.itemIndex) == 0 ? (new StringBuffer()).append(" Lv").append(e.level).toString() : "").toString(), 2, 24 + i * 3, 17, e.getRarityColor(), -1, 24 + i * 3);

                    if(i == tabIndex) TextRenderer.drawText(g, e.describe(1), 2, 18, 17, 16777215, -1, 18);

                    // placeMarker must come right before each sprite draw because iconSprite is
                    // shared; drawing without it would repeat the last icon's position and frame.
                    placeMarker(2, 23 + i * 3, e.iconFrame);
                    MainCanvas.drawPanel(g, iconSprite);
                }
            }

            // Stat values go to panel items 16, 15, 14, 13 and 38 from statItems, and the fifth
            // value gets a percent sign.
            for(int i = 0; i < 5; i++) {
                String value = (new StringBuffer()).append(statValues[i]).toString();
                if(i == 4) value = (new StringBuffer()).append(value).append("%").toString();
                TextRenderer.drawText(g, value, 2, statItems[i], 20, 240895, -1, statItems[i]);
            }
        } else {
            // fillStats is recomputed on every draw for the entry under the cursor, so the
            // comparison follows cursor moves without update code.
            fillStats(tabIndex, Inventory.filteredIndex[listScroll + listCursor]);
            TextRenderer.drawCursor(g, 2, 19 + listCursor, null);

            // Shows a window of up to three entries starting at listScroll; listCursor is the row
            // within that window.
            for(int i = 0; i < 3 && listScroll + i < Inventory.filteredItems.size(); i++) {
                Equipment e = (Equipment) Inventory.filteredItems.elementAt(listScroll + i);
                TextRenderer.drawText(g, e.describe(0), 2, 24 + i * 3, 17, e.getRarityColor(), -1, 24 + i * 3);
                placeMarker(2, 23 + i * 3, e.iconFrame);
                MainCanvas.drawPanel(g, iconSprite);
                if(i == listCursor) TextRenderer.drawText(g, e.describe(1), 2, 18, 17, 16777215, -1, 18);
            }

            for(int i = 0; i < 5; i++) {
                String s = "";
                // An unchanged stat shows only the current total. A changed one shows the total,
                // an arrow and the new total.
                if(statValues[15 + i] == 0) {
                    s = (new StringBuffer()).append(statValues[i]).toString();
                    TextRenderer.drawText(g, s, 2, statItems[i], 20, 240895, -1, statItems[i]);
                } else {
                    // The new total is current minus equipped plus candidate. Example: total 50,
                    // equipped 10 and candidate 14 give "50↑54" in the colour for a gain, while a
                    // candidate of 6 gives "50↓46" in the colour for a loss.
                    s = (new StringBuffer()).append(statValues[i]).append(i == 4 ? "%" : "").append(statValues[15 + i] <= 0 ? "↓" : "↑").append((statValues[i] - statValues[5 + i]) + statValues[10 + i]).append(i == 4 ? "%" : "").toString();
                    TextRenderer.drawText(g, s, 2, statItems[i], 20, statValues[15 + i] <= 0 ? 15746425 : 65320, -1, statItems[i]);
                }
            }

            // The image is loaded on first use and kept in a public static field that the sell and
            // buy screens also use.
            if(scrollGemImage == null) scrollGemImage = GameUtil.loadImage("ScrollGem");
            int h = scrollGemImage.getHeight();
            short[] r = TextRenderer.getRect(2, 31);
            int x = r[0] - TextRenderer.offsetX;
            int y = r[1] - TextRenderer.offsetY;
            // The scroll marker's travel is the track height minus the image height.
            int offset = r[3] - h;

            // The position scales with selected / (count - 1). A single entry is special-cased to
            // avoid dividing by zero. Example: track 60, image 10 and 5 entries with entry 2
            // selected give 50 * 2 / 4 = 25.
            if(Inventory.filteredItems.size() == 1) offset = 0;
            else offset = offset * (listScroll + listCursor) / (Inventory.filteredItems.size() - 1);
            // The marker is drawn 3 pixels left of the track's left edge.
            g.drawImage(scrollGemImage, x - 3, y + offset, 0);
        }
    }

    /**
     * Handles both modes of the equipment screen. Cursor moves reset TextRenderer.moveTick only
     * when the position really changes, so the text scrolling of a row restarts only on a real
     * move.
     */
    private static void updateEquipment()
    {
        if(subMode == 0) {
            // The decrement then clamp keeps tabIndex at 0 when already at the top.
            if(KeyState.isPressed(1)) {
                if(--tabIndex < 0) tabIndex = 0;
                else TextRenderer.moveTick = 0;
            }

            if(KeyState.isPressed(2)) {
                if(++tabIndex > 2) tabIndex = 2;
                else TextRenderer.moveTick = 0;
            }

            if(KeyState.isPressed(8192)) changeState(0);

            // Confirm filters the inventory to the current slot and enters list mode only if
            // something matches, so list mode never starts with an empty list.
            if(KeyState.isPressed(20480)) {
                listCursor = 0;
                listScroll = 0;
                Inventory.filterBySlot(tabIndex);

                if(Inventory.filteredItems.size() > 0) subMode = 1;
            }
        } else {
            // Leaving list mode does not return, so the other keys are still checked in the same
            // tick.
            if(KeyState.isPressed(8192)) subMode = 0;

            // On the top row, key 1 scrolls the window instead and stops at listScroll 0.
            if(KeyState.isPressed(1)) {
                if(listCursor == 0) {
                    if(--listScroll < 0) listScroll = 0;
                    else TextRenderer.moveTick = 0;
                } else {
                    listCursor--;
                    TextRenderer.moveTick = 0;
                }
            }

            if(KeyState.isPressed(2)) {
                // On the bottom row, key 2 scrolls the window and undoes the scroll if the
                // selection would pass the end. Example: 5 entries, listScroll 2 and listCursor 2
                // give 3 + 2 = 5, so listScroll goes back to 2.
                if(listCursor == 2) {
                    // A list of two entries never reaches the bottom row, because the cursor move
                    // below needs another entry after the selection.
                    if(++listScroll + listCursor == Inventory.filteredItems.size()) listScroll--;
                    else TextRenderer.moveTick = 0;
                } else if(listScroll + listCursor < Inventory.filteredItems.size() - 1) {
                    listCursor++;
                    TextRenderer.moveTick = 0;
                }
            }

            if(KeyState.isPressed(20480)) {
                // The selection is mapped back to an inventory index through filteredIndex.
                Inventory.equipItem(Inventory.filteredIndex[listScroll + listCursor]);
                subMode = 0;
                // Stats are read again after equipping, so tab mode shows the totals as they are
                // after the change.
                statValues[0] = MainCanvas.player.vars[1];
                statValues[1] = MainCanvas.player.vars[3];
                statValues[2] = MainCanvas.player.vars[4];
                statValues[3] = MainCanvas.player.vars[5];
                statValues[4] = MainCanvas.player.vars[6];
            }
        }
    }

    /**
     * State 22 is also exempt from the key 2048 shortcut, so key 16 is its only exit.
     */
    private static void updateLevelUp()
    {
        if(KeyState.isPressed(16)) MainCanvas.changeScene(4);
    }

    /**
     * Shows the weapon in equipped slot 0 after it gained a level, so slot 0 must hold a piece
     * when this state is drawn.
     */
    private static void drawLevelUp(Graphics g)
    {
        drawPanel(g, 22);
        Equipment e = Inventory.equipped[0];
        placeMarker(22, 2, e.iconFrame);
        MainCanvas.drawPanel(g, iconSprite);
        TextRenderer.drawText(g, e.describe(0), 22, 3, 17, e.getRarityColor(), -1, 3);
        // The level line shows level - 1 and the current level, for example "Cấp bậc4 → cấp bậc5"
        // at level 5.
        TextRenderer.drawText(g, (new StringBuffer("Cấp bậc")).append(e.level - 1).append(" → cấp bậc").append(e.level).toString(), 22, 4, 17, 240895, -1, 4);
        TextRenderer.drawText(g, (new StringBuffer("Công kích")).append(attackFrom).append("→").append(attackTo).toString(), 22, 5, 17, 240895, -1, 5);
        TextRenderer.drawText(g, "Nhấn nút 0 để tiếp tục", 22, 6, 17, 240895, -1, 6);
    }

    /**
     * dest needs at least five entries. Unlike fillStats, the fifth value comes from vars[19] and
     * not vars[6].
     */
    public static void readStats(int dest[])
    {
        dest[0] = MainCanvas.player.vars[1];
        dest[1] = MainCanvas.player.vars[3];
        dest[2] = MainCanvas.player.vars[4];
        dest[3] = MainCanvas.player.vars[5];
        dest[4] = MainCanvas.player.vars[19];
    }

    /**
     * Key 16 is the only exit from state 21, since the key 2048 shortcut skips it too.
     */
    private static void updateOk()
    {
        if(KeyState.isPressed(16)) MainCanvas.changeScene(4);
    }

    /**
     * Shows five before-and-after pairs from oldValues and newValues, starting with index 4 and
     * then 0 to 3. Each new value is prefixed with an arrow and drawn in a different colour from
     * the old one.
     */
    private static void drawStatCompare(Graphics g)
    {
        drawPanel(g, 21);
        TextRenderer.drawText(g, (new StringBuffer()).append(oldValues[4]).toString(), 21, 7, 20, 240895, -1, 7);
        TextRenderer.drawText(g, (new StringBuffer("→")).append(newValues[4]).toString(), 21, 8, 20, 65320, -1, 8);
        TextRenderer.drawText(g, (new StringBuffer()).append(oldValues[0]).toString(), 21, 9, 20, 240895, -1, 9);
        TextRenderer.drawText(g, (new StringBuffer("→")).append(newValues[0]).toString(), 21, 10, 20, 65320, -1, 10);
        TextRenderer.drawText(g, (new StringBuffer()).append(oldValues[1]).toString(), 21, 11, 20, 240895, -1, 11);
        TextRenderer.drawText(g, (new StringBuffer("→")).append(newValues[1]).toString(), 21, 12, 20, 65320, -1, 12);
        TextRenderer.drawText(g, (new StringBuffer()).append(oldValues[2]).toString(), 21, 13, 20, 240895, -1, 13);
        TextRenderer.drawText(g, (new StringBuffer("→")).append(newValues[2]).toString(), 21, 14, 20, 65320, -1, 14);
        TextRenderer.drawText(g, (new StringBuffer()).append(oldValues[3]).toString(), 21, 15, 20, 240895, -1, 15);
        TextRenderer.drawText(g, (new StringBuffer("→")).append(newValues[3]).toString(), 21, 16, 20, 65320, -1, 16);
        TextRenderer.drawText(g, "Nhấn nút 0 để tiếp tục", 22, 6, 17, 240895, -1, 6);
    }

    /**
     * Always builds a new sprite. The sprite ends up centred 40 pixels below slot 14 of panel 16.
     */
    private static void initPreviewSprite(int frame)
    {
        previewSprite = new DialogPanel(LevelData.animations[0]);
        AnimationSet.refresh(LevelData.spriteSheets);
        previewSprite.setPosition(64, 80);
        previewSprite.setFrame(frame);
        // Resetting the animation counters before setAction makes the preview start its action
        // from the first frame.
        previewSprite.animTick = 0;
        previewSprite.animIndex = 0;
        previewSprite.setAction(8);

        // Example: slot rect {20, 30, 40, 20} with zero offsets gives the centre (40, 40), and the
        // sprite goes to (40, 80).
        short[] r = TextRenderer.getRect(16, 14);
        int x = r[0] + r[2] / 2 - TextRenderer.offsetX;
        int y = r[1] + r[3] / 2 - TextRenderer.offsetY + 40;
        previewSprite.setPosition(x, y);
    }

    /**
     * Draws the four sockets of the selected weapon. Socket i uses item 10 + i for text and 6 + i
     * for the icon, and a locked socket also gets the cursor graphic on item 16 + i.
     */
    private static void drawSlots(Graphics g)
    {
        drawPanel(g, 16);
        TextRenderer.drawCursor(g, 16, 2 + slotCursor, null);
        AnimationSet.refresh(LevelData.spriteSheets);
        // The preview is both painted and advanced here, so its animation speed follows the draw
        // rate.
        previewSprite.paint(g);
        previewSprite.update();

        // selectedWeapon is the index in item list 0 picked on the weapon list.
        Equipment e = Inventory.getItem(0, selectedWeapon);
        for(int i = 0; i < 4; i++) {
            if(!e.slotUnlocked[i]) {
                TextRenderer.drawText(g, "(chưa mở)", 16, 10 + i, 0, 7601014, -1, 10 + i);
                TextRenderer.drawCursor(g, 16, 16 + i, null);
            } else if(e.sockets[i] == null) {
                TextRenderer.drawText(g, "(chưa có)", 16, 10 + i, 0, 240895, -1, 10 + i);
            } else {
                TextRenderer.drawText(g, e.sockets[i].describe(0), 16, 10 + i, 0, 240895, -1, 10 + i);
                placeMarker(16, 6 + i, e.sockets[i].iconFrame);
                MainCanvas.drawPanel(g, iconSprite);
                // Only the socket under the cursor gets its long description, in item 15.
                if(i == slotCursor) TextRenderer.drawText(g, e.sockets[i].describe(1), 16, 15, 0, 240895, -1, 15);
            }
        }
    }

    /**
     * Keys 1 and 2 step by one socket and keys 4 and 8 by two, then the result is clamped to 0 to
     * 3. Example: socket 1 with key 8 becomes 3, and socket 3 with key 2 becomes 4, which is
     * clamped back to 3.
     */
    private static void updateSlots()
    {
        if(KeyState.isPressed(1)) slotCursor--;
        if(KeyState.isPressed(2)) slotCursor++;
        if(KeyState.isPressed(4)) slotCursor -= 2;
        if(KeyState.isPressed(8)) slotCursor += 2;
        if(slotCursor < 0) slotCursor = 0;
        if(slotCursor > 3) slotCursor = 3;

        // Going back to the weapon list does not return, so the confirm check below still runs
        // with the clamped cursor.
        if(KeyState.isPressed(8192)) subState = 0;

        Equipment e = Inventory.getItem(0, selectedWeapon);
        boolean slotOpen = e.slotUnlocked[slotCursor];

        // Confirm has four outcomes. An open empty socket opens gem selection, or a message if no
        // stone fits. An open filled socket asks whether to destroy the stone. A closed socket is
        // either refused with a message or offered for purchase.
        if(KeyState.isPressed(20480)) {
            if(slotOpen) {
                if(e.sockets[slotCursor] == null) {
                    loadGemList(slotCursor);
                    // loadGemList has just rebuilt Inventory.stoneItems, so the size reflects
                    // stones for this socket.
                    if(Inventory.stoneItems.size() > 0) subState = 2;
                    else {
                        // savedState keeps 1 so that closing the message returns to the socket
                        // view.
                        savedState = subState;
                        subState = -100;
                        messageOk = false;
                        setMessage("Không có bảo thạch thích hợp cho lỗ này!");
                    }
                } else {
                    messageOk = false;
                    setMessage("Bạn có muốn phá hủy bảo thạch khảm ở lỗ này?");
                    savedState = subState;
                    subState = -101;
                }
            } else if(slotCursor != 0 && !e.slotUnlocked[slotCursor - 1] || slotCursor == 3) {
                // The fourth socket cannot be bought here; its message says it opens only when the
                // weapon reaches its top level.
                if(slotCursor == 3) {
                    savedState = subState;
                    subState = -100;
                    messageOk = false;
                    setMessage("Vũ khí đạt cấp cao nhất mới mở lỗ Cứu cực!");
                } else if(slotCursor > 0 && !e.slotUnlocked[slotCursor - 1]) {
                    savedState = subState;
                    subState = -100;
                    messageOk = false;
                    setMessage("Lỗ cấp bé hơn chưa mở!");
                }
            } else {
                // Reached only for socket 0, or for socket 1 or 2 when the socket below is open.
                subState = -1;
                // Prices are 500 for socket 0, 1000 for socket 1 and 2000 for socket 2.
                setUpgradeCost(slotCursor == 1 ? 1000 : slotCursor == 0 ? 500 : 2000);
            }
        }
    }

    /**
     * Read by drawOpenSlotConfirm and updateUpgradeBuy.
     */
    private static void setUpgradeCost(int v)
    {
        upgradeCost = v;
    }

    private static void drawOpenSlotConfirm(Graphics g)
    {
        drawPanel(g, 19);
        // The socket is shown 1-based: slotCursor 1 reads "lỗ cấp 2" with a price of 1000.
        String text = (new StringBuffer("Bạn có muốn mở lỗ cấp ")).append(slotCursor + 1).append(" không? Cần [").append(upgradeCost).append(" kim tiền]?").toString();
        g.setColor(16777215);
        // The text wraps at width 170 and is placed relative to the renderer offset.
        MainCanvas.drawWrapperString(g, text, 17, 88 - TextRenderer.offsetX, 64 - TextRenderer.offsetY, 170);
        TextRenderer.drawText(g, "Ok", 19, 4, 36, 14994057, -1, 4);
        TextRenderer.drawText(g, "Q.lại", 19, 5, 40, 14994057, -1, 5);
    }

    /**
     * Buys the socket when gold covers upgradeCost, for example 1200 gold minus 1000 leaves 200.
     * Otherwise it raises the message state with canAfford false, and updateInlay then offers
     * GameMain.purchase on confirm.
     */
    private static void updateUpgradeBuy()
    {
        if(KeyState.isPressed(20480)) {
            if(MainCanvas.player.gold >= upgradeCost) {
                canAfford = true;
                Equipment e = Inventory.getItem(0, selectedWeapon);
                e.slotUnlocked[slotCursor] = true;
                // The changed item is stored back at index selectedWeapon of uniqueItems, the same
                // index given to Inventory.getItem(0, ...).
                Inventory.uniqueItems.setElementAt(e, selectedWeapon);
                subState = 1;
                MainCanvas.player.gold -= upgradeCost;
            } else {
                setMessage("Chưa đủ kim tiền");
                canAfford = false;
                messageOk = false;
                savedState = subState;
                subState = -100;
            }
        }

        // Key 8192 cancels to the socket view; if pressed in the same tick as a failed confirm, it
        // replaces the message state set just above.
        if(KeyState.isPressed(8192)) subState = 1;
    }

    /**
     * Builds the stone list for one socket. listOffset starts at -1 because the selected stone is
     * always the middle of three rows, at index listOffset + 1, so stone 0 starts selected.
     */
    private static void loadGemList(int slot)
    {
        Inventory.filterStones(slot);
        listOffset = -1;
        hoverIndex = 0;
    }

    private static void drawGemList(Graphics g)
    {
        drawPanel(g, 18);
        // Rows listOffset to listOffset + 2 map to items 3 to 5 and icons 6 to 8. Indices outside
        // the list are skipped, so at listOffset -1 the top row is blank.
        for(int i = listOffset; i < listOffset + 3; i++) {
            if(i >= 0 && i < Inventory.stoneItems.size()) {
                Equipment gem = (Equipment) Inventory.stoneItems.elementAt(i);
                placeMarker(18, 6 + i - listOffset, gem.iconFrame);
                MainCanvas.drawPanel(g, iconSprite);
                TextRenderer.drawText(g, gem.describe(0), 18, 3 + i - listOffset, 0, 240895, -1, 3 + i - listOffset);
            }
        }
        // The three cursor graphics are fixed because the selection never moves off the middle
        // row.
        TextRenderer.drawCursor(g, 18, 9, null);
        TextRenderer.drawCursor(g, 18, 10, null);
        TextRenderer.drawCursor(g, 18, 2, null);
    }

    /**
     * Keys 1 and 2 keep listOffset from -1 up to size - 2, so the middle index runs from 0 to size
     * - 1. With three stones, listOffset stops at 1 and the middle index at 2.
     */
    private static void updateGemSelect()
    {
        if(KeyState.isPressed(8192)) subState = 1;

        if(KeyState.isPressed(1)) {
            listOffset--;
            if(listOffset < -1) listOffset++;
        }

        if(KeyState.isPressed(2)) {
            listOffset++;
            if(listOffset + 2 > Inventory.stoneItems.size()) listOffset--;
        }

        // selectedItem is set by drawGemDetail during drawing, so confirm inlays the stone last
        // drawn in the middle row.
        if(KeyState.isPressed(20480)) {
            Equipment gem = Inventory.getItem(1, selectedItem);
            Inventory.inlayGem(selectedWeapon, slotCursor, gem);
            subState = 1;
        }
    }

    private static void drawGemDetail(Graphics g)
    {
        drawPanel(g, 17);
        // Maps the middle row through Inventory.stoneIndex to a position in stackableItems and
        // records it as a side effect for updateGemSelect.
        selectedItem = Inventory.stoneIndex[listOffset + 1];
        Equipment gem = (Equipment) Inventory.stackableItems.elementAt(selectedItem);
        placeMarker(17, 3, gem.iconFrame);
        MainCanvas.drawPanel(g, iconSprite);
        TextRenderer.drawText(g, gem.describe(0), 17, 2, 17, 240895, -1, 2);
        TextRenderer.drawText(g, gem.describe(1), 17, 4, 17, 240895, -1, 4);
    }

    /**
     * Setup for the inlay screen. It unequips slot 0 before filtering slot 0's list, and
     * changeState re-equips when this state is left. The weapon list uses the same middle-row
     * scheme as the gem list, so listScroll starts at -1 and the selected weapon is listScroll +
     * 1.
     */
    private static void initInlay()
    {
        Inventory.unequipItem(0);
        Inventory.filterBySlot(0);
        listScroll = -1;
        listCursor = 0;
        pendingFlag = false;
        subState = 0;
    }

    /**
     * Layers depend on subState. 0 shows the weapon list, 1 adds the sockets, 2 also adds the gem
     * list and detail, and -1 shows the sockets with the cost dialog. Values below -99 draw the
     * message dialog over the weapon list alone.
     */
    private static void drawInlay(Graphics g)
    {
        drawPanel(g, 4);
        // Window rows go to items 7, 9 and 10 for names and 11 to 13 for icons, and out-of-range
        // indices are skipped as in drawGemList.
        for(int i = listScroll; i < listScroll + 3; i++) {
            if(i >= 0 && i < Inventory.filteredItems.size()) {
                Equipment e = (Equipment) Inventory.filteredItems.elementAt(i);
                placeMarker(4, 11 + i - listScroll, e.iconFrame);
                MainCanvas.drawPanel(g, iconSprite);

                if(i - listScroll == 0) TextRenderer.drawText(g, (new StringBuffer()).append(e.describe(0)).append(Inventory.getItemSlot(e.itemIndex) == 0 ? (new StringBuffer()).append(" Lv").append(e.level).toString() : "").toString(), 4, 7, 0, e.getRarityColor(), -1, 7);
                if(i - listScroll == 1) TextRenderer.drawText(g, (new StringBuffer()).append(e.describe(0)).append(Inventory.getItemSlot(e.itemIndex) == 0 ? (new StringBuffer()).append(" Lv").append(e.level).toString() : "").toString(), 4, 9, 0, e.getRarityColor(), -1, 9);
                if(i - listScroll == 2) TextRenderer.drawText(g, (new StringBuffer()).append(e.describe(0)).append(Inventory.getItemSlot(e.itemIndex) == 0 ? (new StringBuffer()).append(" Lv").append(e.level).toString() : "").toString(), 4, 10, 0, e.getRarityColor(), -1, 10);
            }
        }
        // The fixed cursor marks the middle row, which is the selected weapon.
        TextRenderer.drawCursor(g, 4, 8, null);

        if(subState >= 1) drawSlots(g);
        if(subState >= 2) {
            drawGemList(g);
            drawGemDetail(g);
        }
        if(subState == -1) {
            drawSlots(g);
            drawOpenSlotConfirm(g);
        }
        if(subState < -99) drawConfirm(g);
    }

    /**
     * Dispatches on subState: 0 weapon list, 1 sockets, 2 gem selection, -1 socket purchase, -100
     * message and -101 destroy confirmation.
     */
    private static void updateInlay()
    {
        if(subState == 0) {
            if(KeyState.isPressed(1)) {
                listScroll--;
                if(listScroll < -1) listScroll++;
            }

            if(KeyState.isPressed(2)) {
                listScroll++;
                if(listScroll + 2 > Inventory.filteredItems.size()) listScroll--;
            }

            if(KeyState.isPressed(20480)) {
                // The middle row, listScroll + 1, is the selected weapon.
                selectedWeapon = Inventory.filteredIndex[listScroll + 1];
                // the first character of the item's type text selects the preview frame
                initPreviewSprite(18 + (((Equipment) Inventory.filteredItems.elementAt(listScroll + 1)).describe(2).charAt(0) - '0') * 3);
                subState = 1;
                slotCursor = 0;
            }

            // Leaving to the main menu goes through changeState, which re-equips the weapon
            // unequipped on entry.
            if(KeyState.isPressed(8192)) changeState(0);
        } else if(subState == 1) {
            updateSlots();
        } else if(subState == 2) {
            updateGemSelect();
        } else if(subState == -1) {
            updateUpgradeBuy();
        } else if(subState < -99) {
            // Confirm detaches the stone from the socket under the cursor, and cancel only closes.
            // Both return to savedState, and the return keeps the -100 handling below from
            // running.
            if(subState == -101) {
                if(pollDialogChoice() == 1) {
                    Inventory.getItem(0, selectedWeapon).detachSocket(slotCursor);
                    subState = savedState;
                } else if(pollDialogChoice() == -1) {
                    subState = savedState;
                }
                return;
            }

            // Any choice closes the message. A confirm while canAfford is false first calls
            // GameMain.purchase((byte) 1, false).
            if(pollDialogChoice() != 0) {
                if(!canAfford && pollDialogChoice() == 1) {
                    GameMain.purchase((byte) 1, false);
                    subState = savedState;
                } else {
                    subState = savedState;
                }
            }
        }
    }

    /**
     * Setup for the use and sell screen. It opens on tab 0, which lists category 0, with no dialog
     * open and the cursor on the first entry.
     */
    private static void initSell()
    {
        sellConfirm = false;
        useOrSellOpen = false;
        sellTab = 0;
        idleTick = 0;
        Inventory.filterByCategory(0);
        listScroll = 0;
        listCursor = 0;
        // listEmpty is refreshed after each refilter and guards drawing the cursor and the
        // description.
        listEmpty = Inventory.filteredItems.size() == 0;
    }

    private static void drawSell(Graphics g)
    {
        // Tab headers are panel items 5 to 8, one for each of sellTab 0 to 3.
        int panelIndex = 5 + sellTab;
        Equipment e = new Equipment();
        short tx = TextRenderer.getX(3, panelIndex);
        short ty = TextRenderer.getY(3, panelIndex);

        // During drawPanel the selected header's x and y are replaced by its width and height, and
        // then restored. This changes the rectangle the header is drawn from for this draw only.
        TextRenderer.setX(3, panelIndex, TextRenderer.getWidth(3, panelIndex));
        TextRenderer.setY(3, panelIndex, TextRenderer.getHeight(3, panelIndex));
        drawPanel(g, 3);
        TextRenderer.setX(3, panelIndex, tx);
        TextRenderer.setY(3, panelIndex, ty);

        // Cursor items 25 to 28 match the four list rows.
        if(!listEmpty) TextRenderer.drawCursor(g, 3, 25 + listCursor, null);

        // Row i uses item 29 + 3i for the icon, 30 + 3i for the name and 31 + 3i for the quantity.
        // Tab 1 hides quantities and is the only tab that adds the " Lv" suffix.
        int count = Math.min(4, Inventory.filteredItems.size());
        for(int i = 0; i < count; i++) {
            e = (Equipment) Inventory.filteredItems.elementAt(listScroll + i);

            placeMarker(3, 29 + i * 3, e.iconFrame);
            MainCanvas.drawPanel(g, iconSprite);

            // Gear, kind 0, is coloured by rarity, and other kinds use a fixed colour.
            TextRenderer.drawText(g, (new StringBuffer()).append(e.describe(0)).append(sellTab == 1 && Inventory.getItemSlot(e.itemIndex) == 0 ? (new StringBuffer()).append(" Lv").append(e.level).toString() : "").toString(), 3, 30 + i * 3, 0, e.kind == 0 ? e.getRarityColor() : 240895, -1, 30);

            if(sellTab != 1) TextRenderer.drawText(g, (new StringBuffer()).append(e.quantity).toString(), 3, 31 + i * 3, 0, 240895, -1, 31);
        }

        // e is left on the entry under the cursor, and the sell dialog below shows that entry.
        if(!listEmpty) {
            e = (Equipment) Inventory.filteredItems.elementAt(listScroll + listCursor);
            TextRenderer.drawText(g, e.describe(1), 3, 21, 17, 16777215, -1, 21);
        }

        if(scrollGemImage == null) scrollGemImage = GameUtil.loadImage("ScrollGem");

        int th = scrollGemImage.getHeight();
        short[] r = TextRenderer.getRect(3, 42);
        int x = r[0] - TextRenderer.offsetX;
        int y = r[1] - TextRenderer.offsetY;
        // Same scroll-marker formula as the equipment list, with the track taken from item 42.
        int offset = r[3] - th;

        if(Inventory.filteredItems.size() == 1) offset = 0;
        else offset = offset * (listScroll + listCursor) / (Inventory.filteredItems.size() - 1);

        g.drawImage(scrollGemImage, x - 3, y + offset, 0);

        // The use-or-sell popup is panel 9, with choice 0 or 1 on cursor items 2 and 3.
        if(useOrSellOpen) {
            drawPanel(g, 9);
            TextRenderer.drawCursor(g, 9, 2 + confirmChoice, null);
        }

        if(sellConfirm) {
            drawPanel(g, 12);
            TextRenderer.drawText(g, "Bán ra", 12, 5, 17, 240895, -1, 5);
            TextRenderer.drawText(g, e.describe(0), 12, 7, 17, 240895, -1, 7);
            TextRenderer.drawText(g, (new StringBuffer()).append(sellCount).toString(), 12, 4, 17, 240895, -1, 4);
            // The sale price is half the list price times the count, with integer division. Price
            // 30 and count 3 give 45, and price 25 and count 1 give 12. Gear reads gearInfo and
            // other kinds read stackInfo, column 1 in both cases.
            TextRenderer.drawText(g, (new StringBuffer()).append("Kim tiền: ").append(e.kind == 0 ? GameData.gearInfo[e.itemIndex][1] * sellCount / 2 : GameData.stackInfo[e.itemIndex][1] * sellCount / 2).toString(), 12, 6, 17, 240895, -1, 6);
        }
    }

    /**
     * Handles one layer per tick: the popup, then the sell dialog, then the list. The first two
     * return so list keys cannot also act while a dialog is open.
     */
    private static void updateSell()
    {
        if(useOrSellOpen) {
            if(KeyState.isPressed(8192)) useOrSellOpen = false;
            // Key 1 picks choice 0, use, and key 2 picks choice 1, sell.
            if(KeyState.isPressed(1)) confirmChoice = 0;
            if(KeyState.isPressed(2)) confirmChoice = 1;
            if(KeyState.isPressed(20480)) {
                if(confirmChoice == 0) {
                    // After using an item the list is rebuilt, and the window, or the cursor at
                    // the top, steps back if the entry under it is gone.
                    Inventory.useItem(Inventory.filteredIndex[listScroll + listCursor]);
                    Inventory.filterByCategory(0);
                    listEmpty = Inventory.filteredItems.size() == 0;
                    useOrSellOpen = false;
                    if(listScroll + listCursor >= Inventory.filteredItems.size()) {
                        if(listScroll > 0) listScroll--;
                        else listCursor--;
                    }
                } else {
                    useOrSellOpen = false;
                    sellConfirm = true;
                    sellCount = 1;
                }
            }
            return;
        }

        if(sellConfirm) {
            if(KeyState.isPressed(8192)) sellConfirm = false;
            // Read every tick, so the entry under the cursor must exist whenever the sell dialog
            // is open.
            Equipment e = (Equipment) Inventory.filteredItems.elementAt(listScroll + listCursor);

            if(KeyState.isPressed(8)) {
                sellCount++;
                // The quantity is clamped to 1 up to the item's quantity.
                if(sellCount > e.quantity) sellCount = e.quantity;
            }

            // The count never drops below 1.
            if(KeyState.isPressed(4)) {
                sellCount--;
                if(sellCount < 1) sellCount = 1;
            }

            if(KeyState.isPressed(20480)) {
                // The first argument is 0 for tab 1 and 1 for the other tabs. The returned gold is
                // credited to the player below.
                int gold = Inventory.sellItem(sellTab == 1 ? 0 : 1, Inventory.filteredIndex[listScroll + listCursor], sellCount);
                // The list is rebuilt with the same filter as the current tab. Tab 3 is not
                // handled because confirm on tab 3 opens no dialog.
                if(sellTab == 1) {
                    Inventory.filterBySlot(5);
                    listEmpty = Inventory.filteredItems.size() == 0;
                } else {
                    if(sellTab == 0) Inventory.filterByCategory(0);
                    if(sellTab == 2) Inventory.filterByCategory(1);
                    if(listScroll + listCursor > Inventory.filteredItems.size()) listCursor--;
                    listEmpty = Inventory.filteredItems.size() == 0;
                }
                MainCanvas.player.gold += gold;
                sellConfirm = false;
                useOrSellOpen = false;
                // The cursor and window go back to the top after every sale, whatever adjustment
                // came before.
                listCursor = 0;
                listScroll = 0;
            }
            return;
        }

        // Keys 4 and 8 switch tabs within 0 to 3. Tabs 0, 2 and 3 filter by categories 0, 1 and 2,
        // and tab 1 filters by slot 5. The list is rebuilt and the cursor reset even when the tab
        // was already at its limit.
        if(KeyState.isPressed(4)) {
            sellTab--;
            if(sellTab < 0) sellTab = 0;
            else TextRenderer.moveTick = 0;

            switch(sellTab) {
                case 0:
                    Inventory.filterByCategory(0);
                    break;

                case 1:
                    Inventory.filterBySlot(5);
                    break;

                case 2:
                    Inventory.filterByCategory(1);
                    break;

                case 3:
                    Inventory.filterByCategory(2);
                    break;
            }

            listScroll = 0;
            listCursor = 0;
            listEmpty = Inventory.filteredItems.size() == 0;
        }

        if(KeyState.isPressed(8)) {
            sellTab++;
            if(sellTab > 3) sellTab = 3;
            else TextRenderer.moveTick = 0;

            switch(sellTab) {
                case 0:
                    Inventory.filterByCategory(0);
                    break;

                case 1:
                    Inventory.filterBySlot(5);
                    break;

                case 2:
                    Inventory.filterByCategory(1);
                    break;

                case 3:
                    Inventory.filterByCategory(2);
                    break;
            }

            listScroll = 0;
            listCursor = 0;
            listEmpty = Inventory.filteredItems.size() == 0;
        }

        // Same scrolling as the equipment list, but with four rows, so the bottom row is 3.
        if(KeyState.isPressed(1)) {
            if(listCursor == 0) {
                if(--listScroll < 0) listScroll = 0;
                else TextRenderer.moveTick = 0;
            } else {
                listCursor--;
                TextRenderer.moveTick = 0;
            }
        }

        if(KeyState.isPressed(2)) {
            if(listCursor == 3) {
                // Example: 6 entries, listScroll 2 and listCursor 3 give 3 + 3 = 6, so the scroll
                // is undone.
                if(++listScroll + listCursor == Inventory.filteredItems.size()) {
                    listScroll--;
                } else {
                    TextRenderer.moveTick = 0;
                }
            } else if(listScroll + listCursor < Inventory.filteredItems.size() - 1) {
                listCursor++;
                TextRenderer.moveTick = 0;
            }
        }

        // An empty list ignores confirm. Tab 0 opens the use-or-sell popup, tabs 1 and 2 open the
        // sell dialog, and tab 3 does nothing.
        if(KeyState.isPressed(20480)) {
            if(Inventory.filteredItems.size() <= 0) return;
            if(sellTab == 0) {
                useOrSellOpen = true;
                confirmChoice = 0;
            } else if(sellTab != 3) {
                // Selling is blocked when MainCanvas.equipCount is 12 or more.
                if(MainCanvas.equipCount >= 12) return;
                sellConfirm = true;
                sellCount = 1;
            }
        }

        if(KeyState.isPressed(8192)) changeState(0);
        // Key 1024 moves to the buy menu. It is checked after key 8192, so if both are pressed the
        // buy menu ends up on top.
        if(KeyState.isPressed(1024)) changeState(11);
    }

    private static void enterSkills()
    {
        // Opens the shared Battle view with 10 and true. The key reset drops the press that opened
        // this screen so it does not also spend a point.
        battle.open(10, true);
        KeyState.reset();
    }

    /**
     * Spends skill points on the selected skill. Side 0 uses vars[38] and side 1 uses vars[39].
     * While a no-points or maximum-level message is up, any key only dismisses it.
     */
    private static void updateSkills()
    {
        PlayerData data = MainCanvas.player;
        if(noSkillPoints || skillAtMax) {
            if(KeyState.anyPressed()) {
                skillAtMax = false;
                noSkillPoints = false;
                skillLevelledUp = false;
                KeyState.reset();
            }
        } else {
            // Dismissing the level-up message also reloads the battle view so it shows the
            // replaced skill.
            if(skillLevelledUp && KeyState.anyPressed()) {
                skillAtMax = false;
                noSkillPoints = false;
                skillLevelledUp = false;
                KeyState.reset();
                battle.reload();
            }

            battle.update();

            if(KeyState.isPressed(8192)) {
                // Back returns to the main menu, except when the previous scene was 15, 16 or 18,
                // in which case it changes to scene 16.
                if(MainCanvas.previousScene != 15 && MainCanvas.previousScene != 16 && MainCanvas.previousScene != 18) changeState(0);
                else MainCanvas.changeScene(16);
            } else if(KeyState.isPressed(20480) || KeyState.isHeld(20480)) {
                // Running out of points for the side shown sets the message flag and spends
                // nothing.
                if(battle.getSide() == 0 && data.vars[38] <= 0) {
                    noSkillPoints = true;
                    return;
                }

                if(battle.getSide() == 1 && data.vars[39] <= 0) {
                    noSkillPoints = true;
                    return;
                }

                // A negative next-level index means the skill has no next level.
                if(battle.getCurrent().getNextLevelIndex() < 0) {
                    skillAtMax = true;
                    return;
                }

                // Column 6 of skillStats is the use count needed to level up, and info[4] is the
                // progress toward it.
                short maxUses = GameData.skillStats[battle.getCurrent().getIndex()][6];

                if(battle.getSide() == 0) data.vars[38]--;
                else data.vars[39]--;

                // Example: a need of 5 with progress 4 becomes 5 here and triggers the replacement
                // below.
                battle.getCurrent().info[4]++;

                if(battle.getCurrent().info[4] >= maxUses) {
                    // The upgraded skill is built from column 2 of skillStats and replaces the
                    // current skill in data.items by reference, at every position that holds it.
                    Item upgradedSkill = Item.create((short) 2, GameData.skillStats[battle.getCurrent().getIndex()][2]);

                    for(int i = 0; i < data.items.length; i++)
                        if(data.items[i] == battle.getCurrent()) data.items[i] = upgradedSkill;

                    skillLevelledUp = true;
                    // The key reset makes the next press dismiss the level-up message instead of
                    // spending another point.
                    KeyState.reset();
                }
            }
        }
    }

    private static void drawSkills(Graphics g)
    {
        drawPanel(g, 5);

        // The three images are loaded on first use into MainCanvas fields, so other code can reuse
        // them.
        if(MainCanvas.rsImage == null) MainCanvas.rsImage = GameUtil.loadImage("RS");
        if(MainCanvas.bsImage == null) MainCanvas.bsImage = GameUtil.loadImage("BS");
        if(MainCanvas.numImage == null) MainCanvas.numImage = GameUtil.loadImage("NUM");

        g.drawImage(MainCanvas.rsImage, 64, 10, 20);
        g.drawImage(MainCanvas.bsImage, 64, 30, 20);
        // Anchor 6 is Graphics.VCENTER | Graphics.LEFT. The region at x 0 of the number strip is
        // drawn once before each counter.
        g.drawRegion(MainCanvas.numImage, 0, 0, 12, 13, 0, 64 + MainCanvas.rsImage.getWidth(), 10 + MainCanvas.rsImage.getHeight() / 2, 6);
        g.drawRegion(MainCanvas.numImage, 0, 0, 12, 13, 0, 64 + MainCanvas.rsImage.getWidth(), 30 + MainCanvas.rsImage.getHeight() / 2, 6);

        // Digits are drawn right to left from position 3, at base + 10 * position + 5, using the
        // 12 by 13 cell 12 * digit + 12 of the strip. For 47, the 7 goes at position 3 and the 4
        // at position 2. The do-while draws a single 0 when the value is 0.
        int value1 = MainCanvas.player.vars[38];
        int digit1 = 3;
        do
        {
            g.drawRegion(MainCanvas.numImage, 12 * (value1 % 10) + 12, 0, 12, 13, 0, (64 + MainCanvas.rsImage.getWidth()) + 10 * digit1 + 5, 10 + MainCanvas.rsImage.getHeight() / 2, 6);
            digit1--;
            value1 /= 10;
        }
        while(value1 > 0);

        int value2 = MainCanvas.player.vars[39];
        int digit2 = 3;
        do
        {
            g.drawRegion(MainCanvas.numImage, 12 * (value2 % 10) + 12, 0, 12, 13, 0, (64 + MainCanvas.bsImage.getWidth()) + 10 * digit2 + 5, 30 + MainCanvas.rsImage.getHeight() / 2, 6);
            digit2--;
            value2 /= 10;
        }
        while(value2 > 0);

        // Cursor items 8 and 9 mark side 0 or 1.
        TextRenderer.drawCursor(g, 5, 8 + battle.getSide(), new short[2]);

        // Each visible skill row starts at battle.getOffset(). The bar fills r[2] * cur / maxVal
        // pixels: width 80 with 3 of 4 uses fills 60.
        for(int i = 0; i < battle.getCount(); i++) {
            short r[] = TextRenderer.getRect(5, 11 + i);
            Rect rect = new Rect(r[0] - TextRenderer.offsetX, r[1] - TextRenderer.offsetY, r[2], r[3]);
            short maxVal = GameData.skillStats[battle.getMember(i + battle.getOffset()).getIndex()][6];
            short cur = battle.getMember(i + battle.getOffset()).info[4];

            // A need of 0 skips the bar, which also avoids dividing by zero.
            if(maxVal > 0) {
                int width = r[2] * cur / maxVal;
                g.setClip(0, 0, 128, 160);
                g.setColor(16763648);
                g.fillRoundRect(r[0] - TextRenderer.offsetX, r[1] - TextRenderer.offsetY + 1, width, r[3] - 2, 3, 3);
            }

            // The row text is the description followed by "cur/max", for example "… 3/4".
            TextRenderer.drawTextInRect(g, (new StringBuffer()).append(battle.getMember(i + battle.getOffset()).getDescription()).append(" ").append(cur).append("/").append(maxVal).toString(), rect, 240895, -1, i);
        }

        TextRenderer.drawText(g, battle.getCurrent().getExtraInfo(), 5, 6, 17, 240895, -1, battle.getCursor());

        // vars[37] picks between panel 14 and panel 15.
        if(MainCanvas.player.vars[37] == 0) drawPanel(g, 14);
        else drawPanel(g, 15);

        // Only one message shows. Level-up takes priority over no points, which takes priority
        // over maximum level.
        if(skillLevelledUp) GameUtil.drawDialog(g, levelUpMessage, null, null, 240895, 0);
        else {
            if(noSkillPoints) GameUtil.drawDialog(g, noSkillPointsMessage, null, null, 240895, 0);
            else if(skillAtMax) GameUtil.drawDialog(g, maxLevelMessage, null, null, 240895, 0);
        }
    }

    /**
     * Each percentage is count * 100 / total with integer division and no clamp. For example, 149
     * maps searched out of 298 gives 50.
     */
    private static void initAchievements()
    {
        statCursor = 0;
        percents[0] = Achievements.mapsSearched * 100 / 298;
        percents[1] = Achievements.demonDoorsOpened * 100 / 15;
        percents[2] = Achievements.crystalCount * 100 / 40;
        percents[3] = Achievements.weaponCount * 100 / 10;
    }

    private static void updateAchievements()
    {
        if(KeyState.isPressed(8192) || KeyState.isPressed(20480)) changeState(0);

        if(KeyState.isPressed(1)) statCursor--;
        if(KeyState.isPressed(2)) statCursor++;

        // Clamps the selection to the four progress lines.
        if(statCursor < 0) statCursor = 0;
        if(statCursor > 3) statCursor = 3;
    }

    private static void drawAchievements(Graphics g)
    {
        drawPanel(g, 23);
        TextRenderer.drawCursor(g, 23, 3 + statCursor, null);
        // This screen widens the clip to 176 by 208, unlike the 128 by 160 used elsewhere.
        g.setClip(0, 0, 176, 208);

        // The four progress lines go to items 7 to 10.
        for(int i = 0; i < 4; i++)
            TextRenderer.drawText(g, (new StringBuffer()).append(Achievements.searchLabels[i]).append(percents[i]).append("%").toString(), 23, 7 + i, 20, 240895, -1, 7 + i);

        // The selected line is repeated in item 2 with its achievement text appended.
        String line = (new StringBuffer()).append(Achievements.collectLabels[statCursor]).append(percents[statCursor]).append("%  ").toString();
        TextRenderer.drawText(g, (new StringBuffer()).append(line).append(Achievements.achievementTexts[statCursor]).toString(), 23, 2, 17, 240895, -1, 2);
    }

    /**
     * Setup for the single-item purchase offered by the world. The item id comes from
     * WorldState.shopItemId and is kept in itemIndex for the draw and update steps.
     */
    private static void openShopItem()
    {
        itemIndex = WorldState.shopItemId;
        shopPreview = new DialogPanel(LevelData.animations[0]);
        AnimationSet.refresh(LevelData.spriteSheets);
        shopPreview.setPosition(64, 80);

        // The preview frame is 18 + 3 * kind, the same formula the inlay preview uses. A type text
        // starting with '2' gives frame 24.
        int kind = Equipment.create(0, itemIndex).describe(2).charAt(0) - '0';
        shopPreview.setFrame(18 + kind * 3);
        // buyState 1 together with buyPending true marks that a purchase was tried and its message
        // is showing.
        buyState = 0;
        buyPending = false;
        bought = false;
    }

    /**
     * Offer phase: back leaves and confirm tries the purchase, which always moves to the message
     * phase. Message phase: confirm after a failure calls GameMain.purchase((byte) 2, false) and
     * returns to the offer; confirm after a success, or cancel, leaves to scene 4.
     */
    private static void updatePurchase()
    {
        if(buyState == 0 && !buyPending) {
            if(KeyState.isPressed(8192)) {
                MainCanvas.changeScene(4);
                TextRenderer.moveTick = 0;
            }

            if(KeyState.isPressed(20480)) {
                buyState = 1;
                buyPending = true;
                Equipment e = Equipment.create(0, itemIndex);
                short price = GameData.gearInfo[e.itemIndex][1];

                // On success the price is taken off, one copy is added to list 0 and the world's
                // shop slot is flagged as bought.
                if(MainCanvas.player.gold >= price) {
                    MainCanvas.player.gold -= price;
                    Inventory.addItem(0, itemIndex, 1);
                    WorldState.boughtFlags[WorldState.shopSlot] = 1;
                    setMessage("Đã mua ");
                    messageOk = true;
                    bought = true;
                } else {
                    setMessage("Chưa đủ kim tiền");
                    messageOk = false;
                }
            }
        } else {
            // The choice is read once and compared several times, so one key press gives one
            // outcome.
            int choice = pollDialogChoice();
            if(choice == 1 && !bought) {
                GameMain.purchase((byte) 2, false);
                buyState = 0;
                buyPending = false;
            } else if(choice == 1 && bought) {
                MainCanvas.changeScene(4);
                TextRenderer.moveTick = 0;
            } else if(choice == -1) {
                MainCanvas.changeScene(4);
                TextRenderer.moveTick = 0;
            }
        }
    }

    private static void drawPurchase(Graphics g)
    {
        drawPanel(g, 20);
        // The preview animates on each draw, as in drawSlots.
        shopPreview.paint(g);
        shopPreview.update();

        Equipment e = Equipment.create(0, itemIndex);
        TextRenderer.drawText(g, e.describe(1), 20, 3, 17, 240895, -1, 3);

        // The offer shows the price and name and is drawn in the item's rarity colour.
        String text = (new StringBuffer("Bạn có muốn trả [")).append(GameData.gearInfo[e.itemIndex][1]).append(" kim tiền] mua [").append(e.describe(0)).append("]?").toString();
        g.setColor(e.getRarityColor());
        MainCanvas.drawWrapperString(g, text, 17, 64, 110, 170);
        TextRenderer.drawText(g, "Ok", 20, 9, 36, 16777215, -1, 9);
        TextRenderer.drawText(g, "Q.lại", 20, 10, 40, 16777215, -1, 10);

        // The result message is drawn over the offer.
        if(buyState == 1) drawConfirm(g);
    }

    /**
     * Tab 0 is the gear. Tab 2 holds the first 40 stackable entries (the gems) and tab 1 the rest,
     * so the stackable list needs more than 40 entries.
     */
    private static void loadItemList(int tab)
    {
        // Copies the entries for the chosen tab from row partIndex of the shop tables into
        // itemList.
        if(tab == 0) {
            itemList = null;
            itemList = new int[GameData.shopGear[partIndex].length];
            for(int i = 0; i < GameData.shopGear[partIndex].length; i++) itemList[i] = GameData.shopGear[partIndex][i];
        }

        // the first 40 entries and the rest of the stackable list are separate tabs
        if(tab == 2) {
            itemList = null;
            itemList = new int[40];
            for(int i = 0; i < 40; i++) itemList[i] = GameData.shopStackables[partIndex][i];
        }

        if(tab == 1) {
            itemList = null;
            // Tab 1 gets everything after the first 40 entries. A row of 52 entries, for example,
            // gives 12.
            itemList = new int[GameData.shopStackables[partIndex].length - 40];
            for(int i = 40; i < GameData.shopStackables[partIndex].length; i++) itemList[i - 40] = GameData.shopStackables[partIndex][i];
        }
    }

    private static void initSelect()
    {
        // Header items 10, 11 and 45 of panel 11 belong to tabs 0, 1 and 2, and drawBuyMenu moves
        // the selected one.
        tabCursorPos[0] = 10;
        tabCursorPos[1] = 11;
        tabCursorPos[2] = 45;
        listCursor = 0;
        listScroll = 0;
        tabSelect = 0;
        loadItemList(tabSelect);
    }

    /**
     * Shop buy menu with three phases in purchaseState: 0 browse, 1 choose quantity and 2 result
     * message. It shares listScroll and listCursor with the other list screens, with five rows
     * here.
     */
    private static void updateBuyMenu()
    {
        if(purchaseState == 0) {
            if(KeyState.isPressed(4)) {
                tabSelect--;
                listCursor = 0;
                listScroll = 0;
                TextRenderer.moveTick = 0;
            }

            if(KeyState.isPressed(8)) {
                tabSelect++;
                listCursor = 0;
                listScroll = 0;
                TextRenderer.moveTick = 0;
            }

            // The tab is clamped after both keys and the list is rebuilt on every browsing tick,
            // so itemList always matches the tab.
            tabSelect = tabSelect > 2 ? 2 : tabSelect < 0 ? 0 : tabSelect;
            loadItemList(tabSelect);

            if(KeyState.isPressed(1)) {
                if(listCursor == 0) {
                    if(listScroll > 0) {
                        listScroll--;
                        TextRenderer.moveTick = 0;
                    }
                } else {
                    listCursor--;
                    TextRenderer.moveTick = 0;
                }
            }

            // The bottom row here is 4; scrolling past the end is undone as in the sell list.
            if(KeyState.isPressed(2)) {
                if(listCursor == 4) {
                    // Example: 9 entries, listScroll 4 and listCursor 4 give 5 + 4 = 9, so the
                    // scroll is undone.
                    if(++listScroll + listCursor == itemList.length) listScroll--;
                    else TextRenderer.moveTick = 0;
                } else {
                    listCursor++;
                    TextRenderer.moveTick = 0;
                }
            }

            if(KeyState.isPressed(8192)) changeState(0);

            // Confirm opens the quantity dialog starting at 1.
            if(KeyState.isPressed(20480)) {
                purchaseState = 1;
                quantity = 1;
            }
        } else if(purchaseState == 1) {
            // Keys 4 and 8 change the quantity, and only the lower bound of 1 is enforced.
            if(KeyState.isPressed(4)) quantity--;
            if(KeyState.isPressed(8)) quantity++;
            if(quantity < 1) quantity = 1;

            if(KeyState.isPressed(20480)) {
                // Tab 0 builds from item list 0, gear, and the other tabs from list 1.
                Equipment e = Equipment.create(tabSelect == 0 ? 0 : 1, itemList[listScroll + listCursor]);
                // Cost is unit price times quantity, for example 120 times 3 is 360. Both outcomes
                // move to the message phase.
                int cost = (e.kind == 0 ? GameData.gearInfo[e.itemIndex][1] : GameData.stackInfo[e.itemIndex][1]) * quantity;

                if(MainCanvas.player.gold < cost) {
                    purchaseState = 2;
                    setMessage("Không đủ tiền!");
                    messageOk = false;
                } else {
                    MainCanvas.player.gold -= cost;
                    purchaseState = 2;
                    messageOk = true;
                    setMessage("Mua thành công!");
                    // Gear is added one item per call so each piece is its own entry; stackables
                    // are added in one call with the count.
                    if(tabSelect < 1) {
                        for(int i = 0; i < quantity; i++) Inventory.addItem(0, e.itemIndex, 1);
                    } else {
                        Inventory.addItem(1, e.itemIndex, quantity);
                    }
                }
            }

            if(KeyState.isPressed(8192)) purchaseState = 0;
        } else if(purchaseState == 2) {
            // After a failure, confirm calls GameMain.purchase((byte) 2, false). After a success,
            // only key 8192 closes the message.
            int choice = pollDialogChoice();
            // Only the not-enough-gold message leaves messageOk cleared.
            if(choice == 1 && !messageOk) {
                GameMain.purchase((byte) 2, false);
                purchaseState = 0;
            }
            if(choice == -1) purchaseState = 0;
        }
    }

    private static void drawBuyMenu(Graphics g)
    {
        // The panel is drawn once as is and once more with the selected header moved.
        drawPanel(g, 11);
        short tx = TextRenderer.getX(11, tabCursorPos[tabSelect]);
        short ty = TextRenderer.getY(11, tabCursorPos[tabSelect]);

        TextRenderer.setX(11, tabCursorPos[tabSelect], TextRenderer.getWidth(11, tabCursorPos[tabSelect]));
        TextRenderer.setY(11, tabCursorPos[tabSelect], TextRenderer.getHeight(11, tabCursorPos[tabSelect]));
        drawPanel(g, 11);
        TextRenderer.setX(11, tabCursorPos[tabSelect], tx);
        TextRenderer.setY(11, tabCursorPos[tabSelect], ty);

        // The player's gold is shown in item 28 on every draw.
        TextRenderer.drawText(g, (new StringBuffer()).append(MainCanvas.player.gold).toString(), 11, 28, 17, 240895, -1, 28);
        TextRenderer.drawCursor(g, 11, 23 + listCursor, null);

        // Row i uses icon item 30 + 2i, name item 31 + 2i and price item 40 + i, and the row under
        // the cursor shows its description in item 19.
        for(int i = 0; i < 5 && i + listScroll < itemList.length; i++) {
            Equipment e;
            if(tabSelect == 0) e = Equipment.create(0, itemList[listScroll + i]);
            else e = Equipment.create(1, itemList[listScroll + i]);

            placeMarker(11, 30 + i * 2, e.iconFrame);
            MainCanvas.drawPanel(g, iconSprite);

            int color = e.kind == 0 ? e.getRarityColor() : 240895;
            TextRenderer.drawText(g, e.describe(0), 11, 31 + i * 2, 17, color, -1, 31 + i * 2);

            // Prices come from gearInfo for gear and stackInfo otherwise, column 1 in both cases.
            short price = e.kind == 0 ? GameData.gearInfo[e.itemIndex][1] : GameData.stackInfo[e.itemIndex][1];
            TextRenderer.drawText(g, (new StringBuffer()).append(price).toString(), 11, 40 + i, 17, 240895, -1, 40 + i);

            if(i == listCursor) TextRenderer.drawText(g, e.describe(1), 11, 19, 17, 240895, -1, 19);
        }

        if(scrollGemImage == null) scrollGemImage = GameUtil.loadImage("ScrollGem");

        int th = scrollGemImage.getHeight();
        short[] r = TextRenderer.getRect(11, 29);
        int x = r[0] - TextRenderer.offsetX;
        int y = r[1] - TextRenderer.offsetY;
        int offset = r[3] - th;

        // Same scroll-marker formula, with the track from item 29 and itemList as the count.
        if(itemList.length == 1) offset = 0;
        else offset = offset * (listScroll + listCursor) / (itemList.length - 1);

        g.drawImage(scrollGemImage, x - 3, y + offset, 0);

        // The quantity dialog reuses panel 12 from the sell screen, and its total is quantity
        // times unit price.
        if(purchaseState == 1) {
            drawPanel(g, 12);
            Equipment e = Equipment.create(tabSelect == 0 ? 0 : 1, itemList[listScroll + listCursor]);
            int color = e.kind == 0 ? e.getRarityColor() : 240895;
            TextRenderer.drawText(g, e.describe(0), 12, 5, 17, color, -1, 5);
            TextRenderer.drawText(g, "Số lượng mua", 12, 7, 17, 240895, -1, 7);
            TextRenderer.drawText(g, (new StringBuffer()).append(quantity).toString(), 12, 4, 17, 240895, -1, 4);
            short price = e.kind == 0 ? GameData.gearInfo[e.itemIndex][1] : GameData.stackInfo[e.itemIndex][1];
            TextRenderer.drawText(g, (new StringBuffer("Kim tiền: ")).append(quantity * price).toString(), 12, 6, 17, 240895, -1, 6);
        }

        if(purchaseState == 2) drawConfirm(g);
    }

    /**
     * Touch entry point for point (x, y). For screens other than 21 and 22, the point is looked up
     * in the current screen's region table and a miss is ignored. A hit either changes a cursor
     * field directly or replays a key code through keyHandler.keyPressed. Tapping the entry
     * already selected activates it, while tapping another entry only selects it.
     */
    public static void handleInput(int x, int y)
    {
        if(screenId != 21 && screenId != 22) {
            int hit = findHitRegion(x, y, hitRegions[screenId]);
            if(hit < 0) return;

            switch(screenId) {
            case 0:
                // Regions 0 to 5 are the menu rows. A first tap selects a row and a second tap on
                // it opens the same target as the confirm key.
                if(hit == 6) changeState(11);
                else if(hit == 7) MainCanvas.changeScene(4);
                else if(hit != cursor) cursor = hit;
                else if(cursor != 4) changeState(cursor + 1);
                else changeState(23);
                break;

            case 1:
                if(hit == 0 || hit == 1) changeState(0);
                break;

            case 2:
                // Regions 3 and 4 replay keys 6 and 7, and regions 5 and 6 replay keys 1 and 2.
                // The rest are rows, handled by mode.
                if(hit == 3) keyHandler.keyPressed(6);
                else if(hit == 4) keyHandler.keyPressed(7);
                else if(hit == 5) keyHandler.keyPressed(1);
                else if(hit == 6) keyHandler.keyPressed(2);
                else if(subMode == 0) {
                    if(hit == tabIndex) keyHandler.keyPressed(5);
                    else tabIndex = hit;
                } else if(subMode == 1) {
                    // In list mode a row is selected only if an entry exists under it.
                    if(hit == listCursor) keyHandler.keyPressed(5);
                    else if(listScroll + hit < Inventory.filteredItems.size()) listCursor = (byte) hit;
                }
                break;

            case 3:
                if(hit == 0) keyHandler.keyPressed(6);
                else if(hit == 1) keyHandler.keyPressed(7);
                else if(useOrSellOpen) {
                    // The popup uses table 20, whose ids are 10 to 13. Ids 10 and 11 are choices 0
                    // and 1, so id - 10 matching the current choice activates it.
                    int choice = findHitRegion(x, y, hitRegions[20]);
                    if(choice - 10 == confirmChoice) keyHandler.keyPressed(5);
                    else if(choice == 10) confirmChoice = 0;
                    else if(choice == 11) confirmChoice = 1;
                } else if(sellConfirm) {
                    // In the sell dialog, ids 12 and 13 replay keys 3 and 4.
                    int choice = findHitRegion(x, y, hitRegions[20]);
                    if(choice == 12) keyHandler.keyPressed(3);
                    else if(choice == 13) keyHandler.keyPressed(4);
                } else if(hit >= 2 && hit <= 5) {
                    TextRenderer.moveTick = 0;
                    // Regions 2 to 5 pick tabs 0 to 3 and apply the same filters as the tab keys.
                    sellTab = (byte) (hit - 2);

                    switch(sellTab) {
                        case 0:
                            Inventory.filterByCategory(0);
                            break;

                        case 1:
                            Inventory.filterBySlot(5);
                            break;

                        case 2:
                            Inventory.filterByCategory(1);
                            break;

                        case 3:
                            Inventory.filterByCategory(2);
                            break;
                    }

                    listScroll = 0;
                    listCursor = 0;
                    listEmpty = Inventory.filteredItems.size() == 0;
                    loadItemList(tabSelect);
                } else if(hit >= 6 && hit <= 9) {
                    TextRenderer.moveTick = 0;
                    // Regions 6 to 9 are list rows 0 to 3.
                    if(listCursor == hit - 6) keyHandler.keyPressed(5);
                    else if(listScroll + (hit - 6) < Inventory.filteredItems.size()) listCursor = (byte) (hit - 6);
                }
                break;

            case 4:
                // Touch regions depend on the inlay sub-state. Regions 7 to 10 are sockets 0 to 3,
                // and every dialog state uses regions 16 and 17.
                if(subState == 0) {
                    if(hit == 0) keyHandler.keyPressed(6);
                    else if(hit == 1) keyHandler.keyPressed(7);
                    else if(hit == 2) keyHandler.keyPressed(1);
                    else if(hit == 3) keyHandler.keyPressed(2);
                    else if(hit == 4) keyHandler.keyPressed(5);
                } else if(subState == 1) {
                    if(hit == 5) keyHandler.keyPressed(6);
                    else if(hit == 6) keyHandler.keyPressed(7);
                    else if(hit >= 7 && hit <= 10) {
                        if(slotCursor == hit - 7) keyHandler.keyPressed(5);
                        else slotCursor = hit - 7;
                    }
                } else if(subState == 2) {
                    if(hit == 11) keyHandler.keyPressed(1);
                    else if(hit == 12) keyHandler.keyPressed(2);
                    else if(hit == 13) keyHandler.keyPressed(5);
                    else if(hit == 14) keyHandler.keyPressed(6);
                    else if(hit == 15) keyHandler.keyPressed(7);
                } else {
                    if(hit == 16) keyHandler.keyPressed(6);
                    else if(hit == 17) keyHandler.keyPressed(7);
                }
                break;

            case 5:
                if(hit == 0) keyHandler.keyPressed(6);
                else if(hit == 1) keyHandler.keyPressed(7);
                break;

            case 6:
                if(hit == 0) keyHandler.keyPressed(6);
                else if(hit == 1) keyHandler.keyPressed(7);
                break;

            // Regions 0 and 1 replay keys 6 and 7 in every phase, before the phase-specific
            // handling. The quantity and message phases use table 21, whose ids are 0 to 3.
            case 11:
                if(hit == 0) keyHandler.keyPressed(6);
                else if(hit == 1) keyHandler.keyPressed(7);

                if(purchaseState == 0) {
                    if(hit >= 2 && hit <= 4) {
                        // Tapping the tab already shown does nothing, so the cursor is kept.
                        if(hit - 2 != tabSelect) {
                            tabSelect = hit - 2;
                            listCursor = 0;
                            listScroll = 0;
                            TextRenderer.moveTick = 0;
                            loadItemList(tabSelect);
                        }
                    } else if(hit >= 5 && hit <= 9) {
                        if(listCursor != hit - 5) listCursor = (byte) (hit - 5);
                        else keyHandler.keyPressed(5);
                    } else if(hit == 10) keyHandler.keyPressed(1);
                    else if(hit == 11) keyHandler.keyPressed(2);
                } else if(purchaseState == 1) {
                    int choice = findHitRegion(x, y, hitRegions[21]);
                    if(choice == 0) keyHandler.keyPressed(3);
                    else if(choice == 1) keyHandler.keyPressed(4);
                } else if(purchaseState == 2) {
                    int choice = findHitRegion(x, y, hitRegions[21]);
                    if(choice == 2) keyHandler.keyPressed(6);
                    else if(choice == 3) keyHandler.keyPressed(7);
                }
                break;

            case 23:
                if(hit == 0) keyHandler.keyPressed(6);
                else if(hit == 1) keyHandler.keyPressed(7);
                else statCursor = hit - 2;
                break;
            }
            return;
        }

        // Screens 21 and 22 accept a touch anywhere and replay key code 35.
        keyHandler.keyPressed(35);
    }

    /**
     * Returns the id stored in the fifth entry of the first region that MainCanvas.hitTestRect
     * accepts, or -1 for no hit, a null table or an empty table. Earlier regions win where regions
     * overlap. Table 12 gives id 0 for all four of its regions.
     */
    public static int findHitRegion(int x, int y, short regions[][])
    {
        short id = -1;
        if(regions == null || regions.length <= 0) return id;
        for(int i = 0; i < regions.length; i++) {
            if(MainCanvas.hitTestRect(x, y, regions[i])) {
                id = regions[i][4];
                break;
            }
        }
        return id;
    }

    public MenuScreen()
    {
    }

    /**
     * The shared Battle instance that the skills screen opens and drives.
     */
    public static Battle battle = Battle.instance;
    private static int idleTick = 0;
    /**
     * The state just below the top of the stack, or -1 when the top is the bottom entry.
     */
    public static int prevState;
    public static int state;
    /**
     * Screen numbers from bottom to top; changeState keeps stackTop at the top entry, and -1 means
     * the stack is empty.
     */
    private static int stateStack[] = new int[15];
    private static int stackTop = -1;
    public static PlayerData player;
    /**
     * One sprite shared by every icon, positioned by placeMarker immediately before each draw.
     */
    public static DialogPanel iconSprite;
    public static MainCanvas keyHandler;
    /**
     * Counts drawState calls to make the bottom text blink.
     */
    private static int blinkTick = 0;
    // background slot drawn behind each panel
    public static short backdropItems[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 
        0, 0, 1, 0, 1, 0, 1, 0, 0, 7, 
        1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0
    };
    /**
     * Text shown by drawConfirm and set through setMessage.
     */
    public static String message = "";
    public static int cursor = 0;
    public static boolean isActive = false;
    /**
     * One pair per logged quest: [0] is the title with its status suffix and [1] is the
     * description.
     */
    public static String questEntries[][];
    public static int scrollOffset;
    public static int selectedIndex;
    /**
     * Equipment screen mode: 0 for tabs and 1 for the filtered list.
     */
    private static int subMode = 0;
    private static int lastMode = 0;
    private static String tabLabels[] = {
        "Vũ khí", "Hộ giáp", "Trang sức "
    };
    /**
     * Layout: 0 to 4 player totals, 5 to 9 equipped piece, 10 to 14 candidate and 15 to 19
     * differences.
     */
    private static int statValues[] = new int[20];
    private static int statItems[] = {
        16, 15, 14, 13, 38, 36, 35, 34, 33, 39
    };
    private static int tabIndex = 0;
    /**
     * Scroll marker image shared by the equipment, sell and buy lists.
     */
    public static Image scrollGemImage = null;
    public static int attackFrom = 0;
    public static int attackTo = 0;
    /**
     * Five-entry stat sets in the order readStats fills them, shown side by side by
     * drawStatCompare.
     */
    public static int oldValues[] = new int[5];
    public static int newValues[] = new int[5];
    /**
     * Window start and row within the window for the equipment, sell, inlay and buy lists. Each
     * list's setup resets them, and the inlay list starts listScroll at -1.
     */
    private static byte listScroll = 0;
    private static byte listCursor = 0;
    private static boolean pendingFlag = false;
    static DialogPanel previewSprite = null;
    /**
     * Index in item list 0 of the weapon whose sockets are being edited.
     */
    private static int selectedWeapon = 0;
    /**
     * Socket under the cursor, 0 to 3.
     */
    private static int slotCursor = 0;
    private static int extraCount = 0;
    private static int upgradeCost = 0;
    /**
     * Set false by a failed socket purchase and true by a successful one; updateInlay reads it to
     * decide whether confirm calls GameMain.purchase.
     */
    public static boolean canAfford = true;
    /**
     * Gem list window start from -1; the selected stone is listOffset + 1.
     */
    private static int listOffset = 0;
    private static int hoverIndex = 0;
    /**
     * Position in stackableItems of the selected stone, written by drawGemDetail.
     */
    private static int selectedItem = 0;
    /**
     * Inlay sub-state: 0, 1, 2 and -1 for the views, and -100 or -101 for dialogs.
     */
    public static int subState = 0;
    /**
     * Sub-state restored when a message or confirmation closes.
     */
    private static int savedState = 0;
    /**
     * Sell screen tab, 0 to 3.
     */
    private static byte sellTab = 0;
    private static boolean listEmpty = false;
    private static boolean useOrSellOpen = false;
    private static boolean sellConfirm = false;
    /**
     * Use-or-sell popup choice: 0 use and 1 sell.
     */
    private static byte confirmChoice = 0;
    /**
     * Units to sell, from 1 up to the entry's quantity.
     */
    private static int sellCount = 1;
    /**
     * Together with noSkillPoints and skillAtMax, chooses the message updateSkills waits on and
     * drawSkills shows.
     */
    private static boolean skillLevelledUp;
    private static String levelUpMessage = "Chúc mừng, kỹ năng đã thăng cấp!";
    private static boolean noSkillPoints;
    private static String noSkillPointsMessage = "Chưa đủ điểm kỹ năng";
    private static boolean skillAtMax;
    private static String maxLevelMessage = "Kỹ năng đã đạt cấp cao nhất";
    /**
     * Selected achievement line, 0 to 3.
     */
    private static int statCursor = 0;
    /**
     * Integer percentages computed by initAchievements.
     */
    private static int percents[] = new int[4];
    /**
     * Item id offered on the single-item purchase screen.
     */
    private static int itemIndex = 0;
    private static DialogPanel shopPreview = null;
    private static int buyState = 0;
    private static boolean buyPending = false;
    private static boolean bought = false;
    /**
     * Row of the shop tables that loadItemList copies from.
     */
    public static int partIndex = 0;
    /**
     * Buy menu tab, 0 to 2.
     */
    private static int tabSelect = 0;
    /**
     * Item ids shown on the current buy tab, rebuilt by loadItemList.
     */
    private static int itemList[] = null;
    private static int unusedCounter = 0;
    private static int tempIndex = 0;
    /**
     * Buy menu phase: 0 browse, 1 quantity and 2 message.
     */
    private static int purchaseState = 0;
    /**
     * True for a message that is only for information, false for one whose confirm leads to
     * GameMain.purchase.
     */
    private static boolean messageOk = false;
    /**
     * Panel 11 header item for each buy tab, filled by initSelect.
     */
    private static int tabCursorPos[] = new int[3];
    /**
     * Units to buy, at least 1.
     */
    private static int quantity = 1;
    // touch regions per screen: left, top, right, bottom, region id
    private static final short hitRegions[][][];
    /**
     * Current screen number, used to index hitRegions. changeState keeps it equal to the last
     * state requested.
     */
    public static int screenId;

    static 
    {
        // Twenty-four tables for screen numbers 0 to 23, with empty tables where a screen has no
        // regions. Table 20 holds the sell-dialog regions with ids 10 to 13, and table 21 the
        // buy-dialog regions with ids 0 to 3.
        hitRegions = new short[][][] {
            {
                {32, 210, 52, 236, 0}, {62, 216, 82, 236, 1}, {92, 216, 112, 236, 2}, {122, 216, 142, 236, 3},
                {152, 216, 172, 236, 4}, {182, 216, 202, 236, 5}, {80, 301, 160, 320, 6}, {200, 301, 240, 320, 7}
            }, {
                {30, 245, 60, 265, 0}, {180, 245, 210, 265, 1}
            }, {
                {50, 140, 182, 160, 0}, {50, 160, 182, 180, 1}, {50, 180, 182, 200, 2}, {30, 245, 60, 265, 3},
                {180, 245, 210, 265, 4}, {195, 123, 202, 130, 5}, {195, 197, 202, 204, 6}
            }, {
                {30, 245, 60, 265, 0}, {180, 245, 210, 265, 1}, {34, 78, 69, 98, 2}, {69, 78, 104, 98, 3},
                {104, 78, 139, 98, 4}, {139, 78, 174, 98, 5}, {47, 102, 180, 119, 6}, {47, 122, 180, 139, 7},
                {47, 142, 180, 159, 8}, {47, 162, 180, 179, 9}
            }, {
                {30, 245, 60, 265, 0}, {180, 245, 210, 265, 1}, {182, 106, 192, 118, 2}, {182, 143, 192, 154, 3},
                {54, 123, 154, 138, 4}, {1, 295, 29, 307, 5}, {213, 293, 237, 306, 6}, {15, 239, 39, 263, 7},
                {15, 269, 39, 290, 8}, {121, 239, 143, 263, 9}, {121, 269, 143, 290, 10}, {180, 52, 195, 56, 11},
                {190, 79, 195, 92, 12}, {55, 59, 163, 75, 13}, {41, 186, 68, 199, 14}, {174, 185, 198, 199, 15},
                {0, 162, 28, 176, 16}, {213, 162, 239, 176, 17}
            }, {
                {48, 70, 179, 153, 0}, {48, 153, 179, 173, 1}, {48, 173, 179, 193, 2}
            }, {
                {30, 245, 60, 265, 0}, {180, 245, 210, 265, 1}
            }, {
                {72, 138, 168, 158, 0}, {72, 178, 168, 198, 1}
            }, {
            }, {
                {102, 122, 140, 141, 0}, {102, 140, 140, 158, 1}
            }, {
            }, {
                {30, 245, 60, 265, 0}, {180, 245, 210, 265, 1}, {35, 75, 68, 93, 2}, {69, 75, 103, 93, 3},
                {105, 75, 137, 93, 4}, {50, 96, 180, 116, 5}, {50, 116, 180, 136, 6}, {50, 136, 180, 156, 7},
                {50, 156, 180, 176, 8}, {50, 176, 180, 196, 9}, {195, 83, 204, 92, 10}, {195, 199, 204, 208, 11},
                {0, 162, 28, 176, 12}, {233, 162, 239, 176, 13}
            }, {
                {87, 156, 106, 170, 0}, {133, 156, 152, 170, 0}, {67, 191, 94, 204, 0}, {148, 191, 175, 204, 0}
            }, {
            }, {
            }, {
            }, {
            }, {
                {73, 150, 168, 171, 0}
            }, {
                {11, 94, 42, 210, 0}, {196, 94, 230, 210, 0}
            }, {
                {34, 245, 65, 261, 0}, {174, 245, 208, 261, 0}
            }, {
                {100, 125, 140, 144, 10}, {100, 145, 140, 164, 11}, {87, 159, 99, 170, 12}, {139, 159, 150, 170, 13}
            }, {
                {87, 159, 99, 170, 0}, {139, 159, 150, 170, 1}, {0, 162, 28, 176, 2}, {233, 162, 239, 176, 3}
            }, {
            }, {
                {30, 245, 60, 265, 0}, {180, 245, 210, 265, 1}, {48, 82, 179, 102, 2}, {48, 102, 179, 122, 3},
                {48, 122, 179, 142, 4}, {48, 142, 179, 162, 5}
            }
        };
    }
}
