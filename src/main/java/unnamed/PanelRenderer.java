package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: filled in by the UI layer issue.
public class PanelRenderer {
    public static int choicePanel = -1;
    public static int secondaryPanel = -1;
    public static int rewardPanel = -1;
    public static int defaultStyle = 0;
    public static boolean ready = true;
    public static boolean slowRoute = false;
    public static int[] panelFlags = new int[16];
    public static int offsetX;
    public static int offsetY;

    public static int openPanel(int x, int y, int w, int h, int speed, int style, int mode) { return 0; }
    public static void removePanel(int handle) { }
    public static void closePanel(int handle) { }
    public static void update() { }
    public static void drawPanelFrame(Graphics g) { }
    public static void drawOverlay(Graphics g) { }
    public static void drawBackground(Graphics g) { }
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int argb, int style) { }
    public static void drawPanelBox(Graphics g, int x, int y, int w, int h, int argb) { }
    public static void createPanel() { }
    public static void clearCache() { }
    public static void setState(int a, int b) { }
    public static void setHudMode(int mode) { }
    public static int[] readFlags() { return panelFlags; }
}
