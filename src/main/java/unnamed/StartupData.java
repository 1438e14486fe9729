/*
 * Fills Quest.all with two quests and sets QuestGroup.groups to one group listing both by index.
 * The kind 0 quest carries two bonus type and value pairs and an item reward; the kind 1 quest
 * carries one bonus pair and an equipment reward.
 */
package unnamed;

/**
 * The quest table and the quest givers' lists, set up once at start-up.
 */
public class StartupData {
    public static void init() {
        Quest main = new Quest();
        main.kind = 0;
        main.title = "Diệt trừ quái vật";
        main.description = "Tiêu diệt Quỷ đầu đàn ở phía tây làng.";
        main.acceptText = "Quỷ đầu đàn đang ở phía tây làng. Hãy tiêu diệt nó rồi quay lại gặp ta.";
        main.completeText = "Ngươi đã tiêu diệt được Quỷ đầu đàn. Dân làng đã an toàn!";
        main.bonusType1 = 14;
        main.bonusValue1 = 300;
        main.bonusType2 = 35;
        main.bonusValue2 = 50;
        main.itemId = 0;
        main.itemCount = 2;
        Quest side = new Quest();
        side.kind = 1;
        side.title = "Gặp lữ khách";
        side.description = "Tìm gặp người lữ khách ở cổng làng.";
        side.acceptText = "Có một lữ khách ở cổng làng muốn gặp ngươi.";
        side.completeText = "Lữ khách đã kể cho ngươi nghe về Luyện ngục.";
        side.bonusType1 = 4;
        side.bonusValue1 = 2;
        side.equipId = 1;
        side.equipCount = 1;
        // The order of this array fixes the indices 0 and 1 that the group on the next line refers
        // to.
        Quest.all = new Quest[] { main, side };
        // Calling init again replaces both arrays with new objects.
        QuestGroup.groups = new QuestGroup[] { new QuestGroup(new int[] { 0, 1 }) };
    }
}
