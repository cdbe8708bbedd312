/*
 * Runs a menu screen as a state machine on the static screenMode. The constructor maps an entry
 * code to a starting mode. advanceFrame and advanceMenuAnimation then build the sprite layers one
 * element per call while Loader counts the steps, and buildLayout adds the header labels and the
 * option menu and calls resetState. After that, each update dispatches on screenMode either to an
 * input handler or to a horizontal slide that moves the layers between pages 220 wide and switches
 * mode when the slide ends. createMenu swaps the single active menu object in its menus slot. The
 * statics keep the selection and the menu scroll across screen instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends BaseScreen {
    /**
     * Current state read by update. It is static, so an entry code the constructor does not list
     * keeps the value left by the previous screen.
     */
    public static int screenMode;
    /**
     * Index of the raised item in the five-item row of elements 4 to 8. It is loaded from
     * Profile.slotOption in advanceMenuAnimation.
     */
    public static int selectedRightSlot;
    /**
     * Either 0 or 1, choosing between item elements 16 and 17. It is loaded from
     * Profile.soundOption and written back to it on confirm.
     */
    public static int selectedIndex;
    /**
     * Scroll of the main option list, stored when the list is left so that createMenu(0) and the
     * submenu's back option can restore it.
     */
    public static int savedScrollX;
    public static int savedScrollY;
    /**
     * Scroll of the submenu opened by option 30, kept between visits and cleared by that submenu's
     * option 17.
     */
    public static int pendingScrollX;
    public static int pendingScrollY;
    /**
     * Progress of the current slide, clamped to 0..600 by scrollBack and scrollForward;
     * applyScroll maps a full 600 to one page of 220.
     */
    private int scrollOffset;
    /**
     * Whole-page offset added to every slide. Mode 0 uses page 0, and the option menu is reached
     * with base 1 and a full offset.
     */
    private int scrollBase;
    /**
     * Stays -1 until element 4 is measured. It then takes the third bounds field of element 4 and
     * spaces the row items.
     */
    private int itemWidth = -1;
    /**
     * Amount by which the selected item is raised: a quarter of the fourth bounds field of element
     * 4.
     */
    private int itemHalfOffset;
    /**
     * True when entered through code 6 or 7. It sends the first sound confirm to mode 3 and is
     * cleared there.
     */
    private boolean fromStart;
    private SpriteLayer itemLayer;
    private OptionMenu optionMenu;
    private ScrollTextScreen infoMenu;
    private ScrollTextScreen helpMenu;
    protected Input keyInput;
    /**
     * Within this class it is used only to save the sound choice; the values themselves live in
     * static Profile fields.
     */
    private Profile progress = (Profile) App.profile;

    /**
     * Maps the entry code to a starting mode: 1 goes to the option list, 6 to the two-choice page,
     * 7 to idle mode 0, and 13 to mode 11. Any other code changes nothing. Loader is told of 40
     * steps, which the two build methods report one per call.
     */
    public GameScreen(int entryCode) {
        Loader.setTotalSteps(40);
        switch (entryCode) {
            case 1:
                this.fromStart = false;
                screenMode = 4;
                break;
            case 6:
                this.fromStart = true;
                screenMode = 2;
                break;
            case 7:
                this.fromStart = true;
                screenMode = 0;
                break;
            case 13:
                this.fromStart = false;
                screenMode = 11;
                break;
        }
    }

    /**
     * Builds mainLayer one element per call. Case 0 runs first, creates the layer and jumps the
     * counter to 8; cases 8 down to 1 then each add or place an element and decrement. Elements
     * are appended in order, so later cases can read the size and position of earlier ones, such
     * as the width of element 4.
     */
    public void advanceFrame() {
        switch (this.stepIndex) {
            case 0:
                this.mainLayer = new SpriteLayer();
                this.mainLayer.setCapacity(7);
                this.mainLayer.setMode(0);
                this.mainLayer.setVisible(true);
                this.stepIndex = 8;
                Loader.step();
                break;
            case 1:
                // Runs last, so the layer is registered only after all its elements exist.
                this.mainLayer.setState(4, 3);
                addComponent(this.mainLayer);
                this.stepIndex--;
                Loader.step();
                break;
            case 2:
                this.mainLayer.addElement(4103, 4096, 0, 110 + (this.mainLayer.getElementWidth(4) / 2), this.mainLayer.getElementY(4));
                this.mainLayer.setHighlight(6);
                this.stepIndex--;
                Loader.step();
                break;
            case 3:
                this.mainLayer.addElement(4103, 4096, 0, 110 - (this.mainLayer.getElementWidth(4) / 2), this.mainLayer.getElementY(4));
                this.stepIndex--;
                Loader.step();
                break;
            case 4:
                // Anchored a quarter of element 2's height above y 176, the same bottom edge the
                // option menu uses.
                this.mainLayer.addElement(3083, 3076, 2, 110, 176 - (this.mainLayer.getElementHeight(2) / 4));
                this.stepIndex--;
                Loader.step();
                break;
            case 5:
                this.mainLayer.loadResource(2050);
                this.mainLayer.setPosition(3, 110, 0);
                this.stepIndex--;
                Loader.step();
                break;
            case 6:
                this.mainLayer.addElement(8201, 8192, 3, 110, 88);
                this.mainLayer.setPosition(2, 110, this.mainLayer.getElementY(1));
                this.stepIndex--;
                Loader.step();
                break;
            case 7:
                this.mainLayer.addElement(8201, 8192, 0, 0, 0);
                // Moves element 1 down from y 88 by its own height. Its y then serves as the
                // shared row line for the itemLayer rows.
                this.mainLayer.setPosition(1, 110, 88 + this.mainLayer.getElementHeight(1));
                this.stepIndex--;
                Loader.step();
                break;
            case 8:
                this.mainLayer.addElement(3082, 3075, 0, 110, 88);
                this.stepIndex--;
                Loader.step();
                break;
            default:
                this.stepIndex--;
                Loader.step();
                break;
        }
    }

    public void paint(Graphics graphics) {
    }

    /**
     * Builds itemLayer in 32 calls, counting down from 31 and appending elements 0 to 30 in order.
     * Elements 0 to 2 form a chained row, 3 is a header at 110, 4 to 8 are row items around 110
     * with icons 9 to 13, 14 is an overlay, and 15 is a header at 330. Elements 16 and 17 are
     * items around 330 with icons 18 and 19, 20 is a second overlay, and 21 to 25 are items around
     * 550 with icons 26 to 30. The index arithmetic below and the input handlers depend on this
     * exact order.
     */
    public void advanceMenuAnimation() {
        switch (this.animIndex) {
            case 0:
                this.itemLayer = new SpriteLayer();
                this.itemLayer.setCapacity(31);
                this.animIndex = 31;
                Loader.step();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                int idx = this.itemLayer.getElementCount();
                // idx runs from 26 to 30, so each icon takes frame idx-25 (1..5) and the x of row
                // item idx-5 (21..25).
                this.itemLayer.addElement(3084, 3077, idx - 25, this.itemLayer.getElementX(idx - 5), this.mainLayer.getElementY(1));
                this.animIndex--;
                Loader.step();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                int idx1 = this.itemLayer.getElementCount();
                // The new element has index idx1, which runs from 21 to 25, with x = 550 -
                // 2*itemWidth + (idx1-21)*itemWidth. With itemWidth 30 this gives 490, 520,
                // 550, 580 and 610.
                this.itemLayer.addElement(3084, 3077, 0, 550 - (this.itemWidth * 2) + ((idx1 - 21) * this.itemWidth), this.mainLayer.getElementY(1));
                this.animIndex--;
                Loader.step();
                break;
            case 11:
                // Raises item 16 or 17 by itemHalfOffset and moves icon 18 or 19 onto it. The
                // overlay, element 20, starts on the raised item.
                this.itemLayer.setPosition(16 + selectedIndex, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex) - this.itemHalfOffset);
                this.itemLayer.setPosition(18 + selectedIndex, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex));
                this.itemLayer.addOverlay(4107, 4100, 1, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex));
                addComponent(this.itemLayer);
                this.animIndex--;
                Loader.step();
                break;
            case 12:
            case 13:
                int idx2 = this.itemLayer.getElementCount();
                // idx2 is 18 and then 19, giving icons with frames 0 and 1 over items 16 and 17.
                this.itemLayer.addElement(3080, 3073, idx2 - 18, this.itemLayer.getElementX(idx2 - 2), this.itemLayer.getElementY(idx2 - 2));
                this.animIndex--;
                Loader.step();
                break;
            case 14:
            case 15:
                this.itemLayer.addElement(3084, 3077, 0, 0, 0);
                int idx3 = this.itemLayer.getElementCount();
                // The element just added is idx3-1. With idx3 at 17 and then 18, it lands at x
                // 330-itemWidth and 330+itemWidth, twice the spacing of the five-item rows.
                this.itemLayer.setPosition(idx3 - 1, 330 - this.itemWidth + ((idx3 - 17) * this.itemWidth * 2), this.mainLayer.getElementY(1));
                this.animIndex--;
                Loader.step();
                break;
            case 16:
                this.itemLayer.addElement(4104, 4097, 25, 330, 88);
                this.animIndex--;
                Loader.step();
                break;
            case 17:
                // Applies the same raise to the five-item row: item 4+selectedRightSlot moves up
                // and icon 9+selectedRightSlot follows it.
                this.itemLayer.setPosition(4 + selectedRightSlot, this.itemLayer.getElementX(4 + selectedRightSlot), this.itemLayer.getElementY(4 + selectedRightSlot) - this.itemHalfOffset);
                this.itemLayer.setPosition(9 + selectedRightSlot, this.itemLayer.getElementX(4 + selectedRightSlot), this.itemLayer.getElementY(4 + selectedRightSlot));
                this.itemLayer.addOverlay(4107, 4100, 1, this.itemLayer.getElementX(9), this.itemLayer.getElementY(9));
                this.animIndex--;
                Loader.step();
                break;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                int idx4 = this.itemLayer.getElementCount();
                // idx4 runs from 9 to 13, giving icon frame idx4-9 (0..4) over row item idx4-5
                // (4..8).
                this.itemLayer.addElement(3081, 3074, idx4 - 9, this.itemLayer.getElementX(idx4 - 5), this.itemLayer.getElementY(idx4 - 5));
                this.animIndex--;
                Loader.step();
                break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                this.itemLayer.addElement(3084, 3077, 0, 0, 0);
                int idx5 = this.itemLayer.getElementCount();
                // Measured once, on the first pass (idx5 5), right after element 4 exists; later
                // passes and both other rows reuse the value.
                if (this.itemWidth == -1) {
                    this.itemLayer.getBounds(4, bounds, 0);
                    this.itemWidth = bounds[2];
                    this.itemHalfOffset = bounds[3] / 4;
                }
                // Places new element idx5-1 (4..8) at 110 - 2*itemWidth + (idx5-5)*itemWidth,
                // centred on 110. For example, itemWidth 30 gives 50, 80, 110, 140 and 170.
                this.itemLayer.setPosition(idx5 - 1, 110 - (this.itemWidth * 2) + ((idx5 - 5) * this.itemWidth), this.mainLayer.getElementY(1));
                this.animIndex--;
                Loader.step();
                break;
            case 28:
                this.itemLayer.addElement(4104, 4097, 25, 110, 88);
                this.animIndex--;
                Loader.step();
                break;
            case 29:
                // Elements 0, 1 and 2 are chained, each starting at the right edge of the one
                // before it.
                this.itemLayer.addElement(8209, 8200, 0, this.itemLayer.getElementX(1) + this.itemLayer.getElementWidth(1), this.mainLayer.getElementY(1));
                this.animIndex--;
                Loader.step();
                // Resets the stored main-list scroll and the submenu's y scroll; pendingScrollX
                // keeps its value.
                savedScrollX = 0;
                savedScrollY = 0;
                pendingScrollY = 0;
                break;
            case 30:
                this.itemLayer.addElement(8209, 8200, 0, this.itemLayer.getElementX(0) + this.itemLayer.getElementWidth(0), this.mainLayer.getElementY(1));
                this.animIndex--;
                Loader.step();
                // Seeds the selection from the profile before case 11 uses it to raise an item.
                selectedIndex = Profile.soundOption;
                break;
            case 31:
                this.itemLayer.addElement(8209, 8200, 0, 110, this.mainLayer.getElementY(1));
                this.animIndex--;
                Loader.step();
                selectedRightSlot = Profile.slotOption;
                break;
            default:
                this.animIndex--;
                Loader.step();
                break;
        }
    }

    /**
     * Must run after both build passes, because it reads the itemLayer bounds of elements 3 and 15
     * for the two header labels. resetState runs last because applyScroll moves headerMenu and
     * optionMenu, which must exist by then.
     */
    public void buildLayout() {
        this.headerMenu = new Menu();
        this.headerMenu.setLabelCapacity(2);
        this.itemLayer.getBounds(3, bounds, 0);
        this.headerMenu.addText(Menu.getString(1), bounds[0], bounds[1], bounds[2], bounds[3]);
        this.itemLayer.getBounds(15, bounds, 0);
        this.headerMenu.addText(Menu.getString(31), bounds[0], bounds[1], bounds[2], bounds[3]);
        this.optionMenu = new OptionMenu();
        this.optionMenu.setFrameResources(3083, 3076);
        // The menu takes the page at x 440, 220 wide, with half of element 2's height and its
        // bottom at y 176; for example, a height of 40 gives y 136.
        bounds[0] = 440;
        bounds[2] = 220;
        bounds[3] = this.mainLayer.getElementHeight(2) / 2;
        bounds[1] = 176 - bounds[3];
        this.optionMenu.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        int[] items;
        // The compact list leaves out option 23, which handleSelectInput maps to state 9.
        if (Profile.compactMenu) {
            items = new int[6];
            items[0] = 21;
            items[1] = 31;
            items[2] = 38;
            items[3] = 61;
            items[4] = 25;
            items[5] = 39;
        } else {
            items = new int[7];
            items[0] = 23;
            items[1] = 21;
            items[2] = 31;
            items[3] = 38;
            items[4] = 61;
            items[5] = 25;
            items[6] = 39;
        }
        this.optionMenu.setOptionCount(items.length);
        this.optionMenu.setOptions(items);
        this.optionMenu.rebuildView();
        addComponent(this.headerMenu);
        addComponent(this.optionMenu);
        resetState();
    }

    /**
     * Sets the starting slide for the current mode. applyScroll(1) gives 0 for mode 0, 220 for
     * mode 2 and 440 for modes 4 and 11, where the option menu becomes active immediately; in
     * mode 11 the best-score menu then takes its slot.
     */
    private void resetState() {
        this.keyInput = Input.getInstance();
        initSound();
        switch (screenMode) {
            case 0:
                this.mainLayer.setDisplayMode(3);
                this.scrollOffset = 0;
                this.scrollBase = 0;
                applyScroll(1);
                return;
            case 2:
                this.mainLayer.setDisplayMode(3);
                this.scrollOffset = 0;
                this.scrollBase = 1;
                applyScroll(1);
                return;
            case 4:
            case 11:
                this.scrollOffset = 600;
                this.scrollBase = 1;
                applyScroll(1);
                this.mainLayer.setDisplayMode(7);
                this.optionMenu.setActive(true);
                if (screenMode == 11) {
                    screenMode = 4;
                    createMenu(3);
                    screenMode = 11;
                    this.mainLayer.setDisplayMode(3);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Replaces the active menu object. It destroys the one belonging to the current screenMode,
     * then builds the one for mode (0 option list, 1 info text, 2 help, 3 best score) and stores
     * it in the same menus slot. screenMode must be 4, 11, 12 or 13 at the time of the call so
     * that a slot is found, which is why callers change screenMode only afterwards.
     */
    private void createMenu(int mode) {
        int slot = -1;
        switch (screenMode) {
            case 4:
                slot = this.optionMenu.getSlot();
                this.optionMenu.destroy();
                break;
            case 11:
                slot = this.infoMenu.getSlot();
                this.infoMenu.destroy();
                break;
            case 12:
                slot = this.infoMenu.getSlot();
                this.infoMenu.destroy();
                break;
            case 13:
                slot = this.helpMenu.getSlot();
                this.helpMenu.destroy();
                break;
        }
        switch (mode) {
            case 0:
                this.optionMenu = new OptionMenu();
                this.optionMenu.setSlot(slot);
                this.optionMenu.setFrameResources(3083, 3076);
                bounds[0] = 440;
                bounds[2] = 220;
                bounds[3] = this.mainLayer.getElementHeight(2) / 2;
                bounds[1] = 176 - bounds[3];
                this.optionMenu.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
                int[] items;
                if (Profile.compactMenu) {
                    items = new int[6];
                    items[0] = 21;
                    items[1] = 31;
                    items[2] = 38;
                    items[3] = 61;
                    items[4] = 25;
                    items[5] = 39;
                } else {
                    items = new int[7];
                    items[0] = 23;
                    items[1] = 21;
                    items[2] = 31;
                    items[3] = 38;
                    items[4] = 61;
                    items[5] = 25;
                    items[6] = 39;
                }
                this.optionMenu.setOptionCount(items.length);
                this.optionMenu.setOptions(items);
                this.optionMenu.rebuildView();
                this.optionMenu.setActive(true);
                // Restores the list position stored when the list was left. Offset 440 matches the
                // slide at scrollBase 1 with a full offset.
                this.optionMenu.setScrollX(savedScrollX);
                this.optionMenu.setScrollY(savedScrollY);
                this.optionMenu.setOffset(440, 0);
                this.menus[slot] = this.optionMenu;
                return;
            case 1:
                this.infoMenu = new ScrollTextScreen();
                this.infoMenu.setSlot(slot);
                this.infoMenu.setLabelCapacity(1);
                this.infoMenu.addIcon(25, 0, 0);
                this.infoMenu.setFrameResources(4104, 4097);
                this.infoMenu.setHeaderResources(3079, 3072);
                this.infoMenu.setAnimation(0);
                this.infoMenu.setTextMode(1);
                this.infoMenu.setText(new StringBuffer().append(Menu.getString(32)).append("\n").append(Menu.getString(33)).append("1.85.30").append("\n\n").append(Menu.getString(44)).toString());
                int[] items2 = new int[1];
                // The single option 16 is what handleInfoInput maps back to the option list.
                items2[0] = 16;
                this.infoMenu.setOptionCount(items2.length);
                this.infoMenu.setOptions(items2);
                this.infoMenu.rebuildView();
                this.infoMenu.setActive(true);
                this.infoMenu.setScrollable(true);
                this.infoMenu.setTextColor(9984048);
                this.menus[slot] = this.infoMenu;
                return;
            case 2:
                this.helpMenu = new ScrollTextScreen();
                this.helpMenu.setSlot(slot);
                this.helpMenu.setFrameResources(4104, 4097);
                this.helpMenu.setHeaderResources(4104, 4097);
                this.helpMenu.setLabelCapacity(2);
                this.helpMenu.addLabel(Menu.getString(27), 0, 0);
                this.helpMenu.addLabel(Menu.getString(8), 0, 0);
                this.helpMenu.setMargins(1, 1);
                this.helpMenu.setAnimation(26);
                this.helpMenu.setTextMode(1);
                this.helpMenu.setText(Menu.getString(0));
                int[] items3 = new int[2];
                // Option 15 makes handleHelpInput call host.runAction(3), and option 16 returns to
                // the option list.
                items3[0] = 15;
                items3[1] = 16;
                this.helpMenu.setOptionCount(items3.length);
                this.helpMenu.setOptions(items3);
                this.helpMenu.rebuildView();
                this.helpMenu.setActive(true);
                this.menus[slot] = this.helpMenu;
                return;
            case 3:
                this.infoMenu = new ScrollTextScreen();
                this.infoMenu.setSlot(slot);
                this.infoMenu.setLabelCapacity(2);
                this.infoMenu.addIcon(61, 0, 0);
                // A negative best score stands for none and is shown as dashes.
                if (Profile.bestScore < 0) {
                    this.infoMenu.addLabel("------", 0, 0);
                } else {
                    this.infoMenu.addLabel(new StringBuffer().append(Profile.bestScore).toString(), 0, 0);
                }
                this.infoMenu.setFrameResources(4104, 4097);
                this.infoMenu.setHeaderResources(4104, 4097);
                this.infoMenu.setAnimation(28);
                this.infoMenu.setTextMode(1);
                this.infoMenu.setText("");
                int[] items4 = new int[1];
                items4[0] = 16;
                this.infoMenu.setOptionCount(items4.length);
                this.infoMenu.setOptions(items4);
                this.infoMenu.rebuildView();
                this.infoMenu.setActive(true);
                this.infoMenu.setScrollable(true);
                this.menus[slot] = this.infoMenu;
                return;
            default:
                return;
        }
    }

    private void initSound() {
        // Registers a single track with Music; track 0 is what handleMainInput plays when the
        // first choice is confirmed.
        int[] tracks = {21504};
        Music.setTrackIds(tracks);
        int[][] notes = {new int[1]};
        Music.setTrackOptions(notes);
        Music.setEnabled(true);
    }

    private void scrollBack(int arg) {
        // frameDelta comes from the base class, so slide speed follows frame time. Clamping to 0
        // lets update end the slide with an equality test.
        this.scrollOffset -= frameDelta;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        applyScroll(arg);
    }

    private void scrollForward(int arg) {
        // Clamped to exactly 600 so that update can end the slide by testing for equality.
        this.scrollOffset += frameDelta;
        if (this.scrollOffset >= 600) {
            this.scrollOffset = 600;
        }
        applyScroll(arg);
    }

    // Horizontal position: whole pages of 220 from scrollBase plus the scrolled share of scrollOffset (0..600).
    private void applyScroll(int arg) {
        // Example: scrollOffset 300, arg 1 and scrollBase 1 give 220*300/600 + 220 = 330. arg 2
        // doubles the travel, so 600 with base 0 gives 440. The multiplication happens before the
        // division, so partial offsets are not truncated to 0.
        int pos = 220 * (this.scrollOffset * arg) / 600 + (this.scrollBase * 220);
        this.itemLayer.setOffset(pos, 0);
        this.headerMenu.setOffset(pos, 0);
        this.optionMenu.setOffset(pos, 0);
    }

    private void updateIdle() {
    }

    /**
     * Handles the two-choice page. Keys 15 and 16 move the selection between items 16 and 17,
     * lowering the old item, raising the new one by itemHalfOffset, moving its icon and moving
     * overlay 20. Key 18 applies the choice to Music, saves it and starts the slide to the option
     * list.
     */
    private void handleMainInput() {
        if (this.keyInput.isPressed(15)) {
            if (selectedIndex == 1) {
                selectedIndex = 0;
                // Each icon is positioned after its item so that it copies the item's new y.
                this.itemLayer.setPosition(17 + selectedIndex, this.itemLayer.getElementX(17 + selectedIndex), this.itemLayer.getElementY(17 + selectedIndex) + this.itemHalfOffset);
                this.itemLayer.setPosition(19 + selectedIndex, this.itemLayer.getElementX(17 + selectedIndex), this.itemLayer.getElementY(17 + selectedIndex));
                this.itemLayer.setPosition(16 + selectedIndex, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex) - this.itemHalfOffset);
                this.itemLayer.setPosition(18 + selectedIndex, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex));
                this.itemLayer.setPosition(20, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex));
                return;
            }
            return;
        }
        if (this.keyInput.isPressed(16)) {
            if (selectedIndex == 0) {
                selectedIndex = 1;
                this.itemLayer.setPosition(15 + selectedIndex, this.itemLayer.getElementX(15 + selectedIndex), this.itemLayer.getElementY(15 + selectedIndex) + this.itemHalfOffset);
                this.itemLayer.setPosition(17 + selectedIndex, this.itemLayer.getElementX(15 + selectedIndex), this.itemLayer.getElementY(15 + selectedIndex));
                this.itemLayer.setPosition(16 + selectedIndex, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex) - this.itemHalfOffset);
                this.itemLayer.setPosition(18 + selectedIndex, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex));
                this.itemLayer.setPosition(20, this.itemLayer.getElementX(16 + selectedIndex), this.itemLayer.getElementY(16 + selectedIndex));
                return;
            }
            return;
        }
        if (this.keyInput.isPressed(18)) {
            if (selectedIndex == 0) {
                Music.setTrack(0);
                Music.play();
            } else {
                Music.stop();
            }
            // Modes 3 and 9 both slide forward to the option list; the first entry takes mode 3
            // and clears fromStart.
            if (this.fromStart) {
                screenMode = 3;
                this.fromStart = false;
            } else {
                screenMode = 9;
            }
            Profile.soundOption = selectedIndex;
            this.progress.save(0);
            // Starting from page 1 with offset 0 (x 220), the slide ends at 440, where the option
            // menu sits.
            this.scrollOffset = 0;
            this.scrollBase = 1;
        }
    }

    /**
     * Drives the main option list. States 5 and 6 of mainLayer are set to 1 on a left or right
     * press and cleared at the start of the next call, so the highlight lasts one frame. On
     * confirm, the list scroll is stored before dispatching so that a later return can restore it.
     */
    private void handleSelectInput() {
        int confirmed = 0;
        int key = -1;
        for (int i = 0; i < 2; i++) {
            if (this.mainLayer.getState(5 + i) == 1) {
                this.mainLayer.setState(5 + i, 0);
            }
        }
        if (this.keyInput.isPressed(15)) {
            this.mainLayer.setState(5, 1);
            this.optionMenu.selectLeft();
        } else if (this.keyInput.isPressed(16)) {
            this.mainLayer.setState(6, 1);
            this.optionMenu.selectRight();
        } else if (this.keyInput.isPressed(18)) {
            key = this.optionMenu.getSelectedOption();
            confirmed = 1;
        }
        if (confirmed != 0) {
            savedScrollX = this.optionMenu.getScrollX();
            savedScrollY = this.optionMenu.getScrollY();
            switch (key) {
                case 21:
                    GameState.resume = false;
                    // Starts fresh: a new profile is reset and saved with argument 1 before the
                    // change to state 12. Option 38 enters the same state with resume set.
                    Profile profile = new Profile();
                    profile.reset(1);
                    profile.save(1);
                    Game.changeState((short) 12);
                    return;
                case 23:
                    Game.changeState((short) 9);
                    return;
                case 25:
                    // createMenu reads screenMode 4 to know it must destroy the option list, so
                    // screenMode changes only after the call.
                    createMenu(1);
                    screenMode = 12;
                    this.mainLayer.setDisplayMode(3);
                    return;
                case 30:
                    // Reuses the same option menu for a three-item submenu with its own stored
                    // scroll; handleModeInput drives it in mode 5.
                    int[] items = {31, 1, 17};
                    this.optionMenu.setOptionCount(items.length);
                    this.optionMenu.setOptions(items);
                    this.optionMenu.setScrollX(pendingScrollX);
                    this.optionMenu.setScrollY(pendingScrollY);
                    screenMode = 5;
                    return;
                case 31:
                    // Slides back from 440 to 220 (base 1, offset 600 down to 0) and ends on the
                    // two-choice page in mode 2.
                    screenMode = 8;
                    this.mainLayer.setDisplayMode(3);
                    this.scrollBase = 1;
                    this.scrollOffset = 600;
                    return;
                case 38:
                    GameState.resume = true;
                    Game.changeState((short) 12);
                    return;
                case 39:
                    createMenu(2);
                    screenMode = 13;
                    this.mainLayer.setDisplayMode(3);
                    return;
                case 61:
                    createMenu(3);
                    screenMode = 11;
                    this.mainLayer.setDisplayMode(3);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Drives the submenu with the same one-frame highlight on states 5 and 6. On confirm it stores
     * the submenu scroll in pendingScrollX and pendingScrollY before acting.
     */
    private void handleModeInput() {
        int confirmed = 0;
        for (int i = 0; i < 2; i++) {
            if (this.mainLayer.getState(5 + i) == 1) {
                this.mainLayer.setState(5 + i, 0);
            }
        }
        if (this.keyInput.isPressed(15)) {
            this.mainLayer.setState(5, 1);
            this.optionMenu.moveLeft();
        } else if (this.keyInput.isPressed(16)) {
            this.mainLayer.setState(6, 1);
            this.optionMenu.moveRight();
        } else if (this.keyInput.isPressed(18)) {
            this.optionMenu.getSelectedOption();
            confirmed = 1;
        }
        if (confirmed != 0) {
            pendingScrollX = this.optionMenu.getScrollX();
            pendingScrollY = this.optionMenu.getScrollY();
            switch (this.optionMenu.getSelectedOption()) {
                case 1:
                    // Base 0 with offset 600 and arg 2 starts at 440 and slides to 0, ending in
                    // idle mode 0.
                    screenMode = 6;
                    this.mainLayer.setDisplayMode(3);
                    this.scrollBase = 0;
                    this.scrollOffset = 600;
                    return;
                case 17:
                    // Going back clears the submenu scroll and restores the main list together
                    // with its stored scroll.
                    pendingScrollX = 0;
                    pendingScrollY = 0;
                    int[] items;
                    if (Profile.compactMenu) {
                        items = new int[6];
                        items[0] = 21;
                        items[1] = 30;
                        items[2] = 38;
                        items[3] = 61;
                        items[4] = 25;
                        items[5] = 39;
                    } else {
                        items = new int[7];
                        items[0] = 23;
                        items[1] = 21;
                        items[2] = 30;
                        items[3] = 38;
                        items[4] = 61;
                        items[5] = 25;
                        items[6] = 39;
                    }
                    this.optionMenu.setOptionCount(items.length);
                    this.optionMenu.setOptions(items);
                    this.optionMenu.setScrollX(savedScrollX);
                    this.optionMenu.setScrollY(savedScrollY);
                    screenMode = 4;
                    return;
                case 31:
                    screenMode = 8;
                    this.mainLayer.setDisplayMode(3);
                    this.scrollBase = 1;
                    this.scrollOffset = 600;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Handles the info and best-score screens. Keys 14 and 17 scroll the text, and confirming
     * option 16 rebuilds the option list and returns to mode 4 with display mode 7.
     */
    private void handleInfoInput() {
        int key = -1;
        if (this.keyInput.isPressed(18)) {
            key = this.infoMenu.getSelectedOption();
        }
        // This test is separate from the confirm test, so scrolling and confirming can both take
        // effect in one call.
        if (this.keyInput.isPressed(14)) {
            this.infoMenu.scrollTextUp();
        } else if (this.keyInput.isPressed(17)) {
            this.infoMenu.scrollTextDown();
        }
        switch (key) {
            case 16:
                createMenu(0);
                screenMode = 4;
                this.mainLayer.setDisplayMode(7);
                return;
            default:
                return;
        }
    }

    /**
     * Handles the help screen. Left and right move between options 15 and 16; 15 passes action 3
     * to host, and 16 returns to the option list.
     */
    private void handleHelpInput() {
        int key = -1;
        if (this.keyInput.isPressed(15)) {
            this.helpMenu.moveLeft();
        } else if (this.keyInput.isPressed(16)) {
            this.helpMenu.moveRight();
        } else if (this.keyInput.isPressed(18)) {
            key = this.helpMenu.getSelectedOption();
        }
        switch (key) {
            case 15:
                host.runAction(3);
                return;
            case 16:
                createMenu(0);
                screenMode = 4;
                this.mainLayer.setDisplayMode(7);
                return;
            default:
                return;
        }
    }

    /**
     * super.update runs first and may set finished, which skips the dispatch. Slide modes test for
     * the clamped end value before switching mode, and input modes call their handler.
     */
    public void update() {
        super.update();
        if (!this.finished) {
            switch (screenMode) {
                case 0:
                    updateIdle();
                    return;
                case 1:
                    scrollForward(1);
                    if (this.scrollOffset == 600) {
                        screenMode = 2;
                        return;
                    }
                    return;
                case 2:
                    handleMainInput();
                    return;
                case 3:
                    scrollForward(1);
                    if (this.scrollOffset == 600) {
                        this.optionMenu.setActive(true);
                        screenMode = 4;
                        this.mainLayer.setDisplayMode(7);
                        return;
                    }
                    return;
                case 4:
                    handleSelectInput();
                    return;
                case 5:
                    handleModeInput();
                    return;
                case 6:
                    // arg 2 doubles the travel, so the slide covers two pages (440 to 0) within
                    // the same 0..600 range.
                    scrollBack(2);
                    if (this.scrollOffset == 0) {
                        this.optionMenu.setActive(false);
                        screenMode = 0;
                        return;
                    }
                    return;
                case 7:
                    scrollForward(2);
                    if (this.scrollOffset == 600) {
                        this.optionMenu.setActive(true);
                        screenMode = 5;
                        this.mainLayer.setDisplayMode(7);
                        // Set after the last applyScroll of this slide, so it affects only later
                        // slides.
                        this.scrollBase = 1;
                        return;
                    }
                    return;
                case 8:
                    scrollBack(1);
                    if (this.scrollOffset == 0) {
                        this.optionMenu.setActive(false);
                        screenMode = 2;
                        return;
                    }
                    return;
                case 9:
                    scrollForward(1);
                    if (this.scrollOffset == 600) {
                        this.optionMenu.setActive(true);
                        screenMode = 4;
                        this.mainLayer.setDisplayMode(7);
                        return;
                    }
                    return;
                case 11:
                case 12:
                    handleInfoInput();
                    return;
                case 13:
                    handleHelpInput();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Destroys the owned layer and menus and nulls them. The null checks let cleanup run before
     * loading has finished or more than once.
     */
    public void cleanup() {
        super.cleanup();
        if (this.itemLayer != null) {
            this.itemLayer.destroy();
            this.itemLayer = null;
        }
        if (this.optionMenu != null) {
            this.optionMenu.destroy();
            this.optionMenu = null;
        }
        if (this.infoMenu != null) {
            this.infoMenu.destroy();
            this.infoMenu = null;
        }
        if (this.helpMenu != null) {
            this.helpMenu.destroy();
            this.helpMenu = null;
        }
    }
}
