package unnamed;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts game.CMIDlet in-process in MicroEmulator's headless device (once per JVM; surefire forks
 * one JVM per test class) and drives it by key codes. A repaint listener copies every finished
 * frame, so screens are whole frames and waits count real frames.
 */
public final class GameHarness {
    /**
     * Must match the "128" "160" device size passed in start; every screen array is W * H pixels,
     * indexed y * W + x.
     */
    public static final int W = 128, H = 160;
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int STAR = 42, POUND = 35;
    public static final long TIMEOUT = 5000;

    private static MIDlet midlet;
    /**
     * Written by the repaint listener and polled from the test thread, hence volatile.
     */
    private static volatile long frames;
    private static volatile int[] lastScreen = new int[W * H];
    /** Scenes in the order frames were painted, with the frame count of each run: {scene, frames}. */
    private static final List<int[]> sceneRuns = new ArrayList<>();
    /**
     * Keeps only the first frame seen for each scene; later visits to that scene don't replace it.
     * Guarded by the sceneRuns lock.
     */
    private static final Map<Integer, int[]> firstScreens = new HashMap<>();

    private GameHarness() { }

    /**
     * Digit keys use their character codes: key(0) is 48 and key(9) is 57.
     */
    public static int key(int digit) { return 48 + digit; }

