package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The dialog windows of the event scenes (text box, choice, quest panels), the framed boxes of
 * the pause, minimap and links scenes, and the HUD hooks drawn around the world.
 */
public class PanelRenderer {
    public static int choicePanel = -1;
    public static int secondaryPanel = -1;
    public static int rewardPanel = -1;
    public static int defaultStyle = 0;
    // True once no window is still opening: scenes 14, 15 and 18 draw their text only then.
    public static boolean ready = true;
    public static boolean slowRoute = false;
    public static int[] panelFlags = new int[16];
    // Added to the windows' positions; map loads set them back to 0.
    public static int offsetX;
    public static int offsetY;

    // A window grows by its speed each frame up to OPEN_STEPS, so speed 6 opens in 4 frames.
    private static final int OPEN_STEPS = 24;
    private static final int WINDOW_COLOR = 0xB0000000;
    private static final int BORDER_COLOR = 0xC8A060;
    private static final int BORDER_INNER = 0x6E5530;
    // Letterbox bars of a cut-scene route (HUD mode 0), sliding 4 px a frame.
    private static final int BAR_HEIGHT = 16;
    private static final int BAR_STEP = 4;

    // Open windows, each {handle, x, y, w, h, progress, speed}, drawn in opening order.
    private static Vector windows = new Vector();
    // Handles are never reused, so removing a stale handle cannot close a newer window.
    private static int nextHandle = 1;
    private static int hudMode = 3;
    private static int barHeight = 0;

    /**
     * Opens a window that grows from its centre. All windows share one look: the callers pass
     * defaultStyle and mode 3 only.
     */
    public static int openPanel(int x, int y, int w, int h, int speed, int style, int mode) {
        int handle = nextHandle++;
        // Progress starts at 0 and grows by speed each update; a speed of 0 or less opens the
        // window in one frame.
        windows.addElement(new int[] { handle, x, y, w, h, 0, speed > 0 ? speed : OPEN_STEPS });
        // A new window keeps ready false until update has brought every window to OPEN_STEPS.
        ready = false;
        return handle;
    }

    // Unknown handles (-1, or a window already gone) are ignored.
    public static void removePanel(int handle) {
        // Walks backwards so removing an element does not skip the one after it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (((int[]) windows.elementAt(i))[0] == handle) windows.removeElementAt(i);
        }
        // With no windows left this gives true.
        ready = allOpen();
    }

    public static void closePanel(int handle) {
        removePanel(handle);
    }

    // One frame of the opening windows and the letterbox bars.
    public static void update() {
        for (int i = 0; i < windows.size(); i++) {
            int[] w = (int[]) windows.elementAt(i);
            // Progress stops at OPEN_STEPS, e.g. speed 10 goes 10, 20, 24.
            w[5] = Math.min(OPEN_STEPS, w[5] + w[6]);
        }
        ready = allOpen();
        int target = hudMode == 0 ? BAR_HEIGHT : 0;
        // With hudMode 0 the bars grow 0, 4, 8, 12, 16; otherwise they shrink by the same steps to
        // 0.
        if (barHeight < target) barHeight = Math.min(target, barHeight + BAR_STEP);
        else if (barHeight > target) barHeight = Math.max(target, barHeight - BAR_STEP);
    }

    private static boolean allOpen() {
        for (int i = 0; i < windows.size(); i++) {
            if (((int[]) windows.elementAt(i))[5] < OPEN_STEPS) return false;
        }
        return true;
    }

    public static void drawPanelFrame(Graphics g) {
        // The level banner leaves its own clip behind.
        g.setClip(0, 0, 128, 160);
        for (int i = 0; i < windows.size(); i++) {
            int[] win = (int[]) windows.elementAt(i);
            // Size scales with progress and the box stays centred on its final place: a window 100
            // wide at progress 12 is 50 wide and starts 25 px in.
            int w = win[3] * win[5] / OPEN_STEPS;
            int h = win[4] * win[5] / OPEN_STEPS;
            // At progress 0 the size is 0 and nothing is drawn.
            if (w > 0 && h > 0) {
                drawPanelBox(g, win[1] + (win[3] - w) / 2 + offsetX, win[2] + (win[4] - h) / 2 + offsetY, w, h, WINDOW_COLOR);
            }
        }
    }

    // Letterbox bars over everything while a cut-scene route runs.
    public static void drawOverlay(Graphics g) {
        if (barHeight <= 0) return;
        // The full 128x160 screen; one bar hangs from the top edge, the other rises from the
        // bottom edge.
        g.setClip(0, 0, 128, 160);
        g.setColor(0);
        g.fillRect(0, 0, 128, barHeight);
        g.fillRect(0, 160 - barHeight, 128, barHeight);
    }

    // Drawn between the map and the actors; no scene puts anything there yet.
    public static void drawBackground(Graphics g) {
    }

    // The style is unused: every caller passes 0.
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int argb, int style) {
        drawPanelBox(g, x, y, w, h, argb);
    }

    // A translucent fill (the alpha is the colour's top byte) inside a frame.
    public static void drawPanelBox(Graphics g, int x, int y, int w, int h, int argb) {
        GameUtil.fillRectPolygon(g, x, y, w, h, argb);
        drawBorder(g, x, y, w, h);
    }

    // A gold line round the box, and a darker one 2 px inside where the box is big enough.
    static void drawBorder(Graphics g, int x, int y, int w, int h) {
        g.setColor(BORDER_COLOR);
        // drawRect covers w and h pixels when given w - 1 and h - 1, so the line lies on the box's
        // outer pixels.
        g.drawRect(x, y, w - 1, h - 1);
        // Below 7 px the inner line would meet or cross the outer one.
        if (w > 6 && h > 6) {
            g.setColor(BORDER_INNER);
            // Inset 2 px on every side: from x + 2 to x + w - 3.
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
    }

    // Closes every window: on entering the title and at every map load.
    public static void closeAllPanels() {
        windows.removeAllElements();
        ready = true;
    }

    /**
     * Runs when a level has finished loading: what was moving when the old level was left (the
     * letterbox bars, a shake offset) takes its resting state at once.
     */
    public static void clearCache() {
        // hudMode is not changed here, so the bars jump straight to the height of the mode already
        // set.
        barHeight = hudMode == 0 ? BAR_HEIGHT : 0;
        offsetX = 0;
        offsetY = 0;
    }

    // Sets one panel flag, as the scenes do directly with panelFlags[15].
    public static void setState(int flag, int value) {
        // No range check: flag must be 0 to 15.
        panelFlags[flag] = value;
    }

    // 0 while a cut-scene route runs (letterbox bars), 3 for play.
    public static void setHudMode(int mode) {
        hudMode = mode;
    }

    // The same array every frame, so flags written by the scenes survive.
    public static int[] readFlags() {
        return panelFlags;
    }
}
