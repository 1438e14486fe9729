/*
 * Represents one inventory item: gear (kind 0) or a stackable item (kind 1, or 2 when its name has
 * a certain suffix), with stats copied from GameData tables by loadStats. create builds a fresh
 * item and loads its stats. addExp levels the item and unlocks its fourth socket. attachSocket and
 * detachSocket add and subtract a socketed item's stats, so stats carry the base values plus those
 * of the attached items.
 */
package unnamed;

public class Equipment {
    public int kind = 0;
    public int itemIndex = 0;
    public int iconFrame = 0;
    public int quantity = 0;
    /**
     * Has 14 slots, but loadStats fills only the first 12 from the tables; describe appends slots
     * 4 and 6 to the name.
     */
    public int[] stats = new int[14];
    public boolean locked = false;
    public int exp = 0;
    public int level = 1;
    public Equipment[] sockets = {null, null, null, null};
    public boolean[] slotUnlocked = {false, false, false, false};
    public static int[] rarityColors = {0xBD00, 0x40FFFF, 0xF24F00};

    public String describe(int which) {
        if (kind == 0) {
            String name = GameData.gearTexts[itemIndex][which];
            if (GameData.gearInfo[itemIndex][3] == 0 && which == 1) {
                name = new StringBuffer().append(name).append(" Công kích +").append(stats[4]).toString();
                name = new StringBuffer().append(name).append(" Bạo kích +").append(stats[6]).toString();
            }
            return name;
        }
        if (kind == 1 || kind == 2 || kind == 3) {
            return GameData.stackTexts[itemIndex][which];
        }
        return new String("");
    }

    public void loadStats() {
        if (kind == 0) {
            for (int i = 0; i < 12; i++) {
                stats[i] = GameData.gearBonuses[itemIndex][i];
            }
            iconFrame = GameData.gearInfo[itemIndex][0];
        } else {
            for (int i = 0; i < 12; i++) {
                stats[i] = GameData.stackBonuses[itemIndex][i];
            }
            iconFrame = GameData.stackInfo[itemIndex][0];
            // A stackable item becomes kind 2 by the suffix of its name, so the name table decides
            // which items get kind 2.
            if (describe(0).endsWith("Thạch")) {
                kind = 2;
            }
        }
    }

    public static Equipment create(int category, int index) {
        Equipment eq = new Equipment();
        eq.kind = category == 0 ? 0 : 1;
        eq.itemIndex = index;
        eq.loadStats();
        eq.quantity = 1;
        return eq;
    }

    public void addExp(int amount) {
        if (level >= 10 && MainCanvas.storyIndex == 0) {
            exp = 0;
            return;
        }
        exp += amount;
        // Each level needs level*10 exp; at level 3 with 25 exp, adding 10 makes 35, which gives
        // level 4 with 5 left over. Only one level is gained per call, even if the surplus covers
        // more.
        if (exp >= level * 10) {
            exp -= level * 10;
            level++;
            MenuScreen.attackFrom = stats[4];
            stats[4] += 5;
            MenuScreen.attackTo = stats[4];
            Inventory.recalcStats();
            MainCanvas.player.refreshStats();
            TileMap.spawnEffect(MainCanvas.player.getProperty(16399), MainCanvas.player.posX, MainCanvas.player.posY - 12288, false).setFrame(18);
            MainCanvas.player.showMessage(0, "Vũ khí thăng cấp", (byte)0);
            MenuScreen.changeState(22);
        }
        // Checked on every call that gets past the early return, so the message shows each time
        // exp is added at level 10 or above.
        if (level >= 10) {
            MainCanvas.player.showMessage(0, "Vũ khí đạt cấp cao nhất, lỗ Cức cực trên vũ khí đã mở", (byte)0);
            slotUnlocked[3] = true;
        }
    }

    public boolean attachSocket(int slotIndex, Equipment gem) {
        if (!slotUnlocked[slotIndex]) return false;
        if (sockets[slotIndex] != null) return false;
        // The socket holds a fresh copy built from the gem's index, not the passed object, so the
        // stats subtracted on detach match the stats added here.
        sockets[slotIndex] = create(1, gem.itemIndex);
        sockets[slotIndex].loadStats();
        for (int i = 0; i < 14; i++) {
            stats[i] += sockets[slotIndex].stats[i];
        }
        return true;
    }

    public boolean detachSocket(int slotIndex) {
        if (!slotUnlocked[slotIndex]) return false;
        if (sockets[slotIndex] == null) return false;
        for (int i = 0; i < 14; i++) {
            stats[i] -= sockets[slotIndex].stats[i];
        }
        sockets[slotIndex] = null;
        return true;
    }

    public int getRarityColor() {
        // The rarity value must be 0..2 to index rarityColors.
        short rarity = GameData.gearInfo[itemIndex][8];
        return rarityColors[rarity];
    }
}
