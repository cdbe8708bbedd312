/*
 * Measures and draws text with a bitmap glyph table, or with a system font when no table is set.
 * The first glyph entries also carry table-wide values through value: height in 0, baseline in 1,
 * the advance for unknown characters in 2, a conversion marker in 3 and a kerning flag in 6.
 * Lookups try an optional map and then a binary search on code. Every string is first copied into
 * one static character buffer shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
  private Font font = Font.getFont(0, 0, 0);
  private Glyph[] glyphs;
  private GlyphMap glyphMap;
  private int scale = 1;
  private int alignment;
  private int color;
  private boolean useColor;
  private static char[] charBuffer;

  // A value of 255 in entry 3 marks a table whose codes are still stored as deltas;
  // they are accumulated once and the marker is cleared.
  public void setGlyphs(Glyph[] glyphTable) {
    glyphs = glyphTable;
    if (glyphs == null || (glyphs[3]).value != 255)
      return;
      
    (glyphs[3]).value = 0;
    short accum = 0;
    // Each glyph's kern fields hold the gap from the previous code, so summing them turns gaps 32,
    // 1, 1 into codes 32, 33, 34, and the old code fields move into the kern fields. The sum is a
    // short, so codes wrap at 16 bits.
    for (int i = 0; i < glyphs.length; ++i) {
      Glyph g = glyphs[i];
      accum += (g.kernHigh << 8) + (g.kernLow & 0xFF);
      g.kernHigh = g.code;
      g.kernLow = g.codeLow;
      g.code = accum;
    }
  }

  public Glyph findGlyph(char ch) {
    Glyph result = null;
    if (glyphs == null)
      return result;
    if (glyphMap != null)
      result = (Glyph) glyphMap.get(ch);
    if (result != null)
      return result;
    // The binary search needs the table sorted by ascending code. A miss returns null, and callers
    // fall back to the advance in entry 2.
    int low = 0;
    int high = glyphs.length - 1;
    while (low <= high) {
      int mid = (low + high) >> 1;
      char midChar = (char)(glyphs[mid]).code;
      if (midChar < ch) {
        low = mid + 1;
      } else if (midChar > ch) {
        high = mid - 1;
      } else {
        result = glyphs[mid];
        return result;
      }   
    }
    return result;
  }

  public void setAlignment(int align) {
    alignment = align;
  }

  public int getBaselinePosition() {
    int pos = 0;
    if (glyphs != null)
      pos = (glyphs[1]).value;
    else if (font != null)
      pos = font.getBaselinePosition();
    return pos;
  }

  public boolean hasKerning() {
    if (getKerningFlag() != 0)
      return true;
    return false;
  }

  private int getKerningFlag() {
    short flag = 0;
    if (glyphs != null)
      flag = (glyphs[6]).value;
    return flag;
  }

  public int getHeight() {
    int height = 0;
    if (glyphs != null)
      height = (glyphs[0]).value;
    else if (font != null)
      height = font.getHeight();
    return height;
  }

  public int charWidth(char ch) {
    ensureBuffer(1);
    charBuffer[0] = ch;
    return measureChars(charBuffer, 0, 1);
  }

  public int stringWidth(String str) {
    return measureWidth(str, 0, str.length());
  }

  public int measureWidth(String str, int start, int length) {
    copyChars(str, start, length);
    return measureChars(charBuffer, 0, length);
  }

  public int measureChars(char[] data, int offset, int length) {
    int total = 0;
    if (glyphs != null) {
      int end = length + offset;
      while (offset < end) {
        char ch = data[offset];
        Glyph glyph = findGlyph(ch);
        if (glyph != null) {
          total += glyph.advance;
        } else
          total += (glyphs[2]).value;
        ++offset;
      }
    } else {
      if (length == 0 || font == null)
        return total;
      total = font.charsWidth(data, offset, length);
    }
    return total;
  }

  private int kerningAt(char[] data, int offset) {
    short kerning = 0;
    if (glyphs != null && offset < data.length) {
      Glyph glyph = findGlyph(data[offset]);
      if (glyph != null)
        kerning = glyph.kernHigh;
    }
    return kerning;
  }

  private int measureAdvance(char[] data, int offset, int length, int kerning) {
    if (glyphs != null) {
      int end = length + offset;
      int advance = 0;
      int width = 0;
      while (offset < end) {
        char ch = data[offset];
        Glyph glyph = findGlyph(ch);
        if (glyph != null) {
          // Records where the last known glyph's drawn extent ends, not the sum of advances. For
          // two glyphs of advance 8, where the last has kernHigh 1 and height 6, the result is 8 +
          // 1 + 6 = 15 instead of 16.
          advance = width + (glyph.kernHigh + glyph.height);
          width += glyph.advance;
        } else
          width += (glyphs[2]).value;
        ++offset;
      }
      // A negative kerning on the first character widens the result by its size.
      if (kerning < 0)
        advance -= kerning;
      return advance;
    } 
    return measureChars(data, offset, length);
  }

  public void drawString(Graphics g, String str, int start, int length, int xPos, int yPos, int anchor) {
    copyChars(str, start, length);
    drawChars(g, charBuffer, 0, length, xPos, yPos, anchor);
  }

  public void drawString(Graphics g, String str, int xPos, int yPos, int anchor) {
    int length = str.length();
    copyChars(str, 0, length);
    drawChars(g, charBuffer, 0, length, xPos, yPos, anchor);
  }

  public void drawChars(Graphics g, char[] data, int offset, int length, int xPos, int yPos, int anchor) {
    // Alignment applies only to glyph drawing; the font path always uses 0.
    int align = (glyphs != null) ? alignment : 0;
    boolean isVertical = Glyph.isVertical(align);
    boolean reverseDirection = (align == 3 || align == 6);
    int origin = 0;
    // BASELINE or BOTTOM anchors move the start back by the baseline or the height, along the axis
    // the alignment draws on.
    if ((anchor & Graphics.BASELINE) != 0)
      origin = getBaselinePosition();
    else if ((anchor & Graphics.BOTTOM) != 0)
      origin = getHeight();
    if (align == 3)
      yPos += origin;
    else if (align == 5)
      xPos += origin;
    else if (align == 6)
      xPos -= origin;
    else
      yPos -= origin;
    if ((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0) {
      int kerning = kerningAt(data, offset);
      int textLength = hasKerning() ? measureChars(data, offset, length) : measureAdvance(data, offset, length, kerning);
      // HCENTER is 1 and RIGHT is 8, so the width is shifted by 1 for centring and by 0 for right:
      // a 50-pixel string moves 25 or 50. Reversed text moves the other way and an odd width adds
      // one, so 51 centred gives -26.
      int adjustment = textLength >> (anchor & Graphics.HCENTER);
      if (reverseDirection)
        adjustment = -(adjustment + (textLength & (anchor & Graphics.HCENTER)));
      if (isVertical)
        yPos -= adjustment;
      else
        xPos -= adjustment;
    }
    if (glyphs != null) {
      int end = length + offset;
      while (offset < end) {
        char ch = data[offset];
        Glyph glyph = findGlyph(ch);
        int advance;
        if (glyph != null) {
          glyph.draw( g, xPos, yPos, align);
          advance = glyph.advance;
        } else
          advance = (glyphs[2]).value;
        if (reverseDirection)
          advance = -advance;
        if (isVertical)
          yPos += advance;
        else
          xPos += advance;
        ++offset;
      }
    } else {
      if (length == 0 || font == null)
        return;
      if (font != g.getFont())
        g.setFont(font);
      int savedColor = 0;
      if (useColor) {
        savedColor = g.getColor() & 0xFFFFFF;
        if (savedColor != color)
          g.setColor(color);
      }
      // Anchor 20 is TOP | LEFT, since the anchor offsets were already applied to the position.
      g.drawChars(data, offset, length, xPos, yPos, 20);
      if (useColor && savedColor != color)
        g.setColor(savedColor);
    }
  }

          /**
           * The buffer only grows, and because it is static, a string copied by one call is
           * overwritten by the next.
           */
          private void ensureBuffer(int size) {
            if (charBuffer == null || charBuffer.length < size)
              charBuffer = new char[size];
          }

          private void copyChars(String str, int start, int length) {
            ensureBuffer(length);
            str.getChars(start, start + length, charBuffer, 0);
          }
}
