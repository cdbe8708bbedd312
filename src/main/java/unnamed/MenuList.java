/*
 * Scrollable list menu that moves a cursor through its items with wrap-around and paints the
 * visible window of items as rows stacked leftward across the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuList extends Menu {
  public void scrollForward() {
    if (!active)
      return;
    // The window shifts on every step while items remain below it. With 5 items and 3 rows, scroll
    // goes 0, 1, 2, and the next step wraps both cursor and scroll to 0.
    ++cursor;
    if (scroll + visibleCount < itemCount) {
      ++scroll;
    } else {
      this.cursor = 0;
      scroll = 0;
    }
  }
  
  public void scrollBack() {
    if (!active)
      return;
    --cursor;
    scroll--;
    // Moving back from scroll 0 jumps the cursor to the last item, shown in the last row.
    if (scroll < 0) {
      this.cursor = itemCount - 1;
      scroll = itemCount - visibleCount;
      return;
    }
  }
  
  public void paint(Graphics g) {
    g.setColor(0);
    if (!visible)
      return;
    context.setTextMode(1);
    for (int i = 0; i < visibleCount; ++i) {
      if (i < itemCount) {
        int width = context.textRenderer.stringWidth(context.texts.get(itemIds[scroll + i]));
        // Rows step leftward from x 240, and each label is centred across boxHeight using its
        // measured width.
        cursorSprite.draw( g, 240 - (marginX + itemWidth + (itemWidth + rowHeight) * i) - offset[1],  top + rowOffset - offset[0], 5);
        context.textRenderer.drawString( g, context.texts.get(itemIds[scroll + i]),
        240 - (marginX + itemWidth + (rowHeight - context.textRenderer.getHeight()) / 2 + (itemWidth + rowHeight) * i) - offset[1],  top + rowOffset + (boxHeight - width) / 2 - offset[0], 20);
      } 
      
    } 
    drawBorder(g);
  }
}
