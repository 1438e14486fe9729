package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The saved game: one RMS record holding a DataOutputStream image of the whole game, written on
 * every map load. The format is plain and version-free; every array is written with its length
 * first, so arrays whose size comes from the data are read back at the size they were saved with.
 *
 * Order: level; player (posX, posY, direction, vars, gold, baseStats, bonusStats, skill items);
 * weaponType; inventory (unique items, stackable items, the 5 equipped slots); EventFlags.values;
 * quest statuses; MainCanvas.savedStates; GameBoard.grids; Trigger state; Achievements;
 * challengeIndex, storyIndex; WorldState.boughtFlags.
 *
 * load restores everything but the player into the live statics at once. The player goes into
 * savedPlayer, which finishMapLoad copies into the live player once the level's actors exist.
 */
public class SaveStore {
    // The store isSaved and clear look at; it is the name MainCanvas saves and loads under.
    public static final String STORE_NAME = "EE_GAME";

    // Filled by load: the player as saved, and the action MainCanvas passes to playAction.
    public static PlayerData savedPlayer;
    public static int savedAction;

    public static void save(String name, int id) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeGame(out);
            // Flushed before toByteArray so no buffered bytes are left out.
            out.flush();
            byte[] data = bytes.toByteArray();
            out.close();
            // true creates the store when it is missing.
            store = RecordStore.openRecordStore(name, true);
            // A fresh store hands out id 1 to its first record; later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                // Overwrites record id in place; id must name a record that exists, or setRecord
                // throws.
                store.setRecord(id, data, 0, data.length);
            }
        } catch (Exception e) {
            // A failed save is only printed; the method returns normally.
            e.printStackTrace();
        }
        // Runs on every path, so a store that was opened is always closed.
        close(store);
    }

    /**
     * Returns false when there is no save or it cannot be read. Sets MainCanvas.currentLevel,
     * savedPlayer and savedAction; needs no live actor.
     */
    public static boolean load(String name, int id) {
        RecordStore store = null;
        byte[] data = null;
        try {
            // false: a missing store throws and counts as no save, instead of an empty store being
            // created.
            store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() > 0) {
                data = store.getRecord(id);
            }
        } catch (Exception e) {
            data = null;
        }
        close(store);
        // A record holding no data counts as no save.
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Any read error, a record cut short included, returns false before readGame has
            // changed the live state.
            readGame(in);
            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isSaved() {
        RecordStore store = null;
        boolean saved = false;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, false);
            saved = store.getNumRecords() > 0;
        } catch (Exception e) {
            saved = false;
        }
        close(store);
        return saved;
    }

    public static void clear() {
        try {
            // Deleting a store that does not exist throws; that is ignored, as there is nothing
            // left to clear.
            RecordStore.deleteRecordStore(STORE_NAME);
        } catch (Exception e) {
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    private static void writeGame(DataOutputStream out) throws Exception {
        // Every field must be read in readGame at the same place and with the same type; the
        // stream carries no names.
        out.writeInt(MainCanvas.currentLevel);

        PlayerData player = MainCanvas.player;
        out.writeInt(player.posX);
        out.writeInt(player.posY);
        out.writeInt(player.direction);
        writeInts(out, player.vars);
        out.writeInt(player.gold);
        writeInts(out, player.baseStats);
        writeInts(out, player.bonusStats);
        // Skills: type, index and points; a type of -1 marks an empty entry.
        Item[] items = player.items;
        // A null skill array is saved as 0 entries and loads back as an empty array.
        int itemCount = items == null ? 0 : items.length;
        out.writeInt(itemCount);
        for (int i = 0; i < itemCount; i++) {
            if (items[i] == null) {
                out.writeShort(-1);
                out.writeShort(-1);
                out.writeShort(0);
            } else {
                // Stored as shorts: only the low 16 bits of type, index and points are kept.
                out.writeShort(items[i].info[0]);
                out.writeShort(items[i].info[1]);
                out.writeShort(items[i].info[4]);
            }
        }
        out.writeInt(PlayerData.weaponType);

        writeEquipmentList(out, Inventory.uniqueItems);
        writeEquipmentList(out, Inventory.stackableItems);
        out.writeInt(Inventory.equipped.length);
        for (int i = 0; i < Inventory.equipped.length; i++) {
            writeEquipment(out, Inventory.equipped[i]);
        }

        writeInts(out, EventFlags.values);

        Quest[] quests = Quest.all;
        int questCount = quests == null ? 0 : quests.length;
        out.writeInt(questCount);
        for (int i = 0; i < questCount; i++) {
            out.writeInt(quests[i] == null ? 0 : quests[i].status);
        }

        Hashtable states = MainCanvas.savedStates;
        // Hashtable order is not fixed, but load puts the pairs into a table again, so order does
        // not matter. writeUTF limits each key to 65535 encoded bytes.
        out.writeInt(states == null ? 0 : states.size());
        if (states != null) {
            Enumeration keys = states.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                GameUtil.writeShortArray((short[]) states.get(key), out);
            }
        }

        // Levels not visited yet have no grid and are written as -1.
        int[][] grids = GameBoard.grids;
        int gridCount = grids == null ? 0 : grids.length;
        out.writeInt(gridCount);
        for (int i = 0; i < gridCount; i++) {
            if (grids[i] == null) {
                // The same marker writeInts uses for null, so readInts reads it back as null.
                out.writeInt(-1);
            } else {
                writeInts(out, grids[i]);
            }
        }

        out.writeInt(Trigger.pendingTarget);
        out.writeInt(Trigger.unlockedLevel);
        writeBooleans(out, Trigger.switches);

        out.writeInt(Achievements.mapsSearched);
        out.writeInt(Achievements.demonDoorsOpened);
        writeBooleans(out, Achievements.crystalFound);
        out.writeInt(Achievements.crystalCount);
        writeBooleans(out, Achievements.weaponFound);
        out.writeInt(Achievements.weaponCount);

        out.writeInt(MainCanvas.challengeIndex);
        out.writeInt(MainCanvas.storyIndex);

        byte[] bought = WorldState.boughtFlags;
        int boughtCount = bought == null ? 0 : bought.length;
        out.writeInt(boughtCount);
        for (int i = 0; i < boughtCount; i++) {
            out.writeByte(bought[i]);
        }
    }

    private static void readGame(DataInputStream in) throws Exception {
        int level = in.readInt();

        // A fresh player, not the live one: the level's actors need not exist yet.
        PlayerData player = new PlayerData();
        player.posX = in.readInt();
        player.posY = in.readInt();
        player.direction = in.readInt();
        player.vars = readInts(in);
        player.gold = in.readInt();
        player.baseStats = readInts(in);
        player.bonusStats = readInts(in);
        int itemCount = in.readInt();
        // A negative count in the record throws here, and load returns false.
        Item[] items = new Item[itemCount];
        for (int i = 0; i < itemCount; i++) {
            short type = in.readShort();
            short index = in.readShort();
            short points = in.readShort();
            // Item.create returns null for a negative type, so empty entries stay empty.
            items[i] = Item.create(type, index);
            if (items[i] != null) {
                // Points are set after create, so the saved value replaces the starting one.
                items[i].info[4] = points;
            }
        }
        player.items = items;
        int weaponType = in.readInt();

        Vector unique = readEquipmentList(in);
        Vector stackable = readEquipmentList(in);
        int slotCount = in.readInt();
        Equipment[] equipped = new Equipment[slotCount];
        for (int i = 0; i < slotCount; i++) {
            equipped[i] = readEquipment(in);
        }

        int[] values = readInts(in);

        int questCount = in.readInt();
        int[] statuses = new int[questCount];
        for (int i = 0; i < questCount; i++) {
            statuses[i] = in.readInt();
        }

        int stateCount = in.readInt();
        Hashtable states = new Hashtable();
        for (int i = 0; i < stateCount; i++) {
            String key = in.readUTF();
            states.put(key, GameUtil.readShortArray(in));
        }

        int gridCount = in.readInt();
        int[][] grids = new int[gridCount][];
        for (int i = 0; i < gridCount; i++) {
            grids[i] = readInts(in);
        }

        int pendingTarget = in.readInt();
        int unlockedLevel = in.readInt();
        boolean[] switches = readBooleans(in);

        int mapsSearched = in.readInt();
        int demonDoorsOpened = in.readInt();
        boolean[] crystalFound = readBooleans(in);
        int crystalCount = in.readInt();
        boolean[] weaponFound = readBooleans(in);
        int weaponCount = in.readInt();

        int challengeIndex = in.readInt();
        int storyIndex = in.readInt();

        int boughtCount = in.readInt();
        byte[] bought = new byte[boughtCount];
        for (int i = 0; i < boughtCount; i++) {
            bought[i] = in.readByte();
        }

        // The whole record has been read: only now is the live state changed, so a damaged record
        // leaves the game as resetGameState left it. Live arrays of the saved length are kept and
        // filled, since other code may hold them; others are replaced by the arrays read.
        MainCanvas.currentLevel = level;
        savedPlayer = player;
        // vars[37] is the form; the guard covers a vars array that is missing or short.
        savedAction = player.vars != null && player.vars.length > 37 ? player.vars[37] : 0;
        PlayerData.weaponType = weaponType;

        // Cleared before refilling, so nothing of the current game is mixed in.
        Inventory.reset();
        for (int i = 0; i < Inventory.equipped.length; i++) {
            // Saved slots beyond the live count are dropped; live slots beyond the saved count are
            // emptied.
            Inventory.equipped[i] = i < slotCount ? equipped[i] : null;
        }
        for (int i = 0; i < unique.size(); i++) {
            Inventory.uniqueItems.addElement(unique.elementAt(i));
        }
        for (int i = 0; i < stackable.size(); i++) {
            Inventory.stackableItems.addElement(stackable.elementAt(i));
        }
        // Runs once all lists and slots are in place.
        Inventory.recalcStats();

        EventFlags.values = adopt(EventFlags.values, values);
        if (Quest.all != null) {
            // Only quests present in both the save and Quest.all are set; the rest keep their
            // status.
            for (int i = 0; i < questCount && i < Quest.all.length; i++) {
                if (Quest.all[i] != null) {
                    Quest.all[i].status = statuses[i];
                }
            }
        }
        if (MainCanvas.savedStates == null) {
            MainCanvas.savedStates = new Hashtable();
        }
        // The same Hashtable is cleared and refilled, so code holding it sees the loaded states.
        MainCanvas.savedStates.clear();
        Enumeration keys = states.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            MainCanvas.savedStates.put(key, states.get(key));
        }
        if (GameBoard.grids != null && GameBoard.grids.length == gridCount) {
            // Copies the row references into the live outer array; the rows are the arrays read.
            System.arraycopy(grids, 0, GameBoard.grids, 0, gridCount);
        } else {
            GameBoard.grids = grids;
        }

        Trigger.pendingTarget = pendingTarget;
        Trigger.unlockedLevel = unlockedLevel;
        Trigger.switches = adopt(Trigger.switches, switches);

        Achievements.mapsSearched = mapsSearched;
        Achievements.demonDoorsOpened = demonDoorsOpened;
        Achievements.crystalFound = adopt(Achievements.crystalFound, crystalFound);
        Achievements.crystalCount = crystalCount;
        Achievements.weaponFound = adopt(Achievements.weaponFound, weaponFound);
        Achievements.weaponCount = weaponCount;

        MainCanvas.challengeIndex = challengeIndex;
        MainCanvas.storyIndex = storyIndex;
        if (WorldState.boughtFlags != null && WorldState.boughtFlags.length == boughtCount) {
            System.arraycopy(bought, 0, WorldState.boughtFlags, 0, boughtCount);
        } else {
            WorldState.boughtFlags = bought;
        }
    }

    private static void writeEquipmentList(DataOutputStream out, Vector list) throws Exception {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            writeEquipment(out, (Equipment) list.elementAt(i));
        }
    }

    private static Vector readEquipmentList(DataInputStream in) throws Exception {
        int count = in.readInt();
        // A negative count throws here, which load reports as false.
        Vector list = new Vector(count);
        for (int i = 0; i < count; i++) {
            list.addElement(readEquipment(in));
        }
        return list;
    }

    /**
     * A presence flag, then the fields as they are (stats already include the inlaid gems). A
     * socket is stored as its gem's stackable index, -1 when empty.
     */
    private static void writeEquipment(DataOutputStream out, Equipment e) throws Exception {
        out.writeBoolean(e != null);
        if (e == null) {
            return;
        }
        out.writeInt(e.kind);
        out.writeInt(e.itemIndex);
        out.writeInt(e.iconFrame);
        out.writeInt(e.quantity);
        writeInts(out, e.stats);
        out.writeBoolean(e.locked);
        out.writeInt(e.exp);
        out.writeInt(e.level);
        writeBooleans(out, e.slotUnlocked);
        int socketCount = e.sockets == null ? 0 : e.sockets.length;
        out.writeInt(socketCount);
        for (int i = 0; i < socketCount; i++) {
            // Only the gem's index is saved; none of the gem's other fields are restored.
            out.writeInt(e.sockets[i] == null ? -1 : e.sockets[i].itemIndex);
        }
    }

    /**
     * Sets the saved fields directly instead of reloading them from the item tables, so levels,
     * experience and inlaid stats come back as they were.
     */
    private static Equipment readEquipment(DataInputStream in) throws Exception {
        if (!in.readBoolean()) {
            return null;
        }
        Equipment e = new Equipment();
        e.kind = in.readInt();
        e.itemIndex = in.readInt();
        e.iconFrame = in.readInt();
        e.quantity = in.readInt();
        // readInts gives null for -1, so an item saved without a stats array comes back without
        // one.
        e.stats = readInts(in);
        e.locked = in.readBoolean();
        e.exp = in.readInt();
        e.level = in.readInt();
        e.slotUnlocked = readBooleans(in);
        int socketCount = in.readInt();
        Equipment[] sockets = new Equipment[socketCount];
        for (int i = 0; i < socketCount; i++) {
            int index = in.readInt();
            // -1 comes back as an empty socket.
            sockets[i] = index < 0 ? null : Equipment.create(1, index);
        }
        e.sockets = sockets;
        return e;
    }

    // A null array is written as length -1 and read back as null.
    private static void writeInts(DataOutputStream out, int[] values) throws Exception {
        if (values == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in) throws Exception {
        int length = in.readInt();
        // Any negative length reads as null, matching the -1 writeInts uses.
        if (length < 0) {
            return null;
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    // Returns live filled with read when both have the same length, otherwise read.
    private static int[] adopt(int[] live, int[] read) {
        // Keeping the live array matters when other code holds it; a different length means the
        // saved shape differs, so the read array is taken.
        if (live != null && read != null && live.length == read.length) {
            System.arraycopy(read, 0, live, 0, read.length);
            return live;
        }
        return read;
    }

    private static boolean[] adopt(boolean[] live, boolean[] read) {
        if (live != null && read != null && live.length == read.length) {
            System.arraycopy(read, 0, live, 0, read.length);
            return live;
        }
        return read;
    }

    private static void writeBooleans(DataOutputStream out, boolean[] values) throws Exception {
        if (values == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeBoolean(values[i]);
        }
    }

    private static boolean[] readBooleans(DataInputStream in) throws Exception {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        boolean[] values = new boolean[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readBoolean();
        }
        return values;
    }
}
