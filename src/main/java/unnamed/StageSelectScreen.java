/*
 * Shows a paged list of stage entries, four rows per page, each with level icons, a number and a
 * name, and lets touch input turn pages or close the screen. The constructor builds the layout and
 * a Group for the row texts; refreshItems then sets frames and texts for the current page. update
 * maps a touch to close, previous or next page and refreshes only when the page changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StageSelectScreen extends Actor {
  private Group menu;
  private InputState input = InputState.getInstance();
  private int stageIndex;
  private int page;
  private int[][] cursors = new int[2][5];
  private int savedMode;
  private KeyChecker keys = KeyChecker.getInstance();
  private int extraStages;
  
  public StageSelectScreen() {
    computeStageIndex();
    page = 0;
    setBackground(29);
    addButton(3085, 3078, 0, 200, 120);
    addButton(3085, 3078, 0, 200, 120);
    setLayer(1);
    readRect(0, rect, 2);
    cursors[0] = rect;
    input.setDragBounds( cursors[0]);
    addLabel(3085, 3078, 1, rect[0], rect[1]);
    readRect(1, rect, 2);
    cursors[1] = rect;
    input.setPressBounds( cursors[1]);
    addLabel(3085, 3078, 1, rect[0] + rect[2], rect[1]);
    setLayer(3);
    readRect(0, rect, 0);
    addButton(3085, 3078, 1, rect[0], rect[1]);
    readRect(0, rect, 1);
    addButton(3085, 3078, 1, rect[0], rect[1]);
    readRect(1, rect, 0);
    addButton(3085, 3078, 1, rect[0], rect[1]);
    readRect(1, rect, 1);
    addButton(3085, 3078, 1, rect[0], rect[1]);
    menu = new Group();
    menu.setStyle( 11);
    setFrame(0, 8);
    setFrame(1, 6);
    // Each of the four rows gets four level icons, a number button and a text label, and starts in
    // the empty frame 3.
    for (int i = 0; i < 4; ++i) {
      rect = getRect(4 + i);
      for (int j = 0; j < 4; ++j) {
        addButton(7197, 7182, 9,  rect[0 + j * 5] + (rect[2 + j * 5] / 2),  rect[1 + j * 5] + (rect[3 + j * 5] / 2));
      } 
      addButton(8208, 8199, 0,  rect[25] + (rect[27] / 2),  rect[26] + (rect[28] / 2));
      menu.setLabel("", rect[20], rect[21], rect[22], rect[23]);
      menu.setImageState(i, 1);
      menu.setChecked(i, true);
      setFrame(4 + i, 3);
    } 
    addLabel(4108, 4101, 1, 200 + getCount(1), 0);
    int[] labels = new int[4];
    labels[1] = 58;
    labels[2] = 59;
    labels[3] = 60;
    char[] letters = {'A', 'B', 'C'};
    for (int i = 0; i < 7; ++i) {
      if (i == 0) {
        readRect(0, rect, i);
        menu.setIconRect(labels[i], rect[0], rect[1], rect[2], rect[3]);
        menu.setImageState(i + 4, 0);
        continue;
      }
      if (i < 4) {
        readRect(0, rect, i);
        menu.setIconAt(labels[i], rect[0], rect[1]);
        menu.setImageState(i + 4, 1);
        continue;
      }
      readRect(0, rect, i + 2);
      menu.setLabel("" + letters[i - 4], rect[0], rect[1], rect[2], rect[3]);
      menu.setImageState(i + 4, 0);
    } 
      
    refreshItems();
    // Remembered so that setFocused(false) can restore the state in use before focus.
    savedMode = state;
  }
  
  public void computeStageIndex() {
    stageIndex = Settings2.baseStages + Settings2.bonusStages;
    // Keeps stageIndex at most 29: with 25 base and bonus stages and 10 extra, 35 reaches 30, so
    // only 4 extra are added and stageIndex becomes 29.
    if (stageIndex + Settings2.extraCount >= 30) {
      extraStages = 30 - stageIndex - 1;
    } else {
      extraStages = Settings2.extraCount;
    } 
    stageIndex += extraStages;
  }
  
  public void setFocused(boolean focused) {
    if (focused) {
        setFrame(0, 7);
        state = 2;
    } else {
        setFrame(0, 8);
        menu.setPanelImage( 12);
        state = savedMode;
        page = 0;
        refreshItems();
    } 
    menu.setEnabled(!focused);
  }
  
  public void refreshItems() {
    for (int i = 0; i < 4; ++i) {
      // Rows map to items page * 4 + i - 2, so page 0 shows two header rows (items -2 and -1)
      // followed by items 0 and 1, and page 1 shows items 2 to 5.
      int item = page * 4 + i - 2;
      if (item >= 0 && item < StageData.stageSizes[stageIndex]) {
        // Frame 1 marks an item that the previous stage index also had, and frame 2 marks one that
        // is new at this index.
        if (stageIndex != 0 && (StageData.stageSizes[stageIndex] <= StageData.stageSizes[stageIndex - 1] || item < StageData.stageSizes[stageIndex - 1])) {
            setFrame(4 + i, 1);
        } else {
            setFrame(4 + i, 2);
        } 
        // Level slots beyond the item's level list show frame 9, and the fifth slot shows the item
        // number counted from 1.
        for (int j = 0; j < 4; ++j) {
          if (j < Settings2.stageLevels[item].length) {
            setFrame(8 + i * 5 + j, Settings2.stageLevels[item][j]);
            continue;
          } 
          setFrame(8 + i * 5 + j, 9);
        } 
        setFrame(8 + i * 5 + 4, item + 1);
        menu.setItemText(i, new StringBuffer().append("$").append(StageData.stageNames[item]).toString());
        continue;
      } 
      // Item -1 lays out rows 0 and 1 together as one header. It runs after row 0 was blanked as
      // item -2, so it overwrites that row.
      if (item == -1) {
        setFrame(4, 2);
        setFrame(5, 3);
        for (int j = 0; j < 4; ++j) {
          if (j < Settings2.stageLevels[5].length) {
            setFrame(8 + j, Settings2.stageLevels[5][j]);
            continue;
          } 
          setFrame(8 + j, 9);
        } 
        for (int j = 0; j < 4; ++j) {
          setFrame(13 + j, 9);
        }
        setFrame(12, 6);
        setFrame(17, 0);
        menu.setItemText(0, "$XXX");
        menu.setItemText(1, "");
        continue;
      } 
      setFrame(4 + i, 3);
      for (int j = 0; j < 4; ++j) {
        setFrame(8 + i * 5 + j, 9);
      }
      setFrame(8 + i * 5 + 4, 0);
      menu.setItemText(i, "");
    } 
    if (page == 0) {
        setFrame(0, 8);
        setFrame(2, 0);
        menu.setPanelImage( 11);
    } else {
        setFrame(0, 5);
        setFrame(2, 1);
        menu.setPanelImage( 4);
    } 
    // Frame 3 shows that a next page exists: with 6 items, page 0 has one (2 < 6) and page 1 does
    // not (6 < 6 fails).
    if ((page + 1) * 4 - 2 < StageData.stageSizes[stageIndex]) {
        setFrame(3, 1);
    } else {
        setFrame(3, 0);
    } 
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    if (menu != null && menu.isVisible())
      menu.paint(g); 
  }
  
  public void update() {
    clearFrame();
    boolean moveLeft = false;
    boolean moveRight = false;
    boolean select = false;
    boolean pageChanged = false;
    if (input.pressed[0]) {
      rect[0] = input.getTouchX(0);
      rect[1] = input.getTouchY(0);
      rect[2] = 1;
      rect[3] = 1;
      // Hit tests are tried in order, so a touch on the close area wins over the page arrows.
      if (hitTest(28, 0, rect)) {
        Settings2.subScreenOpen = false;
      } else if (hitTest(0, 4, rect)) {
        moveLeft = true;
      } else if (hitTest(1, 2, rect)) {
        moveRight = true;
      } 
    } 
    if (moveLeft) {
      if (page > 0) {
        --page;
        pageChanged = true;
      } 
    } else if (moveRight) {
      // Uses the same next-page test as refreshItems, so the right arrow advances only when that
      // indicator is lit.
      if ((page + 1) * 4 - 2 < StageData.stageSizes[stageIndex]) {
        ++page;
        pageChanged = true;
      } 
    } else if (select) {
      Settings2.subScreenOpen = false;
    } 
    if (pageChanged)
      refreshItems(); 
  }
  
  public void dispose() {
    super.dispose();
    if (menu != null) {
      // The menu is nulled after release so that paint skips it.
      menu.release();
      menu = null;
    } 
  }
}
