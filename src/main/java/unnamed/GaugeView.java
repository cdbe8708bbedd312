/*
 * Draws a progress gauge whose fill grows as work is counted toward a maximum. Callers configure
 * the singleton, call setMaxValue to reset the count to zero, then call increment once per unit
 * and finish to stop painting. At count zero, paint draws every part that the current mode's flag
 * row enables: tiled image, solid fill, icon, text and bar. Later calls add only the fill.
 * Positions are worked out for a 400 by 240 layout and drawn into a 240 by 400 clip, with 240
 * minus the layout y used as x.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GaugeView extends Clock {
  public static GaugeView instance;
  private Context context;
  private int[] origin = new int[2];
  private int cellSize = 18;
  private int mode;
  private int maxValue;
  private int value;
  
  private int unitsPerStep;
  private int stepSize;
  private boolean[][] visibleFlags = new boolean[3][5];
  private int fillColor;
  private int[] barColors = new int[2];
  private int imageId;
  private int[] iconIds = new int[2];
  private int textIndex;
  private int textMode;
  private boolean singleStep;
  
  public static GaugeView getInstance() {
    if (instance == null)
      instance = new GaugeView();
    return instance;
  }
  
  public GaugeView() {
    // With the 18-pixel cell, the bar's layout x is (400 - 198) / 2 = 101 and its layout y is 240
    // - (3 + 36) = 201.
    origin[0] = (400 - 11 * cellSize) / 2;
    origin[1] = 240 - (240 % cellSize / 2 + 2 * cellSize);
    stepSize = cellSize;
    unitsPerStep = 10;
    // A starting value above maxValue keeps paint drawing nothing until setMaxValue is called.
    value = 1;
    maxValue = 0;
    context = Context.getInstance();
    singleStep = false;
  }
  
  /**
   * Zero selects one continuous fill measured in pixels, 10 x 18 = 180 long. Other counts are
   * capped at 3 and split each cell into that many segments, so 2 gives 9-pixel steps and 20 steps
   * in all.
   */
  public void setSteps(int count) {
    singleStep = count == 0;
    if (count > 3)
      count = 3;
    if (!singleStep) {
      stepSize = cellSize / count;
      unitsPerStep = 10 * count;
    } else
      unitsPerStep = 10 * cellSize;
  }
  
  public void setImageId(int id) {
    imageId = id;
  }
  
  public void setFillColor(int color) {
    fillColor = color;
  }
  
  public void setIcons(int iconId, int spriteId) {
    iconIds[0] = iconId;
    iconIds[1] = spriteId;
  }
  
  public void setText(int fontMode, int stringIndex) {
    textMode = fontMode;
    textIndex = stringIndex;
  }
  
  public void setBarColors(int color1, int color2) {
    barColors[0] = color1;
    barColors[1] = color2;
  }
  
  /**
   * Replaces the flag array, so every flag starts false and mode must stay below rowCount.
   */
  public void setRows(int rowCount) {
    visibleFlags = new boolean[rowCount][5];
  }
  
  public void setVisibility(int row, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5) {
    visibleFlags[row][0] = b1;
    visibleFlags[row][1] = b2;
    visibleFlags[row][2] = b3;
    visibleFlags[row][3] = b4;
    visibleFlags[row][4] = b5;
  }
  
  public void setMaxValue(int max) {
    maxValue = max;
    value = 0;
  }
  
  public void increment() {
    ++value;
  }
  
  public void finish() {
    value = maxValue + 1;
  }
  
  public void setMode(int m) {
    mode = m;
  }
  
  public void update() {}
  
  public void paint(Graphics g) {
    if (value > maxValue) {
      return;
    } 
    if (value == 0) {
      g.setClip(0, 0, 240, 400);
      if (visibleFlags[mode][1]) {
        g.setColor(fillColor);
        g.fillRect(0, 0, 240, 400);
      } 
      if (visibleFlags[mode][0]) {
        Glyph[] glyphs = ImageBank.getGlyphs(imageId);
        for (int i = 0; i <= 240 / (glyphs[0]).width; ++i) {
          for (int j = 0; j <= 400 / (glyphs[0]).height; ++j) {
            (glyphs[0]).draw( g, (glyphs[0]).width * (i + 1), (glyphs[0]).height * j, 5);
          }
        }
        glyphs = null;
      }
      if (visibleFlags[mode][2]) {
        Glyph[] glyphs = ImageBank.getGlyphs(iconIds[0]);
        // A sprite id of -1 draws the icon glyph directly; otherwise the sprite is handed those
        // glyphs and draws them.
        if (iconIds[1] == -1) {
          (glyphs[0]).draw( g, 120, 200, 5);
        } else {
          Sprite sprite = ImageBank.getSprite(iconIds[1]);
          sprite.setGlyphs( glyphs);
          sprite.draw( g, 0, 120, 200, 5);
          sprite = null;
        } 
        glyphs = null;
      } 
      if (visibleFlags[mode][3]) {
        String str = context.texts.get(textIndex);
        context.setTextMode(textMode);
        context.textRenderer.drawString( g, str, 240 - origin[1] + cellSize + context.textRenderer.getHeight(), (400 - context.textRenderer.stringWidth(str)) / 2, 20);
      } 
      if (!(visibleFlags[mode][4]))
        return; 
      g.setColor(barColors[0]);
      // Four nested rectangles, with i from 4 to 7, each sit one pixel further in and form a
      // border four pixels thick around the 2 by 11 cell bar.
      for (int i = cellSize / 4; i < cellSize / 2 - 1; ++i) {
        g.drawRect( 240 - origin[1] - cellSize + i,  origin[0] + i,  cellSize * 2 - (i << 1) - 1,  cellSize * 11 - (i << 1) - 1);
      }
      g.setColor( barColors[1]);
      // The fill is value * unitsPerStep / maxValue rounded down: 25 of 50 with 10 steps gives 5
      // segments, or 90 pixels in single-step mode. At value 0 this is 0, so the first frame draws
      // no fill.
      int i = value * unitsPerStep * 1000 / maxValue / 1000;
      if (singleStep) {
        g.fillRect( 240 - (origin[1] + cellSize / 2),  origin[0] + cellSize / 2,  cellSize, i);
      } else {
        for (int j = 0; j < i; ++j) {
          g.fillRect( 240 - (origin[1] + cellSize / 2) - 1,  origin[0] + cellSize / 2 + stepSize * j,  cellSize, stepSize);
        }
      } 
    } else if ( visibleFlags[mode][4]) {
      g.setColor( barColors[1]);
      int i = value * unitsPerStep * 1000 / maxValue / 1000;
      g.setClip(0, 0, 240, 400);
      if (singleStep) {
        g.fillRect( 240 - (origin[1] + cellSize / 2),  origin[0] + cellSize / 2,  cellSize, i);
        return;
      } 
      for (int j = 0; j < i; ++j) {
        // Later frames draw each segment one pixel short to leave a gap between segments, and once
        // value reaches maxValue the last segment is redrawn at full size.
        g.fillRect( 240 - (origin[1] + cellSize / 2),  origin[0] + cellSize / 2 + stepSize * j,  cellSize, stepSize - 1);
      }
      if ( value == maxValue)
        g.fillRect( 240 - (origin[1] + cellSize / 2),  origin[0] + cellSize / 2 + stepSize * (i - 1),  cellSize, stepSize); 
    } 
  }
  
  public void clearFrame() {}
  
  public void dispose() {}
}
