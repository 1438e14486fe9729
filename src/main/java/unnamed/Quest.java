package unnamed;

/**
 * One quest. status: 0 not taken, 1 taken, 99 done but not handed in, 100 handed in. Bonus types
 * are indices of the player's property array (14 is gold); -32768 marks an unused bonus or item.
 */
public class Quest {
    public static Quest[] all = new Quest[0];
    /**
     * Status 99 still counts as logged in QuestList.
     */
    public int status;
    public int kind;
    public String title;
    public String description;
    public String acceptText;
    public String completeText;
    /**
     * -32768 is the lowest short, so no real type or id takes it.
     */
    public short bonusType1 = -32768;
    public int bonusValue1;
    public short bonusType2 = -32768;
    public int bonusValue2;
    public short itemId = -32768;
    public int itemCount;
    public short equipId = -32768;
    public int equipCount;
}
