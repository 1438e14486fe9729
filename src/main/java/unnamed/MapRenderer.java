/*
 * Draws the tile map for a 128x160 screen through a 144x192 off-screen buffer used as a
 * wrap-around ring, in which a map tile at column or row n sits at n*16 modulo the buffer size.
 * initBuffer must run first. updateViewport must then follow camera moves, so that drawTileRange
 * repaints only the tile columns and rows that came into view. render copies the visible window
 * out of the buffer in up to four pieces where it wraps. Under flags 2 or 4, setLevel turns on a
 * scaled mode: the buffered base layer scrolls at a reduced rate over a tiled background image,
 * while decor is drawn straight to the screen at full map speed. Almost all state is static and
 * shared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Quản lý việc vẽ bản đồ: level, nền nè
 */
public class MapRenderer {
    /**
     * Static, so constructing a new MapRenderer replaces the map seen by every instance.
     */
    public static TileMap map;
    
    // buffer size in pixels
    public static int bufferWidth;
    public static int bufferHeight;

    public MapRenderer(TileMap map)
    {
        this.map = map;
    }

    public static Image buffer;
    public static Graphics bufferGraphics;
    /**
     * Inclusive tile bounds currently held in the buffer; updateViewport compares them with the
     * new view to decide what to repaint.
     */
    public static int cachedLeft;
    public static int cachedRight;
    public static int cachedTop;
    public static int cachedBottom;
    /**
     * When false, render copies nothing from the buffer, drawBackground draws nothing and no
     * scaled decor is drawn.
     */
    public static boolean layerEnabled;

    /**
     * Set by setLevel for flags 2 or 4. It converts camera positions to the level's smaller pixel
     * size and moves decor drawing out of the buffer.
     */
    public static boolean scaled;
    /**
     * Width then height per level, read at level*2 and level*2+1.
     */
    public static short[] levelSizes = {
        480, 320,
        528, 320,
        480, 320,
        480, 320,
        480, 320,
        464, 320,
    };	// 6 màn x 2 dòng
    /**
     * Bottom edge y of the background image, indexed directly by level.
     */
    public static short[] bgOffsets = { 
        320, 230, 
        320, 230, 
        320, 230,
    };
    /**
     * A name ending in "null" means no background image for that level.
     */
    public static String[] bgImageNames = {
        "midlayer2",
        "midlayer3",
        "midlayer2",
        "midlayer3",
        "midlayer2",
        "midlayer3",
    };
    public static Image bgImage;
    public static short bgBaseY;
    public static short bgBaseX;
    public static int bgScroll;

    /**
     * level must be 0 to 5 to stay inside the tables. Without flags 2 and 4, levelW, levelH and
     * bgBaseY keep their old values and only the background image is dropped.
     */
    public static void setLevel(int level)
    {
        if (MainCanvas.isFlagSet((byte) 2)
            || MainCanvas.isFlagSet((byte) 4))
        {
            scaled = true;
            levelW = levelSizes[level * 2];
            levelH = levelSizes[level * 2 + 1];			
            loadBackground(level);
            bgBaseY = bgOffsets[level];
        }
        else
        {
            scaled = false;
            bgImage = null;
        }
    }

    public static int levelW;
    public static int levelH;

    private static void loadBackground(int level)
    {
        if (!bgImageNames[level].endsWith("null"))
        {
            bgImage = GameUtil.loadImage(bgImageNames[level]);
        }
        else
        {
            bgImage=null;
        }	
    }

    public static boolean useBuffer = true;

