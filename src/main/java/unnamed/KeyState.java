/*
 * Turns device key codes into bit masks and builds per-frame held, pressed, released and repeat
 * masks. Input comes from queued key events or from a scripted command list. Key events reach
 * update through the ring buffer filled by enqueueKey. While hasCommands is set, update plays
 * commandQueue instead; queueCommands fills it with groups of four numbers stored as strings.
 * update must run once per frame before isHeld, isPressed or anyPressed are read, because those
 * only inspect the masks it writes.
 */
package unnamed;

import java.util.Vector;

public class KeyState {
    public static int keysHeld;
    public static int keysPressed;
    public static int keysReleased;
    public static int keysRepeat;
    public static int lastPressed;
    public static int holdFrames;
    public static int keysDown;

    /**
     * A ring buffer that keeps one slot empty to tell full from empty, so it holds at most 5 keys;
     * head equal to tail means empty.
     */
    private static int[] keyQueue = new int[6];
    private static int queueTail;
    private static int queueHead;

    public static Vector commandQueue = new Vector();
    public static boolean hasCommands;
    // The full frame count of the command at the head of the queue, -1 until update reads it
    private static int commandDuration = -1;

    public static int lastKeyCode = 0;
    
    public static int lastKey = 0;

    public static void reset() {
        keysHeld = 0;
        keysPressed = 0;
        keysReleased = 0;
        keysRepeat = 0;
        lastPressed = 0;
        holdFrames = 0;
        keysDown = 0;
        lastKey = 0;
        for (int i = 0; i < keyQueue.length; i++) {
            keyQueue[i] = 0;
        }
        queueHead = 0;
        queueTail = 0;
    }

    public static boolean enqueueKey(int key) {
        // When the next tail would land on head, the buffer is full, so the key is dropped and
        // false is returned.
        if ((queueTail + 1) % keyQueue.length == queueHead) return false;
        keyQueue[queueTail] = key;
        queueTail = (queueTail + 1) % keyQueue.length;
        return true;
    }

    public static int dequeueKey() {
        // An empty queue reads as keysDown, the keys still held since the last key event.
        if (queueTail == queueHead) return keysDown;
        int key = keyQueue[queueHead];
        queueHead = (queueHead + 1) % keyQueue.length;
        return key;
    }

    /**
     * Maps a key index 0..11, as used in scripted commands, to its mask; any other index gives -1,
     * which has every bit set.
     */
    public static int keyCodeToMask(int keyIndex) {
        switch (keyIndex) {
        case 0: return 16;
        case 1: return 32;
        case 2: return 1;
        case 3: return 64;
        case 4: return 4;
        case 5: return 16384;
        case 6: return 8;
        case 7: return 256;
        case 8: return 2;
        case 9: return 512;
        case 10: return 1024;
        case 11: return 2048;
        default: return -1;
        }
    }

    public static void queueCommands(int[] keys) {
        hasCommands = true;
        for (int i = 0; i < keys.length; i++) {
            commandQueue.addElement(String.valueOf(keys[i]));
        }
    }

    public static void update() {
        int activeKeys;
        if (hasCommands) {
            if (commandQueue.size() == 0) {
                hasCommands = false;
                // When the scripted input runs out, returns to the scene saved in previousScene.
                if (MainCanvas.previousScene == 16 && MainCanvas.scene != 15) {
                    MainCanvas.changeScene(MainCanvas.previousScene);
                    if (MainCanvas.scene == 16 || MainCanvas.scene == 4) {
                        MainCanvas.refreshAnimations();
                    }
                }
                return;
            }
            // Each queued command is four entries: key index, event type, remaining frames, repeat count
            int duration = Integer.parseInt((String)commandQueue.elementAt(2));
            // On a command's first frame its starting count is saved, so repeats can restore it
            // after the stored count runs down to 0.
            if (commandDuration < 0) commandDuration = duration;
            int eventType = Integer.parseInt((String)commandQueue.elementAt(1));
            int repeatCount = Integer.parseInt((String)commandQueue.elementAt(3));
            int mask = keyCodeToMask(Integer.parseInt((String)commandQueue.elementAt(0)));
            activeKeys = mask;
            // Event type 2 clears the key from keysHeld first, so the pressed calculation below
            // sees it as newly pressed this frame.
            if (eventType == 2) {
                keysHeld &= ~mask;
            }
            // At 0 frames left the key is released. With repeats left, the counters are rewritten
            // and reset() clears all key state, returning before the masks are recomputed.
            if (duration == 0) {
                activeKeys &= ~mask;
                if (repeatCount > 0) {
                    reset();
                    repeatCount--;
                    commandQueue.removeElementAt(3);
                    commandQueue.insertElementAt(String.valueOf(repeatCount), 3);
                    commandQueue.removeElementAt(2);
                    commandQueue.insertElementAt(String.valueOf(commandDuration), 2);
                    return;
                }
                // With no repeats left, all four entries are removed, so the next command's group
                // moves to indices 0..3.
                commandDuration = -1;
                commandQueue.removeElementAt(3);
                commandQueue.removeElementAt(2);
                commandQueue.removeElementAt(1);
                commandQueue.removeElementAt(0);
            } else if (duration > 0) {
                duration--;
                commandQueue.removeElementAt(2);
                commandQueue.insertElementAt(String.valueOf(duration), 2);
            }
            // E.g. held 0 and active 16 give pressed 16; on the next frame, held 16 and active 16
            // give pressed 0, so pressed fires only on the first frame.
            keysPressed = ~keysHeld & activeKeys;
            keysReleased = keysHeld & ~activeKeys;
            keysHeld = activeKeys;
        } else {
            activeKeys = dequeueKey();
            keysPressed = ~keysHeld & activeKeys;
            keysReleased = keysHeld & ~activeKeys;
            keysHeld = activeKeys;
        }
        holdFrames++;
        if (keysPressed != 0) {
            // A second press of the same mask within 4 frames sets keysRepeat for that frame. It
            // also clears lastPressed, so a third press starts a new pair.
            if (lastPressed != 0 && holdFrames < 4 && lastPressed == keysPressed) {
                keysRepeat = keysPressed;
                lastPressed = 0;
            } else {
                holdFrames = 0;
                keysRepeat = 0;
                lastPressed = keysPressed;
            }
        } else if (keysRepeat != 0) {
            keysRepeat = 0;
        }
    }

    public static boolean isHeld(int mask) {
        return (keysHeld & mask) != 0;
    }

    public static boolean anyPressed() {
        return keysPressed != 0;
    }

    public static boolean isPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    public static int keyToFlag(int key) {
        // Codes are matched by absolute value and stored in lastKeyCode; unknown codes give 0.
        if (key < 0) key = -key;
        lastKeyCode = key;
        switch (key) {
        case -1: return 32768;
        case 1: case 50: return 1;
        case 2: case 56: return 2;
        case 3: case 52: return 4;
        case 4: case 54: return 8;
        case 5: case 53: return 16384;
        case 6: return 4096;
        case 7: return 8192;
        case 42: return 1024;
        case 35: return 2048;
        case 48: return 16;
        case 49: return 32;
        case 51: return 64;
        case 55: return 256;
        case 57: return 512;
        default: return 0;
        }
    }
}
