/*
 * Tracks exploration and collection progress in static counters and per-item flags, and pays a
 * one-time gold bonus with an on-screen message when the full crystal or weapon set is collected.
 * reset clears every counter and flag and starts a fresh tally, which the pickup handlers then add
 * to. The three label arrays follow the same four tallies in the same order: maps, demon doors,
 * crystals, weapons.
 */
package unnamed;

public class Achievements {
    public static int mapsSearched = 0;
    public static int demonDoorsOpened = 0;
    /**
     * Indexed by crystal index 0..39; an index outside that range makes onCrystalCollected throw
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean[] crystalFound = new boolean[40];
    public static int crystalCount = 0;
    public static boolean[] weaponFound = new boolean[10];
    public static int weaponCount = 0;
    public static String[] searchLabels = new String[] {
        "Tỉ lệ thăm dò bản đồ: ",
        "Tỉ lệ thăm dò mật thất: ",
        "Tỉ lệ thu thập bảo thạch: ",
        "Tỉ lệ thu thập vũ khí: ",
    };
    public static String[] collectLabels = new String[] {
        "Đã thăm dò các khu vực: ",
        "Đã mở cửa ác ma và thăm dò mật thất: ",
        "Đã có được bảo thạch: ",
        "Đã có được vũ khí: ",
    };
    public static String[] achievementTexts = new String[] {
        "Thăm dò toàn bộ bản đồ được 20000 kim tiền",
        "Thăm dò toàn bộ mật thất được 10000 kim tiền",
        "Thu thập toàn bộ bảo thạch được thưởng rương Cứu cấp bảo thạch",
        "Thu thập toàn bộ vũ khí được 15000 kim tiền",
    };

    public static void reset() {
        mapsSearched = 0;
        demonDoorsOpened = 0;
        crystalCount = 0;
        weaponCount = 0;
        for (int i = 0; i < 40; i++) crystalFound[i] = false;
        for (int i = 0; i < 10;  i++) weaponFound[i]  = false;
    }

    public static void onCrystalCollected(int index) {
        // Duplicates count once, and the bonus is paid once, by the pickup that completes the set.
        if (!crystalFound[index]) {
            crystalFound[index] = true;
            crystalCount++;
            if (crystalCount == 40) {
                MainCanvas.player.gold += 12000;
                MainCanvas.player.showMessage(0, "Thu thập toàn bộ bảo thạch", (byte)0);
            }
        }
    }

    public static void onWeaponCollected(int index) {
        // Only the first pickup of an index counts, so weaponCount stays within 0..10 and reaches
        // 10 exactly once between resets.
        if (!weaponFound[index]) {
            weaponFound[index] = true;
            weaponCount++;
            // The bonus is paid once, by the pickup that completes the set.
            if (weaponCount == 10) {
                MainCanvas.player.gold += 15000;
                MainCanvas.player.showMessage(0, "Thu thập toàn bộ vũ khí", (byte)0);
            }
        }
    }
}
