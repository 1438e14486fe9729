package unnamed;

// SKELETON: filled in by the items issue.
public class GameData {
    public static String[][] names = new String[0][3];
    public static String[][] descriptions = new String[0][3];
    public static String[][] skillTexts = new String[0][3];
    public static short[][] info = new short[0][9];
    public static short[][] gradeInfo = new short[0][8];
    public static short[][] baseStats = new short[0][12];
    public static short[][] gradeStats = new short[0][12];
    public static short[][] skillBonuses = new short[0][12];
    public static short[][] skillStats = new short[0][7];
    public static short[][] shopItems = new short[0][0];
    public static short[][] shopEquips = new short[0][0];
}
