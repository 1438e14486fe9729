package unnamed;

import java.util.Vector;

/**
 * The skill screen's list (MenuScreen state 5). The player's skills are split by side
 * (skillStats column 0); left and right choose the side, up and down move through its skills.
 * The list holds the very Item objects of MainCanvas.player.items, because MenuScreen swaps an
 * upgraded skill in by identity.
 */
public class Battle {
    public static Battle instance = new Battle();

    // Skills of the current side, in the order of player.items.
    private Vector members = new Vector();
    private int side = 0;
    // Selected row inside the visible window; the selected skill is offset + cursor.
    private int cursor = 0;
    private int offset = 0;
    private int rows = 10;

    /**
     * Enter hook: rows is the number of visible rows. A reset returns to the first skill of side 0.
     */
    public void open(int rows, boolean reset) {
        this.rows = rows;
        if (reset) {
            side = 0;
            cursor = 0;
            offset = 0;
        }
        rebuild();
    }

    public void update() {
        // Keys 4 and 8 choose the left and right side; keys 1 and 2 move up and down.
        if (KeyState.isPressed(4) && side != 0) {
            changeSide(0);
        }
        if (KeyState.isPressed(8) && side != 1) {
            changeSide(1);
        }
        if (KeyState.isPressed(1)) {
            // The cursor moves up first; only at the top row does the list scroll back.
            if (cursor > 0) {
                cursor--;
                select();
            } else if (offset > 0) {
                offset--;
                select();
            }
        }
        if (KeyState.isPressed(2) && offset + cursor < members.size() - 1) {
            // The cursor stops at the last visible row and the list scrolls under it.
            if (cursor < rows - 1) {
                cursor++;
            } else {
                offset++;
            }
            select();
        }
    }

    /**
     * Called after the level-up notice closes: the upgraded skill has replaced the old Item in
     * player.items, so the list is read again at the same position, and the player's stats take
     * the new skill's bonuses.
     */
    public void reload() {
        if (MainCanvas.player != null) MainCanvas.player.refreshStats();
        rebuild();
    }

    public int getSide() {
        return side;
    }

    public Item getCurrent() {
        return getMember(offset + cursor);
    }

    public int getCount() {
        // The number of visible rows, fewer near the end. Example: 13 skills, 10 rows, offset 5
        // gives 8.
        return Math.min(rows, members.size() - offset);
    }

    public int getOffset() {
        return offset;
    }

    public Item getMember(int i) {
        if (i < 0 || i >= members.size()) return null;
        return (Item) members.elementAt(i);
    }

    public int getCursor() {
        return cursor;
    }

    private void changeSide(int newSide) {
        side = newSide;
        cursor = 0;
        offset = 0;
        rebuild();
    }

    private void rebuild() {
        members.removeAllElements();
        Item[] items = MainCanvas.player == null ? null : MainCanvas.player.items;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Type 2 items are skills; column 0 of skillStats is the skill's side.
                if (items[i] != null && items[i].getType() == 2 && GameData.skillStats[items[i].getIndex()][0] == side) {
                    members.addElement(items[i]);
                }
            }
        }
        // Keeps the selection inside a list that may have become shorter.
        int last = members.size() - 1;
        if (offset + cursor > last) {
            // Example: 5 skills and 10 rows give offset 0 and cursor 4. An empty list gives 0 and
            // 0, and getCurrent returns null.
            offset = Math.max(0, last - (rows - 1));
            cursor = Math.max(0, last - offset);
        }
        select();
    }

    // The selected row's texts scroll; a new selection starts its scrolling from the beginning.
    private void select() {
        TextRenderer.setRow(cursor);
        TextRenderer.moveTick = 0;
    }
}
