/*
 * Shows a list of items from a sheet loaded through SheetBank, drawn rotated, with touch
 * scrolling. prepare loads the sheet and its ListView only when the requested id changes,
 * beginScene registers scroll areas and item rects with Touch and scrolls to the end, and draw
 * paints each item. The pressed selected item is painted through ListView, which update advances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollListScreen
  extends BaseListScreen
{
  private ListView listView;
  
  public ScrollListScreen() {}
  
  public void prepare(int id)
  {
    super.prepare(id);
    
    int[] rect = new int[5];
    layout.measure(0, rect, 1);
    
    needsLayout = true;
    // The sheet and ListView are rebuilt only for a new id; repeated calls with the same id reuse
    // them.
    if (loadedId != requestedId) {
      loadedId = requestedId;
      
      SheetBank.load(loadedId, requestedVariant);
      
      loadedCount = SheetBank.getCount();
      sheetIndex = SheetBank.getLastIndex();
      currentFrame = SheetBank.sheets[sheetIndex].getFrame(9);
      
      listView = new ListView();
      listView.setSheet(SheetBank.sheets[sheetIndex]);
      listView.setAnchor(5);
      listView.setSelected(3);
    }
    
    // currentFrame is frame 9 of the loaded sheet.
    setItemSize(currentFrame.getWidthFor(0), currentFrame.getHeightFor(0));
    
    scrollOffset = 0;
    selectedIndex = -1;
    offsetX = 0;
    offsetY = 0;
    scrollPos = 0;
  }
  
  /**
   * Registers the upper half of the area for scrolling up and the lower half for scrolling down,
   * then hands Touch the item rects inside a 640 by 360 view.
   */
  public void beginScene() {
    visible = true;
    setItemSize(currentFrame.getWidthFor(0), currentFrame.getHeightFor(0));
    
    int[] viewRect = new int[4];
    viewRect[2] = 640;
    viewRect[3] = 360;
    
    Touch.clearRegions();
    Touch.clearList();
    Touch.addScrollUpArea(getLeftRect());
    Touch.addScrollDownArea(getRightRect());
    
    Touch.setItems(itemCount, getItemRects(), viewRect);
    
    // start scrolled so that the last items are visible
    int targetY = 0;
    if (itemCount > visibleCount) {
      targetY = itemCount - visibleCount;
      // Example: 10 items, 4 visible, height 50 and spacing 10 give -6 * 60 = -360.
      targetY = -1 * targetY * (itemHeight + itemSpacing);
    }
    
    Touch.setScroll(0, 0, 0, targetY);
  }
  
  /**
   * Each rect is layout part 3 + i shifted by the screen origin.
   */
  public int[][] getItemRects()
  {
    int[][] rects = new int[itemCount][5];
    for (int i = 0; i < itemCount; i++) {
      layout.measure(0, rects[i], 3 + i);
      
      rects[i][0] += originX;
      rects[i][1] += originY;
    }
    
    return rects;
  }
  
  public int[] getLeftRect()
  {
    int[] rect = new int[5];
    rect[0] = areaX;
    rect[1] = areaY;
    rect[2] = areaWidth;
    rect[3] = (areaHeight / 2);
    
    return rect;
  }
  
  public int[] getRightRect()
  {
    int[] rect = new int[5];
    rect[0] = areaX;
    rect[1] = (areaY + areaHeight / 2);
    rect[2] = areaWidth;
    rect[3] = (areaHeight / 2);
    
    return rect;
  }

  public void setFocused(boolean set)
  {
    // Acting only on a real change keeps each added scroll area paired with one removal.
    if (isFocused() != set) {
      super.setFocused(set);
      if (set) {
        Touch.addScrollUpArea(getLeftRect());
        Touch.addScrollDownArea(getRightRect());
      } else {
        Touch.removeScrollUpArea(getLeftRect());
        Touch.removeScrollDownArea(getRightRect());
      }
    }
  }
  
  public void update() {
    if (listView != null)
    {
      listView.advance(FrameClock.delta);
    }
  }
  
  public void draw(Graphics g)
  {
    super.draw(g);
    
    if (visible)
    {
      tiles.draw(0);
      
      int[][] rects = new int[itemCount][5];
      for (int i = 0; i < itemCount; i++) {
        if (i < itemCount) {
          layout.measure(0, rects[i], 3 + i);
          
          rects[i][0] += originX;
          rects[i][1] += originY;
          
          // items are drawn rotated: screen x comes from the item's y
          if ((i == selectedIndex) && Touch.pressed[0]) {
            if (listView.getSelected() != i) {
              listView.setSelected(i);
            }
            
            // The same rotation is used for both paths, so the pressed item stays where its sheet
            // frame was drawn.
            listView.setX(360 - rects[i][1]);
            listView.setY(rects[i][0]);
            listView.paint(g);
          }
          else {
            // Each item uses every fourth frame of the sheet starting at 3, drawn with anchor 5.
            SheetBank.sheets[sheetIndex].getFrame(3 + i * 4).drawAt(g, 360 - rects[i][1], rects[i][0], 5);
          }
        }
      }
    }
  }
}
