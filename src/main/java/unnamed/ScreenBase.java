/*
 * Keeps a scene's widget children in a fixed array and takes the scene through a staged build
 * before it ticks and draws them. GameEngine.tick calls updateState each frame once the scene
 * exists; while building is true, only tickBuild runs, one phase step per frame. A subclass
 * spreads heavy loading over several frames by leaving its phase counter nonzero. Children keep
 * their insertion order, and each child's panel index follows its array slot through removals.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the scenes GameApp creates. While building is set the scene is still being built: each
 * frame runs one step of buildLayout, then buildBoard, then buildScreen, each called again until
 * its counter (buildStep, panelStage, screenStep) is back at 0. After that each frame ticks the
 * children; painting draws the enabled children in the order they were added, then paint.
 */
public class ScreenBase {
    public boolean musicActive;
    protected boolean building = true;
    protected boolean gamePaused;
    protected int buildStep;
    protected int panelStage;
    protected int screenStep;
    private int buildPhase;
    protected SceneLayer scene;
    protected TextPanel scoreText;
    protected int[] scratch = new int[20];
    /**
     * Holds at most 48 children; addChild does no bounds check, so a 49th call runs past the end
     * of the array.
     */
    protected BaseScreen[] panels = new BaseScreen[48];
    private int panelCount;
    protected GameEngine midlet = GameEngine.instance;
    protected FrameInfo strings = FrameCache.getInstance().frameInfo;

    /**
     * Picks the loading screen row of HudOverlay; -1 shows none.
     */
    public void enter(int overlay) {
        if (overlay < 0) {
            HudOverlay.getInstance().finish();
        } else {
            HudOverlay.getInstance().setState(overlay);
        }
    }

    public void buildLayout() {
    }

    public void buildBoard() {
    }

    public void buildScreen() {
    }

    public void updateState() {
        if (building) {
            tickBuild();
        } else {
            updateBackground();
            updateIfRunning();
        }
    }

    protected void tickBuild() {
        switch (buildPhase) {
            case 0:
                buildLayout();
                // The default empty buildLayout never changes buildStep, so the phase moves on
                // after a single frame.
                if (buildStep == 0) {
                    buildPhase++;
                }
                break;
            case 1:
                buildBoard();
                if (panelStage == 0) {
                    buildPhase++;
                }
                break;
            case 2:
                buildScreen();
                if (screenStep == 0) {
                    buildPhase++;
                }
                break;
            // With all three builders left empty, frames one to three run them, the fourth clears
            // building, and children tick from the fifth call on.
            default:
                building = false;
                break;
        }
    }

    protected void updateBackground() {
    }

    protected void updateIfRunning() {
        for (int i = 0; i < panelCount; i++) {
            BaseScreen w = panels[i];
            // A disabled child gets neither call; an enabled child always gets onShow, and gets
            // update only when it is also visible.
            if (w != null && w.isEnabled()) {
                w.onShow();
                if (w.isVisible()) {
                    w.update();
                }
            }
        }
    }

    public void drawIntro(Graphics g) {
        // Children paint in index order, so a child added later draws over earlier ones.
        for (int i = 0; i < panelCount; i++) {
            if (panels[i] != null && panels[i].isEnabled()) {
                panels[i].paint(g);
            }
        }
    }

    public void paint(Graphics g) {
    }

    public void addChild(BaseScreen w) {
        w.setPanelIndex(panelCount);
        panels[panelCount++] = w;
    }

    public void removeChild(BaseScreen w) {
        // Later children shift down one slot and are renumbered, so order is kept; for example,
        // removing B from A, B, C leaves A, C with C at index 1. A widget that is not held is
        // ignored.
        for (int i = 0; i < panelCount; i++) {
            if (panels[i] == w) {
                panelCount--;
                for (; i < panelCount; i++) {
                    panels[i] = panels[i + 1];
                    panels[i].setPanelIndex(i);
                }
                panels[panelCount] = null;
                return;
            }
        }
    }

    public void refreshButtons() {
    }

    public void updateSelection() {
    }

    public void pauseGame() {
    }

    public void releaseResources() {
        if (scene != null) {
            scene.onHide();
            scene = null;
        }
        if (scoreText != null) {
            scoreText.onHide();
            scoreText = null;
        }
        panels = null;
        // A zero count keeps the loops in updateIfRunning and drawIntro from reading the null
        // array.
        panelCount = 0;
    }
}
