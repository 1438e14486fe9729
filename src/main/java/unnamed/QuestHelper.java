package unnamed;

/**
 * Clears the quest panel's modes, so a new or loaded game opens it on the list.
 */
public class QuestHelper {
    public static void reset() {
        // Only the panel's modes are cleared; quest statuses stay as they are.
        MainCanvas.askAccept = false;
        MainCanvas.acceptChoice = 0;
        MainCanvas.alreadyAccepted = false;
        MainCanvas.alreadyDone = false;
        MainCanvas.showAcceptText = false;
        MainCanvas.showCompleteText = false;
        MainCanvas.showReward = false;
    }
}
