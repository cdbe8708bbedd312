/*
 * Drives the title menu. It builds a background scene and a three-column strip of pieces in
 * stages, then runs a per-update state machine keyed on the static mode that reads input, scrolls
 * the strip and swaps panels. buildLayout and buildBoard each add one piece per call with a
 * HudOverlay tick between them. buildScreen must follow them because it reads piece bounds they
 * made. The handlers share mode, the scroll fields and the current panel fields, and createPanel
 * decides which panel to retire from mode, so callers replace a panel before changing mode.
 * Choices leave the screen through GameEngine.changeState or persist sound and save data through
 * SaveState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends ScreenBase {

	/**
	 * Current state of updateState's machine. It is static, so it keeps its value across
	 * instances, and any constructor kind other than 1, 6, 7 or 13 leaves the previous mode in
	 * place.
	 */
	public static int mode;
	/**
	 * Index of the raised item in the five-item row of topPanel pieces 4 to 8, read from
	 * SaveState.menuIndex in buildBoard step 31.
	 */
	public static int menuIndex;
	/**
	 * 0 or 1, the raised item of the pair at topPanel pieces 16 and 17. It is loaded from
	 * SaveState.soundOff and written back there on confirm, where 0 starts music and 1 stops it.
	 */
	public static int selection;
	/**
	 * Main list cursor and top row, saved on confirm so createPanel(0) and the set menu's back
	 * option can restore the list where it was.
	 */
	public static int menuCursor;
	public static int menuTop;
	/**
	 * Set menu cursor and top row. Both are zeroed when that menu is left with option 17, and
	 * buildBoard zeroes only subMenuTop.
	 */
	public static int subMenuCursor;
	public static int subMenuTop;
	/**
	 * Scroll progress clamped to 0..600. layoutPanels turns it into a horizontal origin, and
	 * updateState tests for the exact ends.
	 */
	private int scrollPos;
	/**
	 * Whole 220-pixel columns added to the scrolled origin; only 0 and 1 are ever set.
	 */
	private int scrollBase;
	/**
	 * -1 until buildBoard measures piece 4, so the measurement runs once even though five steps
	 * reach that code.
	 */
	private int itemWidth = -1;
	/**
	 * A quarter of piece 4's height: the distance a selected item is raised and later lowered
	 * back.
	 */
	private int itemSpacing;
	/**
	 * When set, confirming the sound choice goes through mode 3 instead of 9, and the flag is
	 * cleared.
	 */
	private boolean returnToMenu;
	private SceneLayer topPanel;
	private ScrollMenu listPanel;
	private PreviewScreen textPanel;
	private PreviewScreen optionPanel;
	protected FlagChecker input;
	/**
	 * The engine's shared save object, cast once; handleSelect calls store(0) on it.
	 */
	private SaveState settings = (SaveState) Engine.saveState;

	/**
	 * Picks the starting mode from kind: 1 opens the main list, 6 the sound choice, 7 the idle
	 * mode and 13 the best score panel. Kinds 6 and 7 also set returnToMenu.
	 */
	public MenuScreen(int kind) {
		HudOverlay.getInstance().setTotalTicks(40);
		switch(kind) {
			case 1:
				returnToMenu = false;
				mode = 4;
				break;
			case 6:
				returnToMenu = true;
				mode = 2;
				break;
			case 7:
				returnToMenu = true;
				mode = 0;
				break;
			case 13:
				returnToMenu = false;
				mode = 11;
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the background one piece per call, counting buildStep down from 8 so each step gets its
	 * own repaint; piece indexes used later depend on this order.
	 */
	public void buildLayout() {
		switch(buildStep) {
			case 0:
				// Runs on the first call only. It makes seven piece slots, then buildStep jumps to
				// 8 so later calls run 8 down to 1. Pieces are appended in that order, making
				// piece 0 the one added at step 8 and piece 6 the one at step 2.
				scene = new SceneLayer();
				scene.allocate(7);
				scene.setColors(0);
				scene.setFillBackground(true);
				buildStep = 8;
				HudOverlay.getInstance().tick();
				break;
			case 1:
				// Last step: piece 4 gets frame 3, and the scene is added as a child only once
				// every piece exists.
				scene.setPieceFrame(4, 3);
				addChild(scene);
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
			case 2:
				// Pieces 6 and 5 sit either side of piece 4, half its width from x 110, and piece
				// 6 is mirrored. handleMainMenu switches their frame to 1 on up and down presses.
				scene.addSprite(4103, 4096, 0, 110 + scene.getPieceWidth(4) / 2, scene.getPieceY(4));
				scene.setMirrorX(6);
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
			case 3:
				scene.addSprite(4103, 4096, 0, 110 - scene.getPieceWidth(4) / 2, scene.getPieceY(4));
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
			case 4:
				// Piece 4 is placed a quarter of piece 2's height above y 176, so step 6 must have
				// run first.
				scene.addSprite(3083, 3076, 2, 110, 176 - scene.getPieceHeight(2) / 4);
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
			case 5:
				scene.addPiece(2050);
				scene.setPieceOffset(3, 110, 0);
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
			case 6:
				scene.addSprite(8201, 8192, 3, 110, 88);
				// Piece 2 takes piece 1's y, lining it up with the piece added at step 7.
				scene.setPieceOffset(2, 110, scene.getPieceY(1));
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
			case 7:
				// Added at the origin, then moved to x 110 and y 88 plus its own height; step 6
				// reads this y.
				scene.addSprite(8201, 8192, 0, 0, 0);
				scene.setPieceOffset(1, 110, 88 + scene.getPieceHeight(1));
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
			case 8:
				scene.addSprite(3082, 3075, 0, 110, 88);
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
			default:
				buildStep--;
				HudOverlay.getInstance().tick();
				break;
		}
	}

	public void paint(Graphics graphics) {
	}

	/**
	 * Fills topPanel one piece per call, with panelStage counting down from 31, building three
	 * columns centred on x 110, 330 and 550, each 220 apart. Later steps read pieces made by
	 * earlier ones, so the order is fixed.
	 */
	public void buildBoard() {
		switch(panelStage) {
			case 0:
				topPanel = new SceneLayer();
				topPanel.allocate(31);
				panelStage = 31;
				HudOverlay.getInstance().tick();
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			// Pieces 26 to 30 overlay pieces 21 to 25 (count - 5) with frames 1 to 5 (count - 25).
			case 5: {
				int count = topPanel.getCount();
				topPanel.addSprite(3084, 3077, count - 25, topPanel.getPieceX(count - 5), scene.getPieceY(1));
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			}
			case 6:
			case 7:
			case 8:
			case 9:
			// Pieces 21 to 25 form the third column. The count before adding runs 21 to 25, so x
			// runs from 550 - 2w to 550 + 2w in steps of w.
			case 10: {
				int count = topPanel.getCount();
				topPanel.addSprite(3084, 3077, 0, 550 - itemWidth * 2 + (count - 21) * itemWidth, scene.getPieceY(1));
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			}
			// Raises the item matching selection, moves its overlay with it and puts animated
			// piece 20 there; handleSelect later moves these same pieces. topPanel becomes a child
			// only here, once pieces 0 to 20 exist.
			case 11:
				topPanel.setPieceOffset(16 + selection, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection) - itemSpacing);
				topPanel.setPieceOffset(18 + selection, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection));
				topPanel.addAnimatedSprite(4107, 4100, 1, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection));
				addChild(topPanel);
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			// Pieces 18 and 19 overlay pieces 16 and 17 with frames 0 and 1.
			case 12:
			case 13: {
				int count = topPanel.getCount();
				topPanel.addSprite(3080, 3073, count - 18, topPanel.getPieceX(count - 2), topPanel.getPieceY(count - 2));
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			}
			// Pieces 16 and 17. The count after adding is 17 and 18, giving x of 330 - w and 330 +
			// w, so with w 20 they sit at 310 and 350.
			case 14:
			case 15: {
				topPanel.addSprite(3084, 3077, 0, 0, 0);
				int count = topPanel.getCount();
				topPanel.setPieceOffset(count - 1, 330 - itemWidth + (count - 17) * itemWidth * 2, scene.getPieceY(1));
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			}
			// Piece 15, centre of the second column at x 330 (110 + 220); buildScreen lays the
			// second text over its bounds.
			case 16:
				topPanel.addSprite(4104, 4097, 25, 330, 88);
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			// Raises item 4 + menuIndex by itemSpacing, moves its overlay 9 + menuIndex along with
			// it, and adds animated piece 14.
			case 17:
				topPanel.setPieceOffset(4 + menuIndex, topPanel.getPieceX(4 + menuIndex), topPanel.getPieceY(4 + menuIndex) - itemSpacing);
				topPanel.setPieceOffset(9 + menuIndex, topPanel.getPieceX(4 + menuIndex), topPanel.getPieceY(4 + menuIndex));
				topPanel.addAnimatedSprite(4107, 4100, 1, topPanel.getPieceX(9), topPanel.getPieceY(9));
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			case 18:
			case 19:
			case 20:
			case 21:
			// Pieces 9 to 13 overlay pieces 4 to 8 (count - 5) with frames 0 to 4 (count - 9).
			case 22: {
				int count = topPanel.getCount();
				topPanel.addSprite(3081, 3074, count - 9, topPanel.getPieceX(count - 5), topPanel.getPieceY(count - 5));
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			}
			case 23:
			case 24:
			case 25:
			case 26:
			// Pieces 4 to 8 are added at the origin and then spread around x 110. The count after
			// adding runs 5 to 9, so x goes from 110 - 2w to 110 + 2w; with w 20 they land at 70,
			// 90, 110, 130 and 150.
			case 27: {
				topPanel.addSprite(3084, 3077, 0, 0, 0);
				int count = topPanel.getCount();
				// measure the item size once from piece 4
				if(itemWidth == -1) {
					topPanel.fillPieceBounds(4, scratch, 0);
					itemWidth = scratch[2];
					itemSpacing = scratch[3] / 4;
				}
				topPanel.setPieceOffset(count - 1, 110 - itemWidth * 2 + (count - 5) * itemWidth, scene.getPieceY(1));
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			}
			// Piece 3, centre of the first column at x 110; buildScreen lays the first text over
			// its bounds.
			case 28:
				topPanel.addSprite(4104, 4097, 25, 110, 88);
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
			case 29:
				topPanel.addSprite(8209, 8200, 0, topPanel.getPieceX(1) + topPanel.getPieceWidth(1), scene.getPieceY(1));
				panelStage--;
				HudOverlay.getInstance().tick();
				menuCursor = 0;
				menuTop = 0;
				subMenuTop = 0;
				break;
			case 30:
				topPanel.addSprite(8209, 8200, 0, topPanel.getPieceX(0) + topPanel.getPieceWidth(0), scene.getPieceY(1));
				panelStage--;
				HudOverlay.getInstance().tick();
				selection = SaveState.soundOff;
				break;
			// Pieces 0 to 2 form a row along scene piece 1's y, each starting at the right edge of
			// the one before. These steps also load menuIndex and selection from SaveState and
			// zero the saved list positions.
			case 31:
				topPanel.addSprite(8209, 8200, 0, 110, scene.getPieceY(1));
				panelStage--;
				HudOverlay.getInstance().tick();
				menuIndex = SaveState.menuIndex;
				break;
			default:
				panelStage--;
				HudOverlay.getInstance().tick();
				break;
		}
	}

	/**
	 * Needs buildBoard to have run, since bounds come from topPanel pieces 3 and 15.
	 */
	public void buildScreen() {
		scoreText = new TextPanel();
		scoreText.allocateItems(2);
		// scratch is reused, so each fillPieceBounds call overwrites the four values that the next
		// text item takes.
		topPanel.fillPieceBounds(3, scratch, 0);
		scoreText.addTextItemFull(strings.getString(1), scratch[0], scratch[1], scratch[2], scratch[3]);
		topPanel.fillPieceBounds(15, scratch, 0);
		scoreText.addTextItemFull(strings.getString(31), scratch[0], scratch[1], scratch[2], scratch[3]);
		listPanel = new ScrollMenu();
		listPanel.bindImage(3083, 3076);
		// The list area is 220 wide at x 440 and half of piece 2's height tall, with its top set
		// so that top plus height is 176.
		scratch[0] = 440;
		scratch[2] = 220;
		scratch[3] = scene.getPieceHeight(2) / 2;
		scratch[1] = 176 - scratch[3];
		listPanel.setPadding(scratch[0], scratch[1], scratch[2], scratch[3]);
		int[] values;
		// With no saved game the list starts at option 21; otherwise option 23 leads, giving seven
		// entries.
		if(SaveState.noSavedGame) {
			values = new int[6];
			values[0] = 21;
			values[1] = 31;
			values[2] = 38;
			values[3] = 61;
			values[4] = 25;
			values[5] = 39;
		} else {
			values = new int[7];
			values[0] = 23;
			values[1] = 21;
			values[2] = 31;
			values[3] = 38;
			values[4] = 61;
			values[5] = 25;
			values[6] = 39;
		}
		listPanel.setValueCount(values.length);
		listPanel.setValues(values);
		listPanel.onTick();
		addChild(scoreText);
		addChild(listPanel);
		// Runs last because its mode 4 and 11 cases show, and may replace, the list built here.
		enterModeAndInit();
	}

	/**
	 * Applies the constructor's mode: sets the scroll state, places the panels through
	 * layoutPanels and sets the scene's piece count. Mode 0 gives origin x 0, mode 2 gives 220,
	 * and modes 4 and 11 give 440.
	 */
	private void enterModeAndInit() {
		input = FlagChecker.getInstance();
		initSound();
		switch(mode) {
			case 0:
				scene.setCount(3);
				scrollPos = 0;
				scrollBase = 0;
				layoutPanels(1);
				break;
			case 2:
				scene.setCount(3);
				scrollPos = 0;
				scrollBase = 1;
				layoutPanels(1);
				break;
			case 4:
			case 11:
				scrollPos = 600;
				scrollBase = 1;
				layoutPanels(1);
				scene.setCount(7);
				listPanel.setVisible(true);
				// createPanel picks the panel to retire from mode. So mode is briefly 4, to retire
				// the list just built, then restored to 11 for the best score panel.
				if(mode == 11) {
					mode = 4;
					createPanel(3);
					mode = 11;
					scene.setCount(3);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Replaces the current panel. The first switch hides the panel belonging to mode and takes its
	 * slot index; the second builds panelType 0 (main list), 1 (version text), 2 (options) or 3
	 * (best score) into that same slot of panels. Callers must still be in the old mode, one of 4,
	 * 11, 12 or 13, since any other mode leaves the index at -1.
	 */
	private void createPanel(int panelType) {
		int panelIndex = -1;
		switch(mode) {
			case 4:
				panelIndex = listPanel.getPanelIndex();
				listPanel.onHide();
				break;
			case 11:
				panelIndex = textPanel.getPanelIndex();
				textPanel.onHide();
				break;
			case 12:
				panelIndex = textPanel.getPanelIndex();
				textPanel.onHide();
				break;
			case 13:
				panelIndex = optionPanel.getPanelIndex();
				optionPanel.onHide();
				break;
			default:
				break;
		}
		switch(panelType) {
			case 0: {
				listPanel = new ScrollMenu();
				listPanel.setPanelIndex(panelIndex);
				listPanel.bindImage(3083, 3076);
				scratch[0] = 440;
				scratch[2] = 220;
				scratch[3] = scene.getPieceHeight(2) / 2;
				scratch[1] = 176 - scratch[3];
				listPanel.setPadding(scratch[0], scratch[1], scratch[2], scratch[3]);
				int[] values;
				if(SaveState.noSavedGame) {
					values = new int[6];
					values[0] = 21;
					values[1] = 31;
					values[2] = 38;
					values[3] = 61;
					values[4] = 25;
					values[5] = 39;
				} else {
					values = new int[7];
					values[0] = 23;
					values[1] = 21;
					values[2] = 31;
					values[3] = 38;
					values[4] = 61;
					values[5] = 25;
					values[6] = 39;
				}
				listPanel.setValueCount(values.length);
				listPanel.setValues(values);
				listPanel.onTick();
				listPanel.setVisible(true);
				// Restores the saved main list position and the column offset 440.
				listPanel.setCursor(menuCursor);
				listPanel.setTop(menuTop);
				listPanel.setOffset(440, 0);
				panels[panelIndex] = listPanel;
				break;
			}
			case 1: {
				textPanel = new PreviewScreen();
				textPanel.setPanelIndex(panelIndex);
				textPanel.allocateItems(1);
				textPanel.addItem(25, 0, 0);
				textPanel.bindImage(4104, 4097);
				textPanel.setAnchor(3079, 3072);
				textPanel.loadLayout(0);
				textPanel.setPage(1);
				// The version text comes from the code, not from the string table.
				textPanel.setText(new StringBuffer(String.valueOf(strings.getString(32))).append("\n").append(strings.getString(33)).append("1.85.30").append("\n\n").append(strings.getString(44)).toString());
				// 16 is the only value, and handleResult treats it as going back to the main list.
				int[] values = {16};
				textPanel.setValueCount(values.length);
				textPanel.setValues(values);
				textPanel.onTick();
				textPanel.setVisible(true);
				textPanel.setScrollbarVisible(true);
				textPanel.setFillColor(9984048);
				panels[panelIndex] = textPanel;
				break;
			}
			case 2: {
				optionPanel = new PreviewScreen();
				optionPanel.setPanelIndex(panelIndex);
				optionPanel.bindImage(4104, 4097);
				optionPanel.setAnchor(4104, 4097);
				optionPanel.allocateItems(2);
				optionPanel.addTextItem(strings.getString(27), 0, 0);
				optionPanel.addTextItem(strings.getString(8), 0, 0);
				optionPanel.setItemSection(1, 1);
				optionPanel.loadLayout(26);
				optionPanel.setPage(1);
				optionPanel.setText(strings.getString(0));
				// handleOptions acts on 15 by posting canvas event 3 and on 16 by going back to
				// the main list.
				int[] values = {15, 16};
				optionPanel.setValueCount(values.length);
				optionPanel.setValues(values);
				optionPanel.onTick();
				optionPanel.setVisible(true);
				panels[panelIndex] = optionPanel;
				break;
			}
			case 3: {
				textPanel = new PreviewScreen();
				textPanel.setPanelIndex(panelIndex);
				textPanel.allocateItems(2);
				textPanel.addItem(61, 0, 0);
				// A negative best score shows dashes in place of a number.
				if(SaveState.bestScore < 0) {
					textPanel.addTextItem("------", 0, 0);
				} else {
					textPanel.addTextItem(new StringBuffer().append(SaveState.bestScore).toString(), 0, 0);
				}
				textPanel.bindImage(4104, 4097);
				textPanel.setAnchor(4104, 4097);
				textPanel.loadLayout(28);
				textPanel.setPage(1);
				textPanel.setText("");
				int[] values = {16};
				textPanel.setValueCount(values.length);
				textPanel.setValues(values);
				textPanel.onTick();
				textPanel.setVisible(true);
				textPanel.setScrollbarVisible(true);
				panels[panelIndex] = textPanel;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Sets a single track id with a one-element option array, then enables music; handleSelect
	 * later plays or stops it.
	 */
	private void initSound() {
		int[] trackIds = {21504};
		midlet.music.setTrackIds(trackIds);
		int[][] trackOptions = {new int[1]};
		midlet.music.setTrackOptions(trackOptions);
		midlet.music.setEnabled(true);
	}

	/**
	 * Moves scrollPos by the frame delta and clamps it, so updateState's tests for exactly 0 or
	 * 600 can match; speed only scales the layout.
	 */
	private void scrollUp(int speed) {
		scrollPos -= BaseScreen.frameDelta;
		if(scrollPos < 0) {
			scrollPos = 0;
		}
		layoutPanels(speed);
	}

	private void scrollDown(int speed) {
		scrollPos += BaseScreen.frameDelta;
		if(scrollPos >= 600) {
			scrollPos = 600;
		}
		layoutPanels(speed);
	}

	/**
	 * Origin x = 220 * scrollPos * factor / 600 + 220 * scrollBase, multiplied before dividing so
	 * small positions don't truncate to 0. With scrollPos 150, factor 1 and base 1 it is 55 + 220
	 * = 275. Factor 2 doubles the travel, so scrollPos 600 with base 0 gives 440.
	 */
	private void layoutPanels(int factor) {
		int x = 220 * (scrollPos * factor) / 600 + scrollBase * 220;
		topPanel.setOrigin(x, 0);
		scoreText.setOffset(x, 0);
		listPanel.setOffset(x, 0);
	}

	private void idleMode() {
	}

	/**
	 * Sound choice with two items. Input 15 moves to item 0 and 16 to item 1, each only from the
	 * other item. The newly selected piece (16 or 17) is raised by itemSpacing, the other is
	 * lowered back, overlays 18 and 19 follow, and cursor 20 moves onto the new one.
	 */
	private void handleSelect() {
		if(input.checkCondition(15)) {
			if(selection == 1) {
				selection = 0;
				topPanel.setPieceOffset(17 + selection, topPanel.getPieceX(17 + selection), topPanel.getPieceY(17 + selection) + itemSpacing);
				topPanel.setPieceOffset(19 + selection, topPanel.getPieceX(17 + selection), topPanel.getPieceY(17 + selection));
				topPanel.setPieceOffset(16 + selection, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection) - itemSpacing);
				topPanel.setPieceOffset(18 + selection, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection));
				topPanel.setPieceOffset(20, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection));
			}
		} else if(input.checkCondition(16)) {
			if(selection == 0) {
				selection = 1;
				topPanel.setPieceOffset(15 + selection, topPanel.getPieceX(15 + selection), topPanel.getPieceY(15 + selection) + itemSpacing);
				topPanel.setPieceOffset(17 + selection, topPanel.getPieceX(15 + selection), topPanel.getPieceY(15 + selection));
				topPanel.setPieceOffset(16 + selection, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection) - itemSpacing);
				topPanel.setPieceOffset(18 + selection, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection));
				topPanel.setPieceOffset(20, topPanel.getPieceX(16 + selection), topPanel.getPieceY(16 + selection));
			}
		} else if(input.checkCondition(18)) {
			if(selection == 0) {
				midlet.music.select(0);
				midlet.music.play(true);
			} else {
				midlet.music.stop();
			}
			if(returnToMenu) {
				mode = 3;
				returnToMenu = false;
			} else {
				mode = 9;
			}
			// Persisted before the scroll starts. Modes 3 and 9 both scroll to 600 with base 1 and
			// then open the main list.
			SaveState.soundOff = selection;
			settings.store(0);
			scrollPos = 0;
			scrollBase = 1;
		}
	}

	/**
	 * Main list: 15 and 16 scroll and 18 confirms the selected value. On confirm the list position
	 * is saved before the value is acted on.
	 */
	private void handleMainMenu() {
		int confirmed = 0;
		int choice = -1;
		// Clearing the highlight first means frame 1 on pieces 5 and 6 lasts only one update after
		// a press.
		for(int i = 0; i < 2; i++) {
			if(scene.getPieceFrame(5 + i) == 1) {
				scene.setPieceFrame(5 + i, 0);
			}
		}
		if(input.checkCondition(15)) {
			scene.setPieceFrame(5, 1);
			listPanel.scrollUp();
		} else if(input.checkCondition(16)) {
			scene.setPieceFrame(6, 1);
			listPanel.scrollDown();
		} else if(input.checkCondition(18)) {
			choice = listPanel.getSelectedValue();
			confirmed = 1;
		}
		if(confirmed != 0) {
			menuCursor = listPanel.getCursor();
			menuTop = listPanel.getTop();
			switch(choice) {
				// New game: a fresh SaveState is set up with onMissing(1) and stored with store(1)
				// before leaving for state 12.
				case 21: {
					DialogScreen.backToMenu = false;
					SaveState saveState = new SaveState();
					saveState.onMissing(1);
					saveState.store(1);
					GameEngine.changeState((short) 12);
					break;
				}
				case 23:
					GameEngine.changeState((short) 9);
					break;
				// Here and in the 39 and 61 cases, createPanel runs while mode is still 4 so that
				// it retires the list; mode changes afterwards.
				case 25:
					createPanel(1);
					mode = 12;
					scene.setCount(3);
					break;
				// Turns the same list into the set menu, with values 31, 1 and 17 at the set
				// menu's own saved position.
				case 30: {
					int[] values = {31, 1, 17};
					listPanel.setValueCount(values.length);
					listPanel.setValues(values);
					listPanel.setCursor(subMenuCursor);
					listPanel.setTop(subMenuTop);
					mode = 5;
					break;
				}
				// Scrolls from 600 back to 0 at base 1, moving the origin from 440 to 220, then
				// mode 2 reopens the sound choice.
				case 31:
					mode = 8;
					scene.setCount(3);
					scrollBase = 1;
					scrollPos = 600;
					break;
				case 38:
					DialogScreen.backToMenu = true;
					GameEngine.changeState((short) 12);
					break;
				case 39:
					createPanel(2);
					mode = 13;
					scene.setCount(3);
					break;
				case 61:
					createPanel(3);
					mode = 11;
					scene.setCount(3);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Set menu selection goes to subMenuCursor and subMenuTop, apart from the main menu's
	 * menuCursor and menuTop.
	 */
	private void handleSetMenu() {
		int confirmed = 0;
		for(int i = 0; i < 2; i++) {
			if(scene.getPieceFrame(5 + i) == 1) {
				scene.setPieceFrame(5 + i, 0);
			}
		}
		if(input.checkCondition(15)) {
			scene.setPieceFrame(5, 1);
			listPanel.prevItem();
		} else if(input.checkCondition(16)) {
			scene.setPieceFrame(6, 1);
			listPanel.nextItem();
		} else if(input.checkCondition(18)) {
			listPanel.getSelectedValue();
			confirmed = 1;
		}
		if(confirmed != 0) {
			subMenuCursor = listPanel.getCursor();
			subMenuTop = listPanel.getTop();
			switch(listPanel.getSelectedValue()) {
				// Mode 6 scrolls with factor 2 from 600 at base 0, moving the origin from 440 down
				// to 0, then hides the list and idles in mode 0.
				case 1:
					mode = 6;
					scene.setCount(3);
					scrollBase = 0;
					scrollPos = 600;
					break;
				// Goes back to the main list, which here holds option 30 where buildScreen puts 31.
				case 17: {
					subMenuCursor = 0;
					subMenuTop = 0;
					int[] values;
					if(SaveState.noSavedGame) {
						values = new int[6];
						values[0] = 21;
						values[1] = 30;
						values[2] = 38;
						values[3] = 61;
						values[4] = 25;
						values[5] = 39;
					} else {
						values = new int[7];
						values[0] = 23;
						values[1] = 21;
						values[2] = 30;
						values[3] = 38;
						values[4] = 61;
						values[5] = 25;
						values[6] = 39;
					}
					listPanel.setValueCount(values.length);
					listPanel.setValues(values);
					listPanel.setCursor(menuCursor);
					listPanel.setTop(menuTop);
					mode = 4;
					break;
				}
				case 31:
					mode = 8;
					scene.setCount(3);
					scrollBase = 1;
					scrollPos = 600;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Serves both mode 11 and mode 12 panels. Confirm reads the selected value while 14 and 17
	 * scroll lines, and both can act in one update because they are separate checks.
	 */
	private void handleResult() {
		int choice = -1;
		if(input.checkCondition(18)) {
			choice = textPanel.getSelectedValue();
		}
		if(input.checkCondition(14)) {
			textPanel.lineUp();
		} else if(input.checkCondition(17)) {
			textPanel.lineDown();
		}
		switch(choice) {
			// createPanel(0) comes before mode = 4 so that the text panel, found through the
			// current mode, is the one hidden.
			case 16:
				createPanel(0);
				mode = 4;
				scene.setCount(7);
				break;
			default:
				break;
		}
	}

	private void handleOptions() {
		int choice = -1;
		if(input.checkCondition(15)) {
			optionPanel.prevItem();
		} else if(input.checkCondition(16)) {
			optionPanel.nextItem();
		} else if(input.checkCondition(18)) {
			choice = optionPanel.getSelectedValue();
		}
		switch(choice) {
			// Event 3 is left for the canvas to handle; the screen itself stays in mode 13.
			case 15:
				Engine.canvas.setPendingEvent(3);
				break;
			case 16:
				createPanel(0);
				mode = 4;
				scene.setCount(7);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs the base update, then does nothing else while building; otherwise dispatches on mode.
	 * Modes 1, 3, 6, 7, 8 and 9 scroll until scrollPos reaches an end, then switch to a resting
	 * mode.
	 */
	public void updateState() {
		super.updateState();
		if(building) {
			return;
		}
		switch(mode) {
			case 0:
				idleMode();
				break;
			case 1:
				scrollDown(1);
				if(scrollPos == 600) {
					mode = 2;
				}
				break;
			case 2:
				handleSelect();
				break;
			case 3:
				scrollDown(1);
				if(scrollPos == 600) {
					listPanel.setVisible(true);
					mode = 4;
					scene.setCount(7);
				}
				break;
			case 4:
				handleMainMenu();
				break;
			case 5:
				handleSetMenu();
				break;
			case 6:
				scrollUp(2);
				if(scrollPos == 0) {
					listPanel.setVisible(false);
					mode = 0;
				}
				break;
			case 7:
				scrollDown(2);
				if(scrollPos == 600) {
					listPanel.setVisible(true);
					mode = 5;
					scene.setCount(7);
					scrollBase = 1;
				}
				break;
			case 8:
				scrollUp(1);
				if(scrollPos == 0) {
					listPanel.setVisible(false);
					mode = 2;
				}
				break;
			case 9:
				scrollDown(1);
				if(scrollPos == 600) {
					listPanel.setVisible(true);
					mode = 4;
					scene.setCount(7);
				}
				break;
			case 11:
			case 12:
				handleResult();
				break;
			case 13:
				handleOptions();
				break;
			default:
				break;
		}
	}

	/**
	 * Hides and drops each panel still held. The null checks skip panels that were never made or
	 * were already released.
	 */
	public void releaseResources() {
		super.releaseResources();
		if(topPanel != null) {
			topPanel.onHide();
			topPanel = null;
		}
		if(listPanel != null) {
			listPanel.onHide();
			listPanel = null;
		}
		if(textPanel != null) {
			textPanel.onHide();
			textPanel = null;
		}
		if(optionPanel != null) {
			optionPanel.onHide();
			optionPanel = null;
		}
	}
}
