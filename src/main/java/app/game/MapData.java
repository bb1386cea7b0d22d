/*
 * Holds static lookup tables of integers and strings plus two groups of small integer codes. The
 * class has no methods, so every lookup and bounds check happens in the code that indexes these
 * arrays. Most tables have four outer entries. In several of them the first three entries are
 * identical and the last one differs; in tileGrid it is entries 1 and 2 that match. A few tables
 * have a different outer count: spriteTable has three, exitButtons one and itemRows five.
 * routeTable alone is non-final and starts null.
 */
package app.game;

public class MapData {
    /**
     * Four consecutive codes from 0 to 3. tileGrid cells hold values up to 19, so grid cells are
     * not limited to these four codes.
     */
    static final int tileGround = 0;

    static final int tileRoad = 1;

    static final int tileHouse = 2;

    static final int tileDoor = 3;

    /**
     * Three consecutive codes from 0 to 2. They overlap in value with the tile codes above, so an
     * int alone does not tell which group it came from.
     */
    static final int modeNormal = 0;

    static final int modeMedium = 1;

    static final int modeHard = 2;

    /**
     * Image file names, one per outer position; positions 0 to 2 share one file and position 3
     * uses another.
     */
    static final String[] backgroundImages = new String[] {
            "mapbg1.png", "mapbg1.png", "mapbg1.png", "mapbg4.png"
    };

    /**
     * Four names in the same position order as backgroundImages; the first three are equal and
     * only position 3 differs, the same pattern as backgroundImages.
     */
    static final String[] areaNames = new String[] {
            "街巷", "街巷", "街巷", "基地"
    };

    /**
     * Four rows of twenty names each. Index 0 of every row is an empty string, and row 3 also has
     * one at index 19, so a lookup there yields no text. Rows 0 to 2 are identical, and their
     * non-empty slots run from 1 to 19, the same range as the cell values in tileGrid grids 1 and
     * 2.
     */
    static final String[][] placeNames = new String[][] {
            {
                    "",
                    "街道",
                    "街道",
                    "公路",
                    "街道",
                    "小屋",
                    "空地",
                    "街道",
                    "住宅",
                    "商店",
                    "邮局",
                    "公园",
                    "大楼",
                    "游乐园",
                    "公路",
                    "公路",
                    "医院",
                    "医院",
                    "街道",
                    "街道"
            }, {
                    "",
                    "街道",
                    "街道",
                    "公路",
                    "街道",
                    "小屋",
                    "空地",
                    "街道",
                    "住宅",
                    "商店",
                    "邮局",
                    "公园",
                    "大楼",
                    "游乐园",
                    "公路",
                    "公路",
                    "医院",
                    "医院",
                    "街道",
                    "街道"
            }, {
                    "",
                    "街道",
                    "街道",
                    "公路",
                    "街道",
                    "小屋",
                    "空地",
                    "街道",
                    "住宅",
                    "商店",
                    "邮局",
                    "公园",
                    "大楼",
                    "游乐园",
                    "公路",
                    "公路",
                    "医院",
                    "医院",
                    "街道",
                    "街道"
            }, {
                    "",
                    "空地",
                    "通道",
                    "通道",
                    "通道",
                    "通道",
                    "兵营",
                    "通道",
                    "兵工厂",
                    "兵工厂",
                    "兵工厂",
                    "兵工厂",
                    "指挥所",
                    "兵工厂",
                    "兵工厂",
                    "兵工厂",
                    "兵工厂",
                    "通道",
                    "通道",
                    ""
            }
    };

    /**
     * Holds 19 at every position. That equals the highest cell value in tileGrid grids 1 and 2 and
     * the last index of each placeNames row.
     */
    static final int[] stageTileCount = new int[] {
            19, 19, 19, 19
    };

