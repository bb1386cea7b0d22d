package app.game;

import app.rpg.GameCanvas;

public class FailedScreen implements Scene {
   GameCanvas game;

   public FailedScreen(GameCanvas game) {
      this.game = game;
      this.game.setTexts("确定", "");
   }

   /**
    * Returns 1 while waiting and 2 once any of the three key masks is pressed. It also clears the
    * soft keys and sets game.ready.
    */
   public byte update() {
      this.game.canvasGraphics.setColor(0);
      this.game.canvasGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
      this.game.canvasGraphics.setColor(16777215);
      // Anchor 17 is HCENTER|TOP, so the text is centred on the given x.
      this.game.canvasGraphics.drawString("任 务 失 败", GameData.screenWidth / 2, GameData.screenHeight / 2, 17);
      if (this.game.consumeKey(131072, true) || this.game.consumeKey(4096, true) || this.game.consumeKey(32, true)) {
         this.game.setTexts("", "");
         this.game.ready = true;
         return 2;
      } else {
         return 1;
      }
   }

   public void setActive(boolean active) {
   }

   public void onShow() {
   }
}
