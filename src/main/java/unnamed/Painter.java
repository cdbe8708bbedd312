package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills a box with a gradient from color1 to color2; GradientFiller draws it for GameBase.
 */
public interface Painter
{
  public void fillGradient(Graphics g, int x, int y, int width, int height, int color1, int color2, boolean horizontal);
}
