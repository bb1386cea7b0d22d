/*
 * Runs the real MIDlet inside MicroEmulator for the tests and steers it with key events. launch
 * and restart bring up a fresh MIDlet, and stop ends its loop. The wait helpers poll the game's
 * fields until a condition holds, so tests stay in step with the game thread, and the higher
 * helpers chain key presses and waits into whole routes: main menu, field stage, training battle.
 */
package app.rpg;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet through MicroEmulator's own headless host (memory record stores, system class
 * loader, so the tests see the game's fields) and plays it with keys.
 */
final class GameKit {
    /**
     * Platform key codes for the soft keys, distinct from the keysHeld bits.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /**
     * Headless.main starts the emulator only once in the JVM; later starts reuse it through
     * initMIDlet.
     */
    private static boolean booted;

    /** Starts the MIDlet as on a phone where it never ran: no save. */
    static nurturanceMID launch() {
        stop();
        try {
            // Removing the store gives the no-save start; the exception raised when no store
            // exists is ignored.
            RecordStore.deleteRecordStore("MET_NURT_RMS");
        } catch (Exception none) {
        }
        return restart();
    }

    /**
     * Ends the running MIDlet, if any, and starts a new one. The statics are put back as a fresh
     * class load would leave them; the record store is kept, as on the phone.
     */
    static nurturanceMID restart() {
        stop();
        // Static fields survive a restart in the same JVM, so a value changed by one test would
        // carry into the next; setting them here gives every run the same start.
        GameCanvas.titleMenu = null;
        GameCanvas.wipeFrame = 0;
        GameMenu.nextState = 0;
        GameMenu.trainingDone = false;
        TextRenderer.wipeFrame = 0;
        PlayScene.scrollStep = 0;
        PlayScene.boxSize[1] = 30;
        BattleScene.showBattleEffect = true;
        PurchaseCanvas.purchaseEnabled = true;
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--appclassloader", "system", "app.rpg.nurturanceMID"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        return (nurturanceMID) MIDletBridge.getCurrentMIDlet();
    }

    /** Stops the running game loop, as the menu's quit does. */
    static void stop() {
        if (MIDletBridge.getCurrentMIDlet() instanceof nurturanceMID) {
            final nurturanceMID midlet = (nurturanceMID) MIDletBridge.getCurrentMIDlet();
            // Clearing running ends the loop, which destroys the MIDlet; the wait watches the
            // bridge until that instance is gone.
            midlet.canvas.running = false;
            waitFor("the MIDlet destroyed", new Check() {
                public boolean done() {
                    return MIDletBridge.getCurrentMIDlet() != midlet;
                }
            });
        }
    }

    /**
     * A canvas of the MIDlet, after its game loop has ended, for a test that ticks the screens
     * itself. It is never shown, so the host does not pause or resume it.
     */
    static GameCanvas idleCanvas() {
        nurturanceMID midlet = launch();
        // Stopping right after launch leaves no loop; the new canvas belongs to the MIDlet, but
        // only the test ticks it.
        stop();
        return new GameCanvas(midlet);
    }

    /** Holds keys down for the next tick that a test runs itself. */
    static void press(GameCanvas canvas, int mask) {
        canvas.keysHeld |= mask;
    }

    interface Check {
        boolean done();
    }

