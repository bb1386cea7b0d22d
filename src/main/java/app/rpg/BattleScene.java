/*
 * Runs one tactical battle on a grid of 16-pixel tiles. It builds the player units, the enemy
 * units and the map from the current stage's tables, then each frame draw() renders the scene and,
 * when no transition or timed message is pending, calls update() to read keys and advance the
 * phase kept in state. A player action goes from picking a unit with the cursor, through a popup
 * of byte pairs, to a reach flood fill (spreadReach), a backward path trace (findPath), stepwise
 * movement, target choice on marked cells and an attack effect, after which the damage countdown
 * hands control to endPhase. The enemy turn runs through the same states, with updateState
 * steering the cursor instead of keys. The moveRange grid is shared: spreadReach fills it with
 * movement left and attack marking overwrites it with 1s, so a path has to be traced before range
 * is marked.
 */
package app.rpg;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance is bound to one GameCanvas. The constructor reads game.subtitleIndex and the stage
 * tables. dispose() drops the images that the drawing methods read, so it belongs after the last
 * draw().
 */
public final class BattleScene {

    /*
     * 状态常量
     * 8 任务失败
     * 9 战斗胜利
     * 10 选中了未移动的单位
     * 11 移动范围可视化
     * 12 执行已选中单位的移动
     * 13 显示我方可攻击敌人
     * 14 攻击后该敌人掉血
     * 15 显示我方对敌人的攻击动画
     */

    int viewX;
    /**
     * Camera offset in map pixels, together with viewX: the tile at column c, row r is drawn at
     * (c*16 - viewX, r*16 - viewY). viewY may go down to -topBarHeight, which places row 0 just
     * under the top bar; centerCamera keeps both values in range.
     */
    int viewY;

    /**
     * Map cursor. Its tileX and tileY pick units and cells. The class treats targetX == -1 &&
     * targetY == -1 as the cursor having stopped, and it checks this before acting on the cursor
     * position: confirm keys, the scripted opening glide and every enemy-turn step wait for it.
     */
    Walker cursor;

    /**
     * Tile targets the cursor glides to in turn at the start of the battle. Each entry is passed
     * to setTarget in the same argument order as the tileY, tileX calls elsewhere. loadUnits
     * replaces this initial entry with the first player spawn.
     */
    int[][] cursorPath = {{9, 4}};

    /**
     * Next index into cursorPath. update() advances it only while the cursor is idle, so one entry
     * is used up per finished glide.
     */
    int pathIndex;

    /**
     * Unit being attacked. It is set in state 13 when a marked enemy (player turn) or a marked
     * player (enemy turn) is chosen, and it is read by the damage countdown, the floating damage
     * text and setState(7).
     */
    Actor target;

    /**
     * Counts from 1 to 60 while the flash sprite plays at (flashX, flashY); 0 means no flash.
     * drawScene uses (flashTimer - 1) / 20 as the index into a strip of 37-pixel cells and
     * advances the count once per drawn frame, clearing it after 60. Example: flashTimer 25 draws
     * cell 1, cut from source x 37.
     */
    byte flashTimer;
    int flashX;
    int flashY;
    /**
     * Signed hit-point change shown over target. 0 prints "0". A positive value prints "+n" in
     * palette colour 2 and a negative one prints "-n" in palette colour 1.
     */
    int damageValue;
    /**
     * While positive, this rises by one each update frame and the damage text rises one pixel per
     * count. When it reaches 12 it is cleared and the hit is resolved: the death check, victory or
     * defeat, and otherwise endPhase.
     */
    byte damageTimer;

    Image flashImage;

    /**
     * Overlay drawn on each cell marked in moveRange while in state 13 (attack range).
     */
    Image attackMask;

    /**
     * Overlay drawn on each reachable cell while in state 11 (destination choice).
     */
    Image moveMask;

    /**
     * Popup width in pixels. It is set each time menuItems is rebuilt, from the font width of a
     * sample string plus the left and right frame padding.
     */
    int menuWidth;

    /**
     * Popup entries, each a byte[2]: [0] indexes menuLabels for the text and [1] is the action
     * code that update() dispatches on. Example: {4, 2} shows 待机 and runs action 2, which ends the
     * unit's action. The last entry carries meaning: action 7 there marks the post-move menu,
     * which cancel and undo look for, and the save prompt treats the last index as its exit entry.
     */
    Vector menuItems;

    Image directImage;

    /**
     * Unit whose action is in progress; on the enemy turn it is the enemy being driven. It is
     * drawn after all others so it overlaps them. isOccupied, setState(15), the menu actions and
     * drawHud outside states 10 and 11 dereference it, so it must be set before those run.
     */
    Actor selectedUnit;

    /**
     * Built by loadUnits. Dead units (hp <= 0) stay in the array, and most scans here skip them by
     * testing hp > 0.
     */
    Actor[] enemyUnits;

    Actor[] playerUnits;

    /**
     * Phase code: 8 defeat, 9 victory, 10 choose a unit, 11 choose a destination, 12 moving, 13
     * choose a target, 14 after the attack effect, 15 attack effect. update() acts on 9 to 13 and
     * on 15 for the player, and updateState() acts on 10 to 13 and on 15 for the enemy. draw(),
     * drawScene, drawMap and drawHud also branch on it.
     */
    int state;

    /**
     * Sprite strip of the current attack effect. loadEffect loads it on entering state 15, and
     * releaseEffect drops it when the effect ends.
     */
    Image effectImage;

    /**
     * Frames spent in state 15. loadEffect restarts it at 0, and it selects both the sprite frame
     * and the position of the speed lines.
     */
    byte effectTick;

    /**
     * Row index into attackEffectNames and effectFrames, computed in setState(15).
     */
    byte effectKind;

    /**
     * Indexed by effectKind. setState(15) gives mode (0 to 2) for units of kind 0 or 6 and 4 +
     * mode for all others, so rows 0 to 3 load charatt1 and rows 4 to 6 load enemyatt2. Example:
     * kind 2 with mode 1 gives effectKind 5, which loads enemyatt2.
     */
    final static String[] attackEffectNames = {
        "charatt1", "charatt1", "charatt1", "charatt1", "enemyatt2", "enemyatt2", "enemyatt2"
    };

    /**
     * One row per effectKind: {frame count, frame width, frame height}. The effect lasts frame
     * count * 20 ticks, and frame effectTick / 20 is cut from the strip and centred horizontally
     * with its vertical middle at y 54. With a count of 1, every row plays one 20-tick frame.
     */
    final static int[][] effectFrames = {
        {1, 40, 34},
        {1, 40, 34},
        {1, 40, 34},
        {1, 40, 34},
        {1, 32, 31},
        {1, 32, 31},
        {1, 32, 31}
    };

    /**
     * {tileX, tileY} of the moving unit before its move. Undo (action 7, or cancel from the
     * post-move menu) puts the unit and the cursor back here.
     */
    int[] unitOrigin;

    /**
     * {tileX, tileY} of the chosen destination. State 12 compares the unit's tile with it to
     * detect arrival.
     */
    int[] moveTarget;

    /**
     * Waypoints from findPath, each short[]{row, column}; the first is the start tile and the last
     * is the destination.
     */
    Vector pathNodes;

    /**
     * Number of waypoints handed out so far, counting from 1. It is clamped to the path size, so
     * an idle unit that has not yet matched moveTarget is sent to the last node again.
     */
    int pathStep;

    /**
     * Static, so it carries over into later battles. When false, state 15 draws the map scene
     * instead of the full-screen effect. The 262144 key on the enemy turn clears it, and the end
     * of the enemy turn sets it again.
     */
    public static boolean showBattleEffect = true;

    /**
     * Index of the player unit last jumped to by the unit-cycling key in update().
     */
    int nextUnitIndex = 0;

    GameCanvas game;

    /**
     * Grid indexed [row][column] and shared by reach and range. After spreadReach each cell holds
     * the most movement left on arrival, and 0 means unreachable. After attack marking each cell
     * within range holds 1. drawMap, findPath and the confirm checks in states 11 and 13 read it.
     */
    byte[][] moveRange;

    /**
     * Tile ids indexed [row][column]. They are 1-based positions in the mapBackground sheet and
     * also select the movement cost in tileCost.
     */
    int[][] mapTiles;

    int mapRows;

    int mapCols;

    Image mapBackground;

    /**
     * Frames left for the timed message. While it is positive, draw() counts it down and skips
     * update(), and when it reaches 0 the dialog is closed. Each turn change sets it to 20.
     */
    byte messageTimer;

    boolean enemyTurn = false;

    /**
     * Indexed by entry [0] of a menuItems pair. The label shown and the action run are separate
     * numbers, e.g. {8, 5} shows 返回主菜单 but runs action 5, the save prompt.
     */
    String[] menuLabels = {
        "射击", "技能", "移动", "取消", "待机", "撤消", "结束当前回合", "保存", "返回主菜单",
        "系统设置", "凝聚", "超级移动", "强化武器", "精练背心", "生命之源", "更换武器", "手枪", "机枪", "狙击",
        "下一页", "上一页"
    };

    Image portrait;

    Image portraitGray;

    /**
     * True while a skill page is shown. It makes drawHud show menuHint instead of the essence
     * count, and it makes update() refresh menuHint from menuCursor.
     */
    boolean subMenuOpen = false;

    /**
     * Which skill page is open: 0 for the page with actions 11, 12, 13 and 19, and 1 for the page
     * with 20, 14, 15 and 3. It selects the cost table used for menuHint.
     */
    private int menuKind;

    private String menuHint = "";

