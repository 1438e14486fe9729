package unnamed;

/**
 * Runs the loading steps of a level off the paint thread, until the step count reaches 100.
 */
public class LoadThread extends Thread {
    public void run() {
        // Yields between steps so the paint thread gets time to run.
        while (MainCanvas.runLoadStep() < 100) {
            Thread.yield();
        }
    }
}
