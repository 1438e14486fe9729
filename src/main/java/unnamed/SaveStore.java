package unnamed;

// SKELETON: filled in by the save issue.
public class SaveStore {
    public static PlayerData savedPlayer;
    public static int savedAction;

    public static void save(String name, int id) { }
    public static boolean load(String name, int id) { return false; }
    public static boolean isSaved() { return false; }
    public static void clear() { }
}