    /**
     * Set while the prompt for ending the turn with units left is up. update() answers it before
     * any other dialog handling.
     */
    boolean confirmEndTurn = false;

    /**
     * Lines of the victory dialog. setState(9) appends to it, so each entry into state 9 adds a
     * line.
     */
    Vector resultLines;

    /**
     * Reveal counter for resultLines. drawScene raises it by one per frame up to lines * 6 and
     * shows one line per 6 counts, so a single line appears after 6 frames. The first confirm in
     * state 9 jumps it to the end.
     */
    int resultScroll;

    boolean inMenu;

    /**
     * Highlighted popup index. setState resets it to 0, as do the menu rebuilds.
     */
    int menuCursor;

    /**
     * Screen-space heights of the top status bar and the bottom info bar. The map shows in the
     * band between them, which is mapViewHeight pixels tall.
     */
    int topBarHeight = 31;
    int bottomBarHeight = 46;
    int mapViewHeight;

    /**
     * game is assigned before loadUnits because the spawn tables are chosen by game.subtitleIndex.
     * loadUnits also sets cursorPath, so the cursor's opening glide goes to the first player
     * spawn. The battle starts in state 10.
     */
    public BattleScene(GameCanvas gameEngine) {
        mapViewHeight = GameConstants.screenHeight - topBarHeight - bottomBarHeight;
        unitOrigin = new int[2];
        moveTarget = new int[2];
        resultLines = new Vector();
        menuItems = new Vector();
        inMenu = false;
        messageTimer = 0;
        game = gameEngine;
        loadImages();
        loadUnits();
        loadMap();
        cursor = new Walker(this, 6, 6);
        setState((byte) 10);
    }

