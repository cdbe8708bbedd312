package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollMenu extends ListPanel
{
  public ScrollMenu()
  {
  }

  public void scrollDown()
  {
    if(visible)
    {
      if(++cursor < itemCount)
      {
        if(cursor - top >= visibleItems)
          top++;
      } else
      {
        top = 0;
        cursor = 0;
      }
    }
  }

  public void scrollUp()
  {
    if(visible)
    {
      int previous = cursor - 1;
      if(previous < 0)
      {
        cursor = itemCount - 1;
        top = itemCount - 1;
      } else
      if(cursor == top)
      {
        cursor = previous;
        top = previous;
      } else
      {
        cursor = previous;
      }
    }
  }

  public void paint(Graphics graphics)
  {
    graphics.setColor(0x000000);

    if(pressed)
    {
      session.drawFrame(1);
      for(int i = 0; i < visibleItems; i++)
      {
        if(i < itemCount)
        {
          int v = session.renderer.stringWidth(session.frameInfo.getString(values[top + i]));
          // highlight behind the selected item
          if(top + i == cursor)
            overlay.paintAt(graphics, (176 - ((padTop + fieldH) + (fieldH + shiftY) * i)) - origin[1], (padLeft + fieldG) - origin[0], 5);
          session.renderer.drawString(graphics, session.frameInfo.getString(values[top + i]), (176 - ((padTop + fieldH) + (shiftY - session.renderer.getHeight()) / 2 + (fieldH + shiftY) * i)) - origin[1], (padLeft + fieldG) + (shiftX - v) / 2 - origin[0], 20);
        }
      }

      paintFrame(graphics);
    }
  }
}
