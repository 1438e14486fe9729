package unnamed;

// SKELETON: filled in by the items issue.
public class Battle {
    public static Battle instance = new Battle();

    public void playMusic(int rows, boolean reset) { }
    public void updateMusic() { }
    public void stopMusic() { }
    public int getSide() { return 0; }
    public Item getCurrent() { return null; }
    public int getCount() { return 0; }
    public int getOffset() { return 0; }
    public Item getMember(int i) { return null; }
    public int getCursor() { return 0; }
}
