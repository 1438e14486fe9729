package unnamed;

/**
 * Things the player uses by standing on them and pressing up (or only touching, for pickups and
 * event zones). Classes: 3 door and 9 demon door (to level [5] at tile [6], [14]; the demon door
 * needs switch [16] - 1 when [16] > 0, and counts a secret room opened the first time), 4
 * waypoint (asks MainCanvas for the teleport to target [5]), 7 pickup (item [6] of kind [5]), 8
 * switch ([5]), 300 event zone (starts script [4] once).
 */
public class Trigger extends Actor {
    public static final int CLASS_DOOR = 3;
    public static final int CLASS_WAYPOINT = 4;
    public static final int CLASS_PICKUP = 7;
    public static final int CLASS_SWITCH = 8;
    public static final int CLASS_DEMON_DOOR = 9;
    public static final int CLASS_EVENT_ZONE = 300;
    // False while a level loads; the player's first frame without keys turns it back on.
    public static boolean enabled = true;
    public static boolean hideHealthBar = false;
    public static int pendingTarget = 0;
    // The tile each waypoint target lands on, in level target + 3.
    public static int[] teleportTiles = { 4, 36 };
    public static boolean teleportRequested = false;
    public static int unlockedLevel = 0;
    public static boolean[] switches = new boolean[8];

    protected void initVars() {
        depth = 0;
        height = 32;
    }

    public void updateLogic() {
        PlayerData player = MainCanvas.player;
        // Nothing happens while disabled, once the player's vars[0] (HP) is 0 or below, or without
        // contact.
        if (!enabled || player.vars[0] <= 0 || !touches(player)) return;
        boolean use = KeyState.isPressed(1);
        switch (classId()) {
        case CLASS_DOOR:
            if (use) enter();
            break;
        case CLASS_DEMON_DOOR:
            if (!use) break;
            // Field 16 holds a 1-based switch number, where 0 means no switch. For example, 2
            // checks switches[1].
            if (field(16) > 0 && !switches[field(16) - 1]) {
                player.showMessage(0, "Cửa ác ma đã khóa", (byte) 0);
                break;
            }
            // State 0 only the first time through, so each door adds to the count once.
            if (state == 0) {
                Achievements.demonDoorsOpened++;
                setState(1);
            }
            enter();
            break;
        case CLASS_WAYPOINT:
            // A waypoint above unlockedLevel ignores the key.
            if (use && field(5) <= unlockedLevel) {
                pendingTarget = field(5);
                teleportRequested = true;
            }
            break;
        case CLASS_PICKUP:
            // A pickup needs no key and is removed in the same frame, so it is taken once.
            Inventory.addItem(field(5), field(6), 1);
            player.showMessage(0, "Nhận được " + (field(5) == 0 ? GameData.gearTexts : GameData.stackTexts)[field(6)][0], (byte) 0);
            remove();
            break;
        case CLASS_SWITCH:
            // State 1 stays set, so a switch fires only once.
            if (use && state == 0) {
                switches[field(5)] = true;
                setState(1);
                player.showMessage(0, "Công tắc đã mở", (byte) 0);
            }
            break;
        case CLASS_EVENT_ZONE:
            // State 1, also written to field 3 of the actor record, keeps the script from starting
            // twice.
            if (state == 0) {
                setState(1);
                setActorField(actorId, (short) 3, 1);
                EventFlags.start(field(4), this);
            }
            break;
        }
    }

    private void enter() {
        // Tile to pixel centre: for example, tile 6 gives 6 * 16 + 8 = 104.
        MainCanvas.teleport(field(5), field(6) * 16 + 8, field(14) * 16 + 8, MainCanvas.player.getFacing(), false);
    }

    private void remove() {
        // Bit 0x80 is set on the actor and written back to field 2 of its actor record before it
        // is deactivated.
        flags |= 0x80;
        setActorField(actorId, (short) 2, flags);
        setActive(false);
    }
}
