/*
 * Walks the purchase offer and its SMS screen by calling commandAction directly and waiting on the
 * Display's current screen. The tests check that a send that is not delivered, or an exit, pays
 * nothing, that only a granted result pays, and that the battle menu's action 10 opens the offer.
 */
package app.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class PurchaseTest {

    private static void waitShown(final nurturanceMID midlet, final Displayable screen) {
        GameKit.waitFor("the screen shown", new GameKit.Check() {
            public boolean done() {
                // Compares with the Displayable that the MIDlet's Display currently shows.
                return Display.getDisplay(midlet).getCurrent() == screen;
            }
        });
    }

    private static void waitPhase(final SmsSenderCanvas sms, final int phase) {
        GameKit.waitFor("phase " + phase, new GameKit.Check() {
            public boolean done() {
                return sms.phase == phase;
            }
        });
    }

    @Test
    public void smsFromTheFieldStageIsNeverDeliveredSoNothingIsAdded() {
        GameCanvas canvas = GameKit.fieldStage();
        nurturanceMID midlet = canvas.midlet;
        PurchaseCanvas offer = midlet.purchaseScreen;
        SmsSenderCanvas sms = offer.smsSender;
        int essence = canvas.essence;
        // Key '#' on the field stage opens the offer.
        canvas.keyPressed('#');
        waitShown(midlet, offer);
        assertTrue(PurchaseCanvas.purchaseEnabled);

        // Called directly, as if the command had been chosen on the device.
        offer.commandAction(offer.confirmCommand, offer);
        waitShown(midlet, sms);
        assertEquals(0, sms.phase);
        assertEquals("确认", sms.primaryCommand.getLabel());
        assertEquals("退出", sms.secondaryCommand.getLabel());
        sms.commandAction(sms.primaryCommand, sms);
        // Sending moves to phase 1, labelled 重试 and 返回, with essence unchanged since the send is
        // not delivered.
        waitPhase(sms, 1);
        assertEquals("重试", sms.primaryCommand.getLabel());
        assertEquals("返回", sms.secondaryCommand.getLabel());
        assertEquals(essence, canvas.essence);

        // Back from phase 1 returns to phase 0, and back again leaves for the offer, which is
        // still enabled with nothing paid.
        sms.commandAction(sms.secondaryCommand, sms);
        assertEquals(0, sms.phase);
        sms.commandAction(sms.secondaryCommand, sms);
        waitShown(midlet, offer);
        assertEquals("exit is no payment", essence, canvas.essence);
        assertTrue(PurchaseCanvas.purchaseEnabled);
        offer.commandAction(offer.backCommand, offer);
        waitShown(midlet, canvas);

        // With result set to 1 by hand, grantReward pays 6 and turns purchasing off.
        sms.result = 1;
        offer.grantReward();
        assertEquals("only a granted send pays", essence + 6, canvas.essence);
        assertFalse(PurchaseCanvas.purchaseEnabled);
    }

    @Test
    public void gatheringInBattleOpensTheOffer() {
        GameCanvas canvas = GameKit.trainingBattle();
        final BattleScene battle = canvas.battleScene;
        GameKit.waitFor("the cursor on 龙", new GameKit.Check() {
            public boolean done() {
                return battle.pathIndex == battle.cursorPath.length && battle.cursor.targetX == -1;
            }
        });
        GameKit.fire(canvas);
        // Four downs move from the first entry of 龙's menu {0, 2, 3, 9, 10} to the last, action
        // 10.
        for (int i = 0; i < 4; i++) {
            GameKit.action(canvas, Canvas.DOWN);
        }
        assertEquals(10, ((byte[]) battle.menuItems.elementAt(battle.menuCursor))[1]);
        // Pressed without GameKit.key's wait for the key to be read; the test waits for the offer
        // to be shown instead.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        waitShown(canvas.midlet, canvas.midlet.purchaseScreen);
        assertTrue(PurchaseCanvas.purchaseEnabled);
    }
}
