package unnamed;

import java.util.Vector;

public class Inventory {
	// Stackable items
	public static Vector stackableItems = new Vector();
	// Unique items (equipment with individual stats)
	public static Vector uniqueItems = new Vector();
	// Equipped items, indexed by slot (0 = weapon)
	public static Equipment[] equipped = new Equipment[5];
	// Aggregate stats from all equipped items (array size 14)
	public static int[] totalStats = new int[14];

	// Filtered results from category/slot queries
	public static Vector filteredItems = new Vector();
	// Maps filtered index -> original inventory index
	public static int[] filteredIndex = new int[100];
	public static int filteredCount = 0;

	// Whether scroll items may trigger their teleport when used
	public static boolean autoUseEnabled = true;

	// Stone-specific filter results
	public static Vector stoneItems = new Vector();
	public static int[] stoneIndex = new int[100];
	public static int stoneCount = 0;

	public static void addItem(int category, int itemIndex, int quantity) {
		Equipment item = Equipment.create(category, itemIndex);
		// quantity holds the stack count for stackable items and the starting count for unique items.
		item.quantity = quantity;
		// Unique items always add as new entry
		if (category == 0) {
			uniqueItems.addElement(item);
		}
		// Stackable items merge with existing stack
		if (category == 1) {
			for (int i = 0; i < stackableItems.size(); i++) {
				Equipment existing = (Equipment)stackableItems.elementAt(i);
				// This merges stacks by comparing the objects returned by describe(0) with ==, not
				// by string content.
				if (existing.describe(0) == item.describe(0)) {
					existing.quantity += quantity;
					stackableItems.setElementAt(existing, i);
					// When a stack is merged, the method returns here, so no achievement is
					// recorded for that pickup.
					return;
				}
			}
			stackableItems.addElement(item);
		}
		// Track achievements on loot pickup (skipped on level 12)
		if (MainCanvas.currentLevel != 12) {
			if (item.describe(0).indexOf("Th\u1ea1ch") >= 0) {
				Achievements.onCrystalCollected(item.itemIndex - 11);
			} else if (item.kind == 0 && getItemSlot(item.itemIndex) == 0) {
				Achievements.onWeaponCollected(item.itemIndex);
			}
		}
	}

	/**
	 * For category 0 the quantity is ignored and the entry is always removed. For stackables the
	 * stack is removed once its count reaches zero or less.
	 */
	public static void removeItem(int category, int slot, int quantity) {
		if (category == 0) {
			uniqueItems.removeElementAt(slot);
		} else {
			Equipment e = getItem(category, slot);
			e.quantity -= quantity;
			if (e.quantity > 0) {
				stackableItems.setElementAt(e, slot);
			} else {
				stackableItems.removeElementAt(slot);
			}
		}
	}

	public static int sellItem(int category, int slot, int quantity) {
		if (category == 0) {
			// Sell unique item at half gold value, remove from inventory
			Equipment item = (Equipment)uniqueItems.elementAt(slot);
			short price = GameData.gearInfo[item.itemIndex][1];
			uniqueItems.removeElementAt(slot);
			// The price is halved with integer division, so an odd price of 7 sells for 3.
			return price / 2;
		}
		// Sell stackable item at half gold value times quantity
		Equipment entry = (Equipment)stackableItems.elementAt(slot);
		entry.quantity -= quantity;
		// The stack is removed only when the count is exactly zero, and the price is taken from
		// GameData.stackInfo, not GameData.gearInfo.
		if (entry.quantity == 0) {
			stackableItems.removeElementAt(slot);
		} else {
			stackableItems.setElementAt(entry, slot);
		}
		return GameData.stackInfo[entry.itemIndex][1] * quantity / 2;
	}

	public static Equipment getItem(int category, int index) {
		Equipment e;
		if (category == 0) {
			e = (Equipment)uniqueItems.elementAt(index);
		} else {
			e = (Equipment)stackableItems.elementAt(index);
		}
		return e;
	}

	public static void recalcStats() {
		// Clear all totals
		for (int i = 0; i < totalStats.length; i++) {
			totalStats[i] = 0;
		}
		// Sum stats from all equipped items
		for (int i = 0; i < equipped.length; i++) {
			if (equipped[i] != null) {
				for (int j = 0; j < equipped[i].stats.length; j++) {
					totalStats[j] += equipped[i].stats[j];
				}
			}
		}
	}

	/**
	 * This returns slots in the range 0 to 4, and every gearInfo type above 3 falls to slot 2.
	 */
	public static int getItemSlot(int itemIndex) {
		// Maps the item's table type to its equipment slot
		switch (GameData.gearInfo[itemIndex][3]) {
		case 0:
			return 0; // weapon
		case 1:
			return 1;
		case 2:
			return 3;
		case 3:
			return 4;
		default:
			return 2;
		}
	}

	public static int filterBySlot(int slot) {
		Inventory.filteredItems.removeAllElements();
		filteredCount = 0;
		for (int i = 0; i < uniqueItems.size(); i++) {
			Equipment item = (Equipment)uniqueItems.elementAt(i);
			// slot 5 = show all, otherwise filter by matching slot
			if (getItemSlot(item.itemIndex) == slot || slot == 5) {
				Inventory.filteredItems.addElement(item);
				// filteredIndex has 100 entries, so more than 100 matching items would overflow
				// it.
				filteredIndex[filteredCount++] = i;
			}
		}
		return filteredCount;
	}

