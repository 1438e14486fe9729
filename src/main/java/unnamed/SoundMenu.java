package unnamed;

/**
 * The entries of the sound option scene: on, then off.
 */
public class SoundMenu {
    /**
     * Index 0 is the on entry and index 1 the off entry.
     */
    public static String[] labels = { "Bật âm thanh", "Tắt âm thanh" };
}
