/*
 * Exercises the title sequence on a launched MIDlet by polling titleMenu.state and canvas fields
 * from the test thread. The states are splash (2), start screen (7), main menu (5), about (6) and
 * help (8). Pixel reads from the back buffer check drawing. The quit test follows the wipe through
 * to the MIDlet's destruction and the end of the run loop.
 */
package app.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleMenuTest {

    @Test
    public void startShowsSplashThenStartScreenThenMainMenu() throws IOException {
        nurturanceMID midlet = GameKit.launch();
        GameCanvas canvas = midlet.canvas;
        final GameMenu menu = GameCanvas.titleMenu;
        GameKit.waitFor("the logo splash", new GameKit.Check() {
            public boolean done() {
                return menu.state == 2 && menu.image != null;
            }
        });
        GameKit.waitMenu(menu, 7);
        // The start screen comes only after the splash has run at least 70 ticks.
        assertTrue("70 ticks of splash", canvas.tick >= 70);
        final GameCanvas shown = canvas;
        final int[] art = new int[1];
        // Pixel (64,40) of start.png must appear at (64,60) of the back buffer, which holds only
        // if the image is drawn 20 pixels down.
        Image.createImage("/res/start.png").getRGB(art, 0, 1, 64, 40, 1, 1);
        GameKit.waitFor("the start image drawn at y 20", new GameKit.Check() {
            public boolean done() {
                int[] pixel = new int[1];
                shown.backBuffer.getRGB(pixel, 0, 1, 64, 60, 1, 1);
                return pixel[0] == art[0];
            }
        });
        GameKit.mainMenu(canvas);
        assertEquals(5, menu.state);
        assertEquals("开始", menu.menuItems[menu.selected]);
    }

    @Test
    public void mainMenuIgnoresKeysDuringItsDelayThenMovesAndWraps() {
        GameCanvas canvas = GameKit.launch().canvas;
        final GameMenu menu = GameCanvas.titleMenu;
        GameKit.waitMenu(menu, 7);
        GameKit.fire(canvas);
        final GameCanvas shown = canvas;
        GameKit.waitFor("the main menu's delay", new GameKit.Check() {
            public boolean done() {
                // The menu opens with a nonzero delay once the transition is over, and keys held
                // inside that delay must be ignored.
                return menu.state == 5 && shown.transitionState == 0 && menu.delay > 0;
            }
        });
        GameKit.hold(canvas, canvas.getKeyCode(Canvas.DOWN), 2);
        GameKit.waitFor("the delay to end", new GameKit.Check() {
            public boolean done() {
                return menu.delay == 0;
            }
        });
        assertEquals("a key in the delay is dropped", 0, menu.selected);
        // UP from item 0 wraps to the last item, 退出, and DOWN wraps back to 0.
        GameKit.action(canvas, Canvas.UP);
        assertEquals("退出", menu.menuItems[menu.selected]);
        GameKit.action(canvas, Canvas.DOWN);
        assertEquals(0, menu.selected);
        GameKit.action(canvas, Canvas.DOWN);
        assertEquals(1, menu.selected);
    }

    @Test
    public void aboutAndHelpScrollThenReturnWithTheCursorOnTheirItem() {
        GameCanvas canvas = GameKit.launch().canvas;
        final GameMenu menu = GameKit.mainMenu(canvas);
        final int[] states = {6, 8};
        for (int item = 2; item <= 3; item++) {
            while (menu.selected != item) {
                GameKit.action(canvas, Canvas.DOWN);
            }
            GameKit.fire(canvas);
            final int state = states[item - 2];
            GameKit.waitMenu(menu, state);
            GameKit.waitTicks(canvas, 2);
            // last is the largest scrollTop: with 12 lines and 5 visible it is 7, and pressing
            // DOWN 8 times must leave it there.
            int last = menu.lines.size() - menu.visibleLines;
            assertTrue("more lines than fit", last > 0);
            for (int i = 0; i <= last; i++) {
                GameKit.action(canvas, Canvas.DOWN);
            }
            assertEquals("scrolls to the last line and stops", last, menu.scrollTop);
            GameKit.action(canvas, Canvas.UP);
            assertEquals(last - 1, menu.scrollTop);
            GameKit.fire(canvas);
            GameKit.waitMenu(menu, 5);
            // Leaving about or help puts the cursor back on the item that opened it, 2 or 3.
            assertEquals(item, menu.selected);
        }
    }

    @Test
    public void quitRunsTheWipeEndsTheLoopAndDestroysTheMidlet() throws InterruptedException {
        final nurturanceMID midlet = GameKit.launch();
        final GameCanvas canvas = midlet.canvas;
        GameMenu menu = GameKit.mainMenu(canvas);
        Thread loop = canvas.thread;
        GameKit.action(canvas, Canvas.UP);
        assertEquals("退出", menu.menuItems[menu.selected]);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        GameKit.waitFor("the wipe", new GameKit.Check() {
            public boolean done() {
                return canvas.transitionState > 0;
            }
        });
        GameKit.waitFor("the MIDlet destroyed", new GameKit.Check() {
            public boolean done() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
        // The loop gets five seconds to end; after that, running must be false and the thread
        // reference cleared.
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertFalse(canvas.running);
        assertNull(canvas.thread);
    }
}
