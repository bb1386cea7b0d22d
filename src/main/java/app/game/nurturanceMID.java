/*
 * Starts the game as a MIDlet. startApp shows the canvas and calls startGame on the first start,
 * and showNotify on later ones. pauseApp calls hideNotify, and quit stops the sound and releases
 * the canvas before signalling that the app is destroyed.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class nurturanceMID extends MIDlet {
    GameCanvas canvas;

    MenuScreen menu;

    boolean firstStart = true;

    boolean paused = false;

    public nurturanceMID() {
        canvas = new GameCanvas(this);
        menu = new MenuScreen(this, canvas);
    }

    protected void destroyApp(boolean unconditional) {
        canvas.release();
    }

    public void quit() {
        if (canvas != null && canvas.sound != null) {
            canvas.sound.stop();
        }
        destroyApp(false);
        notifyDestroyed();
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        paused = false;
        if (firstStart) {
            canvas.startGame();
            firstStart = false;
        } else {
            canvas.showNotify();
        }
    }

    public void showMenu() {
        Display.getDisplay(this).setCurrent(menu);
    }
}
