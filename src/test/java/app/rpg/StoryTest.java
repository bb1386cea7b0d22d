/*
 * Drives the story flow in two ways. New game, training, continue and the overwrite prompt go
 * through GameKit key presses on a launched MIDlet. The chapter tests build a StoryScreen by hand
 * on an idle canvas and tick update() themselves, feeding a key mask before each call. They read
 * update's return value as the next screen state, where 1 means stay on the story.
 */
package app.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class StoryTest {

    /**
     * Blocks until the story screen is showing (screenState 3) and has finished initializing. It
     * also waits until currentRecord is the very array activeRecords[record], matched by identity
     * as assertSame does below.
     */
    private static void waitRecord(final GameCanvas canvas, final int record) {
        GameKit.waitFor("record " + record, new GameKit.Check() {
            public boolean done() {
                StoryScreen story = canvas.storyScreen;
                return canvas.screenState == 3 && story != null && !story.initialized
                        && story.currentRecord == ChapterData.activeRecords[record];
            }
        });
    }

    /**
     * The shown text must be the entry of texts that element 3 of the current record picks.
     */
    private static void assertShows(StoryScreen story, int chapter, int record) {
        assertEquals(chapter, story.game.save.chapter);
        assertSame(ChapterData.activeRecords[record], story.currentRecord);
        assertEquals(story.texts.elementAt(story.currentRecord[3]), story.currentText);
    }

    @Test
    public void newGameDecliningTrainingOpensChapterOne() {
        GameCanvas canvas = GameKit.trainingQuestion();
        // Right soft declines training, which goes straight to chapter one and writes the default
        // save.
        GameKit.key(canvas, GameKit.RIGHT_SOFT);
        waitRecord(canvas, 1);
        assertShows(canvas.storyScreen, 1, 1);
        assertTrue("defaults saved", canvas.save.hasSave);
    }

    @Test
    public void newGameAcceptingTrainingShowsTutorialThenTrainingBattle() {
        GameCanvas canvas = GameKit.trainingQuestion();
        GameKit.fire(canvas);
        // Accepting shows the tutorial pages in title menu state 12; each confirm turns a page,
        // and the last one starts the battle (screen 8) with subtitle 0.
        GameKit.waitMenu(GameCanvas.titleMenu, 12);
        String first = canvas.message;
        GameKit.fire(canvas);
        GameKit.waitTicks(canvas, 2);
        assertFalse("second tutorial page", first.equals(canvas.message));
        GameKit.fire(canvas);
        GameKit.waitScreen(canvas, 8);
        assertEquals(0, canvas.subtitleIndex);
        assertEquals("龙", canvas.battleScene.playerUnits[0].label);
    }

    @Test
    public void newGameOverASaveAsksBeforeResetting() {
        GameCanvas canvas = GameKit.launch().canvas;
        canvas.save.hasSave = true;
        canvas.save.chapter = 5;
        canvas.save.save();
        canvas = GameKit.restart().canvas;
        GameMenu menu = GameKit.mainMenu(canvas);
        // With a save the cursor starts on 继续 (see the continue test), so one UP reaches the item
        // that asks before overwriting.
        GameKit.action(canvas, Canvas.UP);
        GameKit.fire(canvas);
        assertTrue("overwrite question", canvas.showDialog);
        // Declining leaves the dialog closed and the saved chapter 5 untouched.
        GameKit.key(canvas, GameKit.RIGHT_SOFT);
        assertFalse(canvas.showDialog);
        assertEquals(5, canvas.save.chapter);
        GameKit.fire(canvas);
        // Accepting this time resets progress before the menu reaches state 11.
        GameKit.key(canvas, GameKit.LEFT_SOFT);
        GameKit.waitMenu(menu, 11);
        assertEquals(1, canvas.save.chapter);
        // Zeroing the field before load() proves that chapter 1 came from the store and not from
        // memory.
        canvas.save.chapter = 0;
        canvas.save.load();
        assertEquals("defaults saved", 1, canvas.save.chapter);
        assertFalse(canvas.save.hasSave);
    }

    @Test
    public void continueResumesTheSavedChapterAndRecord() {
        GameCanvas canvas = GameKit.launch().canvas;
        GameKit.mainMenu(canvas);
        GameKit.action(canvas, Canvas.DOWN);
        GameKit.fire(canvas);
        waitRecord(canvas, 1);
        assertShows(canvas.storyScreen, 1, 1);
        GameKit.fire(canvas);
        GameKit.fire(canvas);
        waitRecord(canvas, 2);
        // Left soft opens the pause menu, whose second item saves and reports 存档完毕.
        GameKit.key(canvas, GameKit.LEFT_SOFT);
        GameKit.action(canvas, Canvas.DOWN);
        GameKit.fire(canvas);
        assertEquals("存档完毕", canvas.message);

        canvas = GameKit.restart().canvas;
        GameMenu menu = GameKit.mainMenu(canvas);
        assertEquals("继续", menu.menuItems[menu.selected]);
        GameKit.fire(canvas);
        waitRecord(canvas, 2);
        assertShows(canvas.storyScreen, 1, 2);
    }

    /** A chapter opened as the battles and field stages hand it over, ticked by the test. */
    private static StoryScreen open(GameCanvas canvas, int chapter) {
        canvas.selectedIndex = chapter;
        canvas.storyMode = 5;
        StoryScreen story = new StoryScreen(canvas);
        canvas.storyScreen = story;
        canvas.screenState = 3;
        // Ticks until no record is queued and initialization is over; the loop has no cap, so a
        // chapter that never settles hangs the test.
        while (story.queuedRecord != 0 || story.initialized) {
            story.update();
        }
        return story;
    }

    /** Confirms until the screen hands over, as the run loop would see it. */
    private static byte playOut(StoryScreen story) {
        // 4096 acts as confirm, as in the pause test; 500 presses bound the run so a chapter that
        // never hands over fails instead of looping.
        for (int i = 0; i < 500; i++) {
            GameKit.press(story.game, 4096);
            byte next = story.update();
            if (next != 1) {
                return next;
            }
        }
        throw new AssertionError("chapter " + story.game.save.chapter + " never ends");
    }

    @Test(timeout = 20000)
    public void storyTextWrapsWithinTheWidthAndTheNameGoesInOnce() {
        GameKit.launch();
        Font f = GameConstants.font;
        String[] texts = {"一二三四五\n六", "1111111111一二三四五六七"};
        // The first width is one pixel short of five CJK glyphs, so 一二三四五 must break; the second
        // is exactly ten digits wide.
        int[] widths = {f.stringWidth("一二三四五") - 1, f.stringWidth("1111111111")};
        for (int t = 0; t < texts.length; t++) {
            Vector lines = TextRenderer.wrapText(texts[t], f, widths[t], " ,:");
            for (int i = 0; i < lines.size(); i++) {
                assertTrue(lines.elementAt(i) + " fits", f.stringWidth((String) lines.elementAt(i)) <= widths[t]);
            }
        }
        // The replacement itself contains %char%, yet the name goes in once: %char%到了 becomes
        // 阿%char%到了, so inserted text is not scanned again.
        assertEquals("阿%char%到了", TextRenderer.replaceAll("%char%到了", "%char%", "阿%char%"));
    }

    @Test
    public void confirmCompletesThePageThenTurnsItThenMovesToTheNextRecord() {
        GameCanvas canvas = GameKit.idleCanvas();
        StoryScreen story = open(canvas, 3);
        story.update();
        assertFalse("typing", story.lineDone);
        // A press of 32 while typing fills the page at once; a second press and two updates move
        // on to record 2.
        GameKit.press(canvas, 32);
        story.update();
        assertTrue("page completed at once", story.lineDone);
        GameKit.press(canvas, 32);
        story.update();
        story.update();
        assertShows(story, 3, 2);
        assertTrue("record 2 takes more than one page", story.lines.size() > 2);
        // On this longer record the same two presses first complete the page, then turn it:
        // lineOffset becomes 2 and typing restarts, still on record 2.
        GameKit.press(canvas, 32);
        story.update();
        assertTrue(story.lineDone);
        assertEquals(1, story.lineIndex);
        GameKit.press(canvas, 32);
        story.update();
        assertFalse(story.lineDone);
        assertEquals("next page", 2, story.lineOffset);
        assertShows(story, 3, 2);
    }

    @Test
    public void chapterEndsOpenTheBattleTheFieldStageOrTheTitle() {
        GameCanvas canvas = GameKit.idleCanvas();
        int[] battles = {1, 3, 7};
        for (int i = 0; i < battles.length; i++) {
            // Battle chapters 1, 3 and 7 return screen 8 with subtitleIndex 1, 2 and 3 in turn.
            assertEquals(8, playOut(open(canvas, battles[i])));
            assertEquals("subtitleIndex of chapter " + battles[i], i + 1, canvas.subtitleIndex);
        }
        int[] fields = {2, 4, 5, 6};
        for (int i = 0; i < fields.length; i++) {
            // Field chapters 2, 4, 5 and 6 return screen 7 at fieldLevel 0 to 3 and save their own
            // chapter first; chapter 5, for example, gives level 2.
            assertEquals(7, playOut(open(canvas, fields[i])));
            assertEquals("level of chapter " + fields[i], i, canvas.fieldLevel);
            canvas.save.load();
            assertEquals("saved in chapter " + fields[i], fields[i], canvas.save.chapter);
        }
        // Setting hasSave first shows that finishing chapter 8 clears it and writes the defaults
        // before returning to the title (2).
        canvas.save.hasSave = true;
        assertEquals(2, playOut(open(canvas, 8)));
        assertTrue(canvas.ready);
        canvas.save.load();
        assertEquals("defaults saved", 1, canvas.save.chapter);
        assertFalse(canvas.save.hasSave);
    }

    @Test
    public void pauseMenuSavesAndItsQuitAsksThenReturnsToTheTitle() {
        GameCanvas canvas = GameKit.idleCanvas();
        StoryScreen story = open(canvas, 4);
        // 0x20000 opens the pause menu; 16384 then 4096 picks its save item.
        GameKit.press(canvas, 0x20000);
        story.update();
        assertTrue("menu opens", canvas.menuShown);
        GameKit.press(canvas, 16384);
        story.update();
        GameKit.press(canvas, 4096);
        story.update();
        assertEquals("存档完毕", canvas.message);
        canvas.save.chapter = 0;
        canvas.save.load();
        assertEquals(4, canvas.save.chapter);
        // 4096 closes the saved message; 16384 and 4096 then reach quit, which asks whether to
        // save.
        GameKit.press(canvas, 4096);
        story.update();
        assertFalse(canvas.showDialog);
        GameKit.press(canvas, 16384);
        story.update();
        GameKit.press(canvas, 4096);
        story.update();
        assertEquals("退出前是否存档?", canvas.message);
        // 0x40000 answers the question, and update returns 2 for the title.
        GameKit.press(canvas, 0x40000);
        assertEquals("back to the title", 2, story.update());
    }
}
