/*
 * Holds one battle unit's cell position, stats and animation state, and advances them one tick at
 * a time. The constructor places the unit on a cell and derives its pixel coordinates.
 * chooseTarget or setTarget sets a destination cell, and setAnimation picks a state. Each
 * updateFrame call then steps the frame sequence, counts attack ticks toward damage, and slides
 * the pixel position toward the target before snapping onto it. applyDamage and the movement step
 * write into the shared GameState, and draw renders from side, state and pixel position, offset by
 * the GameState origin.
 */
package app.game;

/**
 * A unit on the battle map: grid position, combat stats and animation state.
 *
 * frameTable is indexed by sprite row (side), then by animation state, and
 * holds the frame sequence for that state; a -1 entry ends the sequence.
 */
public class Fighter {

    GameState   battle;
    int   kind;      // KIND_NONE, KIND_FRIEND or KIND_ENEMY

    int           side;
    int           unitIndex;
    String        name = "";
    /**
     * Seven rows by six sequences. Column 5 is read only by draw for the shield sprite, and in
     * each row it holds the row number.
     */
    static final byte[][][] frameTable = {
        { {0}, {0, -1}, {0}, {0}, {-1}, {0} },
        { {1}, {1, -1}, {1}, {1}, {-1}, {1} },
        { {2}, {2, -1}, {2}, {2}, {-1}, {2} },
        { {3}, {3, -1}, {3}, {3},   {3}, {3} },
        { {4}, {4, -1}, {4}, {4},   {4}, {4} },
        { {5}, {5, -1}, {5}, {5}, {-1}, {5} },
        { {6}, {6, -1}, {6}, {6}, {-1}, {6} },
    };
    /**
     * Source width 16 and height 15, then x and y offsets of 1. The offsets cancel the +1 in draw,
     * so an idle unit at pixelX 32 with originX 0 is drawn at x 32.
     */
    static final int[] frameSizes = { 16, 15, 1, 1 };
    static final byte ACT_IDLE = 0;
    static final byte ACT_MOVING = 1;
    static final byte ACT_ATTACK = 2;
    static final byte ACT_HURT = 3;
    static final byte ACT_DIE = 4;
    /**
     * Current ACT_* value, used as the second index into frameTable.
     */
    byte        state;

    int           maxHp;

    int           attackPower;
    int           level;
    int          maxRows;
    int           curCol;
    int           curRow;
    /**
     * -1 means no destination. updateFrame moves the unit only while targetCol is not -1, and
     * chooseTarget picks a destination only then.
     */
    int           targetCol = -1;
    int           targetRow = -1;
    /**
     * Counts updateFrame calls since setAnimation(ACT_ATTACK) reset it.
     */
    int           hitCounter;
    int           pixelX;
    int           pixelY;
    int           speed   = 1;
    int           frameIndex = 0;
    boolean       alive    = true;

    int   hp       = 0;

    /**
     * Counts down from 4 before the next frame of the sequence is taken.
     */
    byte frameTicks;

    // Position within the current frame sequence
    byte animKind;

    // ==================== Constructor ====================

    public Fighter(GameState battle, int unitIndex, int side, int kind,
                   String name, int hp, int attackPower,
                   int level, int maxRows, int col, int row) {
        this.battle      = battle;
        this.unitIndex = unitIndex;
        this.side     = side;
        this.kind   = kind;
        this.name      = name;
        this.hp        = hp;
        this.maxHp       = hp;
        this.attackPower   = attackPower;
        this.level        = level;
        this.maxRows  = maxRows;
        this.curCol  = col;
        this.curRow  = row;
        // Starts exactly on the cell: column 3 gives pixelX 48 with 16-pixel cells.
        this.pixelX  = this.curCol * GameData.ICON_SIZE;
        this.pixelY  = this.curRow * GameData.ICON_SIZE;

        // Friends get speed 2 and enemies 3; any other kind keeps the default 1.
        if (this.kind == GameData.KIND_FRIEND) speed = 2;
        else if (this.kind == GameData.KIND_ENEMY) speed = 3;

        // Starting at 4 makes the first updateFrame call load entry 0 of the current sequence.
        this.frameTicks = 4;
    }

    // ==================== Damage Infliction ====================

    public void applyDamage(int amount) {
        // The amount is signed: negative values remove hp and positive ones heal. The result is
        // clamped to 0..maxHp, so 5 hp hit by -8 becomes 0.
        hp += amount;
        if (hp <= 0) hp = 0;
        else if (hp > maxHp) hp = maxHp;
        battle.hitFlag = 1;
        battle.lastDamage = amount;
    }

    // ==================== Attack Scheduling ====================

    public void setTarget(int row, int col) {
        targetCol = col;
        targetRow  = row;
    }

    public void chooseTarget(byte dir) {
        // Only fills a destination when none is pending, so a move in progress is not redirected.
        if (targetCol == -1) {
            targetCol = curCol + GameData.DIR_DX[dir];
            // A step past the left or right edge keeps the current column; column 0 moving left
            // gives -1, which resets to 0.
            if (targetCol < 0 || targetCol == battle.gridCols) {
                targetCol = curCol;
            }
            targetRow = curRow + GameData.DIR_DY[dir];
            if (targetRow < 0) {
                targetRow = curRow;
            } else if (targetRow == battle.gridRows) {
                targetRow = curRow;
            }
        }
    }

