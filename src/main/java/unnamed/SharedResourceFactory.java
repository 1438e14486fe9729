/*
 * Makes a new SharedResource on each call; nothing is cached here.
 */
package unnamed;

public class SharedResourceFactory {
    public static SharedResource create() {
        return new SharedResource();
    }
}
