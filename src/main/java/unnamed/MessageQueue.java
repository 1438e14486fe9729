package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Short notices over the world ("Thăng cấp", items picked up), shown one after another.
 */
public class MessageQueue {
    // Strings waiting to be shown; the head is the one on screen.
    public static Vector messages = new Vector();

    // Frames a message stays up (about 2 s at 50 ms a frame).
    private static final int SHOW_FRAMES = 40;
    // Top of the band: under the health bar, above the level name banner at y 53.
    private static final int BAND_Y = 24;

    private static int shownFrames = 0;
    // The head message and its wrapped lines, kept while it is shown.
    private static Object shown;
    private static String[] lines;

    public static void draw(Graphics g) {
        if (messages.isEmpty()) {
            shown = null;
            return;
        }
        Object head = messages.elementAt(0);
        Font font = GameConfig.font;
        // This is an identity check. shown is cleared when a message is removed, so the next head
        // is always wrapped afresh and its count restarts.
        if (head != shown) {
            shown = head;
            shownFrames = 0;
            // 120 leaves a 4 px margin on each side of the 128 px screen.
            lines = GameUtil.wrapText(String.valueOf(head), font, 120);
        }
        if (lines != null) {
            int lineH = font.getHeight();
            g.setClip(0, 0, 128, 160);
            g.setFont(font);
            // The band is 2 px taller than the text at the top and bottom. For example, 2 lines of
            // a 12 px font give 28 px.
            GameUtil.fillRectPolygon(g, 0, BAND_Y, 128, lines.length * lineH + 4, 0x90000000);
            for (int i = 0; i < lines.length; i++) {
                GameUtil.drawOutlinedString(g, TextRenderer.trimStart(lines[i]), 64, BAND_Y + 2 + i * lineH, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x000000);
            }
        }
        // The count runs even when lines is null, so every message leaves after 40 frames.
        if (++shownFrames >= SHOW_FRAMES) {
            messages.removeElementAt(0);
            shown = null;
        }
    }
}