    /**
     * Four grids indexed [grid][row][column]; grids 0 to 2 have 9 rows, grid 3 has 10, and every
     * row has 11 columns. Grid 0 is all 6 except for column 5 of rows 3 to 5, which hold 5. Grids
     * 1 and 2 are identical: column 5 is 3 in every row except row 3, which is 14 all across with
     * 15 where it crosses column 5. Grid 3 uses values 1 to 18.
     */
    static final int[][][] tileGrid = new int[][][] {
            {
                    {
                            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6
                    }, {
                            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6
                    }, {
                            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6
                    }, {
                            6, 6, 6, 6, 6, 5, 6, 6, 6, 6, 6
                    }, {
                            6, 6, 6, 6, 6, 5, 6, 6, 6, 6, 6
                    }, {
                            6, 6, 6, 6, 6, 5, 6, 6, 6, 6, 6
                    }, {
                            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6
                    }, {
                            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6
                    }, {
                            6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6
                    }
            }, {
                    {
                            1, 1, 2, 1, 1, 3, 1, 1, 1, 4, 1
                    }, {
                            5, 6, 7, 8, 9, 3, 6, 6, 10, 7, 11
                    }, {
                            12, 10, 7, 6, 10, 3, 12, 9, 5, 7, 13
                    }, {
                            14, 14, 14, 14, 14, 15, 14, 14, 14, 14, 14
                    }, {
                            13, 11, 7, 12, 5, 3, 6, 16, 17, 6, 11
                    }, {
                            9, 5, 7, 6, 8, 3, 1, 1, 18, 11, 6
                    }, {
                            11, 7, 7, 6, 6, 3, 10, 13, 7, 6, 6
                    }, {
                            6, 19, 2, 1, 1, 3, 12, 13, 7, 6, 12
                    }, {
                            6, 6, 7, 6, 6, 3, 6, 6, 7, 8, 5
                    }
            }, {
                    {
                            1, 1, 2, 1, 1, 3, 1, 1, 1, 4, 1
                    }, {
                            5, 6, 7, 8, 9, 3, 6, 6, 10, 7, 11
                    }, {
                            12, 10, 7, 6, 10, 3, 12, 9, 5, 7, 13
                    }, {
                            14, 14, 14, 14, 14, 15, 14, 14, 14, 14, 14
                    }, {
                            13, 11, 7, 12, 5, 3, 6, 16, 17, 6, 11
                    }, {
                            9, 5, 7, 6, 8, 3, 1, 1, 18, 11, 6
                    }, {
                            11, 7, 7, 6, 6, 3, 10, 13, 7, 6, 6
                    }, {
                            6, 19, 2, 1, 1, 3, 12, 13, 7, 6, 12
                    }, {
                            6, 6, 7, 6, 6, 3, 6, 6, 7, 8, 5
                    }
            }, {
                    {
                            5, 4, 4, 4, 4, 5, 4, 5, 4, 4, 4
                    }, {
                            2, 8, 9, 10, 11, 2, 12, 2, 12, 12, 1
                    }, {
                            2, 13, 14, 15, 16, 2, 1, 2, 1, 1, 1
                    }, {
                            2, 1, 3, 4, 4, 7, 1, 2, 1, 6, 1
                    }, {
                            2, 1, 2, 12, 1, 1, 1, 2, 1, 1, 1
                    }, {
                            2, 1, 2, 1, 1, 1, 1, 2, 8, 11, 1
                    }, {
                            2, 6, 2, 1, 1, 1, 1, 2, 13, 16, 1
                    }, {
                            2, 1, 2, 8, 9, 10, 11, 18, 4, 4, 4
                    }, {
                            2, 6, 2, 13, 14, 15, 16, 1, 1, 6, 2
                    }, {
                            17, 4, 17, 4, 4, 4, 4, 4, 4, 4, 17
                    }
            }
    };

    /**
     * Matches areaNames at positions 0 to 2 but holds a different name at position 3.
     */
    static final String[] sceneBackgrounds = new String[] {
            "街巷", "街巷", "街巷", "沙漠"
    };

    /**
     * Four groups of three-value rows; groups 0 and 1 have three rows, and groups 2 and 3 have
     * five. In groups 1 to 3 the first value of each row equals its row index. Group 0's first
     * values are 0, 3 and 4, so there the first value and the row position differ.
     */
    static final int[][][] transitionTable = new int[][][] {
            {
                    {
                            0, 4, 5
                    }, {
                            3, 4, 4
                    }, {
                            4, 4, 6
                    }
            }, {
                    {
                            0, 2, 1
                    }, {
                            1, 1, 3
                    }, {
                            2, 2, 5
                    }
            }, {
                    {
                            0, 4, 3
                    }, {
                            1, 1, 0
                    }, {
                            2, 2, 1
                    }, {
                            3, 2, 5
                    }, {
                            4, 3, 6
                    }
            }, {
                    {
                            0, 1, 3
                    }, {
                            1, 1, 0
                    }, {
                            2, 4, 4
                    }, {
                            3, 2, 5
                    }, {
                            4, 3, 6
                    }
            }
    };

