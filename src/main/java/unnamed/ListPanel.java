package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A TextPanel with a vertical list of string ids in the box given to setPadding; the row at the
 * cursor is drawn over frame 0 of the sheet given to bindImage.
 */
public class ListPanel extends TextPanel
{
  protected int rowInset;
  protected int rowGap;

  public void onTick()
  {
    overlayBank = imageBank;
    overlaySlot = imageSlot;
    overlay = TileBank.sheets[overlaySlot].getFrame(0);
    setShift(overlay.getWidth(0), overlay.getHeight(0));
    visibleItems = padBottom / shiftY;
    if(visibleItems > itemCount)
    {
      visibleItems = itemCount;
    }
    if(visibleItems < 1)
    {
      visibleItems = 1;
    }
    rowGap = (padBottom - shiftY * visibleItems) / (visibleItems + 1);
    rowInset = (padRight - shiftX) / 2;
    pressed = true;
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    assets.drawFrame(1);
    for(int i = 0; i < visibleItems && top + i < itemCount; i++)
    {
      String s = assets.frameInfo.getString(values[top + i]);
      if(top + i == cursor)
        overlay.paintAt(g, (176 - ((padTop + rowGap) + (rowGap + shiftY) * i)) + offset[1], (padLeft + rowInset) - offset[0], 5);
      assets.renderer.drawString(g, s, (176 - ((padTop + rowGap) + (shiftY - assets.renderer.getHeight()) / 2 + (rowGap + shiftY) * i)) + offset[1], (padLeft + rowInset) + (shiftX - assets.renderer.stringWidth(s)) / 2 - offset[0], 20);
    }
    paintFrame(g);
  }
}