    static void waitFor(String what, Check check) {
        // Polls every 10 ms for up to 20 s, then fails with AssertionError so JUnit reports which
        // wait timed out.
        long end = System.currentTimeMillis() + 20000;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(10);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Presses a key and waits until the game has read it and finished that tick. A press in the
     * tick of the last one would be dropped as a repeat, so it waits for the next tick first.
     */
    static void key(final GameCanvas canvas, int keyCode) {
        // Waits lastKeyTime - tick + 1 ticks: 1 if the last key was read this tick, and 0 or less,
        // which ends the wait at once, if it was read earlier.
        waitTicks(canvas, canvas.lastKeyTime - canvas.tick + 1);
        canvas.keyPressed(keyCode);
        // Read after the press, lastKey gives the bit this code sets in keysHeld.
        final int mask = canvas.lastKey;
        waitFor("key " + keyCode + " read", new Check() {
            public boolean done() {
                // The game clears the bit once it reads the key, so a cleared bit means the press
                // was taken.
                return (canvas.keysHeld & mask) == 0;
            }
        });
        canvas.keyReleased(keyCode);
        // One more tick lets the tick that read the key finish before the caller goes on.
        waitTicks(canvas, 1);
    }

    /** Holds a key down for some ticks, for the keys that are read while held. */
    static void hold(GameCanvas canvas, int keyCode, int ticks) {
        canvas.keyPressed(keyCode);
        waitTicks(canvas, ticks);
        canvas.keyReleased(keyCode);
    }

    static void waitTicks(final GameCanvas canvas, long ticks) {
        // The target is fixed from the tick at call time, and any tick at or after it ends the
        // wait.
        final long end = canvas.tick + ticks;
        waitFor("tick " + end, new Check() {
            public boolean done() {
                return canvas.tick >= end;
            }
        });
    }

    static void fire(GameCanvas canvas) {
        key(canvas, canvas.getKeyCode(Canvas.FIRE));
    }

    static void action(GameCanvas canvas, int gameAction) {
        key(canvas, canvas.getKeyCode(gameAction));
    }

    static void waitMenu(final GameMenu menu, final int state) {
        waitFor("menu state " + state, new Check() {
            public boolean done() {
                return menu.state == state;
            }
        });
    }

    /** Waits until the game loop shows the given screen with no wipe running. */
    static void waitScreen(final GameCanvas canvas, final int screen) {
        waitFor("screen " + screen, new Check() {
            public boolean done() {
                // transitionState 0 means no wipe is running, and nextState 1 means no screen
                // change is pending.
                return canvas.screenState == screen && canvas.transitionState == 0 && canvas.nextState == 1;
            }
        });
    }

    /** From the start screen to the main menu, once its opening delay is over. */
    static GameMenu mainMenu(GameCanvas canvas) {
        final GameMenu menu = GameCanvas.titleMenu;
        // State 7 is the start screen; fire leads to state 5, whose delay must run out before it
        // takes keys.
        waitMenu(menu, 7);
        fire(canvas);
        waitFor("the main menu", new Check() {
            public boolean done() {
                return menu.state == 5 && menu.delay == 0;
            }
        });
        waitScreen(canvas, 2);
        return menu;
    }

    /** Confirms through the story until it has handed over to the given screen. */
    static void playToScreen(final GameCanvas canvas, final int screen) {
        while (true) {
            waitFor("the story or screen " + screen, new Check() {
                public boolean done() {
                    // Each pass waits for the target or for the story (screen 3); on the story,
                    // fire confirms one page and the loop repeats.
                    return (canvas.screenState == screen || canvas.screenState == 3)
                            && canvas.transitionState == 0 && canvas.nextState == 1;
                }
            });
            if (canvas.screenState == screen) {
                return;
            }
            fire(canvas);
        }
    }

    /** Continues a save made at the last record of chapter 2 into its field stage. */
    static GameCanvas fieldStage() {
        SaveStore save = launch().canvas.save;
        // A save at chapter 2, record 2 is written to the store, which restart keeps, so the new
        // game can continue it.
        save.hasSave = true;
        save.chapter = 2;
        save.record = 2;
        save.save();
        GameCanvas canvas = restart().canvas;
        mainMenu(canvas);
        // Fire on the entry the main menu starts on continues the save into the story.
        fire(canvas);
        playToScreen(canvas, 7);
        return canvas;
    }

    /** A new game without a save: 开始 asks the training question. */
    static GameCanvas trainingQuestion() {
        GameCanvas canvas = launch().canvas;
        final GameMenu menu = mainMenu(canvas);
        fire(canvas);
        // State 11 is the training question, asked because there is no save.
        waitMenu(menu, 11);
        return canvas;
    }

    /** A new game that takes the training: the question, the two tutorial pages, the battle. */
    static GameCanvas trainingBattle() {
        GameCanvas canvas = trainingQuestion();
        // One fire answers the question and two more turn the tutorial pages; screen 8 is the
        // battle.
        for (int i = 0; i < 3; i++) {
            fire(canvas);
        }
        waitScreen(canvas, 8);
        return canvas;
    }
}