    /**
     * Draws nothing unless flag 2 or 4 is set and layerEnabled is true. With flag 4 the camera's y
     * is ignored, so the image stays fixed vertically.
     */
    public static void drawBackground(Graphics g)
    {
        if (!MainCanvas.isFlagSet((byte) 2)
            && !MainCanvas.isFlagSet((byte) 4))
        {
            return;
        }

        if (!layerEnabled)
            return;

        g.setClip(0, 0, 128, 160);

        int camY = 0;
        if (!MainCanvas.isFlagSet((byte) 4))
        {
            camY = Camera.cameraY;
        }

        if (bgImage != null)
        {
            // tile the background image to the right and to the left of the base x
            for (int dx = bgBaseX + bgScroll; dx <= 128; dx += bgImage.getWidth())
            {
                // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the first loop lays copies
                // rightward from the base x and the second leftward, both hanging from bgBaseY.
                g.drawImage(bgImage, dx, bgBaseY - camY, 36);
            }
            for (int dx = bgBaseX + bgScroll; dx >= 0; dx -= bgImage.getWidth())
            {
                g.drawImage(bgImage, dx, bgBaseY - camY, 40);
            }
        }
    }

    /**
     * 144 is 9 tile columns and 192 is 12 tile rows, exactly the span updateViewport counts as
     * visible, so every visible tile has its own slot in the ring.
     */
    public static void initBuffer()
    {
        bufferWidth = 144;
        bufferHeight = 192;
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
    }

    public static byte LAYER_BASE = 0;
    public static byte LAYER_DECOR = 1;
    public static byte LAYER_OBJECT = 2;
    public Image image = null;
    public int frame = 0;
    
    /**
     * forceUpdate repaints the whole visible range and resets the cache. The first call needs it,
     * because otherwise only the edges that changed are drawn.
     */
    public void updateViewport(int left, int top, boolean forceUpdate)
    {
        if (Config.noMap)
            return;

        if (scaled)
        {
            // With levelW 480 and a 1248-pixel-wide map, left 560 becomes 560 * 352 / 1120 = 176,
            // so the base layer moves at under a third of the camera speed.
            left = left * (levelW - 128) / (map.pixelWidth - 128);
            top = top * (levelH - 160) / (map.pixelHeight - 160);
        }

        int tileLeft = left/16;	//first visible tile
        // (128+15)/16 = 8, giving 9 columns; the bottom adds 11 rows, for 12 in all.
        int tileRight = tileLeft + ((128+16-1)/16); //last visible tile
        int tileTop = top/16;	//first visible tile
        int tileBottom = tileTop + (160/16) + 1;

        //draw _all_ if needed
        if (forceUpdate) {
            drawTileRange(tileLeft,tileTop,tileRight,tileBottom);
            cachedLeft=tileLeft;
            cachedTop=tileTop;
            cachedRight=tileRight;
            cachedBottom=tileBottom;
        }

        //if changed left or right (more likely)
        if(cachedLeft!=tileLeft||cachedRight!=tileRight){

            int nLeft, nRight;

            // Scrolling one tile right, from columns 3..11 to 4..12, draws only column 12. It
            // wraps to buffer x 12*16 % 144 = 48, the slot that column 3 used to fill.
            if (cachedLeft < tileLeft) {
                // draw the newly visible columns on the right
                nLeft = cachedRight + 1;
                nRight = tileRight;
            } else {
                // draw the newly visible columns on the left
                nLeft = tileLeft;
                nRight = cachedLeft - 1;
            }
            // Uses the new rows, and the row pass below uses the new columns, so a diagonal move
            // fills both the new strip and the new corner.
            drawTileRange(nLeft,tileTop,nRight,tileBottom);

            // Update which columns are drawn in the buffer
            cachedLeft = tileLeft;
            cachedRight = tileRight;
        }

        //if changed top or bottom (less likely)
        if(cachedTop!=tileTop||cachedBottom!=tileBottom){
            int nTop, nBottom;
            if (cachedTop < tileTop) {
                // draw the newly visible rows at the bottom
                nTop = cachedBottom + 1;
                nBottom = tileBottom;
            } else {
                // draw the newly visible rows at the top
                nTop = tileTop;
                nBottom = cachedTop - 1;
            }
            drawTileRange(tileLeft,nTop,tileRight,nBottom);
            cachedTop=tileTop;
            cachedBottom=tileBottom;
        }

    }

