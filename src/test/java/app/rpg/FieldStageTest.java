/*
 * Drives PlayScene frame by frame from the test: frame sets the held keys and calls update, and
 * each test reads the player box, essence and the returned screen byte. quiet switches every enemy
 * to kind 0 so walks meet no patrol, and touch places the player over an enemy to test contact.
 * The last test runs the real loop through GameKit instead.
 */
package app.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldStageTest {
    /**
     * frame sets keysHeld to exactly these bits, so any key not listed is released.
     */
    static final int UP = 1024;
    static final int DOWN = 16384;
    static final int LEFT = 2048;
    static final int RIGHT = 8192;

    /** The field stage as changeScreen(7) opens it, ticked by the test. */
    private static PlayScene open(int level) {
        GameCanvas canvas = GameKit.idleCanvas();
        // No loop ticks this canvas, so the scene moves only on frame calls.
        return new PlayScene(canvas, level, 0);
    }

    /** Enemies of kind 0 stand aside, so walking tests meet none. */
    private static PlayScene quiet(int level) {
        PlayScene field = open(level);
        for (int i = 0; i < field.enemies.length; i++) {
            field.enemies[i].kind = 0;
        }
        return field;
    }

    private static byte frame(PlayScene field, int keys) {
        field.game.tick++;
        // Assigns rather than ORs, so 0 releases every key.
        field.game.keysHeld = keys;
        return field.update();
    }

    private static void touch(PlayScene field, Enemy enemy) {
        field.playerBox.x = enemy.body.x;
        // Lines up the bottom edges at the enemy's x, so the two boxes overlap.
        field.playerBox.y = enemy.body.y + enemy.body.height - field.playerBox.height;
    }

    @Test
    public void walkingStaysInsideTheBandAndTheStage() {
        PlayScene field = quiet(0);
        int x = field.playerBox.x;
        frame(field, RIGHT);
        // Walking moves 4 pixels a tick.
        assertEquals(x + 4, field.playerBox.x);
        for (int i = 0; i < 20; i++) {
            frame(field, UP);
        }
        // Up stops at the band's upper bound above groundY, down stops with the box's bottom at
        // the lower bound, and left stops at x 0.
        assertEquals(field.groundY - StageTables.stageBounds[0][0], field.playerBox.y);
        for (int i = 0; i < 20; i++) {
            frame(field, DOWN);
        }
        assertEquals(field.groundY - StageTables.stageBounds[0][1] - field.playerBox.height, field.playerBox.y);
        for (int i = 0; i < 20; i++) {
            frame(field, LEFT);
        }
        assertEquals(0, field.playerBox.x);
    }

    @Test
    public void aSecondTapWithinThreeTicksDashes() {
        PlayScene field = quiet(0);
        int x = field.playerBox.x;
        frame(field, RIGHT);
        frame(field, 0);
        frame(field, RIGHT);
        // The second tap comes 2 ticks after the first and dashes at 8, so 4 + 8 = 12.
        assertEquals("4 then 8", x + 12, field.playerBox.x);
        frame(field, RIGHT);
        assertEquals("the dash lasts while held", x + 20, field.playerBox.x);
        for (int i = 0; i < 4; i++) {
            frame(field, 0);
        }
        // After 4 idle ticks the gap is over 3, so the tap walks: 20 + 4 = 24.
        frame(field, RIGHT);
        assertEquals("a late tap walks", x + 24, field.playerBox.x);
    }

    @Test
    public void disguiseNeedsFiveJingYuanAndKeepsPatrolsOff() {
        PlayScene field = open(0);
        field.game.essence = 4;
        // Key 32768 asks for the disguise; with fewer than 5 精元 nothing is spent and nothing
        // changes.
        frame(field, 32768);
        assertEquals(4, field.game.essence);
        assertFalse(field.disguised);
        assertEquals(30, PlayScene.boxSize[1]);
        field.game.essence = 5;
        // At 5 the whole 5 is spent and the size goes from 30 to 32; boxSize is static, so every
        // scene sees it.
        frame(field, 32768);
        assertEquals(0, field.game.essence);
        assertTrue(field.disguised);
        assertEquals(32, PlayScene.boxSize[1]);
        touch(field, field.enemies[0]);
        assertEquals("no contact in disguise", 1, frame(field, 0));
        // dispose puts the shared size back for the next scene.
        field.dispose();
        assertEquals("the next stage draws the normal sprite", 30, PlayScene.boxSize[1]);
    }

    @Test
    public void eachExitOpensTheNextChapterAndGivesTwoJingYuanOnce() {
        int[] chapters = {3, 5, 6, 7};
        for (int level = 0; level < 4; level++) {
            PlayScene field = quiet(level);
            field.game.essence = 1;
            // Starts 30 px left of the exit; at 4 px a tick the exit lies within the 10-tick cap.
            field.playerBox.x = StageTables.stageEvents[level][1][0] - 30;
            byte next = 1;
            for (int i = 0; i < 10 && next == 1; i++) {
                next = frame(field, RIGHT);
            }
            assertEquals(3, next);
            assertEquals(chapters[level], field.game.selectedIndex);
            assertEquals(5, field.game.storyMode);
            // 1 + 2 = 3, and the next frame pays nothing more.
            assertEquals(3, field.game.essence);
            assertEquals(3, frame(field, 0));
            assertEquals("only once", 3, field.game.essence);
        }
    }

    @Test
    public void touchingAPatrolFailsTheMissionAndConfirmReturnsToTheMainMenu() {
        GameCanvas canvas = GameKit.fieldStage();
        PlayScene field = canvas.playScene;
        assertNotNull("the field stage opened", field);
        touch(field, field.enemies[0]);
        // Screen 11 is the failure screen: the scene is dropped and the left soft key is labelled
        // 确定, and fire goes back to screen 2 with the title menu in state 5.
        GameKit.waitScreen(canvas, 11);
        assertNull(canvas.playScene);
        assertEquals("确定", canvas.leftText);
        GameKit.fire(canvas);
        GameKit.waitScreen(canvas, 2);
        assertEquals(5, GameCanvas.titleMenu.state);
    }
}
