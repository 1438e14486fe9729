/*
 * Shared helpers for the game: image loading, random ranges, fixed-point angle and trigonometry
 * lookups on a 256-step circle, and tests on short[4] rectangles (left, top, right, bottom). It
 * also covers big-endian decoding, short-array streaming, and outlined, wrapped and scrolling text
 * and dialogs. The trig helpers share GameConfig's 12-bit tables: angleOf turns a vector into an
 * angle through tableIndexOf, and cosScale and sinScale turn an angle and a length back into
 * components. The drawing helpers assume a 128x160 screen and reset the clip to it afterwards.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
    public static Random random = new Random();

    private static int scrollOffset = 0;
    private static String scrollText = "";

    /**
     * These are offsets into the 36-character alphabet: 'A' is at 0 and '0' is at 26. Lowercase
     * 'a' is absent, so letterALowerIndex is -1.
     */
    public static final int digitZeroIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(0x30);
    public static final int letterAIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(0x41);
    public static final int letterALowerIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(0x61);
    public static final int alphabetSize = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length();

    public static Vector entries = new Vector(1);

    public static final Image loadImage(String resourceName) {
        Image image = null;
        try {
            // Resources resolve as /bin/<name>.png; any load failure is swallowed and null is
            // returned.
            image = Image.createImage(new StringBuffer().append("/bin/").append(resourceName).append(".png").toString());
        } catch (Exception e) { }
        return image;
    }

    public static int randomRange(int lo, int hi) {
        // The result lies in lo..hi inclusive; e.g. lo=2, hi=5 takes a non-negative value mod 4
        // and adds 2.
        return Math.abs(random.nextInt()) % (hi - lo + 1) + lo;
    }

    // Direction of (dx, dy) on a 256-step circle
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) return 0;
        int absX = dx >= 0 ? dx : -dx;
        int absY = dy >= 0 ? dy : -dy;
        int angle;
        // Dividing the smaller component by the larger keeps the ratio within 0..4096 (0..1 in 12
        // bits); a steep vector's angle is 64 minus the shallow angle.
        if (absX >= absY) {
            angle = tableIndexOf((absY << 12) / absX);
        } else {
            angle = 64 - tableIndexOf((absX << 12) / absY);
        }
        // Quadrant mapping: +x,+y keeps the angle; -x,+y gives 128-angle; +x,-y gives 256-angle;
        // -x,-y gives 128+angle.
        return dy >= 0 ? (dx >= 0 ? angle : 128 - angle) : (dx >= 0 ? 256 - angle : 128 + angle);
    }

    // Binary search for the table entry closest to the given 12-bit fixed-point ratio
    public static int tableIndexOf(int ratio) {
        // Searches indices 0..32 of tanTable, which must be ascending, halving the step on each
        // pass. lo and hi end up bracketing the ratio, and the closer entry wins.
        int lo = 0, hi = 32, mid = 16, step = 16;
        while (step > 0) {
            step >>= 1;
            if (GameConfig.tanTable[mid] > ratio) {
                hi = mid;
                mid -= step;
            } else {
                lo = mid;
                mid += step;
            }
        }
        return GameConfig.tanTable[hi] - ratio < ratio - GameConfig.tanTable[lo] ? hi : lo;
    }

    /**
     * Returns magnitude times the cosine of a 256-step angle, using a 12-bit fixed-point table for
     * 0..64. Angles 65..191 are negated.
     */
    public static int cosScale(int magnitude, int angle) {
        int a = angle;
        // Folds the angle into 0..64 by symmetry: 200 becomes 56, and 100 becomes 28.
        if (a >= 128) a = 256 - a;
        if (a > 64) a = 128 - a;
        int result = magnitude * GameConfig.cosTable[a] >> 12;
        return angle > 64 && angle < 192 ? -result : result;
    }

    /**
     * Sine counterpart of cosScale; the sign flips only for angles above 128.
     */
    public static int sinScale(int magnitude, int angle) {
        int a = angle;
        if (a >= 128) a = 256 - a;
        if (a > 64) a = 128 - a;
        int result = magnitude * GameConfig.sinTable[a] >> 12;
        // Folding works as in cosScale; only angles above 128 have their sign flipped.
        return angle <= 128 ? result : -result;
    }

    // Approximate length of (dx, dy) without a square root
    public static int approxMagnitude(int dx, int dy) {
        int absX = dx >= 0 ? dx : -dx;
        int absY = dy >= 0 ? dy : -dy;
        int lo = absX > absY ? absY : absX;
        // Gives roughly the larger component plus 3/8 of the smaller; (30,40) gives 70-15-7+3 = 51
        // against a true 50.
        return absX + absY - (lo >> 1) - (lo >> 2) + (lo >> 3);
    }

    public static boolean rectsIntersect(short[] a, short[] b) {
        // A rectangle with left equal to right never intersects; edges that only touch count as
        // overlapping.
        return a[0] != a[2] && b[0] != b[2] && a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
    }

    public static final void moveRect(short[] rect, int dx, int dy) {
        rect[0] = (short)(rect[0] + dx);
        rect[2] = (short)(rect[2] + dx);
        rect[1] = (short)(rect[1] + dy);
        rect[3] = (short)(rect[3] + dy);
    }

    public static void fillBand(Graphics g, int color, int y, int h) {
        g.setClip(0, y, 128, h);
        g.setColor(color);
        g.fillRect(0, y, 128, h);
        g.setClip(0, 0, 128, 160);
    }

    public static boolean rectContainsPoint(short[] rect, int px, int py) {
        return rect[0] <= px && rect[2] >= px && rect[1] <= py && rect[3] >= py;
    }

    public static final void fillRectPolygon(Graphics g, int x, int y, int w, int h, int color) {
        int[] xs = {x, x + w, x + w, x};
        int[] ys = {y, y, y + h, y + h};
        DirectUtils.getDirectGraphics(g).fillPolygon(xs, 0, ys, 0, 4, color);
    }

    public static final int readBigEndianInt(byte[] data, int offset, int n) {
        int value = 0;
        for (int i = n - 1; i >= 0; i--) {
            int shift = n - i - 1 << 3;
            // The byte at offset becomes the highest of the n bytes, and the mask drops the sign
            // extension of each shifted byte.
            value |= (int)(data[offset + i] << shift & (255 << shift));
        }
        // Sign-extends 1- and 2-byte results; e.g. bytes FF FE with n=2 give 0xFFFE, which becomes
        // -2.
        switch (n) {
        case 1:
            value = (byte)value;
            break;
        case 2:
            value = (int)(short)value;
            break;
        default:
            break;
        case 4:
            break;
        }
        return value;
    }

    public static final void drawScrollingText(Graphics g, String text, int x, int y, int w, int h, int textColor, int shadowColor) {
        if (text == null || text == "") return;
        // A new text restarts the scroll at 0; the same text keeps scrolling from the last frame's
        // position, because the offset is static.
        if (!scrollText.equals(text)) {
            scrollOffset = 0;
            scrollText = text;
        }
        g.setClip(x, y, w - 3, h);
        drawOutlinedString(g, text, x - scrollOffset, y, 20, textColor, shadowColor);
        // Advances 6 pixels per call; once the whole string has passed, the offset becomes -w, so
        // the text re-enters from the right edge of the box.
        scrollOffset += 6;
        if (scrollOffset > GameConfig.font.stringWidth(text)) {
            scrollOffset = -w;
        }
        g.setClip(0, 0, 128, 160);
    }

    public static void unionRect(short[] a, short[] b) {
        a[0] = a[0] < b[0] ? a[0] : b[0];
        a[1] = a[1] < b[1] ? a[1] : b[1];
        a[2] = a[2] > b[2] ? a[2] : b[2];
        a[3] = a[3] > b[3] ? a[3] : b[3];
    }

    public static int approxDistance(int dx, int dy) {
        if (dx < 0) dx = -dx;
        if (dy < 0) dy = -dy;
        int lo = dx;
        if (dy < dx) lo = dy;
        return dx + dy - (lo >> 1) - (lo >> 2) + (lo >> 3);
    }

    public static final void writeShortArray(short[] arr, DataOutputStream out) throws Exception {
        int len = arr.length;
        out.writeShort(len);
        for (int i = 0; i < len; i++) {
            out.writeShort(arr[i]);
        }
    }

    public static final short[] readShortArray(DataInputStream in) throws Exception {
        short len = in.readShort();
        short[] arr = new short[len];
        for (int i = 0; i < len; i++) {
            arr[i] = in.readShort();
        }
        return arr;
    }

    public static short bytesToShort(byte high, byte low) {
        // Masking low with 255 stops its sign bit spreading; e.g. high 0x01 and low 0xFF give 511.
        return (short)((int)(high << 8 | low & 255));
    }

    public static void drawOutlinedString(Graphics g, String text, int x, int y, int flags, int textColor, int outlineColor) {
        // An x of -1 centres the text on the 128-pixel screen width.
        if (x == -1) {
            x = (128 - GameConfig.font.stringWidth(text)) / 2;
        }
        // A negative outline colour skips the four offset copies, so only the text itself is
        // drawn.
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawString(text, x + 1, y, flags);
            g.drawString(text, x - 1, y, flags);
            g.drawString(text, x, y + 1, flags);
            g.drawString(text, x, y - 1, flags);
        }
        g.setColor(textColor);
        g.drawString(text, x, y, flags);
    }

    public static final void drawDialog(Graphics g, String message, String yesText, String noText, int textColor, int shadowColor) {
        g.setClip(0, 0, 128, 160);
        fillRectPolygon(g, 10, 53, 108, 53, -1862270977);
        Panel.drawMessage(g, message, 0, 10, 63, 108, 63, 17, textColor, shadowColor);
        if (yesText != null) {
            drawOutlinedString(g, yesText, 15, 106, 36, textColor, shadowColor);
        }
        if (noText != null) {
            drawOutlinedString(g, noText, 113, 106, 40, textColor, shadowColor);
        }
    }

    // Splits text into lines that fit maxWidth; '|' and '&' force a line break
    public static String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector(10, 5);
        StringBuffer buf = new StringBuffer();
        int len = text.length();
        int i = 0;
        // Before a space, a break happens once the line would pass this threshold, a sample word's
        // width short of maxWidth. The space then opens the new line.
        int spaceThreshold = maxWidth - font.stringWidth("nhung");
        for (i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (ch == '|' || ch == '&') {
                lines.addElement(buf.toString());
                buf.delete(0, buf.length());
            } else {
                int lineLen = font.stringWidth(buf.toString()) + font.charWidth(ch);
                if (lineLen > maxWidth || ch == ' ' && lineLen > spaceThreshold) {
                    lines.addElement(buf.toString());
                    buf.delete(0, buf.length());
                }
                buf.append(ch);
            }
        }
        // The remaining buffer becomes the last line; text that yields no lines, such as an empty
        // string, returns null rather than an empty array.
        if (i == len && buf.length() > 0) {
            lines.addElement(buf.toString());
            buf = null;
        }
        int count = lines.size();
        if (count > 0) {
            String[] result = new String[count];
            for (int j = 0; j < count; j++) {
                result[j] = (String)lines.elementAt(j);
            }
            return result;
        }
        return null;
    }

    public static void drawLines(String[] texts, int x, int y, int textColor, int shadowColor, int flags) {
        for (int i = 0; i < texts.length; i++) {
            drawOutlinedString(MainCanvas.screenGraphics, texts[i], x, y + (GameConfig.lineHeight + 3) * i, flags, textColor, shadowColor);
        }
    }

    public static boolean pointInRect(int px, int py, short[] rect) {
        return px >= rect[0] && px <= rect[2] && py >= rect[1] && py <= rect[3];
    }
}
