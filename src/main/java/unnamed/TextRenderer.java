package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu layouts of MenuScreen and the text drawing into their slots. Each panel is a list of
 * items {x, y, w, h, kind, arg...} in a 176x208 layout that is shown shifted by (-offsetX,
 * -offsetY) on the 128x160 screen, so the visible part of the layout is x 24-152, y 24-184.
 * MenuScreen draws the backdrop fill itself (drawPanel), then every item; text slots, cursor
 * boxes and icon markers draw nothing until the screen fills them.
 */
public class TextRenderer {
    /**
     * Layout x 24 is screen x 0, so the 128 px wide screen shows layout x 24-152; likewise y
     * 24-184 for 160 px.
     */
    public static final int offsetX = 24;
    public static final int offsetY = 24;
    /**
     * Null until a TextRenderer is constructed, which every lookup below needs.
     */
    public static short[][][] panelItems;
    // The list row whose long text scrolls (setRow); -1 before any list is shown.
    public static int selectedRow = -1;
    // Ticks of 50 ms since the cursor last moved: callers set it to 0 so a long text starts over.
    public static int moveTick = 0;

    // Item kinds. A TAB keeps its highlight position in the w and h fields (MenuScreen moves the
    // active tab there for drawing) and its size in args 6 and 7.
    private static final int SLOT = 0;
    private static final int FRAME = 1;
    private static final int BOX = 2;
    private static final int TITLE = 3;
    private static final int LABEL = 4;
    private static final int CAPTION = 5;
    private static final int TAB = 6;
    private static final int ARROW = 7;
    private static final int LOCK = 8;
    private static final int GROUP = 9;
    private static final int SCROLL = 10;

    private static final int LABEL_COLOR = 0xE8E0C8;
    private static final int TITLE_COLOR = 0xFFE9A0;
    private static final int TITLE_OUTLINE = 0x402000;
    /**
     * The eight-digit values are never passed to setColor, only to the fill helpers.
     */
    private static final int TITLE_FILL = 0x70B08840;
    private static final int BOX_FILL = 0xB0000000;
    private static final int CURSOR_COLOR = 0xFFE040;
    private static final int CURSOR_FILL = 0x40FFE080;
    private static final int TAB_FILL = 0x80404040;
    private static final int TAB_ON_FILL = 0xC0906020;
    private static final int TAB_TEXT = 0xA09880;
    private static final int ARROW_COLOR = 0xC8A060;
    private static final int LOCK_FILL = 0x80000000;
    private static final int LOCK_COLOR = 0xB04040;

    // A long line waits SCROLL_PAUSE ticks, moves SCROLL_SPEED px a tick, and waits at its end;
    // a text with more lines than its slot shows pages a line every PAGE_TICKS ticks.
    private static final int SCROLL_PAUSE = 20;
    private static final int SCROLL_SPEED = 2;
    private static final int PAGE_TICKS = 30;
    /**
     * At 50 ms a tick, a scroll pause lasts 1 s and a page holds 1.5 s.
     */
    private static final int TICK_MS = 50;

    /**
     * Indexed by arg 5 of TITLE, LABEL, CAPTION and TAB items, so entries must keep their
     * positions and new ones go at the end.
     */
    private static final String[] LABELS = {
        "Nhân vật", "Trạng thái", "Trang bị", "Hành trang", "Khảm nạm", "Thành tựu", "Nhiệm vụ", // 0-6
        "Cấp bậc", "Sinh mạng", "Ma pháp", "Kinh nghiệm", "Công kích", "Phòng ngự", "Bạo kích", // 7-13
        "Kim tiền", "HP", "MP", "Công", "Thủ", "Bạo", "Vật phẩm", "Bảo thạch", "Đặc biệt", // 14-22
        "Sử dụng", "Bán ra", "Võ công", "Pháp thuật", "Cửa hàng", "Chọn bảo thạch", "Thông báo", // 23-29
        "Thăng cấp", "Vũ khí thăng cấp", "Đạo cụ" // 30-32
    };

    /**
     * Starts at 0, so the first advanceTick sees a gap over 500 ms and starts counting from that
     * moment.
     */
    private static long tickTime;
    // The last cursor box drawn (screen pixels): a long text inside it belongs to the selected row.
    private static int cursorPanel = -1;
    private static int cursorX;
    private static int cursorY;
    private static int cursorW;
    private static int cursorH;