    /**
     * Four groups of three-value rows, with 2, 3, 6 and 9 rows. Groups 2 and 3 are not ordered by
     * their first value (for example, 13 comes before 12 in group 2), so code cannot assume sorted
     * rows.
     */
    static final int[][][] npcTable = new int[][][] {
            {
                    {
                            14, 6, 4
                    }, {
                            15, 7, 5
                    }
            }, {
                    {
                            5, 9, 1
                    }, {
                            9, 8, 6
                    }, {
                            13, 9, 2
                    }
            }, {
                    {
                            6, 9, 4
                    }, {
                            7, 6, 0
                    }, {
                            8, 8, 6
                    }, {
                            10, 7, 8
                    }, {
                            13, 7, 5
                    }, {
                            12, 8, 7
                    }
            }, {
                    {
                            5, 9, 2
                    }, {
                            6, 9, 4
                    }, {
                            7, 6, 0
                    }, {
                            8, 8, 7
                    }, {
                            10, 7, 8
                    }, {
                            13, 7, 9
                    }, {
                            9, 10, 6
                    }, {
                            11, 6, 2
                    }, {
                            12, 7, 5
                    }
            }
    };

    /**
     * Three groups of seven-value rows, with 2, 5 and 7 rows. Values 1 to 4 of each row follow one
     * of two runs per group: 26,10,5,4 or 24,9,3,3 in groups 0 and 1, and 32,14,6,4 or 30,13,5,3
     * in group 2. Rows whose first value is 7 always take the smaller run; rows starting with 5 or
     * 6 take the larger one.
     */
    static final int[][][] spriteTable = new int[][][] {
            {
                    {
                            5, 26, 10, 5, 4, 6, 5
                    }, {
                            6, 26, 10, 5, 4, 4, 9
                    }
            }, {
                    {
                            5, 26, 10, 5, 4, 1, 11
                    }, {
                            6, 26, 10, 5, 4, 7, 8
                    }, {
                            5, 26, 10, 5, 4, 10, 4
                    }, {
                            7, 24, 9, 3, 3, 2, 12
                    }, {
                            7, 24, 9, 3, 3, 11, 3
                    }
            }, {
                    {
                            5, 32, 14, 6, 4, 4, 7
                    }, {
                            6, 32, 14, 6, 4, 12, 12
                    }, {
                            5, 32, 14, 6, 4, 14, 6
                    }, {
                            7, 30, 13, 5, 3, 3, 9
                    }, {
                            7, 30, 13, 5, 3, 14, 12
                    }, {
                            7, 30, 13, 5, 3, 16, 7
                    }, {
                            6, 32, 14, 6, 4, 15, 13
                    }
            }
    };

    /**
     * Resource names given without a file extension, unlike backgroundImages. Groups 0 to 2 hold
     * the same three names and group 3 holds four, so the inner length depends on the group.
     */
    static final String[][] mapImageNames = new String[][] {
            {
                    "map1_1", "map1_2", "map1_3"
            }, {
                    "map1_1", "map1_2", "map1_3"
            }, {
                    "map1_1", "map1_2", "map1_3"
            }, {
                    "map2_1", "map2_2", "map2_3", "map2_4"
            }
    };

    /**
     * One four-value row per group. The second value steps 0, -60, -120 over groups 0 to 2 and
     * stays at -120 in group 3. The last value is 196, except 45 in group 3.
     */
    static final int[][][] spawnPoints = new int[][][] {
            {
                    {
                            0, 0, 0, 196
                    }
            }, {
                    {
                            0, -60, 0, 196
                    }
            }, {
                    {
                            0, -120, 0, 196
                    }
            }, {
                    {
                            0, -120, 0, 45
                    }
            }
    };