    /**
     * Bounds are inclusive and clamped to the map, and a reversed range draws nothing. Layers are
     * walked from 0 upward in each cell, so the black clear of an empty base cell comes before
     * that cell's decor is drawn over it.
     */
    public void drawTileRange(int tileLeft, int tileTop, int tileRight, int tileBottom){

        if(tileLeft<0)tileLeft=0;
        if(tileTop<0)tileTop=0;
        if(tileRight>=map.width)tileRight=map.width-1;
        if(tileBottom>=map.height)tileBottom=map.height-1;


        /* Sử dụng vòng lặp settup phả này
        set x start
        vòng y
            vòng x
                vẽ rộng 1
                chuyển x
                    xuống ko
                chuyển x
            chuyển y
                tính y
                x reset
                    xuống ko
            */

        int screenTop = (tileTop * 16) % bufferHeight; //y ban đầu
        for (int y = tileTop; y <= tileBottom; y++) { //hàng tile
            int screenLeft= (tileLeft * 16) % bufferWidth;	//start x
            for (int x = tileLeft; x <= tileRight; x++) { //tile bên trái sang phải						

                for (int i = 0; i < map.layerCount; i++) //loại lớp
                {
                    int index = map.width * y + x;
                    int sprite = 0;

                    if (i == LAYER_BASE)
                    {
                        sprite = map.baseLayer[index];
                        // Cells are stored signed. -1 means empty, and other negatives map back to
                        // 128..255, so -2 becomes 254.
                        if (sprite < -1) sprite &= 0xFF;
                    }
                    else if (i == LAYER_DECOR)
                    {
                        sprite = map.decorLayer[index];
                        if (sprite < -1) sprite &= 0xFF;
                    }
                    else if (i == LAYER_OBJECT)
                    {
                        sprite = map.cellAt(x, y);	
                    }

                    if (sprite >= 0)
                    {
                        if (i == LAYER_BASE)
                        {
                            // Two lookups: the cell picks a pair (tile index, transform) in
                            // baseSpriteRefs, and that tile index picks a pair (sprite id, frame)
                            // in baseSpriteData. Anchor 20 is TOP|LEFT.
                            int tileIndex = map.baseSpriteRefs[sprite*2] & 255;
                            byte transform = map.baseSpriteRefs[sprite*2+1];

                            tileIndex<<=1;
                            int spriteID = map.baseSpriteData[tileIndex++];
                            int spriteFrame = map.baseSpriteData[tileIndex] & 255;
                            map.sprites[spriteID].drawFrame(bufferGraphics, spriteFrame, screenLeft, screenTop, 20, transform);						
                        }
                        else if (i == LAYER_DECOR)
                        {
                            // While scaled, decor is not buffered; render draws it directly
                            // through drawSegment at the unscaled camera position.
                            if (!scaled)
                            {
                                int tileIndex = map.decorSpriteRefs[sprite*2] & 255;
                                byte transform = map.decorSpriteRefs[sprite*2+1];

                                tileIndex<<=1;
                                int spriteID = map.decorSpriteData[tileIndex++];
                                int spriteFrame = map.decorSpriteData[tileIndex] & 255;
                                map.sprites[spriteID].drawFrame(bufferGraphics, spriteFrame, screenLeft, screenTop, 20, transform);
                            }
                        }
                        else if (i == LAYER_OBJECT)
                        {
                            // Object cells only appear as colored markers, and only when
                            // showObjects is set.
                            if (Config.showObjects)
                                drawCellState(sprite, screenLeft, screenTop, y);
                        }
                    }
                    else
                    {
                        if (i == LAYER_BASE)
                        {
                            // clear
                            bufferGraphics.setColor(0);//clear background
                            // The clip stays on this cell afterwards; drawCellState resets it
                            // before its own drawing.
                            bufferGraphics.setClip(screenLeft, screenTop, 16, 16);
                            bufferGraphics.fillRect(screenLeft, screenTop, 16, 16);
                        }						    
                    }
                }

                screenLeft+=16;	//shift screen position to the right
                // Wrapping keeps each tile at its column times 16 modulo the buffer width, the
                // same slot that render reads from.
                if(screenLeft>=bufferWidth)screenLeft-=bufferWidth;	//Jump back to the left
            }
            screenTop+=16;	//shift screen position down
            if(screenTop>=bufferHeight)screenTop-=bufferHeight; //jump back to the top
        }
    }