    /**
     * Builds the layout table, so a new TextRenderer also puts back any tab MenuScreen moved.
     * Coordinates are layout pixels: screen position + 24. Unused item numbers are null.
     */
    public TextRenderer() {
        // Assigns the static table, so all instances share it and the latest constructor wins.
        panelItems = new short[][][] {
            { // 0 main menu: entry n opens state n+1 (entry 4 the achievements); the hint line
              // MenuScreen draws at screen y 70 stays below the box
                {28, 28, 120, 64, SLOT},
                {28, 28, 120, 64, GROUP, 2, 6},
                {31, 44, 56, 14, CAPTION, 1}, {89, 44, 56, 14, CAPTION, 2},
                {31, 59, 56, 14, CAPTION, 3}, {89, 59, 56, 14, CAPTION, 4},
                {31, 74, 56, 14, CAPTION, 5}, {89, 74, 56, 14, CAPTION, 6},
                {30, 30, 116, 13, TITLE, 0},
            },
            { // 1 stats: labels 2-9, value boxes 10-17, values 18 gold, 19 defence, 20 attack,
              // 21 MP, 22 HP, 23 exp, 24 level, 25 crit
                {28, 26, 120, 142, FRAME},
                {30, 28, 116, 13, TITLE, 1},
                {31, 43, 60, 14, LABEL, 7}, {31, 58, 60, 14, LABEL, 8}, {31, 73, 60, 14, LABEL, 9},
                {31, 88, 60, 14, LABEL, 10}, {31, 103, 60, 14, LABEL, 11}, {31, 118, 60, 14, LABEL, 12},
                {31, 133, 60, 14, LABEL, 13}, {31, 148, 60, 14, LABEL, 14},
                {91, 43, 54, 14, FRAME}, {91, 58, 54, 14, FRAME}, {91, 73, 54, 14, FRAME},
                {91, 88, 54, 14, FRAME}, {91, 103, 54, 14, FRAME}, {91, 118, 54, 14, FRAME},
                {91, 133, 54, 14, FRAME}, {91, 148, 54, 14, FRAME},
                {93, 148, 51, 14}, {93, 118, 51, 14}, {93, 103, 51, 14}, {93, 73, 51, 14},
                {93, 58, 51, 14}, {93, 88, 51, 14}, {93, 43, 51, 14}, {93, 133, 51, 14},
            },
            { // 2 equipment: rows of cursor 19+i, slot name 22+3i, icon 23+3i, item name 24+3i;
              // description 18, scroll track 31; stat values 16 HP, 15 MP, 38 crit, 14 attack,
              // 13 defence in two columns, each with its heading (36, 35, 39, 34, 33, as the
              // pairs of MenuScreen.statItems)
                {26, 25, 124, 143, FRAME},
                null, null, null, null, null, null, null, null, null, null, null, null,
                {117, 136, 32, 14}, {117, 122, 32, 14}, {46, 136, 44, 14}, {46, 122, 44, 14},
                null,
                {28, 106, 120, 14, SCROLL},
                {28, 27, 114, 26}, {28, 53, 114, 26}, {28, 79, 114, 26},
                {50, 28, 92, 12}, {29, 29, 20, 22}, {50, 40, 92, 13},
                {50, 54, 92, 12}, {29, 55, 20, 22}, {50, 66, 92, 13},
                {50, 80, 92, 12}, {29, 81, 20, 22}, {50, 92, 92, 13},
                {144, 27, 4, 78},
                null,
                {90, 136, 27, 14, LABEL, 18}, {90, 122, 27, 14, LABEL, 17},
                {27, 136, 19, 14, LABEL, 16}, {27, 122, 19, 14, LABEL, 15},
                null,
                {46, 150, 44, 14},
                {27, 150, 19, 14, LABEL, 19},
            },
            { // 3 bag: tabs 5-8 in two rows, rows of cursor 25+r, icon 29+3r, name 30+3r,
              // count 31+3r; description 21, scroll track 42
                {26, 25, 124, 143, FRAME},
                null, null, null, null,
                {28, 27, 27, 26, TAB, 20, 59, 14}, {89, 27, 88, 26, TAB, 2, 59, 14},
                {28, 42, 27, 41, TAB, 21, 59, 14}, {89, 42, 88, 41, TAB, 22, 59, 14},
                null, null, null, null, null, null, null, null, null, null, null, null,
                {28, 136, 120, 28},
                null, null, null,
                {28, 58, 114, 19}, {28, 77, 114, 19}, {28, 96, 114, 19}, {28, 115, 114, 19},
                {29, 58, 18, 19}, {48, 61, 70, 13}, {122, 61, 20, 13},
                {29, 77, 18, 19}, {48, 80, 70, 13}, {122, 80, 20, 13},
                {29, 96, 18, 19}, {48, 99, 70, 13}, {122, 99, 20, 13},
                {29, 115, 18, 19}, {48, 118, 70, 13}, {122, 118, 20, 13},
                null,
                {144, 58, 4, 76},
            },
            { // 4 weapons to inlay: three rows (frames 4-6, names 7, 9, 10, icons 11-13), the
              // middle one under cursor 8; arrows 2, 3
                {28, 28, 120, 80, FRAME},
                {30, 30, 116, 13, TITLE, 4},
                {138, 47, 8, 6, ARROW, 0}, {138, 97, 8, 6, ARROW, 1},
                {31, 45, 104, 19, FRAME}, {31, 65, 104, 19, FRAME}, {31, 85, 104, 19, FRAME},
                {52, 48, 84, 13},
                {31, 65, 104, 19},
                {52, 68, 84, 13}, {52, 88, 84, 13},
                {32, 45, 18, 19}, {32, 65, 18, 19}, {32, 85, 18, 19},
            },
            { // 5 skills: side cursors 8, 9 on the point counters MenuScreen draws at screen
              // y 10 and 30 (headings in panels 14, 15); description 6; skill rows 11-20, of
              // which the first four are on screen
                {26, 26, 124, 142, FRAME},
                null, null, null, null, null,
                {29, 73, 118, 27},
                null,
                {28, 30, 120, 20}, {28, 50, 120, 20},
                null,
                {30, 103, 116, 15}, {30, 119, 116, 15}, {30, 135, 116, 15}, {30, 151, 116, 15},
                {30, 167, 116, 15}, {30, 183, 116, 15}, {30, 199, 116, 15}, {30, 215, 116, 15},
                {30, 231, 116, 15}, {30, 247, 116, 15},
            },
            { // 6 quests: cursors 14-17, title rects 18-21, description 12 in frame 13
                {26, 25, 124, 143, FRAME},
                {28, 27, 120, 13, TITLE, 6},
                null, null, null, null, null, null, null, null, null, null,
                {31, 110, 116, 54},
                {28, 108, 120, 58, FRAME},
                {28, 42, 120, 16}, {28, 58, 120, 16}, {28, 74, 120, 16}, {28, 90, 120, 16},
                {31, 43, 114, 14}, {31, 59, 114, 14}, {31, 75, 114, 14}, {31, 91, 114, 14},
            },
            {null, null}, // 7: not drawn
            {null, null}, // 8: not drawn
            { // 9 use or sell
                null,
                {58, 74, 60, 36, FRAME},
                {60, 77, 56, 14, CAPTION, 23}, {60, 92, 56, 14, CAPTION, 24},
            },
            {null, null}, // 10: not drawn
            { // 11 shop: gold 28, tabs 10, 11, 45; rows of cursor 23+r, icon 30+2r, name
              // 31+2r, price 40+r; description 19, scroll track 29
                {26, 25, 124, 143, FRAME},
                null,
                {28, 26, 44, 14, LABEL, 14},
                null, null, null, null, null, null, null,
                {28, 41, 27, 40, TAB, 2, 59, 14}, {89, 41, 88, 40, TAB, 32, 59, 14},
                null, null, null, null, null, null, null,
                {28, 153, 120, 14, SCROLL},
                null, null, null,
                {28, 72, 114, 16}, {28, 88, 114, 16}, {28, 104, 114, 16}, {28, 120, 114, 16},
                {28, 136, 114, 16},
                {72, 26, 76, 14},
                {144, 72, 4, 80},
                {29, 72, 16, 16}, {46, 73, 66, 14}, {29, 88, 16, 16}, {46, 89, 66, 14},
                {29, 104, 16, 16}, {46, 105, 66, 14}, {29, 120, 16, 16}, {46, 121, 66, 14},
                {29, 136, 16, 16}, {46, 137, 66, 14},
                {112, 73, 30, 14}, {112, 89, 30, 14}, {112, 105, 30, 14}, {112, 121, 30, 14},
                {112, 137, 30, 14},
                {28, 56, 27, 55, TAB, 21, 59, 14},
            },
            { // 12 quantity: lines 5, 7, 6; the count 4 between arrows 2, 3
                {68, 95, 40, 15, FRAME},
                {38, 64, 100, 66, FRAME},
                {59, 98, 6, 8, ARROW, 2}, {111, 98, 6, 8, ARROW, 3},
                {68, 96, 40, 13},
                {40, 66, 96, 13}, {40, 113, 96, 13}, {40, 80, 96, 13},
            },
            {null, null}, // 13: not drawn
            { // 14, 15 skill side headings, drawn over panel 5 for either form; the backdrop
              // is the line under the counters
                {32, 33, 54, 14, LABEL, 25}, {28, 71, 120, 1, FRAME}, {32, 53, 54, 14, LABEL, 26},
            },
            {
                {28, 71, 120, 1, FRAME}, {32, 33, 54, 14, LABEL, 25}, {32, 53, 54, 14, LABEL, 26},
            },
            { // 16 sockets of a weapon: preview anchor 14 (the sprite stands 40 px below its
              // centre), rows of cursor 2+i, icon 6+i, name 10+i, lock 16+i; description 15
                {26, 26, 124, 13, TITLE, 4},
                {24, 24, 128, 144, FRAME},
                {28, 82, 120, 18}, {28, 100, 120, 18}, {28, 118, 120, 18}, {28, 136, 120, 18},
                {29, 82, 18, 18}, {29, 100, 18, 18}, {29, 118, 18, 18}, {29, 136, 18, 18},
                {49, 84, 97, 14}, {49, 102, 97, 14}, {49, 120, 97, 14}, {49, 138, 97, 14},
                {78, 30, 20, 20},
                {28, 155, 120, 13, SCROLL},
                {29, 82, 18, 18, LOCK}, {29, 100, 18, 18, LOCK}, {29, 118, 18, 18, LOCK},
                {29, 136, 18, 18, LOCK},
            },
            { // 17 the chosen gem, under the gem list: name 2, icon 3, description 4
                {28, 116, 120, 50, BOX},
                {30, 119, 20, 20, FRAME},
                {52, 122, 94, 13},
                {30, 119, 20, 20},
                {30, 140, 116, 26},
            },
            { // 18 gem list: names 3-5, icons 6-8, the middle row under cursor 2; arrows 9, 10
                {28, 40, 120, 74, FRAME},
                {30, 42, 116, 13, TITLE, 28},
                {30, 75, 108, 19},
                {52, 59, 86, 13}, {52, 78, 86, 13}, {52, 97, 86, 13},
                {32, 56, 18, 19}, {32, 75, 18, 19}, {32, 94, 18, 19},
                {140, 58, 8, 6, ARROW, 0}, {140, 106, 8, 6, ARROW, 1},
            },
            { // 19 notice or question: message 6; Ok 4 and back 5 on the soft key corners
                {34, 50, 108, 13, TITLE, 29},
                null, null, null,
                {24, 168, 40, 16}, {112, 168, 40, 16},
                {36, 65, 104, 65},
                {32, 48, 112, 84, FRAME},
            },
            { // 20 offered item: description 3, preview frame 2 round the sprite at screen
              // (64, 80); Ok 9 and back 10 on the soft key corners
                {30, 28, 116, 13, TITLE, 27},
                {28, 26, 120, 142, FRAME},
                {64, 70, 48, 38, FRAME},
                {30, 43, 116, 26},
                null, null, null, null, null,
                {24, 168, 40, 16}, {112, 168, 40, 16},
            },
            { // 21 level up: headings 2-6, old values 7+2r, new values 8+2r
                {26, 44, 124, 120, BOX},
                {28, 46, 120, 13, TITLE, 30},
                {30, 62, 54, 14, LABEL, 7}, {30, 78, 54, 14, LABEL, 8}, {30, 94, 54, 14, LABEL, 9},
                {30, 110, 54, 14, LABEL, 11}, {30, 126, 54, 14, LABEL, 12},
                {84, 62, 26, 14}, {110, 62, 38, 14}, {84, 78, 26, 14}, {110, 78, 38, 14},
                {84, 94, 26, 14}, {110, 94, 38, 14}, {84, 110, 26, 14}, {110, 110, 38, 14},
                {84, 126, 26, 14}, {110, 126, 38, 14},
            },
            { // 22 weapon level up: icon 2, name 3, level 4, attack 5; 6 the key hint, which
              // panel 21 uses too
                {26, 44, 124, 120, BOX},
                {28, 46, 120, 13, TITLE, 31},
                {78, 62, 20, 22},
                {28, 86, 120, 14}, {28, 102, 120, 14}, {28, 118, 120, 14},
                {27, 146, 122, 14, SCROLL},
            },
            { // 23 achievements: cursors 3-6 on lines 7-10, the chosen one told in 2
                {26, 25, 124, 143, FRAME},
                {28, 27, 120, 13, TITLE, 5},
                {31, 110, 114, 54},
                {28, 42, 120, 16}, {28, 58, 120, 16}, {28, 74, 120, 16}, {28, 90, 120, 16},
                {31, 43, 114, 14}, {31, 59, 114, 14}, {31, 75, 114, 14}, {31, 91, 114, 14},
            },
        };
    }