    /**
     * Places the tile at (pixelX, pixelY) in the middle of the map band, then clamps. Example for
     * a 128-pixel-wide screen: pixelX 200 gives viewX 200 - 56 = 144, and if mapCols * 16 is 240
     * the right clamp lowers it to 112. Vertically, the lower bound -topBarHeight keeps row 0
     * under the top bar, and the upper bound keeps the bottom edge of the last row at topBarHeight
     * + mapViewHeight.
     */
    final public void centerCamera(int pixelX, int pixelY) {
        viewX = pixelX - (GameConstants.screenWidth - 16) / 2;
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewX + GameConstants.screenWidth > mapCols * 16) {
            viewX = mapCols * 16 - GameConstants.screenWidth;
        }
        viewY = pixelY - (mapViewHeight - 16) / 2 - topBarHeight;
        if (viewY < -topBarHeight) {
            viewY = -topBarHeight;
        }
        if (viewY + mapViewHeight > mapRows * 16 - topBarHeight) {
            viewY = mapRows * 16 - mapViewHeight - topBarHeight;
        }
    }

    /**
     * Marks the selected unit as done and moves the cursor onto it. On the enemy turn it then
     * picks the first live, still-active enemy as selectedUnit. When none is left, it re-arms
     * every unit, ends the enemy turn, puts the cursor and camera on the first live player and
     * shows the turn message for 20 frames. Every path ends in state 10, which on the enemy turn
     * restarts updateState with the new enemy.
     */
    private void endPhase() {
        boolean actionDone; // 标记当前方是否完成最后一个单位的行动
        if (this.selectedUnit != null) {
            this.selectedUnit.active = false;
            this.cursor.pixelX = this.selectedUnit.pixelX;
            this.cursor.pixelY = this.selectedUnit.pixelY;
            this.cursor.tileX = this.selectedUnit.tileX;
            this.cursor.tileY = this.selectedUnit.tileY;
        }
        if (this.enemyTurn) { // 敌方回合:找下一个待行动的敌方单位
            actionDone = true;
            for (int z = 0; z < this.enemyUnits.length; z++) {
                if (this.enemyUnits[z].hp > 0 && this.enemyUnits[z].active) {
                    this.selectedUnit = this.enemyUnits[z];
                    actionDone = false;
                    break;
                }
            }
            if (actionDone) { // 敌方所有单位完成了行动
                this.resetAllMoved(); // 所有单位行动状态重置
                this.game.setTexts("", ""); // 清空软按键的提示文字
                BattleScene.showBattleEffect = true;
                this.enemyTurn = false; // 敌方回合结束
                // The loop stops at the first live player. If all players are dead, the cursor
                // stays where it was.
                for (int i = 0; i < this.playerUnits.length; i++) {
                    if (this.playerUnits[i].hp <= 0) {
                        continue;
                    }
                    this.cursor.tileX = this.playerUnits[i].tileX;
                    this.cursor.tileY = this.playerUnits[i].tileY;
                    this.cursor.pixelX = this.playerUnits[i].pixelX;
                    this.cursor.pixelY = this.playerUnits[i].pixelY;
                    this.centerCamera(this.cursor.pixelX, this.cursor.pixelY);
                    break;
                }
                this.game.showDialog = true;
                this.messageTimer = 20; // 消息显示计时
                this.game.message = "转入己方行动回合";
            }
        }
        this.setState((byte) 10);
    }

    /**
     * Does the same selection as endPhase but without marking selectedUnit as done. Callers set
     * enemyTurn first, so this makes the first live active enemy selectedUnit and updateState can
     * start steering the cursor to it. The callers run resetAllMoved right after it.
     */
    private void beginEnemyPhase() {
        boolean actionDone; // 标记当前方是否完成最后一个单位的行动
        if (this.selectedUnit != null) {
            this.cursor.pixelX = this.selectedUnit.pixelX;
            this.cursor.pixelY = this.selectedUnit.pixelY;
            this.cursor.tileX = this.selectedUnit.tileX;
            this.cursor.tileY = this.selectedUnit.tileY;
        }
        if (this.enemyTurn) { // 敌方回合:找下一个待行动的敌方单位
            actionDone = true;
            for (int z = 0; z < this.enemyUnits.length; z++) {
                if (this.enemyUnits[z].hp > 0 && this.enemyUnits[z].active) {
                    this.selectedUnit = this.enemyUnits[z];
                    actionDone = false;
                    break;
                }
            }
            if (actionDone) { // 敌方所有单位完成了行动
                this.game.setTexts("", ""); // 清空软按键的提示文字
                this.resetAllMoved(); // 所有单位行动状态重置
                BattleScene.showBattleEffect = true;
                this.enemyTurn = false; // 敌方回合结束
                for (int j = 0; j < this.playerUnits.length; j++) {
                    if (this.playerUnits[j].hp <= 0) {
                        continue;
                    }
                    this.cursor.tileX = this.playerUnits[j].tileX;
                    this.cursor.tileY = this.playerUnits[j].tileY;
                    this.cursor.pixelX = this.playerUnits[j].pixelX;
                    this.cursor.pixelY = this.playerUnits[j].pixelY;
                    this.centerCamera(this.cursor.pixelX, this.cursor.pixelY);
                    break;
                }
                this.game.showDialog = true;
                this.messageTimer = 20; // 消息显示计时
                this.game.message = "转入己方行动回合";
            }
        }
        this.setState((byte) 10);
    }

    /**
     * Besides storing the code, it resets menuCursor and runs entry work. State 9 appends the
     * victory line that the result dialog reveals. State 15 picks and loads the attack effect from
     * selectedUnit, which must be set. State 7 puts target into its state 2.
     */
    public final void setState(byte state) { // 游戏逻辑功能的切换控制中心
        this.menuCursor = 0;
        this.state = state; // 切换当前行动状态
        if (this.state == 9) {
            this.resultLines.addElement("战斗胜利!!!");
            return;
        }
        if (this.state == 15) {
            this.effectKind = (byte) (this.selectedUnit.kind == 0 || this.selectedUnit.kind == 6
                    ? this.selectedUnit.mode : 4 + this.selectedUnit.mode);
            this.loadEffect();
            return;
        }
        if (this.state == 7) {
            this.target.setState((byte) 2);
        }
    }

    /**
     * Returns the live unit on the tile, searching players before enemies, or null. drawHud uses
     * it to describe what the cursor is on.
     */
    private Actor unitAt(int x, int y) {
        for (int i = 0; i < this.playerUnits.length; i++) {
            if (this.playerUnits[i].hp > 0 && this.playerUnits[i].tileX == x && this.playerUnits[i].tileY == y) {
                return this.playerUnits[i];
            }
        }
        for (int j = 0; j < this.enemyUnits.length; j++) {
            if (this.enemyUnits[j].hp > 0 && this.enemyUnits[j].tileX == x && this.enemyUnits[j].tileY == y) {
                return this.enemyUnits[j];
            }
        }
        return null;
    }

    /**
     * The selected unit's own tile counts as free, so a unit may choose its current tile as the
     * destination; findPath then returns that single node. Dead units never block. selectedUnit
     * must be non-null.
     */
    private boolean isOccupied(int x, int y) { // 返回网格是否已有单位占用
        if (this.selectedUnit.tileX == x && this.selectedUnit.tileY == y) {
            return false;
        }
        for (int i = 0; i < this.playerUnits.length; i++) {
            if (this.playerUnits[i].hp > 0 && this.playerUnits[i].tileX == x && this.playerUnits[i].tileY == y) {
                return true;
            }
        }
        for (int j = 0; j < this.enemyUnits.length; j++) {
            if (this.enemyUnits[j].hp > 0 && this.enemyUnits[j].tileX == x && this.enemyUnits[j].tileY == y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zeroes moveRange. This is needed before each spreadReach, because the flood writes only
     * cells it can improve, and before attack marking, because marking only sets cells to 1.
     */
    private void clearReach() {
        for (int x = 0; x < this.mapCols; x++) {
            for (int y = 0; y < this.mapRows; y++) {
                this.moveRange[y][x] = 0;
            }
        }
    }

    /**
     * Drops the scene images. Call it after the final draw().
     */
    final public void dispose() {
        releaseImages();
    }

    /**
     * One frame of input and logic. It returns 1 to stay in battle. It returns 2 after leaving
     * through the save prompt, after confirming a defeat on the enemy turn, or after winning stage
     * 0. It returns 3 after winning stages 1 to 3, with the next chapter in selectedIndex.
     */
    private byte update() {
        // 我方回合:右软键在尚未行动的我方单位间跳转光标
        if (!this.enemyTurn && !this.inMenu && state != 14 && state != 12 && state != 7
                && this.game.consumeKey(32768, true) && !allUnitsDone()) {
            // Jumps the cursor to the next live player unit that can still act. allUnitsDone() was
            // checked false first, so at least one candidate exists and the loop ends. Passing the
            // last index wraps to 0 through the -1 reset: with three active units and
            // nextUnitIndex 0, presses visit 1, 2, then 0. The label lets the bounds check leave
            // without moving the cursor.
            selectNext: {
                do {
                    if (nextUnitIndex >= playerUnits.length) {
                        break selectNext;
                    }
                    if (nextUnitIndex == playerUnits.length - 1) {
                        nextUnitIndex = -1;
                    }
                    nextUnitIndex++;
                } while (playerUnits[nextUnitIndex].hp <= 0 || !playerUnits[nextUnitIndex].active);
                cursor.tileX = playerUnits[nextUnitIndex].tileX;
                cursor.tileY = playerUnits[nextUnitIndex].tileY;
                cursor.pixelX = playerUnits[nextUnitIndex].pixelX;
                cursor.pixelY = playerUnits[nextUnitIndex].pixelY;
                centerCamera(cursor.pixelX, cursor.pixelY);
            }
        }
        // When no live player unit can act, the 262144 key, which drawScene labels 回合结束 in this
        // situation, passes the turn to the enemies. beginEnemyPhase chooses the first enemy,
        // resetAllMoved re-arms all units, and the turn message runs for 20 frames.
        if (allUnitsDone() && !enemyTurn && !inMenu) {
            if (game.consumeKey(262144, true)) {
                enemyTurn = true;
                this.game.showDialog = true;
                this.game.setTexts("", "跳过");
                messageTimer = 20;
                this.game.message = "转入敌人行动回合";
                beginEnemyPhase();
                resetAllMoved();
                setState((byte) 10);
            }
        }
        // 确认提前结束回合
        if (this.confirmEndTurn) {
            // Any confirm key accepts ending the turn. The 262144 key instead goes back to the
            // system menu, rebuilt in the same order as the one opened on an empty tile.
            if (this.game.consumeKey(131072, true)
                    || this.game.consumeKey(32, true)
                    || this.game.consumeKey(4096, true)) {
                this.enemyTurn = true;
                this.game.showDialog = true;
                this.game.setTexts("", "跳过");
                this.messageTimer = 20;
                this.game.message = "转入敌人行动回合";
                this.beginEnemyPhase();
                this.resetAllMoved();
                this.setState((byte) 10);
                this.confirmEndTurn = false;
                this.inMenu = false;
            } else if (this.game.consumeKey(262144, true)) {
                this.game.setTexts("", "");
                this.menuItems.removeAllElements();
                this.menuItems.addElement(new byte[]{6, 4});
                this.menuItems.addElement(new byte[]{3, 3});
                this.menuItems.addElement(new byte[]{7, 6});
                this.menuItems.addElement(new byte[]{8, 5});
                // The sample string has as many characters as the longest label in this menu
                // ("结束当前回合"), plus the frame padding from boxPadding[2] and [3].
                this.menuWidth = GameConstants.font.stringWidth("这有六个字宽")
                        + GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
                this.inMenu = true;
                this.confirmEndTurn = false;
                this.game.showDialog = false;
                this.menuCursor = 0;
            }
        }

        // While paused nothing else in update() runs, and only a confirm key resumes play.
        if (this.game.menuShown) {
            if (this.game.consumeKey(131072, true)
                    || this.game.consumeKey(4096, true)
                    || this.game.consumeKey(32, true)) {
                this.setPaused(false);
            }
            return 1;
        } else if (this.game.showDialog) {
            // A dialog that is open while the last menu entry is highlighted is handled as the
            // save prompt of action 5, since the system menu ends with that entry. Confirm saves
            // and returns 2, and 262144 returns 2 without saving. Any other dialog is simply
            // dismissed by confirm.
            if (this.menuCursor == this.menuItems.size() - 1) {
                if (this.game.consumeKey(131072, true)
                        || this.game.consumeKey(4096, true)
                        || this.game.consumeKey(32, true)) {
                    this.game.save.save();
                    this.game.showDialog = false;
                    this.game.setTexts("", "");
                    return 2;
                }
                if (this.game.consumeKey(262144, true)) {
                    this.game.showDialog = false;
                    this.game.setTexts("", "");
                    return 2;
                }
            } else if (this.game.consumeKey(131072, true)
                    || this.game.consumeKey(4096, true)
                    || this.game.consumeKey(32, true)) {
                this.game.showDialog = false;
                this.game.setTexts("", "");
            }
            return 1;
        }
        // 我方主动控制状态
        if (this.inMenu) {

            // Confirm runs the highlighted entry's action code. Whether the menu closes depends on
            // the case: skill purchases close it only when paid for, and page flips rebuild it in
            // place.
            if (this.game.consumeKey(131072, true)
                    || this.game.consumeKey(4096, true)
                    || this.game.consumeKey(32, true)) {
                if (this.game.showDialog) {
                    this.game.showDialog = false;
                } else {
                    byte[] menuEntry = (byte[]) (this.menuItems.elementAt(this.menuCursor));
                    switch (menuEntry[1]) {
                        // Move: floods reach from the unit's tile using its moveSpeed, then hands
                        // the cursor over to choosing a destination in state 11.
                        case 0:
                            this.clearReach();
                            this.spreadReach(this.moveRange, this.selectedUnit.tileY, this.selectedUnit.tileX,
                                    this.selectedUnit.moveSpeed, -1);
                            this.setState((byte) 11);
                            this.inMenu = false;
                            break;
                        case 1:
                            // A target is offered only when some live enemy is within range tiles
                            // (Manhattan distance). The cursor jumps to the first such enemy in
                            // array order.
                            boolean enemyNear = false;
                            for (int i = 0; i < this.enemyUnits.length; i++) {
                                if (this.enemyUnits[i].hp > 0 && Math.abs(this.selectedUnit.tileX - this.enemyUnits[i].tileX) + Math.abs(this.selectedUnit.tileY - this.enemyUnits[i].tileY) <= this.selectedUnit.range) {
                                    enemyNear = true;
                                    this.cursor.setTarget(this.enemyUnits[i].tileY, this.enemyUnits[i].tileX);
                                    break;
                                }
                            }
                            if (enemyNear) {
                                this.clearReach();
                                for (int x = 0; x < this.mapCols; x++) {
                                    for (int y = 0; y < this.mapRows; y++) {
                                        // Marks every cell within range of the unit except its
                                        // own; with range 2 that is 4 + 8 = 12 cells.
                                        if (Math.abs(this.selectedUnit.tileX - x) + Math.abs(this.selectedUnit.tileY - y) <= this.selectedUnit.range && Math.abs(this.selectedUnit.tileX - x) + Math.abs(this.selectedUnit.tileY - y) != 0) {
                                            this.moveRange[y][x] = 1;
                                        }
                                    }
                                }
                                this.setState((byte) 13);
                            } else {
                                // With no enemy in range the unit is marked done and play returns
                                // to choosing a unit.
                                this.selectedUnit.active = false;
                                this.setState((byte) 10);
                            }
                            this.inMenu = false;
                            break;
                        // Wait: ends this unit's action through endPhase, which also moves the
                        // cursor onto the unit.
                        case 2:
                            this.selectedUnit.active = false;
                            this.endPhase();
                            this.inMenu = false;
                            break;
                        case 3:
                            this.inMenu = false;
                            this.subMenuOpen = false;
                            break;
                        // End turn: happens at once when no unit can act. Otherwise a yes/no
                        // prompt opens, and the confirmEndTurn handling answers it on later
                        // frames.
                        case 4:
                            if (this.allUnitsDone()) {
                                this.enemyTurn = true;
                                this.game.showDialog = true;
                                this.game.setTexts("", "跳过");
                                this.messageTimer = 20;
                                this.game.message = "转入敌人行动回合";
                                this.beginEnemyPhase();
                                this.resetAllMoved();
                                this.setState((byte) 10);
                                this.inMenu = false;
                            } else {
                                this.game.showDialog = true;
                                this.game.message = "还有尚未移动的队员，确定结束回合吗？";
                                this.game.setTexts("是", "否");
                                this.confirmEndTurn = true;
                                this.inMenu = false;
                            }
                            break;
                        // Opens the save question without closing the menu, so menuCursor still
                        // points at this last entry when the dialog branch reads the answer.
                        case 5:
                            this.game.showDialog = true;
                            this.game.message = "是否存档?(剧情进度)";
                            this.game.setTexts("是", "否");
                            break;
                        case 6:
                            this.game.save.save();
                            this.game.message = "存档完毕";
                            this.game.showDialog = true;
                            this.game.setTexts("确定", "");
                            break;
                        // Undo applies only while still in state 12, that is, from the post-move
                        // menu. It puts the unit and the cursor back on unitOrigin in both tile
                        // and pixel terms and returns to state 10 without marking the unit as
                        // done.
                        case 7:
                            if (this.state == 12) {
                                this.setState((byte) 10);
                                this.selectedUnit.tileX = this.unitOrigin[0];
                                this.selectedUnit.tileY = this.unitOrigin[1];
                                this.selectedUnit.pixelX = this.unitOrigin[0] * 16;
                                this.selectedUnit.pixelY = this.unitOrigin[1] * 16;
                                this.cursor.tileX = this.unitOrigin[0];
                                this.cursor.tileY = this.unitOrigin[1];
                                this.cursor.pixelX = this.unitOrigin[0] * 16;
                                this.cursor.pixelY = this.unitOrigin[1] * 16;
                                this.centerCamera(this.selectedUnit.pixelX, this.selectedUnit.pixelY);
                            }
                            this.inMenu = false;
                            break;
                        case 8:
                        default:
                            break;
                        // Opens skill page 0. The label and action numbers of each entry are equal
                        // here, so the page shows 超级移动, 强化武器, 精练背心 and 下一页.
                        case 9:
                            this.menuKind = 0;
                            this.menuItems.removeAllElements();
                            this.menuItems.addElement(new byte[]{11, 11});
                            this.menuItems.addElement(new byte[]{12, 12});
                            this.menuItems.addElement(new byte[]{13, 13});
                            this.menuItems.addElement(new byte[]{19, 19});
                            this.menuWidth = GameConstants.font.stringWidth("四个字吧")
                                    + GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
                            this.subMenuOpen = true;
                            this.menuCursor = 0;
                            break;
                        // Opens the platform purchase screen through the midlet and closes the
                        // popup.
                        case 10:
                            this.game.midlet.showPurchaseScreen();
                            PurchaseCanvas.purchaseEnabled = true;
                            this.inMenu = false;
                            break;
                        case 11:
                            // Skills spend game.essence and only ever change playerUnits[0]. When
                            // the balance is short nothing happens and the menu stays open. The
                            // costs here (2, 3, 3, 4, 3) match the hints set in menuHint.
                            if (this.game.essence >= 2) {
                                this.game.essence -= 2;
                                this.playerUnits[0].moveSpeed++;
                                this.inMenu = false;
                                this.subMenuOpen = false;
                            }
                            break;
                        case 12:
                            if (this.game.essence >= 3) {
                                this.game.essence -= 3;
                                this.playerUnits[0].attack += 300;
                                this.inMenu = false;
                                this.subMenuOpen = false;
                            }
                            break;
                        case 13:
                            if (this.game.essence >= 3) {
                                this.game.essence -= 3;
                                this.playerUnits[0].defence += 200;
                                this.inMenu = false;
                                this.subMenuOpen = false;
                            }
                            break;
                        case 14:
                            if (this.game.essence >= 4) {
                                this.game.essence -= 4;
                                this.playerUnits[0].hp += 4000;
                                this.inMenu = false;
                                this.subMenuOpen = false;
                            }
                            break;
                        case 15:
                            if (this.game.essence >= 3) {
                                this.game.essence -= 3;
                                this.menuItems.removeAllElements();
                                this.menuItems.addElement(new byte[]{16, 16});
                                this.menuItems.addElement(new byte[]{17, 17});
                                this.menuItems.addElement(new byte[]{18, 18});
                                this.menuCursor = 0;
                                this.subMenuOpen = false;
                            }
                            break;
                        // mode selects the attack effect in setState(15). Entries 17 and 18 also
                        // set range, the Manhattan range used for attacks, while 16 leaves range
                        // as it was.
                        case 16:
                            this.playerUnits[0].mode = 0;
                            this.inMenu = false;
                            break;
                        case 17:
                            this.playerUnits[0].mode = 1;
                            this.playerUnits[0].range = 2;
                            this.inMenu = false;
                            break;
                        case 18:
                            this.playerUnits[0].mode = 2;
                            this.playerUnits[0].range = 3;
                            this.inMenu = false;
                            break;
                        // Page flip to skill page 1: 上一页, 生命之源, 更换武器 and 取消.
                        case 19:
                            this.menuKind = 1;
                            this.menuItems.removeAllElements();
                            this.menuItems.addElement(new byte[]{20, 20});
                            this.menuItems.addElement(new byte[]{14, 14});
                            this.menuItems.addElement(new byte[]{15, 15});
                            this.menuItems.addElement(new byte[]{3, 3});
                            this.menuWidth = GameConstants.font.stringWidth("四个字吧")
                                    + GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
                            this.subMenuOpen = true;
                            this.menuCursor = 0;
                            break;
                        // Page flip back. This rebuilds exactly what action 9 builds.
                        case 20:
                            this.menuKind = 0;
                            this.menuItems.removeAllElements();
                            this.menuItems.addElement(new byte[]{11, 11});
                            this.menuItems.addElement(new byte[]{12, 12});
                            this.menuItems.addElement(new byte[]{13, 13});
                            this.menuItems.addElement(new byte[]{19, 19});
                            this.menuWidth = GameConstants.font.stringWidth("四个字吧")
                                    + GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
                            this.subMenuOpen = true;
                            this.menuCursor = 0;
                            break;
                    }
                }
            } else if (this.game.consumeKey(16384, true)
                    || this.game.consumeKey(256, true)) {
                // Highlight moves down with wrap-around: with 4 entries, index 3 goes to 0.
                this.menuCursor = (byte) (++this.menuCursor % this.menuItems.size());
            } else if (this.game.consumeKey(1024, true)
                    || this.game.consumeKey(4, true)) {
                // Highlight moves up with wrap-around; the size is added first so the modulus
                // stays non-negative. With 4 entries, index 0 gives (4 + 0 - 1) % 4 = 3.
                this.menuCursor = (byte) ((this.menuItems.size() + this.menuCursor - 1) % this.menuItems.size());
            } else if (this.game.consumeKey(262144, true)) {
                // Cancel. In a post-move menu (last entry's action is 7) it undoes the move
                // exactly as action 7 does. Any other menu just closes and returns to state 10.
                byte[] prevEntry = (byte[]) (this.menuItems.elementAt(this.menuItems.size() - 1));
                if (prevEntry[1] == 7) {
                    this.setState((byte) 10);
                    this.cursor.tileX = this.selectedUnit.tileX = this.unitOrigin[0];
                    this.cursor.tileY = this.selectedUnit.tileY = this.unitOrigin[1];
                    this.cursor.pixelX = this.selectedUnit.pixelX = this.unitOrigin[0] * 16;
                    this.cursor.pixelY = this.selectedUnit.pixelY = this.unitOrigin[1] * 16;
                    this.centerCamera(this.selectedUnit.pixelX, this.selectedUnit.pixelY);
                } else {
                    this.setState((byte) 10);
                }
                this.inMenu = false;
                this.subMenuOpen = false;
            }
            // Refreshes the cost hint for the highlighted skill after each key. Entries that cost
            // nothing show an empty hint.
            if (this.subMenuOpen) {
                if (this.menuKind == 0) {
                    switch (this.menuCursor) {
                        case 0:
                            this.menuHint = "2精元";
                            break;
                        case 1:
                            this.menuHint = "3精元";
                            break;
                        case 2:
                            this.menuHint = "3精元";
                            break;
                        default:
                            this.menuHint = "";
                            break;
                    }
                } else if (this.menuKind == 1) {
                    switch (this.menuCursor) {
                        case 1:
                            this.menuHint = "4精元";
                            break;
                        case 2:
                            this.menuHint = "3精元";
                            break;
                        default:
                            this.menuHint = "";
                            break;
                    }
                }
            }
            return 1;
        }
        byte result = 1;
        // Damage countdown: the hit is resolved only on the frame damageTimer reaches 12. A dead
        // target gets its state 4. Victory is checked before defeat, and if the battle goes on, or
        // the target lived (state 0), endPhase finishes the attacker's action.
        if (this.damageTimer > 0) {
            this.damageTimer++;
            if (this.damageTimer == 12) {
                this.damageTimer = 0;
                if (this.target.hp <= 0) {
                    this.target.setState((byte) 4);
                    boolean allEnemyDead = true;
                    for (int k = 0; k < this.enemyUnits.length; k++) {
                        if (this.enemyUnits[k].hp > 0) {
                            allEnemyDead = false;
                            break;
                        }
                    }
                    if (allEnemyDead) {
                        this.setState((byte) 9);
                        // Victory adds 2 to game.essence.
                        this.game.essence += 2;
                        return result;
                    }
                    boolean allPlayerDead = true;
                    for (int l = 0; l < this.playerUnits.length; l++) {
                        if (this.playerUnits[l].hp > 0) {
                            allPlayerDead = false;
                            break;
                        }
                    }
                    if (allPlayerDead) {
                        this.setState((byte) 8);
                        return result;
                    }
                } else {
                    this.target.setState((byte) 0);
                }
                this.endPhase();
            }
        }
        // Feeds cursorPath to the cursor one point per finished glide. loadUnits sets one point,
        // the first player's spawn.
        if (this.pathIndex < this.cursorPath.length && this.cursor.targetX == -1 && this.cursor.targetY == -1) {
            this.cursor.setTarget(this.cursorPath[this.pathIndex][0], this.cursorPath[this.pathIndex][1]);
            this.pathIndex++;
        }
        this.cursor.update();
        // Only live units are animated; dead ones are no longer updated.
        for (int m = 0; m < this.playerUnits.length; m++) { // 我方单位动画更新
            if (this.playerUnits[m].hp > 0) {
                this.playerUnits[m].update();
            }
        }
        for (int n = 0; n < this.enemyUnits.length; n++) { // 敌方单位动画更新
            if (this.enemyUnits[n].hp > 0) {
                this.enemyUnits[n].update();
            }
        }
        // On the enemy turn updateState drives play. Keys only hide the attack effects (262144)
        // or, after a defeat, leave with 2.
        if (this.enemyTurn) {
            this.updateState();
            if (this.game.consumeKey(262144, true)) {
                this.game.setTexts("", "");
                BattleScene.showBattleEffect = false;
            }
            if (this.state == 8) {
                if (this.game.consumeKey(131072, true)
                        || this.game.consumeKey(4096, true)
                        || this.game.consumeKey(32, true)) {
                    return 2;
                }
            }
            return result;
        }
        if (this.game.consumeKey(262144, true)) {
            // Cancelling destination or target selection returns to the unit's action menu, with
            // the cursor back on the unit. A target picked from the post-move menu returns to that
            // menu in state 12, where its undo still applies.
            if (state == 11 || state == 13) {
                byte backState = 10;
                if (state == 13) {
                    byte[] lastMenuEntry = (byte[]) (this.menuItems.elementAt(this.menuItems.size() - 1));
                    if (lastMenuEntry[1] == 7) {
                        backState = 12;
                    }
                }
                this.cursor.tileX = this.selectedUnit.tileX;
                this.cursor.tileY = this.selectedUnit.tileY;
                this.cursor.pixelX = this.selectedUnit.pixelX;
                this.cursor.pixelY = this.selectedUnit.pixelY;
                this.setState(backState);
                this.centerCamera(this.selectedUnit.pixelX, this.selectedUnit.pixelY);
                this.inMenu = true;
            }
            return result;
        }

        switch (this.state) {
            case 9: // 9 战斗胜利,确认后离开战场
                if (this.game.consumeKey(131072, true)
                        || this.game.consumeKey(4096, true)
                        || this.game.consumeKey(32, true)) {
                    // The first confirm finishes the reveal and the next one leaves. subtitleIndex
                    // 0 sets GameMenu.trainingDone and returns 2. Indexes 1, 2 and 3 hand chapter 2, 4
                    // or 8 to StoryScreen (storyMode 5) and return 3. Any other index stays here.
                    if (this.resultScroll >= this.resultLines.size() * 6) {
                        if (this.game.subtitleIndex == 0) {
                            GameMenu.trainingDone = true;
                            return 2;
                        }
                        if (this.game.subtitleIndex == 1) {
                            this.game.selectedIndex = 2;
                            this.game.storyMode = 5;
                            return 3;
                        }
                        if (this.game.subtitleIndex == 2) {
                            this.game.selectedIndex = 4;
                            this.game.storyMode = 5;
                            return 3;
                        }
                        if (this.game.subtitleIndex == 3) {
                            this.game.selectedIndex = 8;
                            this.game.storyMode = 5;
                            return 3;
                        }
                    } else {
                        this.resultScroll = this.resultLines.size() * 6;
                    }
                }
                break;
            case 10: // 10 选择角色,该角色行动面板
            case 11: // 11 选择移动目标格
            case 13: // 13 选择二方单位,显示攻击范围标记
                // Each of the four key pairs moves the cursor through one chooseStep code. The key
                // checks pass false rather than the true used by the menu keys.
                if (this.game.consumeKey(1024, false)
                        || this.game.consumeKey(4, false)) {
                    this.cursor.chooseStep((byte) 2);
                } else if (this.game.consumeKey(16384, false)
                        || this.game.consumeKey(256, false)) {
                    this.cursor.chooseStep((byte) 3);
                } else if (this.game.consumeKey(2048, false)
                        || this.game.consumeKey(16, false)) {
                    this.cursor.chooseStep((byte) 0);
                } else if (this.game.consumeKey(8192, false)
                        || this.game.consumeKey(64, false)) {
                    this.cursor.chooseStep((byte) 1);
                } else if ((this.game.consumeKey(131072, true)
                        || this.game.consumeKey(4096, true)
                        || this.game.consumeKey(32, true))
                        && this.cursor.targetX == -1 && this.cursor.targetY == -1) {
                    // Confirm is taken only once the cursor has stopped. In state 10, a live,
                    // still-active player unit under the cursor opens its action menu: shoot (only
                    // if an enemy is within range), then move, wait and cancel. The unit labelled
                    // 龙 also gets skills (action 9), the purchase entry (action 10) and a wider
                    // box. Any other tile opens the system menu.
                    if (this.state == 10) {
                        boolean unitFound = true;
                        for (int unit = 0; unit < this.playerUnits.length; unit++) {
                            if (this.cursor.tileX == this.playerUnits[unit].tileX && this.cursor.tileY == this.playerUnits[unit].tileY && this.playerUnits[unit].active && this.playerUnits[unit].hp > 0) {
                                this.selectedUnit = this.playerUnits[unit];
                                this.menuItems.removeAllElements();
                                for (int enemy = 0; enemy < this.enemyUnits.length; enemy++) {
                                    // The shoot entry is added at most once, and only when a live
                                    // enemy is within range.
                                    if (this.enemyUnits[enemy].hp > 0 && Math.abs(this.selectedUnit.tileX - this.enemyUnits[enemy].tileX) + Math.abs(this.selectedUnit.tileY - this.enemyUnits[enemy].tileY) <= this.selectedUnit.range) {
                                        this.menuItems.addElement(new byte[]{0, 1});
                                        break;
                                    }
                                }
                                this.menuItems.addElement(new byte[]{2, 0});
                                this.menuItems.addElement(new byte[]{4, 2});
                                this.menuItems.addElement(new byte[]{3, 3});
                                if (this.playerUnits[unit].label == "龙") {
                                    this.menuItems.addElement(new byte[]{1, 9});
                                    this.menuItems.addElement(new byte[]{10, 10});
                                    this.menuWidth = GameConstants.font.stringWidth("四个字吧")
                                            + GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
                                } else {
                                    this.menuWidth = GameConstants.font.stringWidth("两字")
                                            + GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
                                }
                                this.inMenu = true;
                                this.menuCursor = 0;
                                unitFound = false;
                                break;
                            }
                        }
                        // unitFound is cleared when a unit was picked, so true here means the
                        // cursor was not on an actionable unit.
                        if (unitFound) {
                            this.menuItems.removeAllElements();
                            this.menuItems.addElement(new byte[]{6, 4});
                            this.menuItems.addElement(new byte[]{3, 3});
                            this.menuItems.addElement(new byte[]{7, 6});
                            this.menuItems.addElement(new byte[]{8, 5});
                            this.menuWidth = GameConstants.font.stringWidth("这有六个字宽")
                                    + GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
                            this.inMenu = true;
                            this.menuCursor = 0;
                        }
                    } else if (this.state == 11) {
                        // A destination must be reachable (moveRange > 0) and free, the unit's own
                        // tile counting as free.
                        if (this.moveRange[this.cursor.tileY][this.cursor.tileX] > 0) {
                            if (!this.isOccupied(this.cursor.tileX, this.cursor.tileY)) {
                                this.unitOrigin[0] = this.selectedUnit.tileX;
                                this.unitOrigin[1] = this.selectedUnit.tileY;
                                this.moveTarget[0] = this.cursor.tileX;
                                this.moveTarget[1] = this.cursor.tileY;
                                // findPath must run now, while moveRange still holds the reach
                                // values from spreadReach.
                                this.pathNodes = this.findPath(this.unitOrigin[1], this.unitOrigin[0], this.moveTarget[1], this.moveTarget[0]);
                                this.pathStep = 0;
                                this.setState((byte) 12);
                            }
                        }
                    } else {
                        // In state 13 only a live enemy standing on a marked cell becomes the
                        // target; confirming on any other cell does nothing.
                        for (int enemy = 0; enemy < this.enemyUnits.length; enemy++) {
                            if (this.enemyUnits[enemy].hp > 0 && this.cursor.tileX == this.enemyUnits[enemy].tileX && this.cursor.tileY == this.enemyUnits[enemy].tileY && this.moveRange[this.enemyUnits[enemy].tileY][this.enemyUnits[enemy].tileX] > 0) {
                                this.target = this.enemyUnits[enemy];
                                this.setState((byte) 15);
                                break;
                            }
                        }
                    }
                } else if (this.game.consumeKey(262144, false)
                        && (this.state == 11 || this.state == 13)) {
                    // Puts the cursor back on the selected unit and reopens the existing menu
                    // without changing state.
                    this.cursor.tileX = this.selectedUnit.tileX;
                    this.cursor.tileY = this.selectedUnit.tileY;
                    this.cursor.pixelX = this.selectedUnit.pixelX;
                    this.cursor.pixelY = this.selectedUnit.pixelY;
                    this.inMenu = true;
                    this.menuCursor = 0;
                }
                return result;
            case 12:
                // On arrival the post-move menu is built: shoot if an enemy is within range, then
                // wait and undo. Because undo's action 7 comes last, the cancel handling
                // recognises this menu.
                if (this.selectedUnit.tileX == this.moveTarget[0] && this.selectedUnit.tileY == this.moveTarget[1]) {
                    boolean hasAdjacentEnemy = false;
                    for (int enemy = 0; enemy < this.enemyUnits.length; enemy++) {
                        if (this.enemyUnits[enemy].hp > 0 && Math.abs(this.selectedUnit.tileX - this.enemyUnits[enemy].tileX) + Math.abs(this.selectedUnit.tileY - this.enemyUnits[enemy].tileY) <= this.selectedUnit.range) {
                            hasAdjacentEnemy = true;
                            break;
                        }
                    }
                    if (hasAdjacentEnemy) {
                        this.menuItems.removeAllElements();
                        this.menuItems.addElement(new byte[]{0, 1});
                    } else {
                        this.menuItems.removeAllElements();
                    }
                    this.menuItems.addElement(new byte[]{4, 2});
                    this.menuItems.addElement(new byte[]{5, 7});
                    this.menuWidth = GameConstants.font.stringWidth("两字")
                            + GameConstants.boxPadding[2] + GameConstants.boxPadding[3];
                    this.inMenu = true;
                    this.menuCursor = 0;
                } else if (this.selectedUnit.targetX == -1 && this.selectedUnit.targetY == -1) {
                    // Until arrival, each time the unit stops it is sent to the next waypoint. The
                    // first increment gives index 0, the start tile itself, and the clamp repeats
                    // the final node.
                    this.pathStep++;
                    if (this.pathStep > this.pathNodes.size()) {
                        this.pathStep = this.pathNodes.size();
                    }
                    short[] waypoint = (short[]) (this.pathNodes.elementAt(this.pathStep - 1));
                    this.selectedUnit.setTarget(waypoint[0], waypoint[1]);
                }
                return result;
            case 15: // 15 播放攻击动画
                // Counts effect frames. With a one-frame effect this lasts 20 updates, then the
                // attacker gets its state 1, the phase becomes 14 and the sprite is dropped.
                this.effectTick++;
                if (this.effectTick >= effectFrames[this.effectKind][0] * 20) {
                    this.setState((byte) 14);
                    this.selectedUnit.setState((byte) 1);
                    this.releaseEffect();
                }
                break;
        }
        return result;
    }

    /**
     * Draws only visible tiles. Columns wholly left of the view are skipped, and the method
     * returns at the first column past the right edge; rows are culled the same way against the
     * map band. State 11 overlays moveMask on reachable cells and state 13 overlays attackMask on
     * marked cells, both 1 pixel in from the tile corner.
     */
    private void drawMap() {
        for (int x = 0; x < mapCols; x++) { // 绘制地图背景图
            if ((x + 1) * 16 - viewX >= 0) {
                if (x * 16 > viewX + GameConstants.screenWidth) {
                    return;
                }
                for (int y = 0; y < mapRows; y++) {
                    if ((y + 1) * 16 - viewY - topBarHeight >= 0) {
                        if (y * 16 > viewY + topBarHeight + mapViewHeight) {
                            break;
                        }
                        // Tile ids are 1-based indexes into the sheet, and the stage's
                        // sheetColumns entry is used as the number of tiles per sheet row.
                        // Example: with 4 per row, tile 6 is index 5 and is read from source (16,
                        // 16).
                        TextRenderer.drawImageClipped(game.canvasGraphics, mapBackground, (mapTiles[y][x] - 1) % StageTables.sheetColumns[game.subtitleIndex] * 16, (mapTiles[y][x] - 1) / StageTables.sheetColumns[game.subtitleIndex] * 16, x * 16 - viewX, y * 16 - viewY, 16, 16);
                        if (state == 11) {
                            if (moveRange[y][x] > 0) {
                                game.canvasGraphics.drawImage(moveMask, x * 16 - viewX + 1, y * 16 - viewY + 1, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (state == 13) {
                            if (this.moveRange[y][x] > 0) {
                                game.canvasGraphics.drawImage(this.attackMask, x * 16 - viewX + 1, y * 16 - viewY + 1, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Enemy-turn version of the state switch in update(): each step waits for the cursor or unit
     * to stop, then does what a player's confirm would. The cursor travels to the enemy, its reach
     * is flooded and a destination picked, the path is traced once the cursor gets there, the unit
     * walks, then range is marked or its action ends, and finally the cursor goes to a target and
     * the effect plays.
     */
    private void updateState() {
        switch (this.state) {
            case 10: // 10 敌方单位选定行动目标
                if (cursor.targetX == -1 && cursor.targetY == -1) {
                    if (cursor.tileX == selectedUnit.tileX && cursor.tileY == selectedUnit.tileY) {
                        clearReach();
                        spreadReach(moveRange, selectedUnit.tileY, selectedUnit.tileX, selectedUnit.moveSpeed, -1);
                        setState((byte) 11);

                        {
                            // 在移动范围内找离我方单位最近的空格
                            int bestDist = 100;
                            int bestY = 0;
                            int bestX = 0;
                            // Scans row by row over every reachable, unoccupied cell paired with
                            // every live player, keeping the smallest Manhattan distance, and
                            // stops at the first cell within attack range. Example: range 1 and
                            // one player at row 5, column 5; if row 4, column 5 is reachable and
                            // free, it is found before row 5, column 4 and ends the scan. The
                            // enemy's own tile counts as free, so it may stay put.
                            y:
                            for (int y = 0; y < moveRange.length; y++) {
                                for (int x = 0; x < moveRange[0].length; x++) {
                                    for (int z = 0; z < playerUnits.length; z++) {
                                        if (moveRange[y][x] > 0 && playerUnits[z].hp > 0 && !isOccupied(x, y) && Math.abs(playerUnits[z].tileY - y) + Math.abs(playerUnits[z].tileX - x) < bestDist) {
                                            bestDist = Math.abs(playerUnits[z].tileY - y) + Math.abs(playerUnits[z].tileX - x);
                                            bestY = y;
                                            bestX = x;
                                            if (bestDist <= selectedUnit.range) {
                                                break y;
                                            }
                                        }
                                    }
                                }
                            }
                            cursor.setTarget(bestY, bestX);
                        }
                    } else {
                        // Until the cursor is on the enemy it is sent there. The reach and
                        // destination branch above runs on a later frame, once the cursor has
                        // stopped on it.
                        cursor.setTarget(selectedUnit.tileY, selectedUnit.tileX);
                    }
                }
                break;
            case 11:
                if (cursor.targetX == -1 && cursor.targetY == -1) {
                    // The cursor has reached the chosen cell: the path is planned exactly as in
                    // the player's confirm in state 11.
                    unitOrigin[0] = selectedUnit.tileX;
                    unitOrigin[1] = selectedUnit.tileY;
                    moveTarget[0] = cursor.tileX;
                    moveTarget[1] = cursor.tileY;
                    pathNodes = findPath(unitOrigin[1], unitOrigin[0], moveTarget[1], moveTarget[0]);
                    pathStep = 0;
                    setState((byte) 12);
                }
                break;
            case 12:
                // On arrival the enemy aims at the first live player within range; otherwise its
                // action ends.
                if (selectedUnit.tileX == moveTarget[0] && selectedUnit.tileY == moveTarget[1]) {
                    boolean enemyInRange = false;
                    for (int z = 0; z < playerUnits.length; z++) {
                        if (playerUnits[z].hp > 0 && Math.abs(selectedUnit.tileX - playerUnits[z].tileX) + Math.abs(selectedUnit.tileY - playerUnits[z].tileY) <= selectedUnit.range) {
                            enemyInRange = true;
                            cursor.setTarget(playerUnits[z].tileY, playerUnits[z].tileX);
                            break;
                        }
                    }
                    if (enemyInRange) {
                        clearReach();
                        for (int x = 0; x < mapCols; x++) {
                            for (int y = 0; y < mapRows; y++) {
                                if (Math.abs(selectedUnit.tileX - x) + Math.abs(selectedUnit.tileY - y) <= selectedUnit.range && Math.abs(selectedUnit.tileX - x) + Math.abs(selectedUnit.tileY - y) != 0) {
                                    moveRange[y][x] = 1;
                                }
                            }
                        }
                        setState((byte) 13);
                    } else {
                        // endPhase has already selected the next enemy and set state 10; this call
                        // resets menuCursor again.
                        selectedUnit.active = false;
                        endPhase();
                        setState((byte) 10);
                    }
                } else if (selectedUnit.targetX == -1 && selectedUnit.targetY == -1) {
                    pathStep++;
                    if (pathStep > pathNodes.size()) {
                        pathStep = pathNodes.size();
                    }
                    short[] waypoint = (short[]) (pathNodes.elementAt(pathStep - 1));
                    selectedUnit.setTarget(waypoint[0], waypoint[1]);
                }
                break;
            case 13: // 13 选择二方单位,显示攻击范围标记
                // When the cursor has stopped on a live player inside the marked cells, that
                // player becomes the target and the effect starts.
                if (cursor.targetX == -1 && cursor.targetY == -1) {
                    for (int z = 0; z < playerUnits.length; z++) {
                        if (playerUnits[z].hp > 0 && cursor.tileX == playerUnits[z].tileX && cursor.tileY == playerUnits[z].tileY && moveRange[playerUnits[z].tileY][playerUnits[z].tileX] > 0) {
                            target = playerUnits[z];
                            setState((byte) 15);
                            break;
                        }
                    }
                }
                break;

            case 15: // 15 播放攻击动画
                effectTick++;
                if (effectTick >= effectFrames[effectKind][0] * 20) {
                    setState((byte) 14);
                    selectedUnit.setState((byte) 1);
                    releaseEffect();
                }
                break;
        }
    }

    /**
     * True when no live player unit is still active, and also for an empty array. Dead units never
     * hold the turn open.
     */
    private boolean allUnitsDone() {
        boolean result = true;
        for (int z = 0; z < playerUnits.length; z++) {
            if (playerUnits[z].active && playerUnits[z].hp > 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Loads the strip named for effectKind and restarts effectTick. A load failure is ignored and
     * leaves effectImage as it was.
     */
    private void loadEffect() {
        try {
            effectImage = Image.createImage((new StringBuffer()).append("/res/").append(attackEffectNames[effectKind]).append(".png").toString());
        } catch (Exception ignored) {
        }
        effectTick = 0;
    }

    /**
     * Player rows come from stageLinks and enemy rows from stageRoutes for the current stage.
     * Column 0 picks the character whose stats and name are copied; columns 1 and 2 are the spawn
     * position.
     */
    private void loadUnits() {
        int[][] spawnPoints = StageTables.stageLinks[game.subtitleIndex];
        // The cursor's opening glide targets the first player spawn row, so that row must exist.
        cursorPath = new int[][]{{spawnPoints[0][2], spawnPoints[0][1]}};
        playerUnits = new Actor[spawnPoints.length];
        for (int z = 0; z < spawnPoints.length; z++) {
            // Columns 0 to 5 of unitStats for the chosen character are passed in order, together
            // with its name. Enemy rows are built the same way below.
            playerUnits[z] = new Actor(this, spawnPoints[z][0], GameConstants.unitStats[spawnPoints[z][0]][0], GameConstants.unitStats[spawnPoints[z][0]][1], GameConstants.characterNames[spawnPoints[z][0]], GameConstants.unitStats[spawnPoints[z][0]][2], GameConstants.unitStats[spawnPoints[z][0]][3], GameConstants.unitStats[spawnPoints[z][0]][4], GameConstants.unitStats[spawnPoints[z][0]][5], spawnPoints[z][1], spawnPoints[z][2]);
        }
        spawnPoints = StageTables.stageRoutes[game.subtitleIndex];
        enemyUnits = new Actor[spawnPoints.length];
        for (int z = 0; z < spawnPoints.length; z++) {
            enemyUnits[z] = new Actor(this, spawnPoints[z][0], GameConstants.unitStats[spawnPoints[z][0]][0], GameConstants.unitStats[spawnPoints[z][0]][1], GameConstants.characterNames[spawnPoints[z][0]], GameConstants.unitStats[spawnPoints[z][0]][2], GameConstants.unitStats[spawnPoints[z][0]][3], GameConstants.unitStats[spawnPoints[z][0]][4], GameConstants.unitStats[spawnPoints[z][0]][5], spawnPoints[z][1], spawnPoints[z][2]);
        }
    }

    /**
     * Reads grid 0 of StageTables.stageGrid whatever the stage index, and takes the column count
     * from row 0, so rows are expected to be equally long. moveRange is sized to match and indexed
     * [row][column] like mapTiles.
     */
    private void loadMap() {
        mapTiles = StageTables.stageGrid[0];
        mapRows = mapTiles.length;
        mapCols = mapTiles[0].length;
        moveRange = new byte[mapRows][mapCols]; // 可移动范围网格
    }

    /**
     * Loads the fixed image set. On the first failure it prints the stack trace and stops, so
     * images after the failing one stay null.
     */
    private void loadImages() {
        try {
            directImage = Image.createImage("/res/direct.png");
            mapBackground = Image.createImage("/res/mapbg1.png");
            moveMask = Image.createImage("/res/mask1.png");
            attackMask = Image.createImage("/res/mask2.png");
            portrait = Image.createImage("/res/slghead.png");
            portraitGray = Image.createImage("/res/slgheadgray.png");
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Cost to enter a cell during spreadReach. Off-map cells cost 100, which makes moveLeft - 100
     * negative for any moveLeft under 100, so the flood stays on the grid. Listed ids cost 1 or 8,
     * and unlisted ids cost 1. Example: with 5 points left, an 8-cost cell cannot be entered.
     */
    private int tileCost(int y, int x) {
        if (y < 0 || x < 0 || y >= mapRows || x >= mapCols) {
            return 100;
        }
        switch (mapTiles[y][x]) {
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 6: // '\006'
            case 7: // '\007'
            case 14: // '\016'
            case 15: // '\017'
            case 18: // '\022'
            case 19: // '\023'
                return 1;

            case 5: // '\005'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
            case 16: // '\020'
            case 17: // '\021'
                return 8;
        }
        return 1;
    }

    /**
     * Paints back to front: map, units, cursor, flash, end screens, damage text, info bar, then
     * the popup on top. The cursor is hidden in states 14, 12 and 7.
     */
    private void drawScene() {
        drawMap();
        // 画我方所有活动的单位
        for (int z = 0; z < playerUnits.length; z++) {
            // The selected unit is skipped here and drawn after both teams, so it appears above
            // them.
            if (!playerUnits[z].equals(selectedUnit)) {
                playerUnits[z].render();
            }
        }
        // 画敌方所有活动的单位
        for (int z = 0; z < enemyUnits.length; z++) {
            if (!enemyUnits[z].equals(selectedUnit)) {
                enemyUnits[z].render();
            }
        }
        if (selectedUnit != null) {
            selectedUnit.render();
        }
        // 画地图上的动态光标精灵
        if (state != 14 && state != 12 && state != 7) {
            cursor.render();
        }
        if (flashTimer > 0) {
            TextRenderer.drawImageClipped(game.canvasGraphics, flashImage, (flashTimer - 1) / 20 * 37, 0, flashX, flashY, 37, 25);
            flashTimer++;
            if (flashTimer == 61) {
                flashTimer = 0;
            }
        }
        // 任务失败与战斗胜利画面
        switch (state) {
            case 8:
                game.canvasGraphics.setColor(0);
                game.canvasGraphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                game.canvasGraphics.setColor(0xffffff);
                game.canvasGraphics.drawString("任 务 失 败", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                break;
            case 9:
                // The victory dialog is 20 pixels narrower than the screen and tall enough for
                // every result line plus the top and bottom padding.
                int dialogWidth = GameConstants.screenWidth - 20;
                int dialogHeight = GameConstants.boxPadding[0] + GameConstants.boxPadding[1] + resultLines.size() * (GameConstants.lineHeight + 4);
                int dialogY = 40 + (GameConstants.screenHeight - dialogHeight) >> 2;
                game.drawShadowFrame(game.canvasGraphics, (GameConstants.screenWidth - dialogWidth >> 1), dialogY, dialogWidth, dialogHeight);
                resultScroll++;
                if (resultScroll > resultLines.size() * 6) {
                    resultScroll = resultLines.size() * 6;
                }
                game.canvasGraphics.setColor(0xffffff);
                for (int i = 0; i < resultScroll / 6; i++) {
                    game.canvasGraphics.drawString((String) (resultLines.elementAt(i)), GameConstants.screenWidth >> 1, dialogY + GameConstants.boxPadding[0] + 2 + i * (GameConstants.lineHeight + 4), 1 | 16);
                }
                break;
        }
        // 画战斗时的血量变化
        if (damageTimer > 0) {
            // The text is drawn at the target and rises one pixel per damageTimer count.
            String damageText;
            int colorIndex = 0;
            if (this.damageValue == 0) {
                damageText = "0";
            } else if (this.damageValue > 0) {
                damageText = "+" + damageValue;
                colorIndex = 2;
            } else {
                damageText = "-" + Math.abs(damageValue);
                colorIndex = 1;
            }
            TextRenderer.drawOutlinedString(game.canvasGraphics, 0xffffff, GameConstants.colorPalette[colorIndex][0], damageText, target.pixelX + 4 - viewX, target.pixelY + 5 - damageTimer - viewY, 16 | 4);
        }
        drawHud(); // 绘制底部信息栏
        if (inMenu) { // 选择后弹出的面板状态
            // The popup opens right of the cursor. If that overflows the screen it moves to the
            // left side, clamped at 0, and if it would run below the map band it is shifted up,
            // clamped at 0.
            int menuHeight = this.menuItems.size() * GameConstants.lineHeight + GameConstants.boxPadding[0] + GameConstants.boxPadding[1];
            int menuX = cursor.pixelX + 16 - viewX;
            if (menuX + menuWidth > GameConstants.screenWidth) {
                menuX = cursor.pixelX - 16 - menuWidth - viewX;
                if (menuX < 0) {
                    menuX = 0;
                }
            }
            int menuY = cursor.pixelY - viewY;
            if (menuY + menuHeight > mapViewHeight) {
                menuY = cursor.pixelY + 16 - menuHeight - 1 - viewY + 35;
                if (menuY < 0) {
                    menuY = 0;
                }
            }
            game.drawShadowFrame(game.canvasGraphics, menuX, menuY, menuWidth, menuHeight);
            // The highlight bar switches between the two barColors every 6 ticks.
            game.canvasGraphics.setColor(GameConstants.barColors[(int) (game.tick / 6) % 2]);
            game.canvasGraphics.fillRoundRect(menuX + 7, menuY + GameConstants.boxPadding[0] + GameConstants.lineHeight * menuCursor, menuWidth - 14, GameConstants.lineHeight, 4, 4);
            game.canvasGraphics.setColor(0xffffff);
            for (int i = 0; i < menuItems.size(); i++) {
                game.canvasGraphics.drawString(this.menuLabels[((byte[]) (this.menuItems.elementAt(i)))[0]], menuX + menuWidth / 2, menuY + GameConstants.boxPadding[0] + i * GameConstants.lineHeight, 1 | 16);
            }
        }
        // With every player unit done and no popup, the 262144 key's soft label reads 回合结束,
        // matching the handling in update().
        if (allUnitsDone() && !enemyTurn && !inMenu) {
            this.game.setTexts("", "回合结束");
        }
    }

    /**
     * Draws the bars and the info panel. In states 10 and 11 it describes what is under the
     * cursor: a unit's label and hp (for 龙 also the essence count or, on a skill page, the cost
     * hint), or for an empty tile a preview cut from the tile sheet with the same arithmetic as
     * drawMap. In other states it shows selectedUnit, which must be set.
     */
    private void drawHud() {
        game.drawStatusBar(game.canvasGraphics);
        game.canvasGraphics.setColor(2662648);
        game.canvasGraphics.fillRect(0, topBarHeight - 3, GameConstants.screenWidth, 2);
        game.canvasGraphics.fillRect(0, GameConstants.screenHeight - bottomBarHeight + 1, GameConstants.screenWidth, 2);
        game.canvasGraphics.setColor(8968440);
        game.canvasGraphics.drawLine(0, topBarHeight - 1, GameConstants.screenWidth, topBarHeight - 1);
        game.canvasGraphics.drawLine(0, GameConstants.screenHeight - bottomBarHeight, GameConstants.screenWidth, GameConstants.screenHeight - bottomBarHeight);
        game.canvasGraphics.setColor(268435455);
        game.canvasGraphics.fillRect(0, 84, 128, 44);
        game.drawFrame(game.canvasGraphics, 0, 84, 128, 44);
        Actor unit;
        int hudY = GameConstants.screenHeight - 25;
        if (state == 10 || state == 11) {
            unit = unitAt(cursor.tileX, cursor.tileY);
            if (unit != null) {
                String stats;
                if (unit.label == "龙") {
                    stats = subMenuOpen ? menuHint : "精元:" + game.essence;
                    TextRenderer.drawOutlinedString(game.canvasGraphics, 0xffffff, 0xff, stats, 6 + GameConstants.lineHeight, hudY - 8, 16 | 4);
                }
                game.canvasGraphics.setColor(0);
                game.canvasGraphics.drawString(unit.label, 6, hudY - 8, 16 | 4);
                game.canvasGraphics.drawString((new StringBuffer()).append("生命 ").append(unit.hp).toString(), 94, hudY - 8, 1 | 16);
            } else {
                TextRenderer.drawImageClipped(game.canvasGraphics, mapBackground, (mapTiles[cursor.tileY][cursor.tileX] - 1) % StageTables.sheetColumns[game.subtitleIndex] * 16, (mapTiles[cursor.tileY][cursor.tileX] - 1) / StageTables.sheetColumns[game.subtitleIndex] * 16, 10, hudY - 8, 16, 16);
                game.canvasGraphics.setColor(0);
                game.canvasGraphics.drawString("街道", 52, hudY - 8, 1 | 16);
            }
        } else {
            game.canvasGraphics.setColor(0);
            game.canvasGraphics.drawString(selectedUnit.label, 6, hudY - 8, 16 | 4);
            game.canvasGraphics.drawString((new StringBuffer()).append("生命 ").append(selectedUnit.hp).toString(), 94, hudY - 8, 1 | 16);
        }
    }

    /**
     * Only clearing is used in this class: a confirm key on the pause screen calls it with false.
     */
    private void setPaused(boolean paused) {
        this.game.menuShown = paused ? true : false;
    }

    /**
     * Per-frame entry point: it renders first, then decides whether logic runs. A positive
     * transitionState, or a running messageTimer, returns 1 without calling update(), so keys wait
     * until the message is gone. Otherwise update()'s result is returned: 1 to stay, 2 or 3 to
     * leave.
     */
    final public byte draw() {
        if (game.menuShown) {
            game.canvasGraphics.setColor(0);
            game.canvasGraphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            game.canvasGraphics.setColor(0xffffff);
            game.canvasGraphics.drawString("暂停中,按确认键继续", GameConstants.screenWidth >> 1, GameConstants.screenHeight >> 1, 1 | 16);
        } else if (state == 8) {
            game.canvasGraphics.setColor(0);
            game.canvasGraphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
            game.canvasGraphics.setColor(0xffffff);
            game.canvasGraphics.drawString("任 务 失 败", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            // In state 15 with effects on, the map is replaced by a full-width band. Five white
            // speed lines, 20 pixels apart, move 10 pixels right per effectTick, and the current
            // frame of the effect sprite is centred on it.
            if (state == 15 && BattleScene.showBattleEffect) {
                // 攻击动画背景与速度线
                game.canvasGraphics.setColor(72, 200, 255);
                game.canvasGraphics.fillRect(0, 28, 128, 56);
                game.canvasGraphics.setColor(0xffffff);
                for (int i = 0; i < 5; i++) {
                    game.canvasGraphics.drawLine(-45 + 10 * effectTick + i * 20, 28 + 7 + 10 * i, 30 + 10 * effectTick + i * 20, 28 + 7 + 10 * i);
                }
                TextRenderer.drawImageClipped(game.canvasGraphics, effectImage, effectTick / 20 * effectFrames[effectKind][1], 0, (GameConstants.screenWidth - effectFrames[effectKind][1]) / 2, 54 - effectFrames[effectKind][2] / 2, effectFrames[effectKind][1], effectFrames[effectKind][2]);
            } else {
                drawScene(); // 地图图形,地理属性
            }
        }
        // During a transition neither the message countdown nor the logic runs.
        if (game.transitionState > 0) {
            return 1;
        }
        if (messageTimer > 0) {
            messageTimer--;
            if (messageTimer == 0) {
                game.showDialog = false;
            }
            return 1;
        }

        return update();
    }

    /**
     * Depth-first flood of movement points from (y, x). A cell is entered again only with more
     * points than it holds, so each cell ends with the most points left on any route and the
     * recursion stops. fromDirection skips the neighbour just left: 2 skips x - 1, 3 skips x + 1,
     * 0 skips y - 1, 1 skips y + 1, and -1 tries all four. Example on cost-1 ground with 3 points:
     * the start holds 3, then 2, then 1; a fourth cell would arrive with 0, which does not beat
     * the stored 0. Units do not block the flood.
     */
    private void spreadReach(byte[][] map, int y, int x, int moveLeft, int fromDirection) {
        if (moveLeft <= map[y][x]) {
            return;
        }
        map[y][x] = (byte) moveLeft;
        if (fromDirection != 2) {
            int cost = moveLeft - tileCost(y, x - 1);
            if (cost >= 0) {
                spreadReach(map, y, x - 1, cost, 3);
            }
        }
        if (fromDirection != 3) {
            int cost = moveLeft - tileCost(y, x + 1);
            if (cost >= 0) {
                spreadReach(map, y, x + 1, cost, 2);
            }
        }
        if (fromDirection != 0) {
            int cost = moveLeft - tileCost(y - 1, x);
            if (cost >= 0) {
                spreadReach(map, y - 1, x, cost, 1);
            }
        }
        if (fromDirection != 1) {
            int cost = moveLeft - tileCost(y + 1, x);
            if (cost >= 0) {
                spreadReach(map, y + 1, x, cost, 0);
            }
        }
    }

    /**
     * Traces a path backwards from the end over moveRange, each step going to the neighbour with
     * the largest value, ties broken left, right, up, down. The values climb toward the start,
     * where spreadReach left the most points. The start node is returned alone and each level
     * appends its own node, so the Vector runs from start to end as short[]{row, column}. Example:
     * start (2,2) with 3 points, end (2,4) holding 1; (2,3) holds 2, giving [(2,2), (2,3), (2,4)].
     */
    private Vector findPath(int startY, int startX, int endY, int endX) {
        Vector path = null;
        short[] currentNode = new short[]{(short) endY, (short) endX};
        if (startY == endY && startX == endX) { // 起点与终点相同
            Vector singlePath = new Vector();
            singlePath.addElement(currentNode);
            return singlePath;
        } else {
            byte node1, node2, node3, node4, maxVal;
            node1 = 0;
            node2 = 0;
            node3 = 0;
            node4 = 0;
            // 终点周围有效相邻节点
            if (endX > 0) {
                node1 = moveRange[endY][endX - 1];
            }
            if (endX < mapCols - 1) {
                node2 = moveRange[endY][endX + 1];
            }
            if (endY > 0) {
                node3 = moveRange[endY - 1][endX];
            }
            if (endY < mapRows - 1) {
                node4 = moveRange[endY + 1][endX];
            }
            // Neighbours off the grid count as 0, so any reachable cell beats them.
            maxVal = (byte) Math.max(Math.max(node1, node2), Math.max(node3, node4));
            if (maxVal == node1) {
                path = findPath(startY, startX, endY, endX - 1);
            } else if (maxVal == node2) {
                path = findPath(startY, startX, endY, endX + 1);
            } else if (maxVal == node3) {
                path = findPath(startY, startX, endY - 1, endX);
            } else if (maxVal == node4) {
                path = findPath(startY, startX, endY + 1, endX);
            }
            path.addElement(currentNode);
        }
        return path;
    }

    /**
     * Re-arms all units, dead ones included. Liveness is checked separately wherever active is
     * read.
     */
    private void resetAllMoved() {
        for (int z = 0; z < enemyUnits.length; z++) {
            enemyUnits[z].active = true;
        }
        for (int z = 0; z < playerUnits.length; z++) {
            playerUnits[z].active = true;
        }
    }

    /**
     * Drops the effect strip as soon as the effect ends, and asks for a collection so the next
     * loadEffect has room.
     */
    private void releaseEffect() {
        if (effectImage != null) {
            effectImage = null;
            System.gc();
        }
    }

    /**
     * Clears every scene image reference and requests a collection. The effect strip is cleared
     * separately, by releaseEffect.
     */
    private void releaseImages() {
        flashImage = null;
        attackMask = null;
        moveMask = null;
        mapBackground = null;
        directImage = null;
        portrait = null;
        portraitGray = null;
        System.gc();
    }
}
