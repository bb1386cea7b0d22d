/*
 * A battle unit on a 16-pixel tile grid, driven once per tick by its owning BattleScene through
 * update() and drawn by render(). update() steps the sprite animation from frameTable. It then
 * ends an attack when its frame list runs out, or applies damage during a hit, and slides the
 * pixel position toward a target tile in 6-pixel steps. hp changes and the end of an attack are
 * reported back to the owner, through its damage fields and its setState(7) call. render picks the
 * full-colour or grey portrait strip from the owner by state and active flag.
 */
package app.rpg;

public final class Actor {
    BattleScene owner;
    int kind;
    int mode;
    String label = "";
    int hp;
    int maxHp;
    int attack;
    /**
     * Position in the current state's frame list; frameTimer counts the 20 ticks each frame lasts.
     */
    byte frameIndex;
    byte frameTimer;
    int defence;
    byte state;
    int tileX;
    int tileY;
    int pixelX;
    int pixelY;
    int targetX;
    int targetY;
    int moveSpeed;
    int frameCode;
    /**
     * Ticks spent in state 2; damage lands only on the 20th, and setState(2) restarts the count.
     */
    int idleTicks;
    boolean active;
    int range;
    /**
     * Indexed [kind][state][frame]. update() reads a value into frameCode, and a -1 there ends a
     * state 1 animation. render multiplies the state 5 entry by the cell width to find a source
     * column in the grey strip.
     */
    static final byte[][][] frameTable = {
        {{0}, {0, -1}, {0}, {0}, {-1}, {0}}, {{1}, {1, -1}, {1}, {1}, {-1}, {1}}, {{2}, {2, -1}, {2}, {2}, {-1}, {2}}, {{3}, {3, -1}, {3}, {3}, {3}, {3}},
        {{4}, {4, -1}, {4}, {4}, {4}, {4}}, {{5}, {5, -1}, {5}, {5}, {-1}, {5}}, {{6}, {6, -1}, {6}, {6}, {-1}, {6}}
    };
    /**
     * Cell width 16 and height 15, then x and y offsets that render subtracts and adds back with
     * its +1, so the sprite lands exactly on pixelX and pixelY.
     */
    static final int[] tileSizes = {16, 15, 1, 1};

    /**
     * Every field is first given a default and then overwritten from the arguments. maxHp starts
     * equal to hp. range follows mode: mode 1 gives 2, mode 2 gives 3, any other mode keeps 1.
     */
    public Actor(BattleScene owner, int id, int kind, int mode, String label, int hp, int attack, int defence, int moveSpeed, int tileX, int tileY) {
        this.targetX = -1;
        this.targetY = -1;
        this.moveSpeed = 6;
        this.pixelX = 0;
        this.pixelY = 0;
        this.frameCode = 0;
        this.range = 1;
        this.mode = 0;
        this.hp = 0;
        this.maxHp = 0;
        this.idleTicks = 0;
        this.active = true;
        this.owner = owner;
        this.kind = kind;
        this.mode = mode;
        this.label = label;
        this.hp = hp;
        this.maxHp = hp;
        this.attack = attack;
        this.defence = defence;
        this.moveSpeed = moveSpeed;
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = this.tileX * 16;
        this.pixelY = this.tileY * 16;
        if (this.mode == 1) {
            this.range = 2;
        } else if (this.mode == 2) {
            this.range = 3;
        }

        this.frameTimer = 20;
    }

    /**
     * amount is negative for damage and positive for healing. hp is clamped to 0..maxHp; for
     * example, hp 10 with amount -12 ends at 0. The signed amount, not the clamped change, is what
     * the owner receives for display.
     */
    private void applyDamage(int amount) {
        this.hp += amount;
        if (this.hp <= 0) {
            this.hp = 0;
        } else if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }

        this.owner.damageTimer = 1;
        this.owner.damageValue = amount;
    }

    /**
     * Y comes first in the parameter list; callers must pass (row, column).
     */
    public final void setTarget(int targetY, int targetX) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Every change restarts the animation at frame 0 with a full 20-tick timer.
     */
    public final void setState(byte state) {
        this.state = state;
        this.frameTimer = 20;
        this.frameIndex = 0;
        if (this.state == 2) {
            this.idleTicks = 0;
        }

    }

    public final void update() {
        if (this.frameTimer > 0) {
            // frameCode is read only at the start of each frame's 20 ticks, so for a two-frame
            // list such as {k, -1} the -1 appears on the 21st tick.
            if (this.frameTimer == 20) {
                this.frameCode = frameTable[this.kind][this.state][this.frameIndex];
            }

            --this.frameTimer;
            if (this.frameTimer == 0 && this.frameIndex < frameTable[this.kind][this.state].length - 1) {
                ++this.frameIndex;
                this.frameTimer = 20;
            } else if (this.frameTimer == 0) {
                this.frameIndex = 0;
                this.frameTimer = 20;
            }
        }

        // When an attack's frame list reaches -1, the unit returns to state 0 and shows that
        // state's first frame at once. The owner is moved to its state 7.
        if (this.state == 1 && this.frameCode == -1) {
            this.setState((byte)0);
            this.frameCode = frameTable[this.kind][0][0];
            this.owner.setState((byte)7);
        } else if (this.state == 2) {
            ++this.idleTicks;
            if (this.idleTicks == 20) {
                // Damage is at least 1. A selected attack of 5 against a defence of 3 deals
                // 2. An attack of 2 deals 1.
                this.applyDamage(-Math.max(1, this.owner.selectedUnit.attack - this.defence));
            }
        }

        // Both axes move 6 pixels per tick toward the target, and arrival is tested on each axis.
        // For one tile to the right, the offset goes 6, 12, 18, and at 18 ≥ 16 the unit snaps to
        // the tile and the target is cleared. An axis with no change passes its test at once.
        if (this.targetX != -1) {
            this.pixelX += (this.targetX > this.tileX ? 1 : (this.targetX != this.tileX ? -1 : 0)) * 6;
            this.pixelY += (this.targetY > this.tileY ? 1 : (this.targetY != this.tileY ? -1 : 0)) * 6;
            if (Math.abs(this.pixelX - this.tileX * 16) >= Math.abs((this.targetX - this.tileX) * 16) && Math.abs(this.pixelY - this.tileY * 16) >= Math.abs((this.targetY - this.tileY) * 16)) {
                this.tileX = this.targetX;
                this.tileY = this.targetY;
                this.pixelX = this.tileX * 16;
                this.pixelY = this.tileY * 16;
                this.targetX = -1;
                this.targetY = -1;
            }

            this.owner.centerCamera(this.pixelX, this.pixelY);
        }

    }

    public final void render() {
        // Units that are inactive, or drawn while the battle effect is off, use the grey strip,
        // and dead ones are skipped. States other than 0 to 3 draw nothing.
        if (!this.active || !BattleScene.showBattleEffect) {
            if (this.hp <= 0) {
                return;
            }

            TextRenderer.drawImageClipped(this.owner.game.canvasGraphics, this.owner.portraitGray, frameTable[this.kind][5][0] * tileSizes[0], 0, this.pixelX - tileSizes[2] - this.owner.viewX + 1, this.pixelY - tileSizes[3] - this.owner.viewY + 1, tileSizes[0], tileSizes[1]);
        } else {
            switch(this.state) {
                case 0:
                case 1:
                case 3:
                    TextRenderer.drawImageClipped(this.owner.game.canvasGraphics, this.owner.portrait, this.kind * tileSizes[0], 0, this.pixelX - tileSizes[2] - this.owner.viewX + 1, this.pixelY - tileSizes[3] - this.owner.viewY + 1, tileSizes[0], tileSizes[1]);
                    break;
                case 2:
                    // shake the sprite by a random pixel offset
                    int drawX = this.pixelX - tileSizes[2] - this.owner.viewX + this.owner.game.random.nextInt() % 2 + 1;
                    int drawY = this.pixelY - tileSizes[3] - this.owner.viewY + this.owner.game.random.nextInt() % 2 + 1;
                    TextRenderer.drawImageClipped(this.owner.game.canvasGraphics, this.owner.portrait, this.kind * tileSizes[0], 0, drawX, drawY, tileSizes[0], tileSizes[1]);
            }

        }
    }
}
