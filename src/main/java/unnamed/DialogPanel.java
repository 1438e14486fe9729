package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON
public class DialogPanel {
    public int animTick;
    public int animIndex;

    public DialogPanel(Animation anim, int x, int y, int frame) { }
    public DialogPanel(Animation anim) { }
    public void setX(int x) { }
    public void setY(int y) { }
    public void setPosition(int x, int y) { }
    public void setFrame(int frame) { }
    public void setAction(int action) { }
    public void paint(Graphics g) { }
    public void update() { }
    public void setFlip(int flip) { }
    public void paintFrame(Graphics g, short[] clip) { }
    public boolean isState(int state) { return false; }
    public void release() { }
}
