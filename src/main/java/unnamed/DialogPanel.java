package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One playing instance of an animation at a screen position: either a fixed frame (setFrame) or
 * an action whose frames follow each other and loop (setAction).
 */
public class DialogPanel {
    // State bit set once the current action has played through.
    public static final int ENDED = 4;
    public int animTick;
    public int animIndex;
    private Animation anim;
    private int x;
    private int y;
    private int frame;
    private int action = -1;
    private int state;
    private byte transform = Sprite.TRANS_NONE;

    public DialogPanel(Animation anim, int x, int y, int frame) {
        this.anim = anim;
        this.x = x;
        this.y = y;
        this.frame = frame;
    }

    public DialogPanel(Animation anim) {
        this(anim, 0, 0, 0);
        setAction(0);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        // With no action, update leaves this frame in place.
        action = -1;
    }

    public void setAction(int action) {
        // An action index past the animation's actions is ignored, and the current action keeps
        // playing.
        if (anim == null || anim.actions == null || action >= anim.actions.length) return;
        this.action = action;
        animIndex = 0;
        animTick = 0;
        state = 0;
        frame = anim.actions[action][0];
    }

    public int getAction() {
        return action;
    }

    /**
     * -1 mirrors the frames, any other value draws them as they are.
     */
    public void setFlip(int flip) {
        transform = (byte) (flip < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
    }

    public void update() {
        if (anim == null || action < 0) return;
        short[] steps = anim.actions[action];
        // Each pair's second short is how many updates its frame shows. Example: pair (3, 4) shows
        // frame 3 for four updates.
        if (++animTick < steps[animIndex * 2 + 1]) return;
        animTick = 0;
        animIndex++;
        // The action loops, and ENDED stays set until the next setAction.
        if (animIndex * 2 >= steps.length) {
            animIndex = 0;
            state |= ENDED;
        }
        frame = steps[animIndex * 2];
    }

    public boolean isState(int bits) {
        return (state & bits) == bits;
    }

    public void paint(Graphics g) {
        if (anim != null) anim.drawFrame(g, frame, x, y, Graphics.TOP | Graphics.LEFT, transform);
    }

    public void paintFrame(Graphics g, short[] clip) {
        if (clip != null) g.setClip(clip[0], clip[1], clip[2], clip[3]);
        paint(g);
    }

    public void release() {
        anim = null;
    }
}
