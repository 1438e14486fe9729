/*
 * Positions a 128x160 view over the map from a target point that marks the view's centre, clamping
 * it to optional bounds and to the map's pixel size. updateCamera either jumps straight to the
 * clamped position or moves a limited step toward it on each call. It then writes viewRect and, on
 * background levels, advances MapRenderer's parallax offset. setTarget only stores the target, and
 * nothing moves until the next updateCamera.
 */
package unnamed;

public class Camera {
    /**
     * targetX and targetY are the view centre; updateCamera subtracts half the screen (64, 80) to
     * get the top-left corner.
     */
    public static int targetX = 64;
    public static int targetY = 80;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public static short[] viewRect = new short[4];
    public static short[] bounds = new short[4];
    public static boolean boundsEnabled = false;
    public static TileMap map;
    // The actor the camera follows instead of the player; null follows the player.
    public static Actor focus;

    public static void updateCamera(boolean smooth) {
        int x = targetX - 64;
        int y = targetY - 80;
        int screenW = 128;
        int screenH = 160;
        int previousX = cameraX;

        if (boundsEnabled) {
            if (x < bounds[0]) x = bounds[0];
            if (x > bounds[2] - screenW) x = bounds[2] - screenW - 1;
            if (y < bounds[1]) y = bounds[1];
            if (y > bounds[3] - screenH) y = bounds[3] - screenH - 1;
            // The map clamp runs after the bounds clamp, so the map edge wins where the bounds
            // reach past it.
            if (x < 0) x = 0;
            if (x > MainCanvas.mapRenderer.map.pixelWidth - screenW) x = MainCanvas.mapRenderer.map.pixelWidth - screenW - 1;
            if (y < 0) y = 0;
            if (y > MainCanvas.mapRenderer.map.pixelHeight - screenH) y = MainCanvas.mapRenderer.map.pixelHeight - screenH - 1;
        } else {
            if (x < 0) x = 0;
            if (x >= MainCanvas.mapRenderer.map.pixelWidth - screenW) x = MainCanvas.mapRenderer.map.pixelWidth - screenW - 1;
            if (y < 0) y = 0;
            if (y >= MainCanvas.mapRenderer.map.pixelHeight - screenH) y = MainCanvas.mapRenderer.map.pixelHeight - screenH - 1;
        }

        if (smooth) {
            int dx = x - cameraX;
            int dy = y - cameraY;
            int adx = dx >= 0 ? dx : -dx;
            int ady = dy >= 0 ? dy : -dy;
            int moveX;
            int moveY;
            // Limit the step along the dominant axis and scale the other axis to keep the direction
            if (adx > ady) {
                if (adx > 20) {
                    // slope is dy/dx in 8-bit fixed point; e.g. dx=40, dy=10 gives slope 64, moveX
                    // 20 and moveY 20*64>>8 = 5, keeping the 4:1 direction.
                    int slope = (dy << 8) / dx;
                    moveX = dx > 0 ? 20 : -20;
                    moveY = moveX * slope >> 8;
                } else {
                    moveX = dx;
                    moveY = dy;
                }
            } else if (adx < ady) {
                if (ady > 80) {
                    int slope = (dx << 8) / dy;
                    moveY = dy > 0 ? 80 : -80;
                    moveX = moveY * slope >> 8;
                } else {
                    moveX = dx;
                    moveY = dy;
                }
            } else {
                moveX = dx;
                moveY = dy;
            }
            // Horizontal steps above 5 pixels are halved again, so cameraX eases in while cameraY
            // takes the whole step; a 20-pixel step moves 10.
            if (Math.abs(moveX) > 5) {
                cameraX += moveX / 2;
            } else {
                cameraX += moveX;
            }
            cameraY += moveY;
        } else {
            cameraX = x;
            cameraY = y;
            // A snap also moves the target to the clamped centre, so the next smooth update starts
            // with no distance left to cover.
            targetX = cameraX + 64;
            targetY = cameraY + 80;
        }

        viewRect[0] = (short) cameraX;
        viewRect[1] = (short) cameraY;
        viewRect[2] = (short) (cameraX + screenW);
        viewRect[3] = (short) (cameraY + screenH);

        // On levels with flag 2 or 4 (those with a background layer), the background scrolls by
        // half the camera's horizontal motion for parallax, wrapped to the image width.
        if (MainCanvas.isFlagSet((byte) 2) || MainCanvas.isFlagSet((byte) 4)) {
            int shift;
            // Moves under 2 pixels pass unhalved, because halving a 1-pixel move in integer maths
            // would give 0 and the background would not move.
            if (Math.abs(previousX - cameraX) < 2) {
                shift = previousX - cameraX;
            } else {
                shift = (previousX - cameraX) / 2;
            }
            MapRenderer.bgScroll += shift;
            MapRenderer.bgScroll %= MapRenderer.bgImage.getWidth();
        }
    }

    public static void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }
}
