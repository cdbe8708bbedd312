package unnamed;

import javax.microedition.lcdui.Graphics;

public class HudOverlay extends BaseScreen
{
  public static HudOverlay instance;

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
  private FrameCache session;

  public HudOverlay()
  {
    visibility = new boolean[3][5];
    frameSprite = new int[2];
    barColors = new int[2];
    origin = new int[2];
    cellSize = 13;
    origin[0] = (220 - (cellSize * 11)) / 2;
    origin[1] = (176 - ((176 % cellSize) / 2 + cellSize * 2));
    segmentHeight = cellSize;
    stepValue = 10;
    elapsedTicks = 1;
    maxTicks = 0;
    session = FrameCache.getInstance();
    continuous = false;
  }

  public static HudOverlay getInstance()
  {
    if(instance == null)
      instance = new HudOverlay();

    return instance;
  }

  public void setSpeed(int arg0)
  {
    continuous = arg0 == 0;
    if(arg0 > 3)
      arg0 = 3;

    if(!continuous)
    {
      segmentHeight = cellSize / arg0;
      stepValue = 10 * arg0;
    } else
    {
      stepValue = cellSize * 10;
    }
  }

  public void setBackgroundTile(int arg0)
  {
    backgroundTile = arg0;
  }

  public void setFillColor(int arg0)
  {
    fillColor = arg0;
  }

  public void setFrame(int arg0, int arg1)
  {
    frameSprite[0] = arg0;
    frameSprite[1] = arg1;
  }

  public void setLabel(int arg0, int arg1)
  {
    labelIndex = arg0;
    labelKey = arg1;
  }

  public void setBarColors(int arg0, int arg1)
  {
    barColors[0] = arg0;
    barColors[1] = arg1;
  }

  public void setStateCount(int arg0)
  {
    visibility = new boolean[arg0][5];
  }

  public void setVisibility(int arg0, boolean arg1, boolean arg2, boolean arg3, boolean arg4, boolean arg5)
  {
    visibility[arg0][0] = arg1;
    visibility[arg0][1] = arg2;
    visibility[arg0][2] = arg3;
    visibility[arg0][3] = arg4;
    visibility[arg0][4] = arg5;
  }

  public void setTotalTicks(int arg0)
  {
    maxTicks = arg0;
    elapsedTicks = 0;
  }

  public void tick()
  {
    elapsedTicks++;
  }

  public void finish()
  {
    elapsedTicks = maxTicks + 1;
  }

  public void setState(int arg0)
  {
    stateIndex = arg0;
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
        for(int i = 0; i <= 176 / backgroundFrames[0].regionHeight; i++)
        {
          for(int j = 0; j <= 220 / backgroundFrames[0].regionWidth; j++)
            backgroundFrames[0].paintAt(g, backgroundFrames[0].regionHeight * (i + 1), backgroundFrames[0].regionWidth * j,
                5);
        }
        backgroundFrames = (Sprite[])null;
      }
      if(visibility[stateIndex][2])
      {
        Sprite[] frameSlots = PieceStore.loadPieces(frameSprite[0]);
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
        frameSlots = (Sprite[])null;
      }
      if(visibility[stateIndex][3])
      {
        String label = session.frameInfo.getString(labelKey);
        session.drawFrame(labelIndex);
        session.renderer.drawString(g, label, (176 - origin[1]) + cellSize + session.renderer.getHeight(), (220 - session.renderer.stringWidth(label)) / 2, 20);
      }
      if(visibility[stateIndex][4])
      {
        // progress bar border
        g.setColor(barColors[0]);
        for(int i = cellSize / 4; i < cellSize / 2 - 1; i++)
        {
          g.drawRect((176 - origin[1] - cellSize) + i, origin[0] + i, (cellSize * 2 - i * 2) - 1, (cellSize * 11 - i * 2) - 1);
        }

        g.setColor(barColors[1]);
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
