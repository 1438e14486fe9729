package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON
public class Actor {
    public static short[] tmpBounds = new short[4];
    public static int sharedCounter;
    public int actorId;
    public int linkIndex;
    public int depth;
    public int flags;
    public int posX;
    public int posY;
    public int direction;
    public int state;
    public int[] vars = new int[40];
    public int routeIndex = -1;
    public int routePhase;
    public boolean moveScripted;
    public boolean actionScripted;
    public boolean blocking;
    public DialogPanel animation;

    public static void setActorField(int actorId, short field, int value) { }
    public static byte[][] getSaveLayout() { return null; }
    public boolean init(short slot, int actorId, boolean force) { return true; }
    public void onActivate() { }
    public boolean canDeactivate() { return true; }
    public void onDeactivate() { }
    public void tick() { }
    public void updateLogic() { }
    public void updateMotion() { }
    public void followRoute() { }
    public void runMoveScript() { }
    public void runActionScript() { }
    public void paint(Graphics g) { }
    public boolean hasFlags(int mask) { return false; }
    public int getProperty(int key) { return 0; }
    public void setActive(boolean active) { }
    public void setExpression(int n) { }
    public void setDirection(int n) { }
    public void setState(int n) { }
    public void syncCamera() { }
    public void setFrame(int n) { }
}
