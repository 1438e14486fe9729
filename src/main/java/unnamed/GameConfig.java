package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts, text metrics and lookup tables shared by the whole game. No Math.sin in CLDC, so the
 * trigonometry is in literal 12-bit fixed-point tables (4096 = 1.0), indexed in steps of pi/128.
 */
public class GameConfig {
    /**
     * The fonts are fetched once, when the class loads, and shared from then on.
     */
    public static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    // The font paint() sets for every scene.
    public static final Font font = fontSmall;
    public static final Font bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * These are fixed pixel metrics, not read from any Font. They stay the same whatever size the
     * device gives the fonts above.
     */
    public static final int charWidth = 6;
    public static final int lineHeight = 12;

    // tan(i * pi / 128) for i = 0..32, ascending; [32] is tan(pi / 4).
    public static final int[] tanTable = { 0, 101, 201, 302, 403, 505, 608, 711, 815, 920, 1026, 1134,
        1243, 1353, 1466, 1580, 1697, 1816, 1937, 2062, 2189, 2320, 2455, 2594, 2737, 2885, 3038, 3197,
        3362, 3533, 3712, 3900, 4096 };
    // Quarter waves for a = 0..64: cosTable holds cos(a * pi / 128) and sinTable sin(a * pi / 128).
    // cosScale gives the x step of a direction and sinScale the y step.
    public static final int[] cosTable = { 4096, 4095, 4091, 4085, 4076, 4065, 4052, 4036, 4017, 3996,
        3973, 3948, 3920, 3889, 3857, 3822, 3784, 3745, 3703, 3659, 3612, 3564, 3513, 3461, 3406, 3349,
        3290, 3229, 3166, 3102, 3035, 2967, 2896, 2824, 2751, 2675, 2598, 2520, 2440, 2359, 2276, 2191,
        2106, 2019, 1931, 1842, 1751, 1660, 1567, 1474, 1380, 1285, 1189, 1092, 995, 897, 799, 700, 601,
        501, 401, 301, 201, 101, 0 };
    /**
     * sinTable[a] equals cosTable[64 - a], for example 301 at a = 3 and a = 61. Entries are value
     * * 4096, so sinTable[32] = 2896 is about 0.707.
     */
    public static final int[] sinTable = { 0, 101, 201, 301, 401, 501, 601, 700, 799, 897, 995, 1092,
        1189, 1285, 1380, 1474, 1567, 1660, 1751, 1842, 1931, 2019, 2106, 2191, 2276, 2359, 2440, 2520,
        2598, 2675, 2751, 2824, 2896, 2967, 3035, 3102, 3166, 3229, 3290, 3349, 3406, 3461, 3513, 3564,
        3612, 3659, 3703, 3745, 3784, 3822, 3857, 3889, 3920, 3948, 3973, 3996, 4017, 4036, 4052, 4065,
        4076, 4085, 4091, 4095, 4096 };

    // Anchors of the sign texts: left, centred and right, each at the top.
    public static final int[] anchors = { 20, 17, 24 };
    public static final String hintText = "Trợ giúp";
    public static final String[] softKeyLabels = { "Ok", "Q.lại" };
}
