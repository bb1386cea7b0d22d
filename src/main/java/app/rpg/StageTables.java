/*
 * Holds fixed per-stage data as static arrays, mostly indexed first by stage or level number.
 * Enemy reads stageBounds to place enemies and keep them inside their band above groundY.
 */
package app.rpg;

public final class StageTables {

    /**
     * One label for each of the four stage indices 0..3.
     */
    static final String[] stageLabels = {
            "街巷",
            "街巷",
            "街巷",
            "基地"
    };

    /**
     * PlayScene.drawTiles reads [1] as the first x, [2] as the height above the ground and [3] as
     * the spacing of the map image copies; its length is the number of passes.
     */
    static final int[] tileLayout = {0, 0, 0, 43};

    /**
     * stageGrid[stage][row][col] tile indices.
     */
    static final int[][][] stageGrid = {
            // Stage 0
            {
                    {1, 1, 2, 1, 1, 3, 1, 1, 1, 4, 1},
                    {5, 6, 7, 8, 9, 3, 6, 6, 10, 7, 11},
                    {12, 10, 7, 6, 10, 3, 12, 9, 5, 7, 13},
                    {14, 14, 14, 14, 14, 15, 14, 14, 14, 14, 14},
                    {13, 11, 7, 12, 5, 3, 6, 16, 17, 6, 11},
                    {9, 5, 7, 6, 8, 3, 1, 1, 18, 11, 6},
                    {11, 7, 7, 6, 6, 3, 10, 13, 7, 6, 6},
                    {6, 19, 2, 1, 1, 3, 12, 13, 7, 6, 12},
                    {6, 6, 7, 6, 6, 3, 6, 6, 7, 8, 5}
            }
    };

    /**
     * Four-value rows, four for stages 0 and 1, six for stage 2 and seven for stage 3; the first
     * value is always 0, the second 1 or 2, and the third rises within each stage and stays below
     * that stage's width.
     */
    static final int[][][] stageZones = {
            // Stage 0
            {
                    {0, 1, 80, 80},
                    {0, 1, 255, 70},
                    {0, 2, 340, 60},
                    {0, 1, 520, 90}
            },
            // Stage 1
            {
                    {0, 1, 150, 60},
                    {0, 2, 280, 50},
                    {0, 1, 490, 40},
                    {0, 2, 640, 66}
            },
            // Stage 2
            {
                    {0, 1, 150, 60},
                    {0, 2, 270, 40},
                    {0, 1, 390, 40},
                    {0, 2, 490, 66},
                    {0, 1, 590, 60},
                    {0, 2, 640, 66}
            },
            // Stage 3
            {
                    {0, 1, 150, 60},
                    {0, 2, 205, 40},
                    {0, 1, 300, 40},
                    {0, 2, 370, 80},
                    {0, 1, 480, 70},
                    {0, 2, 570, 66},
                    {0, 2, 640, 60}
            },
    };

    /**
     * The same value, 19, for all four stages.
     */
    static final int[] sheetColumns = {
            19, 19, 19, 19
    };

    // stageBounds[level][0] and [1]: upper and lower offset above groundY of the band enemies move in
    static final int[][] stageBounds = {
            {25, 2}, {25, 2}, {25, 2}, {25, 2}
    };

    /**
     * Per-stage widths; the stageEvents rows at 690 and 732 fall just inside 700 and 750.
     */
    static final int[] stageWidths = {
            700, 750, 700, 700
    };

    /**
     * Three-value rows, with 2, 3, 6 and 9 rows for stages 0 to 3.
     */
    static final int[][][] stageRoutes = {
            // Stage 0
            {
                    {14, 6, 4},
                    {15, 7, 5}
            },
            // Stage 1
            {
                    {5, 9, 1},
                    {9, 8, 6},
                    {13, 9, 2}
            },
            // Stage 2
            {
                    {6, 9, 4},
                    {7, 6, 0},
                    {8, 8, 6},
                    {10, 7, 8},
                    {13, 7, 5},
                    {12, 8, 7}
            },
            // Stage 3
            {
                    {5, 9, 2},
                    {6, 9, 4},
                    {7, 6, 0},
                    {8, 8, 7},
                    {10, 7, 8},
                    {13, 9, 7},
                    {9, 10, 6},
                    {11, 6, 2},
                    {12, 7, 5}
            }
    };

    /**
     * Five stage entries, one more than the four-stage tables, each with two nine-value rows: one
     * starting at 0 and one near the stage width.
     */
    static final int[][][] stageEvents = {
            {     // Stage 0
                    {0, 47, 6, 47, 1, 2, 3, 0, 0},
                    {690, 47, 6, 47, 0, 1, 3, 0, 0},
            },
            {     // Stage 1
                    {0, 47, 6, 47, 1, 2, 0, 1, 0},
                    {732, 47, 6, 47, 0, 1, 5, 0, 0},
            },
            {     // Stage 2
                    {0, 47, 6, 47, 1, 2, 0, 1, 0},
                    {690, 47, 6, 47, 0, 1, 6, 0, 0},
            },
            {     // Stage 3
                    {0, 47, 6, 47, 1, 2, 0, 1, 0},
                    {690, 47, 6, 47, 0, 1, 7, 0, 0},
            },
            {     // Stage 4
                    {0, 47, 6, 47, 1, 2, 0, 1, 0},
                    {690, 47, 6, 47, 0, 1, 8, 0, 0},
            }
    };

    /**
     * The first value of a link row is the character's index into GameConstants.unitStats and
     * characterNames, not a row id: the training stage fields characters 0, 3 and 4.
     */
    static final int[][][] stageLinks = {
            // Stage 0 links
            {{0, 4, 5}, {3, 4, 4}, {4, 4, 6}},
            // Stage 1 links
            {{0, 2, 1}, {1, 1, 3}, {2, 2, 5}},
            // Stage 2 links
            {{0, 4, 3}, {1, 1, 0}, {2, 2, 1}, {3, 2, 5}, {4, 3, 6}},
            // Stage 3 links
            {{0, 1, 3}, {1, 1, 0}, {2, 4, 4}, {3, 2, 5}, {4, 3, 6}},
    };

    static {
        String[] stageNames = {"街巷", "街巷", "街巷", "沙漠"};
        int[][][] stageRestRooms = {
                {
                        {5, 26, 10, 5, 4, 6, 5},
                        {6, 26, 10, 5, 4, 4, 9},
                },
                {
                        {5, 26, 10, 5, 4, 1, 11},
                        {6, 26, 10, 5, 4, 7, 8},
                        {5, 26, 10, 5, 4, 10, 4},
                        {7, 24, 9, 3, 3, 2, 12},
                        {7, 24, 9, 3, 3, 11, 3},

                },
                {
                        {5, 32, 14, 6, 4, 4, 7},
                        {6, 32, 14, 6, 4, 12, 12},
                        {5, 32, 14, 6, 4, 14, 6},
                        {7, 30, 13, 5, 3, 3, 9},
                        {7, 30, 13, 5, 3, 14, 12},
                        {7, 30, 13, 5, 3, 16, 7},
                        {6, 32, 14, 6, 4, 15, 13},
                }
        };
    }
}