	public static boolean equipItem(int unequippedIndex) {
		Equipment item = getItem(0, unequippedIndex);
		// If slot occupied, swap old item back to inventory
		if (equipped[getItemSlot(item.itemIndex)] != null) {
			for (int i = 0; i < 14; i++) {
				totalStats[i] -= equipped[getItemSlot(item.itemIndex)].stats[i];
			}
			// Mark old item as unequipped and return it to the list
			equipped[getItemSlot(item.itemIndex)].locked = false;
			uniqueItems.addElement(equipped[getItemSlot(item.itemIndex)]);
			equipped[getItemSlot(item.itemIndex)] = null;
		}
		item.locked = true;
		// Place item into its slot
		equipped[getItemSlot(item.itemIndex)] = item;
		// Remove from inventory list
		uniqueItems.removeElementAt(unequippedIndex);
		// Add new item's stats to totals
		for (int i = 0; i < 14; i++) {
			totalStats[i] += item.stats[i];
		}
		MainCanvas.player.refreshStats();
		// Update weapon type if slot is weapon
		if (getItemSlot(item.itemIndex) == 0) {
			// The first character of describe(2) is read as a digit, so '3' becomes weaponType 3.
			PlayerData.weaponType = item.describe(2).charAt(0) - '0';
		}
		return true;
	}

	public static int unequipItem(int slot) {
		Equipment item = equipped[slot];
		// Remove stats from totals
		for (int i = 0; i < 14; i++) {
			totalStats[i] -= item.stats[i];
		}
		// Return item to unique inventory
		item.locked = false;
		uniqueItems.addElement(item);
		equipped[slot] = null;
		// The returned index is the item's new position at the end of uniqueItems.
		return uniqueItems.size() - 1;
	}

	public static int getCategory(int itemIndex) {
		Equipment e = Equipment.create(1, itemIndex);
		// 1 = crystal/stone
		if (e.describe(0).indexOf("Th\u1ea1ch") >= 0) {
			return 1;
		}
		// 2 = stat type 1, otherwise 0
		if (GameData.stackInfo[e.itemIndex][3] == 1) {
			return 2;
		}
		return 0;
	}

	public static int filterByCategory(int category) {
		Inventory.filteredItems.removeAllElements();
		filteredCount = 0;
		for (int i = 0; i < stackableItems.size(); i++) {
			Equipment item = (Equipment)stackableItems.elementAt(i);
			if (getCategory(item.itemIndex) == category) {
				Inventory.filteredItems.addElement(item);
				filteredIndex[filteredCount++] = i;
			}
		}
		return filteredCount;
	}

	public static void useItem(int stackIndex) {
		Equipment item = getItem(1, stackIndex);
		// Scrolls trigger a teleport
		if (item.describe(0).endsWith("Quy\u1ec3n")) {
			if (!autoUseEnabled || Settings.muted) {
				return;
			}
			// Don't teleport while already on level 2
			if (MainCanvas.currentLevel == 2) {
				return;
			}
			Camera.boundsEnabled = false;
			// Teleport to position (21*16+8, 13*16+8)
			MainCanvas.teleport(2, 21 * 16 + 8, 13 * 16 + 8,
					MainCanvas.player.getFacing(), false);
		}
		// Add item's stat bonuses to player
		MainCanvas.player.bonusStats[0] += item.stats[0];
		MainCanvas.player.bonusStats[2] += item.stats[2];
		MainCanvas.player.baseStats[0] += item.stats[0];
		MainCanvas.player.baseStats[2] += item.stats[2];
		MainCanvas.player.refreshStats();
		// Consume one from stack
		item.quantity--;
		if (item.quantity > 0) {
			stackableItems.setElementAt(item, stackIndex);
		} else {
			stackableItems.removeElementAt(stackIndex);
		}
	}

	public static boolean inlayGem(int weaponIndex, int slot, Equipment gem) {
		Equipment weapon = getItem(0, weaponIndex);
		// Try to attach the gem
		boolean inserted = weapon.attachSocket(slot, gem);
		if (!inserted) {
			return inserted;
		}
		// Put modified weapon back at same index
		uniqueItems.setElementAt(weapon, weaponIndex);
		// Search stackable inventory and consume the inserted gem
		for (int i = 0; i < stackableItems.size(); i++) {
			if (getItem(1, i).itemIndex == gem.itemIndex) {
				removeItem(1, i, 1);
			}
		}
		// Recalculate all equipment stats with new gem
		recalcStats();
		MainCanvas.player.refreshStats();
		return true;
	}

	public static int filterStones(int stoneType) {
		stoneItems.removeAllElements();
		stoneCount = 0;
		for (int i = 0; i < stackableItems.size(); i++) {
			Equipment item = getItem(1, i);
			if (item.describe(0).indexOf("Th\u1ea1ch") >= 0 && GameData.stackInfo[item.itemIndex][7] == stoneType) {
				stoneItems.addElement(item);
				stoneIndex[stoneCount++] = i;
			}
		}
		return stoneCount;
	}

	public static void reset() {
		stackableItems.removeAllElements();
		uniqueItems.removeAllElements();
		Inventory.filteredItems.removeAllElements();
		stoneItems.removeAllElements();
		for (int i = 0; i < equipped.length; i++) {
			equipped[i] = null;
		}
		for (int i = 0; i < totalStats.length; i++) {
			totalStats[i] = 0;
		}
	}
}
