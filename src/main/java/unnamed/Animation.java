package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frames cut from one sprite sheet, and actions that play frames in turn. A frame is six shorts:
 * the region (x, y, w, h) on the sheet and the offset of its top-left corner from the point it is
 * drawn at. An action is pairs of frame index and frames to show it.
 */
public class Animation {
    public int sheet;
    public short[] frames;
    public short[][] actions;

    public Animation(int sheet, short[] frames, short[][] actions) {
        this.sheet = sheet;
        this.frames = frames;
        this.actions = actions;
    }

    public int frameCount() {
        return frames.length / 6;
    }

    public void release() {
        frames = null;
        actions = null;
    }

    /**
     * Draws a frame through the sheets bound by AnimationSet.refresh. A mirrored frame is mirrored
     * about the point too, so a sprite keeps its place when it turns.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int anchor, byte transform) {
        if (frames == null || AnimationSet.sheets == null || AnimationSet.sheets[sheet] == null) return;
        Image image = AnimationSet.sheets[sheet].image;
        if (image == null) return;
        // The frame index wraps around the frame count. Example: frame 7 of 5 frames draws frame
        // 2.
        int f = (frame % frameCount()) * 6;
        int w = frames[f + 2];
        int ox = frames[f + 4];
        // Example: w 20 and offset -5 span the point from -5 to +15; mirrored, the offset becomes
        // -15 and the span runs from -15 to +5.
        if (transform == Sprite.TRANS_MIRROR) ox = -ox - w;
        g.drawRegion(image, frames[f], frames[f + 1], w, frames[f + 3], transform, x + ox, y + frames[f + 5], anchor);
    }
}
