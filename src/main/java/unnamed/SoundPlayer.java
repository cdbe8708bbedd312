package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through the host's MMAPI, one at a time. Sound n is the resource
 * registered as track n, else resource 0x5400 + n (21504 is the music); each is a MIDI file.
 * A request is started by run() on the game loop, and only while the sound choice saved in
 * SaveState.soundOff is 0 (on).
 */
public class SoundPlayer {
    private int[] trackIds = new int[0];
    private boolean enabled = true;
    private int track;
    private boolean loop;
    private boolean pending;
    private boolean paused;
    private Player player;

    public synchronized void setTrackIds(int[] ids) {
        trackIds = ids;
    }

    /**
     * Per-track options; this player reads none of them.
     */
    public void setTrackOptions(int[][] options) {
    }

    public synchronized void setEnabled(boolean on) {
        enabled = on;
    }

    public synchronized void select(int n) {
        track = n;
    }

    public synchronized void play(boolean repeat) {
        stop();
        loop = repeat;
        pending = true;
    }

    public synchronized void stop() {
        pending = false;
        paused = false;
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public synchronized void pause() {
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
                paused = true;
            } catch (Exception e) {
            }
        }
    }

    public synchronized void resume() {
        if (paused) {
            paused = false;
            pending = true;
        }
    }

    public synchronized void run() {
        if (!pending) {
            return;
        }
        pending = false;
        if (!enabled || SaveState.soundOff != 0) {
            return;
        }
        try {
            if (player == null) {
                int id = track < trackIds.length ? trackIds[track] : 0x5400 + track;
                InputStream in = SoundPlayer.class.getResourceAsStream("/d/" + id);
                if (in == null) {
                    return;
                }
                player = Manager.createPlayer(in, "audio/midi");
                player.setLoopCount(loop ? -1 : 1);
            }
            player.start();
        } catch (Exception e) {
            stop();
        }
    }

    public void shutdown() {
        stop();
    }
}