    private static short[] item(int panel, int item) {
        short[][] items = panelItems[panel];
        // Only the item index is range-checked; a panel outside the table throws.
        return item >= 0 && item < items.length ? items[item] : null;
    }

    // The item itself, so setX and setY show in later draws; an unused item reads as an empty box.
    public static short[] getRect(int panel, int item) {
        short[] r = item(panel, item);
        // A missing item gets a fresh zero array, so writes to it are lost and getX through
        // getHeight read 0.
        return r != null ? r : new short[4];
    }

    public static short getX(int panel, int item) { return getRect(panel, item)[0]; }

    public static short getY(int panel, int item) { return getRect(panel, item)[1]; }

    public static short getWidth(int panel, int item) { return getRect(panel, item)[2]; }

    public static short getHeight(int panel, int item) { return getRect(panel, item)[3]; }

    public static void setX(int panel, int item, short x) {
        short[] r = item(panel, item);
        // Does nothing for an unused or out-of-range item.
        if (r != null) r[0] = x;
    }

    public static void setY(int panel, int item, short y) {
        short[] r = item(panel, item);
        if (r != null) r[1] = y;
    }

    // The quest log passes this as drawText's anchor: a width has no HCENTER or RIGHT bit set
    // there (116), so its description is laid out from the left.
    public static int getSlotWidth(int panel, int item) {
        return getRect(panel, item)[2];
    }

