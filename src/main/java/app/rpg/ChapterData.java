/*
 * Static tables with no methods, so whatever StoryScreen assigns here stays shared by all of its
 * instances until it is assigned again.
 */
package app.rpg;

/**
 * Chapter tables shared by StoryScreen. activeRecords holds the five-int records of the chapter
 * being played and textRows the choice rows. Chapter 0 takes defaultRecords, its text coming from
 * GameCanvas.getText; no flow opens it, so it holds only record 0, and no chapter has choices.
 */
final class ChapterData {
    /**
     * Starts null, so a chapter must be loaded before anything indexes it; the same holds for
     * textRows.
     */
    static int[][] activeRecords;
    static int[][] textRows;
    static int[][] defaultRecords = {{0, 0, 0, 0, 0}};
    static int[][] defaultTextRows = {};
    static int columnCount = 1;
    static int[] choiceOffsets = {0, 0};
}
