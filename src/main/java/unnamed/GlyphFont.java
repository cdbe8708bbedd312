/*
 * Measures and draws text with either a device Font or an array of glyph Sprites, and the glyph
 * path is taken whenever glyphs is non-null. setGlyphs rewrites the array in place so that each
 * glyph's hitX holds its character code, and getGlyph binary-searches on that code. The width and
 * drawing methods reach every character through getGlyph. Fixed slots of the glyph array carry
 * font-wide values in hitHeight: slot 0 the height, 1 the baseline, 2 the advance for unmapped
 * characters, 3 the unpack marker and 6 the value hasKerning tests.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GlyphFont
{

  private static byte[] fontStyles;
  /**
   * Shared by every instance and only ever replaced by a larger array; each string call overwrites
   * its start, so its contents do not survive a later call.
   */
  private static char[] charBuffer;
  private Font font;
  private int fontIndex;
  private boolean tinted;
  private int tintColor;
  private Sprite[] glyphs;
  private int alignment;
  private IntKeyMap glyphCache;

  public GlyphFont()
  {
    font = Font.getFont(0, 0, 0);
    fontIndex = 1;
  }

  public int getFontIndex()
  {
    return fontIndex;
  }

  public void setFontIndex(int index)
  {
    // The glyph array is dropped on every call, even for the current index, so the Font path is
    // used afterwards.
    glyphs = null;
    if(fontIndex != index)
    {
      fontIndex = index;

      // The table is built once and shared; index must be 0 to 5 or the lookup throws.
      if(fontStyles == null)
      {
        byte[] result = new byte[6];

        // face, style and size bits per font index; index 1 stays 0 (medium, plain)
        result[0] = 0x08; // small, plain
        result[2] = 0x10; // large, plain
        result[3] = 0x09; // small, bold
        result[4] = 0x01; // medium, bold
        result[5] = 0x11; // large, bold

        fontStyles = result;
      }

      byte fontSpec = fontStyles[index];
      // The masks split the byte into MIDP face (0x60), style (0x07) and size (0x18) bits, so 0x11
      // gives face 0, bold, large.
      font = Font.getFont(fontSpec & 0x60, fontSpec & 0x07, fontSpec & 0x18);
      if(font == null)
      {
        // If the device returns no font, faces 0, 32 and 64 are tried in turn, skipping the one
        // already tried, and the first non-null result is kept; font stays null if none works.
        int currentFace = fontSpec & 0x60;

        // fall back to the other faces
        for(int i = Font.FACE_SYSTEM; i <= Font.FACE_PROPORTIONAL; i += 32)
          if(i != currentFace)
          {
            font = Font.getFont(i, fontSpec & 0x07, fontSpec & 0x18);
            if(font != null)
              break;
          }
      }
    }
  }

  public Sprite[] getGlyphs()
  {
    return glyphs;
  }

  public void setGlyphs(Sprite[] glyphArr)
  {
    glyphs = glyphArr;

    // unpack once: hitX becomes the running char code of each glyph
    if(glyphs != null && glyphArr[3].hitHeight == 255)
    {
      // Slot 3 reading 255 marks a packed array, and clearing it makes a second setGlyphs on the
      // same array skip unpacking.
      glyphArr[3].hitHeight = 0;
      short metricAccumulator = 0;
      for(int i = 0; i < glyphArr.length; i++)
      {
        Sprite glyph = glyphArr[i];
        // The glyph's offsetX and offsetY bytes form a delta added to the running code, so deltas
        // 65 then 1 give codes 65 and 66; the old hitX and hitY then move into offsetX and
        // offsetY.
        metricAccumulator += (glyph.offsetX << 8) + (glyph.offsetY & 0xFF);
        glyph.offsetX = glyph.hitX;
        glyph.offsetY = glyph.hitY;
        glyph.hitX = metricAccumulator;
      }
    }
  }

  /**
   * Checks glyphCache first, then binary-searches by the code in hitX, so the array must be in
   * ascending code order; returns null with no glyphs or no match.
   */
  public Sprite getGlyph(char x)
  {
    Sprite result = null;

    if(glyphs != null)
    {
      if(glyphCache != null)
        result = (Sprite) glyphCache.get(x);

      if(result == null)
      {
        int low = 0;
        for(int high = glyphs.length - 1; low <= high;)
        {
          int i = low + high >> 1;
          char code = (char) glyphs[i].hitX;
          if(code < x)
            low = i + 1;
          else if(code > x)
            high = i - 1;
          else
            return glyphs[i];
        }
      }
    }

    return result;
  }

  public void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }

  public int getBaselinePosition()
  {
    int result = 0;

    if(glyphs != null)
      result = glyphs[1].hitHeight;
    else if(font != null)
      result = font.getBaselinePosition();

    return result;
  }

  public boolean hasKerning()
  {
    if(kerningValue() != 0)
      return true;

    return false;
  }

  private int kerningValue()
  {
    short result = 0;

    if(glyphs != null)
      result = glyphs[6].hitHeight;

    return result;
  }

  public int getHeight()
  {
    int result = 0;

    if(glyphs != null)
      result = glyphs[0].hitHeight;
    else if(font != null)
      result = font.getHeight();

    return result;
  }

  public int charWidth(char x)
  {
    ensureBuffer(1);
    charBuffer[0] = x;
    return charsWidth(charBuffer, 0, 1);
  }

  public int stringWidth(String str)
  {
    return stringWidth(str, 0, str.length());
  }

  public int stringWidth(String str, int startIndex, int length)
  {
    copyToBuffer(str, startIndex, length);
    return charsWidth(charBuffer, 0, length);
  }

  /**
   * Glyph fonts sum each hitWidth, using slot 2's hitHeight for unmapped characters; otherwise the
   * Font measures, and the result is 0 for zero length or no font.
   */
  public int charsWidth(char[] strArray, int offset, int length)
  {
    int advanceAccumulator = 0;
    Sprite glyph;

    if(glyphs != null)
    {
      int end = offset + length;
      for(int i = offset; i < end; i++)
      {
        glyph = getGlyph(strArray[i]);
        advanceAccumulator += glyph != null ? glyph.hitWidth : glyphs[2].hitHeight;
      }
    } else if(length != 0 && font != null)
      advanceAccumulator = font.charsWidth(strArray, offset, length);

    return advanceAccumulator;
  }

  private int advanceAt(char[] strArray, int index)
  {
    short advance = 0;

    if(glyphs != null && index < strArray.length)
    {
      Sprite glyph = getGlyph(strArray[index]);
      if(glyph != null)
        advance = glyph.offsetX;
    }

    return advance;
  }

  /**
   * Measures to the right edge of the last glyph drawn, meaning its pen position plus offsetX +
   * regionWidth, instead of the summed advances. A negative first-glyph offset is added back, so
   * advance -2 widens the result by 2.
   */
  private int spanWidth(char[] strArray, int offset, int length, int advance)
  {
    int result;
    if(glyphs != null)
    {
      int end = offset + length;
      int advanceAccumulator = 0;
      int hitWidthAccumulator = 0;
      for(int i = offset; i < end; i++)
      {
        Sprite glyph = getGlyph(strArray[i]);
        if(glyph != null)
        {
          advanceAccumulator = hitWidthAccumulator + (glyph.offsetX + glyph.regionWidth);
          hitWidthAccumulator += glyph.hitWidth;
        } else
        {
          hitWidthAccumulator += glyphs[2].hitHeight;
        }
      }

      if(advance < 0)
        advanceAccumulator -= advance;
      result = advanceAccumulator;
    } else
    {
      result = charsWidth(strArray, offset, length);
    }

    return result;
  }

  public void drawString(Graphics graphics, String str, int offset, int length, int destX, int destY, int anchor)
  {
    copyToBuffer(str, offset, length);
    drawChars(graphics, charBuffer, 0, length, destX, destY, anchor);
  }

  public void drawString(Graphics graphics, String str, int destX, int destY, int anchor)
  {
    int length = str.length();
    copyToBuffer(str, 0, length);
    drawChars(graphics, charBuffer, 0, length, destX, destY, anchor);
  }

  public void drawChars(Graphics g, char[] stringArray, int offset, int length, int x, int y, int anchor)
  {
    // Only glyph fonts honour alignment as a sprite transform; the Font path draws untransformed.
    int transform = glyphs != null ? alignment : 0;
    boolean vertical = Sprite.isTransposed(transform);
    boolean inverted = (transform == 3) ||
            (transform == 6);
    int shift;
    if((anchor & Graphics.BASELINE) != 0)
      shift = getBaselinePosition();
    else if((anchor & Graphics.BOTTOM) != 0)
      shift = getHeight();
    else
      shift = 0;
    // BASELINE and BOTTOM anchors become a top-edge position by moving back along the transform's
    // downward axis: transform 3 adds to y, while the default subtracts.
    if(transform == 3)
      y += shift;
    else if(transform == 5)
      x += shift;
    else if(transform == 6)
      x -= shift;
    else
      y -= shift;

    if((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0)
    {
      int advance = advanceAt(stringArray, offset);
      int width = hasKerning() ?
              charsWidth(stringArray, offset, length) :
              spanWidth(stringArray, offset, length, advance);
      // HCENTER (1) shifts by half the width and RIGHT by all of it; when inverted the odd pixel
      // is included, so width 7 centred gives 3, or -4 inverted.
      int adjustment = width >> (anchor & Graphics.HCENTER);
      if(inverted)
        adjustment = -(adjustment + (width & (anchor & Graphics.HCENTER)));
      if(vertical)
        y -= adjustment;
      else
        x -= adjustment;
    }
    // Each glyph is painted at the pen, and the pen then moves by its hitWidth (or slot 2's
    // advance), negated when inverted and along y when vertical.
    if(glyphs != null)
    {
      int bound = offset + length;
      Sprite letter;
      for(int i = offset; i < bound; i++)
      {
        letter = getGlyph(stringArray[i]);
        int charAdvance = 0;
        if(letter != null)
        {
          letter.paintAt(g, x, y, transform);
          charAdvance = letter.hitWidth;
        } else
        {
          charAdvance = glyphs[2].hitHeight;
        }
        if(inverted)
          charAdvance = -charAdvance;
        if(vertical)
          y += charAdvance;
        else
          x += charAdvance;
      }
    } else if(length != 0 && font != null)
    {
      // Font and colour are set only when they differ, and the colour is restored afterwards.
      if(g.getFont() != font)
        g.setFont(font);
      int color = 0;
      if(tinted)
      {
        color = g.getColor() & 0xFFFFFF;
        if(color != tintColor)
          g.setColor(tintColor);
      }
      // 20 is TOP | LEFT, because the anchor shifts were already applied to x and y.
      g.drawChars(stringArray, offset, length, x, y, 20);
      if(tinted && color != tintColor)
        g.setColor(color);
    }
  }

  private void ensureBuffer(int length)
  {
    if(charBuffer == null || charBuffer.length < length)
      charBuffer = new char[length];
  }

  private void copyToBuffer(String src, int offset, int length)
  {
    ensureBuffer(length);
    src.getChars(offset, offset + length, charBuffer, 0);
  }

}
