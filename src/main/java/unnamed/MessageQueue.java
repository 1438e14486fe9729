package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// SKELETON: filled in by the UI layer issue.
public class MessageQueue {
    public static Vector messages = new Vector();

    public static void draw(Graphics g) { }
}
