package unnamed;

// SKELETON: filled in by the system issue.
public class SoundPlayer {
    public static boolean enabled = false;

    public static void play(int index) { }
    public static void stop() { }
}
