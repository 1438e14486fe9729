package unnamed;

// SKELETON: filled in by the events issue.
public class StartupData {
    public static void init() { }
}
