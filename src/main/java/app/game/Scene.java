/*
 * Lets the game loop drive every screen through one call, whose byte result decides what runs
 * next.
 */
package app.game;

/**
 * A screen that the game loop ticks once a frame; update returns the next screen, or 1 to stay.
 */
public interface Scene {
    byte update();
}
