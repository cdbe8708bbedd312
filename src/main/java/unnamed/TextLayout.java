package unnamed;

/**
 * Breaks a text into lines no wider than a given width in a GlyphFont, at newlines and at the last
 * space that fits; TextPanel draws each line from its start index.
 */
public class TextLayout
{
  private String text;
  private int[] lineStarts;
  private int lineCount;
  private int lineHeight;

  public TextLayout(GameBase canvas)
  {
  }

  public void wrap(GlyphFont font, String str, int maxWidth)
  {
    text = str;
    lineHeight = font.getHeight();
    lineStarts = new int[text.length() + 1];
    lineCount = 1;
    int start = 0;
    int space = -1;
    for(int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if(c == '\n')
      {
        start = i + 1;
        space = -1;
        lineStarts[lineCount++] = start;
      }
      else
      {
        if(c == ' ')
        {
          space = i;
        }
        if(i > start && font.stringWidth(text, start, i + 1 - start) > maxWidth)
        {
          start = space >= start ? space + 1 : i;
          space = -1;
          lineStarts[lineCount++] = start;
        }
      }
    }
  }

  public int getLineCount()
  {
    return lineCount;
  }

  public int getLineHeight()
  {
    return lineHeight;
  }

  public int getLineStart(int line)
  {
    return lineStarts[line];
  }

  public String getText()
  {
    return text;
  }
}
