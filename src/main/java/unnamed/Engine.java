/*
 * Holds a shared rendering and game-state context in static fields and drives one GameEngine state
 * through its lifecycle. setState queues a state, and the next update runs its init instead of
 * tick. pause and resume forward to the state's hooks. render centers a 176 by 220 drawing area on
 * the canvas the first time it runs, paints the state inside that shift and then undoes it.
 * destroy releases the current scene, clears the static context and re-arms first-frame centering.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Engine
{
  public static GameBase canvas;
  public static Engine instance = null;
  public static GameEngine currentState;
  public static TileBank tileBank;
  public static int offsetX;
  public static int offsetY;
  public static int stateId;
  public static XorShiftRandom random;
  public static ResourceLoader saveState;

  // --- Lifecycle ---
  private boolean paused;
  public static boolean firstFrame;
  private boolean stateChanged;
  private boolean initialized;
  private int[] keys;
  private FrameCache frameCache;
  // --- Singleton ---

  public static Engine getInstance()
  {
    return instance;
  }

  // --- Lifecycle Methods ---

  public Engine(GameBase canvas)
  {
    initialized = false;
    keys = new int[4];
    frameCache = null;
    this.canvas = canvas;
    random = new XorShiftRandom(System.currentTimeMillis());
    tileBank = new TileBank();
    instance = this;
    paused = false;
    firstFrame = true;
    stateId = -1;
    stateChanged = false;
  }

  public void setState(GameEngine state)
  {
    currentState = state;
    // Deferred: the next unpaused update calls init rather than tick, so the new state's init runs
    // before its first tick.
    stateChanged = true;
  }

  public void update()
  {
    if(!paused && currentState != null)
    {
      if(stateChanged)
      {
        currentState.init();
        stateChanged = false;
      }
      else
      {
        currentState.tick();
      }
    }
  }

  public static int nextRandom()
  {
    return Math.abs(random.nextInt());
  }

  public void pause()
  {
    paused = true;
    if(currentState != null)
    {
      currentState.onPause();
    }
  }

  public void resume()
  {
    paused = false;
    if(currentState != null)
    {
      currentState.onResume();
    }
  }

  public void tick()
  {
    if(currentState != null)
    {
      currentState.onEvent();
    }
  }

  public void render(Graphics g)
  {
    applyScreenCentering(g);

    currentState.paint(g);

    canvas.setClipView(g);

    // Graphics.translate is cumulative, so this undoes the shift from applyScreenCentering and
    // leaves the origin as it was.
    g.translate(-offsetX, -offsetY);
  }

  private boolean applyScreenCentering(Graphics g)
  {
    if(firstFrame)
    {
      firstFrame = false;

      int screenW = canvas.getWidth();
      int screenH = canvas.getHeight();

      g.setColor(0);
      g.setClip(0, 0, screenW, screenH);
      g.fillRect(0, 0, screenW, screenH);

      // Example: a 240 by 320 canvas gives offsets 32 and 50; a canvas smaller than 176 by 220
      // gives negative offsets.
      offsetX = (screenW - 176) / 2;
      offsetY = (screenH - 220) / 2;

      canvas.setOffset(offsetX, offsetY);
    }

    g.translate(offsetX, offsetY);

    return false;
  }

  // --- Destructor ---

  public static void destroy()
  {
    canvas = null;

    if(currentState != null)
    {
      currentState.releaseScene();
      currentState = null;
    }

    saveState = null;
    TileBank.reset();

    tileBank = null;
    random = null;
    firstFrame = true;
  }

}
