/*
 * Runs the main-menu scene as a state machine stepped by update(), where gState chooses each frame
 * either an input handler or a horizontal slide animation. The intro and screen layers are built a
 * piece per call by updateIntroSteps and updateAnimSteps. buildScreen then adds the label and
 * option layers, and initScene places everything for the starting state. The scene is laid out as
 * 640-wide pages side by side, and applyTransformations turns gAnimOfs (0 to 600) and gAnimAdd
 * into one offset shared by screenLayer, listLayer and menuLayer. Confirming an entry either swaps
 * the panel in the menu's listLayers slot through createPanel, which must run before gState
 * changes, or starts a slide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScene extends GameScene {
	private static final int STATE_INTRO = 0;
    private static final int STATE_INTROANIM = 1;
    private static final int STATE_START = 2;
    private static final int STATE_STARTANIM = 3;
    private static final int STATE_DEFAULT = 4;
    private static final int STATE_DEFAULTANIM = 5;
    private static final int STATE_BACKANIM = 6;
    private static final int STATE_FRONTANIM = 7;
	private static final int STATE_BACK2ANIM = 8;
    private static final int STATE_GAMEANIM = 9;
    private static final int STATE_SCORES = 11;
    private static final int STATE_ABOUT = 12;
    private static final int STATE_EXIT = 13;
    
    /**
     * Static, so it keeps its value across MenuScene instances; the constructor overwrites it only
     * for the four nextMenu values it handles.
     */
    public static int gState;            // Current menu state
    
	private BaseScreen screenLayer;
	
	private OptionsList menuLayer;
	private ScrollListScreen recordsLayer;
	private ScrollListScreen helpLayer;

    /**
     * Main-menu selection saved when an entry is confirmed and restored whenever the main menu is
     * rebuilt or shown again after the options sub-list.
     */
    public static int gLastSelX;
    public static int gLastSelY;
	/**
	 * Selection inside the options sub-list, saved on confirm so reopening it with entry 30 puts
	 * the cursor back; reset to 0 when the sub-list is left through entry 17.
	 */
	public static int gNextSelX;
    public static int gNextSelY;
	
	// Animation offset and current page
    private int gAnimOfs;
    private int gAnimAdd;

    /**
     * -1 marks the size as not yet read; updateAnimSteps fills both values from screen element 4
     * the first time it reaches steps 23 to 27.
     */
    private int buttonWidth = -1, buttonHalfHeight;
    /**
     * Chooses where a confirmed start button leads: true sends it through STATE_STARTANIM, after
     * which it is cleared so later confirmations use STATE_GAMEANIM.
     */
    private boolean gFirstStart;
    
    public static int gDefAnim;
    /**
     * -1 until a start button is tapped, then 0 or 1 for the button; handleSelectInput copies it
     * to SceneState.lastSelection.
     */
    public static int gChoice;
    
    protected PointerInput gPointerInput;
    protected KeyInput gKeyInput;
    private SceneState gSceneState;
	
	/**
	 * Maps nextMenu 1, 6, 7 and 13 to a starting state; for any other value gFirstStart stays
	 * false and gState keeps whatever value the static field already held.
	 */
	public MenuScene(int nextMenu) {
		gSceneState = (SceneState) GameData.sharedState;
        
        Engine.setFrameDelay(40);
        
        switch (nextMenu) {
        case 1:
            gFirstStart = false;
            gState = STATE_DEFAULT;
            break;

        case 6:
            gFirstStart = true;
            gState = STATE_START;
            break;

        case 7:
            gFirstStart = true;
            gState = STATE_INTRO;
            break;

        case 13:
            gFirstStart = false;
            gState = STATE_SCORES;
            break;
        }
	}
	
	/* ------------------------------------------
    * Builds the intro layer, one step per call
    */

    public void updateIntroSteps() {
        // Step 0 creates the layer and jumps to step 8. Each later case does its work and counts
        // down by one, so successive calls run steps 8, 7, ..., 1. The layer is added to the scene
        // only at step 1, after all its elements have been placed. Any step outside 0 to 8 only
        // counts down.
        switch (introStep) {
		case 0:
			introLayer = new BaseScreen();
            introLayer.setFrame(7);
            introLayer.setAlign(0);
            introLayer.setVisible(true);

            introStep = 8;
            
            Engine.requestRedraw();
            
			break;
		case 1:
			introLayer.setState(4, 3);
			
			addLayer(introLayer);
			
			introStep--;
			
			Engine.requestRedraw();
			
			break;
		case 2:
			// Steps 2 and 3 place element 4 centred half its width to the right and to the left of
			// x = 320.
			introLayer.place(4103, 4096, 0, 320 + introLayer.getWidth(4) / 2, introLayer.getY(4));
            
            introLayer.setAnim(6);
            
            introStep--;
            
            Engine.requestRedraw();
            
			break;
		case 3:
			introLayer.place(4103, 4096, 0, 320 - introLayer.getWidth(4) / 2, introLayer.getY(4));
            
			introStep--;
            
            Engine.requestRedraw();
            
			break;
		case 4:
			// Its y keeps a quarter of element 2's span above 360; if getSpan(2) were 200, y would
			// be 310.
			introLayer.place(3083, 3076, 2, 320, 360 - introLayer.getSpan(2) / 4);

            introStep--;
            
            Engine.requestRedraw();
            
			break;
		case 5:
			introLayer.setMode(2050);
            introLayer.moveTo(3, 320, 0);
            
            introStep--;
            
            Engine.requestRedraw();
            
			break;
		case 6:
			introLayer.place(8201, 8192, 3, 320, 180);
            introLayer.moveTo(2, 320, introLayer.getY(1));
            
            introStep--;
            
            Engine.requestRedraw();
            
			break;
		case 7:
			introLayer.place(8201, 8192, 0, 0, 0);
            introLayer.moveTo(1, 320, 180 + introLayer.getSpan(1));
            
            introStep--;
            
            Engine.requestRedraw();
            
			break;
		case 8:
			introLayer.place(3082, 3075, 0, 320, 180);
            
            introStep--;
            
            Engine.requestRedraw();
            
			break;
		default:
			introStep--;
            
            Engine.requestRedraw();
            
			break;
		}
    }
    
    public void paint(Graphics graphics) {

    }

	/* ------------------------------------------
	 * Builds the screen layer, one step per call
	 */

	public void updateAnimSteps() {
        // Same countdown scheme as updateIntroSteps, with step 0 jumping to 31. Because the cases
        // run from high to low, steps 23 to 27 read buttonWidth before steps 14, 15 and 6 to 10
        // use it. Every placement reads introLayer.getY(1), so updateIntroSteps must have created
        // introLayer first.
        int top;

        switch (animStep) {
            case 0:
                screenLayer = new BaseScreen();
                screenLayer.setFrame(31);
                animStep = 31;
                
                Engine.requestRedraw();
            
				break;
				
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				top = screenLayer.getTop();
                
                // Steps 1 to 5 each copy the x of the element four positions before the new top.
                screenLayer.place(3084, 3077, top - 25, screenLayer.getX(top - 5), introLayer.getY(1));
                animStep--;
                
                Engine.requestRedraw();
                
				break;
			
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				top = screenLayer.getTop();
                // 1600 is 1280 + 320, the same position as steps 23 to 27 shifted two 640 pages to
                // the right, with one button width between elements.
                screenLayer.place(3084, 3077, 0, 1600 - buttonWidth * 2 + (top - 21) * buttonWidth, introLayer.getY(1));
                animStep--;
                
                Engine.requestRedraw();
                
				break;
				
			case 11:
				// The layer is added to the scene here, at step 11, so the elements placed at
				// steps 12 down to 1 are added after it is already in the scene.
				screenLayer.spawn(4107, 4100, 0, 0, 0);
                addLayer(screenLayer);
                animStep--;
                
                Engine.requestRedraw();
                
				break;
			case 12:
			case 13:
				top = screenLayer.getTop();
                screenLayer.place(3080, 3073, top - 18, screenLayer.getX(top - 2), screenLayer.getY(top - 2));
                animStep--;
                
                Engine.requestRedraw();
                
				break;
			
			case 14:
			case 15:
                screenLayer.place(3084, 3077, 0, 0, 0);
                top = screenLayer.getTop();
                // 960 is 640 + 320, one page to the right of the first row; the spacing here is
                // two button widths per element.
                screenLayer.moveTo(top - 1, 960 - buttonWidth + (top - 17) * buttonWidth * 2, introLayer.getY(1));
                animStep--;
                
                Engine.requestRedraw();
                
				break;
				
			case 16:
				screenLayer.place(4104, 4097, 25, 960, 180);
				
				animStep--;
				
				Engine.requestRedraw();
				
				break;
			
			case 17:
				screenLayer.spawn(4107, 4100, 0, 0, 0);
                
                animStep--;
                
                Engine.requestRedraw();
                
				break;
				
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				top = screenLayer.getTop();
                screenLayer.place(3081, 3074, top - 9, screenLayer.getX(top - 5), screenLayer.getY(top - 5));
                animStep--;
                
                Engine.requestRedraw();
                
				break;

			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				screenLayer.place(3084, 3077, 0, 0, 0);
				top = screenLayer.getTop();
				
				// Button size is read once from element 4
				if (buttonWidth == -1) {
		               // scrollState works as a shared scratch rectangle: fetch writes x, y, width
		               // and height into indices 0 to 3.
		               screenLayer.fetch(4, scrollState, 0);
		               buttonWidth = scrollState[2];
		               buttonHalfHeight = scrollState[3] / 4;
				}
				
				// Each new element is placed one button width right of the previous one. If getTop
				// returned 5 and buttonWidth were 100, x would be 320 - 200 + 0 = 120; with top 9
				// it would be 520.
				screenLayer.moveTo(top - 1, 320 - buttonWidth * 2 + (top - 5) * buttonWidth, introLayer.getY(1));
				animStep--;
				
				Engine.requestRedraw();
				
				break;
				
			case 28:
				screenLayer.place(4104, 4097, 25, 320, 180);
				
				animStep--;
				
				Engine.requestRedraw();
				
				break;
				
			case 29:
				screenLayer.place(8209, 8200, 0, screenLayer.getX(1) + screenLayer.getWidth(1), introLayer.getY(1));
				
				animStep--;
				
				Engine.requestRedraw();
				
				// No main-menu entry is selected yet; -1 is the value later passed to setSelectX
				// when createPanel(0) rebuilds the menu before any confirmation.
				gLastSelX = -1;
				gLastSelY = 0;
				gNextSelY = 0;
				break;
				
			case 30:
				screenLayer.place(8209, 8200, 0, screenLayer.getX(0) + screenLayer.getWidth(0), introLayer.getY(1));
				
				animStep--;
				
				Engine.requestRedraw();
				
				gChoice = -1;
				break;
				
			case 31:
				screenLayer.place(8209, 8200, 0, 320, introLayer.getY(1));
				
				animStep--;
				
				Engine.requestRedraw();
				
				gDefAnim = -1;
				break;
				
			default:
				animStep--;
				
				Engine.requestRedraw();
				
				break;
		}
	}

	/**
	 * Needs screenLayer and introLayer from the step builders, because it reads element rectangles
	 * and a span from them. The two labels take their rectangles from screen elements 3 and 15.
	 * The option list sits on the third page (x = 1280), is 640 wide and half of introLayer's
	 * element-2 span tall, with its bottom at y = 360. If getSpan(2) were 200, the rectangle would
	 * be 1280, 260, 640, 100.
	 */
	public void buildScreen() {
		listLayer = new LabelLayer();
        listLayer.setLayout(2);
        
        screenLayer.fetch(3, scrollState, 0);
        listLayer.addItem(strings.get(1), scrollState[0], scrollState[1], scrollState[2], scrollState[3]);
        screenLayer.fetch(15, scrollState, 0);
        listLayer.addItem(strings.get(31), scrollState[0], scrollState[1], scrollState[2], scrollState[3]);
        
        menuLayer = new OptionsList();
        menuLayer.setSize(3083, 3076);
        
        scrollState[0] = 1280;
        scrollState[2] = 640;
        scrollState[3] = introLayer.getSpan(2) / 2;
        scrollState[1] = 360 - scrollState[3];
        menuLayer.setRect(scrollState[0], scrollState[1], scrollState[2], scrollState[3]);
        
        int[] menuIds;
        
        // With sndMutedFlag set, id 23 is left out, so the list has six entries instead of seven.
        if (SceneState.sndMutedFlag) {
            menuIds = new int[6];
            menuIds[0] = 21;
            menuIds[1] = 31;
            menuIds[2] = 38;
            menuIds[3] = 61;
            menuIds[4] = 25;
            menuIds[5] = 39;
            
        } else {
        	
            menuIds = new int[7];
            menuIds[0] = 23;
            menuIds[1] = 21;
            menuIds[2] = 31;
            menuIds[3] = 38;
            menuIds[4] = 61;
            menuIds[5] = 25;
            menuIds[6] = 39;
            
        }
        
        menuLayer.setCount(menuIds.length);
        menuLayer.setIds(menuIds);
        menuLayer.buildLayout();

        addLayer(listLayer);
        addLayer(menuLayer);
        
        // Runs last because it offsets menuLayer and listLayer, which must both exist by then.
        initScene();
	}
	
    /**
     * gAnimOfs and gAnimAdd are set so the first applyTransformations puts the layers on the right
     * page. That gives offset 0 for STATE_INTRO, 640 for STATE_START, and 1280 for STATE_DEFAULT
     * or STATE_SCORES.
     */
    private void initScene() {
        gPointerInput = PointerInput.getInstance();
        gKeyInput = KeyInput.getInstance();
        
        // Audio is set up before the state switch, which only positions layers and sets phases.
        resetAudio();
        
        switch (gState) {
        case STATE_INTRO:
            introLayer.setPhase(3);
            
            gAnimOfs = 0;
            gAnimAdd = 0;
            
            applyTransformations(1);
            break;
            
        case STATE_START:
            introLayer.setPhase(3);

            gAnimOfs = 0;
            gAnimAdd = 1;
            
            applyTransformations(1);
            break;
            
        case STATE_DEFAULT:
        case STATE_SCORES:
            gAnimOfs = 600;
            gAnimAdd = 1;
            
            applyTransformations(1);
            introLayer.setPhase(7);

            menuLayer.setActive(true);

            // createPanel takes its slot from the panel of the current gState, so gState is set to
            // STATE_DEFAULT for the call. The slot then comes from menuLayer, the panel actually
            // built in buildScreen, and STATE_SCORES is restored afterwards.
            if (gState == STATE_SCORES) {
                gState = STATE_DEFAULT;
                createPanel(3);
                gState = STATE_SCORES;
                introLayer.setPhase(3);
            }
            break;
        }
	}
	
	/**
	 * Releases the panel shown in the current gState and builds the requested one in the same
	 * listLayers slot. It must be called before gState changes, and only in STATE_DEFAULT,
	 * STATE_SCORES, STATE_ABOUT or STATE_EXIT. In any other state index stays -1 and the
	 * store into listLayers throws ArrayIndexOutOfBoundsException.
	 */
	private void createPanel(int panel) {
        // -1 stays only when gState matches none of the four cases.
        int index = -1;
        
        switch (gState) {
            case STATE_DEFAULT:
                index = menuLayer.getIndex();
                menuLayer.release();
                break;
            // STATE_SCORES shows the score panel, which is also kept in recordsLayer.
            case STATE_SCORES:
                index = recordsLayer.getIndex();
                recordsLayer.release();
                break;
            case STATE_ABOUT:
                index = recordsLayer.getIndex();
                recordsLayer.release();
                break;
            case STATE_EXIT:
                index = helpLayer.getIndex();
                helpLayer.release();
                break;
        }
        
        switch (panel) {
            case 0:
                menuLayer = new OptionsList();
                menuLayer.setIndex(index);
                menuLayer.setSize(3083, 3076);
                
                // Builds the same rectangle and id list as buildScreen, then restores the saved
                // main-menu selection.
                scrollState[0] = 1280;
                scrollState[2] = 640;
                scrollState[3] = introLayer.getSpan(2) / 2;
                scrollState[1] = 360 - scrollState[3];
                menuLayer.setRect(scrollState[0], scrollState[1], scrollState[2], scrollState[3]);

                int[] menuIds;
                
                if (SceneState.sndMutedFlag) {
                	
                    menuIds = new int[6];
                    menuIds[0] = 21;
                    menuIds[1] = 31;
                    menuIds[2] = 38;
                    menuIds[3] = 61;
                    menuIds[4] = 25;
                    menuIds[5] = 39;
                } else {
                    menuIds = new int[7];
                    menuIds[0] = 23;
                    menuIds[1] = 21;
                    menuIds[2] = 31;
                    menuIds[3] = 38;
                    menuIds[4] = 61;
                    menuIds[5] = 25;
                    menuIds[6] = 39;
                }
                
                menuLayer.setCount(menuIds.length);
                menuLayer.setIds(menuIds);
                menuLayer.buildLayout();

                menuLayer.setActive(true);
                menuLayer.setSelectX(gLastSelX);
                menuLayer.setSelectY(gLastSelY);
                // 1280 is the offset applyTransformations gives with gAnimOfs 600 and gAnimAdd 1,
                // so the new panel appears where the old one was.
                menuLayer.setOffset(1280, 0);
                
                listLayers[index] = menuLayer;
                break;
            case 1:
                recordsLayer = new ScrollListScreen();
                recordsLayer.setIndex(index);
                recordsLayer.setLayout(1);
                recordsLayer.addItem(25, 0, 0);
                
                recordsLayer.setSize(4104, 4097);
                recordsLayer.setHighlight(3079, 3072);
                recordsLayer.setCursor(0);
                recordsLayer.setSpacing(1);
                recordsLayer.setText(new StringBuffer(String.valueOf(strings.get(32))).append("\n").append(strings.get(33)).append("1.85.30").append("\n\n").append(strings.get(44)).toString());
                
                int[] recordIds;
                
                recordIds = new int[1];
                // Id 16 is the entry handleRecordsInput watches to return to the main menu.
                recordIds[0] = 16;
                
                recordsLayer.setCount(recordIds.length);
                recordsLayer.setIds(recordIds);
                recordsLayer.buildLayout();
                recordsLayer.setActive(true);
                recordsLayer.setHighlightOn(true);
                recordsLayer.setColor(9984048);
                
                listLayers[index] = recordsLayer;
                break;
            case 2:
                helpLayer = new ScrollListScreen();
                helpLayer.setIndex(index);
                helpLayer.setSize(4104, 4097);
                helpLayer.setHighlight(4104, 4097);
                    helpLayer.setLayout(2);
                    
                    helpLayer.addItem(strings.get(27), 0, 0);
                    helpLayer.addItem(strings.get(8), 0, 0);
                
                helpLayer.setPadding(1, 1);
                helpLayer.setCursor(26);
                helpLayer.setSpacing(1);
                helpLayer.setText(strings.get(0));

                
                int[] modeIds;

                modeIds = new int[2];

                // Ids 15 and 16 match the two cases in handleExitInput: 15 calls
                // Navigator.navigate(3) and 16 returns to the main menu.
                modeIds[0] = 15;
                modeIds[1] = 16;
                
                helpLayer.setCount(modeIds.length);
                helpLayer.setIds(modeIds);
                helpLayer.buildLayout();
                helpLayer.setActive(true);
                
                listLayers[index] = helpLayer;
                break;
            case 3:
                recordsLayer = new ScrollListScreen();
                recordsLayer.setIndex(index);
                recordsLayer.setLayout(2);
                
                recordsLayer.addItem(61, 0, 0);
                
                // A negative bestScore shows a dash placeholder instead of a number.
                if (SceneState.bestScore < 0) {
                    recordsLayer.addItem("------", 0, 0);
                } else {
                    recordsLayer.addItem((new StringBuffer()).append(SceneState.bestScore).toString(), 0, 0);
                }
                
                recordsLayer.setSize(4104, 4097);
                recordsLayer.setHighlight(4104, 4097);
                recordsLayer.setCursor(28);
                recordsLayer.setSpacing(1);
                recordsLayer.setText("");
                
                int[] scoreIds;
                   
                scoreIds = new int[1];
                
                scoreIds[0] = 16;
                   
                recordsLayer.setCount(scoreIds.length);
                recordsLayer.setIds(scoreIds);
                recordsLayer.buildLayout();
                recordsLayer.setActive(true);
                recordsLayer.setHighlightOn(true);
                
                listLayers[index] = recordsLayer;
                break;
        }
	}
	
	private void resetAudio() {
        // Registers a single audio id with a 1x1 grid before enabling playback.
        int[] ids = {21504};
        
        Audio.setIds(ids);
        
        int[][] grid = {new int[1]};
        
        Audio.setGrid(grid);
        
        Audio.setEnabled(true);
    }
	
    /**
     * Slides back toward the first page; clamping at 0 makes the gAnimOfs == 0 checks in update()
     * reliable even when frameDelta skips past zero.
     */
    private void animMenuScreens(int factor) {
        gAnimOfs -= frameDelta;
        
        if (gAnimOfs < 0) {
            gAnimOfs = 0;
        }
        
        applyTransformations(factor);
    }
    
    /**
     * Slides forward; clamping at 600 guarantees the gAnimOfs == 600 checks in update() fire when
     * the slide ends.
     */
    private void animIntroProgression(int factor) {
        gAnimOfs += frameDelta;
        
        if (gAnimOfs >= 600) {
            gAnimOfs = 600;
        }
        
        applyTransformations(factor);
    }
    
	private void applyTransformations(int factor) {
        // Integer arithmetic: offset = 640 * gAnimOfs * factor / 600 + 640 * gAnimAdd. With
        // gAnimOfs 300, factor 1 and gAnimAdd 1 this gives 320 + 640 = 960. With factor 2 and
        // gAnimOfs 600 it gives 1280 even when gAnimAdd is 0.
        factor = 640 * (gAnimOfs * factor) / 600 + gAnimAdd * 640;

        screenLayer.setOffset(factor, 0);
        listLayer.setOffset(factor, 0);
        menuLayer.setOffset(factor, 0);
	}
	
    private void updateIdle() {

    }

	/**
	 * Used in STATE_START, where the layers sit one page over, so 640 is taken off each button's x
	 * to hit-test it in screen coordinates. Buttons 0 and 1 are screen elements 16 and 17, each
	 * paired with element 18 or 19 that moves with it.
	 */
	private void handleSelectInput() {
        int button;
        int confirmed = 0;

        if (gPointerInput.held[0] || gPointerInput.tapped[0]) {
            for (button = 0; button < 2; ++button) {
                screenLayer.fetch(16 + button, scrollState, 0);
                scrollState[0] -= 640;
                
                if (gPointerInput.hitRegion(scrollState, 0)) {
                    // A tap records the choice and raises the button by a quarter of
                    // buttonHalfHeight as feedback. A hold on the same button confirms the choice,
                    // and any button not under the pointer is put back at its resting y.
                    if (gPointerInput.tapped[0]) {
                        gChoice = button;
                        
                        screenLayer.moveTo(16 + button, screenLayer.getX(16 + button), introLayer.getY(1) - buttonHalfHeight / 2);
                        screenLayer.moveTo(18 + button, screenLayer.getX(18 + button), screenLayer.getY(16 + button));
                    } else if (gPointerInput.held[0]) {
                        screenLayer.moveTo(16 + button, screenLayer.getX(16 + button), introLayer.getY(1));
                        screenLayer.moveTo(18 + button, screenLayer.getX(18 + button), introLayer.getY(1));
                        
                        confirmed = 1;
                    }
                } else {
                    screenLayer.moveTo(16 + button, screenLayer.getX(16 + button), introLayer.getY(1));
                    screenLayer.moveTo(18 + button, screenLayer.getX(18 + button), introLayer.getY(1));
                }
            }
        }
        
        if (confirmed != 0) {
            // Choice 0 plays and then stops audio entry 0, and choice 1 resumes audio.
            if (gChoice == 0) {
                Audio.play(0);
                Audio.stop();
 
            } else {
                Audio.resume();
            }
            
            if (gFirstStart) {
                gState = STATE_STARTANIM;
                gFirstStart = false;
            } else {
                gState = STATE_GAMEANIM;
            }
            
            SceneState.lastSelection = gChoice;
            
            // Both target states slide gAnimOfs from 0 to 600 with gAnimAdd 1, so the offset moves
            // from 640 to 1280, the page holding the main menu.
            gSceneState.setNext(0);
            gAnimOfs = 0;
            gAnimAdd = 1;
        }
	}
	
	private void handleMenuInput() {
        int confirmed = 0;
        int selected = -1;

        // Both arrow highlights are cleared each frame, so a highlight set below lasts only while
        // the tap is active.
        introLayer.setState(5, 0);
        introLayer.setState(6, 0);
        
        if (gPointerInput.tapped[0] || gPointerInput.held[0]) {
            // The pointer position becomes a 1x1 rectangle in scrollState for the hit tests.
            scrollState[0] = gPointerInput.getX(0);
            scrollState[1] = gPointerInput.getY(0);
            scrollState[2] = 1;
            scrollState[3] = 1;
            
            // On an arrow element, a tap only highlights it and a hold scrolls the list; on
            // element 4, a hold confirms the row under selection Y.
            if (introLayer.hitTest(5, 3, scrollState)) {
                if (gPointerInput.tapped[0]) {
                    introLayer.setState(5, 1);
                } else {
                    menuLayer.scrollUp();
                }
            } else if (introLayer.hitTest(6, 3, scrollState)) {
                if (gPointerInput.tapped[0]) {
                    introLayer.setState(6, 1);
                } else {
                    menuLayer.scrollDown();
                }
            } else if (introLayer.hitTest(4, 0, scrollState)) {
                if (gPointerInput.held[0]) {
                    menuLayer.setSelectX(menuLayer.getSelectY());
                    selected = menuLayer.getSelected();
                    confirmed = 1;
                }
            }
        }
        
        if (confirmed != 0) {
            gLastSelX = menuLayer.getSelectX();
            gLastSelY = menuLayer.getSelectY();

            int[] menuIds;

            // Only reached with confirmed set, so selected is an id from menuLayer's current list.
            switch (selected) {
                case 21:
                	
                	AppFlags.continueGame = false;
                    
                    SceneState sceneState = new SceneState();
                    sceneState.setMode(1);
                    sceneState.setNext(1);

                    Sounds.play((short) 12);

                    
                    break;
                case 23:
                	
                    Sounds.play((short) 9);
                    
                    break;
                case 25:
                	
                	// createPanel runs while gState is still STATE_DEFAULT so it releases
                	// menuLayer and reuses its slot.
                	createPanel(1);
                	
                    gState = STATE_ABOUT;
                    
                    introLayer.setPhase(3);
                    
                    break;
                case 30:
                    // Entry 30 swaps in the options sub-list (31, 1, 17) in place and restores the
                    // options selection; STATE_DEFAULTANIM then routes input to
                    // handleOptionsInput.
                    menuIds = new int[3];
                    menuIds[0] = 31;
                    menuIds[1] = 1;
                    menuIds[2] = 17;
                    
                    menuLayer.setCount(menuIds.length);
                    menuLayer.setIds(menuIds);
                    
                    menuLayer.setSelectX(gNextSelX);
                    menuLayer.setSelectY(gNextSelY);
                    
                    gState = STATE_DEFAULTANIM;
                    
                    break;
                case 31:
                	
                    gState = STATE_BACK2ANIM;
                    
                    introLayer.setPhase(3);
                    
                    gAnimAdd = 1;
                    // Slides from offset 1280 down to 640 through animMenuScreens(1), and update()
                    // then lands in STATE_START.
                    gAnimOfs = 600;
                    
                    break;
                case 38:
                	
                    AppFlags.continueGame = true;
                    
                    Sounds.play((short) 12);


                    break;
                case 39:
                	
                	createPanel(2);
                	
                    gState = STATE_EXIT;
                    
                    introLayer.setPhase(3);
                    
                    break;
                case 61:
                	
                	createPanel(3);
                	
                    gState = STATE_SCORES;
                    
                    introLayer.setPhase(3);
                    
                    break;
                    
            }
        }
	}

	/**
	 * Same pointer handling as handleMenuInput, but it saves the selection into
	 * gNextSelX/gNextSelY and reacts to the sub-list ids 1, 17 and 31.
	 */
	private void handleOptionsInput() {
        int confirmed = 0;

        introLayer.setState(5, 0);
        introLayer.setState(6, 0);
        
        if (gPointerInput.tapped[0] || gPointerInput.held[0]) {
            scrollState[0] = gPointerInput.getX(0);
            scrollState[1] = gPointerInput.getY(0);
            scrollState[2] = 1;
            scrollState[3] = 1;
            
            if (introLayer.hitTest(5, 3, scrollState)) {
                if (gPointerInput.tapped[0]) {
                    introLayer.setState(5, 1);
                } else {
                    menuLayer.scrollUp();
                }
            } else if (introLayer.hitTest(6, 3, scrollState)) {
                if (gPointerInput.tapped[0]) {
                    introLayer.setState(6, 1);
                } else {
                    menuLayer.scrollDown();
                }
            } else if (introLayer.hitTest(4, 0, scrollState)) {
                if (gPointerInput.held[0]) {
                    menuLayer.setSelectX(menuLayer.getSelectY());
                    
                    menuLayer.getSelected();
                    
                    confirmed = 1;
                }
            }
        }
        
        if (confirmed != 0) {
            gNextSelX = menuLayer.getSelectX();
            gNextSelY = menuLayer.getSelectY();

            switch (menuLayer.getSelected()) {
                case 1:
                	gState = STATE_BACKANIM;
                	
                	introLayer.setPhase(3);
                	
                	gAnimAdd = 0;
                	// With gAnimAdd 0 and animMenuScreens(2), the offset falls from 640 * 1200 /
                	// 600 = 1280 to 0, ending in STATE_INTRO on the first page.
                	gAnimOfs = 600;

                	
                    break;
                case 17:
                    gNextSelX = 0;
                    gNextSelY = 0;
                    
                    // Puts back the main list with id 30 where the initial list had 31, so the
                    // options sub-list can be reopened from the main menu.
                    if (SceneState.sndMutedFlag) {

                        int[] menuIds = new int[6];
                        
                        menuIds[0] = 21;
                        menuIds[1] = 30;
                        menuIds[2] = 38;
                        menuIds[3] = 61;
                        menuIds[4] = 25;
                        menuIds[5] = 39;

                        menuLayer.setCount(menuIds.length);
                        menuLayer.setIds(menuIds);
                        
                    } else {

                        int[] menuIds = new int[7];
                        
                        menuIds[0] = 23;
                        menuIds[1] = 21;
                        menuIds[2] = 30;
                        menuIds[3] = 38;
                        menuIds[4] = 61;
                        menuIds[5] = 25;
                        menuIds[6] = 39;

                        menuLayer.setCount(menuIds.length);
                        menuLayer.setIds(menuIds);
                    }
                    
                    menuLayer.setSelectX(gLastSelX);
                    menuLayer.setSelectY(gLastSelY);
                    gState = STATE_DEFAULT;
                    break;
                case 31:
                    gState = STATE_BACK2ANIM;
                    
                    introLayer.setPhase(3);

                    gAnimAdd = 1;
                    gAnimOfs = 600;
                    
                    break;
            }
        }
	}
	
	/**
	 * Serves both STATE_ABOUT and STATE_SCORES, which both show recordsLayer. Keys 14 and 17
	 * scroll, and holding on item 16 returns to the main menu.
	 */
	private void handleRecordsInput() {
        // Stays -1 unless the pointer is held, so nothing is selected without a hold.
        int hovered = -1;
        
        if (gPointerInput.held[0]) {
            hovered = recordsLayer.getHovered();
        }
        
        if (gKeyInput.isHeld(14)) {
            recordsLayer.moveUp();
        } else if (gKeyInput.isHeld(17)) {
            recordsLayer.moveDown();
        }
        
        switch (hovered) {
            case 16:
                // createPanel runs before gState changes so it releases recordsLayer and reuses
                // its slot.
                createPanel(0);
                gState = STATE_DEFAULT;
                
                introLayer.setPhase(7);
                break;
        }
	}
	
	/**
	 * Serves STATE_EXIT, which shows helpLayer. Holding the pointer on item 15 calls
	 * Navigator.navigate(3), and holding it on item 16 rebuilds the main menu.
	 */
	private void handleExitInput() {
        int hovered = -1;
        
        if (gPointerInput.held[0]) {
            hovered = helpLayer.getHovered();
        }
        
        switch (hovered) {
            case 15:
                Navigator.navigate(3);
                break;
            case 16:
                createPanel(0);
                gState = STATE_DEFAULT;
                
                introLayer.setPhase(7);
                break;
        }
	}
	
    public void update() {
        // super.update() runs first; when the scene is paused, no state handler or animation
        // advances.
        super.update();

        if (paused) {
            return;
        }

        switch (gState) {
            case STATE_INTRO:
                updateIdle();
                break;
            case STATE_INTROANIM:
                // Each slide state stops when the clamped gAnimOfs hits its end value and then
                // switches to the next state.
                animIntroProgression(1);
                
                if (gAnimOfs == 600) {
                    gState = STATE_START;
                }
                
                break;
            case STATE_START:
                handleSelectInput();
                break;
            case STATE_STARTANIM:
                animIntroProgression(1);
                
                if (gAnimOfs == 600) {
                    menuLayer.setActive(true);
                    gState = STATE_DEFAULT;
                    
                    introLayer.setPhase(7);
                }
                
                break;
            case STATE_DEFAULT:
                handleMenuInput();
                break;
            case STATE_DEFAULTANIM:
                handleOptionsInput();
                break;
            case STATE_BACKANIM:
                animMenuScreens(2);
                
                if (gAnimOfs == 0) {
                    menuLayer.setActive(false);
                    gState = STATE_INTRO;
                }
                
                break;
            case STATE_FRONTANIM:
                // Uses factor 2, so the offset doubles over the slide. Afterwards gAnimAdd becomes
                // 1, and later slides that use factor 1 then count from the second page.
                animIntroProgression(2);
                
                if (gAnimOfs == 600) {
                    menuLayer.setActive(true);
                    gState = STATE_DEFAULTANIM;
                    
                    introLayer.setPhase(7);
                    
                    gAnimAdd = 1;
                }

                break;
            case STATE_BACK2ANIM:
                animMenuScreens(1);
                
                if (gAnimOfs == 0) {
                    menuLayer.setActive(false);
                    gState = STATE_START;
                }
                
                break;
            case STATE_GAMEANIM:
                animIntroProgression(1);
                
                if (gAnimOfs == 600) {
                    menuLayer.setActive(true);
                    gState = STATE_DEFAULT;
                    
                    introLayer.setPhase(7);
                }

                break;
            case STATE_SCORES:
            case STATE_ABOUT:
                handleRecordsInput();
                break;
            case STATE_EXIT:
                handleExitInput();
                break;
        }

    }
	
    public void release() {
        // Each layer is set to null after release, so a second call skips it. The null checks also
        // cover panels never built, such as helpLayer before any createPanel(2).
        super.release();
        
        if (screenLayer != null) {
        	screenLayer.release();
            screenLayer = null;
        }

        if (menuLayer != null) {
            menuLayer.release();
            menuLayer = null;
        }

        if (recordsLayer != null) {
            recordsLayer.release();
            recordsLayer = null;
        }

        if (helpLayer != null) {
            helpLayer.release();
            helpLayer = null;
        }
    }
	
}
