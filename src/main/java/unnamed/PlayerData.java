package unnamed;

// SKELETON
public class PlayerData extends Actor {
    public static int weaponType;
    public static boolean purchaseRequested;
    public static boolean showChargeBar;
    public static int chargeValue;
    public Item[] items = new Item[0];
    public int[] bonusStats = new int[14];
    public int[] baseStats = new int[14];
    public int flashTimer;
    public int gold;

    public void updateFlash() { }
    public void initNewGame() { }
    public void copyFrom(PlayerData other) { }
    public void playAction(int action, boolean force) { }
    public void changeAction(int state, int action, boolean force) { }
    public void setAnimation(int action) { }
    public int actionFor(int facing) { return 0; }
    public void setPosition(int px, int py) { }
    public int getFacing() { return 0; }
    public void resetMotion() { }
    public void setStateFlags(int f) { }
    public void showMessage(int type, String text, byte style) { }
    public void onPointer(int x, int y) { }
    public void refreshStats() { }
}
