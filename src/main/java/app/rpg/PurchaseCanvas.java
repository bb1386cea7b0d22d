/*
 * Shows the offer for a one-off SMS purchase and hands the send to a SmsSenderCanvas. Confirm sets
 * the sender's payload and address, resets it to its price prompt and shows it; the sender later
 * calls grantReward through midlet.purchaseScreen, which reads the sender's result, stops its dot
 * animation and shows the purchase screen again. purchaseEnabled is static, so after a granted
 * purchase both commands only return to the game canvas.
 */
package app.rpg;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Offer screen for a one-off SMS purchase. A granted purchase adds 6 to canvas.essence and turns the
 * offer off.
 */
public final class PurchaseCanvas extends Canvas implements CommandListener {
    /**
     * Static, so it is shared by all instances and stays false after a grant for as long as the
     * class stays loaded.
     */
    public static boolean purchaseEnabled = true;
    SmsSenderCanvas smsSender;
    nurturanceMID midlet;
    Command confirmCommand = new Command("确定", Command.OK, 1);
    Command backCommand = new Command("返回", Command.BACK, 1);
    private GameCanvas canvas;

    public PurchaseCanvas(nurturanceMID midlet, GameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        // The payload and address given here are replaced in commandAction before each send.
        smsSender = new SmsSenderCanvas(midlet, "CODE PACK", "500001");
        addCommand(confirmCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void grantReward() {
        // Results 1 and 3 count as granted; 2, set when the user exits the price prompt, grants
        // nothing.
        if (this.smsSender.result == 3 || this.smsSender.result == 1) {
            canvas.essence += 6;
            PurchaseCanvas.purchaseEnabled = false;
        }
        this.smsSender.stopAnimation();
        // Shows midlet.purchaseScreen, where paint draws the success text once the flag has been
        // cleared.
        Display.getDisplay(midlet).setCurrent(midlet.purchaseScreen);
    }

    public final void commandAction(Command command, Displayable screen) {
        // Once the purchase is granted no further message is sent; either command just leaves.
        if (!purchaseEnabled) {
            if (command == confirmCommand || command == backCommand) {
                Display.getDisplay(midlet).setCurrent(midlet.canvas);
            }
            return;
        }
        if (command == confirmCommand) {
            // Payload and address are set on every confirm, overwriting the constructor values.
            smsSender.payload = "CODE PACK,30,SERVICE_ID,1";
            smsSender.address = "500002";
            this.sendSms();
            return;
        }
        if (command == backCommand) {
            Display.getDisplay(midlet).setCurrent(midlet.canvas);
        }
    }

    /**
     * Any key only repaints; all choices go through the soft-key commands.
     */
    public final void keyPressed(int keyCode) {
        this.repaint();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        // The offer text shows while the purchase is open and the success text after it.
        if (purchaseEnabled) {
            TextRenderer.drawWrappedText(g, "现在您只需发送一条短信便可以凝聚6点精元", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2 - 40, GameConstants.screenWidth - 10, 17, 16777215);
            return;
        }
        TextRenderer.drawWrappedText(g, "恭喜您，您成功凝聚了6点精元", GameConstants.screenWidth / 2, GameConstants.screenHeight / 2 - 20, GameConstants.screenWidth - 10, 17, 16777215);
    }

    private void sendSms() {
        Display display = Display.getDisplay(midlet);
        // Phase 0 puts the price prompt and its confirm/exit commands back before the canvas is
        // shown, and the dot animation thread starts first.
        smsSender.setPhase((byte) 0);
        smsSender.startAnimation();
        display.setCurrent(smsSender);
    }
}
