package unnamed;

/**
 * The shop offer an event opens (MenuScreen state 20), and which offers were bought.
 */
public class WorldState {
    public static int shopItemId = 0;
    public static int shopSlot = 0;
    /**
     * One flag byte for each of 16 offer slots.
     */
    public static byte[] boughtFlags = new byte[16];
}
