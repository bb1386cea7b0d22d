/*
 * Drives BattleScene frame by frame from the test, with no game loop, by setting bits in keysHeld
 * and calling draw. The private helpers build on one another: key presses for a single frame,
 * settle ticks until the player may act, cursorTo and choose use both to walk the cursor and pick
 * menu actions, and select and shoot chain those into whole moves. Assertions then read the
 * scene's fields (units, states, menus, messages) after each step. The last test runs the real
 * loop through GameKit instead, with platform key events and waits in place of ticks.
 */
package app.rpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {
    /**
     * Key bit for fire in keysHeld; the direction bits used below are 1024 up, 2048 left, 8192
     * right and 16384 down.
     */
    static final int FIRE = 4096;
    /**
     * Right soft key bit; the tests use it to back out of targeting and to end the turn when its
     * label is shown.
     */
    static final int RIGHT_SOFT = 0x40000;

    /** A battle as changeScreen(8) opens it, ticked by the test, once the cursor has arrived. */
    private static BattleScene open(int stage) {
        // The loop of this canvas has stopped, so the battle moves only when the test calls frame.
        GameCanvas canvas = GameKit.idleCanvas();
        // Set before the scene is built so that the battle picks up this stage.
        canvas.subtitleIndex = stage;
        BattleScene battle = new BattleScene(canvas);
        // On opening, the cursor travels along a path onto the first unit; settling waits for
        // that, so every test starts with the player able to act.
        settle(battle);
        return battle;
    }

    private static byte frame(BattleScene battle) {
        // Advances the clock the scene reads, as the loop would, then draws one frame; the
        // returned byte is the next screen, with 1 meaning stay.
        battle.game.tick++;
        return battle.draw();
    }

    private static byte key(BattleScene battle, int mask) {
        // The mask is held for exactly one frame and then cleared, so each call is one fresh
        // press.
        battle.game.keysHeld |= mask;
        byte next = frame(battle);
        battle.game.keysHeld &= ~mask;
        return next;
    }

    /** Ticks through walks, animations and the enemy turn until the player may act again. */
    private static void settle(BattleScene b) {
        // The bound makes a battle that never goes idle fail the test rather than hang it.
        for (int i = 0; i < 20000; i++) {
            // The battle is idle when no enemy turn runs (state 8, reached on defeat, counts as
            // idle even then), no message or damage timer runs, the cursor is at rest with its
            // path finished, and the state is none of 15, 14 or 7, nor 12 without the menu.
            if (!(b.enemyTurn && b.state != 8 || b.messageTimer > 0 || b.damageTimer > 0
                    || b.cursor.targetX != -1 || b.pathIndex < b.cursorPath.length
                    || b.state == 15 || b.state == 14 || b.state == 7 || b.state == 12 && !b.inMenu)) {
                return;
            }
            frame(b);
        }
        fail("the battle never settles");
    }

    private static void cursorTo(BattleScene b, int x, int y) {
        while (b.cursor.tileX != x || b.cursor.tileY != y) {
            // Moves one step per call, closing the column first and then the row; from (4,5) to
            // (5,3) this sends right once, then up twice.
            key(b, b.cursor.tileX < x ? 8192 : b.cursor.tileX > x ? 2048 : b.cursor.tileY < y ? 16384 : 1024);
            // Each step animates, so the next key waits until the cursor has landed.
            settle(b);
        }
    }

    private static int[] actions(BattleScene b) {
        int[] actions = new int[b.menuItems.size()];
        for (int i = 0; i < actions.length; i++) {
            // Element 1 of each entry is the action code the tests choose by: 0 move, 1 shoot, 2
            // finish the unit, 4 end the turn, 5 leave, 6 save, 7 undo, 9 skills, 10 the purchase
            // offer.
            actions[i] = ((byte[]) b.menuItems.elementAt(i))[1];
        }
        return actions;
    }

    /** Moves the menu cursor down to the entry with this action and confirms it. */
    private static void choose(BattleScene b, int action) {
        int[] actions = actions(b);
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == action) {
                // Only down is pressed, one entry per frame, until the cursor sits on the wanted
                // index.
                while (b.menuCursor != i) {
                    key(b, 16384);
                }
                key(b, FIRE);
                // Lets any walk, shot or enemy turn that the choice started finish before the next
                // step.
                settle(b);
                return;
            }
        }
        fail("no action " + action + " in the menu");
    }

    private static void select(BattleScene b, Actor unit) {
        cursorTo(b, unit.tileX, unit.tileY);
        key(b, FIRE);
        // Catches a cursor that landed elsewhere, or a unit that can no longer act.
        assertTrue("menu of " + unit.label, b.inMenu);
    }

    private static void shoot(BattleScene b, Actor target) {
        // Once shoot is chosen, the cursor goes onto the target, fire resolves the shot, and
        // settle waits out the damage display.
        choose(b, 1);
        cursorTo(b, target.tileX, target.tileY);
        key(b, FIRE);
        settle(b);
    }

    private static void endTurnFromSystemMenu(BattleScene b) {
        // Fire on (5,5), an empty cell, opens the system menu instead of a unit menu.
        cursorTo(b, 5, 5);
        key(b, FIRE);
        assertArrayEquals("system menu", new int[] {4, 3, 6, 5}, actions(b));
        choose(b, 4);
        // Ending the turn may ask for confirmation; a second fire accepts it.
        if (b.confirmEndTurn) {
            key(b, FIRE);
        }
        assertTrue(b.enemyTurn);
    }

    @Test
    public void eachBattleLoadsBothSidesFromTheStageTablesOntoTheMap() {
        // For each of stages 0 to 3, checks that the unit counts match the stage rows, that name
        // and hit points come from the character tables through each row's first element, and that
        // every unit lies inside the map.
        for (int stage = 0; stage < 4; stage++) {
            BattleScene b = open(stage);
            Actor[][] sides = {b.playerUnits, b.enemyUnits};
            // Player rows come from stageLinks and enemy rows from stageRoutes.
            int[][][] rows = {StageTables.stageLinks[stage], StageTables.stageRoutes[stage]};
            for (int side = 0; side < 2; side++) {
                assertEquals(rows[side].length, sides[side].length);
                for (int i = 0; i < rows[side].length; i++) {
                    Actor unit = sides[side][i];
                    assertEquals(GameConstants.characterNames[rows[side][i][0]], unit.label);
                    // Column 2 of unitStats is the starting hit points.
                    assertEquals(GameConstants.unitStats[rows[side][i][0]][2], unit.hp);
                    assertTrue(unit.label + " of battle " + stage + " on the map",
                            unit.tileX < b.mapCols && unit.tileY < b.mapRows);
                }
            }
            assertEquals("cursor on the first unit", b.playerUnits[0].tileX, b.cursor.tileX);
            assertEquals(b.playerUnits[0].tileY, b.cursor.tileY);
        }
        // Stage 0 is the training battle, which starts 龙 at (4,5); the tests below rely on that
        // cell.
        BattleScene training = open(0);
        assertEquals("龙", training.playerUnits[0].label);
        assertEquals(4, training.playerUnits[0].tileX);
        assertEquals(5, training.playerUnits[0].tileY);
    }

    @Test
    public void unitMenuOffersShootOnlyWithALiveEnemyInRange() {
        BattleScene b = open(0);
        select(b, b.playerUnits[0]);
        // With the enemy 3 tiles off, 龙's menu has no shoot but does have skills and the offer,
        // while 警员208's reach of 2 puts shoot first.
        assertArrayEquals("龙 is 3 tiles away", new int[] {0, 2, 3, 9, 10}, actions(b));
        choose(b, 3);
        select(b, b.playerUnits[1]);
        assertArrayEquals("警员208 reaches 2 tiles", new int[] {1, 0, 2, 3}, actions(b));
        // Action 3 leaves the unit able to act, as the next select shows.
        choose(b, 3);
        // Zero hit points alone is enough to drop the enemy from the shoot check.
        b.enemyUnits[0].hp = 0;
        select(b, b.playerUnits[1]);
        assertArrayEquals("a dead enemy does not count", new int[] {0, 2, 3}, actions(b));
    }

    @Test
    public void moveFollowsTheMarkedRangeAndThePathAndUndoPutsTheUnitBack() {
        BattleScene b = open(0);
        Actor dragon = b.playerUnits[0];
        select(b, dragon);
        choose(b, 0);
        // State 11 is picking a destination; moveRange is indexed row first, so [4][3] is column
        // 3, row 4.
        assertEquals(11, b.state);
        assertEquals("cost-8 ground is not entered", 0, b.moveRange[4][3]);
        cursorTo(b, 3, 4);
        key(b, FIRE);
        assertEquals("an unmarked cell is refused", 11, b.state);
        cursorTo(b, 4, 6);
        key(b, FIRE);
        assertEquals("a cell held by another unit is refused", 11, b.state);

        // The walk to (5,3) is recorded, each cell once, until the post-move menu opens.
        cursorTo(b, 5, 3);
        assertTrue(b.moveRange[3][5] > 0);
        key(b, FIRE);
        Vector visited = new Vector();
        while (!b.inMenu) {
            String cell = dragon.tileX + "," + dragon.tileY;
            if (!visited.contains(cell)) {
                visited.addElement(cell);
            }
            frame(b);
        }
        // Adds the final cell in case the menu opened in the same frame the unit arrived.
        if (!visited.contains(dragon.tileX + "," + dragon.tileY)) {
            visited.addElement(dragon.tileX + "," + dragon.tileY);
        }
        assertEquals("[4,5, 5,5, 5,4, 5,3]", visited.toString());
        // After a move the menu holds only finish and undo, since no enemy is in reach from (5,3).
        assertArrayEquals("post-move menu", new int[] {2, 7}, actions(b));

        // Undo returns the unit to its start cell and to state 10, still able to act.
        choose(b, 7);
        assertEquals(4, dragon.tileX);
        assertEquals(5, dragon.tileY);
        assertEquals(10, b.state);
        assertTrue("undo leaves the unit to act", dragon.active);

        select(b, dragon);
        choose(b, 0);
        // (6,5) is next to an enemy, so shoot joins the post-move menu.
        cursorTo(b, 6, 5);
        key(b, FIRE);
        settle(b);
        assertArrayEquals("next to an enemy", new int[] {1, 2, 7}, actions(b));
        choose(b, 1);
        // The right soft key backs out of targeting into the same menu, and undo still restores
        // the start cell.
        key(b, RIGHT_SOFT);
        choose(b, 7);
        assertEquals("undo after a cancelled shot", 4, dragon.tileX);
        assertEquals(5, dragon.tileY);
    }

    @Test
    public void shotTakesAttackLessDefenceAtLeastOneAndZeroHpPutsTheUnitOut() {
        BattleScene b = open(0);
        Actor first = b.enemyUnits[0];
        select(b, b.playerUnits[1]);
        shoot(b, first);
        // Damage is attack less the target's defence: 1800 - 100 = 1700, so 3000 hp falls to 1300.
        assertEquals("3000 - (1800 - 100)", 1300, first.hp);
        // A unit that has shot is spent for the turn.
        assertFalse(b.playerUnits[1].active);

        endTurnFromSystemMenu(b);
        settle(b);
        // Each of the two enemy shots does only the 1-point minimum.
        assertEquals("two enemy shots of at least 1 against defence above 100", 2, hpLost(b));

        // At 1000 hp the same 1700 shot would give -700; hit points stop at 0 and the unit goes to
        // state 4.
        first.hp = 1000;
        Actor shooter = b.playerUnits[1];
        select(b, shooter);
        shoot(b, first);
        assertEquals(0, first.hp);
        assertEquals(4, first.state);
        select(b, b.playerUnits[0]);
        choose(b, 0);
        cursorTo(b, first.tileX, first.tileY);
        // Reaching state 12 shows the move onto the fallen unit's cell was accepted, so a unit
        // that is out no longer blocks the map.
        key(b, FIRE);
        assertEquals("the fallen unit's cell is free", 12, b.state);
    }

    @Test
    public void endingTheTurnRunsTheEnemyTurnWhichMovesAndAttacksThenHandsBack() {
        BattleScene b = open(0);
        endTurnFromSystemMenu(b);
        // The message is set as soon as the turn passes; settle then plays the whole enemy turn.
        assertEquals("转入敌人行动回合", b.game.message);
        settle(b);
        assertFalse(b.enemyTurn);
        assertEquals("转入己方行动回合", b.game.message);
        for (int i = 0; i < b.enemyUnits.length; i++) {
            // Each enemy ends at distance 1 from some player unit.
            assertEquals("enemy " + i + " walked up to a unit", 1, nearest(b, b.enemyUnits[i]));
        }
        assertEquals("both attacked", 2, hpLost(b));

        // Finishing every player unit with action 2 leaves none to act.
        for (int i = 0; i < b.playerUnits.length; i++) {
            assertTrue(b.playerUnits[i].active);
            select(b, b.playerUnits[i]);
            choose(b, 2);
        }
        // A further frame is drawn before the soft key label is checked.
        frame(b);
        assertEquals("回合结束", b.game.rightText);
        key(b, RIGHT_SOFT);
        // The soft key ends the turn without the system menu, and the second enemy turn costs two
        // more points.
        assertTrue(b.enemyTurn);
        settle(b);
        assertFalse(b.enemyTurn);
        assertEquals(4, hpLost(b));
    }

    /**
     * Least Manhattan distance from the enemy to any player unit; the 100 only bounds the start.
     */
    private static int nearest(BattleScene b, Actor enemy) {
        int best = 100;
        for (int i = 0; i < b.playerUnits.length; i++) {
            best = Math.min(best, Math.abs(enemy.tileX - b.playerUnits[i].tileX) + Math.abs(enemy.tileY - b.playerUnits[i].tileY));
        }
        return best;
    }

    private static int hpLost(BattleScene b) {
        int lost = 0;
        for (int i = 0; i < b.playerUnits.length; i++) {
            lost += b.playerUnits[i].maxHp - b.playerUnits[i].hp;
        }
        return lost;
    }

    @Test
    public void lastEnemyDownWinsAndHandsOverToTheNextChapter() {
        // Chapter opened after each stage; stage 0 leads to the tutorial end instead, so its entry
        // is never checked.
        int[] chapters = {0, 2, 4, 8};
        for (int stage = 0; stage < 4; stage++) {
            BattleScene b = open(stage);
            // Every enemy but the first drops out, and the first is left on 1 hp one column right
            // of the shooter, so one shot ends the battle.
            for (int i = 1; i < b.enemyUnits.length; i++) {
                b.enemyUnits[i].hp = 0;
            }
            Actor last = b.enemyUnits[0];
            Actor shooter = b.playerUnits[0];
            last.hp = 1;
            last.tileX = shooter.tileX + 1;
            last.tileY = shooter.tileY;
            int essence = b.game.essence;
            select(b, shooter);
            shoot(b, last);
            // State 9 shows the result lines, and a win pays 2 精元.
            assertEquals(9, b.state);
            assertEquals("战斗胜利!!!", b.resultLines.elementAt(0));
            assertEquals(essence + 2, b.game.essence);
            // The first fire on the result stays (1). The second leaves, to screen 2 after
            // training, else to screen 3 with the next chapter and storyMode 5.
            assertEquals(1, key(b, FIRE));
            byte next = key(b, FIRE);
            if (stage == 0) {
                assertEquals(2, next);
                assertTrue("the tutorial's last pages follow", GameMenu.trainingDone);
            } else {
                assertEquals(3, next);
                assertEquals(chapters[stage], b.game.selectedIndex);
                assertEquals(5, b.game.storyMode);
            }
        }
    }

    @Test
    public void lastOwnUnitDownFailsTheMission() {
        BattleScene b = open(0);
        // Only 龙 is left, on 1 hp, so the enemy turn ends in state 8 and fire then leaves for
        // screen 2.
        b.playerUnits[1].hp = 0;
        b.playerUnits[2].hp = 0;
        b.playerUnits[0].hp = 1;
        endTurnFromSystemMenu(b);
        settle(b);
        assertEquals(8, b.state);
        assertEquals(2, key(b, FIRE));
    }

    @Test
    public void skillsSpendJingYuanAndChangeLong() {
        BattleScene b = open(0);
        Actor dragon = b.playerUnits[0];
        // 15 精元 pays exactly for the five skills: 2 + 3 + 3 + 4 + 3 = 15.
        b.game.essence = 15;
        // Action 19 opens a submenu holding 14 and 15, so those two take two choices each.
        int[][] skills = {{11}, {12}, {13}, {19, 14}, {19, 15}};
        int[] costs = {2, 3, 3, 4, 3};
        for (int i = 0; i < skills.length; i++) {
            select(b, dragon);
            choose(b, 9);
            assertArrayEquals(new int[] {11, 12, 13, 19}, actions(b));
            int essence = b.game.essence;
            for (int j = 0; j < skills[i].length; j++) {
                choose(b, skills[i][j]);
            }
            assertEquals(essence - costs[i], b.game.essence);
        }
        // Together the five skills leave these stats; choosing 15 opens the weapon list, where 18
        // sets mode 2 and range 3.
        assertEquals(6, dragon.moveSpeed);
        assertEquals(2500, dragon.attack);
        assertEquals(1200, dragon.defence);
        assertEquals(11200, dragon.hp);
        assertArrayEquals("weapons", new int[] {16, 17, 18}, actions(b));
        choose(b, 18);
        assertEquals(2, dragon.mode);
        assertEquals(3, dragon.range);

        select(b, dragon);
        choose(b, 9);
        choose(b, 19);
        assertArrayEquals(new int[] {20, 14, 15, 3}, actions(b));
        // In the submenu, action 20 goes back to the skill list.
        choose(b, 20);
        assertArrayEquals(new int[] {11, 12, 13, 19}, actions(b));
        choose(b, 11);
        // With 0 精元 the skill has no effect and the menu stays open.
        assertEquals("too few 精元", 6, dragon.moveSpeed);
        assertEquals(0, b.game.essence);
        assertTrue(b.inMenu);
    }

    @Test
    public void starJumpsToTheNextUnitThatCanAct() {
        BattleScene b = open(0);
        // Key 32768 moves the cursor to the next unit that can still act, here 警员208 on row 4.
        key(b, 32768);
        settle(b);
        assertEquals("警员208", b.playerUnits[1].label);
        assertEquals(4, b.cursor.tileY);
        select(b, b.playerUnits[1]);
        choose(b, 2);
        // With 警员208 spent, jumps alternate between the two units left, on rows 6 and 5, and skip
        // row 4.
        int[] rows = {6, 5, 6};
        for (int i = 0; i < rows.length; i++) {
            key(b, 32768);
            settle(b);
            assertEquals("jump " + i, rows[i], b.cursor.tileY);
        }
    }

    @Test
    public void systemMenuSavesAndReturnsToTheTitle() {
        BattleScene b = open(1);
        // Resetting record and reloading after the save proves the values reached the record
        // store.
        b.game.save.chapter = 1;
        b.game.save.record = 2;
        cursorTo(b, 5, 5);
        key(b, FIRE);
        choose(b, 6);
        assertEquals("存档完毕", b.game.message);
        b.game.save.record = 0;
        b.game.save.load();
        assertEquals(2, b.game.save.record);
        // Fire dismisses the notice.
        key(b, FIRE);
        assertFalse(b.game.showDialog);
        // Action 5 asks whether to save, and answering with the right soft key leaves for screen
        // 2.
        choose(b, 5);
        assertEquals("是否存档?(剧情进度)", b.game.message);
        assertEquals(2, key(b, RIGHT_SOFT));
    }

    @Test
    public void pausedBattleWaitsForAConfirmKey() {
        BattleScene b = open(0);
        // The platform calls hideNotify when the canvas is hidden; here it leaves menuShown set.
        b.game.hideNotify();
        // A direction key while paused moves nothing.
        key(b, 8192);
        settle(b);
        assertTrue(b.game.menuShown);
        assertEquals("the cursor stays", 4, b.cursor.tileX);
        // Fire closes the pause menu and is not also taken as a selection on the map.
        key(b, FIRE);
        assertFalse(b.game.menuShown);
        assertFalse("the key only resumes", b.inMenu);
    }

    @Test
    public void trainingWonWithKeysOpensTheTutorialEndThenChapterOne() {
        // Runs the real game loop and platform key events, from the start screen onward.
        GameCanvas canvas = GameKit.trainingBattle();
        final GameMenu menu = GameCanvas.titleMenu;
        final BattleScene b = canvas.battleScene;
        // Both enemies are on 1 hp, so one shot each wins.
        b.enemyUnits[0].hp = 1;
        b.enemyUnits[1].hp = 1;
        waitIdle(b);
        // Up from 龙 at (4,5) lands on 警员208, two fires open its menu and pick its first entry,
        // shoot, and a third fire takes the shot, as the assertion confirms.
        step(canvas, b, Canvas.UP);
        GameKit.fire(canvas);
        GameKit.fire(canvas);
        waitIdle(b);
        GameKit.fire(canvas);
        waitIdle(b);
        assertEquals("警员208 shot 特训员1", 0, b.enemyUnits[0].hp);
        step(canvas, b, Canvas.DOWN);
        step(canvas, b, Canvas.DOWN);
        GameKit.fire(canvas);
        GameKit.fire(canvas);
        step(canvas, b, Canvas.RIGHT);
        GameKit.fire(canvas);
        waitIdle(b);
        GameKit.fire(canvas);
        waitIdle(b);
        GameKit.fire(canvas);
        // Waits for the win and for the result lines to finish scrolling to 6 before confirming.
        GameKit.waitFor("战斗胜利", new GameKit.Check() {
            public boolean done() {
                return b.state == 9 && b.resultScroll == 6;
            }
        });
        GameKit.fire(canvas);
        // Menu state 13 shows the tutorial's end pages, and by then the battle is dropped from the
        // canvas.
        GameKit.waitMenu(menu, 13);
        assertNull("the battle is torn down", canvas.battleScene);
        // Two fires page on, and the story opens at chapter 1.
        GameKit.fire(canvas);
        GameKit.fire(canvas);
        GameKit.waitScreen(canvas, 3);
        assertEquals(1, canvas.save.chapter);
    }

    private static void step(GameCanvas canvas, final BattleScene b, int gameAction) {
        // Uses the platform key code for the game action, so the press takes the same path as a
        // device key.
        int code = canvas.getKeyCode(gameAction);
        canvas.keyPressed(code);
        // The key stays held until the cursor starts moving and is then released, so one press
        // gives exactly one step.
        GameKit.waitFor("the cursor to move", new GameKit.Check() {
            public boolean done() {
                return b.cursor.targetX != -1;
            }
        });
        canvas.keyReleased(code);
        waitIdle(b);
    }

    private static void waitIdle(final BattleScene b) {
        GameKit.waitFor("the battle to settle", new GameKit.Check() {
            public boolean done() {
                // Idle means the cursor is at rest, its path walked, no damage showing, and the
                // battle in state 10, 11, 13 or 9, or in a menu.
                return b.cursor.targetX == -1 && b.pathIndex == b.cursorPath.length && b.damageTimer == 0
                        && (b.state == 10 || b.state == 11 || b.state == 13 || b.state == 9 || b.inMenu);
            }
        });
    }
}
