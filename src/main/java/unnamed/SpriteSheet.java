package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One sprite sheet image; animations cut their frames out of it.
 */
public class SpriteSheet {
    public Image image;

    public SpriteSheet(Image image) {
        this.image = image;
    }

    /**
     * Only drops this reference; image reads null afterwards.
     */
    public void release() {
        image = null;
    }
}
