/*
 * Runs one round-based gameplay screen. It builds its layers in small steps across frames, slides
 * them open, and lets the player send Walker objects from nine counted slots and fire HintSprite
 * cells on a wheel. When time runs out it closes, shows a ShopScreen overlay and starts the next
 * round. buildLayout, buildBoard and buildScreen each do one step per call and tick the HUD, and
 * the last buildScreen step sets state 0. updateState is the state machine (0 setup, 1 title, 2
 * opening, 3 play, 4 pause menu, 5 closing, 6 overlay, 7 to 9 round change, 13 game over, 14 high
 * score) that drives every other method. Progress is kept in public static fields, which are
 * copied from SaveState on load and written back after each round.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameplayScreen extends ScreenBase {
    protected SceneLayer topBanner;
    protected SceneLayer leftPanel;
    protected WheelSprite track;
    /**
     * One SlotScreen per cell, sized from SlotScreen.getCellCount() after layoutCells(9). The
     * array is created in buildBoard step 0 and filled in step 8.
     */
    protected SlotScreen[] tiles;
    protected SceneLayer mainPanel;
    /**
     * Four Walker objects, created in buildBoard step 5 and filled in step 4. handlePlayInput
     * gives each accepted slot press to the first walker whose start call returns true.
     */
    protected Walker[] walkers;
    /**
     * Ten HintSprite objects. handlePlayInput and updateProgressIcon index them modulo 10,
     * starting from WheelSprite.selected.
     */
    protected HintSprite[] cells;
    protected SceneLayer bonusButton;
    protected SceneLayer progressBar;
    protected SceneLayer leftDoor;
    protected SceneLayer rightDoor;
    protected MainMenu infoPanel;
    protected TextPanel resultText;
    protected TextPanel menu;
    /**
     * Shown by animateClose when the doors finish closing, and hidden again in state 6 once
     * pendingAdvance is set.
     */
    protected ShopScreen overlay;
    protected SceneLayer messageBox;
    protected TextPanel messageText;
    protected FlagChecker input;

    /**
     * Indexed by difficulty for the first animated sprite of bonusButton, paired with
     * boostIconIdsAlt at the same index. Both tables have five entries, so difficulty must stay in
     * 0..4.
     */
    protected static final int[] boostIconIds = {
        0x1807, 0x1808, 0x1809, 0x180A, 0x180B
    };

    protected static final int[] boostIconIdsAlt = {
        0x1801, 0x1802, 0x1803, 0x1804, 0x1805
    };

    /**
     * Indexed by walker number in handlePlayInput. There are only four walkers.
     */
    protected static final int[] emptySlotPenalties = {
        100,
        100,
        100,
        100,
        100,
        100,
        100,
        100,
        100
    };

    /**
     * Indexed by stage+level+handicap and clamped to the last entry. The value plus one is the
     * number of active slots, and it is also the frame of mainPanel piece 3. For example, index 0
     * gives 2, so slots 0..2 start filled and slots 3..8 stay at zero.
     */
    protected static final int[] levelSteps = {
        2, 3,
        3, 4,
        4, 4, 5, 5,
        5, 6, 7, 7,
        7, 8, 8, 8,
        8, 8, 8, 8,
        8, 8, 8, 8,
        8, 8, 8, 8, 8, 8};

    /**
     * Coins needed to pass a round, indexed by level+stage and clamped to the last entry. For
     * example, level 3 with stage 0 needs 1800, and any sum of 29 or more needs 6750.
     */
    protected static final int[] targetScores = {
        715,
        1050,
        1450,
        1800,
        2070,
        2700,
        3100,
        3600,
        4050,
        4350,
        4800,
        5050,
        5500,
        5600,
        5600,
        5750,
        6000,
        6000,
        6100,
        6200,
        6200,
        6300,
        6400,
        6400,
        6550,
        6750,
        6750,
        6750,
        6750,
        6750
    };

    /**
     * Each row is a multiset of walker states that matchesPattern compares without regard to
     * order. Row i is usable once s_REWARD_RANGES allows more than i patterns.
     */
    public static final int[][] patterns = {
        { 0, 1}, { 0, 2}, { 0, 1, 3}, { 0, 1, 2, 3},
        { 0, 1, 4}, { 0, 1, 2, 4},
        { 0, 5}, { 0, 4, 5},
        { 0, 6}, { 0, 7},
        { 0, 2, 2}, { 0, 7, 7}, { 0, 8},
        { 0, 1, 3, 8}, { 0, 2, 2, 4}, { 0, 1, 2, 8}, { 0, 1, 6},
        { 0, 1, 3, 5}, { 0, 2, 7}, { 0, 1, 2, 7}};

    /**
     * Read by updateState. loadProgress sets it to -1 so that no case runs until buildScreen step
     * 1 sets it to 0.
     */
    protected int state;
    /**
     * Sub-state of the pause menu, used only while state is 4: 4 is the list menu, 10 shows
     * infoPanel, and 12 is the quit prompt.
     */
    protected int subState;

    /**
     * These are static, so they hold the player's progress between rounds. loadProgress copies
     * them from SaveState and saveProgress writes them back.
     */
    static public int level;
    static public int stage;
    static public int difficulty;
    static public int bonusMultiplier;
    static public int extraSlots;
    static public int handicap;
    /**
     * Running score across rounds. resetRound adds the finished round's gainedCoins minus
     * lostCoins before zeroing both.
     */
    static public int totalScore;
    static public int gainedCoins;
    static public int lostCoins;
    static public int targetCoins;
    /**
     * Set whenever the coin counts change. updateTimer then rewrites score item 9 and result item
     * 2 and clears the flag.
     */
    static public boolean needsRefresh;
    static public boolean pendingAdvance;
    static public boolean waitingForUser;

    /**
     * Remaining uses of each of the nine slots: 20 for slot 0, 10 for each other active slot and 0
     * for inactive ones.
     */
    protected int[] slotCounts;
    /**
     * Cache for matchesPattern. It is cleared when a walker accepts a slot and when a hint is
     * activated.
     */
    protected boolean matchFound;
    protected boolean redrawNeeded;
    /**
     * Index of the matched row of patterns, 22 when no row matched, or -1 after an activation.
     */
    protected int matchedPattern;

    /**
     * Round length and time used so far, both in milliseconds. elapsedTime grows by
     * BaseScreen.frameDelta and is clamped to timeLimit.
     */
    protected int timeLimit;
    protected int elapsedTime;

    /**
     * Slide animation values for five channels, in thousandths of a pixel. Channel 0 is topBanner;
     * 1 is leftPanel, track and tiles; 2 is mainPanel, walkers, cells and bonusButton; 3 and 4 are
     * the two doors.
     */
    protected int[] accel;
    protected int animTime;
    protected int[] decel;
    protected int[] positions;
    protected int[] startPositions;

    /**
     * loadProgress runs first; it resets the round counters and leaves state at -1 while the build
     * steps run.
     */
    public GameplayScreen() {
        loadProgress();
        HudOverlay.getInstance().setTotalTicks(25);
        DialogScreen.active = false;
        gamePaused = false;
    }

    /**
     * Starts at step 0 and then counts down from 14, so each layer is created before the steps
     * that add pieces to it. mainPanel is created at 11 and filled by 10 down to 7, and
     * progressBar is created at 6 and filled by 5 down to 3. Steps 3 and 5 also read mainPanel
     * bounds, so they must follow step 11.
     */
    public void buildLayout() {

        switch (buildStep) {
            case 0: {
                scene = new SceneLayer();
                buildStep = 14;
                scene.allocate(6);
                scene.setFillBackground(false);
                HudOverlay.getInstance().tick();
                break;
            }

            case 1: {

                rightDoor = new SceneLayer();
                rightDoor.allocate(1);
                // rightDoor uses the same sprite and position as leftDoor, mirrored with
                // setMirrorX.
                rightDoor.addSprite(0x200B, 0x2002, 0, 110, 88);
                rightDoor.setMirrorX(0);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 2: {
                leftDoor = new SceneLayer();
                leftDoor.allocate(1);
                leftDoor.addSprite(0x200B, 0x2002, 0, 110, 88);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 3: {
                mainPanel.fillPieceBounds(1, scratch, 4);
                // Centres the sprite on the bounds of mainPanel piece 1 as x + w/2 and y + h/2;
                // bounds of (10, 20, 40, 60) give (30, 50). This becomes progressBar piece 3,
                // whose frame updateProgressIcon switches between 0 and 1.
                progressBar.addAnimatedSprite(0x200F, 0x2006, 1, scratch[0] + (scratch[2] / 2), scratch[1] + (scratch[3] / 2));
                progressBar.setEnabled(false);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 4: {
                // progressBar piece 2. pauseGame sets its frame to 6 and resuming sets it back to
                // 0.
                progressBar.addSprite(0x100C, 0x1005, 0, 220, 0);
                progressBar.setMirrorY(2);
                progressBar.setEnabled(false);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 5: {
                mainPanel.fillPieceBounds(3, scratch, 10);
                // progressBar piece 1. Its bounds later place scoreText item 9, the coin total.
                progressBar.addSprite(0x200A, 0x2001, 0, scratch[0] / 2, 176);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 6: {
                progressBar = new SceneLayer();
                progressBar.allocate(4);
                // progressBar piece 0. The rect below starts from its bounds with the width set to
                // zero, and updateTimer widens it as time passes.
                progressBar.addSprite(0x100D, 0x1006, 0, 110, 0);
                progressBar.allocRects(1);
                progressBar.fillPieceBounds(0, scratch, 0);
                scratch[2] = 0;
                progressBar.setRect(0, scratch, 0x72BAC5);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 7: {
                // Adds pieces 4 to 12, one per slot, each placed at the bounds of slot i of piece
                // 3. The frame of piece 4+i marks an emptied slot for refillEmptySlots.
                for (int i = 0; i < 9; i++) {
                    mainPanel.fillPieceBounds(3, scratch, i);
                    mainPanel.addAnimatedSprite(0x1C1C, 0x1C0D, 1, scratch[0], scratch[1]);
                }
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 8: {
                mainPanel.addSprite(0x200D, 0x2004, 8, 110, 88);
                mainPanel.fillPieceBounds(3, scratch, 10);
                mainPanel.setPieceOffset(1, scratch[0] / 2, 176);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 9: {
                mainPanel.addSprite(0x200D, 0x2004, 9, 110, 88);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 10: {
                mainPanel.addAnimatedSprite(0x200E, 0x2005, 1, 0, 176);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 11: {
                mainPanel = new SceneLayer();
                // Cases 11 down to 7 add 1 + 1 + 1 + 1 + 9 pieces, filling the 13 reserved here.
                mainPanel.allocate(13);
                mainPanel.addSprite(0x2009, 0x2000, 1, 110, 88);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 12: {
                track = new WheelSprite();
                // Fills WheelSprite.angles, which checkSpriteHits reads by hint slot.
                WheelSprite.initAngles();
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 13: {
                leftPanel = new SceneLayer();
                leftPanel.allocate(1);
                leftPanel.addSprite(0x2009, 0x2000, 0, 110, 88);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 14: {
                topBanner = new SceneLayer();
                topBanner.allocate(1);
                topBanner.addSprite(0x200C, 0x2003, 0, 110, 88);
                buildStep--;
                HudOverlay.getInstance().tick();
                break;
            }
        }
    }

    public void paint(Graphics g) {
    }

    public void drawIntro(Graphics g) {
        // Draws only while animTime is still 0, that is, until the first update in state 1 adds
        // frameDelta. It shows the closed doors, the level number as level + 1 (so level 0 shows
        // as 1) and the target coins.
        if (state == 1) {
            if (animTime == 0) {
                g.setClip(0, 0, 176, 220);
                leftDoor.paint(g);
                rightDoor.paint(g);
                FrameCache cache = FrameCache.getInstance();
                cache.drawFrame(0);
                cache.renderer.drawString(g, strings.getString(45) + (level + 1),
                        88 + (cache.renderer.getHeight() * 2), 110, 0x11);
                cache.renderer.drawString(g, strings.getString(48) + ":   " + targetCoins,
                        88 - (cache.renderer.getHeight()), 110, 0x11);
            }
        } else {
            super.drawIntro(g);
        }
    }

    public void buildBoard() {

        // Counts down from 8 after case 0. Each array is created one step before it is filled:
        // cells in 7 then 6, walkers in 5 then 4. Step 3 needs mainPanel and indexes boostIconIds by
        // difficulty, so difficulty must stay in 0..4.
        switch (panelStage) {
            case 0: {
                // SlotScreen's static state must be reset and laid out for nine cells before
                // getCellCount sizes the tiles array.
                SlotScreen.resetLevels();
                SlotScreen.layoutCells(9);
                SlotScreen.setMuted(false);
                tiles = new SlotScreen[SlotScreen.getCellCount()];
                panelStage = 8;
                HudOverlay.getInstance().tick();
                break;
            }

            case 1: {
                messageBox = new SceneLayer();
                messageBox.allocate(1);
                messageBox.addSprite(0x1008, 0x1001, 0x001B, 110, 88);
                messageBox.setEnabled(false);
                // The message text is laid out inside the bounds of messageBox piece 0. Both start
                // disabled until updateTimer shows a game-over or final message.
                messageBox.fillPieceBounds(0, scratch, 1);
                messageText = new TextPanel();
                messageText.setPage(1);
                messageText.layoutTextBox(strings.getString(74), scratch[0], scratch[1], scratch[2], scratch[3]);
                messageText.setEnabled(false);
                messageText.setVisible(false);
                panelStage--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 2: {
                overlay = new ShopScreen();
                overlay.setEnabled(false);
                overlay.setVisible(false);
                panelStage--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 3: {
                bonusButton = new SceneLayer();
                bonusButton.allocate(3);
                mainPanel.fillPieceBounds(3, scratch, 10);
                // The x position is x + w + x/2 of mainPanel piece 3; x 20 and w 100 give 130. All
                // three sprites share that centre, and refreshDisplay repeats the same formula for
                // piece 0.
                bonusButton.addAnimatedSprite(boostIconIds[difficulty], boostIconIdsAlt[difficulty],
                        4, scratch[0] + (scratch[2]) + (scratch[0] / 2), scratch[1] + (scratch[3] / 2));
                bonusButton.addAnimatedSprite(0x1806, 0x1800, 6, scratch[0] + (scratch[2]) + (scratch[0] / 2), scratch[1] + (scratch[3] / 2));
                bonusButton.addAnimatedSprite(0x1806, 0x1800, 0, scratch[0] + (scratch[2]) + (scratch[0] / 2), scratch[1] + (scratch[3] / 2));
                panelStage--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 4: {
                for (int i = 0; i < walkers.length; i++) {
                    walkers[i] = new Walker();
                }
                panelStage--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 5: {
                scratch = mainPanel.getPieceBounds(1);
                Walker.initTargets(scratch);
                scratch = mainPanel.getPieceBounds(3);
                Walker.initSources(scratch);
                // Same clamped index as resetRound. The level-step frame on piece 3 must match the
                // number of slots that resetRound fills.
                if (stage + level + handicap < levelSteps.length) {
                    mainPanel.setPieceFrame(3, levelSteps[stage + level + handicap]);
                } else {
                    mainPanel.setPieceFrame(3, levelSteps[levelSteps.length - 1]);
                }
                walkers = new Walker[4];
                panelStage--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 6: {
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = new HintSprite(i);
                }
                panelStage--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 7: {
                cells = new HintSprite[10];
                mainPanel.fillPieceBounds(1, scratch, 4);
                HintSprite.setBounds(scratch);
                HintSprite.resetShown();
                panelStage--;
                HudOverlay.getInstance().tick();
                break;
            }

            // Each tile is created and entered with its index before buildScreen adds the tiles as
            // children.
            case 8: {
                for (int i = 0; i < tiles.length; i++) {
                    tiles[i] = new SlotScreen();

                    tiles[i].enter(i);

                }
                HudOverlay.getInstance().tick();
                panelStage--;
                break;
            }
        }

    }

    public void buildScreen() {

        // Step 0 runs first and then jumps to 4, which counts down to 1. infoPanel is created at 3
        // before 2 and 1 read its bounds. Step 0 needs tiles, walkers, cells and progressBar from
        // the earlier builders.
        switch (screenStep) {
            case 0: {
                scoreText = new TextPanel();
                scoreText.allocateItems(10);

                // Items 0 to 8 are the slot counts, placed in the bounds of mainPanel piece 2. A
                // slot with a count of zero shows an empty string.
                for (int i = 0; i < 9; i++) {

                    mainPanel.fillPieceBounds(2, scratch, i);
                    if (slotCounts[i] == 0) {
                        scoreText.addTextItemFull("", scratch[0], scratch[1], scratch[2], scratch[3]);
                    } else {
                        scoreText.addTextItemFull("" + slotCounts[i], scratch[0], scratch[1], scratch[2], scratch[3]);
                    }
                    scoreText.setItemSection(i, 2);


                }
                // Item 9 is the coin total, placed in progressBar piece 1 and right-aligned.
                // updateTimer rewrites it as gainedCoins minus lostCoins.
                progressBar.fillPieceBounds(1, scratch, 0);
                scoreText.addTextItemFull("" + gainedCoins, scratch[0], scratch[1], scratch[2], scratch[3]);
                scoreText.setItemSection(9, 1);
                scoreText.setItemRightAligned(9, true);
                scoreText.setEnabled(false);

                screenStep = 4;
                HudOverlay.getInstance().tick();
                break;
            }

            case 1: {
                menu = new ListPanel();
                menu.bindImage(0x1009, 0x1002);
                menu.allocateItems(1);
                infoPanel.fillPieceBounds(1, scratch, 0);
                menu.addTextItemFull(strings.getString(10), scratch[0], scratch[1], scratch[2], scratch[3]);
                menu.setItemSection(0, 0);
                infoPanel.fillPieceBounds(1, scratch, 1);
                menu.setPadding(scratch[0], scratch[1], scratch[2], scratch[3]);
                // Menu values: 0x0B resumes play, 49 opens infoPanel, and 28 opens the quit
                // prompt. handleInput switches on these values.
                int[] t_menuValues = {
                    0x0B, 49, 28};
                menu.setValueCount(t_menuValues.length);
                menu.setValues(t_menuValues);
                menu.onTick();
                menu.setEnabled(false);
                addChild(menu);
                addChild(overlay);
                // Setting state 0 lets updateState call updateIntro, which waits for building to
                // end.
                state = 0;
                screenStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 2: {
                resultText = new TextPanel();
                resultText.allocateItems(7);
                // The returned bounds are read in groups of five, with x, y, w and h at offsets 0
                // to 3 of each group. Items 2, 4 and 6 hold the amounts that pauseGame and
                // refreshDisplay rewrite.
                scratch = infoPanel.getPieceBounds(0);
                resultText.addTextItemFull(strings.getString(45) + (level + 1), scratch[0], scratch[1], scratch[2], scratch[3]);
                resultText.setItemSection(0, 0);
                resultText.addTextItem(strings.getString(46) + " ...", scratch[5], scratch[6]);
                resultText.setItemSection(1, 1);
                resultText.addTextItemFull("$" + gainedCoins, scratch[5], scratch[6] + (scratch[8] / 2), scratch[7], scratch[8]);
                resultText.setItemSection(2, 1);
                resultText.setItemRightAligned(2, true);
                resultText.addTextItem(strings.getString(47) + " ...", scratch[10], scratch[11]);
                resultText.setItemSection(3, 1);
                resultText.addTextItemFull("$" + lostCoins, scratch[10], scratch[11] + (scratch[13] / 2), scratch[12], scratch[13]);
                resultText.setItemSection(4, 1);
                resultText.setItemRightAligned(4, true);
                resultText.addTextItem(strings.getString(48) + " ...", scratch[15], scratch[16]);
                resultText.setItemSection(5, 1);
                resultText.addTextItemFull("$" + targetCoins, scratch[15], scratch[16] + (scratch[18] / 2), scratch[17], scratch[18]);
                resultText.setItemSection(6, 1);
                resultText.setItemRightAligned(6, true);
                resultText.setEnabled(false);
                addChild(resultText);
                screenStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            case 3: {
                infoPanel = new MainMenu();
                infoPanel.setVisible(false);
                infoPanel.setEnabled(false);
                infoPanel.setFocused(true);
                addChild(infoPanel);
                screenStep--;
                HudOverlay.getInstance().tick();
                break;
            }

            // The order of addChild sets the drawing order: the doors are added after the play
            // field so that they cover it during the intro.
            case 4: {

                addChild(topBanner);
                addChild(leftPanel);

                addChild(track);
                for (int i = 0; i < tiles.length; i++) {
                    addChild(tiles[i]);
                }

                addChild(mainPanel);
                for (int i = 0; i < walkers.length; i++) {
                    addChild(walkers[i]);
                }

                for (int i = 0; i < cells.length; i++) {
                    addChild(cells[i]);
                }

                addChild(bonusButton);
                addChild(progressBar);
                addChild(scoreText);
                addChild(messageBox);
                addChild(messageText);
                addChild(leftDoor);
                addChild(rightDoor);
                screenStep--;
                HudOverlay.getInstance().tick();
                break;
            }
        }
    }

    protected void loadProgress() {
        // input is fetched once and kept, so a later call reuses it.
        if (input == null) {
            input = FlagChecker.getInstance();
        }
        level = SaveState.level;
        stage = SaveState.stage;
        extraSlots = SaveState.extraSlots;
        difficulty = SaveState.difficulty;
        bonusMultiplier = SaveState.bonusMultiplier;
        handicap = SaveState.handicap;
        totalScore = SaveState.totalScore;

        gainedCoins = 0;
        lostCoins = 0;
        // slotCounts must exist before resetRound fills it.
        slotCounts = new int[9];
        state = -1;
        resetRound();
    }

    protected void resetRound() {
        // For example, level 3 with stage 0 gives a target of 1800.
        if ((level + stage) < targetScores.length) {
            targetCoins = targetScores[level + stage];
        } else {
            targetCoins = targetScores[targetScores.length - 1];
        }
        // Folds the finished round into totalScore. With totalScore 500, gainedCoins 900 and
        // lostCoins 200, the new total is 1200.
        totalScore += gainedCoins - lostCoins;
        gainedCoins = 0;
        lostCoins = 0;
        for (int i = 0; i < slotCounts.length; i++) {
            // Slots below levelSteps[index] + 1 get 10 and the rest get 0. With the index past the
            // end of the table, all nine slots get 10. Slot 0 is then always set to 20.
            if (stage + level + handicap < levelSteps.length) {
                if (i < levelSteps[stage + level + handicap] + 1) {
                    slotCounts[i] = 10;
                } else {
                    slotCounts[i] = 0;
                }
            } else {
                slotCounts[i] = 10;
            }
        }
        slotCounts[0] = 20;
        matchFound = false;
        // Adds 10 seconds per level+stage: a sum of 5 gives 110000 ms, and any sum of 12 or more
        // is capped at 180000 ms.
        timeLimit = 60000 + ((level + stage) * 10000);
        if (timeLimit > 180000) {
            timeLimit = 180000;
        }
        elapsedTime = 0;
        needsRefresh = true;
        redrawNeeded = true;
    }

    public void updateIntro() {
        // Does nothing while the build steps are still running, so state stays 0 until they
        // finish.
        if (!building) {
            positions = new int[5];
            startPositions = new int[5];
            decel = new int[5];
            accel = new int[5];

            // Start positions are piece heights times 1000. Doors 3 and 4 use ±110000, so they
            // move by 110 pixels. Channel 1 is the average of channels 0 and 2.
            startPositions[0] = progressBar.getPieceHeight(0) * 1000;
            startPositions[2] = leftPanel.getPieceHeight(0) * 1000;
            startPositions[3] = 110000;
            startPositions[4] = -110000;
            startPositions[1] = (startPositions[2] + startPositions[0]) / 2;
            for (int i = 0; i < 5; i++) {
                // With a start of s, accel is 2s and decel is -2s/1000, so the speed 2s -
                // 2s*t/1000 falls to zero at t = 1000 ms. For s = 110000, accel is 220000 and
                // decel is -220.
                accel[i] = startPositions[i] * 2;
                decel[i] = -accel[i] / 1000;
            }
            // Once the screen is built the slide arrays are set up once and the state moves on.
            state++;
        }
    }

    public void refreshDisplay() {
        for (int i = 0; i < 4; i++) {
            // A zero rect empties the time bar for the new round.
            scratch[i] = 0;
        }
        progressBar.setRect(0, scratch, 0);

        // Recomputes slot counts with the same rule as resetRound and writes each count, or an
        // empty string for an inactive slot, into scoreText.
        for (int i = 0; i < slotCounts.length; i++) {
            if (level + stage + handicap < levelSteps.length) {
                if (i < levelSteps[level + stage + handicap] + 1) {
                    if (i == 0) {
                        slotCounts[0] = 20;
                    } else {
                        slotCounts[i] = 10;
                    }
                    scoreText.setItemText(i, "" + slotCounts[i]);
                } else {

                    slotCounts[i] = 0;
                    scoreText.setItemText(i, "");
                }
            } else {
                if (i == 0) {
                    slotCounts[0] = 20;
                } else {
                    slotCounts[i] = 10;
                }
                scoreText.setItemText(i, "" + slotCounts[i]);
            }
        }

        for (int i = 0; i < tiles.length; i++) {
            SlotScreen.setMuted(false);
        }

        for (int i = 0; i < cells.length; i++) {
            cells[i].exitState();
        }

        for (int i = 0; i < walkers.length; i++) {
            walkers[i].cancel();
        }
        // Result items 0, 2, 4 and 6 hold the level title and the three amounts.
        resultText.setItemText(0, strings.getString(45) + (level + 1));

        resultText.setItemText(2, "$" + gainedCoins);

        resultText.setItemText(4, "$" + lostCoins);

        resultText.setItemText(6, "$" + targetCoins);
        topBanner.setPieceFrame(0, 0);
        if (stage + level + handicap < levelSteps.length) {
            mainPanel.setPieceFrame(3, levelSteps[stage + level + handicap]);
        } else {
            mainPanel.setPieceFrame(3, levelSteps[levelSteps.length - 1]);
        }

        mainPanel.setPieceFrame(0, 1);
        mainPanel.fillPieceBounds(3, scratch, 10);
        // Re-places bonusButton piece 0 for the current difficulty and restores pieces 2 and 1 to
        // their ready frames.
        bonusButton.placeAnimatedSprite(0, boostIconIds[difficulty], boostIconIdsAlt[difficulty],
                4, scratch[0] + (scratch[2]) + (scratch[0] / 2), scratch[1] + (scratch[3] / 2));
        bonusButton.setPieceFrame(2, difficulty + 1);
        bonusButton.setPieceFrame(1, 6);
        infoPanel.initLevelRange();
        infoPanel.refreshPage();
        SlotScreen.resetLevels();
        WheelSprite.initAngles();
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].exitState();
                }
            }
        }
        // scoreText and progressBar stay hidden until animateOpen finishes.
        scoreText.setEnabled(false);
        progressBar.setEnabled(false);

        // resetRound has just zeroed both counters, so this shows 0.
        scoreText.setItemText(9, "" + (gainedCoins + lostCoins));

    }

    // Slides the panels in with a decelerating motion over one second
    public void animateOpen() {
        // animTime must be 0 when this starts; updateState state 1 resets it.
        animTime += BaseScreen.frameDelta;
        if (animTime >= 1000) {
            animTime = 1000;
        }
        for (int i = 0; i < 5; i++) {
            if (i < 3) {
                // For channels 0 to 2 the value runs from s/1000 at t = 0 to 0 at t = 1000,
                // because accel*1000 + decel*1000000/2 equals 1000s. The doors run the other way,
                // from 0 to s/1000, which is 110 and -110 pixels.
                positions[i] = (startPositions[i] * 1000 - (accel[i] * animTime + decel[i] * animTime * animTime / 2)) / 1000000;
            } else {
                positions[i] = (accel[i] * animTime + decel[i] * animTime * animTime / 2) / 1000000;
            }
        }
        topBanner.setOrigin(0, positions[0]);
        leftPanel.setOrigin(0, positions[1]);
        track.setOrigin(0, positions[1]);
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].setOrigin(0, positions[1]);
        }
        mainPanel.setOrigin(0, positions[2]);
        for (int i = 0; i < walkers.length; i++) {
            walkers[i].setOrigin(0, positions[2]);
        }

        for (int i = 0; i < cells.length; i++) {
            cells[i].setOrigin(0, positions[2]);
        }

        bonusButton.setOrigin(0, positions[2]);
        leftDoor.setOrigin(positions[3], 0);
        rightDoor.setOrigin(positions[4], 0);
        // Only the clamped value of 1000 ends the slide, so the final frame always places
        // everything exactly at its end position.
        if (animTime == 1000) {
            midlet.music.play(false);
            topBanner.setPieceFrame(0, 1);
            mainPanel.setPieceFrame(0, 2);
            progressBar.setEnabled(true);
            scoreText.setEnabled(true);
            leftDoor.setEnabled(false);
            rightDoor.setEnabled(false);
            state++;
        }
    }

    public void animateClose() {
        animTime += BaseScreen.frameDelta;
        if (animTime >= 1000) {
            animTime = 1000;
        }

        for (int i = 3; i < 5; i++) {
            // Uses the inward formula for the doors, so they run back from ±110 pixels to 0 over
            // one second.
            positions[i] = (startPositions[i] * 1000 - (accel[i] * animTime + decel[i] * animTime * animTime / 2)) / 1000000;
        }

        leftDoor.setOrigin(positions[3], 0);
        rightDoor.setOrigin(positions[4], 0);
        // After closing, the play layers are disabled and the overlay is shown. State 6 then waits
        // for pendingAdvance.
        if (animTime == 1000) {
            midlet.music.play(false);
            state = 6;
            pendingAdvance = false;
            topBanner.setEnabled(false);
            leftPanel.setEnabled(false);
            track.setEnabled(false);
            mainPanel.setEnabled(false);
            bonusButton.setEnabled(false);
            overlay.setEnabled(true);
            overlay.setVisible(true);
        }
    }

    /**
     * Game over: on condition 18 this clears the stored game (slot 1 with noSavedGame set) and goes
     * back to scene 1, the menu. The state is not changed here.
     */
    private void confirmGameOver() {

        int oPressed = 0;
        // Condition 18 is tested once per update; the stored game is cleared only on the frame it
        // holds.
        if (input.checkCondition(18)) {
            oPressed = 1;
        }
        if (oPressed != 0) {
            SaveState saveState = new SaveState();
            saveState.onMissing(1);
            SaveState.noSavedGame = true;
            saveState.store(1);
            GameEngine.changeState((short) 1);
        }

    }

    /**
     * Waits for condition 18. A score above the stored SaveState.bestScore is stored and a
     * message is shown, and the state stays the same. Otherwise the doors close as at the normal
     * round end.
     */
    private void checkHighScore() {
        int oPressed = 0;
        if (input.checkCondition(18)) {
            oPressed = 1;
        }
        if (oPressed != 0) {

            ResourceLoader saveState = new SaveState();
            // After a new best is stored, the state stays 14. On the next press the totals equal
            // bestScore rather than exceed it, so that press closes the doors.
            if (totalScore + gainedCoins - lostCoins > SaveState.bestScore) {
                messageText.setText(strings.getString(73));
                SaveState.bestScore = totalScore + gainedCoins - lostCoins;
                saveState.store(2);
            } else {
                state = 5;
                midlet.music.select(1);
                messageBox.setEnabled(false);
                messageText.setEnabled(false);
                leftDoor.setEnabled(true);
                rightDoor.setEnabled(true);
                animTime = 0;
            }
        }
    }

    public void pauseGame() {
        // Pausing is possible only during play. It switches to state 4 with the list menu as
        // sub-state 4, and the result amounts are rewritten so the pause panel shows current
        // values.
        if (state == 3) {
            gamePaused = true;
            state = 4;
            progressBar.setPieceFrame(2, 6);
            infoPanel.setEnabled(true);
            resultText.setItemText(2, "$" + gainedCoins);
            resultText.setItemText(4, "$" + lostCoins);
            resultText.setItemText(6, "$" + targetCoins);
            resultText.setEnabled(true);
            menu.setEnabled(true);
            menu.setVisible(true);
            subState = 4;
            midlet.music.pause();
        }
    }

    protected void handleInput() {

        // Only one panel is updated per frame, and the menu takes priority over infoPanel.
        if (menu.isVisible()) {
            menu.onShow();
            menu.update();
        } else {
            if (infoPanel.isVisible()) {
                infoPanel.update();
            }
        }
        // The first switch turns input into a selected menu value, and it stays -1 unless
        // condition 18 was seen. The second switch acts on that value.
        int selectedValue = -1;
        switch (subState) {
            case 4: {
                if (input.checkCondition(14)) {
                    menu.scrollUp();
                } else {
                    if (input.checkCondition(17)) {
                        menu.scrollDown();
                    } else {
                        if (input.checkCondition(18)) {
                            selectedValue = menu.getSelectedValue();
                        }
                    }
                }
                break;
            }

            case 12: {
                if (input.checkCondition(15)) {
                    menu.scrollUp();
                } else if (input.checkCondition(16)) {
                    menu.scrollDown();
                } else if (input.checkCondition(18)) {
                    selectedValue = menu.getSelectedValue();
                }
                break;
            }
        }
        switch (subState) {
            case 4: {
                switch (selectedValue) {
                    // Resume undoes pauseGame: state 3, progressBar piece 2 frame 0, panels hidden
                    // and music resumed.
                    case 0x0B:
                        state = 3;

                        progressBar.setPieceFrame(2, 0);

                        infoPanel.setEnabled(false);
                        resultText.setEnabled(false);
                        menu.setEnabled(false);
                        menu.setVisible(false);
                        gamePaused = false;
                        midlet.music.resume();
                        break;
                    case 49:
                        // Sub-state 10 waits until waitingForUser becomes false, then returns to
                        // the list menu.
                        subState = 10;
                        waitingForUser = true;
                        infoPanel.setFocused(false);
                        infoPanel.setVisible(true);
                        resultText.setEnabled(false);
                        menu.setVisible(false);
                        menu.setEnabled(false);

                        break;

                    case 28:
                        subState = 12;
                        // The list menu is removed and replaced by a two-value prompt, added as
                        // the last child.
                        if (menu != null) {
                            removeChild(menu);
                            menu = null;
                        }
                        menu = new PreviewScreen();
                        menu.bindImage(0x1008, 0x1001);
                        menu.setAnchor(0x0C0D, 0x0C06);
                        menu.allocateItems(2);
                        menu.addItem(0, 0, 0);
                        menu.addItem(20, 0, 0);
                        menu.setItemSection(1, 1);
                        menu.loadLayout(9);
                        menu.setPage(1);
                        menu.setText("");
                        int[] t_menuValues = {
                            15, 16};
                        menu.setValueCount(t_menuValues.length);
                        menu.setValues(t_menuValues);

                        menu.onTick();
                        menu.setVisible(true);
                        menu.setEnabled(true);
                        addChild(menu);

                        refreshButtons();
                        updateSelection();
                        break;
                }
                break;
            }

            case 10: {
                if (!waitingForUser) {
                    subState = 4;
                    infoPanel.setFocused(true);
                    infoPanel.setVisible(false);
                    resultText.setEnabled(true);
                    menu.setVisible(true);
                    menu.setEnabled(true);
                }
                break;
            }

            case 12: {
                switch (selectedValue) {
                    case 15: {
                        // Value 15 leaves to scene 1.
                        GameEngine.changeState((short) 1);
                        midlet.music.resume();
                        break;
                    }

                    case 16: {
                        // Value 16 rebuilds the same list menu as buildScreen step 1 and returns
                        // to sub-state 4.
                        subState = 4;
                        if (menu != null) {
                            removeChild(menu);
                            menu = null;
                        }
                        menu = new ListPanel();
                        menu.bindImage(0x1009, 0x1002);
                        menu.allocateItems(1);
                        infoPanel.fillPieceBounds(1, scratch, 0);
                        menu.addTextItemFull(strings.getString(10), scratch[0], scratch[1], scratch[2], scratch[3]);
                        menu.setItemSection(0, 0);
                        infoPanel.fillPieceBounds(1, scratch, 1);
                        menu.setPadding(scratch[0], scratch[1], scratch[2], scratch[3]);
                        int[] menuValues = {
                            0x0B, 49, 28};
                        menu.setValueCount(menuValues.length);
                        menu.setValues(menuValues);
                        menu.onTick();
                        menu.setVisible(true);
                        menu.setEnabled(true);
                        addChild(menu);
                        refreshButtons();
                        updateSelection();
                        break;
                    }
                }
            }
        }

    }

    protected void updateTimer() {
        // Time keeps running once it reaches the limit, but it is clamped there. The tiles are
        // muted and the round waits until every tile reports state 0.
        elapsedTime += BaseScreen.frameDelta;
        if (elapsedTime >= timeLimit) {
            SlotScreen.setMuted(true);
            elapsedTime = timeLimit;
            boolean allStopped = true;
            for (int i = 0; i < tiles.length; i++) {
                if (allStopped) {
                    if (tiles[i].getState() != 0) {
                        allStopped = false;
                    }
                }
            }

            if (allStopped) {
                // Game over only if no earlier score is left and the round lost coins: totalScore
                // 0 with gainedCoins 300 and lostCoins 400 leads to state 13. Level 29 goes to the
                // high-score check, and any other case closes the doors.
                if (totalScore <= 0 && gainedCoins < lostCoins) {
                    state = 13;
                    messageText.setText(strings.getString(74));
                    messageBox.setEnabled(true);
                    messageText.setEnabled(true);
                } else {
                    if (level == 29) {
                        state = 14;
                        messageText.setText(strings.getString(72));
                        messageBox.setEnabled(true);
                        messageText.setEnabled(true);
                    } else {
                        state = 5;
                        midlet.music.select(1);
                        leftDoor.setEnabled(true);
                        rightDoor.setEnabled(true);
                        animTime = 0;
                    }
                }
            }
        }
        // Skipped on the frame the state leaves 3, so no input is handled after the round ends.
        if (state == 3) {
            progressBar.fillPieceBounds(0, scratch, 0);
            // The bar width is proportional to time used: a full width of 100 at 30000 of 60000 ms
            // gives 50.
            scratch[2] = (scratch[2] * elapsedTime) / timeLimit;
            progressBar.setRect(0, scratch, 0x72BAC5);
            updateProgressIcon();
            updateBonusButton();
            checkSpriteHits();
            refillEmptySlots();
            handlePlayInput();
            if (needsRefresh) {
                scoreText.setItemText(9, "" + (gainedCoins - lostCoins));
                resultText.setItemText(2, "$" + gainedCoins);
                needsRefresh = false;
            }
        }
    }

    protected void handlePlayInput() {
        // Slot i is triggered by condition keyOrder[i]; for example, slot 1 uses condition 4 and
        // slot 3 uses condition 2. Several slots can be pressed in one frame.
        int[] keyOrder = {
            1, 4, 7, 2, 5, 8, 3, 6, 9};
        boolean slotHit = false;
        for (int i = 0; i < slotCounts.length; i++) {
            if (input.checkCondition(keyOrder[i])) {
                if (slotCounts[i] > 0) {
                    boolean found = false;
                    // Walkers are tried in order 0 to 3 and the first one that accepts the slot
                    // takes it. If none accepts, the count is left unchanged.
                    for (int j = 0; j < 4; j++) {
                        if (!found) {
                            if (walkers[j].start(i)) {
                                slotCounts[i]--;
                                if (slotCounts[i] == 0) {
                                    // Setting an even frame (bonusMultiplier * 2) marks an emptied
                                    // slot. refillEmptySlots refills the slot only after the
                                    // frame turns odd.
                                    mainPanel.setPieceFrame(4 + i, bonusMultiplier * 2);

                                    // The penalty is indexed by the walker number j (0..3), not by
                                    // the slot, so every entry in emptySlotPenalties that can be
                                    // reached is 100.
                                    lostCoins += emptySlotPenalties[j];
                                    needsRefresh = true;
                                }
                                scoreText.setItemText(i, "" + slotCounts[i]);
                                slotHit = true;
                                found = true;
                                matchFound = false;
                            }
                        }
                    }
                }
            }
        }

        // Condition 0, the bonus and the pause are checked only when no slot press was accepted
        // this frame. Bonus and pause are checked only when condition 0 is absent.
        if (!slotHit) {
            if (input.checkCondition(0)) {
                if (Walker.getActiveCount() != 0) {
                    boolean activated = false;
                    if (matchesPattern()) {

                        // Tries up to 1 + extraSlots hints in turn from WheelSprite.selected,
                        // wrapping at 10: with selected 9 and extraSlots 1 it tries cell 9 and
                        // then cell 0. It stops at the first hint whose show returns true.
                        for (int i = 0; i < 1 + extraSlots; i++) {
                            if (!activated) {
                                if ((WheelSprite.selected + i) >= 0) {
                                    activated = cells[(WheelSprite.selected + i) % 10].show(matchedPattern);
                                    if (activated) {
                                        for (int j = 0; j < walkers.length; j++) {
                                            walkers[j].cancel();
                                        }
                                        mainPanel.setPieceFrame(1, 0);
                                        matchFound = false;
                                        if (matchedPattern == 22) {
                                            midlet.music.stop();
                                        }
                                        matchedPattern = -1;
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            } else {
                // The bonus can be triggered only while bonusButton piece 0 shows frame 4. All three
                // bonusButton pieces are reset to frame 0 when it fires.
                if (input.checkCondition(10) && bonusButton.getPieceFrame(0) == 4) {
                    bonusButton.setPieceFrame(0, 0);
                    bonusButton.setPieceFrame(1, 0);
                    bonusButton.setPieceFrame(2, 0);
                    SlotScreen.setAutoPlay(true);
                } else if (input.checkCondition(13)) {
                    pauseGame();
                }
            }
        }
    }

    protected void checkSpriteHits() {
        // -1 means the slop has not been read yet in this call.
        int slopAngle = -1;
        int[] slotAngles = WheelSprite.angles;
        for (int i = 0; i < tiles.length; i++) {
            // A result of -1 means the tile has no result to match this frame.
            int tileType = tiles[i].getResult();
            if (tileType != -1) {
                for (int j = 0; j < cells.length; j++) {
                    if (cells[j].getFrameIndex() == tileType) {
                        if (slopAngle == -1) {
                            slopAngle = cells[j].getPieceWidth(0) / 3;
                        }
                        // A hint hits tile i only when its wheel angle, widened by a slop of one
                        // third of the hint's width on each side, fits inside that tile's
                        // s_CELL_BOUNDARIES [min, max]. The slop is read once from the first
                        // matching hint and then reused.
                        if (slotAngles[cells[j].getSlot()] - slopAngle
                                >= SlotScreen.s_CELL_BOUNDARIES[i][0]) {
                            if (slotAngles[cells[j].getSlot()] + slopAngle
                                    <= SlotScreen.s_CELL_BOUNDARIES[i][1]) {
                                cells[j].enterState();
                                tiles[i].startCounting();
                            }
                        }
                    }
                }
            }
        }
    }

    protected void refillEmptySlots() {
        // Uses the same clamped index as resetRound, so only active slots are refilled. With the
        // index past the end, 9 slots are checked.
        int activeSlots = 0;
        if (stage + level + handicap < levelSteps.length) {
            activeSlots = levelSteps[stage + level + handicap] + 1;
        } else {
            activeSlots = levelSteps[levelSteps.length - 1] + 1;
        }
        for (int i = 0; i < activeSlots; i++) {
            if (slotCounts[i] == 0) {
                // An odd frame on piece 4+i ends the empty mark: with bonusMultiplier 1 the frame
                // set when emptied is 2, and the slot refills once it reads 3. Slot 0 refills to
                // 20 and the others to 10.
                if (mainPanel.getPieceFrame(4 + i) % 2 == 1) {
                    if (i == 0) {
                        slotCounts[0] = 20;
                    } else {
                        slotCounts[i] = 10;
                    }
                    scoreText.setItemText(i, "" + slotCounts[i]);
                }
            }
        }
    }

    protected void updateBonusButton() {
        // Piece 0 frame 3 ends auto-play. Frame 4 means ready, and then piece 2 gets back its
        // difficulty frame after handlePlayInput reset it to 0.
        int bonusFrame = bonusButton.getPieceFrame(0);
        if (bonusFrame == 3) {
            SlotScreen.setAutoPlay(false);
            bonusButton.setPieceFrame(1, 6);

        } else if (bonusFrame == 4) {
            if (bonusButton.getPieceFrame(2) == 0) {
                bonusButton.setPieceFrame(2, difficulty + 1);
            }
        }
    }

    protected void updateProgressIcon() {
        // progressBar piece 3 shows frame 1 when hints are shown, when no wheel position is
        // selected, or when any of the 1 + extraSlots cells from the selection shows frame 5.
        // Otherwise it shows frame 0.
        boolean idleCellFound = false;
        if (!HintSprite.isShown()) {
            if (WheelSprite.selected != -1) {
                for (int i = 0; i < 1 + extraSlots; i++) {
                    if (cells[(WheelSprite.selected + i) % 10].getPieceFrame(0) == 5) {
                        idleCellFound = true;
                    }
                }
                if (idleCellFound) {
                    progressBar.setPieceFrame(3, 1);
                } else {
                    progressBar.setPieceFrame(3, 0);
                }
            } else {
                progressBar.setPieceFrame(3, 1);
            }
        } else {
            progressBar.setPieceFrame(3, 1);
        }
    }

    /**
     * Returns true when the active walkers' states form, as a multiset, one of the first N
     * patterns, where N comes from SlotScreen.s_REWARD_RANGES for the current level+stage+handicap,
     * clamped to its last entry. Order does not matter: each walker state consumes one unmatched
     * pattern entry, so {2, 0, 2} matches {0, 2, 2}. The result is cached in matchFound until a
     * walker start or an activation clears it.
     */
    protected boolean matchesPattern() {
        // A cached true is returned at once, so repeated presses of condition 0 reuse
        // matchedPattern without scanning again.
        if (matchFound) {
            return matchFound;
        }
        // Reads walkers 0 to getActiveCount() - 1 in index order. Any state of -2 makes the method
        // return false and leaves matchedPattern unchanged.
        int[] currentSlots = new int[Walker.getActiveCount()];
        boolean allValid = true;
        for (int i = 0; i < currentSlots.length; i++) {
            currentSlots[i] = walkers[i].getState();
            if (currentSlots[i] == -2) {
                allValid = false;
            }
        }
        // With every state valid the result is always true, because either a row matches or the
        // fallback below sets matchFound.
        if (allValid) {
            matchedPattern = -1;
            int activePatterns = 0;
            // The pattern count is clamped like levelSteps, and only rows 0 to count - 1 are
            // tried.
            if (level + stage + handicap < SlotScreen.s_REWARD_RANGES.length) {
                activePatterns
                        = SlotScreen.s_REWARD_RANGES[level + stage + handicap];
            } else {
                activePatterns
                        = SlotScreen.s_REWARD_RANGES[SlotScreen.s_REWARD_RANGES.length - 1];
            }

            for (int i = 0; i < activePatterns; i++) {
                if (!matchFound) {
                    // Only rows of the same length can match: three active walkers are compared
                    // only with three-entry rows such as {0, 1, 3}.
                    if (patterns[i].length == currentSlots.length) {
                        boolean[] matched = new boolean[currentSlots.length];
                        for (int m = 0; m < matched.length; m++) {
                            matched[m] = false;
                        }
                        // Each walker state claims the first unclaimed equal entry of the row.
                        // States {2, 2, 0} against row {0, 1, 3} claim only the 0, so entries 1
                        // and 3 stay unclaimed and the row fails.
                        for (int j = 0; j < currentSlots.length; j++) {
                            boolean pairFound = false;
                            for (int k = 0; k < matched.length; k++) {
                                if (!pairFound) {
                                    if (!matched[k]) {
                                        if (currentSlots[j] == patterns[i][k]) {
                                            matched[k] = true;
                                            pairFound = true;
                                        }
                                    }
                                }
                            }
                        }
                        // Assumed true and then cleared if any entry is unclaimed. A true value
                        // also stops the outer loop from testing further rows.
                        matchFound = true;
                        for (int m = 0; m < matched.length; m++) {
                            if (!matched[m]) {
                                matchFound = false;
                            }
                        }
                        if (matchFound) {
                            matchedPattern = i;
                        }
                    }
                }
            }
            // No pattern matched: fall back to the catch-all result
            if (matchedPattern == -1) {
                // 22 lies outside the patterns table. handlePlayInput treats it as the cue to
                // stop the sound once a hint is shown.
                matchedPattern = 22;
                matchFound = true;
            }
        }
        return matchFound;
    }

    protected void updateIfRunning() {
        // During the opening slide the base update is skipped.
        if (state == 2) {
            return;
        }
        super.updateIfRunning();
    }

    private void saveProgress() {
        ResourceLoader saveState = new SaveState();
        // Writing the progress means a saved game exists again.
        if (SaveState.noSavedGame) {
            SaveState.noSavedGame = false;
        }
        SaveState.level = level;
        SaveState.stage = stage;
        SaveState.totalScore = totalScore;
        SaveState.extraSlots = extraSlots;
        SaveState.difficulty = difficulty;
        SaveState.bonusMultiplier = bonusMultiplier;
        SaveState.handicap = handicap;
        // Stored in slot 1, the slot that confirmGameOver clears.
        saveState.store(1);
        saveState = null;
    }

    public void updateState() {
        if (!building) {
            // During the title wait and the pause menu only the background is updated, not the
            // base screen.
            if ((state == 1) || (state == 4)) {
                updateBackground();
            } else {
                super.updateState();
            }
        } else {
            super.updateState();
        }
        switch (state) {
            case 0: {
                updateIntro();
                break;
            }
            case 1: {
                // The title shows for just over 3000 ms of accumulated frameDelta. animTime is
                // then reset because animateOpen counts from 0.
                if (animTime > 3000) {
                    state++;
                    animTime = 0;
                    midlet.music.select(1);
                    topBanner.setEnabled(true);
                    leftPanel.setEnabled(true);
                    track.setEnabled(true);
                    mainPanel.setEnabled(true);
                    bonusButton.setEnabled(true);
                } else {
                    updateBackground();
                    animTime += BaseScreen.frameDelta;
                }
                break;
            }
            case 2: {
                animateOpen();
                break;
            }
            case 3: {
                updateTimer();
                break;
            }
            case 4: {
                handleInput();
                break;
            }
            case 5: {
                animateClose();
                break;
            }
            case 6: {
                if (pendingAdvance) {
                    overlay.setEnabled(false);
                    overlay.setVisible(false);
                    pendingAdvance = false;
                    // The round passes when its net coins reach the target: a target of 715 with
                    // gainedCoins 900 and lostCoins 100 gives 800, which leads to state 7.
                    if (gainedCoins - lostCoins >= targetCoins) {
                        state = 7;
                    } else {
                        state = 8;
                    }
                }
                break;
            }

            case 7: { // Level Complete
                // Passing raises level, so level+stage grows by one and the next round has a
                // higher target and a longer time.
                level++;
                state = 9;
                break;
            }

            case 8: { // Level Failed
                // Failing raises level but lowers stage, so level+stage stays the same. The
                // target, the time limit and the slot count of the next round are those of this
                // round, while the shown level number still rises.
                level++;
                stage--;
                state = 9;
                break;
            }
            case 9: { // Start the next round
                // resetRound must run before refreshDisplay, which shows its counts, and before
                // saveProgress, so that the saved totalScore includes the round just finished.
                resetRound();
                refreshDisplay();
                saveProgress();
                animTime = 0;
                state = 1;
                break;
            }

            case 13: { // confirmGameOver
                confirmGameOver();
                break;
            }

            case 14: { // checkHighScore
                checkHighScore();
                break;
            }
        }
    }

    public void releaseResources() {
        // Each field is null-checked, so the method also handles a screen whose build steps did
        // not all run. Each field is set to null after onHide.
        super.releaseResources();
        if (topBanner != null) {
            topBanner.onHide();
            topBanner = null;
        }
        if (leftPanel != null) {
            leftPanel.onHide();
            leftPanel = null;
        }

        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i] != null) {
                    tiles[i].onHide();
                }
                tiles[i] = null;
            }
            tiles = null;
        }

        if (mainPanel != null) {
            mainPanel.onHide();
            mainPanel = null;
        }
        if (walkers != null) {
            for (int i = 0; i < walkers.length; i++) {
                if (walkers[i] != null) {
                    walkers[i].onHide();
                }
                walkers[i] = null;
            }
            walkers = null;
        }
        if (cells != null) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].onHide();
                }
                cells[i] = null;
            }
            cells = null;
        }
        if (bonusButton != null) {
            bonusButton.onHide();
            bonusButton = null;
        }
        if (progressBar != null) {
            progressBar.onHide();
            progressBar = null;
        }
        if (leftDoor != null) {
            leftDoor.onHide();
            leftDoor = null;
        }
        if (rightDoor != null) {
            rightDoor.onHide();
            rightDoor = null;
        }
        if (infoPanel != null) {
            infoPanel.onHide();
            infoPanel = null;
        }
        if (resultText != null) {
            resultText.onHide();
            resultText = null;
        }
        if (menu != null) {
            menu.onHide();
            menu = null;
        }
        if (overlay != null) {
            overlay.onHide();
            overlay = null;
        }
        if (messageBox != null) {
            messageBox.onHide();
            messageBox = null;
        }
        if (messageText != null) {
            messageText.onHide();
            messageText = null;
        }

    }
}
