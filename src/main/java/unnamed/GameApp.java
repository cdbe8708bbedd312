/*
 * Sets up the shared frame cache, HUD and save state, and turns a pending scene id into the
 * matching screen, stopping music depending on which scene is pending.
 */
package unnamed;

public class GameApp extends GameEngine
{
  public GameApp()
  {
    instance = this;
  }

  // --- Engine Overrides ---

  public void initAssets()
  {
    FrameCache cache = FrameCache.getInstance();
    cache.loadStrings(20480);
    cache.setFrameIds(new int[]
    {2048, 2048, 2048, 2048});
  }

  public void initScenes()
  {
    HudOverlay hud = HudOverlay.getInstance();
    hud.setFillColor(1);
    hud.setBackgroundTile(4106);
    hud.setFrame(4106, 4099);
    hud.setLabel(1, 41);
    hud.setBarColors(0xb36d2e, 0xd02b15);
    hud.setSpeed(0);
    hud.setStateCount(1);
    hud.setVisibility(0, true, false, true, true, true);
  }

  public void initSettings()
  {
    Engine.saveState = new SaveState();
  }

  public void onEvent()
  {
    // Music stops for any pending scene other than 9, and for scene 9 only when the current scene
    // reports its music inactive.
    if(pendingScene != 9)
    {
      music.stop();
    }
    else if(!currentScene.musicActive)
    {
      music.stop();
    }
  }

  public void createScene()
  {
    // Ids not handled here leave currentScene as it was; 1, 6, 7 and 13 share MenuScreen, which
    // receives the id.
    switch(pendingScene)
    {
      case 0:
        currentScene = new StageScreen();
        currentScene.enter(-1);
        music.play(true);
        break;
      case 1:
      case 6:
      case 7:
      case 13:
        currentScene = new MenuScreen(pendingScene);
        currentScene.enter(0);
        break;
      case 9:
        currentScene = new GameplayScreen();
        currentScene.enter(0);
        break;
      case 12:
        currentScene = new DialogScreen();
        currentScene.enter(0);
        break;
    }
  }
}
