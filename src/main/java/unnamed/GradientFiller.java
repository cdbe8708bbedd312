/*
 * Fills a rectangle with a dithered gradient between two colors. Each call builds a pixel buffer
 * of at most four lines that run along the gradient direction, quantizing each channel to five
 * bits. A dither table indexed by pixel position picks between adjacent levels. The buffer is then
 * stamped repeatedly across the rectangle under a temporary clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GradientFiller implements Painter
{
  private static byte[] ditherTable;

  public void fillGradient(Graphics g, int x, int y,
                           int width, int height, int color1, int color2,
                           boolean horizontal)
  {
    if(width == 0 || height == 0)
    {
      return;
    }
    if(ditherTable == null)
    {
      ditherTable = GameBase.stringToBytes("");
    }

    int lineLen, lineCount;
    if(horizontal)
    {
      lineLen = width;
      lineCount = height;
    }
    else
    {
      lineLen = height;
      lineCount = width;
    }

    int batchSize = Math.min(4, lineCount);
    int[] pixels = new int[batchSize * lineLen];

    // Masking with 0xf8 keeps the top five bits of each channel, so output levels are 8 apart.
    int r0 = color1 >> 16 & 0xf8;
    int g0 = color1 >> 8 & 0xf8;
    int b0 = color1 & 0xf8;

    int dr = (color2 >> 16 & 0xf8) - r0;
    int dg = (color2 >> 8 & 0xf8) - g0;
    int db = (color2 & 0xf8) - b0;

    for(int i = 0; i < lineLen; i++)
    {
      // The max keeps a one-pixel line from dividing by zero. Example: red from 0 to 248 over five
      // pixels gives 124 at i = 2; its low bits 4 become threshold 128, so the pixel gets 128
      // where the dither value is below 128 and 120 elsewhere.
      int denom = Math.max(1, lineLen - 1);
      int r = r0 + dr * i / denom;
      int gr = g0 + dg * i / denom;
      int b = b0 + db * i / denom;

      int fr = r & 7;
      int fg = gr & 7;
      int fb = b & 7;

      int truncR = r - fr;
      int truncG = gr - fg;
      int truncB = b - fb;

      int threshR = fr << 5;
      int threshG = fg << 5;
      int threshB = fb << 5;

      for(int j = 0; j < batchSize; j++)
      {
        int idx;
        if(horizontal)
        {
          idx = (i & 7) + (j << 3);
        }
        else
        {
          idx = j + ((i & 7) << 3);
        }

        int ditherVal = ditherTable[idx] & 0xff;

        int cr = truncR + (threshR > ditherVal ? 8 : 0);
        int cg = truncG + (threshG > ditherVal ? 8 : 0);
        int cb = truncB + (threshB > ditherVal ? 8 : 0);

        if(cr > 255)
        {
          cr = 255;
        }
        if(cg > 255)
        {
          cg = 255;
        }
        if(cb > 255)
        {
          cb = 255;
        }

        int px;
        if(horizontal)
        {
          px = j * lineLen + i;
        }
        else
        {
          px = j + i * batchSize;
        }

        pixels[px] = 0xff000000 | cr << 16 | cg << 8 | cb;
      }
    }

    int savedX = g.getClipX();
    int savedY = g.getClipY();
    int savedW = g.getClipWidth();
    int savedH = g.getClipHeight();
    g.clipRect(x, y, width, height);

    int posX = x, posY = y;
    int remaining = lineCount;
    // The last pass can run past the rectangle when lineCount is not a multiple of batchSize, and
    // the clipRect above trims it. Example: height 10 gives passes at y, y+4 and y+8, the last cut
    // to two rows.
    while(remaining > 0)
    {
      if(horizontal)
      {
        GameBase.drawRgbBlock(g, pixels, 0, lineLen, posX, posY,
                              lineLen, batchSize, false);
      }
      else
      {
        GameBase.drawRgbBlock(g, pixels, 0, batchSize, posX, posY,
                              batchSize, lineLen, false);
      }
      remaining -= batchSize;
      if(horizontal)
      {
        posY += batchSize;
      }
      else
      {
        posX += batchSize;
      }
    }

    // Restores the caller's clip, since clipRect only narrowed it.
    g.setClip(savedX, savedY, savedW, savedH);
    pixels = null;

    PieceStore.flush();
  }
}
