/*
 * Runs the game in the headless host and checks it through shared static state: scene switches,
 * key conditions, pausing and resuming, shutdown, saved records and sound. Host.start returns the
 * running GameApp. record swaps in a Recorder as the current scene, so each frame's conditions and
 * pauses can be counted. Statics such as the SaveState fields carry over between starts and tests,
 * and end stops the host once after all of them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Starting the game: scenes, keys, pausing, saving and sound, run on GameApp as the headless host
 * starts it (see Host).
 */
public class EngineStartTest {

    /** A scene that records what the game hands it: the conditions seen each frame and pauses. */
    static class Recorder extends ScreenBase {
        volatile int frames;
        volatile int pauses;
        volatile int fireFrames;
        /**
         * One flag per condition checked; a flag stays set once any frame reports that condition.
         */
        final boolean[] seen = new boolean[23];

        public void updateState() {
            frames++;
            FlagChecker input = FlagChecker.getInstance();
            for (int c = 0; c < seen.length; c++) {
                seen[c] |= input.checkCondition(c);
            }
            // Counts frames rather than presses, so a single press that lasted two frames would
            // show up as 2.
            if (input.checkCondition(18)) {
                fireFrames++;
            }
        }

        public void pauseGame() {
            pauses++;
        }
    }

    static Recorder record(GameApp app) {
        Recorder r = new Recorder();
        // With building cleared, GameEngine.paint draws this scene instead of the loading screen.
        // Because pendingScene already matches the running id, tick calls this updateState instead
        // of replacing the scene.
        r.building = false;
        app.currentScene = r;
        return r;
    }

    static Object field(SoundPlayer s, String name) {
        try {
            // The fields are private, so reflection reads them directly.
            Field f = SoundPlayer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the game loop has taken the sound request, then gives the player it made. */
    static Player player(final SoundPlayer s) {
        final Object[] made = new Object[1];
        Host.waitFor(new Host.Check() {
            public boolean done() {
                // Locking on the player object matches SoundPlayer's synchronized methods, so
                // player and pending come from one consistent moment. pending false means run has
                // taken the request, or stop cleared it.
                synchronized (s) {
                    made[0] = field(s, "player");
                    return Boolean.FALSE.equals(field(s, "pending"));
                }
            }
        });
        return (Player) made[0];
    }

    static void soundChoice(int choice) throws Exception {
        Host.start();
        // A value of 0 means sound on; the record is stored so that the next start reads it.
        SaveState.soundOff = choice;
        Engine.saveState.store(0);
    }

    @AfterClass
    public static void end() throws Exception {
        Host.stop();
    }

    @Test
    public void startShowsStageWithMusicThenSoundQuestion() throws Exception {
        soundChoice(0);
        final GameApp app = Host.start();
        assertTrue(app.currentScene instanceof StageScreen);
        assertNotNull(player(app.music));
        // StageScreen hands over to scene 6 once more than 2000 ms of frame delay have added up.
        Host.waitScene(6);
        assertTrue(app.currentScene instanceof MenuScreen);
        assertEquals(2, MenuScreen.mode);
    }

    @Test
    public void sceneRequestsTakeEffect() throws Exception {
        GameApp app = Host.start();
        int[] ids = {1, 9, 12, 6};
        Class[] kinds = {MenuScreen.class, GameplayScreen.class, DialogScreen.class, MenuScreen.class};
        for (int i = 0; i < ids.length; i++) {
            GameEngine.changeState((short) ids[i]);
            Host.waitScene(ids[i]);
            assertSame(kinds[i], app.currentScene.getClass());
        }
    }

    @Test
    public void keypadReachesEveryCondition() throws Exception {
        Recorder r = record(Host.start());
        // Nineteen keys for conditions 0 to 18; the checks below look at no condition above 18.
        int[] keys = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', Host.STAR, Host.POUND,
            Host.LEFT_SOFT, Host.RIGHT_SOFT, Host.UP, Host.DOWN, Host.LEFT, Host.RIGHT, Host.FIRE};
        for (int i = 0; i < keys.length; i++) {
            Host.press(keys[i]);
        }
        for (int c = 0; c <= 18; c++) {
            assertTrue("condition " + c, r.seen[c]);
        }
    }

    @Test
    public void aPressIsSeenInOneFrameAndSoftKeysAreNotSelect() throws Exception {
        Recorder r = record(Host.start());
        Host.press(Host.FIRE);
        Host.press(Host.LEFT_SOFT);
        Host.press(Host.RIGHT_SOFT);
        // Exactly one frame sees the fire condition, and neither soft key raises it; more than
        // three frames shows that updates kept running between presses.
        assertEquals(1, r.fireFrames);
        assertTrue(r.frames > 3);
    }

    @Test
    public void hidingPausesAndShowingResumes() throws Exception {
        final GameApp app = Host.start();
        final Recorder r = record(app);
        Display display = Display.getDisplay(app);
        // Showing another displayable hides the canvas, which should call pauseGame once and stop
        // frames for the 300 ms sleep.
        display.setCurrent(new Form(""));
        Host.waitFor(new Host.Check() {
            public boolean done() {
                return r.pauses == 1;
            }
        });
        final int frames = r.frames;
        Host.sleep(300);
        assertEquals(frames, r.frames);
        display.setCurrent(GameBase.instance);
        Host.waitFor(new Host.Check() {
            public boolean done() {
                return r.frames > frames;
            }
        });
    }

    @Test
    public void destroyAppEndsTheMidlet() throws Exception {
        Host.start();
        Host.stop();
        // Stopping must clear the engine state and the loop thread, and leave no GameApp as the
        // current MIDlet.
        assertNull(Engine.currentState);
        assertNull(GameBase.thread);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameApp);
    }

    @Test
    public void aSecondStartSeesWhatTheFirstSaved() throws Exception {
        Host.start();
        SaveState.bestScore = 4321;
        Engine.saveState.store(2);
        // Zeroing the value before restarting means the assertion passes only if the stored value
        // is read back.
        SaveState.bestScore = 0;
        Host.start();
        assertEquals(4321, SaveState.bestScore);
    }

    @Test
    public void missingStoresAreWrittenWithDefaults() throws Exception {
        Host.start();
        for (int i = 0; i < 3; i++) {
            // Deleting the three stores named 0, 1 and 2 makes SaveState write default values.
            RecordStore.deleteRecordStore("" + i);
        }
        new SaveState();
        assertEquals(1, SaveState.soundOff);
        assertTrue(SaveState.noSavedGame);
        assertEquals(-1, SaveState.bestScore);
        assertNotNull(Engine.canvas.loadRecord(2));
    }

    @Test
    public void soundPlaysOnlyWhenSwitchedOn() throws Exception {
        final GameApp app = Host.start();
        // GameEngine.init hands the same SoundPlayer to the canvas, so both references point to
        // one player.
        assertSame(app.music, GameBase.instance.music);
        SaveState.soundOff = 0;
        app.music.select(1);
        app.music.play(false);
        assertNotNull(player(app.music));
        app.music.stop();
        // stop closes the player and drops it, so none is left.
        assertNull(player(app.music));
        SaveState.soundOff = 1;
        app.music.play(true);
        // With soundOff set to 1, run drops the request without creating a player.
        assertNull(player(app.music));
    }
}
