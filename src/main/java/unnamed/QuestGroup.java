package unnamed;

/**
 * The quests one quest giver offers; groups[questGiverId - 1].
 */
public class QuestGroup {
    public static QuestGroup[] groups = new QuestGroup[0];
    public int count;
    public int[] questIds;

    public QuestGroup(int[] questIds) {
        this.questIds = questIds;
        // count is fixed here; replacing questIds later does not change it.
        count = questIds.length;
    }
}
