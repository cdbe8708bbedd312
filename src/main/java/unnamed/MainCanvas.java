package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas: the GameBase loop reads the keys once a frame, then Engine updates and
 * draws the current state; host events reach Engine.
 */
public class MainCanvas extends GameBase {

    public MainCanvas(MIDlet app) {
        super(app);
    }

    public void updateGame() {
        swapKeyStates();
        Engine.getInstance().update();
    }

    public void drawFrame(Graphics g) {
        Engine.getInstance().render(g);
    }

    public void handleEvent(int type) {
        if (type == 1) {
            Engine.getInstance().pause();
        } else if (type == 2) {
            Engine.getInstance().resume();
        } else if (type == 3) {
            Engine.destroy();
        } else if (type == 5) {
            Engine.getInstance().tick();
        }
        super.handleEvent(type);
    }
}
