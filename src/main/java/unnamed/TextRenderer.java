package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: filled in by the UI layer issue.
public class TextRenderer {
    public static final int offsetX = 24;
    public static final int offsetY = 24;
    public static short[][][] panelItems = new short[24][1][4];
    public static int selectedRow = -1;
    public static int moveTick = 0;

    public TextRenderer() {
    }

    public static short[] getRect(int panel, int item) { return new short[4]; }
    public static short getX(int panel, int item) { return 0; }
    public static short getY(int panel, int item) { return 0; }
    public static short getWidth(int panel, int item) { return 0; }
    public static short getHeight(int panel, int item) { return 0; }
    public static void setX(int panel, int item, short x) { }
    public static void setY(int panel, int item, short y) { }
    public static int getSlotWidth(int panel, int item) { return 0; }
    public static void drawItem(Graphics g, int panel, int item) { }
    public static void drawCursor(Graphics g, int panel, int item, short[] offset) { }
    public static void drawText(Graphics g, String text, int panel, int item, int anchor, int color, int outline, int row) { }
    public static void drawTextInRect(Graphics g, String text, Rect rect, int color, int outline, int row) { }
    public static void drawScrollString(Graphics g, String text, int anchor, int color, int x, short[] clip, int dx, int dy) { }
    public static void setRow(int row) { }
}
