/*
 * Starts the game: the first startApp shows the canvas and starts it, and later ones only call
 * showNotify. pauseApp calls hideNotify, quit stops the canvas before notifying destruction, and
 * showPurchaseScreen switches the display to the purchase canvas.
 */
package app.rpg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet owning the game canvas and the purchase screen.
 */
public class nurturanceMID extends MIDlet {
    GameCanvas canvas;
    public PurchaseCanvas purchaseScreen;
    volatile boolean paused;
    /**
     * True only until the first startApp; it stops a resume from starting the canvas a second
     * time.
     */
    boolean needsInit;

    public nurturanceMID() {
        this.paused = false;
        this.needsInit = true;
        this.canvas = new GameCanvas(this);
        this.purchaseScreen = new PurchaseCanvas(this, this.canvas);
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.stop();
    }

    public final void quit() {
        this.destroyApp(false);
        this.notifyDestroyed();
    }

    protected void pauseApp() {
        this.canvas.hideNotify();
    }

    protected void startApp() {
        this.paused = false;
        if (this.needsInit) {
            Display.getDisplay(this).setCurrent(this.canvas);
            this.canvas.start();
            this.needsInit = false;
        } else {
            this.canvas.showNotify();
        }

    }

    public final void showPurchaseScreen() {
        Display.getDisplay(this).setCurrent(this.purchaseScreen);
    }
}
