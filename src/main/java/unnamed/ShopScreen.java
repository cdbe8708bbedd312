/*
 * Runs the between-level shop: a summary header, a 2x2 grid of four upgrades whose levels live in
 * static GameplayScreen fields, and a detail view that confirms a purchase. menuState drives it:
 * update() reads input in states 0, 2 and 4, while onShow() animates the slides in states 1, 3 and
 * 5 and moves on once slideOffset reaches 0 or 600. Each upgrade has levels 0 to 3, and level 4
 * counts as maxed, with no price. A purchase takes its price from GameplayScreen.totalScore,
 * raises the upgrade's level and refreshes the header and item labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ShopScreen extends SceneLayer
{
  /**
   * Indexed as prices[item][currentLevel], the cost of going from the current level to the next;
   * there is no column for level 4, so every lookup is guarded by a level != 4 test.
   */
  private static final int[][] prices = new int[][] {{3000, 5000, 7000, 10000}, {3000, 5000, 7000, 10000}, {3000, 5000, 7000, 10000}, {3000, 5000, 7000, 10000}};

  private TextPanel headerPanel;
  private TextPanel itemPanel;
  private TextPanel detailPanel;

  private int[] headerCoords;
  private int[] itemCoords;
  private int[] detailCoords;

  /**
   * Grid index 0 to 3: 0 and 1 form the top row, 2 and 3 the bottom row, which is why moves step
   * by 1 across and by 2 down.
   */
  private int selectedItem;
  /**
   * 1 while the buy option is not armed; only 0 lets a confirm deduct the price. It also selects
   * the frame and position of pieces 8 and 9.
   */
  private int buyLocked;
  /**
   * 0 summary, 1 sliding into the shop, 2 browsing items, 3 sliding back, 4 purchase detail, 5
   * sliding out to leave the shop.
   */
  private int menuState;
  /**
   * Values of count captured in the constructor and written back to count when switching between
   * the item list and the detail view.
   */
  private int confirmReturn;
  private int mainReturn;
  /**
   * 0 or 1; adds a whole 220-pixel step to the offset so the exit slide continues past the shop
   * instead of reversing.
   */
  private int slideDirection;

  private int money;
  /**
   * Slide progress from 0 to 600, advanced by frame time and clamped at both ends.
   */
  private int slideOffset;
  private FrameCache context;
  private FlagChecker input;

  public ShopScreen()
  {
    input = FlagChecker.getInstance();
    selectedItem = 0;
    slideOffset = 0;
    buyLocked = 1;
    slideDirection = 0;
    this.context = FrameCache.getInstance();

    // Pieces are added in a fixed order, so later setPieceFrame/setPieceOffset calls refer to them
    // by index: 3 is the grid cursor, 4 and 5 the exit animations, 7 the item picture, 8 and 9 the
    // buy and cancel buttons.
    this.allocate(11);

    // main menu
    this.addSprite(4104, 4097, 8, 110, 88);
    headerCoords = new int[25];
    headerCoords = this.getPieceBounds(0);
    this.addAnimatedSprite(4108, 4101, 0, 220, 0);
    this.setMirrorY(1);
    this.addSprite(4104, 4097, 9, 330, 88);

    // items menu
    itemCoords = new int[55];
    itemCoords = this.getPieceBounds(2);
    // Each grid cell takes five ints in itemCoords, starting with its x and y, so cell i's
    // position sits at i*5 and i*5+1.
    this.addAnimatedSprite(4104, 4097, 2, itemCoords[selectedItem * 5], itemCoords[selectedItem * 5 + 1]);
    this.addAnimatedSprite(4108, 4101, 3, 440, 176);
    this.addAnimatedSprite(4108, 4101, 0, 440, 0);
    this.setMirrorY(5);
    // Captured once pieces 0 to 5 exist; confirmReturn below is captured after pieces 6 to 9 are
    // added.
    mainReturn = count;

    // item select menu
    this.addSprite(4104, 4097, 10, 330, 88);
    detailCoords = new int[35];
    detailCoords = this.getPieceBounds(6);
    this.addSprite(4104, 4097, 20 + selectedItem, detailCoords[0], detailCoords[1]);
    // With buyLocked = 1 this picks frame 5 and the position at detailCoords[20..21]; the unlocked
    // layout uses the [15..16] slot.
    this.addAnimatedSprite(4104, 4097, 4 + buyLocked, detailCoords[15 + 5 * buyLocked], detailCoords[16 + 5 * buyLocked]);
    this.addSprite(4104, 4097, 15 + 4 * buyLocked, detailCoords[15 + 5 * buyLocked], detailCoords[16 + 5 * buyLocked]);
    confirmReturn = count;

    headerPanel = new TextPanel();
    headerPanel.allocateItems(9);
    // Header items alternate label and value, so values sit at odd indices 2, 4, 6 and 8 and are
    // right-aligned; refreshHeader rewrites exactly those indices.
    headerPanel.addTextItemFull((context.frameInfo.getString(45)) + " " + (GameplayScreen.level + 1) + "   " + (context.frameInfo.getString(19)), headerCoords[0], headerCoords[1], headerCoords[2], headerCoords[3]);
    headerPanel.addTextItem((context.frameInfo.getString(46)), headerCoords[5], headerCoords[6]);

    headerPanel.addTextItemFull("$" + GameplayScreen.gainedCoins, headerCoords[5], headerCoords[6], headerCoords[7], headerCoords[8]);
    headerPanel.setItemRightAligned(2, true);

    headerPanel.addTextItem((context.frameInfo.getString(47)), headerCoords[10], headerCoords[11]);
    headerPanel.addTextItemFull("$" + GameplayScreen.lostCoins, headerCoords[10], headerCoords[11], headerCoords[12], headerCoords[13]);
    headerPanel.setItemRightAligned(4, true);

    headerPanel.addTextItem((context.frameInfo.getString(53)), headerCoords[15], headerCoords[16]);
    headerPanel.addTextItemFull("$" + GameplayScreen.gainedCoins, headerCoords[15], headerCoords[16], headerCoords[17], headerCoords[18]);
    headerPanel.setItemRightAligned(6, true);

    headerPanel.addTextItem((context.frameInfo.getString(62)), headerCoords[20], headerCoords[21]);
    headerPanel.addTextItemFull("$" + GameplayScreen.totalScore, headerCoords[20], headerCoords[21], headerCoords[22], headerCoords[23]);
    headerPanel.setItemRightAligned(8, true);

    for (int i = 1; i < 9; i++)
    {
      headerPanel.setItemSection(i, 1);
    }

    itemPanel = new TextPanel();
    itemPanel.allocateItems(5);
    itemPanel.addTextItemFull(context.frameInfo.getString(50), itemCoords[40], itemCoords[41], itemCoords[42], itemCoords[43]);

    // Current level of each upgrade, in grid order.
    int[] values = new int[] {GameplayScreen.extraSlots, GameplayScreen.difficulty, GameplayScreen.bonusMultiplier, GameplayScreen.handicap};

    for (int i = 0; i < 4; i++)
    {
      if (values[i] == 4)
      {
        itemPanel.addTextItemFull(context.frameInfo.getString(52), itemCoords[20 + (i * 5)], itemCoords[21 + (i * 5)], itemCoords[22 + (i * 5)], itemCoords[23 + (i * 5)]);
      }
      else
      {
        // Labels show levels one-based, so a stored level of 0 reads as 1; level 4 gets the maxed
        // string instead.
        itemPanel.addTextItemFull((context.frameInfo.getString(51)) + " " + (values[i] + 1), itemCoords[20 + (i * 5)], itemCoords[21 + (i * 5)], itemCoords[22 + (i * 5)], itemCoords[23 + (i * 5)]);
      }

      // Item 0 is the panel heading, so upgrade i's label is item i+1.
      itemPanel.setItemSection(i + 1, 1);
    }

    detailPanel = new TextPanel();
    detailPanel.allocateItems(5);
    // Detail items 0 to 4 are: level text, a fixed label, price, funds label, funds value;
    // handleShopInput rewrites items 0, 2 and 4 by these indices.
    if (values[selectedItem] == 4)
    {
      detailPanel.addTextItem((context.frameInfo.getString(52)), detailCoords[25], detailCoords[26]);
      detailPanel.addTextItemFull(context.frameInfo.getString(0), detailCoords[5], detailCoords[6], -1, detailCoords[8]);
      detailPanel.addTextItem("$ ----", detailCoords[5], detailCoords[6]);
    }
    else
    {
      // Example: an upgrade at stored level 2 shows "… 3 > 4" and costs prices[i][2] = 7000.
      detailPanel.addTextItem((context.frameInfo.getString(51)) + " " + (values[selectedItem] + 1) + " > " + (values[selectedItem] + 2), detailCoords[25], detailCoords[26]);
      detailPanel.addTextItemFull(context.frameInfo.getString(0), detailCoords[5], detailCoords[6], -1, detailCoords[8]);
      detailPanel.addTextItem("$" + prices[selectedItem][values[selectedItem]], detailCoords[5], detailCoords[6]);
    }


    detailPanel.addTextItem((context.frameInfo.getString(62)) + ":", detailCoords[30], detailCoords[31]);
    detailPanel.addTextItemFull("$" + money, detailCoords[30], detailCoords[31], detailCoords[32], detailCoords[33]);
    detailPanel.setItemRightAligned(4, true);

    for (int i = 0; i < 5; i++)
    {
      detailPanel.setItemSection(i, 1);
    }

    detailPanel.setPage(1);
    detailPanel.layoutTextBox(context.frameInfo.getString(54 + selectedItem), detailCoords[10], detailCoords[11], detailCoords[12], detailCoords[13]);
    menuState = 0;
  }

  /**
   * Enabling always restarts at the summary with no slide, and recomputes the header from the
   * current GameplayScreen values.
   */
  public void setEnabled(boolean enable)
  {
    super.setEnabled(enable);
    menuState = 0;
    slideOffset = 0;
    applyOffset();
    refreshHeader();
  }

  public void refreshHeader()
  {
    headerPanel.setItemText(0, (context.frameInfo.getString(45)) + " " + (GameplayScreen.level + 1) + "   " + (context.frameInfo.getString(19)));
    headerPanel.setItemText(2, "$" + GameplayScreen.gainedCoins);
    headerPanel.setItemText(4, "$" + GameplayScreen.lostCoins);
    // Values here are signed; if lostCoins exceeds gainedCoins the net line shows a minus sign
    // after the dollar sign.
    headerPanel.setItemText(6, "$" + (GameplayScreen.gainedCoins - GameplayScreen.lostCoins));

    // Funds the shop spends from. Example: totalScore 8000, gainedCoins 1500, lostCoins 500 gives
    // 9000; a purchase lowers totalScore, so the next refresh lowers this by the price.
    money = GameplayScreen.totalScore + GameplayScreen.gainedCoins - GameplayScreen.lostCoins;

    headerPanel.setItemText(8, "$" + money);
  }

  public void slideOut()
  {
    // Runs once per onShow in state 3 until the offset clamps to 0, which onShow checks to end the
    // slide.
    slideOffset -= BaseScreen.frameDelta;

    if (slideOffset < 0)
    {
      slideOffset = 0;
    }

    applyOffset();
  }

  public void slideIn()
  {
    slideOffset += BaseScreen.frameDelta;

    if (slideOffset >= 600)
    {
      slideOffset = 600;
    }

    applyOffset();
  }

  public void applyOffset()
  {
    // Maps 0 to 600 onto 0 to 220 pixels. Example: slideOffset 300 gives 110, or 330 when
    // slideDirection is 1. The sprites and all three panels get the same offset so they move
    // together.
    int offset = 220 * slideOffset / 600 + slideDirection * 220;
    this.setOrigin(offset, 0);
    headerPanel.setOffset(offset, 0);
    itemPanel.setOffset(offset, 0);
    detailPanel.setOffset(offset, 0);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    headerPanel.paint(g);

    // The detail panel and item panel share the area below the header, so only one is drawn.
    if (menuState == 4)
    {
      detailPanel.paint(g);
    }
    else
    {
      itemPanel.paint(g);
    }
  }

  public void update()
  {
    // States 1, 3 and 5 take no input; their slides run in onShow.
    switch (menuState)
    {
      case 0:
        this.handleMainInput();
        break;
      case 2:
        this.handleShopInput();
        break;
      case 4:
        this.handleConfirmInput();
        break;
    }
  }

  private void handleMainInput()
  {
    int pressed = 0;

    if (input.checkCondition(13))
    {
      pressed = 1;
    }

    if (pressed != 0)
    {
      menuState = 1;
      // Leaving the summary restores the item-menu piece count before the slide in.
      this.count = mainReturn;
    }
  }

  private void handleShopInput()
  {
    int back = 0;
    int exit = 0;
    int select = 0;

    // The checks form an else chain, so at most one action is taken per update, in the order back,
    // exit, select, move.
    if (input.checkCondition(12))
    {
      back = 1;
    }
    else
    {
      if (input.checkCondition(13))
      {
        exit = 1;
      }
      else
      {
        if (input.checkCondition(18))
        {
          select = 1;
        }
        else
        {
          boolean moved = false;
          if (input.checkCondition(15))
          {
            // A move is applied only when it stays inside the 2x2 grid, so pressing toward an edge
            // leaves the selection and cursor unchanged.
            if (selectedItem == 1 || selectedItem == 3)
            {
              moved = true;
              --selectedItem;
            }
          }
          else
          {
            if (input.checkCondition(16))
            {
              if (selectedItem == 0 || selectedItem == 2)
              {
                moved = true;
                ++selectedItem;
              }
            }
            else
            {
              if (input.checkCondition(14))
              {
                if (selectedItem == 2 || selectedItem == 3)
                {
                  moved = true;
                  selectedItem -= 2;
                }
              }
              else
              {
                if (input.checkCondition(17))
                {
                  if (selectedItem == 0 || selectedItem == 1)
                  {
                    moved = true;
                    selectedItem += 2;
                  }
                }
              }
            }
          }

          if (moved)
          {
            // The cursor piece is moved only on a real move, to the selected cell's stored x and
            // y.
            this.setPieceOffset(3, itemCoords[selectedItem * 5], itemCoords[1 + selectedItem * 5]);
          }
        }
      }
    }
    if (back != 0)
    {
      menuState = 3;
    }
    else
    {
      if (exit != 0)
      {
        menuState = 5;
        // Pieces 4 and 5 switch to frame 2 while leaving; state 5's end, or a return from the
        // detail view, resets them to frames 3 and 0.
        this.setPieceFrame(4, 2);
        this.setPieceFrame(5, 2);
        slideDirection = 1;
        slideOffset = 0;
      }
      else
      {
        if (select != 0)
        {
          this.setPieceFrame(7, 21 + selectedItem);
          detailPanel.layoutTextBox(context.frameInfo.getString(54 + selectedItem), detailCoords[10], detailCoords[11], detailCoords[12], detailCoords[13]);

          int[] levels = new int[] {GameplayScreen.extraSlots, GameplayScreen.difficulty, GameplayScreen.bonusMultiplier, GameplayScreen.handicap};

          // Funds are recomputed here rather than trusted from the last refresh, since
          // GameplayScreen values can change in between.
          money = GameplayScreen.totalScore + GameplayScreen.gainedCoins - GameplayScreen.lostCoins;
          detailPanel.setItemText(4, "$" + money);
          if (levels[selectedItem] == 4)
          {
            detailPanel.setItemText(0, (context.frameInfo.getString(52)));
            detailPanel.setItemText(2, "----");
          }
          else
          {
            detailPanel.setItemText(0, (context.frameInfo.getString(51)) + " " + (levels[selectedItem] + 1) + " > " + (levels[selectedItem] + 2));
            detailPanel.setItemText(2, "$" + prices[selectedItem][levels[selectedItem]]);
          }

          // Each detail view opens locked, with the cancel piece in the [20..21] slot; piece 9
          // shows frame 15 when the upgrade is affordable and not maxed, and frame 20 otherwise.
          buyLocked = 1;
          this.setPieceFrame(8, 5);
          this.setPieceOffset(8, detailCoords[20], detailCoords[21]);
          if (levels[selectedItem] != 4 && money >= prices[selectedItem][levels[selectedItem]])
          {
            this.setPieceFrame(9, 15);
            this.setPieceOffset(9, detailCoords[15], detailCoords[16]);
          }
          else
          {
            this.setPieceFrame(9, 20);
            this.setPieceOffset(9, detailCoords[15], detailCoords[16]);
          }

          this.setPieceFrame(4, 2);
          this.setPieceFrame(5, 2);
          // Restores the piece count captured after pieces 6 to 9 were added, then hands input to
          // handleConfirmInput.
          this.count = confirmReturn;
          menuState = 4;
        }
      }
    }
  }

  private void handleConfirmInput()
  {
    // Rebuilt on each call from the static fields, so a purchase made on an earlier call is
    // already reflected.
    int[] levels = new int[] {GameplayScreen.extraSlots, GameplayScreen.difficulty, GameplayScreen.bonusMultiplier, GameplayScreen.handicap};
    if (input.checkCondition(15))
    {
      // Arming is only possible when the upgrade is not maxed and funds cover the price; it swaps
      // which piece sits in which slot.
      if (levels[selectedItem] != 4 && money >= prices[selectedItem][levels[selectedItem]])
      {
        buyLocked = 0;
        this.setPieceFrame(8, 4);
        this.setPieceOffset(8, detailCoords[15], detailCoords[16]);
        this.setPieceFrame(9, 19);
        this.setPieceOffset(9, detailCoords[20], detailCoords[21]);
      }
    }
    else
    {
      if (input.checkCondition(16))
      {
        // Disarming requires the same conditions plus an armed state, restoring the layout set up
        // in handleShopInput.
        if (levels[selectedItem] != 4 && money >= prices[selectedItem][levels[selectedItem]] && buyLocked == 0)
        {
          buyLocked = 1;
          this.setPieceFrame(8, 5);
          this.setPieceOffset(8, detailCoords[20], detailCoords[21]);
          this.setPieceFrame(9, 15);
          this.setPieceOffset(9, detailCoords[15], detailCoords[16]);
        }
      }
      else
      {
        if (input.checkCondition(18))
        {
          if (buyLocked == 0)
          {
            // The price is read with the level from before the increment. Example: level 0 of any
            // item costs 3000, after which the next detail view quotes 5000.
            GameplayScreen.totalScore -= prices[selectedItem][levels[selectedItem]];
            switch (selectedItem)
            {
              case 0:
                ++GameplayScreen.extraSlots;
                break;
              case 1:
                ++GameplayScreen.difficulty;
                break;
              case 2:
                ++GameplayScreen.bonusMultiplier;
                break;
              case 3:
                ++GameplayScreen.handicap;
                break;
            }

            // Only the local copy is bumped, to build the new label; the static field was already
            // raised by the switch above.
            ++levels[selectedItem];
            if (levels[selectedItem] == 4)
            {
              itemPanel.setItemText(selectedItem + 1, (context.frameInfo.getString(52)));
            }
            else
            {
              itemPanel.setItemText(selectedItem + 1, (context.frameInfo.getString(51)) + " " + (levels[selectedItem] + 1));
            }
            refreshHeader();
          }

          // A confirm returns to the item list whether or not anything was bought.
          this.setPieceFrame(4, 3);
          this.setPieceFrame(5, 0);
          this.count = mainReturn;
          menuState = 2;
        }
      }
    }
  }

  public void onShow()
  {
    super.onShow();

    switch (menuState)
    {
      // Each branch advances one step per frame and changes state only once the clamped end value
      // is reached.
      case 1:
        this.slideIn();
        if (slideOffset == 600)
        {
          menuState = 2;
        }
        break;
      case 3:
        this.slideOut();
        if (slideOffset == 0)
        {
          menuState = 0;
        }
        break;
      case 5:
        this.slideIn();
        if (slideOffset == 600)
        {
          this.setPieceFrame(4, 3);
          this.setPieceFrame(5, 0);
          menuState = 0;
          // The exit slide reaches 600 with slideDirection 1, so the shop sits 440 pixels off; the
          // flags are reset for the next visit, and pendingAdvance is set for GameplayScreen to
          // act on.
          GameplayScreen.pendingAdvance = true;
          slideDirection = 0;
        }
        break;
    }

  }

  public void onHide()
  {
    super.onHide();
    // Null checks let onHide run more than once without touching released panels.
    if (headerPanel != null)
    {
      headerPanel.onHide();
      headerPanel = null;
    }

    if (itemPanel != null)
    {
      itemPanel.onHide();
      itemPanel = null;
    }

    if (detailPanel != null)
    {
      detailPanel.onHide();
      detailPanel = null;
    }

  }
}
