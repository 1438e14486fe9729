package unnamed;

// SKELETON
public class Monster extends Actor {
    public static boolean bossEnabled = true;
    public static boolean frozen = false;
}