    public static void drawItem(Graphics g, int panel, int item) {
        short[] r = item(panel, item);
        // Items with only a rect have no kind and draw nothing here; the screen fills them.
        if (r == null || r.length <= 4) return;
        int x = r[0] - offsetX;
        int y = r[1] - offsetY;
        int w = r[2];
        int h = r[3];
        // SLOT, LOCK and SCROLL fall to default: they show only through drawCursor or drawText.
        switch (r[4]) {
        case FRAME:
            PanelRenderer.drawBorder(g, x, y, w, h);
            break;
        case BOX:
            PanelRenderer.drawPanelBox(g, x, y, w, h, BOX_FILL);
            break;
        case TITLE:
            GameUtil.fillRectPolygon(g, x, y, w, h, TITLE_FILL);
            drawLine(g, LABELS[r[5]], x, y, w, h, Graphics.HCENTER, TITLE_COLOR, TITLE_OUTLINE, false);
            break;
        case LABEL:
            drawLine(g, LABELS[r[5]], x, y, w, h, Graphics.LEFT, LABEL_COLOR, -1, false);
            break;
        case CAPTION:
            drawLine(g, LABELS[r[5]], x, y, w, h, Graphics.HCENTER, LABEL_COLOR, -1, false);
            break;
        case TAB: {
            // Moved onto its highlight position (x == w, y == h) the tab is the active one,
            // drawn 2 px larger so it covers its resting place when the panel is drawn twice.
            boolean active = r[0] == r[2] && r[1] == r[3];
            // Example: an active 59x14 bag tab is drawn 61x16.
            int tw = r[6] + (active ? 2 : 0);
            int th = r[7] + (active ? 2 : 0);
            GameUtil.fillRectPolygon(g, x, y, tw, th, active ? TAB_ON_FILL : TAB_FILL);
            g.setColor(active ? CURSOR_COLOR : TAB_TEXT);
            // drawRect covers w + 1 pixels, hence the - 1 to stay on the fill.
            g.drawRect(x, y, tw - 1, th - 1);
            drawLine(g, LABELS[r[5]], x, y, tw, th, Graphics.HCENTER, active ? 0xFFFFFF : TAB_TEXT, -1, false);
            break;
        }
        case ARROW:
            drawArrow(g, x, y, w, h, r[5], ARROW_COLOR);
            break;
        case GROUP:
            PanelRenderer.drawPanelBox(g, x, y, w, h, BOX_FILL);
            // Draws items r[5] to r[5] + r[6] - 1 of the same panel: panel 0's {GROUP, 2, 6} draws
            // captions 2-7. A group listing its own index would recurse without end.
            for (int i = r[5]; i < r[5] + r[6]; i++) drawItem(g, panel, i);
            break;
        default:
            break;
        }
    }

