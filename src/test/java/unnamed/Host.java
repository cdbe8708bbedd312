package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs GameApp in this JVM on MicroEmulator's headless host (176x220 device, record
 * stores in memory), as the README start command does in a window.
 *
 *   Host.start();               // starts GameApp; a later call ends the running one and starts it
 *                               // again on the same host, so the record stores are kept (they live
 *                               // as long as the JVM: a test that needs certain saved values writes them)
 *   Host.waitScene(6);          // waits until scene 6 is built (GameEngine.currentScene, not building)
 *   Host.press(Host.FIRE);      // presses and releases a key on the canvas, waits until a whole
 *                               // frame of the game loop has seen it
 *   Host.stop();                // ends the running MIDlet as the host does (destroyApp, event 3)
 *
 * Key codes: digits '0'..'9', Host.STAR, Host.POUND, Host.FIRE, Host.LEFT_SOFT, Host.RIGHT_SOFT,
 * Host.UP, Host.DOWN, Host.LEFT, Host.RIGHT (the codes of MicroEmulator's default device).
 * Every wait throws AssertionError after 10 s.
 */
public final class Host {
    public static final int STAR = 42, POUND = 35, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public interface Check {
        boolean done();
    }

    public static synchronized GameApp start() throws Exception {
        stop();
        final GameEngine old = GameEngine.instance;
        FlagChecker.instance = null;
        if (old == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.GameApp"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor(new Check() {
            public boolean done() {
                return GameEngine.instance != null && GameEngine.instance != old
                        && GameEngine.instance.currentScene != null;
            }
        });
        return (GameApp) GameEngine.instance;
    }

    public static void waitScene(final int id) throws Exception {
        final Field built = field(GameEngine.class, "sceneId");
        waitFor(new Check() {
            public boolean done() {
                GameEngine e = GameEngine.instance;
                ScreenBase s = e.currentScene;
                try {
                    return built.getInt(e) == id && s != null && !s.building;
                } catch (IllegalAccessException x) {
                    throw new RuntimeException(x);
                }
            }
        });
    }

    public static void press(int keyCode) {
        final GameBase canvas = GameBase.instance;
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        // The press counts first sit in the write buffer; a frame swaps them into the read buffer,
        // and the next frame's swap drops them, so the frame that saw the key has run whole. A frame
        // that ends the game (thread null) makes no next one.
        final Field lock = field(GameBase.class, "keyLock");
        final Field read = field(GameBase.class, "keyState");
        final Field write = field(GameBase.class, "oldKeyState");
        waitFor(new Check() {
            public boolean done() {
                if (GameBase.thread == null) {
                    return true;
                }
                try {
                    synchronized (lock.get(canvas)) {
                        return !counted((byte[]) read.get(canvas)) && !counted((byte[]) write.get(canvas));
                    }
                } catch (IllegalAccessException x) {
                    throw new RuntimeException(x);
                }
            }
        });
    }

    private static Field field(Class owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException x) {
            throw new RuntimeException(x);
        }
    }

    private static boolean counted(byte[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if ((keys[i] & 0x3f) != 0) {
                return true;
            }
        }
        return false;
    }

    public static void stop() throws Exception {
        MIDlet m = GameEngine.instance;
        if (m != null && GameBase.thread != null) {
            MIDletBridge.getMIDletAccess(m).destroyApp(true);
        }
    }

    public static void waitFor(Check c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
