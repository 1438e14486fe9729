/*
 * Stand-in for the Nokia UI API's DirectGraphics (served by no registry). fillPolygon draws an
 * ARGB fill: the polygon is scanned row by row and each row is drawn as a translucent image
 * strip, so the alpha byte is honoured on plain MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nokia's DirectGraphics is an interface; this stub makes it a concrete class.
 */
public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            top = Math.min(top, ys[yOff + i]);
            bottom = Math.max(bottom, ys[yOff + i]);
        }
        int[] row = new int[0];
        for (int y = top; y < bottom; y++) {
            // Crossings of the row's centre line with the polygon's edges (even-odd rule).
            double cy = y + 0.5;
            int[] cross = new int[n];
            int count = 0;
            for (int i = 0; i < n; i++) {
                int x1 = xs[xOff + i], y1 = ys[yOff + i];
                int x2 = xs[xOff + (i + 1) % n], y2 = ys[yOff + (i + 1) % n];
                if ((y1 <= cy && y2 > cy) || (y2 <= cy && y1 > cy)) {
                    cross[count++] = (int) Math.round(x1 + (cy - y1) * (x2 - x1) / (y2 - y1));
                }
            }
            for (int i = 1; i < count; i++) {
                for (int j = i; j > 0 && cross[j - 1] > cross[j]; j--) {
                    int t = cross[j]; cross[j] = cross[j - 1]; cross[j - 1] = t;
                }
            }
            for (int i = 0; i + 1 < count; i += 2) {
                int w = cross[i + 1] - cross[i];
                if (w <= 0) continue;
                if (row.length < w) {
                    row = new int[w];
                    for (int k = 0; k < w; k++) row[k] = argb;
                }
                g.drawImage(Image.createRGBImage(row, w, 1, true), cross[i], y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
