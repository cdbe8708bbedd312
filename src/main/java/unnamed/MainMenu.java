/*
 * Shows a paged reward table of four rows per page, each row with up to four symbols from
 * GameplayScreen.patterns, a number sprite and a dollar amount from SlotScreen.s_REWARD_AMOUNTS.
 * levelIndex, set by initLevelRange, picks how many rows SlotScreen.s_REWARD_RANGES allows. update
 * turns pages on input, and refreshPage rewrites the piece frames and TextPanel texts to match.
 * setFocused collapses the layer to its first two sprites, or restores the full set and page 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MainMenu extends SceneLayer
{
  private TextPanel panel;
  private int levelIndex;
  private int page;
  private int expandedCount;
  private int pageOffset;
  private FlagChecker input;

  public MainMenu()
  {
    input = FlagChecker.getInstance();
    initLevelRange();
    page = 0;
    allocate(29);

    // Add order fixes the piece indices: 0 and 1 first, 2 and 3 the animated pair, 4 to 7 one
    // background per row, then 8 + row * 5 up to +4 for the four symbols and number, and 28 last,
    // 29 in all to match allocate.
    addSprite(0x0C0D, 0x0C06, 0, 110, 88);
    addSprite(0x0C0D, 0x0C06, 0, 110, 88);
    setMirrorX(1);
    fillPieceBounds(0, scratch, 2);
    addAnimatedSprite(0x0C0D, 0x0C06, 1, scratch[0], scratch[1]);
    fillPieceBounds(1, scratch, 2);
    addAnimatedSprite(0x0C0D, 0x0C06, 1, scratch[0] + scratch[2], scratch[1]);
    setMirrorX(3);
    fillPieceBounds(0, scratch, 0);
    addSprite(0x0C0D, 0x0C06, 1, scratch[0], scratch[1]);
    fillPieceBounds(0, scratch, 1);
    addSprite(0x0C0D, 0x0C06, 1, scratch[0], scratch[1]);
    fillPieceBounds(1, scratch, 0);
    addSprite(0x0C0D, 0x0C06, 1, scratch[0], scratch[1]);
    fillPieceBounds(1, scratch, 1);
    addSprite(0x0C0D, 0x0C06, 1, scratch[0], scratch[1]);
    panel = new TextPanel();
    panel.allocateItems(11);
    setPieceFrame(0, 8);
    setPieceFrame(1, 6);
    for(int i = 0; i < 4; i++)
    {
      // getPieceBounds gives rectangles five ints apart: the first four centre the symbols, the
      // fifth places the amount text and the sixth centres the number sprite.
      scratch = getPieceBounds(4 + i);
      for(int i1 = 0; i1 < 4; i1++)
        addSprite(0x1C1D, 0x1C0E, 9, scratch[0 + i1 * 5] + scratch[2 + i1 * 5] / 2, scratch[1 + i1 * 5] + scratch[3 + i1 * 5] / 2);

      addSprite(0x2010, 0x2007, 0, scratch[25] + scratch[27] / 2, scratch[26] + scratch[28] / 2);
      // Text items 0 to 3 are the right-aligned amounts, so row i's text is item i.
      panel.addTextItemFull("", scratch[20], scratch[21], scratch[22], scratch[23]);
      panel.setItemSection(i, 1);
      panel.setItemRightAligned(i, true);
      setPieceFrame(4 + i, 3);
    }

    addAnimatedSprite(4108, 4101, 1, 110 + getPieceWidth(1), 0);
    int stringIds[] = new int[4];
    stringIds[1] = 58;
    stringIds[2] = 59;
    stringIds[3] = 60;
    char levelNames[] = new char[3];
    levelNames[0] = 'A';
    levelNames[1] = 'B';
    levelNames[2] = 'C';
    // Items 4 to 10 follow: one full item, three string items, then labels A, B and C placed from
    // bounds two further on.
    for(int i = 0; i < 7; i++)
      if(i == 0)
      {
        fillPieceBounds(0, scratch, i);
        panel.addItemFull(stringIds[i], scratch[0], scratch[1], scratch[2], scratch[3]);
        panel.setItemSection(i + 4, 0);
      } else
      if(i < 4)
      {
        fillPieceBounds(0, scratch, i);
        panel.addItem(stringIds[i], scratch[0], scratch[1]);
        panel.setItemSection(i + 4, 1);
      } else
      {
        fillPieceBounds(0, scratch, i + 2);
        panel.addTextItemFull((new StringBuffer()).append(levelNames[i - 4]).toString(), scratch[0], scratch[1], scratch[2], scratch[3]);
        panel.setItemSection(i + 4, 0);
      }

    refreshPage();
    // Kept so setFocused can restore the full count after collapsing to 2.
    expandedCount = count;
  }

  public void initLevelRange()
  {
    // For example, level + stage 27 with handicap 5 gives pageOffset 2 and levelIndex 29.
    levelIndex = GameplayScreen.level + GameplayScreen.stage;
    // clamp so that the index stays below 30
    if(levelIndex + GameplayScreen.handicap >= 30)
      pageOffset = (30 - levelIndex) - 1;
    else
      pageOffset = GameplayScreen.handicap;
    levelIndex += pageOffset;
  }

  @Override
  public void setFocused(boolean collapsed)
  {
    if(collapsed)
    {
      setPieceFrame(0, 7);
      count = 2;
    } else
    {
      setPieceFrame(0, 8);
      panel.setItemCount(12);
      count = expandedCount;
      page = 0;
      refreshPage();
    }
    panel.setVisible(!collapsed);
  }

  public void refreshPage()
  {
    for(int i = 0; i < 4; i++)
    {
      // Rows are numbered from -2, so page 0 holds two special slots and later pages start at 2,
      // 6, 10.
      int page_i = page * 4 + i - 2;
      if(page_i < 0 || page_i >= SlotScreen.s_REWARD_RANGES[levelIndex])
      {
        // Row -1 spans the first two slots, using pattern 5 and the text $XXX; row -2 is handled
        // first and then overwritten here.
        if(page_i == -1)
        {
          setPieceFrame(4, 2);
          setPieceFrame(5, 3);
          for(int i1 = 0; i1 < 4; i1++)
            if(i1 < GameplayScreen.patterns[5].length)
              setPieceFrame(8 + i1, GameplayScreen.patterns[5][i1]);
            else
              setPieceFrame(8 + i1, 9);

          for(int i1 = 0; i1 < 4; i1++)
            setPieceFrame(13 + i1, 9);

          setPieceFrame(12, 6);
          setPieceFrame(17, 0);
          panel.setItemText(0, "$XXX");
          panel.setItemText(1, "");
        } else
        {
          // Rows past the table's end are blanked, with background frame 3, symbol frame 9 and
          // number frame 0.
          setPieceFrame(4 + i, 3);
          for(int i1 = 0; i1 < 4; i1++)
            setPieceFrame(8 + i * 5 + i1, 9);

          setPieceFrame(8 + i * 5 + 4, 0);
          panel.setItemText(i, "");
        }
      } else
      {
        // Rows added at this level, from the previous range up to this one, get frame 2, so ranges
        // 6 then 8 mark rows 6 and 7; at level 0 every row does.
        if(levelIndex == 0 || SlotScreen.s_REWARD_RANGES[levelIndex] > SlotScreen.s_REWARD_RANGES[levelIndex - 1] && page_i >= SlotScreen.s_REWARD_RANGES[levelIndex - 1])
          setPieceFrame(4 + i, 2);
        else
          setPieceFrame(4 + i, 1);
        for(int i1 = 0; i1 < 4; i1++)
          if(i1 < GameplayScreen.patterns[page_i].length)
            setPieceFrame(8 + i * 5 + i1, GameplayScreen.patterns[page_i][i1]);
          else
            setPieceFrame(8 + i * 5 + i1, 9);

        setPieceFrame(8 + i * 5 + 4, page_i + 1);
        panel.setItemText(i, (new StringBuffer()).append("$").append(SlotScreen.s_REWARD_AMOUNTS[page_i]).toString());
      }
    }

    if(page == 0)
    {
      setPieceFrame(0, 8);
      setPieceFrame(2, 0);
      panel.setItemCount(11);
    } else
    {
      setPieceFrame(0, 5);
      setPieceFrame(2, 1);
      panel.setItemCount(4);
    }
    // Piece 3 shows frame 1 while rows remain after this page: with range 10, pages 0 and 1 but
    // not 2.
    if((page + 1) * 4 - 2 < SlotScreen.s_REWARD_RANGES[levelIndex])
      setPieceFrame(3, 1);
    else
      setPieceFrame(3, 0);
  }

  public void paint(Graphics graphics)
  {
    super.paint(graphics);
    if(panel != null && panel.isVisible())
      panel.paint(graphics);
  }

  public void update()
  {
    onShow();
    boolean pageLeft = false;
    boolean pageRight = false;
    boolean select = false;
    boolean pageChanged = false;
    // Only one input is handled per update, in the order left, right, select.
    if(input.checkCondition(15))
      pageLeft = true;
    else
    if(input.checkCondition(16))
      pageRight = true;
    else
    if(input.checkCondition(13))
      select = true;
    if(pageLeft)
    {
      if(page > 0)
      {
        page--;
        pageChanged = true;
      }
    } else
    if(pageRight)
    {
      if((page + 1) * 4 - 2 < SlotScreen.s_REWARD_RANGES[levelIndex])
      {
        page++;
        pageChanged = true;
      }
    } else
    if(select)
      GameplayScreen.waitingForUser = false;
    if(pageChanged)
      refreshPage();
  }

  @Override
  public void onHide()
  {
    // After release, paint skips the panel through its null check.
    super.onHide();
    if(panel != null)
    {
      panel.releaseRefs();
      panel = null;
    }
  }
}
