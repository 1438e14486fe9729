package unnamed;

/**
 * The quest log: quests taken and not yet handed in.
 */
public class QuestList {
    public static int[] getLogged() {
        // Two passes so the array is exactly as long as needed, empty when nothing is logged.
        // Entries are indices into Quest.all.
        int count = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].status == 1 || Quest.all[i].status == 99) count++;
        }
        int[] ids = new int[count];
        count = 0;
        for (int i = 0; i < Quest.all.length; i++) {
            if (Quest.all[i].status == 1 || Quest.all[i].status == 99) ids[count++] = i;
        }
        return ids;
    }
}
