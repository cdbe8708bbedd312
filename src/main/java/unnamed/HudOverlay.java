/*
 * Singleton that paints a progress screen on a 176 by 220 surface, with its bar running along the
 * 220-pixel axis and its sprites painted with transform 5. Setters choose, per state, which of
 * five parts appear: background tiles, fill, frame sprite, label and progress bar. setTotalTicks
 * starts a run and tick advances it. paint draws everything on tick 0 and only the bar fill after
 * that, and once elapsedTicks passes maxTicks it draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HudOverlay extends BaseScreen
{
  public static HudOverlay instance;

  /**
   * One row per state, with columns 0 to 4 for background, fill, frame, label and bar;
   * setStateCount discards earlier flags.
   */
  private boolean[][] visibility;
  private int backgroundTile;
  private int fillColor;
  private int[] frameSprite;
  private int labelIndex;
  private int labelKey;
  private int[] barColors;
  private int maxTicks;
  private int elapsedTicks;
  private int stateIndex;
  private int segmentHeight;
  private int cellSize;
  private int[] origin;
  private int stepValue;
  private boolean continuous;
  private FrameCache assets;

  public HudOverlay()
  {
    visibility = new boolean[3][5];
    frameSprite = new int[2];
    barColors = new int[2];
    origin = new int[2];
    cellSize = 13;
    // With cellSize 13 this puts origin[0] at 38, centring the 143-pixel bar in 220, and origin[1]
    // at 147, since 176 % 13 is 7.
    origin[0] = (220 - (cellSize * 11)) / 2;
    origin[1] = (176 - ((176 % cellSize) / 2 + cellSize * 2));
    segmentHeight = cellSize;
    stepValue = 10;
    elapsedTicks = 1;
    maxTicks = 0;
    assets = FrameCache.getInstance();
    continuous = false;
  }

  public static HudOverlay getInstance()
  {
    if(instance == null)
      instance = new HudOverlay();

    return instance;
  }

  public void setSpeed(int speed)
  {
    // Speed 0 fills continuously up to 130 pixels. Otherwise speed is capped at 3 and the bar
    // fills 10 * speed segments of cellSize / speed pixels, so speed 2 gives 20 segments of 6.
    continuous = speed == 0;
    if(speed > 3)
      speed = 3;

    if(!continuous)
    {
      segmentHeight = cellSize / speed;
      stepValue = 10 * speed;
    } else
    {
      stepValue = cellSize * 10;
    }
  }

  public void setBackgroundTile(int tile)
  {
    backgroundTile = tile;
  }

  public void setFillColor(int color)
  {
    fillColor = color;
  }

  public void setFrame(int piece, int sheet)
  {
    frameSprite[0] = piece;
    frameSprite[1] = sheet;
  }

  public void setLabel(int section, int stringId)
  {
    labelIndex = section;
    labelKey = stringId;
  }

  public void setBarColors(int border, int fill)
  {
    barColors[0] = border;
    barColors[1] = fill;
  }

  public void setStateCount(int count)
  {
    visibility = new boolean[count][5];
  }

  public void setVisibility(int state, boolean background, boolean fill, boolean frame, boolean label, boolean bar)
  {
    visibility[state][0] = background;
    visibility[state][1] = fill;
    visibility[state][2] = frame;
    visibility[state][3] = label;
    visibility[state][4] = bar;
  }

  public void setTotalTicks(int total)
  {
    // Resetting elapsedTicks to 0 makes the next paint a full redraw; total must be positive
    // before the bar is shown, since paint divides by it.
    maxTicks = total;
    elapsedTicks = 0;
  }

  public void tick()
  {
    elapsedTicks++;
  }

  public void finish()
  {
    // Pushing elapsedTicks past maxTicks makes paint return at once.
    elapsedTicks = maxTicks + 1;
  }

  public void setState(int state)
  {
    stateIndex = state;
  }

  public void update()
  {

  }

  public void paint(Graphics g)
  {
    if(elapsedTicks > maxTicks)
      return;
    // the first frame draws everything, later frames only extend the progress bar
    if(elapsedTicks == 0)
    {
      g.setClip(0, 0, 176, 220);
      if(visibility[stateIndex][1])
      {
        g.setColor(fillColor);
        g.fillRect(0, 0, 176, 220);
      }
      if(visibility[stateIndex][0])
      {
        Sprite[] backgroundFrames = PieceStore.loadPieces(backgroundTile);
        // The loop bounds are inclusive, so one extra row and column of tiles reach the edges.
        for(int i = 0; i <= 176 / backgroundFrames[0].regionHeight; i++)
        {
          for(int j = 0; j <= 220 / backgroundFrames[0].regionWidth; j++)
            backgroundFrames[0].paintAt(g, backgroundFrames[0].regionHeight * (i + 1), backgroundFrames[0].regionWidth * j,
                5);
        }
        backgroundFrames = null;
      }
      if(visibility[stateIndex][2])
      {
        Sprite[] frameSlots = PieceStore.loadPieces(frameSprite[0]);
        // A sheet of -1 draws the single static piece; otherwise frame 0 of the sheet is drawn
        // with those pieces, centred at 88, 110.
        if(frameSprite[1] == -1)
        {
          frameSlots[0].paintAt(g, 88, 110, 5);
        } else
        {
          FrameSet animatedFrame = PieceStore.loadSheet(frameSprite[1]);
          animatedFrame.setParts(frameSlots);
          animatedFrame.paintFrame(g, 0, 88, 110, 5);
          animatedFrame = null;
        }
        frameSlots = null;
      }
      if(visibility[stateIndex][3])
      {
        String label = assets.frameInfo.getString(labelKey);
        assets.drawFrame(labelIndex);
        assets.renderer.drawString(g, label, (176 - origin[1]) + cellSize + assets.renderer.getHeight(), (220 - assets.renderer.stringWidth(label)) / 2, 20);
      }
      if(visibility[stateIndex][4])
      {
        // progress bar border
        g.setColor(barColors[0]);
        // Nested rectangles inset from cellSize/4 up to cellSize/2 - 2 form a thick border, insets
        // 3 and 4 for cellSize 13.
        for(int i = cellSize / 4; i < cellSize / 2 - 1; i++)
        {
          g.drawRect((176 - origin[1] - cellSize) + i, origin[0] + i, (cellSize * 2 - i * 2) - 1, (cellSize * 11 - i * 2) - 1);
        }

        g.setColor(barColors[1]);
        // The filled amount is elapsedTicks * stepValue / maxTicks, which reaches stepValue on the
        // last tick and counts segments, or pixels when continuous.
        int i = ((elapsedTicks * stepValue) * 1000) / maxTicks / 1000;
        if(continuous)
        {
          g.fillRect(176 - (origin[1] + cellSize / 2), origin[0] + cellSize / 2, cellSize, i);
          return;
        }
        for(int j = 0; j < i; j++)
          g.fillRect((176 - (origin[1] + cellSize / 2)) - 1, origin[0] + cellSize / 2 + segmentHeight * j, cellSize, segmentHeight);
      }
    } else
    if(visibility[stateIndex][4])
    {
      g.setColor(barColors[1]);
      int i = ((elapsedTicks * stepValue) * 1000) / maxTicks / 1000;
      g.setClip(0, 0, 176, 220);
      if(!continuous)
      {
        // Later frames draw segments one pixel short, leaving gaps, and the final tick fills the
        // last segment whole.
        for(int j = 0; j < i; j++)
          g.fillRect(176 - (origin[1] + cellSize / 2), origin[0] + cellSize / 2 + segmentHeight * j, cellSize, segmentHeight - 1);

        if(elapsedTicks == maxTicks)
          g.fillRect(176 - (origin[1] + cellSize / 2), origin[0] + cellSize / 2 + segmentHeight * (i - 1), cellSize, segmentHeight);
      } else
      {
        g.fillRect(176 - (origin[1] + cellSize / 2), origin[0] + cellSize / 2, cellSize, i);
      }
    }
  }

  public void onShow()
  {
  }

  public void onHide()
  {
  }
}