    /** Starts the MIDlet (first call only) and waits for its canvas to paint. */
    public static synchronized MIDlet start() {
        // Later calls return the same MIDlet, so all tests of one JVM share one running game and
        // its state.
        if (midlet != null) return midlet;
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "128", "160", "--rms", "memory",
                "game.CMIDlet" });
        midlet = MIDletBridge.getCurrentMIDlet();
        if (!(midlet instanceof game.CMIDlet)) throw new AssertionError("game.CMIDlet did not start: " + midlet);
        // The listener is added only after launch, so frames painted earlier are never counted or
        // copied.
        displayComponent().addDisplayRepaintListener(image -> frameDone(image));
        await("first frames painted", () -> frames > 1);
        return midlet;
    }

    /** Starts if needed and waits for the title scene (2), pressing back in help, about or quit (8-10). */
    public static void startAtTitle() {
        start();
        // A 10 s overall budget: every turn either presses back or waits one frame, so a game that
        // never reaches the title ends by time.
        long end = System.currentTimeMillis() + 10000;
        while (MainCanvas.scene != 2 && System.currentTimeMillis() < end) {
            // Scenes 8 to 10 don't return to the title by themselves, so back is pressed.
            if (MainCanvas.scene >= 8 && MainCanvas.scene <= 10) press(SOFT_RIGHT);
            else waitFrames(1);
        }
        if (MainCanvas.scene != 2) throw new AssertionError("title not reached (scene " + MainCanvas.scene + ")");
    }

    private static DisplayComponent displayComponent() {
        try {
            Object display = DeviceFactory.getDevice().getDeviceDisplay();
            // The emulator context is a private field of the device display, reached by
            // reflection. If the field is renamed, this throws AssertionError.
            Field f = display.getClass().getDeclaredField("context");
            f.setAccessible(true);
            return ((EmulatorContext) f.get(display)).getDisplayComponent();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError("no display component", e);
        }
    }

    /** A private static field of the game's class owner. */
    static Object staticField(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // A null receiver works only for static fields.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void frameDone(Object image) {
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) image).getImage();
        int[] px = img.getRGB(0, 0, W, H, null, 0, W);
        // The alpha byte is dropped so pixels compare equal to 0xRRGGBB constants such as
        // 0xFFFF00.
        for (int i = 0; i < px.length; i++) px[i] &= 0xFFFFFF;
        // The scene is read when the frame is finished. A scene changed in that frame's update
        // half counts the frame under the new scene.
        int scene = MainCanvas.scene;
        synchronized (sceneRuns) {
            int[] last = sceneRuns.isEmpty() ? null : sceneRuns.get(sceneRuns.size() - 1);
            // Run-length counting: a frame of the same scene extends the last run, and a return to
            // an earlier scene starts a new run.
            if (last != null && last[0] == scene) last[1]++;
            else sceneRuns.add(new int[] { scene, 1 });
            // getRGB with a null array returns a new array each frame, so it is stored without a
            // copy.
            firstScreens.putIfAbsent(scene, px);
        }
        // Set before frames is incremented, so a waiter that sees the new count also sees this
        // frame.
        lastScreen = px;
        frames++;
    }

    /** The MIDlet's display, or null once the device has destroyed the MIDlet. */
    public static DisplayAccess display() {
        // The context is checked first because it is null once the device has destroyed the
        // MIDlet.
        return MIDletBridge.getMIDletContext(midlet) == null ? null
                : MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static MIDlet midlet() { return midlet; }

    public static long frames() { return frames; }

    /** Each run of consecutive frames of one scene, in order: {scene, frames}. */
    public static List<int[]> sceneRuns() {
        synchronized (sceneRuns) {
            List<int[]> copy = new ArrayList<>();
            // The runs are cloned because frameDone keeps incrementing the count of the last run.
            for (int[] r : sceneRuns) copy.add(r.clone());
            return copy;
        }
    }

    /** The first frame painted while the given scene was current, or null. */
    public static int[] firstScreen(int scene) {
        synchronized (sceneRuns) { return firstScreens.get(scene); }
    }

    /**
     * Presses and releases a key the way a player does: the game reads one queued key snapshot per
     * 50 ms frame, so this waits until the frame loop has seen the press, then releases and waits
     * until it has seen the release (the press's frame is then fully processed).
     */
    public static void press(int keyCode) {
        // keyToFlag is called only for its flag. Restoring lastKeyCode undoes any change it makes
        // to the last key the game saw.
        int saved = KeyState.lastKeyCode;
        int flag = KeyState.keyToFlag(keyCode);
        KeyState.lastKeyCode = saved;
        DisplayAccess d = display();
        if (d == null) return;
        // Dialog scenes clear the key state on the frame they use a key, so two painted frames
        // also count as seen.
        long pressed = frames;
        d.keyPressed(keyCode);
        // Gives up after 1 s without failing; the caller's later checks report what went wrong.
        waitFor(() -> (KeyState.keysHeld & flag) != 0 || frames >= pressed + 2 || !MainCanvas.running, 1000);
        // Fetched again because the press itself may have ended the MIDlet, for example a quit.
        d = display();
        long released = frames;
        if (d != null) d.keyReleased(keyCode);
        // The release counts as seen once the flag is clear and a frame has passed, or after two
        // frames whatever the flag says.
        waitFor(() -> (KeyState.keysHeld & flag) == 0 && frames >= released + 1 || frames >= released + 2
                || !MainCanvas.running, 1000);
    }

    public static void press(int... keyCodes) {
        for (int k : keyCodes) press(k);
    }

    /** Polls the condition every 10 ms up to timeoutMs; true when it held. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The condition is tested before the deadline, so a timeout of 0 still checks once.
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt status and reports the wait as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void await(String what, BooleanSupplier condition) { await(what, condition, TIMEOUT); }

    public static void await(String what, BooleanSupplier condition, long timeoutMs) {
        if (!waitFor(condition, timeoutMs)) {
            throw new AssertionError("timed out waiting for " + what + " (scene " + MainCanvas.scene + ")");
        }
    }

    /** Waits until n more frames have been painted (false if the game stopped painting). */
    public static boolean waitFrames(int n) {
        long target = frames + n;
        // Allows 200 ms per frame plus 1 s; for example, 4 frames may take up to 1.8 s.
        return waitFor(() -> frames >= target, 200L * n + 1000);
    }

    /** Runs r on the emulator's event thread and waits for it. */
    public static void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // display() is null after the MIDlet ends, and this line then throws.
        display().getDisplay().callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // If the event thread is busy past TIMEOUT, this fails, though r may still run later.
            if (!done.await(TIMEOUT, TimeUnit.MILLISECONDS)) throw new AssertionError("event thread did not run");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The last whole frame painted: 128x160 RGB values (no alpha), row by row. */
    public static int[] screen() { return lastScreen.clone(); }

    /**
     * A frame begun after this call. A scene changes in the update half of a frame that then paints
     * nothing new, and a call made inside a frame would see that frame end first, so this waits for
     * two finished frames.
     */
    public static int[] nextScreen() {
        // The first of the two frames may be one that was already in progress.
        waitFrames(2);
        return screen();
    }

    public static BufferedImage toImage(int[] px) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, W, H, px, 0, W);
        return img;
    }

    /** Pixels of colour rgb inside the rectangle. */
    public static int count(int[] px, int rgb, int x, int y, int w, int h) {
        int n = 0;
        // The rectangle must lie inside the screen. An x + w past W reads into the next row, and a
        // row past H throws.
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                if (px[j * W + i] == rgb) n++;
        return n;
    }

    public static int count(int[] px, int rgb) { return count(px, rgb, 0, 0, W, H); }

    /** Pixels that differ between two screens inside the rectangle. */
    public static int diff(int[] a, int[] b, int x, int y, int w, int h) {
        int n = 0;
        for (int j = y; j < y + h; j++)
            for (int i = x; i < x + w; i++)
                if (a[j * W + i] != b[j * W + i]) n++;
        return n;
    }

    /** The first row holding colour rgb inside the rectangle, or -1. */
    public static int topRow(int[] px, int rgb, int x, int y, int w, int h) {
        for (int j = y; j < y + h; j++)
            if (count(px, rgb, x, j, w, 1) > 0) return j;
        return -1;
    }

    /** True when at least minPixels of the text colour rgb are in the rectangle (text was drawn). */
    public static boolean textDrawn(int[] px, int rgb, int x, int y, int w, int h, int minPixels) {
        return count(px, rgb, x, y, w, h) >= minPixels;
    }

    /** From the title with no save: a new game, the story skipped, up to play on level 0. */
    public static void newGame() {
        startAtTitle();
        // Cleared once on the title, so the first entry starts a new game from no save.
        SaveStore.clear();
        selectTitleEntry(0);
        press(FIRE);
        await("story", () -> MainCanvas.scene == 27);
        press(SOFT_RIGHT);
        awaitLoaded(0);
    }

    /**
     * Waits for play on the level after a load, then for one more painted frame: finishMapLoad
     * changes the scene before it makes the player and gives the kit in the same frame.
     */
    public static void awaitLoaded(int level) {
        await("play on level " + level,
                () -> MainCanvas.scene == 4 && MainCanvas.currentLevel == level && MainCanvas.player != null, 15000);
        waitFrames(1);
    }

    /** Presses down on the title until the given entry of MainCanvas.mainMenus is selected. */
    public static void selectTitleEntry(int index) {
        // At most ten presses; an index the menu never lands on fails below.
        for (int i = 0; i < 10 && MainCanvas.menuIndex != index; i++) press(DOWN);
        if (MainCanvas.menuIndex != index) throw new AssertionError("title entry " + index + " not reached");
    }
}
