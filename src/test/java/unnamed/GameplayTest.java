package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Playing the game: GameplayScreen (scene 9) and the tutorial DialogScreen (scene 12) as GameApp
 * creates them, driven through the keys of the headless host. The field is turned a quarter:
 * game down is the phone's LEFT key, game left its UP key, game right its DOWN key.
 */
public class GameplayTest {
    /** The key of each bin (bins 0-2 are keys 3, 2, 1, and so on). */
    static final int[] BIN = {'3', '2', '1', '6', '5', '4', '9', '8', '7'};
    static final int DOWN = Host.LEFT, LEFT = Host.UP, RIGHT = Host.DOWN;

    @Before
    public void startGame() throws Exception {
        if (GameBase.thread == null) {
            Host.start();
        }
        DialogScreen.backToMenu = true;
    }

    static void until(Host.Check c) {
        long end = System.currentTimeMillis() + 30000;
        while (!c.done()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.sleep(20);
        }
    }

    /** Starts scene id anew and waits until it is built. */
    static GameplayScreen open(int id) {
        if (GameEngine.instance.pendingScene == id) {
            GameEngine.changeState((short) 1);
            until(() -> GameEngine.instance.currentScene instanceof MenuScreen && !GameEngine.instance.currentScene.building);
        }
        ScreenBase old = GameEngine.instance.currentScene;
        GameEngine.changeState((short) id);
        until(() -> GameEngine.instance.currentScene != old && GameEngine.instance.currentScene instanceof GameplayScreen
                && !GameEngine.instance.currentScene.building);
        return (GameplayScreen) GameEngine.instance.currentScene;
    }

    /** Saves a new game with the money given. */
    static SaveState newGame(int money) {
        SaveState save = new SaveState();
        save.onMissing(1);
        SaveState.noSavedGame = false;
        SaveState.totalScore = money;
        save.store(1);
        return save;
    }

    /** A new game, past its title card, up to play (state 3); no guest comes by himself. */
    static GameplayScreen play(int money) {
        newGame(money);
        GameplayScreen g = open(9);
        until(() -> {
            if (g.state == 1) {
                g.animTime = 3001;
            }
            return g.state == 3;
        });
        SlotScreen.setMuted(true);
        return g;
    }

    /** Sends the ingredients of the bins given, each once the one before has arrived. */
    static void take(GameplayScreen g, int... bins) {
        for (int i = 0; i < bins.length; i++) {
            final int n = i + 1;
            Host.press(BIN[bins[i]]);
            until(() -> Walker.getActiveCount() == n && g.walkers[n - 1].getState() >= 0);
        }
    }

    /** Serves what was assembled onto the belt (again while no belt place is at the loading point). */
    static void serve() {
        until(() -> {
            Host.press('0');
            return Walker.getActiveCount() == 0;
        });
    }

    /** Lets the time run out and waits for the shop. */
    static void timeUp(GameplayScreen g) {
        until(() -> {
            if (g.state == 3) {
                g.elapsedTime = g.timeLimit;
            }
            return g.state == 6;
        });
    }

    /** Leaves the shop; the next round starts. */
    static void nextRound(GameplayScreen g) {
        GameplayScreen.pendingAdvance = true;
        until(() -> g.state == 1);
    }

