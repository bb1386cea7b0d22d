package app.game;

import javax.microedition.lcdui.Font;

/**
 * Shared constants and lookup tables for the whole game.
 */
public class GameData {

    // ==================== Display Geometry ====================

    public static final int   GRID_COLS    = 11;

    /**
     * GRID_COLS, GRID_ROWS and HALF_GRID are independent constants; none is computed from another,
     * so changing one does not change the others.
     */
    public static final int   GRID_ROWS    = 47;

    public static final int   HALF_GRID    = 12;

    /** Size of one map cell in pixels */
    public static final int   ICON_SIZE    = 16;

    public static final int   PAD_SMALL    = 7;

    public static final int   TILE_SIZE    = 16;

    public static final int   BORDER_WIDTH = 3;

    public static final int   CELL_SIZE    = 8;

    public static final int   HUD_HEIGHT   = 16;

    public static final int   PANEL_HEIGHT = 16;

    public static final int   MENU_ROWS    = 16;

    public static final byte  TILE_COUNT   = 22;


    // ==================== Directions ====================

    /** Indices into DIR_DX / DIR_DY */
    public static final byte  DIR_LEFT     = 0;
    public static final byte  DIR_RIGHT    = 1;
    public static final byte  DIR_UP       = 2;
    public static final byte  DIR_DOWN     = 3;


    // ==================== Colour Palettes ====================

    /** Three-shade colour sets. */
    public static final int[][] bannerColors = {
        { 0xe8ecf8, 0xc0c9e8, 0xd8def0 },
        { 0xf0e7f9, 0xd5bdea, 0xe3d6f1 }
    };

    /** Two-colour panel palettes. */
    public static final int[][] panelColors = {
        { 0x000000, 0xffffff },
        { 0xf6320c, 0xf6900c },
        { 0x4cbb79, 0x32ea32 }
    };


    // ==================== Fighter Sprite Layout ====================

    public static final byte  BASE_SPEED   = 14;

    public static final byte  FRAME_LIMIT  = 56;


    // ==================== Playfield Slot Layout ====================

    public static final int   BATTLE_LINES = 26;
    public static final int   LINE_GAP     = 8;
    /**
     * wrapText in SmsDialog breaks lines only on '\n', not on this character.
     */
    public static final char  LINE_BREAK   = '\r';


    // ==================== Turn / Time Limits ====================

    public static final int   MAX_TURNS    = 80;

    /**
     * Screen size; mutable statics, shared by every user of the class, kept until reassigned.
     */
    static       int     screenWidth         = 0;
    static       int     screenHeight         = 0;


    static final short    SPEED_LIMIT      = 50;

    // ==================== Palette Variants ====================

    public static final int[]   borderColors = { 0x10686c, 0x10787c };

    public static final int[]   highlightColors = { 0xfffefb, 0xffb503 };


    // ==================== String Constants ====================

    public static final int     WHITE        = 0xffffff;


    // ==================== Monsters / Enemies ====================

    public static final byte[]   boxPadding  = { 10,10, 9, 9 };

    public static final byte[]   hitBoxes        = {  8, 12, 15, 15 };

    /**
     * There are three entries, one fewer than boxPadding and hitBoxes, which have four each. The
     * values sum to 150.
     */
    public static final byte[]   chanceWeights       = {  50, 30, 70 };


    // ==================== Graphics Resource Arrays ====================

    public static final byte[][] emptyByteRows = {
        {}, {}, {}, {}, {}
    };

    /** Offsets rising to 60 and falling back again */
    public static final int[]   waveTable = {
         0, 10, 19, 28, 37, 44, 50, 53,
        56, 58, 59, 60, 60, 59, 58, 56,
        53, 50, 44, 37, 28, 19, 10
    };


    // ==================== Campaign Content - Heroes ====================

    /** Hero names */
    public static final String[] heroNames = {
        "龙", "警员011", "警员201", "警员208", "警员329",
        "卡卢斯", "巴拉耶夫", "艾曼", "达尔汗", "阿米达",
        "马斯里", "穆加哈尼", "巴卢里", "卡拉斯", "特训员1", "特训员2"
    };

