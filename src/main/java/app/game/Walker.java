/*
 * Moves one sprite across a 16-pixel tile grid: chooseTarget() or setTarget() sets a target tile,
 * each step() slides the pixel position 6 pixels toward it, snaps to the tile on arrival and
 * clears the target. Every position change is passed to state.placeSprite(). targetX == -1 marks
 * an idle walker.
 */
package app.game;

public class Walker {
   GameState state;
   int pixelY;
   int tileX;
   int tileY;
   int targetY;
   int pixelX;
   int targetX;

   public Walker(GameState state, int tileX, int tileY) {
      this.pixelX = 0;
      this.pixelY = 0;
      this.targetX = -1;
      this.targetY = -1;
      this.state = state;
      this.tileX = tileX;
      this.tileY = tileY;
      this.pixelX = this.tileX * 16;
      this.pixelY = this.tileY * 16;
      this.state.placeSprite(this.pixelX, this.pixelY);
   }

   /**
    * Takes Y before X, and resets the pixel position to the current tile.
    */
   public void setTarget(int targetY, int targetX) {
      this.targetX = targetX;
      this.targetY = targetY;
      this.pixelX = this.tileX * 16;
      this.pixelY = this.tileY * 16;
   }

   public void chooseTarget(byte direction) {
      // Ignored while a move is in progress.
      if (this.targetX == -1) {
         this.targetX = this.tileX + GameData.DIR_DX[direction];
         // A target at -1 or at the map width falls back to the current tile on that axis.
         if (this.targetX < 0 || this.targetX == this.state.mapWidth) {
            this.targetX = this.tileX;
         }

         this.targetY = this.tileY + GameData.DIR_DY[direction];
         if (this.targetY < 0 || this.targetY == this.state.mapHeight) {
            this.targetY = this.tileY;
         }
      }

   }

   public void step() {
      if (this.targetX != -1 && this.targetY != -1) {
         // Moves while the distance covered is short of the tile distance; a zero tile distance
         // leaves that axis still.
         if (Math.abs(this.pixelX - this.tileX * 16) < Math.abs((this.targetX - this.tileX) * 16)) {
            this.pixelX += (this.targetX > this.tileX ? 1 : (this.targetX == this.tileX ? 0 : -1)) * 6;
         }

         if (Math.abs(this.pixelY - this.tileY * 16) < Math.abs((this.targetY - this.tileY) * 16)) {
            this.pixelY += (this.targetY > this.tileY ? 1 : (this.targetY == this.tileY ? 0 : -1)) * 6;
         }

         // From tile 3 to 4: 48 becomes 54, 60, then 66, which covers the 16 pixels, so the third
         // step snaps to 64.
         if (Math.abs(this.pixelX - this.tileX * 16) >= Math.abs((this.targetX - this.tileX) * 16) && Math.abs(this.pixelY - this.tileY * 16) >= Math.abs((this.targetY - this.tileY) * 16)) {
            this.tileX = this.targetX;
            this.tileY = this.targetY;
            this.pixelX = this.tileX * 16;
            this.pixelY = this.tileY * 16;
            this.targetX = -1;
            this.targetY = -1;
         }

         this.state.placeSprite(this.pixelX, this.pixelY);
      }

   }

   public void draw() {
      // Anchor 20 is TOP | LEFT, and the position is shifted by the camera offset.
      this.state.canvas.graphics.drawImage(this.state.walkerImage, this.pixelX - this.state.cameraX, this.pixelY - this.state.cameraY, 20);
   }
}
