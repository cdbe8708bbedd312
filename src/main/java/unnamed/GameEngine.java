package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base of GameApp and the state that Engine drives: each frame it either creates the
 * scene that pendingScene names, when that differs from the running one, or updates the scene.
 */
public abstract class GameEngine extends MIDlet
{
  public static GameEngine instance;
  public int pendingScene;
  public ScreenBase currentScene;
  public SoundPlayer music;
  private int sceneId = -1;
  private MainCanvas canvas;

  public abstract void initAssets();

  public abstract void initScenes();

  public abstract void initSettings();

  public abstract void onEvent();

  public abstract void createScene();

  /**
   * Asks for scene id; the switch happens in the next tick.
   */
  public static void changeState(short id)
  {
    instance.pendingScene = id;
  }

  protected void startApp()
  {
    if(canvas == null)
    {
      canvas = new MainCanvas(this);
      new Engine(canvas);
      BaseScreen.display = canvas;
      Engine.getInstance().setState(this);
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    canvas.setPendingEvent(3);
  }

  public void init()
  {
    music = new SoundPlayer();
    Engine.canvas.music = music;
    initAssets();
    initScenes();
    initSettings();
  }

  public void tick()
  {
    BaseScreen.frameDelta = Engine.canvas.getFrameDelay();
    if(pendingScene != sceneId)
    {
      releaseScene();
      sceneId = pendingScene;
      createScene();
    }
    else if(currentScene != null)
    {
      currentScene.updateState();
    }
  }

  public void onPause()
  {
    if(currentScene != null)
    {
      currentScene.pauseGame();
    }
  }

  public void onResume()
  {
  }

  /**
   * Shows the loading screen while the scene is still being built.
   */
  public void paint(Graphics g)
  {
    ScreenBase scene = currentScene;
    if(scene == null || scene.building)
    {
      HudOverlay.getInstance().paint(g);
    }
    else
    {
      scene.drawIntro(g);
      scene.paint(g);
    }
  }

  public void releaseScene()
  {
    if(currentScene != null)
    {
      currentScene.releaseResources();
      currentScene = null;
    }
  }
}
