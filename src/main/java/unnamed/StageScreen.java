package unnamed;

/**
 * Scene 0, shown while the start music plays; after two seconds it hands over to the menu's
 * entry from start (scene 6).
 */
public class StageScreen extends ScreenBase {
    private int shownTime;

    public void updateState() {
        super.updateState();
        shownTime += BaseScreen.frameDelta;
        if (shownTime > 2000) {
            GameEngine.changeState((short) 6);
        }
    }
}
