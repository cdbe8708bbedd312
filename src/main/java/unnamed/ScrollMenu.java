/*
 * Scrollable list whose cursor wraps around, while top, the first visible row, keeps the cursor
 * within visibleItems rows; paint draws only while pressed.
 */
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
      // Moving past the last item wraps both cursor and top to 0.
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
        // Moving above the first item jumps to the last and shows the final visibleItems rows.
        cursor = itemCount - 1;
        top = itemCount - visibleItems;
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
      assets.drawFrame(1);
      for(int i = 0; i < visibleItems; i++)
      {
        if(i < itemCount)
        {
          // Each label is centred in a row shiftX wide, and rows step by rowGap + shiftY.
          int labelWidth = assets.renderer.stringWidth(assets.frameInfo.getString(values[top + i]));
          // highlight behind the selected item
          if(top + i == cursor)
            overlay.paintAt(graphics, (176 - ((padTop + rowGap) + (rowGap + shiftY) * i)) + offset[1], (padLeft + rowInset) - offset[0], 5);
          assets.renderer.drawString(graphics, assets.frameInfo.getString(values[top + i]), (176 - ((padTop + rowGap) + (shiftY - assets.renderer.getHeight()) / 2 + (rowGap + shiftY) * i)) + offset[1], (padLeft + rowInset) + (shiftX - labelWidth) / 2 - offset[0], 20);
        }
      }

      paintFrame(graphics);
    }
  }
}
