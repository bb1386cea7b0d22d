package app.game;

public class FailedScreen implements Scene {
   GameCanvas game;

   public FailedScreen(GameCanvas game) {
      this.game = game;
      this.game.setSoftKeys("确定", "");
   }

   /**
    * Returns 1 while waiting and 2 once any of the three key masks is pressed. It also clears the
    * soft keys and sets game.done.
    */
   public byte update() {
      this.game.graphics.setColor(0);
      this.game.graphics.fillRect(0, 0, GameData.shakeTicks, GameData.flashTicks);
      this.game.graphics.setColor(16777215);
      // Anchor 17 is HCENTER|TOP, so the text is centred on the given x.
      this.game.graphics.drawString("任 务 失 败", GameData.shakeTicks / 2, GameData.flashTicks / 2, 17);
      if (this.game.isKeyHeld(131072, true) || this.game.isKeyHeld(4096, true) || this.game.isKeyHeld(32, true)) {
         this.game.setSoftKeys("", "");
         this.game.done = true;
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
