/*
 * Holds values shared across the game as static fields. screenWidth and screenHeight are 0 until
 * the canvas constructor sets them to 128. The font is the small plain system font, and lineHeight
 * is one pixel more than its height. The rest are fixed tables: colours, box paddings, thresholds,
 * 16 character names, 16 rows of unit stats and four direction vectors.
 */
package app.rpg;

import javax.microedition.lcdui.Font;

public final class GameConstants {

    static int screenWidth = 0;
    static int screenHeight = 0;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Computed once at class load from the font above, so it must stay declared after font.
     */
    static int lineHeight = font.getHeight() + 1;
    public static final int[][] colorPalette = {
        {0, 0xffffff},
        {0xf6320c, 0xf6900c},
        {0x4cbb79, 0x32ea32}
    };
    public static final int[] barColors = {
        0x10686c, 0x10787c
    };
    /**
     * As used by the canvas dialog, entries 0 and 1 are added to the box height, and entries 2 and
     * 3 are taken off its width.
     */
    public static final byte[] boxPadding = {
        10, 10, 9, 9
    };
    public static final byte[] textPadding = {
        10, 12, 15, 15
    };
    public static final byte[] thresholds = {
        50, 30, 70
    };
    public static final byte[][] frameData = {
        new byte[0], new byte[0], new byte[0], 
        new byte[0], new byte[0]
    };
    public static final String[] characterNames = {
        "\u9f99", 
        "\u8b66\u5458011", 
        "\u8b66\u5458201", 
        "\u8b66\u5458208", "\u8b66\u5458329", 
        "\u5361\u5362\u65af", 
        "\u5df4\u62c9\u8036\u592b", 
        "\u827e\u66fc", 
        "\u8fbe\u5c14\u6c57", 
        "\u963f\u7c73\u8fbe", 
        "\u9a6c\u65af\u91cc", 
        "\u7a46\u52a0\u54c8\u5c3c", 
        "\u5df4\u5362\u91cc", 
        "\u5361\u62c9\u65af", 
        "\u7279\u8bad\u54581", 
        "\u7279\u8bad\u54582"
    };
    public static final int[][] unitStats = {
        {6, 0, 7200, 2200, 1000, 5, 0},
        {0, 0, 4800, 1800, 800, 5, 0},
        {0, 1, 4800, 1800, 900, 4, 0},
        {0, 1, 4800, 1800, 900, 4, 0},
        {0, 2, 4400, 2000, 400, 3, 0},
        {5, 1, 8400, 2000, 1200, 4, 40},
        {3, 2, 8000, 2000, 600, 3, 40},
        {1, 0, 6500, 1500, 600, 5, 40},
        {5, 1, 6100, 1600, 600, 4, 40},
        {3, 2, 4800, 1800, 400, 3, 40},
        {1, 0, 6300, 1500, 600, 5, 40},
        {3, 2, 5000, 1800, 400, 3, 40},
        {1, 0, 5200, 1500, 700, 5, 40},
        {1, 0, 5200, 1400, 700, 5, 40},
        {1, 0, 3000, 100, 100, 5, 40},
        {1, 0, 3000, 100, 100, 5, 40}
    };
    /**
     * Index pairs with dirY: 0 is (-1,0), 1 is (1,0), 2 is (0,-1) and 3 is (0,1), where negative y
     * is up on screen.
     */
    static final int[] dirX = {
        -1, 1, 0, 0
    };
    static final int[] dirY = {
        0, 0, -1, 1
    };
}