    /**
     *  draws a colored marker for an object cell into the buffer
     */
    public void drawCellState(int cell, int screenLeft, int screenTop, int row)
    {
        // Resets a clip that a cleared base cell may have left on a single tile. Markers are 15
        // pixels wide, so a one-pixel gap separates neighbors; cells 3 and 10 also print their
        // row.
        bufferGraphics.setClip(0,0,bufferWidth,bufferHeight);
        switch(cell)
        {
            case 1:
                bufferGraphics.setColor(0x123456);
                bufferGraphics.fillRect(screenLeft,screenTop,15,15);
                break;
            case 3:
                bufferGraphics.setColor(0x0000FF);
                bufferGraphics.fillRect(screenLeft,screenTop,15,15);
                bufferGraphics.setColor(0);
                bufferGraphics.drawString(String.valueOf(row),screenLeft,screenTop,20);
            break;
            case 10:
                bufferGraphics.setColor(0x00FF00);
                bufferGraphics.fillRect(screenLeft,screenTop,15,15);
                bufferGraphics.setColor(0);
                bufferGraphics.drawString(String.valueOf(row),screenLeft,screenTop,20);
                break;
            case 4:
            case 5:
            case 6:
                bufferGraphics.setColor(0x000123);
                bufferGraphics.fillRect(screenLeft,screenTop,15,15);
                break;
            case 8:
                bufferGraphics.setColor(0xFF0E06);
                bufferGraphics.fillRect(screenLeft,screenTop,15,15);
                break;
            case 9:
                bufferGraphics.setColor(0xFF0E06);
                bufferGraphics.fillRect(screenLeft,screenTop,15,15);
                break;
            case 12:
                bufferGraphics.setColor(0xFFFF06);
                bufferGraphics.fillRect(screenLeft,screenTop,15,15);
                break;
            case 17:
                bufferGraphics.setColor(0x0000FF);
                bufferGraphics.fillRect(screenLeft,screenTop,15,15);
                break;
        }
    }