    /**
     * Highlights an item: arrows light up, a lock crosses its slot, anything else gets a box whose
     * label turns yellow. offset, when given, moves it by {dx, dy} screen pixels.
     */
    public static void drawCursor(Graphics g, int panel, int item, short[] offset) {
        short[] r = item(panel, item);
        if (r == null) return;
        // The offset is added after the layout shift, so it is in screen pixels.
        int x = r[0] - offsetX + (offset != null ? offset[0] : 0);
        int y = r[1] - offsetY + (offset != null ? offset[1] : 0);
        int w = r[2];
        int h = r[3];
        // A rect-only item is treated as a slot and gets the box cursor.
        int kind = r.length > 4 ? r[4] : SLOT;
        if (kind == ARROW) {
            drawArrow(g, x, y, w, h, r[5], CURSOR_COLOR);
        } else if (kind == LOCK) {
            GameUtil.fillRectPolygon(g, x, y, w, h, LOCK_FILL);
            g.setColor(LOCK_COLOR);
            // Both strokes are inset 3 px; drawLine includes its end points, so x + w - 4 mirrors
            // x + 3.
            g.drawLine(x + 3, y + 3, x + w - 4, y + h - 4);
            g.drawLine(x + w - 4, y + 3, x + 3, y + h - 4);
        } else {
            GameUtil.fillRectPolygon(g, x, y, w, h, CURSOR_FILL);
            g.setColor(CURSOR_COLOR);
            g.drawRect(x, y, w - 1, h - 1);
            if (kind == LABEL || kind == CAPTION) {
                drawLine(g, LABELS[r[5]], x, y, w, h, kind == LABEL ? Graphics.LEFT : Graphics.HCENTER, CURSOR_COLOR, -1, false);
            }
            // Only box cursors are recorded; arrow and lock cursors leave the last box in place
            // for drawText.
            cursorPanel = panel;
            cursorX = x;
            cursorY = y;
            cursorW = w;
            cursorH = h;
        }
    }

