/*
 * Holds static lookup data as int, byte and string arrays plus named int constants, built in two
 * static initializers that run in textual order when the class is first used. The int tables are
 * indexed by row number, each row holding fixed-width entries. The constants give names to small
 * indices, each equal to the number in its name, so SPRITE_21 is 21 and SPAWN_8 is 8.
 */
package app.game;

public class TerrainTable {
   public static final String[] terrainNames;
   /**
    * Constants with different prefixes share values, e.g. MODE_1, UNIT_1, OPTION_1, ACTION_1,
    * LAYER_1 and SPAWN_1 are all 1, so a value alone does not say which group it belongs to.
    */
   public static final int MODE_0 = 0;
   public static final int MODE_1 = 1;
   public static final int MODE_6 = 6;
   public static final int MODE_3 = 3;
   public static final int MODE_7 = 7;
   public static final int UNIT_3 = 3;
   public static final int UNIT_0 = 0;
   public static final int UNIT_5 = 5;
   public static final int SPRITE_21 = 21;
   public static final int SPRITE_4 = 4;
   public static final int ACTION_7 = 7;
   public static final int SPAWN_8 = 8;
   public static final int SPRITE_33 = 33;
   public static final int SPRITE_7 = 7;
   public static final int SPRITE_31 = 31;
   public static final int SPRITE_10 = 10;
   public static final int SPRITE_14 = 14;
   public static final int SPRITE_12 = 12;
   public static final int SPRITE_9 = 9;
   public static final int SPRITE_34 = 34;
   public static final int SPRITE_22 = 22;
   public static final int ACTION_4 = 4;
   public static final int SPRITE_30 = 30;
   public static final int SPRITE_15 = 15;
   public static final int SPRITE_26 = 26;
   public static final int SPRITE_32 = 32;
   public static final int OPTION_2 = 2;
   public static final int SPAWN_4 = 4;
   public static final int SPAWN_2 = 2;
   public static final int SPRITE_0 = 0;
   public static final int ACTION_3 = 3;
   public static final int LAYER_2 = 2;
   public static final int SPAWN_9 = 9;
   public static final int SPRITE_5 = 5;
   public static final int SPRITE_8 = 8;
   public static final int SPRITE_17 = 17;
   public static final int SPRITE_11 = 11;
   public static final int SPAWN_6 = 6;
   public static final int SPRITE_16 = 16;
   public static final int SPRITE_24 = 24;
   public static final int LAYER_1 = 1;
   public static final int UNIT_7 = 7;
   public static final int UNIT_8 = 8;
   public static final int UNIT_21 = 21;
   public static final int MODE_4 = 4;
   public static final int SPRITE_25 = 25;
   public static final int OPTION_1 = 1;
   public static final int SPAWN_5 = 5;
   public static final int SPAWN_1 = 1;
   public static final int SPRITE_27 = 27;
   public static final int SPRITE_6 = 6;
   public static final int SPRITE_23 = 23;
   public static final int MODE_2 = 2;
   public static final int SPRITE_13 = 13;
   public static final int SPRITE_19 = 19;
   public static final int ACTION_2 = 2;
   public static final int UNIT_19 = 19;
   public static final int SPAWN_7 = 7;
   public static final int SPRITE_20 = 20;
   public static final int OPTION_0 = 0;
   public static final int ACTION_1 = 1;
   public static final int UNIT_20 = 20;
   public static final int UNIT_14 = 14;
   public static final int UNIT_16 = 16;
   public static final int UNIT_9 = 9;
   public static final int UNIT_2 = 2;
   public static final int ACTION_6 = 6;
   public static final int SPRITE_18 = 18;
   public static final int UNIT_1 = 1;
   public static final int UNIT_12 = 12;
   public static final int UNIT_10 = 10;
   public static final int SPAWN_3 = 3;
   public static final int SPRITE_28 = 28;
   public static final int UNIT_4 = 4;
   public static final int LAYER_3 = 3;
   public static final int UNIT_15 = 15;
   public static final int ACTION_5 = 5;
   public static final int UNIT_13 = 13;
   public static final int UNIT_6 = 6;
   public static final int SPRITE_29 = 29;
   public static final int UNIT_11 = 11;
   public static final int UNIT_18 = 18;
   public static final int MODE_5 = 5;
   public static final int UNIT_17 = 17;
   /**
    * Nine sign values, each -1 or 1, so multiplying by an entry either keeps or flips a quantity's
    * sign.
    */
   public static final byte[] stepSigns;
   static int[][] terrainFlags;
   static int[][] unitTable;
   static int[][] cellTable;
   static int[][] spawnTable;
   static byte defaultLevel;

   static {
      // 22 rows of exactly 5 ints each, with row 0 all zeros, so any column 0 to 4 is valid for
      // every row; adding a column means extending every row.
      terrainFlags = new int[][]{{0, 0, 0, 0, 0}, {1, 1, 1, 0, 5}, {1, 1, 2, 1, 6}, {1, 1, 1, 2, 7}, {1, 1, 3, 3, 8}, {2, 1, 1, 4, 1}, {2, 1, 2, 5, 2}, {2, 1, 1, 6, 3}, {2, 1, 3, 7, 4}, {1, 2, 1, 17, 14}, {1, 2, 0, 18, 15}, {1, 2, 0, 19, 16}, {1, 2, 0, 20, 17}, {1, 2, 0, 21, 18}, {2, 2, 1, 22, 5}, {2, 2, 0, 23, 6}, {2, 2, 0, 24, 7}, {2, 2, 0, 25, 8}, {2, 2, 0, 26, 9}, {1, 2, 0, 33, 14}, {1, 2, 0, 34, 17}, {1, 1, 2, 33, 5}};
      defaultLevel = 5;
      // Row 0 is empty and rows 1 to 9 hold 10, 15 or 20 ints, read as records of 5; e.g. row 3
      // holds {14, 7, 0, 0, 0} and {15, 1, 5, 0, 0}. Any new row must keep its length a multiple
      // of 5.
      spawnTable = new int[][]{new int[0], {8, 1, 6, 0, 0, 9, 1, 7, 0, 0, 10, 1, 8, 0, 0}, {11, 3, 0, 1, 0, 12, 3, 1, 1, 0, 13, 1, 5, 0, 0}, {14, 7, 0, 0, 0, 15, 1, 5, 0, 0}, {16, 4, 0, 0, 0, 15, 1, 5, 0, 0}, {30, 1, 19, 0, 0, 8, 1, 16, 0, 0, 32, 1, 18, 0, 0, 31, 1, 17, 0, 0}, {11, 3, 0, 2, 0, 12, 3, 1, 2, 0, 13, 1, 14, 0, 0}, {11, 3, 0, 3, 0, 12, 3, 1, 3, 0, 13, 1, 14, 0, 0}, {27, 7, 1, 1, 0, 28, 1, 20, 0, 0, 15, 1, 14, 0, 0}, {16, 4, 10, 0, 0, 29, 1, 14, 0, 0}};
   }

   static {
      // Five entries, with index 0 as a placeholder so the four names sit at indices 1 to 4.
      terrainNames = new String[]{"", "街巷", "沙漠", "森林", "基地"};
      stepSigns = new byte[]{-1, 1, 1, -1, -1, 1, 1, 1, 1};
   }
}