    /**
     * Camera_x and Camera_y are map pixels. When scaled they are converted as in updateViewport,
     * while Map_x and Map_y keep the unscaled values for drawSegment.
     */
    public void render(Graphics g, int Camera_x, int Camera_y){

        if (Config.noMap)
        {
            g.setClip(0, 0, 128, 160);
            g.setColor(0x9F9F9F);
            g.fillRect(0, 0, 128, 160);
            drawDebugGrid(Camera_x, Camera_y, g);
            return;
        }

        int Buffer_X1;
        int Buffer_Y1;
        int Buffer_X2;
        int Buffer_Y2;

        int Map_x = Camera_x;
        int Map_y = Camera_y;

        if (scaled)
        {
            Camera_x = Camera_x * (levelW - 128) / (map.pixelWidth - 128);
            Camera_y = Camera_y * (levelH - 160) / (map.pixelHeight - 160);
            Buffer_X1 = Camera_x % bufferWidth;
            Buffer_X2 = (Camera_x+128) % bufferWidth;
        }
        else
        {
            Buffer_X1 = Camera_x % bufferWidth;
            Buffer_X2 = (Camera_x+128) % bufferWidth;
        }

        if (scaled)
        {
            // At the bottom of a scaled level the view stops at the last 160 rows, which wrap in
            // the buffer like any others.
            if (Camera_y >= levelH - 160)
            {
                // With levelH 320, Y1 = 160 and Y2 = 320 % 192 = 128. Buffer rows 160..191 fill
                // the top 32 screen rows, and rows 0..127 fill the rest.
                Buffer_Y1 = (levelH - 160) % bufferHeight;
                Buffer_Y2 = levelH % bufferHeight;
            }
            else
            {
                // Every levelSizes height is 320, so Camera_y is below 160 here and already lies
                // inside the 192-row buffer without a modulo.
                Buffer_Y1 = Camera_y;
                Buffer_Y2 = (Camera_y+160) % bufferHeight;
            }
        }
        else
        {
            Buffer_Y1 = Camera_y % bufferHeight;
            Buffer_Y2 = (Camera_y+160) % bufferHeight;
        }

        if (layerEnabled)
        {
            // When useBuffer is off, tiles are drawn directly from the map, not copied from the
            // buffer.
            if (!useBuffer)
            {
                int tileY = Map_y / 16;
                int tileX = Map_x / 16;
                int offY = Map_y % 16;
                int offX = Map_x % 16;
                drawSegment(g, (short) tileX, (short) tileY, (byte) offX, (byte) offY);
            }
            else if (Buffer_X2 > Buffer_X1)
            {
                if (Buffer_Y2 > Buffer_Y1)
                {
                    drawImageRegion(g, Buffer_X1, Buffer_Y1, 128, 160, 0, 0);
                }
                else
                {
                    drawImageRegion(g, Buffer_X1, Buffer_Y1, 128, 160 - Buffer_Y2, 0, 0);
                    drawImageRegion(g, Buffer_X1, 0, 128, Buffer_Y2, 0, 160 - Buffer_Y2);
                }
            }
            else
            {
                if (Buffer_Y2 > Buffer_Y1)
                {
                    drawImageRegion(g, Buffer_X1, Buffer_Y1, 128 - Buffer_X2, 160, 0, 0);
                    drawImageRegion(g, 0, Buffer_Y1, Buffer_X2, 160, 128 - Buffer_X2, 0);
                }
                else
                {
                    // Both axes wrap, so the window is split into four corners, each placed where
                    // its neighbor ends.
                    drawImageRegion(g, Buffer_X1, Buffer_Y1, 128 - Buffer_X2, 160 - Buffer_Y2, 0, 0);
                    drawImageRegion(g, Buffer_X1, 0, 128 - Buffer_X2, Buffer_Y2, 0, 160 - Buffer_Y2);
                    drawImageRegion(g, 0, Buffer_Y1, Buffer_X2, 160 - Buffer_Y2, 128 - Buffer_X2, 0);
                    drawImageRegion(g, 0, 0, Buffer_X2, Buffer_Y2, 128 - Buffer_X2, 160 - Buffer_Y2);
                }
            }						
        }

        // The background is drawn after the buffer copy and before the scaled decor pass, so it
        // sits above the base tiles but under the decor. The copy leaves the clip of its last
        // piece, so the full screen is restored for what is drawn over the map.
        g.setClip(0, 0, 128, 160);
        drawBackground(g);

        // When scaled, drawSegment skips base tiles and draws only decor at the map-space camera,
        // so decor moves faster than the scaled base layer beneath it.
        if (scaled && layerEnabled)
        {
            int tileY = Map_y / 16;
            int tileX = Map_x / 16;
            int offY = Map_y % 16;
            int offX = Map_x % 16;
            drawSegment(g, (short) tileX, (short) tileY, (byte) offX, (byte) offY);
        }
    }

    /**
     * Draws 11 rows and 9 columns starting at the given tile, shifted up-left by the pixel
     * offsets, straight onto g. Cells off the map are skipped. Spacing uses map.tileW and tileH,
     * and base tiles are drawn only when not scaled.
     */
    private void drawSegment(Graphics g, int tileX, int tileY, int offX, int offY)
    {
        int sy = tileY;
        int endY = sy + 10;
        int sx = tileX;
        int endX = sx + 8;
        for (int y = sy; y <= endY; y++)
        {
            if (y < 0)
                continue;
            if (y >= map.height)
                break;
            for (int x = sx; x <= endX; x++)
            {
                if (x < 0)
                    continue;
                if (x >= map.width)
                    break;
                int bx = (x - tileX) * map.tileW - offX;
                int by = (y - tileY) * map.tileH - offY;
                int c = map.baseLayer[y * map.width + x];
                // -1 stays empty; any other value is masked to 0..255, the same mapping
                // drawTileRange uses.
                if (c != -1)
                    c &= 255;
                if (!scaled && c > -1)
                {
                    int index = map.baseSpriteRefs[c * 2] & 255;
                    byte f = map.baseSpriteRefs[c * 2 + 1];
                    index <<= 1;
                    int s = map.baseSpriteData[index++];
                    int sf = map.baseSpriteData[index] & 255;
                    map.sprites[s].drawFrame(g, sf, bx, by, 20, f);

                }
                c = map.decorLayer[y * map.width + x];
                if (c != -1)
                    c &= 255;

                if (c > -1)
                {
                    int index = map.decorSpriteRefs[c * 2] & 255;
                    byte f = map.decorSpriteRefs[c * 2 + 1];
                    index <<= 1;
                    int s = map.decorSpriteData[index++];
                    int sf = map.decorSpriteData[index] & 255;
                    map.sprites[s].drawFrame(g, sf, bx, by, 20, f);
                }
            }
        }
    }

