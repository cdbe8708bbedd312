/*
 * Drives the title menu through the headless host. Each test opens a menu scene with
 * GameEngine.changeState, waits until a new MenuScreen has finished building, presses keys through
 * Host.press, and then checks MenuScreen's static mode and selection, the engine's pending scene
 * and the fields of SaveState. The tests share static state: SaveState fields set before a scene
 * opens change what the list offers, and reload reads the record store again through a new
 * SaveState. All tests reuse one running GameApp and its in-memory record stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The title menu (MenuScreen, as GameApp creates it for scenes 1 and 6), played through the keys
 * of the headless host.
 */
public class MenuTest {

    /** Remembers what the menu asks of the sound player. */
    static class Music extends SoundPlayer {
        /**
         * Starts empty, so a test can tell whether play or stop was reached at all.
         */
        String last = "";

        /**
         * Records the call only; repeat is ignored and no sound is made.
         */
        public void play(boolean repeat) {
            last = "play";
        }

        public void stop() {
            last = "stop";
        }
    }

    @Before
    public void startGame() throws Exception {
        // A test that ends the MIDlet leaves the game thread null, so the next test starts GameApp
        // again here.
        if (GameBase.thread == null) {
            Host.start();
        }
    }

    /** Leaves the running scene for scene id and waits until the new MenuScreen is built. */
    private static MenuScreen open(int id) {
        // When the scene asked for is already pending, it first opens the other menu scene (6 for
        // 1, and 6 for any other id), so the wait below sees a new screen.
        if (GameEngine.instance.pendingScene == id) {
            open(id == 6 ? 1 : 6);
        }
        // Captured before the change, so the wait accepts only a newly built screen and not the
        // one still showing.
        final ScreenBase old = GameEngine.instance.currentScene;
        GameEngine.changeState((short) id);
        Host.waitFor(new Host.Check() {
            public boolean done() {
                ScreenBase s = GameEngine.instance.currentScene;
                return s != old && s instanceof MenuScreen && !s.building;
            }
        });
        return (MenuScreen) GameEngine.instance.currentScene;
    }

    private static void waitMode(final int mode) {
        Host.waitFor(new Host.Check() {
            public boolean done() {
                return MenuScreen.mode == mode;
            }
        });
    }

    /**
     * Searches from the last panel down, so the latest panel of that kind wins; it returns null
     * when none matches.
     */
    private static <T> T panel(MenuScreen menu, Class<T> kind) {
        for (int i = menu.panels.length - 1; i >= 0; i--) {
            if (kind.isInstance(menu.panels[i])) {
                return kind.cast(menu.panels[i]);
            }
        }
        return null;
    }

    /** Opens the main list with or without a saved game, moves down to option id and selects it. */
    private static MenuScreen choose(boolean savedGame, int id) {
        // Must be set before the list is built, because the list's items depend on it (six items
        // without a saved game).
        SaveState.noSavedGame = !savedGame;
        MenuScreen menu = open(1);
        ScrollMenu list = panel(menu, ScrollMenu.class);
        // At most seven presses; an id that is not in the list fails the assertion below.
        for (int i = 0; i < 7 && list.getSelectedValue() != id; i++) {
            Host.press(Host.DOWN);
        }
        assertEquals(id, list.getSelectedValue());
        Host.press(Host.FIRE);
        return menu;
    }

    private static String label(TextPanel panel, int i) throws Exception {
        Field f = TextPanel.class.getDeclaredField("labels");
        f.setAccessible(true);
        return ((String[]) f.get(panel))[i];
    }

    /**
     * Both fields are overwritten first, so the assertions after a reload can pass only if the
     * SaveState constructor has set them again from the record store.
     */
    private static void reload() {
        SaveState.soundOff = -9;
        SaveState.noSavedGame = false;
        new SaveState();
    }

    @Test
    public void soundQuestionPlaysOrStopsTheMusicSavesTheChoiceThenShowsTheList() {
        SoundPlayer player = GameEngine.instance.music;
        Music music = new Music();
        open(6);
        assertEquals(2, MenuScreen.mode);
        // The question opens on its stored selection; from 0, one DOWN reaches the answer that
        // stops the music and stores soundOff 1.
        if (MenuScreen.selection == 0) {
            Host.press(Host.DOWN);
        }
        // Swapped in after the scene is built and just before the answer, so only the call made by
        // the answer is recorded.
        GameEngine.instance.music = music;
        Host.press(Host.FIRE);
        assertEquals("stop", music.last);
        assertEquals(1, SaveState.soundOff);
        waitMode(4);
        assertTrue(panel((MenuScreen) GameEngine.instance.currentScene, ScrollMenu.class).isVisible());
        reload();
        assertEquals(1, SaveState.soundOff);

        open(6);
        // After the reload stored soundOff 1, the question opens on selection 1; UP moves to the
        // answer that plays the music.
        assertEquals(1, MenuScreen.selection);
        Host.press(Host.UP);
        GameEngine.instance.music = music;
        Host.press(Host.FIRE);
        assertEquals("play", music.last);
        // The real player is put back so later tests do not drive the recording stub.
        GameEngine.instance.music = player;
        reload();
        assertEquals(0, SaveState.soundOff);
    }

