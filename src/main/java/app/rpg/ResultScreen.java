/*
 * Draws the mission-failed screen on the game canvas each frame; handleResult returns 1 while
 * waiting and 2 once any one of three key codes is consumed, after clearing the soft-key labels
 * and setting ready.
 */
package app.rpg;

public final class ResultScreen {
    GameCanvas screen;

    public ResultScreen(GameCanvas screen) {
        this.screen = screen;
        this.screen.setTexts("确定", "");
    }

    public final byte handleResult() {
        this.screen.canvasGraphics.setColor(0);
        this.screen.canvasGraphics.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        this.screen.canvasGraphics.setColor(16777215);
        this.screen.canvasGraphics.drawString("任 务 失 败", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2, 17);
        if (!this.screen.consumeKey(131072, true) && !this.screen.consumeKey(4096, true) && !this.screen.consumeKey(32, true)) {
            return 1;
        }
        this.screen.setTexts("", "");
        this.screen.ready = true;
        return 2;
    }
}