    /**
     * Draws text into an item's slot. A slot two lines high or more wraps the text and pages
     * through what does not fit; a one-line slot cuts a long text, or scrolls it when it is the
     * selected row (row == selectedRow, or the slot lies in the panel's cursor box) or the slot
     * is a SCROLL slot.
     */
    public static void drawText(Graphics g, String text, int panel, int item, int anchor, int color, int outline, int row) {
        short[] r = item(panel, item);
        if (r == null || text == null) return;
        int x = r[0] - offsetX;
        int y = r[1] - offsetY;
        // A slot counts as inside the cursor box when its centre is. Example: panel 2's name slot
        // {50, 28, 92, 12} centres at screen (72, 10), inside cursor 19 at screen (4, 3, 114, 26),
        // so that row scrolls.
        boolean scroll = row == selectedRow || (r.length > 4 && r[4] == SCROLL)
                || (panel == cursorPanel && x + r[2] / 2 >= cursorX && x + r[2] / 2 < cursorX + cursorW
                        && y + r[3] / 2 >= cursorY && y + r[3] / 2 < cursorY + cursorH);
        drawLine(g, text, x, y, r[2], r[3], anchor, color, outline, scroll);
    }

    // The rect is in screen pixels; the text is laid out from the left.
    public static void drawTextInRect(Graphics g, String text, Rect rect, int color, int outline, int row) {
        if (text == null) return;
        // The rect is used as is, with no layout offset taken off.
        drawLine(g, text, rect.x, rect.y, rect.w, rect.h, Graphics.LEFT, color, outline, row == selectedRow);
    }

