package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: filled in by the UI layer issue.
public class Panel {
    public static void drawTitle(Graphics g, String text, int unused, int x, int y, int w, int h, int anchor, int color, int outline) { }
}
