package app.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void startShowsSplashThenStartScreenThenMainMenu() {
        nurturanceMID midlet = GameKit.launch();
        GameCanvas canvas = midlet.canvas;
        final GameMenu menu = GameCanvas.titleMenu;
        GameKit.waitFor("the logo splash", new GameKit.Check() {
            public boolean done() {
                return menu.state == 2 && menu.image != null;
            }
        });
        GameKit.waitFor("the splash to end on its own", new GameKit.Check() {
            public boolean done() {
                return menu.state == 7;
            }
        });
        assertTrue("70 ticks of splash", canvas.tick >= 70);
        GameKit.mainMenu(canvas);
        assertEquals(5, menu.state);
        assertEquals("开始", menu.menuItems[menu.selected]);
    }
}
