/*
 * Drives one map sprite that patrols back and forth: move() shifts its box vertically between the
 * level's upper and lower bands, horizontally between originX and originX + range, or both,
 * depending on axis. draw() renders a shadow and an animated frame at the box position minus the
 * battlefield camera. Direction lives in the two low bits of moveFlags, which move() flips at each
 * limit and draw() reads to pick the facing row. A horizontal bounce starts a random pause, during
 * which move() does nothing and draw() shows the still frame.
 */
package app.game;

import java.util.Random;

public class Patroller {
   /**
    * One {frame width, frame height} pair per sprite index; only index 0 has an entry, so draw()
    * works only for index 0.
    */
   static final int[][] SPRITE_SIZES;
   // bit 0: moving right, bit 1: moving down
   int moveFlags;
   Box bounds;
   int range;
   int animTick;
   byte axis;
   int originY;
   int startOffset;
   int pauseTicks;
   Box sprite;
   int originX;
   byte dirY;
   int pixelX;
   byte dirX;
   int stepTick;
   int frame;
   Battlefield battlefield;
   int speed;
   int step;
   int index;

   public Patroller(Battlefield battlefield, int index, int originY, int axis, int originX, int range) {
      this.stepTick = 0;
      this.frame = 0;
      this.animTick = 0;
      this.moveFlags = 1;
      this.originX = 0;
      this.startOffset = 0;
      this.speed = 2;
      this.step = 1;
      this.bounds = new Box();
      this.sprite = new Box();
      this.dirY = 1;
      this.dirX = 0;
      this.pauseTicks = 0;
      this.battlefield = battlefield;
      this.index = index;
      this.originY = originY;
      if (this.battlefield.frames[this.index] == null) {
         this.battlefield.loadFrames(this.index);
      }

      this.axis = (byte)axis;
      this.originX = originX;
      this.sprite.x = this.originX;
      // Picks a random height band: offset lies in [mapSize[l][1], mapSize[l][0] - 11]; e.g. sizes
      // {100, 20} give % 70 and an offset of 20 to 89. The divisor mapSize[l][0] - mapSize[l][1] -
      // 10 must not be zero, since % by zero throws ArithmeticException.
      int offset = Math.abs((new Random((long)System.currentTimeMillis() + (long)(this.originX * 2))).nextInt()) % (MapData.mapSize[this.battlefield.levelIndex][0] - MapData.mapSize[this.battlefield.levelIndex][1] - 10) + MapData.mapSize[this.battlefield.levelIndex][1];
      this.sprite.y = this.battlefield.mapHeight - offset - 5;
      this.range = range;
      if (this.index == 0) {
         // Only index 0 takes a random vertical direction from offset parity; bit 0 is cleared, so
         // it starts moving left, while other indices keep the default 1.
         this.moveFlags = offset % 2 == 0 ? 0 : 2;
      }

      this.sprite.width = 19;
      this.sprite.height = 9;
   }

   public void move() {
      if (this.pauseTicks > 0) {
         --this.pauseTicks;
      } else {
         boolean hitEdge = false;
         if (this.axis == 0 || this.axis == 2) {
            // With bit 1 set the box moves down by step pixels, otherwise up.
            this.sprite.y += step * ((this.moveFlags & 2) == 2 ? 1 : -1);
            // Clamps to the band from mapHeight - mapSize[l][0] at the top to mapHeight -
            // mapSize[l][1] - height at the bottom, reversing vertical direction without a pause.
            if (this.sprite.y < this.battlefield.mapHeight - MapData.mapSize[this.battlefield.levelIndex][0]) {
               this.sprite.y = this.battlefield.mapHeight - MapData.mapSize[this.battlefield.levelIndex][0];
               moveFlags ^= 2;
            } else if (this.sprite.y > this.battlefield.mapHeight - MapData.mapSize[this.battlefield.levelIndex][1] - this.sprite.height) {
               this.sprite.y = this.battlefield.mapHeight - MapData.mapSize[this.battlefield.levelIndex][1] - this.sprite.height;
               moveFlags ^= 2;
            }
         }

         if (this.axis == 1 || this.axis == 2) {
            this.sprite.x += speed * ((this.moveFlags & 1) == 1 ? 1 : -1);
            if (this.sprite.x < this.originX) {
               hitEdge = true;
               this.sprite.x = this.originX;
               moveFlags ^= 1;
            } else if (this.sprite.x > this.originX + this.range) {
               hitEdge = true;
               this.sprite.x = this.originX + this.range;
               moveFlags ^= 1;
            }
         }

         if (hitEdge) {
            // Only horizontal bounces pause, for about 15 to 24 ticks.
            this.pauseTicks = 15 + Math.abs(this.battlefield.game.random.nextInt()) % 10;
         }

      }
   }

   public void draw() {
      ++this.animTick;
      int frameX = 0;
      // Row 0 of the sheet holds the right-facing frames, the row below it the left-facing ones.
      int frameY = (this.moveFlags & 1) == 1 ? 0 : SPRITE_SIZES[this.index][1];
      if (this.pauseTicks == 0) {
         // While moving, cycles columns 1 to 4, one per 4 ticks; e.g. animTick 9 gives 9 / 4 = 2,
         // 2 % 4 + 1 = 3, frameX 81. Column 0 is the still frame used during a pause.
         frameX = (this.animTick / 4 % 4 + 1) * SPRITE_SIZES[this.index][0];
      }

      if (this.battlefield.frames[this.index] == null) {
         this.battlefield.loadFrames(this.index);
      }

      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      this.battlefield.game.graphics.drawImage(this.battlefield.shadow, this.sprite.x - this.battlefield.cameraX + (Battlefield.shadowWidths[0] - Battlefield.shadowHeights[0]) / 2 - 6, this.sprite.y + 2, 20);
      // Bottom-aligns the 32-pixel-high frame with the box bottom, drawn 5 pixels left of the box.
      Renderer.drawSprite(this.battlefield.game.graphics, this.battlefield.frames[this.index], frameX, frameY, this.sprite.x - this.battlefield.cameraX - 5, this.sprite.y + this.sprite.height - SPRITE_SIZES[this.index][1], SPRITE_SIZES[this.index][0], SPRITE_SIZES[this.index][1]);
   }

   static {
      SPRITE_SIZES = new int[][]{{27, 32}};
   }

   /**
    * Leaves index 0, the box at 0,0 and frames unloaded; draw() loads them on first use.
    */
   public Patroller(Battlefield battlefield) {
      this.stepTick = 0;
      this.frame = 0;
      this.animTick = 0;
      this.moveFlags = 1;
      this.originX = 0;
      this.startOffset = 0;
      this.speed = 2;
      this.step = 1;
      this.bounds = new Box();
      this.sprite = new Box();
      this.dirY = 1;
      this.dirX = 0;
      this.pauseTicks = 0;
      this.battlefield = battlefield;
   }
}
