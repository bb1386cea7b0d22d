/*
 * Fills static tables in its static initializer: itemTable as rows of five ints, linkTable as rows
 * made of groups of five ints, defaultIndex, and a fixed directionDeltas. tileTypes and unitTable
 * get no value here, so they stay null until set elsewhere.
 */
package app.rpg;

public final class TileTables {
    static int[][] tileTypes;
    static int[][] linkTable;
    static int[][] itemTable;
    static int[][] unitTable;
    static byte defaultIndex;
    /**
     * Nine signed steps of -1 or 1.
     */
    public static final byte[] directionDeltas = new byte[]{-1, 1, 1, -1, -1, 1, 1, 1, 1};
    
    static {
        String[] names = new String[]{"", "街巷", "沙漠", "森林", "基地"};
        defaultIndex = 5;
        
        // 22 rows of five values; row 0 is all zeros, and every other row starts with 1 or 2.
        itemTable = new int[][]{{0, 0, 0, 0, 0}, {1, 1, 1, 0, 5}, {1, 1, 2, 1, 6}, {1, 1, 1, 2, 7}, {1, 1, 3, 3, 8}, {2, 1, 1, 4, 1}, {2, 1, 2, 5, 2}, {2, 1, 1, 6, 3}, {2, 1, 3, 7, 4}, {1, 2, 1, 17, 14}, {1, 2, 0, 18, 15}, {1, 2, 0, 19, 16}, {1, 2, 0, 20, 17}, {1, 2, 0, 21, 18}, {2, 2, 1, 22, 5}, {2, 2, 0, 23, 6}, {2, 2, 0, 24, 7}, {2, 2, 0, 25, 8}, {2, 2, 0, 26, 9}, {1, 2, 0, 33, 14}, {1, 2, 0, 34, 17}, {1, 1, 2, 33, 5}};
        // Row 0 is empty; rows 1 to 9 hold 3, 3, 2, 2, 4, 3, 3, 3 and 2 groups of five values, so
        // a reader must step through a row five at a time.
        linkTable = new int[][]{{}, 
        {8, 1, 6, 0, 0, 9, 1, 7, 0, 0, 10, 1, 8, 0, 0}, 
        {11, 3, 0, 1, 0, 12, 3, 1, 1, 0, 13, 1, 5, 0, 0}, 
        {14, 7, 0, 0, 0, 15, 1, 5, 0, 0}, 
        {16, 4, 0, 0, 0, 15, 1, 5, 0, 0}, 
        {30, 1, 19, 0, 0, 8, 1, 16, 0, 0, 32, 1, 18, 0, 0, 31, 1, 17, 0, 0}, 
        {11, 3, 0, 2, 0, 12, 3, 1, 2, 0, 13, 1, 14, 0, 0}, 
        {11, 3, 0, 3, 0, 12, 3, 1, 3, 0, 13, 1, 14, 0, 0}, 
        {27, 7, 1, 1, 0, 28, 1, 20, 0, 0, 15, 1, 14, 0, 0}, 
        {16, 4, 10, 0, 0, 29, 1, 14, 0, 0}};
    }
}
