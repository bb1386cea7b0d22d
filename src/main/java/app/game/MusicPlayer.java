package app.game;

import java.io.InputStream;

import app.rpg.GameCanvas;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI music player using {@link Player} from {@code javax.microedition.media}.
 *
 * <p>Track {@code n} is loaded from the resource {@code /res/(n+1).mid}.
 * Starting a different track stops every player first.
 *
 * @see Controllable
 * @see VolumeControl
 */
public class MusicPlayer {

    // ==================== Track indices ====================

    public static final byte TRACK_TITLE  = 0;
    public static final byte TRACK_BATTLE  = 1;
    public static final byte TRACK_WIN      = 2;
    public static final byte TRACK_BATTLE2  = 3;
    public static final byte TRACK_SHOP    = 4;
    public static final byte TRACK_LOSE     = 5;
    public static final byte TRACK_MENU      = 6;
    public static final byte TRACK_BOSS  = 7;
    public static final byte TRACK_END      = 8;


    // ==================== Internal references ====================

    /** Players indexed by TRACK_* constants. */
    Player[] players;

    /** Currently loaded/playing track; {@code -1} if none. */
    public byte currentTrack;

    /** Player whose volume is adjusted by setVolume. */
    Player currentPlayer;

    /** Owning canvas, consulted for the music setting. */
    GameCanvas manager;

    Player stoppingPlayer;

    // ==================== Construction ====================

    public MusicPlayer(GameCanvas manager) {
        this.manager = manager;
        players = new Player[TRACK_END + 1];
        currentTrack = -1;
    }

    // ==================== Volume Control ====================

    /**
     * Adjust playback volume via VolumeControl from Controllable.
     * Applies to the current player only.
     */
    public void setVolume(byte volume) {
        // VolumeControl levels run from 0 to 100.
        if (currentPlayer == null) return;
        try {
            VolumeControl vc = (VolumeControl) ((Controllable) currentPlayer).getControl("VolumeControl");
            if (vc != null) vc.setLevel(volume);
        } catch (Exception e) {
        }
    }

    // ==================== State Queries ====================

    /** Return {@code true} if the specified track exists and is currently started. */
    public boolean isReady(byte track) {
        if (players[track] == null) return false;
        return players[track].getState() == Player.STARTED;
    }

    // ==================== Transition Handling ====================

    public void closePlayer(byte track) {
        try {
            if (players[track] != null) {
                players[track].stop();
                players[track].close();
                players[track] = null;
            }
        } catch (Exception e) {
        }
    }

    /** Create the player for a track from its MIDI resource. */
    public void loadTrack(byte track) {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/res/" + (track + 1) + ".mid");
            players[track] = Manager.createPlayer(is, "audio/midi");
        } catch (Exception e) {
            System.out.println(new StringBuffer("DDGAudio Constructor: ").append(e).toString());
        }
        // These four tracks loop forever and the rest play once. If createPlayer failed, the slot
        // is null and this call throws, which play() absorbs.
        if (track == TRACK_TITLE || track == TRACK_BATTLE
                || track == TRACK_MENU || track == TRACK_BOSS) {
            players[track].setLoopCount(-1);
        } else {
            players[track].setLoopCount(1);
        }
    }

    // ==================== Playback ====================

    /** Start playing a track, stopping any previously-playing track first. */
    public void play(byte track) {
        // With music off the call returns without stopping a track that is already playing.
        if (!manager.save.musicEnabled) return;
        if (track >= TRACK_TITLE && currentTrack != track) {
            stopAll();
            // The slot's old player is closed before it is replaced, so it is released rather than
            // left open.
            closePlayer(track);
            try {
                loadTrack(track);
                players[track].realize();
                players[track].prefetch();
            } catch (Exception e) {
            }
        }
        if (track >= TRACK_TITLE) {
            try {
                // For the current track, Player.stop then start resumes from where it paused
                // instead of rewinding.
                players[track].stop();
                players[track].start();
                // These are assigned only when start() did not throw.
                currentTrack = track;
                currentPlayer = players[track];
            } catch (Exception e) {
            }
        }
    }

    // ==================== Shutdown ====================

    /** Stop all tracks without releasing the players. */
    public void stopAll() {
        // Players stay realized so they can restart; closePlayer is what releases one.
        for (byte i = 0; i < players.length; i++) stopTrack(i);
        currentTrack = -1;
    }

    /** Stop playback of the given track without releasing the player. */
    public void stopTrack(byte track) {
        try {
            if (players[track] != null) {
                players[track].stop();
            }
        } catch (Exception e) {
        }
    }
}
