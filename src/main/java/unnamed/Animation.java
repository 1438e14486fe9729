package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON
public class Animation {
    public void release() { }
    public void drawFrame(Graphics g, int frame, int x, int y, int anchor, byte transform) { }
}