    /** Waits until the shop shows its upgrades. */
    static void shop(GameplayScreen g) {
        timeUp(g);
        Host.press(Host.RIGHT_SOFT);
        until(() -> ((Integer) 2).equals(get(g.overlay, "menuState")));
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aRound() throws Exception {
        newGame(1000);
        GameplayScreen g = open(9);
        until(() -> g.state == 1);
        assertTrue(g.leftDoor.isEnabled());
        until(() -> g.state == 2);
        until(() -> g.state == 3);
        assertFalse(g.leftDoor.isEnabled());
        SlotScreen.setMuted(true);
        // a guest orders; the dish is made from its bins, served onto the belt, taken and paid
        for (int i = 0; i < 6 && GameplayScreen.gainedCoins == 0; i++) {
            if (g.tiles[0].getState() == 0) {
                g.tiles[0].startWait();
            }
            until(() -> g.tiles[0].getResult() >= 0);
            int[] recipe = GameplayScreen.patterns[g.tiles[0].getResult()];
            int left = g.slotCounts[0];
            take(g, recipe);
            assertEquals(left - 1, g.slotCounts[0]);
            serve();
            until(() -> g.tiles[0].getState() == 4);
            until(() -> GameplayScreen.gainedCoins > 0 || g.tiles[0].getResult() >= 0);
        }
        assertTrue(GameplayScreen.gainedCoins > 0);
        // an emptied bin costs 100 and refills
        int lost = GameplayScreen.lostCoins;
        g.slotCounts[2] = 1;
        Host.press(BIN[2]);
        until(() -> g.slotCounts[2] == 0 && GameplayScreen.lostCoins == lost + 100);
        until(() -> g.slotCounts[2] == 10);
        // boost
        assertEquals(4, g.bonusButton.getPieceFrame(0));
        Host.press(Host.STAR);
        until(() -> g.bonusButton.getPieceFrame(0) == 0);
        // the time runs out, the doors close, the shop opens
        timeUp(g);
        assertTrue(g.leftDoor.isEnabled());
        assertTrue(g.overlay.isVisible());
    }

    @Test
    public void betweenRoundsTheShopAndTheSavedProgress() throws Exception {
        GameplayScreen g = play(0);
        GameplayScreen.gainedCoins = 3000 + GameplayScreen.targetCoins;
        shop(g);
        Host.press(Host.FIRE);
        Host.press(LEFT);
        Host.press(Host.FIRE);
        until(() -> GameplayScreen.extraSlots == 1);
        assertEquals(-3000, GameplayScreen.totalScore);
        Host.press(Host.RIGHT_SOFT);
        until(() -> g.state == 1);
        assertEquals(1, GameplayScreen.level);
        assertEquals(GameplayScreen.targetScores[1], GameplayScreen.targetCoins);
        // saved, and read again from the record store by Continue
        SaveState.level = 0;
        SaveState.extraSlots = 0;
        new SaveState();
        assertFalse(SaveState.noSavedGame);
        assertEquals(1, SaveState.level);
        assertEquals(1, SaveState.extraSlots);
        assertEquals(GameplayScreen.targetScores[0], SaveState.totalScore);
        GameplayScreen.level = 0;
        GameplayScreen.extraSlots = 0;
        open(9);
        assertEquals(1, GameplayScreen.level);
        assertEquals(1, GameplayScreen.extraSlots);
        assertEquals(GameplayScreen.targetScores[0], GameplayScreen.totalScore);
    }

    @Test
    public void pauseMenu() throws Exception {
        GameplayScreen g = play(0);
        Host.press(Host.RIGHT_SOFT);
        until(() -> g.state == 4);
        Host.press(Host.FIRE);
        until(() -> g.state == 3);
        // the recipe book, closed again
        Host.press(Host.RIGHT_SOFT);
        Host.press(DOWN);
        Host.press(Host.FIRE);
        until(() -> g.subState == 10 && g.infoPanel.isVisible());
        Host.press(Host.RIGHT_SOFT);
        until(() -> g.subState == 4);
        // quit: no goes back to the list, yes to the menu
        Host.press(DOWN);
        Host.press(Host.FIRE);
        until(() -> g.subState == 12);
        Host.press(RIGHT);
        Host.press(Host.FIRE);
        until(() -> g.subState == 4 && g.menu instanceof ListPanel);
        Host.press(DOWN);
        Host.press(DOWN);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        until(() -> GameEngine.instance.currentScene instanceof MenuScreen);
    }

    @Test
    public void gameOverWipesTheSavedGame() throws Exception {
        GameplayScreen g = play(0);
        GameplayScreen.lostCoins = 100;
        until(() -> {
            g.elapsedTime = g.timeLimit;
            return g.state == 13;
        });
        assertTrue(g.messageText.isEnabled());
        Host.press(Host.FIRE);
        until(() -> GameEngine.instance.currentScene instanceof MenuScreen);
        new SaveState();
        assertTrue(SaveState.noSavedGame);
    }

    @Test
    public void theLastRoundSavesTheBestScore() throws Exception {
        GameplayScreen g = play(5000);
        GameplayScreen.level = 29;
        SaveState best = new SaveState();
        SaveState.bestScore = -1;
        best.store(2);
        until(() -> {
            g.elapsedTime = g.timeLimit;
            return g.state == 14;
        });
        Host.press(Host.FIRE);
        until(() -> SaveState.bestScore == 5000);
        SaveState.bestScore = 0;
        new SaveState();
        assertEquals(5000, SaveState.bestScore);
        Host.press(Host.FIRE);
        until(() -> g.state == 6);
    }

    @Test
    public void tutorial() throws Exception {
        newGame(0);
        SaveState.extraSlots = 3;
        DialogScreen.backToMenu = false;
        DialogScreen t = (DialogScreen) open(12);
        until(() -> t.state == 3);
        assertEquals(0, GameplayScreen.extraSlots);
        assertTrue(t.scoreText.isEnabled());
        assertFalse(t.infoPanel.isEnabled());
        Host.press(Host.FIRE);
        until(() -> t.tiles[0].getState() == 1);
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        until(() -> ((Integer) 3).equals(get(t, "step")));
        take(t, 0, 1);
        assertEquals(4, get(t, "step"));
        // no belt place at the loading point: 0 waits (and the game goes on)
        WheelSprite.angles = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        Host.press('0');
        assertEquals(4, get(t, "step"));
        until(() -> {
            Host.press('0');
            return ((Integer) 5).equals(get(t, "step"));
        });
        // the walkers are free again
        assertEquals(0, Walker.getActiveCount());
        assertEquals(-1, t.walkers[0].getState());
        until(() -> ((Integer) 7).equals(get(t, "step")));
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        until(() -> GameEngine.instance.currentScene != t);
        assertFalse(DialogScreen.active);
        assertEquals(9, GameEngine.instance.pendingScene);
    }

    @Test
    public void aRoundIsPassedWithTheTargetAndOtherwiseReplayed() throws Exception {
        GameplayScreen g = play(0);
        int target = GameplayScreen.targetCoins;
        GameplayScreen.gainedCoins = target;
        timeUp(g);
        nextRound(g);
        assertEquals(1, GameplayScreen.level);
        assertEquals(0, GameplayScreen.stage);
        assertEquals(target, GameplayScreen.totalScore);
        int next = GameplayScreen.targetCoins;
        until(() -> g.state == 3);
        GameplayScreen.gainedCoins = next - 1;
        timeUp(g);
        nextRound(g);
        assertEquals(2, GameplayScreen.level);
        assertEquals(-1, GameplayScreen.stage);
        assertEquals(next, GameplayScreen.targetCoins);
        assertEquals(target + next - 1, GameplayScreen.totalScore);
    }

    @Test
    public void aLossEndsTheGameOnlyWithoutCarriedMoney() throws Exception {
        GameplayScreen g = play(100);
        GameplayScreen.lostCoins = 200;
        timeUp(g);
        assertEquals(-100, GameplayScreen.totalScore + GameplayScreen.gainedCoins - GameplayScreen.lostCoins);
    }

    @Test
    public void recipesMatchAsMultisetsOfUnlockedRecipesElseItem22() throws Exception {
        GameplayScreen g = play(0);
        take(g, 1, 0);
        assertEquals(0, match(g));
        cancel(g);
        take(g, 1, 2);
        assertEquals(22, match(g));
        cancel(g);
        take(g, 0, 2, 2);
        assertEquals(22, match(g));
        GameplayScreen.handicap = 12;
        assertEquals(10, match(g));
        GameplayScreen.handicap = 0;
    }

    static int match(GameplayScreen g) {
        g.matchFound = false;
        assertTrue(g.matchesPattern());
        return g.matchedPattern;
    }

    static void cancel(GameplayScreen g) {
        for (int i = 0; i < g.walkers.length; i++) {
            g.walkers[i].cancel();
        }
    }

    /** A text panel with its picture and more lines than it shows moves whole with its offset. */
    @Test
    public void aPanelMovesWholeWithItsOffset() throws Exception {
        Host.stop();
        new TileBank();
        TextPanel p = new TextPanel();
        p.bindImage(4104, 4097);
        p.loadLayout(11);
        p.setPage(1);
        p.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen");
        int[] still = paint(p, 0, 0), moved = paint(p, 10, 6);
        // field offset (x, y) moves the turned picture by (y, -x) on the screen
        for (int y = 10; y < 220; y++) {
            for (int x = 0; x < 170; x++) {
                assertEquals(x + "," + y, still[y * 176 + x], moved[(y - 10) * 176 + x + 6]);
            }
        }
    }

    static int[] paint(TextPanel p, int dx, int dy) {
        Image img = Image.createImage(176, 220);
        p.setOffset(dx, dy);
        p.paint(img.getGraphics());
        int[] rgb = new int[176 * 220];
        img.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    @Test
    public void aPurchaseIsRefusedWithoutMoney() throws Exception {
        GameplayScreen g = play(2000);
        shop(g);
        Host.press(Host.FIRE);
        Host.press(LEFT);
        Host.press(Host.FIRE);
        assertEquals(0, GameplayScreen.extraSlots);
        assertEquals(2000, GameplayScreen.totalScore);
    }
}
