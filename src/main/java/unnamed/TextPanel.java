/*
 * Draws a panel rotated onto the display: a layout point (x, y) lands at screen (176 - y +
 * offset[1], x - offset[0]), so widths and heights swap when clipping. It combines a
 * fixed-capacity list of labels, an optional background frame taken from TileBank, a word-wrapped
 * text block that scrolls by lines with an optional scrollbar, and a cursor over an int value
 * list. allocateItems must run before items are added, bindImage before loadLayout, and
 * setValueCount or setValues before setCursor or getSelectedValue.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextPanel extends BaseScreen
{
  // --- Item list fields ---
  private int capacity;
  /**
   * Parallel per-item arrays sized by allocateItems; only the first count entries are painted.
   */
  private String[] labels;
  private int[][] positions;
  private int[] widths;
  private int[] heights;
  private int[] sections;
  private boolean[] rightAligned;
  private int count;

  // --- Image/background fields ---
  protected int originX;
  /**
   * Layout-space position and size of the background frame; loadLayout fixes the origin at 110,
   * 88.
   */
  protected int originY;
  protected int frameWidth;
  protected int frameHeight;
  /**
   * Text box in layout space; loadLayout derives it from a frame point, while layoutTextBox takes
   * it directly.
   */
  protected int textX;
  protected int textY;
  protected int textWidth;
  protected int textHeight;
  protected TextLayout layout;

  // --- Scroll fields ---
  protected int page;
  /**
   * Wrapped line count, first shown line and lines that fit; lineDown keeps scrollLine +
   * visibleLines within lineCount.
   */
  private int lineCount;
  private int scrollLine;
  private int visibleLines;
  /**
   * Two-entry pan: offset[0] is subtracted from layout x and offset[1] added to the rotated
   * coordinate in every draw. The constructor allocates it through clearOffset.
   */
  protected int[] offset;

  // --- Image loading fields ---
  protected SpriteFrame image;
  /**
   * TileBank piece and sheet held for image, -1 when none; bindImage fills them and onHide returns
   * them.
   */
  protected int imageBank;
  protected int imageSlot;

  // --- Rendering flags ---
  protected boolean pressed;
  /**
   * While pressed or held is set, scrollUp and scrollDown move the item cursor instead of
   * scrolling text.
   */
  protected boolean held;
  private boolean ready;
  protected boolean hasLayout;
  protected boolean showScrollbar;
  protected boolean dirty;

  // --- Position and padding fields ---
  protected int drawX;
  protected int drawY;
  protected int padLeft;
  protected int padTop;
  protected int padRight;
  protected int padBottom;
  protected int shiftX;

  protected int loadedPiece;

  protected int shiftY;
  protected int values[];
  /**
   * Length of the selectable list; nextItem never moves past its last index.
   */
  protected int itemCount;
  protected int anchorX;
  protected int anchorY;

  protected SpriteFrame overlay;
  protected int overlayBank;
  protected int overlaySlot;

  protected int top;
  protected int listWidth;
  protected int listHeight;
  protected int frameTick;
  protected int visibleItems;
  /**
   * cursor indexes values and top is the first visible entry; nextItem and prevItem keep cursor
   * within visibleItems of top.
   */
  protected int cursor;

  protected int fillColor;
  protected int borderColor;

  protected FrameCache assets;

  public TextPanel()
  {
    capacity = 0;
    count = 0;
    hasLayout = false;
    dirty = false;
    showScrollbar = false;
    pressed = false;
    held = false;
    ready = true;
    padLeft = 0;
    padTop = 0;
    padRight = 220;
    padBottom = 176;
    shiftX = 0;
    shiftY = 0;
    loadedPiece = 0;

    page = 0;
    if(assets == null)
    {
      assets = FrameCache.getInstance();
    }

    fillColor = 0;
    borderColor = 0;
    imageBank = -1;
    imageSlot = -1;
    // offset must exist before any paint or setOffset call, and clearOffset allocates it.
    clearOffset();
  }


  public void setOffset(int offsetX, int offsetY)
  {
    offset[0] = offsetX;
    offset[1] = offsetY;
  }

  public void clearOffset()
  {
    if(offset == null)
    {
      offset = new int[2];
    }
    for(int i = 0; i < 2; i++)
    {
      offset[i] = 0;
    }
  }

  /**
   * Replaces all item arrays, so earlier items are lost and count restarts at 0.
   */
  public void allocateItems(int maxItems)
  {
    capacity = maxItems;
    positions = new int[capacity][2];
    labels = new String[capacity];
    widths = new int[capacity];
    heights = new int[capacity];
    sections = new int[capacity];
    rightAligned = new boolean[capacity];
    for(int i = 0; i < capacity; i++)
    {
      widths[i] = 0;
      heights[i] = 0;
      sections[i] = 0;
      rightAligned[i] = false;
    }
    count = 0;
  }

  public void addItem(int stringIdx, int x, int y)
  {
    // Items beyond capacity are ignored; each add fills slot count and then advances it.
    if(count < capacity)
    {
      // The label is resolved once, from the frame cache's string table, at add time.
      labels[count] = assets.frameInfo.getString(stringIdx);
      positions[count][0] = x;
      positions[count][1] = y;
      count++;
    }
  }

  public void addTextItem(String text, int x, int y)
  {
    if(count < capacity)
    {
      labels[count] = text;
      positions[count][0] = x;
      positions[count][1] = y;
      count++;
    }
  }

  public void addItemAt(int stringIdx, int x, int y, int w)
  {
    // The capacity check must come first because the width is written at slot count before addItem
    // advances it; at count == capacity that write would be out of range.
    if(count < capacity)
    {
      widths[count] = w;
      addItem(stringIdx, x, y);
    }
  }

  public void addTextItemAt(String text, int x, int y, int w)
  {
    if(count < capacity)
    {
      widths[count] = w;
      addTextItem(text, x, y);
    }
  }

  public void addItemFull(int stringIdx, int x, int y, int w, int h)
  {
    if(count < capacity)
    {
      // Sets the height, then addItemAt sets the width, then addItem the label and position, all
      // in the same slot.
      heights[count] = h;
      addItemAt(stringIdx, x, y, w);
    }
  }

  public void addTextItemFull(String text, int x, int y, int w, int h)
  {
    if(count < capacity)
    {
      heights[count] = h;
      addTextItemAt(text, x, y, w);
    }
  }

  public void setItemSection(int idx, int sec)
  {
    sections[idx] = sec;
  }

  public void setItemText(int idx, String str)
  {
    if(idx < capacity)
    {
      labels[idx] = str;
    }
  }

  /**
   * Clears the width, so the label draws at x without centering unless setItemTextFull sets a
   * width afterwards.
   */
  public void setItemTextAt(int idx, String str, int x, int y)
  {
    setItemText(idx, str);
    if(idx < capacity)
    {
      positions[idx][0] = x;
      positions[idx][1] = y;
      widths[idx] = 0;
    }
  }

  public void setItemTextFull(int idx, String str, int x, int y, int w)
  {
    setItemTextAt(idx, str, x, y);
    if(idx < capacity)
    {
      widths[idx] = w;
    }
  }

  public void setItemRightAligned(int idx, boolean on)
  {
    if(idx < capacity)
    {
      rightAligned[idx] = on;
    }
  }

  /**
   * Values outside 0..capacity are ignored; raising the count again shows slots filled earlier,
   * with their old text and sizes.
   */
  public void setItemCount(int n)
  {
    if(n <= capacity && n >= 0)
    {
      count = n;
    }
  }

  public void bindImage(int bank, int piece)
  {
    // Returns a previously held slot to TileBank before acquiring a new one, so repeated binds do
    // not stack slots.
    if(imageSlot != -1)
    {
      image = null;
      TileBank.release(imageBank, imageSlot);
      imageBank = -1;
      imageSlot = -1;
    }
    TileBank.acquire(bank, piece);
    // image itself is set later by loadLayout, which reads the sheet at imageSlot.
    imageBank = TileBank.getLastPiece();
    imageSlot = TileBank.getLastSheet();
  }

  /**
   * Needs bindImage first. Takes the frame for section from the bound sheet, places it at origin
   * 110, 88, and reads point 1 of frame 0 as the text box, which also becomes the padding.
   */
  public void loadLayout(int section)
  {
    image = TileBank.sheets[imageSlot].getFrame(section);
    int[] bounds = new int[5];
    image.getPoint(0, bounds, 1);
    // The frame's width is stored as frameHeight and its height as frameWidth, matching paint,
    // which draws rotated.
    frameHeight = image.getWidth(0);
    frameWidth = image.getHeight(0);
    originX = 110;
    originY = 88;
    hasLayout = true;
    textX = bounds[0] + originX;
    textY = bounds[1] + originY;
    textWidth = bounds[2];
    textHeight = bounds[3];
    setPadding(textX, textY, textWidth, textHeight);
    // Only one- and two-item panels take item boxes from the frame: item 0 from point 0 and item 1
    // from point 1, the same point as the text box. Other capacities keep their added positions.
    if(capacity == 1)
    {
      image.getPoint(0, bounds, 0);
      positions[0][0] = originX + bounds[0];
      positions[0][1] = originY + bounds[1];
      widths[0] = bounds[2];
      heights[0] = bounds[3];
    }
    else if(capacity == 2)
    {
      image.getPoint(0, bounds, 0);
      positions[0][0] = originX + bounds[0];
      positions[0][1] = originY + bounds[1];
      widths[0] = bounds[2];
      heights[0] = bounds[3];

      image.getPoint(0, bounds, 1);
      positions[1][0] = originX + bounds[0];
      positions[1][1] = originY + bounds[1];
      widths[1] = bounds[2];
      heights[1] = bounds[3];
    }
  }

  public void setFillColor(int c)
  {
    fillColor = c;
  }

  public void setPage(int p)
  {
    page = p;
  }

  public void setText(String text)
  {
    // Wraps text into the current text box, leaving 5 pixels for the scrollbar column, and resets
    // scrolling to the top.
    drawX = textX;
    drawY = textY;
    scrollLine = 0;
    assets.drawFrame(page);
    layout = new TextLayout(display);
    layout.wrap(assets.renderer, text, textWidth - 5);
    lineCount = layout.getLineCount();
    // visibleLines is the smaller of lineCount and the lines that fit. Example: textHeight 60 and
    // line height 12 fit 5 lines, so 8 lines give 5 and 3 lines give 3.
    visibleLines = layout.getLineCount() >= textHeight / layout.getLineHeight() ?
                   textHeight / layout.getLineHeight() :
                   lineCount;
  }

  /**
   * Same as setText, but first sets the text box directly instead of taking it from a frame.
   */
  public void layoutTextBox(String text, int x, int y, int w, int h)
  {
    textX = x;
    textY = y;
    textWidth = w;
    textHeight = h;
    drawX = textX;
    drawY = textY;
    scrollLine = 0;
    assets.drawFrame(page);
    layout = new TextLayout(display);
    layout.wrap(assets.renderer, text, textWidth - 5);
    lineCount = layout.getLineCount();
    visibleLines = layout.getLineCount() >= textHeight / layout.getLineHeight() ?
                   textHeight / layout.getLineHeight() :
                   lineCount;
  }

  /**
   * Each line runs from its start to the next line's start, or to the end of the text for the last
   * line.
   */
  public void paintText(Graphics g)
  {
    assets.drawFrame(page);
    if(layout != null)
    {
      for(int i = 0; i < layout.getLineCount(); i++)
      {
        int lineStart = layout.getLineStart(i);
        int lineEnd = i == layout.getLineCount() - 1 ? layout.getText()
                      .length() :
                      layout.getLineStart(i + 1);
        // Lines step along screen x by the line height; scrollLine times the renderer height
        // shifts them back so earlier lines leave the clip. A negative textX is drawn from 0.
        assets.renderer.drawString(g, layout.getText(),
                                                    lineStart, lineEnd -
                                                    lineStart,
                                                    176 -
                                                    textY -
                                                    layout.getLineHeight() * i +
                                                    scrollLine *
                                                    assets.renderer.getHeight() +
                                                    offset[1],
                                                    (textX < 0 ? 0 : textX) -
                                                    offset[0], 20);
      }
    }
  }

  public void setAnchor(int x, int y)
  {
    anchorX = x;
    anchorY = y;
  }

  /**
   * Allocates a zeroed value list and sets itemCount to its length.
   */
  public void setValueCount(int n)
  {
    itemCount = n;
    values = new int[itemCount];
  }

  public void setPadding(int left, int top, int right, int bottom)
  {
    padLeft = left;
    padTop = top;
    padRight = right;
    padBottom = bottom;
  }

  /**
   * Keeps the caller's array reference and leaves itemCount unchanged.
   */
  public void setValues(int arr[])
  {
    values = arr;
  }

  public void setShift(int dx, int dy)
  {
    shiftX = dx;
    shiftY = dy;
  }

  public void setScrollbarVisible(boolean v)
  {
    showScrollbar = v;
  }

  public void onTick() {}

  /**
   * Any scroll input resets frameTick; with no frame layout and no text it does nothing else.
   */
  public void scrollUp()
  {
    if(!visible) return;
    frameTick = 0;
    if(pressed || held)
    {
      prevItem();
    }
    else if(hasLayout || layout != null)
    {
      lineUp();
    }
  }

  public void scrollDown()
  {
    if(!visible) return;
    frameTick = 0;
    if(pressed || held)
    {
      nextItem();
    }
    else if(hasLayout || layout != null)
    {
      lineDown();
    }
  }

  public void lineUp()
  {
    if(!visible) return;
    if(scrollLine > 0)
    {
      scrollLine--;
    }
  }

  public void lineDown()
  {
    if(!visible) return;
    if(scrollLine + visibleLines + 1 <= lineCount)
    {
      scrollLine++;
    }
  }

  public void nextItem()
  {
    if(!visible) return;
    int next = cursor + 1;
    if(next < itemCount)
    {
      cursor = next;
      // Keeps the window following the cursor. Example: with visibleItems 3 and top 0, moving the
      // cursor to 3 gives 3 - 0 >= 3, so top becomes 1.
      if(cursor - top >= visibleItems)
      {
        top++;
      }
    }
  }

  public void prevItem()
  {
    if(!visible) return;
    int prev = cursor - 1;
    // At the first entry the cursor stays at 0 and top is forced to 0. When the cursor is the
    // first visible entry, both move up together; otherwise only the cursor moves.
    if(prev < 0)
    {
      prev++;
      cursor = prev;
      top = prev;
    }
    else if(cursor == top)
    {
      cursor = prev;
      top = prev;
    }
    else
    {
      cursor = prev;
    }
  }

  public void update() {}


  public void onShow() {}

  public void setCursor(int value)
  {
    // Checks against values.length, not itemCount, and ignores out-of-range values.
    if(value >= 0 && value < values.length)
    {
      cursor = value;
    }
  }

  public int getSelectedValue()
  {
    // -1 means hidden or no value list; otherwise the entry at cursor is returned.
    if(!visible || values == null) return -1;
    return values[cursor];
  }

  public int getCursor()
  {
    return cursor;
  }

  public int getTop()
  {
    return top;
  }

  public void setTop(int value)
  {
    top = value;
  }

  public void paint(Graphics g)
  {
    // The panel is drawn rotated: layout y maps onto screen x measured from 176.
    if(hasLayout)
    {
      // After onHide or releaseRefs clear image, hasLayout stays true, so a filled, bordered
      // rectangle is drawn instead of the frame.
      if(image == null)
      {
        g.setColor(fillColor);
        g.fillRect(176 -
                              (originY - offset[1]),
                              originX - offset[0], frameWidth,
                              frameHeight);
        g.setColor(borderColor);
        g.drawRect(176 -
                               (originY - offset[1]),
                               originX - offset[0], frameWidth,
                               frameHeight);
      }
      else
      {
        image.paintAt(g,
                             176 - originY +
                             offset[1], originX - offset[0],
                             5);
      }

      // Clip width and height are textHeight and textWidth because of the rotation; the left edge
      // is the rotated bottom of the text box.
      setClipRect(g, 176 -
                                  textY - textHeight +
                                  offset[1],
                                  textX - offset[0],
                                  textHeight, textWidth);
      paintText(g);
      // paintFrame resets the clip through display.setClipView, so later drawing is not confined
      // to the text box.
      paintFrame(g);

      if(showScrollbar && lineCount > visibleLines)
      {
        g.setColor(fillColor);
        // lineCount exceeds visibleLines here, so it is at least 1 and cannot divide by zero.
        // Example: textHeight 60 and 8 lines give barHeight 7, a 56-pixel track and a 35-pixel
        // thumb for 5 visible lines.
        int barHeight = textHeight / lineCount;
        g.drawRect(176 -
                               textY -
                               barHeight * lineCount +
                               offset[1], textX + textWidth -
                               5 - offset[0],
                               barHeight * lineCount, 5);
        // The thumb's far end sits scrollLine + visibleLines bars from textY, so it moves one bar
        // per scrolled line.
        g.fillRect(176 -
                               (textY +
                                barHeight *
                                (scrollLine + visibleLines) -
                                offset[1]), textX + textWidth -
                               5 - offset[0],
                               barHeight * visibleLines, 5);
      }
    }
    else if(layout != null)
    {
      // Text without a frame gets the same clip, text and scrollbar as above, but no background.
      setClipRect(g, 176 -
                                  textY -
                                  textHeight +
                                  offset[1],
                                  textX - offset[0],
                                  textHeight, textWidth);
      paintText(g);
      paintFrame(g);
      if(showScrollbar && lineCount > visibleLines)
      {
        g.setColor(fillColor);
        int barHeight = textHeight / lineCount;
        g.drawRect(176 -
                               textY -
                               barHeight * lineCount +
                               offset[1], textX + textWidth -
                               5 - offset[0],
                               barHeight * lineCount, 5);
        g.fillRect(176 -
                               (textY +
                                barHeight *
                                (scrollLine + visibleLines) -
                                offset[1]), textX + textWidth -
                               5 - offset[0],
                               barHeight * visibleLines, 5);
      }
    }



    // Each item selects its section through drawFrame before drawing, so items can differ in
    // section.
    for(int i = 0; i < count; i++)
    {
      assets.drawFrame(sections[i]);
      // Right-aligned items use anchor 24 and measure from the box's right edge, x + width. Others
      // use 20 and, when they have a width, start at x + (width - stringWidth) / 2.
      if(rightAligned[i])
      {
        // With a height, the label is centered across it: height 20 and font height 12 move it 4
        // pixels in.
        if(heights[i] > 0)
        {
          if(widths[i] > 0)
          {
            assets.renderer.drawString(g, labels[i],
                                                        176 -
                                                        (positions[i][1] +
                                                         (heights[i] -
                                                          assets.renderer.getHeight())
                                                         / 2) +
                                                        offset[1],
                                                        positions[i][0] +
                                                        widths[i] -
                                                        offset[0], 24);
          }
          else
          {
            assets.renderer.drawString(g, labels[i],
                                                        176 -
                                                        (positions[i][1] +
                                                         (heights[i] -
                                                          assets.renderer.getHeight())
                                                         / 2) +
                                                        offset[1],
                                                        positions[i][0] -
                                                        offset[0], 24);
          }
        }
        else if(widths[i] > 0)
        {
          assets.renderer.drawString(g, labels[i],
                                                      176 -
                                                      positions[i][1] +
                                                      offset[1],
                                                      positions[i][0] +
                                                      widths[i] -
                                                      offset[0], 24);
        }
        else
        {
          assets.renderer.drawString(g, labels[i],
                                                      176 -
                                                      positions[i][1] +
                                                      offset[1],
                                                      positions[i][0] -
                                                      offset[0], 24);
        }
      }
      else
      {

        if(heights[i] > 0)
        {
          if(widths[i] > 0)
          {
            assets.renderer.drawString(g, labels[i],
                                                        176 -
                                                        (positions[i][1] +
                                                         (heights[i] -
                                                          assets.renderer.getHeight())
                                                         / 2) +
                                                        offset[1],
                                                        positions[i][0] +
                                                        (widths[i] -
                                                         assets.renderer.stringWidth(labels[i]))
                                                        / 2 - offset[0],
                                                        20);
          }
          else
          {
            assets.renderer.drawString(g, labels[i],
                                                        176 -
                                                        (positions[i][1] +
                                                         (heights[i] -
                                                          assets.renderer.getHeight())
                                                         / 2) +
                                                        offset[1],
                                                        positions[i][0] -
                                                        offset[0], 20);
          }
        }
        else if(widths[i] > 0)
        {
          assets.renderer.drawString(g, labels[i],
                                                      176 -
                                                      positions[i][1] +
                                                      offset[1],
                                                      positions[i][0] +
                                                      (widths[i] -
                                                       assets.renderer.stringWidth(labels[i]))
                                                      / 2 - offset[0],
                                                      20);
        }
        else
        {
          assets.renderer.drawString(g, labels[i],
                                                      176 -
                                                      positions[i][1] +
                                                      offset[1],
                                                      positions[i][0] -
                                                      offset[0], 20);
        }
      }

    }

  }

  /**
   * Takes already rotated coordinates, and setClip replaces rather than intersects the current
   * clip.
   */
  public void setClipRect(Graphics g, int x, int y, int w,
                          int h)
  {
    g.setClip(x, y, w, h);
  }

  public void paintFrame(Graphics g)
  {
    display.setClipView(g);
  }

  /**
   * Clears the frame references and their indices but calls no TileBank release, unlike onHide.
   */
  public void releaseRefs()
  {
    if(image != null)
    {
      image = null;
      imageBank = -1;
      imageSlot = -1;
    }
    if(overlay != null)
    {
      overlay = null;
      overlayBank = -1;
      overlaySlot = -1;
    }
  }

  /**
   * Returns the image and overlay slots to TileBank and marks them -1, so a repeated call does
   * nothing.
   */
  public void onHide()
  {
    if(image != null)
    {
      image = null;
      TileBank.release(imageBank, imageSlot);
      imageBank = -1;
      imageSlot = -1;
    }
    if(overlay != null)
    {
      overlay = null;
      TileBank.release(overlayBank, overlaySlot);
      overlayBank = -1;
      overlaySlot = -1;
    }
  }
}
