// SKELETON: the billing stand-in, filled in by the build issue.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameMain {
    public static int storeState = 0;
    public static boolean[] mapUnlocked = new boolean[16];
    public static String[] urls = new String[7];
    public static String[] linkTitles = new String[0];
    public static String[] linkTexts = new String[0];
    public static boolean linksOnExit = false;

    public static void purchase(byte type, boolean atStart) { }
    public static void paintStore(Graphics g, int w, int h) { }
    public static void handleKey(int keyCode) { }
}
