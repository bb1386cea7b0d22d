/*
 * Checks the host's pause and resume on a running story: the test holds a key, calls pauseApp as
 * the emulator would, and then resumes the MIDlet. It then checks that held keys were dropped,
 * that the story menu opened and that the loop still takes keys afterwards.
 */
package app.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void pauseDropsHeldKeysOpensTheStoryMenuAndTheGameGoesOnAfterResume() throws Exception {
        nurturanceMID midlet = GameKit.launch();
        final GameCanvas canvas = midlet.canvas;
        GameKit.mainMenu(canvas);
        // Down then fire on the main menu opens the story.
        GameKit.action(canvas, Canvas.DOWN);
        GameKit.fire(canvas);
        GameKit.waitFor("the story", new GameKit.Check() {
            public boolean done() {
                // Waits for the story with no wipe running and its initialized flag still false.
                return canvas.storyScreen != null && canvas.transitionState == 0 && !canvas.storyScreen.initialized;
            }
        });
        // A key held at the moment of the pause, to show that the pause drops it.
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        host.pauseApp();
        assertEquals("held keys dropped", 0, canvas.keysHeld);
        assertTrue(midlet.paused);
        assertTrue("the story's menu is open", canvas.menuShown);
        // After over a second paused the MIDlet resumes, and a few ticks show the loop running
        // again with the menu still open.
        GameKit.pause(1500);
        host.startApp();
        GameKit.pause(300);
        GameKit.waitTicks(canvas, 5);
        assertTrue(canvas.menuShown);
        GameKit.action(canvas, Canvas.DOWN);
        // One down puts the menu cursor on 存档, so keys reach the menu after the resume.
        assertEquals("存档", canvas.storyScreen.menuItems[canvas.storyScreen.menuCursor]);
    }
}