    /**
     * One four-value row per group, each with a leading 1. The second value steps 0, -40, -80 and
     * returns to 0 in group 3, where the last two values also change from 117, 162 to 33, 110.
     */
    static final int[][][] doorRects = new int[][][] {
            {
                    {
                            1, 0, 117, 162
                    }
            }, {
                    {
                            1, -40, 117, 162
                    }
            }, {
                    {
                            1, -80, 117, 162
                    }
            }, {
                    {
                            1, 0, 33, 110
                    }
            }
    };

    /**
     * Same shape as doorRects but with a leading 2. Groups 0 to 2 share 117, 176 as the last two
     * values, and group 3 uses 55, 81.
     */
    static final int[][][] menuButtons = new int[][][] {
            {
                    {
                            2, 0, 117, 176
                    }
            }, {
                    {
                            2, -20, 117, 176
                    }
            }, {
                    {
                            2, -10, 117, 176
                    }
            }, {
                    {
                            2, -30, 55, 81
                    }
            }
    };

    /**
     * Has a single group with a leading 3, so only outer index 0 exists, unlike the four-group
     * tables beside it.
     */
    static final int[][][] exitButtons = new int[][][] {
            {
                    {
                            3, 0, 75, 176
                    }
            }
    };

    /**
     * Four identical pairs of 25 and 2.
     */
    static final int[][] mapSize = new int[][] {
            {
                    25, 2
            }, {
                    25, 2
            }, {
                    25, 2
            }, {
                    25, 2
            }
    };

    /**
     * One amount per position: 700 everywhere except 750 at position 1.
     */
    static final int[] moneyPerLevel = new int[] {
            700, 750, 700, 700
    };

    /**
     * Five groups of two nine-value rows, one group more than most tables here. In every group the
     * first row starts with 0. The second row starts with 690, or 732 in group 1, and its value at
     * index 6 runs 3, 5, 6, 7, 8 across the groups.
     */
    static final int[][][] itemRows = new int[][][] {
            {
                    {
                            0, 47, 6, 47, 1, 2, 3, 0, 0
                    }, {
                            690, 47, 6, 47, 0, 1, 3, 0, 0
                    }
            }, {
                    {
                            0, 47, 6, 47, 1, 2, 0, 1, 0
                    }, {
                            732, 47, 6, 47, 0, 1, 5, 0, 0
                    }
            }, {
                    {
                            0, 47, 6, 47, 1, 2, 0, 1, 0
                    }, {
                            690, 47, 6, 47, 0, 1, 6, 0, 0
                    }
            }, {
                    {
                            0, 47, 6, 47, 1, 2, 0, 1, 0
                    }, {
                            690, 47, 6, 47, 0, 1, 7, 0, 0
                    }
            }, {
                    {
                            0, 47, 6, 47, 1, 2, 0, 1, 0
                    }, {
                            690, 47, 6, 47, 0, 1, 8, 0, 0
                    }
            }
    };

    /**
     * Four groups of four-value rows, with 4, 4, 6 and 7 rows. Every row starts with 0 and has 1
     * or 2 as its second value. The third value rises strictly within each group, from 80 up to
     * 520 in group 0 and up to 640 in the others.
     */
    static final int[][][] hotspotTable = new int[][][] {
            {
                    {
                            0, 1, 80, 80
                    }, {
                            0, 1, 255, 70
                    }, {
                            0, 2, 340, 60
                    }, {
                            0, 1, 520, 90
                    }
            }, {
                    {
                            0, 1, 150, 60
                    }, {
                            0, 2, 280, 50
                    }, {
                            0, 1, 490, 40
                    }, {
                            0, 2, 640, 66
                    }
            }, {
                    {
                            0, 1, 150, 60
                    }, {
                            0, 2, 270, 40
                    }, {
                            0, 1, 390, 40
                    }, {
                            0, 2, 490, 66
                    }, {
                            0, 1, 590, 60
                    }, {
                            0, 2, 640, 66
                    }
            }, {
                    {
                            0, 1, 150, 60
                    }, {
                            0, 2, 205, 40
                    }, {
                            0, 1, 300, 40
                    }, {
                            0, 2, 370, 80
                    }, {
                            0, 1, 480, 70
                    }, {
                            0, 2, 570, 66
                    }, {
                            0, 2, 640, 60
                    }
            }
    };

    /**
     * Has no initializer, so it is null until other code assigns it; indexing it before that
     * throws a NullPointerException.
     */
    static int[][] routeTable;
}
