/*
 * Drives a touch-driven front-end screen of sliding pages: an option page with two buttons, a main
 * list menu, a submenu, and text, score and exit panels. runIntro and runMenuIntro are called
 * repeatedly, one step per call, to build the actor and scene sprites. buildMenu then creates the
 * label panel and the list menu and calls initState, after which update runs a state machine on
 * the static state field each frame. Touch handlers change state, and the sliding states move
 * scene, pages and menu together through applyOffset until slidePos reaches 0 or 600. buildPage
 * swaps out the panel named by the current state, so callers set the new state only after calling
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScene extends BaseScreen {
  
  /**
   * Current step of the update state machine; being static it outlives each instance, and the
   * constructor only overwrites it for the four known caller ids.
   */
  public static int state;
  public static int trackIndex;
  /**
   * Index 0 or 1 of the last tapped option button; runMenuIntro resets it to -1.
   */
  public static int choiceIndex;
  /**
   * Main-menu scroll position, saved when an entry is confirmed and restored when buildPage(0) or
   * the submenu's entry 17 rebuilds the menu; runMenuIntro resets it to -1 and 0.
   */
  public static int savedX;
  public static int savedY;
  /**
   * Submenu scroll position, saved by handleStartTouch on every confirm and restored when entry 30
   * reopens the submenu; entry 17 clears it to 0.
   */
  public static int scrollX;
  public static int scrollY;
  
  /**
   * Slide progress, clamped to 0..600 by slideBack and slideForward; applyOffset turns it into the
   * page offset.
   */
  private int slidePos;
  /**
   * Is 0 or 1 in this class; each unit adds 400 to the offset applyOffset computes.
   */
  private int slideDir;
  /**
   * -1 until runMenuIntro measures element 4; the spacing in later intro steps depends on it being
   * set first.
   */
  private int itemWidth = -1;
  /**
   * A quarter of the measured item height; handleOptionTouch raises a tapped button by half of
   * this.
   */
  private int quarterHeight;
  /**
   * True when entered from caller 6 or 7; the first confirm on the option page then goes to state
   * 3 and clears it, later confirms go to state 9.
   */
  private boolean fromMenu;
  
  private Actor scene;
  private MenuList menu;
  private TextMenu textPanel;
  private TextMenu optionPanel;
  
  protected InputState input;
  protected KeyChecker keys;
  
  /**
   * Shared save record that handleOptionTouch commits after storing the sound choice.
   */
  private SaveData data = (SaveData) Assets.saveData;

  public GameScene(int from) {
    
    Engine.setFrameRate(40);
    
    // the caller's screen id decides the starting state
    switch (from) {
      // Ids other than 1, 6, 7 and 13 leave fromMenu false and state at whatever value it already
      // held.
      case 1:
        fromMenu = false;
        state = 4;
        break;
      case 6:
        fromMenu = true;
        state = 2;
        break;
      case 7:
        fromMenu = true;
        state = 0;
        break;
      case 13:
        fromMenu = false;
        state = 11;
        break;
    }
    
  }

  /**
   * Builds the title actor one step per call: step 0 creates and initialises it and jumps to 8,
   * then each call performs the case for introStep and decrements it, so the parts are placed in
   * the order 8 down to 1, with a repaint requested after every step; values outside 0..8 only
   * count down.
   */
  public void runIntro() {
    
    switch (introStep) {
      case 0:
        actor = new Actor();
        actor.init(7);
        actor.setAnimation(0);
        actor.setVisible(true);
        introStep = 8;
        Engine.requestRepaint();
        break;
        
      case 1: {
        actor.setFrame(4, 3);
        // Step 1 is the last build step, so the actor is handed to setActive only once all its
        // parts are placed.
        setActive(actor);
        introStep--;
        Engine.requestRepaint();
        break;
      }

      case 2: {
        actor.place(4103, 4096, 0, 200 + actor.getWidth(4) / 2, actor.getY(4));
        actor.setDelay(6);
        introStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 3: {
        actor.place(4103, 4096, 0, 200 - actor.getWidth(4) / 2, actor.getY(4));
        introStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 4: {
        actor.place(3083, 3076, 2, 200, 240 - actor.getHeight(2) / 4);
        introStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 5: {
        actor.setFlags(2050);
        actor.moveTo(3, 200, 0);
        introStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 6: {
        actor.place(8201, 8192, 3, 200, 120);
        actor.moveTo(2, 200, actor.getY(1));
        introStep--;
        Engine.requestRepaint();
        break;
      }

      case 7: {
        actor.place(8201, 8192, 0, 0, 0);
        actor.moveTo(1, 200, 120 + actor.getHeight(1));
        introStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 8: {
        actor.place(3082, 3075, 0, 200, 120);
        introStep--;
        Engine.requestRepaint();
        break;
      }

      default:
        introStep--;
        Engine.requestRepaint();
        break;
        
    }
    
  }

  public void paint(Graphics g) {
    
  }

  /**
   * Builds the scene sprites the same way: step 0 creates the scene and jumps to 31, and each
   * later call handles menuIntroStep and counts down, so the cases run from 31 to 1. Several cases
   * read getCount() and derive element indexes, frames and x positions from it.
   */
  public void runMenuIntro() {
    
    switch (menuIntroStep) {
      case 0:
        scene = new Actor();
        scene.init(31);
        menuIntroStep = 31;
        Engine.requestRepaint();
        break;
        
      case 1:
      case 2:
      case 3:
      case 4:
      case 5: {
        int i = scene.getCount();
        // Reuses the x of element i - 5 with frame i - 25.
        scene.place(3084, 3077, i - 25, scene.getX(i - 5), actor.getY(1));
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }

      case 6:
      case 7:
      case 8:
      case 9:
      case 10: {
        int i = scene.getCount();
        // For i from 21 to 25 the x runs 1000 - 2w, 1000 - w, 1000, 1000 + w, 1000 + 2w (w =
        // itemWidth): five items one width apart around 1000, 400 right of the 600 centre of steps
        // 14 to 16.
        scene.place(3084, 3077, 0, 1000 - itemWidth * 2 + (i - 21) * itemWidth, actor.getY(1));
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }

      case 11: {
        scene.spawn(4107, 4100, 0, 0, 0);
        setActive(scene);
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }

      case 12:
      case 13: {
        int i = scene.getCount();
        // Copies the position of element i - 2 with frame i - 18.
        scene.place(3080, 3073, i - 18, scene.getX(i - 2), scene.getY(i - 2));
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 14: 
      case 15: {
        scene.place(3084, 3077, 0, 0, 0);
        int i = scene.getCount();
        // i is read after place, so i - 1 is the element just placed; i = 17 gives x 600 - w and i
        // = 18 gives 600 + w, two items two widths apart around 600.
        scene.moveTo(i - 1, 600 - itemWidth + (i - 17) * itemWidth * 2, actor.getY(1));
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 16: {
        scene.place(4104, 4097, 25, 600, 120);
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }

      case 17: {
        scene.spawn(4107, 4100, 0, 0, 0);
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }

      case 18:
      case 19:
      case 20:
      case 21:
      case 22: {
        int i = scene.getCount();
        // Copies the position of element i - 5 with frame i - 9.
        scene.place(3081, 3074, i - 9, scene.getX(i - 5), scene.getY(i - 5));
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }

      case 23:
      case 24:
      case 25:
      case 26:
      case 27: {
        scene.place(3084, 3077, 0, 0, 0);
        int i = scene.getCount();
        // measure the item once, on the first pass
        if (itemWidth == -1) {
          // Step 27 runs first in this group, so its pass fills itemWidth and quarterHeight from
          // element 4's rect before steps 14, 15 and 6 to 10 use them.
          scene.getRect(4, rect, 0);
          itemWidth = rect[2];
          quarterHeight = rect[3] / 4;
        }
        // i is read after place, so i - 1 is the new element; for i from 5 to 9 x runs 200 - 2w up
        // to 200 + 2w, five items one width apart around 200.
        scene.moveTo(i - 1, 200 - itemWidth * 2 + (i - 5) * itemWidth, actor.getY(1));
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 28: {
        scene.place(4104, 4097, 25, 200, 120);
        menuIntroStep--;
        Engine.requestRepaint();
        break;
      }
      
      case 29: {
        scene.place(8209, 8200, 0, scene.getX(1) + scene.getWidth(1), actor.getY(1));
        menuIntroStep--;
        Engine.requestRepaint();
        // Clears the saved main-menu scroll so the menu built after this intro starts from savedX
        // -1 and savedY 0.
        savedX = -1;
        savedY = 0;
        scrollY = 0;
        break;
      }
      
      case 30: {
        scene.place(8209, 8200, 0, scene.getX(0) + scene.getWidth(0), actor.getY(1));
        menuIntroStep--;
        Engine.requestRepaint();
        choiceIndex = -1;
        break;
      }
      
      case 31: {
        scene.place(8209, 8200, 0, 200, actor.getY(1));
        menuIntroStep--;
        Engine.requestRepaint();
        trackIndex = -1;
        break;
      }
      
      default:
        menuIntroStep--;
        Engine.requestRepaint();
        break;
    }
    
  }

  /**
   * Creates the label panel and the main list menu from the rects of scene elements 3 and 15, so
   * runMenuIntro must have built the scene first; ends by calling initState.
   */
  public void buildMenu() {
    
    pages = new LabelPanel();
    pages.setSprites(2);

    scene.getRect(3, rect, 0);
    pages.addLabel(Strings.getString(1), rect[0], rect[1], rect[2], rect[3]);

    scene.getRect(15, rect, 0);
    pages.addLabel(Strings.getString(31), rect[0], rect[1], rect[2], rect[3]);

    menu = new MenuList();
    menu.setSprites(3083, 3076);
    // The list area is 400 wide at x 800, half the height of actor element 2, and ends at y 240; a
    // 100-high element gives height 50 and top 190.
    rect[0] = 800;
    rect[2] = 400;
    rect[3] = actor.getHeight(2) / 2;
    rect[1] = 240 - rect[3];
    menu.setArea(rect[0], rect[1], rect[2], rect[3]);
    // Entry 23 is listed first only when a saved game exists, so the array holds 7 ids, or 6
    // without it; i ends equal to n either way.
    int n = (SaveData.noSavedGame) ? 6 : 7;
    int i = 0;
    int[] items = new int[n];
    if (!SaveData.noSavedGame) items[i++] = 23;
    items[i++] = 21;
    items[i++] = 31;
    items[i++] = 38;
    items[i++] = 61;
    items[i++] = 25;
    items[i++] = 39;
    menu.setItemCount(items.length);
    menu.setItems(items);
    menu.layout();
    
    setActive(pages);
    setActive(menu);
    
    initState();
    
  }

  /**
   * Fetches the input singletons, sets up the renderer and places the pages for the starting
   * state: state 0 gives offset 0, state 2 gives 400, and states 4 and 11 start fully slid at 800.
   */
  private void initState() {
    
    input = InputState.getInstance();
    keys = KeyChecker.getInstance();
    
    initRenderer();
    
    switch (state) {
      case 0: {
        actor.setMode(3);
        slidePos = 0;
        slideDir = 0;
        applyOffset(1);
        break;
      }
      
      case 2: {
        actor.setMode(3);
        slidePos = 0;
        slideDir = 1;
        applyOffset(1);
        break;
      }
      
      case 4:
      case 11: {
        slidePos = 600;
        slideDir = 1;
        applyOffset(1);
        actor.setMode(7);
        menu.setActive(true);
        // textPanel does not exist yet, so state is set to 4 for the call: buildPage then releases
        // the menu and fills its slot with the score page, and state goes back to 11 so update
        // routes input to handleTextTouch.
        if (state == 11) {
          state = 4;
          buildPage(3);
          state = 11;
          actor.setMode(3);
        }
        break;
      }
      
    }

  }
  
  /**
   * Replaces the panel of the current state with a new one of the given type: 0 main menu, 1 text
   * page, 2 two-item exit panel, 3 score page. The selection or index read from the outgoing panel
   * becomes the new panel's index and its slot in panels.
   */
  private void buildPage(int type) {
    
    int choice = -1;
    
    // release the panel of the current state and keep its slot
    switch (state) {
      case 4:
        choice = menu.getSelected();
        menu.dispose();
        break;
        
      case 11:
        choice = textPanel.getSelected();
        textPanel.dispose();
        break;

      case 12:
        choice = textPanel.getSelected();
        textPanel.dispose();
        break;
      
      case 13:
        choice = optionPanel.getSelected();
        optionPanel.dispose();
        break;
    }
    
    switch (type) {
      case 0:
        // Rebuilt as in buildMenu, then scrolled back to the saved main-menu position and placed
        // at x 800.
        menu = new MenuList();
        menu.setSelected(choice);
        menu.setSprites(3083, 3076);
        rect[0] = 800;
        rect[2] = 400;
        rect[3] = actor.getHeight(2) / 2;
        rect[1] = 240 - rect[3];
        menu.setArea(rect[0], rect[1], rect[2], rect[3]);
        int n = (SaveData.noSavedGame) ? 6 : 7;
        int i = 0;
        int[] items = new int[n];
        if (!SaveData.noSavedGame) items[i++] = 23;
        items[i++] = 21;
        items[i++] = 31;
        items[i++] = 38;
        items[i++] = 61;
        items[i++] = 25;
        items[i++] = 39;
        menu.setItemCount(items.length);
        menu.setItems(items);
        menu.layout();
        menu.setActive(true);
        menu.setScrollX(savedX);
        menu.setScrollY(savedY);
        menu.setPosition(800, 0);
        panels[choice] = menu;
        break;
        
      case 1:
        textPanel = new TextMenu();
        textPanel.setIndex(choice);
        textPanel.setRows(1);
        textPanel.addItem(25, 0, 0);
        textPanel.setPadding(4104, 4097);
        textPanel.setMargin(3079, 3072);
        textPanel.setFont(0);
        textPanel.setMaxLines(1);
        // Joins three string-table entries and an inline literal over line breaks, with a blank
        // line before the last entry.
        textPanel.setText(Strings.getString(32) + "\n" + Strings.getString(33) + "1.85.30" + "\n\n" + Strings.getString(44));
        // Item 16 is the one handleTextTouch answers by returning to the main menu.
        int[] aboutItems = {16};
        textPanel.setItemCount(aboutItems.length);
        textPanel.setItems(aboutItems);
        textPanel.layout();
        textPanel.setActive(true);
        textPanel.setCentered(true);
        textPanel.setColor(0x985830);
        panels[choice] = textPanel;
        break;
        
      case 2:
        optionPanel = new TextMenu();
        optionPanel.setIndex(choice);
        optionPanel.setPadding(4104, 4097);
        optionPanel.setMargin(4104, 4097);
        optionPanel.setRows(2);
        optionPanel.addItem(Strings.getString(27), 0, 0);
        optionPanel.addItem(Strings.getString(8), 0, 0);
        optionPanel.setGap(1, 1);
        optionPanel.setFont(26);
        optionPanel.setMaxLines(1);
        optionPanel.setText(Strings.getString(0));
        // handleOptionListTouch vibrates on 15 and returns to the main menu on 16.
        int[] exitItems = {15, 16};
        optionPanel.setItemCount(exitItems.length);
        optionPanel.setItems(exitItems);
        optionPanel.layout();
        optionPanel.setActive(true);
        panels[choice] = optionPanel;
        break;
        
      case 3:
        textPanel = new TextMenu();
        textPanel.setIndex(choice);
        textPanel.setRows(2);
        textPanel.addItem(61, 0, 0);
        // A negative best score is shown as a row of dashes, otherwise as its decimal text.
        if (SaveData.bestScore < 0) {
          textPanel.addItem("------", 0, 0);
        } else {
          textPanel.addItem(SaveData.bestScore + "", 0, 0);
        }
        textPanel.setPadding(4104, 4097);
        textPanel.setMargin(4104, 4097);
        textPanel.setFont(28);
        textPanel.setMaxLines(1);
        textPanel.setText("");
        int[] scoreItems = {16};
        textPanel.setItemCount(scoreItems.length);
        textPanel.setItems(scoreItems);
        textPanel.layout();
        textPanel.setActive(true);
        textPanel.setCentered(true);
        panels[choice] = textPanel;
        break;
      
      default:
        break;
    }
    
  }

  /**
   * Gives the renderer a one-entry colour list and a one-entry table holding a single zero, then
   * enables it; handleOptionTouch later starts or stops it.
   */
  private void initRenderer() {
    
    int[] trackIds = { 0x5400 };
    Renderer.setColors(trackIds);
    
    int[][] trackOptions = { new int[1] };
    Renderer.setTables(trackOptions);
    
    Renderer.setEnabled(true);
    
  }

  /**
   * Moves slidePos back by slideStep, clamped at 0, so the equality test in update is reached even
   * when slideStep does not divide 600.
   */
  private void slideBack(int factor) {
    
    slidePos -= slideStep;
    if (slidePos < 0) slidePos = 0;
    applyOffset(factor);
    
  }
  
  /**
   * Moves slidePos forward by slideStep, clamped at 600 for the same reason as slideBack.
   */
  private void slideForward(int factor) {
    
    slidePos += slideStep;
    if (slidePos >= 600) slidePos = 600;
    applyOffset(factor);
    
  }

  /**
   * Maps slidePos 0..600 linearly onto 0..400 times factor, adds 400 per slideDir unit, and moves
   * scene, pages and menu by that amount. Example: slidePos 300, factor 2, slideDir 0 gives 400 *
   * 600 / 600 = 400; slidePos 600, factor 1, slideDir 1 gives 800. Multiplying before dividing
   * keeps the integer division exact at the ends.
   */
  private void applyOffset(int factor) {
    int dx = (400 * (slidePos * factor) / 600) + (slideDir * 400);
    scene.setPosition(dx, 0);
    pages.setPosition(dx, 0);
    menu.setPosition(dx, 0);
  }
  
  private void idleStep() {
    
  }
  
  /**
   * Handles the option page in state 2: a tap over a button records it in choiceIndex and raises
   * it with its label, a press over it lowers both and confirms, and a touch elsewhere lowers each
   * missed button.
   */
  private void handleOptionTouch() {

    boolean confirmed = false;

    if (input.pressed[0] || input.tapped[0]) {
      
      for (int i = 0; i < 2; i++) {
        
        scene.getRect(16 + i, rect, 0);
        // The buttons lie around x 600; subtracting 400 shifts the hit box by one page step before
        // testing the pointer.
        rect[0] -= 400;
        if (input.hits(rect, 0)) {

          // tapped is checked first, so a frame with both flags counts as a tap.
          if (input.tapped[0]) {
            choiceIndex = i;
            scene.moveTo(16 + i, scene.getX(16 + i), actor.getY(1) - quarterHeight / 2);
            scene.moveTo(18 + i, scene.getX(18 + i), scene.getY(16 + i));
          } else if (input.pressed[0]) {
            scene.moveTo(16 + i, scene.getX(16 + i), actor.getY(1));
            scene.moveTo(18 + i, scene.getX(18 + i), actor.getY(1));
            confirmed = true;
          }
          
        } else {
          scene.moveTo(16 + i, scene.getX(16 + i), actor.getY(1));
          scene.moveTo(18 + i, scene.getX(18 + i), actor.getY(1));
        }

      }
      
    }
    
    if (confirmed) {

      // choiceIndex 0 starts the renderer with effect 0; any other value, including -1 when no
      // button was tapped, stops it.
      if (choiceIndex == 0) {
        Renderer.setEffect(0);
        Renderer.start();
      } else {
        Renderer.stop();
      }
      
      // States 3 and 9 both slide forward and then open the main menu; fromMenu only decides which
      // one is entered.
      if (fromMenu) {
        state = 3;
        fromMenu = false;
      } else {
        state = 9;
      }

      // The chosen index is stored as the sound setting and written with commit(0).
      SaveData.soundOff = choiceIndex;
      data.commit(0);

      // Starting at 0 with slideDir 1 makes the offset run from 400 to 800.
      slidePos = 0;
      slideDir = 1;
      
    }
    
  }

  /**
   * Handles the main menu in state 4: arrows 5 and 6 highlight on a tap and scroll on a press, and
   * a press on item area 4 confirms the selected entry, whose id picks the next screen or state.
   */
  private void handleMenuTouch() {
    
    boolean confirmed = false;
    int choice = -1;
    
    // Arrow frames are reset each call, so a highlight lasts only for the call that sees the tap.
    actor.setFrame(5, 0);
    actor.setFrame(6, 0);
    
    if (input.tapped[0] || input.pressed[0]) {

      // The pointer becomes a 1x1 rect for the actor hit tests.
      rect[0] = input.getPointerX(0);
      rect[1] = input.getPointerY(0);
      rect[2] = 1;
      rect[3] = 1;
      
      if (actor.hit(5, 3, rect)) {
        if (input.tapped[0]) {
          actor.setFrame(5, 1);
        } else {
          menu.scrollBack();
        }
      } else if (actor.hit(6, 3, rect)) {
        if (input.tapped[0]) {
          actor.setFrame(6, 1);
        } else {
          menu.scrollForward();
        }
      } else if (actor.hit(4, 0, rect) && input.pressed[0]) {
        menu.setScrollX(menu.getScrollY());
        choice = menu.getChoice();
        confirmed = true;
      }
      
    }
    
    if (confirmed) {

      // Saved so buildPage(0) and the submenu's entry 17 can restore the main menu's scroll.
      savedX = menu.getScrollX();
      savedY = menu.getScrollY();
      
      switch (choice) {
        
        case 21: {
          Settings.soundEnabled = false;
          // A new SaveData, not the data field, receives onMissing(1) and is written with
          // commit(1).
          SaveData data = new SaveData();
          data.onMissing(1);
          data.commit(1);
          screenManager.setScreen((short) 12);
          break;
        }
          
        case 23:
          screenManager.setScreen((short) 9);
          break;
          
        case 25:
          buildPage(1);
          state = 12;
          actor.setMode(3);
          break;

        case 30: {
          // Turns the same list into a submenu of 31, 1 and 17 and restores its scroll; state 5
          // then routes input to handleStartTouch.
          int[] items = new int[] {31, 1, 17};
          menu.setItemCount(items.length);
          menu.setItems(items);
          menu.setScrollX(scrollX);
          menu.setScrollY(scrollY);
          state = 5;
          break;
        }
          
        case 31:
          // State 8 slides the offset from 800 back to 400 and ends on the option page in state 2.
          state = 8;
          actor.setMode(3);
          slideDir = 1;
          slidePos = 600;
          break;
          
        case 38:
          Settings.soundEnabled = true;
          screenManager.setScreen((short) 12);
          break;
          
        case 39:
          // buildPage runs while state is still 4, so it releases the menu before state names the
          // new panel.
          buildPage(2);
          state = 13;
          actor.setMode(3);
          break;
          
        case 61:
          buildPage(3);
          state = 11;
          actor.setMode(3);
          break;
      }
      
    }
    
  }
  
  /**
   * Handles the submenu in state 5 with the same arrow and item hit tests as handleMenuTouch,
   * storing the submenu scroll on every confirm.
   */
  private void handleStartTouch() {
    
    boolean confirmed = false;
    
    actor.setFrame(5, 0);
    actor.setFrame(6, 0);
    
    if (input.tapped[0] || input.pressed[0]) {

      rect[0] = input.getPointerX(0);
      rect[1] = input.getPointerY(0);
      rect[2] = 1;
      rect[3] = 1;
      
      if (actor.hit(5, 3, rect)) {
        if (input.tapped[0]) {
          actor.setFrame(5, 1);
        } else {
          menu.scrollBack();
        }
      } else if (actor.hit(6, 3, rect)) {
        if (input.tapped[0]) {
          actor.setFrame(6, 1);
        } else {
          menu.scrollForward();
        }
      } else if (actor.hit(4, 0, rect) && input.pressed[0]) {
        menu.setScrollX(menu.getScrollY());
        menu.getChoice();
        confirmed = true;
      }
      
    }
    
    if (confirmed) {

      GameScene.scrollX = menu.getScrollX();
      GameScene.scrollY = menu.getScrollY();
      
      switch (menu.getChoice()) {
        
        case 1:
          // State 6 slides with factor 2 from offset 800 down to 0, then ends in state 0.
          state = 6;
          actor.setMode(3);
          slideDir = 0;
          slidePos = 600;
          break;
          
        case 17: {
          // Leaving the submenu clears its saved scroll and rebuilds the main list with entry 30
          // in place of 31, restoring the main-menu scroll.
          GameScene.scrollX = 0;
          GameScene.scrollY = 0;
          int n = (SaveData.noSavedGame) ? 6 : 7;
          int i = 0;
          int[] items = new int[n];
          if (!SaveData.noSavedGame) items[i++] = 23;
          items[i++] = 21;
          items[i++] = 30;
          items[i++] = 38;
          items[i++] = 61;
          items[i++] = 25;
          items[i++] = 39;
          menu.setItemCount(items.length);
          menu.setItems(items);
          menu.setScrollX(savedX);
          menu.setScrollY(savedY);
          state = 4;
          break;
        }
          
        case 31:
          state = 8;
          actor.setMode(3);
          slideDir = 1;
          slidePos = 600;
          break;
          
      }
      
    }
    
  }

  /**
   * Drives the text and score pages in states 11 and 12: a press picks an item, actions 14 and 17
   * move the selection, and item 16 rebuilds the main menu in state 4.
   */
  private void handleTextTouch() {
    
    int choice = -1;
    
    if (input.pressed[0]) {
      choice = textPanel.pick();
    }
    
    // Key moves run before the switch, so they act on the panel before a picked 16 replaces it.
    if (keys.isActionPressed(14)) {
      textPanel.moveUp();
    } else if (keys.isActionPressed(17)) {
      textPanel.moveDown();
    }

    switch (choice) {
      case 16: {
        buildPage(0);
        state = 4;
        actor.setMode(7);
        break;
      }
    }
    
  }

  /**
   * Drives the exit panel in state 13: item 15 calls Haptics.vibrate(3) and keeps the panel, item
   * 16 returns to the main menu.
   */
  private void handleOptionListTouch() {

    int choice = -1;
    
    if (input.pressed[0]) {
      choice = optionPanel.pick();
    }
    
    switch (choice) {
    
      case 15:
        Haptics.vibrate(3);
        break;
        
      case 16:
        buildPage(0);
        state = 4;
        actor.setMode(7);
        break;
        
    }
    
  }

  /**
   * Runs one frame of the state machine after the base update, skipping it while paused. Sliding
   * states 1, 3, 6, 7, 8 and 9 move slidePos each frame and switch once it reaches 0 or 600;
   * states 2, 4, 5, 11, 12 and 13 hand input to their handler, and other values do nothing.
   */
  public void update() {
    
    super.update();
    if (paused) return;
    
    switch (state) {
      
      case 0: {
        idleStep();
        break;
      }

      case 1: {
        slideForward(1);
        if (slidePos == 600) {
          state = 2;
        }
        break;
      }

      case 2: {
        handleOptionTouch();
        break;
      }
      
      // States 3 and 9 are identical; handleOptionTouch chooses between them by fromMenu.
      case 3: {
        slideForward(1);
        if (slidePos == 600) {
          menu.setActive(true);
          state = 4;
          actor.setMode(7);
        }
        break;
      }
      
      case 4: {
        handleMenuTouch();
        break;
      }
      
      case 5: {
        handleStartTouch();
        break;
      }

      case 6: {
        slideBack(2);
        if (slidePos == 0) {
          menu.setActive(false);
          state = 0;
        }
        break;
      }

      case 7: {
        slideForward(2);
        if (slidePos == 600) {
          menu.setActive(true);
          state = 5;
          actor.setMode(7);
          slideDir = 1;
        }
        break;
      }

      case 8: {
        slideBack(1);
        if (slidePos == 0) {
          menu.setActive(false);
          state = 2;
        }
        break;
      }

      case 9: {
        slideForward(1);
        if (slidePos == 600) {
          menu.setActive(true);
          state = 4;
          actor.setMode(7);
        }
        break;
      }

      case 11:
      case 12: {
        handleTextTouch();
        break;
      }
      
      case 13: {
        handleOptionListTouch();
        break;
      }
   
    }
    
  }

  /**
   * Releases the base screen, then disposes each panel this class owns; a panel stays null until
   * built, for example optionPanel before buildPage(2), and each is nulled after disposal.
   */
  public void release() {
    
    super.release();
    
    if (scene != null) {
      scene.dispose();
      scene = null;
    }
    
    if (menu != null) {
      menu.dispose();
      menu = null;
    }
    
    if (textPanel != null) {
      textPanel.dispose();
      textPanel = null;
    }
    
    if (optionPanel != null) {
      optionPanel.dispose();
      optionPanel = null;
    }
    
  }

}
