package unnamed;

import static unnamed.GameHarness.*;

/** Steps of the event, quest and ending tests: a new game, talking to an NPC, the text box. */
final class Play {
    private Play() { }

    /** Play (scene 4): a new game from the title unless already playing. */
    static void play() {
        start();
        if (MainCanvas.scene == 4) return;
        newGame();
    }

    /** Puts the player beside the NPC at x, waits until it is active, and presses fire to talk. */
    static void talk(int npcX) {
        onEventThread(() -> {
            // Set on the event thread so no frame runs between the two writes. The player is
            // placed 10 px left of the NPC.
            MainCanvas.player.posX = (npcX - 10) << 8;
            MainCanvas.player.posY = 272 << 8;
        });
        await("NPC at " + npcX, () -> {
            for (int i = MainCanvas.firstActive; i >= 0; i = MainCanvas.nextActor[i])
                if (MainCanvas.actors[i].posX >> 8 == npcX) return true;
            return false;
        });
        // Two frames for the game to take in the new position before the talk key.
        waitFrames(2);
        press(FIRE);
        // Any scene but play (4) or 16 means the script has begun.
        await("script showing", () -> MainCanvas.scene != 4 && MainCanvas.scene != 16);
    }

    static void text(int id) {
        await("text " + id, () -> MainCanvas.scene == 15 && MainCanvas.textId == id, 10000);
    }

    /** Waits until the windows are open and painted; that frame. */
    static int[] readyScreen() {
        await("windows open", () -> PanelRenderer.ready);
        waitFrames(2);
        return screen();
    }

    static void fire() {
        readyScreen();
        press(FIRE);
    }

    /** Pages through the text box until it closes. */
    static void closeText() {
        // At most ten pages.
        for (int i = 0; i < 10 && MainCanvas.scene == 15; i++) fire();
        await("text box closed", () -> MainCanvas.scene != 15);
    }

    static int intField(String name) { return (Integer) staticField(MainCanvas.class, name); }
}
