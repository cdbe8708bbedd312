/*
 * Moves up to four sprites from source points to target slots over time. Static initTargets and
 * initSources turn rectangle data, five ints per record, into centre points and must run before
 * any start. start claims a free slot and places the sprite on its source; each onShow then moves
 * it a step closer until getState reports arrival. cancel frees the slot for reuse; slotUsed and
 * activeCount are shared by all instances.
 */
package unnamed;

public class Walker extends SceneLayer
{
  private static int[][] targetPoints;
  private static int[][] sourcePoints;
  private static boolean[] slotUsed;
  private static int activeCount;
  private int slot = -1;
  private int target;
  private int state = 0;
  private int progress;

  public Walker()
  {
    this.allocate(1);
    this.addSprite(7197, 7182, 9, 0, 0);
  }

  public static void initTargets(int[] data)
  {
    targetPoints = new int[4][2];

    for (int i = 0; i < 4; i++)
    {
      for (int j = 0; j < 2; j++)
      {
        // Centre of each rectangle: position plus half its size. Example: x 10 and width 20 give
        // 20.
        targetPoints[i][j] = (data[i * 5 + j] + (data[i * 5 + j + 2] / 2));
      }
    }

    slotUsed = new boolean[4];
    for (int i = 0; i < 4; i++)
    {
      slotUsed[i] = false;
    }

    activeCount = 0;
  }

  public static int getActiveCount()
  {
    return activeCount;
  }

  public static void initSources(int[] data)
  {
    // One point per five-int record; leftover ints are ignored.
    sourcePoints = new int[data.length / 5][2];
    for (int i = 0; i < sourcePoints.length; i++)
    {
      for (int j = 0; j < 2; j++)
      {
        sourcePoints[i][j] = (data[i * 5 + j] + (data[i * 5 + j + 2] / 2));
      }
    }
  }

  public boolean start(int index)
  {
    if (state != 0)
    {
      return false;
    }

    target = index;

    // The slot is the first one no active walker holds; a fifth start indexes past slotUsed.
    slot = 0;
    while (slotUsed[slot])
    {
      slot++;
    }
    slotUsed[slot] = true;

    // The target index doubles as the sprite frame; frame 9 marks an idle walker.
    setPieceFrame(0, target);
    setPieceOffset(0, sourcePoints[target][0], sourcePoints[target][1]);

    state = 1;
    progress = 0;
    activeCount++;
    return true;
  }

  /**
   * Returns -1 when idle, -2 while moving, or the target index after arrival.
   */
  public int getState()
  {
    switch (state)
    {
      case 0:
        return -1;
      case 1:
        return -2;
      case 2:
        return target;
    }
    return -3;
  }

  public void cancel()
  {
    // slot is -1 only when nothing is held, so a second cancel does not decrement activeCount
    // again.
    if (slot != -1)
    {
      slotUsed[slot] = false;
      setPieceFrame(0, 9);
      state = 0;
      slot = -1;
      activeCount--;
    }

  }

  public void onShow()
  {
    switch (state)
    {
      case 1:
        if (this.frames[0] != 9)
        {
          // Arrival is reported one call after progress reaches 500, so the final position is
          // drawn first.
          if (progress == 500)
          {
            state = 2;
            break;
          }

          this.progress += BaseScreen.frameDelta;
          if (this.progress > 500)
          {
            this.progress = 500;
          }

          setFlipped(0, false);

          // interpolate from the source point towards the slot's target point
          int dx = (targetPoints[slot][0] - sourcePoints[target][0]) * progress / 500;
          int dy = (targetPoints[slot][1] - sourcePoints[target][1]) * progress / 500;
          this.setPieceOffset(0, sourcePoints[target][0] + dx, sourcePoints[target][1] + dy);
        }
        break;
    }
  }
}
