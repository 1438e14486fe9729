package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text of GameUtil.drawDialog's box.
 */
public class Panel {
    // Pixels kept free on each side of a line.
    private static final int MARGIN = 4;

    /**
     * Wraps the text to the box width and draws the lines from y down, aligned by the anchor's
     * horizontal bits (17 centres them), outlined unless outline is negative. Lines that would
     * pass y + h are left out.
     */
    public static void drawMessage(Graphics g, String text, int unused, int x, int y, int w, int h, int anchor, int color, int outline) {
        if (text == null) return;
        Font font = GameConfig.font;
        g.setFont(font);
        // Lines wrap to the width between the two margins, e.g. 120 px for a box 128 wide.
        String[] lines = GameUtil.wrapText(text, font, w - 2 * MARGIN);
        if (lines == null) return;
        int align;
        int lx;
        if ((anchor & Graphics.HCENTER) != 0) {
            align = Graphics.HCENTER;
            lx = x + w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            align = Graphics.RIGHT;
            lx = x + w - MARGIN;
        } else {
            align = Graphics.LEFT;
            lx = x + MARGIN;
        }
        int lineH = font.getHeight();
        // A line is drawn only if it ends within h: with 12 px lines and h 40, three lines fit
        // (36) and the fourth (48) does not.
        for (int i = 0; i < lines.length && (i + 1) * lineH <= h; i++) {
            GameUtil.drawOutlinedString(g, TextRenderer.trimStart(lines[i]), lx, y + i * lineH, align | Graphics.TOP, color, outline);
        }
    }
}