    /**
     * Draws a text in the box {clip[0] - dx, clip[1] - dy, clip[2], clip[3]} (screen pixels), x
     * pixels in from the side the anchor names. A text wider than the box scrolls through it on
     * its own clock, since these lines belong to no cursor.
     */
    public static void drawScrollString(Graphics g, String text, int anchor, int color, int x, short[] clip, int dx, int dy) {
        if (text == null) return;
        int bx = clip[0] - dx;
        int by = clip[1] - dy;
        int bw = clip[2];
        int bh = clip[3];
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the caller's clip, which is put back at the end.
        g.clipRect(bx, by, bw, bh);
        int tw = g.getFont().stringWidth(text);
        int tx;
        int align;
        // The inset x counts toward the width, so a text that would fit without it still scrolls.
        if (tw + x > bw) {
            long tick = System.currentTimeMillis() / TICK_MS;
            // Reduced mod 100000 before the cast to int; this scroll runs on the wall clock, not
            // on moveTick.
            tx = bx + x - scrollOffset(tw + x - bw, (int) (tick % 100000));
            align = Graphics.LEFT;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            // Centred text is shifted right by x rather than inset.
            tx = bx + bw / 2 + x;
            align = Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tx = bx + bw - x;
            align = Graphics.RIGHT;
        } else {
            tx = bx + x;
            align = Graphics.LEFT;
        }
        g.setColor(color);
        // With BOTTOM the text sits on the box's lower edge, otherwise on its top.
        if ((anchor & Graphics.BOTTOM) != 0) g.drawString(text, tx, by + bh, align | Graphics.BOTTOM);
        else g.drawString(text, tx, by, align | Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }

    // A new row restarts the scrolling.
    public static void setRow(int row) {
        // The same row again keeps moveTick, so its text keeps moving.
        if (row != selectedRow) {
            selectedRow = row;
            moveTick = 0;
        }
    }

    /**
     * Draws text clipped to a box. Only the anchor's horizontal bits (HCENTER, RIGHT, else left)
     * and BOTTOM count; other lines are centred in the box height.
     */
    private static void drawLine(Graphics g, String text, int x, int y, int w, int h, int anchor, int color, int outline, boolean scroll) {
        Font font = g.getFont();
        int fh = font.getHeight();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // HCENTER wins over RIGHT when both bits are set.
        int align = (anchor & Graphics.HCENTER) != 0 ? Graphics.HCENTER : (anchor & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT;
        // A slot at least two font heights tall is multi-line: with a 13 px font, 26 px and up.
        if (h >= 2 * fh) {
            // Wraps 2 px narrower than the slot, leaving room for the margin.
            String[] lines = GameUtil.wrapText(text, font, w - 2);
            // A null from wrapText draws nothing.
            if (lines != null) {
                // Whole lines only: a 54 px slot with a 13 px font shows 4 rows.
                int rows = h / fh;
                int first = 0;
                if (lines.length > rows) {
                    // Holds the first and the last page two steps each.
                    int extra = lines.length - rows;
                    // Example: 6 lines in 4 rows give extra 2 and a 5-step cycle with first = 0,
                    // 0, 1, 2, 2, each step 30 ticks (1.5 s).
                    first = advanceTick() / PAGE_TICKS % (extra + 3) - 1;
                    first = first < 0 ? 0 : first > extra ? extra : first;
                }
                // A text with fewer lines than rows stops at its last line.
                for (int i = 0; i < rows && first + i < lines.length; i++) {
                    drawAligned(g, trimStart(lines[first + i]), x, y + i * fh, w, align, Graphics.TOP, color, outline);
                }
            }
        } else {
            int tw = font.stringWidth(text);
            // For a slot shorter than the font this goes above y; the clip trims the overflow.
            int ty = (anchor & Graphics.BOTTOM) != 0 ? y + h : y + (h - fh) / 2;
            int v = (anchor & Graphics.BOTTOM) != 0 ? Graphics.BOTTOM : Graphics.TOP;
            if (tw > w) {
                // A long text starts at the left edge, so its beginning shows when it is cut.
                int dx = scroll ? scrollOffset(tw - w + 2, advanceTick()) : 0;
                drawString(g, text, x + 1 - dx, ty, Graphics.LEFT | v, color, outline);
            } else {
                drawAligned(g, text, x, ty, w, align, v, color, outline);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    // A 1 px margin on the aligned side, when the text leaves room for it.
    private static void drawAligned(Graphics g, String text, int x, int y, int w, int align, int v, int color, int outline) {
        // A text at least as wide as the slot gets no margin.
        int pad = g.getFont().stringWidth(text) < w ? 1 : 0;
        // Centred text ignores the margin.
        int tx = align == Graphics.HCENTER ? x + w / 2 : align == Graphics.RIGHT ? x + w - pad : x + pad;
        drawString(g, text, tx, y, align | v, color, outline);
    }

    // GameUtil.wrapText starts a line with the space it broke at.
    static String trimStart(String line) {
        int i = 0;
        while (i < line.length() && line.charAt(i) == ' ') i++;
        // An all-space line comes back empty; a line with no leading space is returned unchanged.
        return i > 0 ? line.substring(i) : line;
    }

    // GameUtil.drawOutlinedString without its x == -1 centring, which a scrolled text can reach.
    private static void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        // A negative outline draws none; otherwise four copies 1 px off each side go under the
        // text.
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // Pixels a text overflowing by `over` is moved left at `tick`: a pause, the move, a pause.
    private static int scrollOffset(int over, int tick) {
        // travel is the number of moving ticks, rounded up. Example: over 9 gives travel 5 and a
        // 45-tick cycle: 0 for 21 ticks, then 2, 4, 6, 8, then 9 held for 20.
        int travel = (over + SCROLL_SPEED - 1) / SCROLL_SPEED;
        int t = tick % (2 * SCROLL_PAUSE + travel);
        if (t < SCROLL_PAUSE) return 0;
        t -= SCROLL_PAUSE;
        // The hold lands exactly on over; with an odd overflow the moving steps alone stop 1 px
        // short.
        return t >= travel ? over : t * SCROLL_SPEED;
    }

    /**
     * Adds the 50 ms ticks passed since the last scrolled draw to moveTick, so two long texts in
     * one frame do not move twice as fast. After half a second with nothing scrolled, a text that
     * shows again starts from its beginning.
     */
    private static int advanceTick() {
        long now = System.currentTimeMillis();
        long passed = now - tickTime;
        // A clock set back, or a gap over 500 ms, restarts every scrolled text from its start.
        if (passed < 0 || passed > 500) {
            moveTick = 0;
            tickTime = now;
        } else if (passed >= TICK_MS) {
            moveTick += (int) (passed / TICK_MS);
            // Advances by whole ticks and carries the rest: after 130 ms moveTick gains 2 and 30
            // ms count toward the next tick.
            tickTime += passed / TICK_MS * TICK_MS;
        }
        return moveTick;
    }

    // A filled triangle pointing up (0), down (1), left (2) or right (3).
    private static void drawArrow(Graphics g, int x, int y, int w, int h, int dir, int color) {
        g.setColor(color);
        switch (dir) {
        case 0:
            // Up: apex at the top centre, base along the bottom edge.
            g.fillTriangle(x + w / 2, y, x, y + h, x + w, y + h);
            break;
        case 1:
            g.fillTriangle(x, y, x + w, y, x + w / 2, y + h);
            break;
        case 2:
            g.fillTriangle(x + w, y, x + w, y + h, x, y + h / 2);
            break;
        default:
            // Right, and also any dir other than 0-2.
            g.fillTriangle(x, y, x, y + h, x + w, y + h / 2);
            break;
        }
    }
}
