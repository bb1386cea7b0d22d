/*
 * Runs one enemy that drifts up and down inside a band above the stage ground and, depending on
 * mode, patrols sideways between baseX and baseX + range. The owning PlayScene calls update to
 * move it and draw to render it, and both load the shared sprite image for index on demand. Bit 1
 * of direction is horizontal (1 = right) and bit 2 is vertical (2 = down the screen). After each
 * horizontal turn the enemy stands still for a random cooldown.
 */
package app.rpg;

import java.util.Random;

public final class Enemy {
    /**
     * Frame size 27 by 32, the same width and height draw passes to drawImageClipped.
     */
    static final int[][] hitboxes = new int[][]{{27,32}};
    byte kind;
    Rect body;
    PlayScene stage;
    /**
     * Left edge of the horizontal patrol; range is the patrol width, so x stays within
     * baseX..baseX + range.
     */
    int baseX;
    /**
     * Frames left to stand still; update does nothing else while it is above zero.
     */
    int cooldown;
    int range;
    int age;
    int direction;
    int index;
    int speedX;
    int speedY;
    /**
     * 0 moves vertically only, 1 horizontally only, 2 both; any other value leaves the enemy
     * still.
     */
    byte mode;

    public Enemy(PlayScene scene, int index, int mode, int x, int range) {
        this.age = 0;
        this.direction = 1;
        this.baseX = 0;
        this.speedX = 2;
        this.speedY = 1;
        this.body = new Rect();
        this.kind = 1;
        this.cooldown = 0;
        this.stage = scene;
        this.index = index;
        if (this.stage.enemyImages[this.index] == null)
            this.stage.loadEnemyImage(this.index);
        this.mode = (byte) mode;
        this.baseX = x;
        this.body.x = this.baseX;
        // Adding 2 * baseX to the time seed gives enemies built in the same millisecond at
        // different x different start heights.
        Random rng = new Random(System.currentTimeMillis() + this.baseX * 2);
        // Picks an offset from stageBounds[1] up to stageBounds[0] - 11; with {25, 2} the modulus
        // is 13, so range2 is 2..14.
        int range2 = Math.abs(rng.nextInt()) % (StageTables.stageBounds[this.stage.level][0] - StageTables.stageBounds[this.stage.level][1] - 10) + StageTables.stageBounds[this.stage.level][1];
        // With range2 from 2 to 14 the top edge starts 7 to 19 pixels above groundY.
        this.body.y = this.stage.groundY - range2 - 5;
        this.range = range;
        // Only index 0 gets a random vertical start: even range2 gives 0 (up, left), odd gives 2
        // (down, left); other enemies keep 1 (up, right).
        if (this.index == 0) this.direction = (range2 % 2 == 0) ? 0 : 2;
        this.body.width = 19;
        this.body.height = 9;
    }

    public final void update() {
        if (this.cooldown > 0) {
            this.cooldown--;
            return;
        }
        boolean turned = false;
        if (this.mode == 0 || this.mode == 2) {
            this.body.y += ((this.direction & 2) == 2 ? 1 : -1) * this.speedY;
            // The top limit is groundY - stageBounds[0] and the bottom limit keeps the lower edge
            // stageBounds[1] above ground; with groundY 200, {25, 2} and height 9, y stays in
            // 175..189, and hitting either end clamps and flips bit 2.
            if (this.body.y < this.stage.groundY - StageTables.stageBounds[this.stage.level][0]) {
                this.body.y = this.stage.groundY - StageTables.stageBounds[this.stage.level][0];
                this.direction ^= 2;
            } else if (this.body.y > this.stage.groundY - StageTables.stageBounds[this.stage.level][1] - this.body.height) {
                this.body.y = this.stage.groundY - StageTables.stageBounds[this.stage.level][1] - this.body.height;
                this.direction ^= 2;
            }
        }
        if (this.mode == 1 || this.mode == 2) {
            this.body.x += ((this.direction & 1) == 1 ? 1 : -1) * this.speedX;
            // Clamping to the patrol ends and flipping bit 1 keeps x inside baseX..baseX + range
            // even when speedX overshoots.
            if (this.body.x < this.baseX) {
                turned = true;
                this.body.x = this.baseX;
                this.direction ^= 1;
            } else if (this.body.x > this.baseX + this.range) {
                turned = true;
                this.body.x = this.baseX + this.range;
                this.direction ^= 1;
            }
        }
        if (turned) {
            // Gives a pause of 15 to 24 frames; vertical bounces never set turned, so only
            // horizontal turns pause.
            this.cooldown = 15 + Math.abs(this.stage.game.random.nextInt()) % 10;
        }
    }

    public final void draw() {
        // age counts draw calls, not updates.
        this.age++;
        if (this.stage.enemyImages[this.index] == null)
            this.stage.loadEnemyImage(this.index);
        // Facing right uses the frame at the top of the image, facing left the one 32 pixels down;
        // the sprite sits 5 pixels left of the body, and its 32-pixel height ends 2 pixels below
        // the body's bottom edge.
        if ((this.direction & 1) == 1) {
            TextRenderer.drawImageClipped(this.stage.game.canvasGraphics, this.stage.enemyImages[this.index], 0, 0, this.body.x - this.stage.cameraX - 5, this.body.y + this.body.height - 30, 27, 32);
        } else {
            TextRenderer.drawImageClipped(this.stage.game.canvasGraphics, this.stage.enemyImages[this.index], 0, 32, this.body.x - this.stage.cameraX - 5, this.body.y + this.body.height - 30, 27, 32);
        }
    }
}
