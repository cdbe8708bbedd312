/*
 * Runs one prize slot in a row of columns: it waits a random time, picks a prize type and value
 * scaled by Progress, drains and refills a meter, and pays the accumulated reward into
 * Progress.money. update dispatches on state: 0 waits, 1 picks and reveals, 5 drains the meter, 4
 * (set only by retry) refills it and adds rewardByKind for the value, 6 pays out over four phases,
 * and 7 refills while boost is on and then returns to the saved state. The layout fields and the
 * paused and boost flags are static, so layoutColumns must run before enter, and setPaused or
 * setBoostActive acts on every instance at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PrizeScreen extends BaseScreen {

    /**
     * Indexed by typeIndex and paired element by element with spriteIdsLow as the two ids passed
     * to addAnimation and replaceAnimation, so both arrays must keep the same length.
     */
    private static final int[] spriteIdsHigh = { 7185, 7186, 7187, 7188, 7189, 7190, 7191, 7192, 7193 };
    private static final int[] spriteIdsLow = { 7170, 7171, 7172, 7173, 7174, 7175, 7176, 7177, 7178 };

    /**
     * Indexed by limitX, clamped to 29, this gives the exclusive bound for typeIndex; its largest
     * entry, 9, equals the length of the sprite id arrays.
     */
    private static final int tierLimit[] = new int[] {
        3, 3, 3, 3,
        3, 4, 4, 4,
        4, 5, 5, 5,
        5, 6, 6, 6,
        6, 7, 7, 7,
        7, 8, 8, 8,
        8, 9, 9, 9,
        9, 9
    };

    /**
     * Indexed by limitX plus Progress.bonusLevel, clamped to 29, this gives the exclusive bound
     * for valueIndex; its largest entry, 20, equals the length of rewardByKind.
     */
    public static final int[] valueLimit = new int[] {
        2, 3, 4, 5, 
        5, 6, 7, 8,
        8, 9, 10, 10,
        11, 12, 12, 13,
        14, 14, 15, 16,
        16, 17, 18, 18,
        19, 20, 20, 20,
        20, 20 
    };

    public static final int[] rewardByKind = new int[] {
        50, 60, 100, 120, 120, 200,
        140, 200, 140, 140, 140,
        180, 160, 200, 180, 180,
        200, 180, 220, 240
    };

    /**
     * Four meter segments per type: the first is subtracted from the total to set the starting
     * fill, and the last three set the thresholds in updateMeter. With every entry 20000,
     * totalWeight is 80000 and a round starts at 60000.
     */
    private final static int[][] slotScores = new int[][] {
        new int[] { 20000, 20000, 20000, 20000 },
        new int[] { 20000, 20000, 20000, 20000 },
        new int[] { 20000, 20000, 20000, 20000 },
        new int[] { 20000, 20000, 20000, 20000 },
        new int[] { 20000, 20000, 20000, 20000 },
        new int[] { 20000, 20000, 20000, 20000 },
        new int[] { 20000, 20000, 20000, 20000 },
        new int[] { 20000, 20000, 20000, 20000 },
        new int[] { 20000, 20000, 20000, 20000 }
    };

    private static int gridOffset;
    private static int centerX;
    private static int cellWidth;
    private static int columnCount;

    /**
     * limitX is stage plus level and selects the row of tierLimit and valueLimit.
     */
    private static int baseX;
    private static int limitX;

    private static boolean paused;
    private static boolean boostActive;

    /**
     * One entry per column holding the left and right x of its cell.
     */
    public static int[][] cellBounds;

    /**
     * state holds the codes that update dispatches on; previousState holds the state to resume
     * after boost, or -1.
     */
    private int state;
    private int previousState;
    private int phase;
    private int typeIndex;
    private int valueIndex;
    private int id;
    private int timer;
    /**
     * totalWeight is the meter capacity and remaining its fill; reward sums rewardByKind over a
     * streak of runs until payout.
     */
    private int totalWeight;
    private int remaining;
    private int reward;
    private int streak;

    private BaseListScreen textPanel;

    /**
     * Centered label position, kept so retry can put the label back.
     */
    private int[] labelPos;

    public PrizeScreen() {
        baseX = Progress.stage;
        limitX = baseX + Progress.level;
    }
    
    public static void resetLevel() {
        baseX = Progress.stage;
        limitX = baseX + Progress.level;
        boostActive = false;
    }
    
    /**
     * Fits as many cells as the 640 pixel width allows, capped at visibleColumns. Example: width
     * 150 and 3 visible gives 640 / 150 = 4, capped to 3, gridOffset (640 - 450) / 4 = 47, and
     * cell i starts at 47 + 197 * i plus the bounds x.
     */
    public static void layoutColumns(int visibleColumns) {
        SpriteSheet renderer = Resources.getSheet(7169);
        int[] cellRect = new int[5];
        renderer.getBounds(0, 0, cellRect, 3);
        columnCount = 640 / cellRect[2];
        cellWidth = cellRect[2];
        if (visibleColumns < columnCount) {
            columnCount = visibleColumns;
        }
        // spread the columns evenly over the 640 pixel width
        gridOffset = (640 - cellRect[2] * columnCount) / (columnCount + 1);

        // This second query, with argument 0, replaces the one used for the width; centerX and the
        // cell edges use its x and width.
        renderer.getBounds(0, 0, cellRect, 0);

        centerX = cellRect[0] + cellRect[2] / 2;
        cellBounds = new int[columnCount][2];
        for (int i = 0; i < columnCount; i++) {
            cellBounds[i][0] = gridOffset + (gridOffset + cellWidth) * i + cellRect[0];
            cellBounds[i][1] = cellBounds[i][0] + cellRect[2];
        }
        return;
    }

    public static int getColumnCount() {
        return columnCount;
    }

    public static void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    public static void setBoostActive(boolean value) {
        boostActive = value;
    }

    public int getState() {
        return state;
    }

    /**
     * init places the cell from gridOffset and cellWidth, so layoutColumns must have run.
     */
    public void enter(int columnIndex) {
        this.id = columnIndex;
        init();
    }

    public void init() {
        state = 0;

        // The tutorial waits 20 seconds; otherwise the wait is Engine.random() % 7000 + 1000
        // milliseconds, counted down in tickWait.
        if(Mode.tutorial) {
            timer = 20000;
        } else {
            timer = Engine.random() % 7000 + 1000;
        }

        // Only picks the idle sprite; pickType chooses the type used for scoring.
        typeIndex = Engine.random() % spriteIdsHigh.length;

        allocSprites(6);

        // The cell sits at this column's x and y 180; sprite 1 is then placed at the horizontal
        // center and bottom of the cell's rectangle.
        addSprite(7184, 7169, 0, gridOffset + (gridOffset + cellWidth) * this.id, 180);
        getRect(0, tmpRect, 0 );
        addAnimation(spriteIdsHigh[typeIndex], spriteIdsLow[typeIndex], 1, 0, 0);
        setPosition(1, tmpRect[0] + (tmpRect[2]/2), tmpRect[1] + (tmpRect[3]));

        // Both meter rectangles start empty, so nothing shows until updateMeter sizes them.
        allocRects(2);

        tmpRect[0] = tmpRect[1] = tmpRect[2] = tmpRect[3] = 0;
        setRectangle(0, tmpRect, 0);
        setRectangle(1, tmpRect, 0);
        getRect(0, tmpRect, 2);
        addSprite(7194, 7179, 1, 0, 0);
        setPosition(2, tmpRect[0] + ((tmpRect[2] - getWidth(2)) / 2), tmpRect[1] + ((tmpRect[3] -getHeight(2)) / 2));

        getRect(0, tmpRect, 1);
        addAnimation(7183, 7168, 1, 0, 0);
        labelPos = new int[2];
        labelPos[0] = tmpRect[0] + ((tmpRect[2] - getWidth(3)) / 2);
        labelPos[1] = tmpRect[1] + ((tmpRect[3] -getHeight(3)) / 2);
        setPosition(3, labelPos[0], labelPos[1]);

        getRect(3, tmpRect, 0);
        addSprite(8208, 8199, 1, 0, 0);
        setPosition(4, tmpRect[0] + (tmpRect[2]/2), tmpRect[1] + (tmpRect[3]/2));
        // Sprite 5 starts at sprite 1's position and is moved above it during payout.
        addAnimation(7183, 7168, 4, getX(1), getY(1));

        for (int i = 1; i < 5; i++) {
            setFrame(i, 0);
        }

        setFrame(3, 4);

        textPanel = new BaseListScreen();
        textPanel.configure(1);
        textPanel.setText("", 0, 0);
        textPanel.setStyle(0, 3);

    }

    public int getResult() {
        // previousState 5 covers a slot that boost pulled out of the drain state, so its value
        // still counts.
        if (state == 5 || previousState == 5) {
            return valueIndex;
        }

        return -1;
    }

    /**
     * Starts a run: tickRun refills the meter and adds the reward after 2 seconds.
     */
    public void retry() {
        state = 4;
        previousState = -1;
        setFrame(1, 6);
        setFrame(3, 4);
        setPosition(3, labelPos[0], labelPos[1]);
        setFrame(4, 0);
        timer = 0;
    }

    /**
     * Example: limitX 5 and bonusLevel 2 use valueLimit[7] = 8, so valueIndex is Engine.random() %
     * 8.
     */
    private void pickValue() {
        if (limitX + Progress.bonusLevel < 30) {
            valueIndex = Engine.random() % valueLimit[limitX + Progress.bonusLevel];
        } else {
            valueIndex = Engine.random() % valueLimit[29];
        }

        return;
    }

    /**
     * The tutorial forces type and value 0; at limitX 30 or above both rows clamp to 29 and
     * bonusLevel is not added.
     */
    private void pickType() {
        if (limitX < 30) {
            if(Mode.tutorial) {
                typeIndex = 0;
                valueIndex = 0;
            } else {
                typeIndex = Engine.random() % tierLimit[limitX];
                pickValue();
            }

        } else {
            typeIndex = Engine.random() % tierLimit[29];
            valueIndex = Engine.random() % valueLimit[29];
        }

        int cellX = getX(1);
        int cellY = getY(1);

        replaceAnimation(1, spriteIdsHigh[typeIndex], spriteIdsLow[typeIndex], 2, cellX, cellY);

        totalWeight = slotScores[typeIndex][0] +
            slotScores[typeIndex][1] + slotScores[typeIndex][2] + 
            slotScores[typeIndex][3];
        // The meter starts below full by the first segment.
        remaining = totalWeight - slotScores[typeIndex][0];

        reward = 0;
        streak = 0;

        Engine.current.sound.play(2);
        return;
    }

    /**
     * Zeroes the width and height of both meter rectangles and sets a new wait; payout phase 1
     * then overwrites that timer with 0.
     */
    private void resetRound() {
        for (int i = 1; i < 5; i++) {
            setFrame(i, 0);
        }

        setFrame(3, 4);

        Engine.current.sound.stop();

        tmpRect[2] = 0;
        tmpRect[3] = 0;
        setRectangle(0, tmpRect, 0);
        setRectangle(1, tmpRect, 0);

        timer = Engine.random() % 10000 + 1000;
    }

    /**
     * The empty part is drawn above the filled part in a second color. Example: fullHeight 100 and
     * remaining 60000 of 80000 fill 75 pixels and leave 25 empty on top.
     */
    private void updateMeter() {
        int lowLimit = slotScores[typeIndex][3];
        int midLimit = lowLimit + slotScores[typeIndex][2];
        int highLimit = midLimit + slotScores[typeIndex][1];

        // split the meter area into an empty part and a filled part
        getRect(2, tmpRect, 0);
        int fullHeight = tmpRect[3];
        tmpRect[3] -= Math.min(remaining, totalWeight) * fullHeight / totalWeight;
        setRectangle(0, tmpRect, 3802116);

        tmpRect[1] += tmpRect[3];
        tmpRect[3] = fullHeight - tmpRect[3];
        setRectangle(1, tmpRect, 14068481);

        // In boost, sprite 1 keeps the frame 1 set when state 7 began.
        if(boostActive) {
            return;
        }

        int frame;
        // With the default scores the limits are 20000, 40000 and 60000, so a fresh 60000 is not
        // above the high limit and shows frame 2.
        if (remaining > highLimit) {
            frame = 1;
            if (frames[1] != frame) {
                setFrame(1, frame);
            }
        } else if (remaining > midLimit) {
            frame = 2;
            if (frames[1] != frame) {
                setFrame(1, frame);
            }
        } else if (remaining > lowLimit) {
            frame = 3;
            if (frames[1] != frame) {
                setFrame(1, frame);
            }
        } else {
            frame = 4;
            if (frames[1] != frame) {
                setFrame(1, frame);
            }
        }

        return;
    }

    public void draw(Graphics g) {
        super.draw(g);

        // The amount shows only during payout phases 0 to 2.
        if (state == 6 && phase < 3) {
            textPanel.draw(g);
        }

    }

    /**
     * Skips the random wait: the type is picked next tick and the value revealed 500 milliseconds
     * later.
     */
    public void startWait() {
        timer = 500;
        state = 1;
        phase = 0;
    }

    private void tickWait() {
        if (paused) {
            return;
        }

        timer -= FrameClock.delta;

        if (timer < 0) {
            timer = 500;
            state = 1;
            phase = 0;
        }

        return;
    }

    /**
     * Phase 0 picks the type and phase 1 counts down before revealing the value; a streak
     * re-enters at phase 1, so the type and meter carry over.
     */
    private void tickAim() {
        switch (phase) {
            case 1:
                if(boostActive) {
                    previousState = state;
                    state = 7;
                    setFrame(1, 1);
                    break;
                }

                timer -= FrameClock.delta;
                if (timer < 0) {
                    setFrame(2, 1);
                    setFrame(3, 0);
                    // Value frames start at 1, so valueIndex 0 shows frame 1.
                    setFrame(4, valueIndex + 1);
                    updateMeter();
                    phase = 0;
                    state = 5;
                }

                break;

            case 0:
                pickType();
                phase++;
                break;
        }

        return;
    }

    private void tickDrop() {
        if(boostActive) {
            previousState = state;
            state = 7;
            setFrame(1, 1);
            return;
        }

        switch (phase) {
            case 0:
                // The tutorial meter drains only once a reward exists, and then ten times faster.
                if(! Mode.tutorial) {
                    remaining -= FrameClock.delta;
                } else if(reward > 0) {
                    remaining -= FrameClock.delta * 10;
                }

                // An empty meter pays out any reward; with none, the round resets and the slot
                // waits again.
                if (remaining < 0) {
                    if (reward > 0) {
                        state = 6;
                    } else {
                        resetRound();
                        state = 0;
                    }
                } else {
                    updateMeter();
                }

                break;
        }

        return;
    }

    /**
     * The meter refills at twice the drain rate, and boost adds speedBonus + 2 times delta more.
     */
    private void tickRun() {
        timer += FrameClock.delta;

        remaining += FrameClock.delta * 2;

        if(boostActive) {
            remaining += FrameClock.delta * (Progress.speedBonus + 2);
        }

        if (timer >= 2000) {
            timer = 0;
            phase = 0;
            reward += rewardByKind[valueIndex];

            // either keep the streak going or move on to the payout
            if(Mode.tutorial || (streak < 5 && Engine.random() % 10 <= typeIndex - streak)) {
                pickValue();
                state = 1;
                phase = 1;
                timer = 1000;
                streak++;
            } else {
                state = 6;
            }
        }

        return;
    }

    /**
     * Phases run one per tick in order 0 to 3: bonus, credit after 600 milliseconds, show the
     * amount for 600 more, then wait over a second and return to state 0.
     */
    private void tickPayout() {
        timer += FrameClock.delta;

        switch (phase) {
            case 3:
                if (timer > 1000) {
                    // The random extra lengthens the next wait that tickWait counts down.
                    timer += Engine.random() % 10000;
                    phase = 0;
                    state = 0;

                    if(Mode.tutorial) {
                        // paused is static, so this stops the waits of every slot.
                        setPaused(true);
                    }
                }

                break;

            case 2:
                if (timer >= 600) {
                    setFrame(5, 4);
                    textPanel.setLine(0, "", 0, 0);
                    phase++;
                } else {
                    textPanel.showLine(0, new StringBuffer("$").append(reward).toString(), getX(5), getY(5), 10  );
                }

                break;

            case 1:
                if (timer > 600) {
                    Progress.money += reward;
                    Progress.moneyChanged = true;
                    setFrame(5, 3);
                    setPosition(5, getX(1), getY(1) - getHeight(1) / 2);
                    textPanel.showLine(0, new StringBuffer("$").append(reward).toString(), getX(5), getY(5), 10  );
                    resetRound();
                    timer = 0;
                    phase++;
                }

                break;

            case 0:
                updateMeter();
                // Example: reward 240 with streak 2 gains 240 * 2 * 5 / 100 = 24, giving 264.
                reward += (reward * streak * 5) / 100;
                timer = 0;
                phase++;
                break;
        }

        return;
    }

    /**
     * Entered from states 1 and 5 with previousState saved; the meter refills until boost ends,
     * then the saved state resumes.
     */
    private void tickBoost() {
        remaining += FrameClock.delta*(Progress.speedBonus + 2);
        updateMeter();

        if(! boostActive) {
            state = previousState;
            previousState = -1;
        }
    }

    public void update() {
        super.update();

        switch (state) {
            case 4:
                tickRun();
                break;

            case 1:
                tickAim();
                break;

            case 5:
                tickDrop();
                break;

            case 0:
                tickWait();
                break;

            case 6:
                tickPayout();
                break;

            case 7:
                tickBoost();
                break;
        }

        return;
    }

    public void destroy() {
        super.destroy();

        if (textPanel != null) {
            textPanel.destroy();
            textPanel = null;
        }

    }
}