    /**
     * Used when Config.noMap is set. It marks each visible cell by its cellAt value with a colored
     * 15-pixel square at its tile position minus the camera, some with a label, and values without
     * a case draw nothing. The ranges reach one tile past the right and bottom screen edges.
     */
    public void drawDebugGrid(int cameraX, int cameraY,Graphics g){
        int startTileX = (cameraX/16);	//first visible tile
        int endTileX   = (cameraX+128)/16; //last visible tile
        int startTileY   = (cameraY/16);	//first visible tile
        int endTileY     = (cameraY+160)/16;

        for(int Y = startTileY; Y <= endTileY; Y++){
            for(int X = startTileX; X <= endTileX; X++){
                int indexX = X*16;
                int indexY = Y*16;

                g.setClip(0, 0, bufferWidth, bufferHeight);
                switch(map.cellAt(X, Y)){
                    case 10:
                        int cellState = map.cellAt(X, Y);
                        if ((cellState & 64) == 64)
                        {
                            g.setColor(0xaa00aa);
                            g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        } else
                        {
                            g.setColor(0xaa0000);
                            g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        }
                        g.setColor(0);
                        g.drawString(String.valueOf(X),indexX-cameraX,indexY-cameraY,20);
                        break;
                    case 17:
                        g.setColor(0x00FEEE);
                        g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        break;
                    case 4:
                        g.setColor(0xFFFFE0);
                        g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        g.setColor(0);
                        g.drawString(String.valueOf(map.cellAt(X, Y)),indexX-cameraX,indexY-cameraY,20);
                        break;
                    case 5:
                        g.setColor(0xFFF000);
                        g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        g.setColor(0);
                        g.drawString(String.valueOf(map.cellAt(X, Y)),indexX-cameraX,indexY-cameraY,20);
                        break;
                    case 6:
                        g.setColor(0x0FF0E0);
                        g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        g.setColor(0);
                        g.drawString(String.valueOf(map.cellAt(X, Y)),indexX-cameraX,indexY-cameraY,20);
                        break;
                    case 7:
                        g.setColor(0x00F0C0);
                        g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        g.setColor(0);
                        g.drawString(String.valueOf(map.cellAt(X, Y)),indexX-cameraX,indexY-cameraY,20);
                        break;
                    case 8:
                        g.setColor(0x00FFE0);
                        g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        g.setColor(0);
                        g.drawString(String.valueOf(map.cellAt(X, Y)),indexX-cameraX,indexY-cameraY,20);
                        break;
                    case 9:
                        g.setColor(0x00FFC0);
                        g.fillRect(indexX-cameraX,indexY-cameraY,15,15);
                        g.setColor(0);
                        g.drawString(String.valueOf(map.cellAt(X, Y)),indexX-cameraX,indexY-cameraY,20);
                        break;
                }
            }
        }
    }

    /**
     *  copies a region of the tile buffer onto the screen
     */
    public static void drawImageRegion(Graphics dst, int x, int y,int w,int h, int toX,int toY){
        // Clips to the target rectangle and draws the whole buffer shifted by (toX - x, toY - y),
        // so buffer point (x, y) lands at (toX, toY) and only the w by h region shows.
        dst.setClip(toX, toY, w, h);
        dst.drawImage(buffer, toX - x, toY - y, 20);
    }
}