    // ==================== Movement Logic ====================

    public void setAnimation(byte anim) {
        state = anim;
        frameTicks = 4;
        animKind = 0;
        if (state == ACT_ATTACK) hitCounter = 0;
    }

    public void updateFrame() {
        // Advance to the next frame of the sequence every 4 ticks, wrapping at the end
        if (frameTicks > 0) {
            // A frame is loaded only when a fresh 4-tick window starts, so each frame shows for 4
            // calls.
            if (frameTicks == 4) {
                frameIndex = frameTable[side][state][animKind];
            }
            frameTicks--;
            // After 4 calls the sequence moves to its next entry, or wraps to entry 0 at its end.
            // For a moving sequence {0, -1}, the fifth call loads -1.
            if (frameTicks == 0 && animKind < frameTable[side][state].length - 1) {
                animKind++;
                frameTicks = 4;
            } else if (frameTicks == 0) {
                animKind = 0;
                frameTicks = 4;
            }
        }

        // Reached on the fifth call after setAnimation(ACT_MOVING). -1 marks the end of the
        // sequence, so the unit returns to idle.
        if (state == ACT_MOVING && frameIndex == -1) {
            // The sequence ended: return to the idle pose
            setAnimation(ACT_IDLE);
            // setAnimation leaves frameIndex at -1; this line loads the first idle frame at once.
            frameIndex = frameTable[side][ACT_IDLE][ACT_IDLE];
            battle.playSound(MusicPlayer.TRACK_BOSS);
        } else if (state == ACT_ATTACK) {
            // Damage lands once, on the 20th attack tick. Hero attackPower 12 against level 5
            // deals 7, and any difference below 1 still deals 1.
            hitCounter++;
            if (hitCounter == 20) applyDamage(-Math.max(1, battle.hero.attackPower - level));
        }

        if (targetCol != -1) {
            // Each axis moves 6 pixels per call toward the target, or stays put when already
            // aligned.
            pixelX += (targetCol > curCol ? 1 : (targetCol == curCol ? 0 : -1)) * 6;
            pixelY += (targetRow > curRow ? 1 : (targetRow == curRow ? 0 : -1)) * 6;
            // Snaps once both axes have covered the cell distance. One cell right with 16-pixel
            // cells goes 6, 12, 18, so it takes three calls.
            if (Math.abs(pixelX - curCol * GameData.ICON_SIZE) >= Math.abs((targetCol - curCol) * GameData.ICON_SIZE)
                    && Math.abs(pixelY - curRow * GameData.ICON_SIZE) >= Math.abs((targetRow - curRow) * GameData.ICON_SIZE)) {
                curCol = targetCol;
                curRow  = targetRow;
                pixelX = curCol * GameData.ICON_SIZE;
                pixelY = curRow * GameData.ICON_SIZE;
                targetCol = -1;
                targetRow  = -1;
            }
            // Reported on every moving tick, including the snapped final position.
            battle.setPosition(pixelX, pixelY);
        }
    }

    // ==================== Drawing ====================

    public void draw() {
        if (alive && GameState.battleVisible) {
            int drawX = 0;
            int drawY = 0;
            // ACT_DIE and any other state fall to default and draw nothing.
            switch (state) {
            case ACT_IDLE:
            case ACT_MOVING:
            case ACT_HURT:
                // Because of the 1-pixel offsets this works out to pixelX - originX, and the
                // source cell is column side of the sheet.
                drawX = pixelX - frameSizes[2] - battle.originX + 1;
                drawY = pixelY - frameSizes[3] - battle.originY + 1;
                Renderer.drawSprite(battle.assets.sprites, battle.fighterSprite,
                        side * frameSizes[0], 0,
                        drawX, drawY, frameSizes[0], frameSizes[1]);
                return;
            case ACT_ATTACK:
                // For a signed int, nextInt() % 2 is -1, 0 or 1, so the attacking unit shakes by
                // up to one pixel each way.
                drawX = pixelX - frameSizes[2] - battle.originX
                        + battle.assets.random.nextInt() % 2 + 1;
                drawY = pixelY - frameSizes[3] - battle.originY
                        + battle.assets.random.nextInt() % 2 + 1;
                Renderer.drawSprite(battle.assets.sprites, battle.fighterSprite,
                        side * frameSizes[0], 0,
                        drawX, drawY, frameSizes[0], frameSizes[1]);
                // The overlay shows for the first 20 attack ticks, and hitCounter / 4 steps it
                // through five 16-pixel frames, 0 to 4.
                if (hitCounter < 5 * 4) {
                    Renderer.drawSprite(battle.assets.sprites, battle.heartSprite,
                            hitCounter / 4 * 16, 0,
                            pixelX - battle.originX + 1, pixelY - battle.originY + 1,
                            16, 14);
                }
                return;
            default:
                return;
            }
        }
        // Only reached when the unit itself was not drawn
        if (hp > 0) {
            // Column 5 of frameTable holds side, so the source x matches the unit's own sprite
            // column.
            Renderer.drawSprite(battle.assets.sprites, battle.shieldSprite,
                    frameTable[side][5][0] * frameSizes[0], 0,
                    pixelX - frameSizes[2] - battle.originX + 1,
                    pixelY - frameSizes[3] - battle.originY + 1,
                    frameSizes[0], frameSizes[1]);
        }
    }
}
