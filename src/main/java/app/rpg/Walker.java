/*
 * A marker on the BattleScene tile grid that moves one tile at a time and keeps the owner's camera
 * centred on it while moving. chooseStep picks a neighbouring tile from GameConstants' direction
 * tables only when no move is in progress, and it stops at the map edges. update then advances
 * each axis 6 pixels per tick until both reach the target, snaps to it and clears the target.
 */
package app.rpg;

public final class Walker {
    BattleScene owner;
    int tileX;
    int tileY;
    int pixelX;
    int pixelY;
    int targetX;
    int targetY;

    public Walker(BattleScene owner, int tileX, int tileY) {
        this.pixelX = 0;
        this.pixelY = 0;
        this.targetX = -1;
        this.targetY = -1;
        this.owner = owner;
        this.tileX = tileX;
        this.tileY = tileY;
        this.pixelX = this.tileX * 16;
        this.pixelY = this.tileY * 16;
        owner.centerCamera(this.pixelX, this.pixelY);
    }

    /**
     * Y comes first in the parameter list. Pixel position is reset to the current tile, so a move
     * always starts from the tile's corner.
     */
    public final void setTarget(int targetY, int targetX) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.pixelX = this.tileX * 16;
        this.pixelY = this.tileY * 16;
    }

    /**
     * An edge-blocked axis keeps its current tile. If both axes are blocked, the target equals the
     * tile, and the next update snaps and clears it at once.
     */
    public final void chooseStep(byte direction) {
        if (this.targetX == -1) {
            this.targetX = this.tileX + GameConstants.dirX[direction];
            if (this.targetX < 0 || this.targetX == this.owner.mapCols) {
                this.targetX = this.tileX;
            }

            this.targetY = this.tileY + GameConstants.dirY[direction];
            if (this.targetY < 0 || this.targetY == this.owner.mapRows) {
                this.targetY = this.tileY;
            }
        }

    }

    public final void update() {
        if (this.targetX != -1 && this.targetY != -1) {
            // Each axis moves only while short of its distance, so an axis with no change never
            // drifts.
            if (Math.abs(this.pixelX - this.tileX * 16) < Math.abs((this.targetX - this.tileX) * 16)) {
                this.pixelX += (this.targetX > this.tileX ? 1 : (this.targetX != this.tileX ? -1 : 0)) * 6;
            }

            if (Math.abs(this.pixelY - this.tileY * 16) < Math.abs((this.targetY - this.tileY) * 16)) {
                this.pixelY += (this.targetY > this.tileY ? 1 : (this.targetY != this.tileY ? -1 : 0)) * 6;
            }

            // Arrival is tested on both axes. For a one-tile step, offsets 6, 12 and 18 pass at
            // 18, and the marker lands exactly on the tile.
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
        this.owner.game.canvasGraphics.drawImage(this.owner.directImage, this.pixelX - this.owner.viewX, this.pixelY - this.owner.viewY, 20);
    }
}