    @Test
    public void continueIsOfferedOnlyWithASavedGame() {
        SaveState.noSavedGame = true;
        ScrollMenu list = panel(open(1), ScrollMenu.class);
        // Without a saved game the list has six items and starts on value 21.
        assertEquals(6, list.itemCount);
        assertEquals(21, list.getSelectedValue());

        choose(true, 23);
        assertEquals(9, GameEngine.instance.pendingScene);
    }

    @Test
    public void upFromTheFirstItemOfATallerListShowsTheLastItemsInTheLastRows() {
        SaveState.noSavedGame = true;
        ScrollMenu list = panel(open(1), ScrollMenu.class);
        // The padding and one tick lay the list out again so it is taller than its visible rows;
        // UP from the first item then wraps to cursor 5, and the top becomes 6 - visibleItems, so
        // the last items fill the last rows.
        list.setPadding(440, 0, 220, 60);
        list.onTick();
        Host.press(Host.UP);
        assertEquals(5, list.getCursor());
        assertEquals(6 - list.visibleItems, list.getTop());
    }

    @Test
    public void newGameResetsTheSavedGameThenStartsTheTutorial() {
        // A nonzero value, so that after the reload the reset shows as 0.
        SaveState.handicap = 500;
        choose(true, 21);
        assertEquals(12, GameEngine.instance.pendingScene);
        // False means the tutorial leads on into play instead of back to this menu.
        assertFalse(DialogScreen.backToMenu);
        reload();
        assertTrue(SaveState.noSavedGame);
        assertEquals(0, SaveState.handicap);
    }

    @Test
    public void tutorialOptionReturnsToTheMenu() {
        choose(false, 38);
        assertEquals(12, GameEngine.instance.pendingScene);
        assertTrue(DialogScreen.backToMenu);
    }

    @Test
    public void soundOptionGoesBackToTheSoundQuestion() {
        choose(false, 31);
        waitMode(2);
        Host.press(Host.FIRE);
        waitMode(4);
    }

    @Test
    public void recordsShowTheBestScoreOrDashesThenGoBack() throws Exception {
        // A best score of -1 shows as six dashes in label 1 of the records panel.
        SaveState.bestScore = -1;
        MenuScreen menu = choose(false, 61);
        assertEquals(11, MenuScreen.mode);
        assertEquals("------", label(panel(menu, PreviewScreen.class), 1));
        Host.press(Host.FIRE);
        assertEquals(4, MenuScreen.mode);
        assertTrue(panel(menu, ScrollMenu.class).isVisible());

        SaveState.bestScore = 1234;
        menu = choose(false, 61);
        assertEquals("1234", label(panel(menu, PreviewScreen.class), 1));
    }

    @Test
    public void recordsSceneOpensOnTheRecordsPanelThenGoesBack() throws Exception {
        SaveState.bestScore = 77;
        // Scene 13 opens the menu directly on the records panel; FIRE then returns to the list in
        // mode 4.
        MenuScreen menu = open(13);
        assertEquals("77", label(panel(menu, PreviewScreen.class), 1));
        Host.press(Host.FIRE);
        assertEquals(4, MenuScreen.mode);
        assertTrue(panel(menu, ScrollMenu.class).isVisible());
    }

    @Test
    public void aboutShowsTheVersionThenGoesBack() {
        MenuScreen menu = choose(false, 25);
        assertEquals(12, MenuScreen.mode);
        PreviewScreen about = panel(menu, PreviewScreen.class);
        FrameInfo s = FrameCache.getInstance().frameInfo;
        // The text is string 32, a newline, string 33 followed by the version, a blank line and
        // string 44.
        assertEquals(s.getString(32) + "\n" + s.getString(33) + "1.85.30\n\n" + s.getString(44), about.layout.getText());
        Host.press(Host.FIRE);
        assertEquals(4, MenuScreen.mode);
    }

    @Test
    public void confirmPanelKeepsItsShiftAfterPaintingTheOtherItem() {
        PreviewScreen exit = panel(choose(false, 39), PreviewScreen.class);
        Host.press(Host.DOWN);
        // The tick repaints after the selection moved; shiftX must still equal the width of piece
        // 0 of frame 9 in the overlay's sheet.
        exit.onTick();
        assertEquals(TileBank.sheets[exit.overlaySlot].getFrame(9).getWidth(0), exit.shiftX);
    }

    @Test
    public void exitAsksThenNoGoesBackAndYesEndsTheMidlet() {
        MenuScreen menu = choose(false, 39);
        assertEquals(13, MenuScreen.mode);
        // DOWN moves the confirm panel to value 16, and FIRE on it returns to the list; FIRE on
        // the first answer instead ends the MIDlet.
        Host.press(Host.DOWN);
        assertEquals(16, panel(menu, PreviewScreen.class).getSelectedValue());
        Host.press(Host.FIRE);
        assertEquals(4, MenuScreen.mode);

        choose(false, 39);
        Host.press(Host.FIRE);
        // A frame that ends the game leaves the thread null, and the emulator no longer holds
        // GameApp as its current MIDlet.
        Host.waitFor(() -> GameBase.thread == null);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameApp);
    }
}
