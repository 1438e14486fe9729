/*
 * Stand-in for the SMS billing and "more games" module, an outside service the game cannot reach.
 * It answers every purchase unpaid: nothing is granted and mapUnlocked stays false. A purchase made
 * from play shows its store screen (scene 24), which says the purchase could not be made and goes
 * back on fire or either soft key. The links are localhost placeholders. Fields are public static,
 * so only a test's own call may change them (e.g. linksOnExit).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameMain {
    // 0 closed (MainCanvas.exitStoreScene resets it), 1 showing the refusal.
    public static int storeState = 0;
    // Per level: the map exploration was bought. Never set by this stand-in.
    public static boolean[] mapUnlocked = new boolean[16];
    // Platform links: [2] title menu, [4] help soft key, [6] on exit.
    public static String[] urls = {
        "http://localhost/0",
        "http://localhost/1",
        "http://localhost/games",
        "http://localhost/3",
        "http://localhost/help",
        "http://localhost/5",
        "http://localhost/exit",
    };
    // Pairs of title and link, shown in scene 29.
    public static String[] linkTitles = {
        "Trò chơi khác", "http://localhost/games/1",
        "Trò chơi mới", "http://localhost/games/2",
        "Trang chủ", "http://localhost/",
    };
    public static String[] linkTexts = {
        "Cảm ơn bạn đã chơi.",
        "Hãy thử thêm các trò chơi khác của chúng tôi.",
    };
    // When set, confirming Exit shows the links scene first.
    public static boolean linksOnExit = false;

    // The scene the store screen returns to.
    private static int returnScene = 4;

    public GameMain() {
        storeState = 0;
    }

    /**
     * Types: 0 the player's request (PlayerData.purchaseRequested), 1 4000 gold, 2 10000 gold, 3 at
     * a new game, 6 map exploration of the current level. Answers unpaid. At the start of a new
     * game nothing is shown; from play the store screen opens and returns to the calling scene.
     */
    public static void purchase(byte type, boolean atStart) {
        if (type == 0) {
            // The request is answered here, or the store would reopen every frame.
            PlayerData.purchaseRequested = false;
        }
        if (atStart || MainCanvas.scene == 24) {
            return;
        }
        returnScene = MainCanvas.scene;
        storeState = 1;
        MainCanvas.changeScene(24);
    }

    public static void paintStore(Graphics g, int w, int h) {
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        int boxX = 8;
        int boxY = h / 2 - 30;
        int boxW = w - 16;
        int boxH = 60;
        GameUtil.fillRectPolygon(g, boxX, boxY, boxW, boxH, 0xA0404040);
        g.setColor(0x808080);
        g.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        String[] lines = GameUtil.wrapText("Giao dịch không thành công", GameConfig.font, boxW - 8);
        if (lines != null) {
            int lineY = h / 2 - lines.length * (GameConfig.lineHeight + 3) / 2;
            for (int i = 0; i < lines.length; i++) {
                GameUtil.drawOutlinedString(g, lines[i], w / 2, lineY + (GameConfig.lineHeight + 3) * i, 17, 16764672, 0);
            }
        }
        MainCanvas.drawSoftKeys(g, null, "Q.lại", 16764672, 0);
    }

    /** Raw key codes: fire (-5) and the soft keys (-6, -7) go back. */
    public static void handleKey(int keyCode) {
        if (keyCode == -5 || keyCode == -6 || keyCode == -7) {
            MainCanvas.changeScene(returnScene);
        }
    }
}
