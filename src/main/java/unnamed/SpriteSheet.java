package unnamed;

// SKELETON
public class SpriteSheet {
    public void release() { }
}
