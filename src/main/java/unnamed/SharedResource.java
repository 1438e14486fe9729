package unnamed;

/**
 * The resources shared by the whole game, made once at class load.
 */
public class SharedResource {
}