    /** Hero stats, one row per entry of heroNames. */
    public static final int[][] unitStats = {
        /* 龙 */         { 6, 0, 7200, 2200, 1000, 5, 0 },
        /* 警员011 */     { 0, 0, 4800, 1800,  800, 5, 0 },
        /* 警员201 */     { 0, 1, 4800, 1800,  900, 4, 0 },
        /* 警员208 */     { 0, 1, 4800, 1800,  900, 4, 0 },
        /* 警员329 */     { 0, 2, 4400, 2000,  400, 3, 0 },
        /* 卡卢斯 */      { 5, 1, 8400, 2000, 1200, 4, 40 },
        /* 巴拉耶夫 */    { 3, 2, 8000, 2000,  600, 3, 40 },
        /* 艾曼 */        { 1, 0, 6500, 1500,  600, 5, 40 },
        /* 达尔汗 */      { 5, 1, 6100, 1600,  600, 4, 40 },
        /* 阿米达 */      { 3, 2, 4800, 1800,  400, 3, 40 },
        /* 马斯里 */      { 1, 0, 6300, 1500,  600, 5, 40 },
        /* 穆加哈尼 */    { 3, 2, 5000, 1800,  400, 3, 40 },
        /* 巴卢里 */      { 1, 0, 5200, 1500,  700, 5, 40 },
        /* 卡拉斯 */      { 1, 0, 5200, 1400,  700, 5, 40 },
        /* 特训员1 */     { 1, 0, 3000,  100,  100, 5, 40 },
        /* 特训员2 */     { 1, 0, 3000,  100,  100, 5, 40 }
    };


    // ==================== Campaign Content - Stages ====================

    public static final String[]  emptyStrings = new String[0];

    /**
     * Six rows, each with six columns.
     */
    public static final int[][] formationSlots = {
        { 24,  9, 5, 4, 500, 3 },
        { 26, 10, 5, 5, 700, 4 },
        { 28, 12, 8, 4, 700, 3 },
        { 34, 16, 12, 6, 800, 4 },
        { 40, 22, 18, 6, 900, 3 },
        { 40, 18, 13, 4, 500, 4 }
    };

    /** Enemy names */
    public static final String[]  enemyNames = {
        "流氓", "山贼", "土匪", "恶霸",
        "流氓头目", "山贼头目", "土匪头目", "恶霸头目",
        "清兵", "清兵头目", "日本浪人", "日本武士"
    };

    /**
     * There are 12 rows, the same count as enemyNames entries, each with three values rising down
     * the table.
     */
    public static final int[][] tierRewards = {
        {  8,  15, 20 },
        { 15,  25, 40 },
        { 25,  35, 60 },
        { 35,  45, 80 },
        { 42,  55,100 },
        { 51,  65,120 },
        { 60,  75,140 },
        { 69,  85,160 },
        { 78,  95,180 },
        { 87, 105,200 },
        { 96, 115,220 },
        {105, 125,240 }
    };

    // ==================== Items & Inventory ====================

    /** Item name and effect text */
    public static final String[][] itemTexts = {
        { "\u6b62\u8840\u836f", "+HP  25" },
        { "\u91d1\u521b\u836f", "+HP 50" },
        { "\u4e91\u5357\u767d\u836f", "+HP 100" },
        { "\u9752\u9f99\u4e39", "+\u653b\u51fb +5" },
        { "\u7384\u6b66\u4e39", "+\u9632\u5fa1 +5" },
        { "\u62a4\u8eab\u7b26", "\u6218\u6597\u4e2d\u63d0\u5347\u653b\u9632+5" }
    };

    /** Per-item values, one row per entry of itemTexts */
    public static final int[][]   dropRates = {
        { 1, 25, 2 },
        { 1, 50, 5 },
        { 1,100,15 },
        { 2,  5,100 },
        { 4,  5,100 },
        {24,  5,200 }
    };

    static final byte DIR_NONE = 3;
    /**
     * A fighter created with this kind keeps Fighter's default speed of 1. KIND_FRIEND gets 2 and
     * KIND_ENEMY gets 3.
     */
    static final byte KIND_NONE  = 0;
    /** Delta x/y for each of the four directions */
    static final int[]   DIR_DX  = { -1, 1, 0, 0 };
    /**
     * Entry i of DIR_DX and entry i of DIR_DY together give the step for direction i. Y grows
     * downward, so DIR_UP is (0, -1) and DIR_DOWN is (0, 1).
     */
    static final int[]   DIR_DY  = {  0, 0,-1, 1 };

    /** Fighter class constants */
    static final byte            KIND_FRIEND = 1;
    static final byte            KIND_ENEMY  = 2;


    // ==================== Runtime Font cache ====================

    static Font baseFont  = Font.getFont(0, 0, Font.SIZE_SMALL);
    /**
     * This is read once, when the class loads, so it always matches baseFont as created here.
     */
    static int  fontHeight = baseFont.getHeight();

}
