/*
 * Runs one slot cell of the gameplay screen as a timed state machine stepped by onShow each frame:
 * idle counts down, spin picks a symbol and reward then waits, stop drains a gauge, count refills
 * it and adds rewards, and payout credits GameplayScreen.gainedCoins and returns to idle. Settle
 * holds spin or stop while the static auto-play flag is set and resumes the saved state once it
 * clears. Count is entered only through startCounting. Cell layout, levels, mute and auto-play are
 * static and shared by every instance, so layoutCells must run before enter or init place pieces.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SlotScreen extends SceneLayer {
    private static final int s_STATE_IDLE = 0;

    private static final int s_STATE_SPIN = 1;

    private static final int s_STATE_STOP = 5;

    private static final int s_STATE_COUNT = 4;

    private static final int s_STATE_PAYOUT = 6;

    private static final int s_STATE_SETTLE = 7;

    private static final int s_TILE_ROTOR_1 = 7185;

    private static final int s_TILE_ROTOR_2 = 7186;

    private static final int s_TILE_ROTOR_3 = 7187;

    private static final int s_TILE_ROTOR_4 = 7188;

    private static final int s_TILE_ROTOR_5 = 7189;

    private static final int s_TILE_ROTOR_6 = 7190;

    private static final int s_TILE_ROTOR_7 = 7191;

    private static final int s_TILE_ROTOR_8 = 7192;

    private static final int s_TILE_ROTOR_9 = 7193;

    private static final int s_TILE_WEDGE = 7194;

    private static final int s_TILE_THUMB = 7183;

    private static final int s_TILE_COIN = 8208;

    private static final int s_TILE_ROTOR_1_ALT = 7170;

    private static final int s_TILE_ROTOR_2_ALT = 7171;

    private static final int s_TILE_ROTOR_3_ALT = 7172;

    private static final int s_TILE_ROTOR_4_ALT = 7173;

    private static final int s_TILE_ROTOR_5_ALT = 7174;

    private static final int s_TILE_ROTOR_6_ALT = 7175;

    private static final int s_TILE_ROTOR_7_ALT = 7176;

    private static final int s_TILE_ROTOR_8_ALT = 7177;

    private static final int s_TILE_ROTOR_9_ALT = 7178;

    private static final int s_TILE_WEDGE_ALT = 7179;

    private static final int s_TILE_THUMB_ALT = 7168;

    private static final int s_TILE_COIN_ALT = 8199;

    private static final int s_REEL_UNLOCK_DELAY = 2000;

    private static final int s_REEL_START_DELAY = 500;

    private static final int s_REEL_TIMER_ZERO = 0;

    private static final int s_SPLIT_THUMB = 0;

    private static final int s_POT_AMOUNT = 20000;

    private static final int s_FRAME_POT_CLOSED = 4;

    private static final int s_FRAME_BASE_RESET = 0;

    private static final int s_FRAME_BASE_SPIN = 6;

    private static final int s_FRAME_POT_GAIN = 3;

    private static final int s_FRAME_POT_STOP = 4;

    private static final int s_PAYOUT_MULTIPLIER = 5;

    private static final int s_PAYOUT_DELAY_MIN = 1000;

    private static final int s_PAYOUT_DELAY_RANGE = 10000;

    /**
     * Indexed by slot level plus handicap, capped at index 29; each value bounds the reward index
     * and none exceeds 20, so the picked index always fits the 20 entries of s_REWARD_AMOUNTS.
     */
    public static final int s_REWARD_RANGES[] = { 2, 3, 4, 5, 5, 6, 7, 8, 8, 9, 10, 10, 11, 12, 12, 13, 14, 14, 15, 16, 16, 17, 18, 18, 19, 20, 20, 20, 20, 20 };

    public static final int s_REWARD_AMOUNTS[] = { 50, 60, 100, 120, 120, 200, 140, 200, 140, 140, 140, 180, 160, 200, 180, 180, 200, 180, 220, 240 };

    /**
     * Four splits per symbol, all 20000 here, so each row totals 80000; spin starts the gauge at
     * the total minus the first split, and settleReel turns the last three into reel-frame
     * thresholds.
     */
    private static final int s_REEL_SPLITS[][] = {
        { s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT }, { s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT }, { s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT }, { s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT }, { s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT }, { s_POT_AMOUNT,
            s_POT_AMOUNT,
            s_POT_AMOUNT,
            s_POT_AMOUNT
        }, { s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT }, { s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT }, { s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT, s_POT_AMOUNT }
    };

    private static final int s_REEL_INDEXES[] = { s_TILE_ROTOR_1, s_TILE_ROTOR_2, s_TILE_ROTOR_3, s_TILE_ROTOR_4, s_TILE_ROTOR_5, s_TILE_ROTOR_6, s_TILE_ROTOR_7, s_TILE_ROTOR_8, s_TILE_ROTOR_9 };

    private static final int s_REEL_FRAMES[] = { s_TILE_ROTOR_1_ALT, s_TILE_ROTOR_2_ALT, s_TILE_ROTOR_3_ALT, s_TILE_ROTOR_4_ALT, s_TILE_ROTOR_5_ALT, s_TILE_ROTOR_6_ALT, s_TILE_ROTOR_7_ALT, s_TILE_ROTOR_8_ALT, s_TILE_ROTOR_9_ALT };

    /**
     * Per slot level, how many of the nine symbols a spin may pick, from 3 up to 9.
     */
    private static final int s_REEL_LEVEL[] = {
        3, 3, 3, 3, 3, 4, 4, 4, 4, 5,
        5, 5, 5, 6, 6, 6, 6, 7, 7,
        7, 7, 8, 8, 8, 8, 9, 9, 9, 9, 9
    };

    private static int s_CELL_GAP;

    private static int s_SCREEN_CENTER_X;

    private static int s_CELL_SIZE;

    private static int s_CELL_COUNT;

    private static int s_BASE_LEVEL;

    private static int s_SLOT_LEVEL;

    private static boolean s_MUTED = false;

    private static boolean s_PAUSED_AUTO_PLAY = false;

    /**
     * Left and right x edge of each cell, filled by layoutCells.
     */
    public static int s_CELL_BOUNDARIES[][];

    private int m_state;

    private int m_state_return;

    private int m_substate;

    private int m_newIndex;

    private int m_newChoose;

    private int m_index;

    /**
     * Milliseconds: counted down in idle and spin, counted up in count and payout.
     */
    private int m_timer;

    private int m_rangeTotal;

    /**
     * Gauge value; stop drains it, count and settle raise it, and settleReel clamps it to
     * m_rangeTotal when drawing.
     */
    private int m_range;

    private int m_payment;

    /**
     * Extra rounds the current streak has played; drives the streak-end roll and the payout bonus.
     */
    private int m_counter;

    private TextPanel m_amountPanel;

    private int m_thumbPos[];

    /**
     * Slot level is the stage plus the level; it selects rows of s_REEL_LEVEL and s_REWARD_RANGES.
     */
    public static void resetLevels() {
        s_BASE_LEVEL = GameplayScreen.stage;
        s_SLOT_LEVEL = GameplayScreen.level + s_BASE_LEVEL;
        setAutoPlay(false);
    }

    /**
     * Cell width comes from part 3 of sheet 7169 and caps the count at 220 / width; e.g. width 50
     * gives 4 cells and a gap of (220 - 200) / 5 = 4, while p_maxCells 3 gives 3 cells and a gap
     * of 17.
     */
    public static void layoutCells(int p_maxCells) {
        FrameSet t_img = PieceStore.loadSheet(7169);
        int t_bbox[] = new int[5];
        t_img.collectParts(0, 0, t_bbox, 3);
        s_CELL_COUNT = 220 / t_bbox[2];
        s_CELL_SIZE = t_bbox[2];
        if (p_maxCells < s_CELL_COUNT) {
            s_CELL_COUNT = p_maxCells;
        }
        // spread the cells evenly over a 220 pixel wide row
        s_CELL_GAP = (220 - t_bbox[2] * s_CELL_COUNT) / (s_CELL_COUNT + 1);
        // t_bbox now holds part 0, whose x offsets every cell and whose width sets each cell's
        // right edge.
        t_img.collectParts(0, 0, t_bbox, 0);
        s_SCREEN_CENTER_X = t_bbox[0] + t_bbox[2] / 2;
        s_CELL_BOUNDARIES = new int[s_CELL_COUNT][2];
        for (int i = 0; i < s_CELL_COUNT; i++) {
            s_CELL_BOUNDARIES[i][0] = s_CELL_GAP + (s_CELL_GAP + s_CELL_SIZE) * i + t_bbox[0];
            s_CELL_BOUNDARIES[i][1] = s_CELL_BOUNDARIES[i][0] + t_bbox[2];
        }
    }

    public static int getCellCount() {
        return s_CELL_COUNT;
    }

    public static void setMuted(boolean p_mute) {
        s_MUTED = p_mute;
    }

    public static void setAutoPlay(boolean p_auto) {
        s_PAUSED_AUTO_PLAY = p_auto;
    }

    public SlotScreen() {
        s_BASE_LEVEL = GameplayScreen.stage;
        s_SLOT_LEVEL = GameplayScreen.level + s_BASE_LEVEL;
    }

    public int getState() {
        return m_state;
    }

    public void enter(int p_index) {
        m_index = p_index;
        init();
    }

    /**
     * Builds six pieces in order: 0 the cell base, 1 the animated reel, 2 the wedge, 3 the thumb,
     * 4 the coin and 5 a second thumb animation at the reel's position; later code addresses them
     * by these indexes.
     */
    public void init() {
        m_state = s_STATE_IDLE;
        if (DialogScreen.active) {
            m_timer = 20000;
        } else {
            // The first spin comes after 1 to 8 seconds, or after 20 seconds in the tutorial.
            m_timer = Engine.nextRandom() % 7000 + 1000;
        }
        m_newIndex = Engine.nextRandom() % s_REEL_INDEXES.length;
        allocate(6);
        // The cell base sits at this cell's slot in the row layoutCells computed, at y 88.
        addSprite(7184, 7169, 0, s_CELL_GAP + (s_CELL_GAP + s_CELL_SIZE) * m_index, 88);
        fillPieceBounds(0, scratch, s_SPLIT_THUMB);
        addAnimatedSprite(s_REEL_INDEXES[m_newIndex], s_REEL_FRAMES[m_newIndex], 1, 0, 0);
        // The reel is anchored at the horizontal centre and bottom edge of the base's part 0.
        setPieceOffset(1, scratch[0] + scratch[2] / 2, scratch[1] + scratch[3]);
        allocRects(2);
        for (int i = 0; i < 4; i++) {
            scratch[i] = 0;
        }
        // Both gauge rectangles start empty, so nothing is drawn until settleReel sizes them.
        setRect(0, scratch, 0);
        setRect(1, scratch, 0);
        fillPieceBounds(0, scratch, 2);
        addSprite(s_TILE_WEDGE, s_TILE_WEDGE_ALT, 1, 0, 0);
        setPieceOffset(2, scratch[0] + (scratch[2] - getPieceWidth(2)) / 2, scratch[1] + (scratch[3] - getPieceHeight(2)) / 2);
        fillPieceBounds(0, scratch, 1);
        addAnimatedSprite(s_TILE_THUMB, s_TILE_THUMB_ALT, 1, 0, 0);
        m_thumbPos = new int[2];
        // The thumb is centred in the base's part 1, and its spot is kept so startCounting can put
        // it back.
        m_thumbPos[0] = scratch[0] + (scratch[2] - getPieceWidth(3)) / 2;
        m_thumbPos[1] = scratch[1] + (scratch[3] - getPieceHeight(3)) / 2;
        setPieceOffset(3, m_thumbPos[0], m_thumbPos[1]);
        fillPieceBounds(3, scratch, 0);
        addSprite(s_TILE_COIN, s_TILE_COIN_ALT, 1, 0, 0);
        setPieceOffset(4, scratch[0] + scratch[2] / 2, scratch[1] + scratch[3] / 2);
        addAnimatedSprite(s_TILE_THUMB, s_TILE_THUMB_ALT, 4, getPieceX(1), getPieceY(1));
        for (int i = 1; i < 5; i++) {
            setPieceFrame(i, 0);
        }
        setPieceFrame(3, s_FRAME_POT_CLOSED);
        m_amountPanel = new TextPanel();
        m_amountPanel.allocateItems(1);
        m_amountPanel.addTextItem("", 0, 0);
        m_amountPanel.setItemSection(0, 3);
    }

    /**
     * The chosen reward stays readable while stopping and while settling from a stop; otherwise
     * -1.
     */
    public int getResult() {
        if (m_state == s_STATE_STOP || m_state_return == s_STATE_STOP) {
            return m_newChoose;
        }
        return -1;
    }

    /**
     * Clearing m_state_return drops any pending settle return, and the zeroed timer starts the
     * 2000 ms count afresh.
     */
    public void startCounting() {
        m_state = s_STATE_COUNT;
        m_state_return = -1;
        setPieceFrame(1, s_FRAME_BASE_SPIN);
        setPieceFrame(3, s_FRAME_POT_CLOSED);
        setPieceOffset(3, m_thumbPos[0], m_thumbPos[1]);
        setPieceFrame(4, 0);
        m_timer = s_REEL_TIMER_ZERO;
    }

    /**
     * E.g. slot level 10 with handicap 2 reads s_REWARD_RANGES[12], which is 11, as the modulus
     * for the reward index.
     */
    private void pickReward() {
        if (s_SLOT_LEVEL + GameplayScreen.handicap < 30) {
            m_newChoose = Engine.nextRandom() % s_REWARD_RANGES[s_SLOT_LEVEL + GameplayScreen.handicap];
        } else {
            m_newChoose = Engine.nextRandom() % s_REWARD_RANGES[29];
        }
    }

    private void spin() {
        // The tutorial always gives symbol 0 with reward 0, and from level 30 on the table's last row
        // applies.
        if (s_SLOT_LEVEL < 30) {
            if (DialogScreen.active) {
                m_newIndex = 0;
                m_newChoose = 0;
            } else {
                m_newIndex = Engine.nextRandom() % s_REEL_LEVEL[s_SLOT_LEVEL];
                pickReward();
            }
        } else {
            m_newIndex = Engine.nextRandom() % s_REEL_LEVEL[29];
            m_newChoose = Engine.nextRandom() % s_REWARD_RANGES[29];
        }
        int t_x = getPieceX(1);
        int t_y = getPieceY(1);
        // The reel piece is replaced by the new symbol's animation at the same position.
        placeAnimatedSprite(1, s_REEL_INDEXES[m_newIndex], s_REEL_FRAMES[m_newIndex], 2, t_x, t_y);
        m_rangeTotal = s_REEL_SPLITS[m_newIndex][0] + s_REEL_SPLITS[m_newIndex][1] + s_REEL_SPLITS[m_newIndex][2] + s_REEL_SPLITS[m_newIndex][3];
        // With the current splits, 80000 - 20000 starts the gauge at 60000.
        m_range = m_rangeTotal - s_REEL_SPLITS[m_newIndex][0];
        m_payment = 0;
        m_counter = 0;
        Engine.currentState.music.select(2);
    }

    /**
     * Returns pieces 1 to 4 to their starting frames, stops the music, zeroes the gauge heights
     * and draws a fresh idle delay of at least 1000 ms.
     */
    private void resetRound() {
        for (int i = 1; i < 5; i++) {
            setPieceFrame(i, 0);
        }
        setPieceFrame(3, s_FRAME_POT_CLOSED);
        Engine.currentState.music.stop();
        scratch[2] = 0;
        scratch[3] = 0;
        setRect(0, scratch, 0);
        setRect(1, scratch, 0);
        m_timer = Engine.nextRandom() % 10000 + 1000;
    }

    /**
     * With splits of 20000 the thresholds are 20000, 40000 and 60000: a fresh 60000 gauge shows
     * reel frame 2, anything above 60000 frame 1, and 20000 or less frame 4.
     */
    private void settleReel() {
        int t_low = s_REEL_SPLITS[m_newIndex][3];
        int t_mid = t_low + s_REEL_SPLITS[m_newIndex][2];
        int t_high = t_mid + s_REEL_SPLITS[m_newIndex][1];
        fillPieceBounds(2, scratch, s_SPLIT_THUMB);
        int h = scratch[3];
        // split the gauge into the spent part and the remaining part
        scratch[3] = h - (Math.min(m_range, m_rangeTotal) * h / m_rangeTotal);
        // E.g. h 40 with m_range 60000 of 80000 gives a 10 pixel first rect on top and a 30 pixel
        // second rect right below it.
        setRect(s_SPLIT_THUMB, scratch, 0x3A0404);
        scratch[1] += scratch[3];
        scratch[3] = h - scratch[3];
        setRect(1, scratch, 0xD6AB01);
        // While auto-play holds, the gauge is still redrawn but the reel frame is left alone.
        if (s_PAUSED_AUTO_PLAY) {
            return;
        }
        if (m_range > t_high) {
            if (frames[1] != 1) {
                setPieceFrame(1, 1);
            }
        } else if (m_range > t_mid) {
            if (frames[1] != 2) {
                setPieceFrame(1, 2);
            }
        } else if (m_range > t_low) {
            if (frames[1] != 3) {
                setPieceFrame(1, 3);
            }
        } else if (frames[1] != 4) {
            setPieceFrame(1, 4);
        }
    }

    /**
     * The amount text shows only in payout substates 0 to 2.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (m_state == s_STATE_PAYOUT) {
            if (m_substate < 3) {
                m_amountPanel.paint(g);
            }
        }
    }

    /**
     * Skips the idle countdown and starts a spin after the 500 ms delay.
     */
    public void startWait() {
        m_timer = s_REEL_START_DELAY;
        m_state = s_STATE_SPIN;
        m_substate = 0;
    }

    private void updateIdle() {
        // Muting freezes the countdown, so no new round starts.
        if (s_MUTED) {
            return;
        }
        m_timer -= BaseScreen.frameDelta;
        if (m_timer < 0) {
            m_timer = s_REEL_START_DELAY;
            m_state = s_STATE_SPIN;
            m_substate = 0;
        }
    }

    private void updateSpin() {
        switch (m_substate) {
        case 0:
            spin();
            m_substate++;
            break;
        default:
            break;
        // Waits out m_timer, 500 ms after idle or 1000 ms after a count round, then reveals the
        // wedge, thumb and coin, with coin frame m_newChoose + 1, and moves to stop.
        case 1:
            // Auto-play parks the round in settle, which resumes spin here once the flag clears.
            if (s_PAUSED_AUTO_PLAY) {
                m_state_return = m_state;
                m_state = s_STATE_SETTLE;
                setPieceFrame(1, 1);
            } else {
                m_timer -= BaseScreen.frameDelta;
                if (m_timer < 0) {
                    setPieceFrame(2, 1);
                    setPieceFrame(3, s_FRAME_BASE_RESET);
                    setPieceFrame(4, m_newChoose + 1);
                    settleReel();
                    m_substate = 0;
                    m_state = s_STATE_STOP;
                }
            }
            break;
        }
    }

    private void updateStop() {
        if (s_PAUSED_AUTO_PLAY) {
            m_state_return = m_state;
            m_state = s_STATE_SETTLE;
            setPieceFrame(1, 1);
        } else {
            switch (m_substate) {
            case 0:
                if (!DialogScreen.active) {
                    // The gauge drains by elapsed ms. In the tutorial it drains ten times faster, and
                    // only once something has been paid.
                    m_range -= BaseScreen.frameDelta;
                } else if (m_payment > 0) {
                    m_range -= BaseScreen.frameDelta * 10;
                }
                // E.g. at 50 ms per frame a fresh 60000 gauge empties after 1200 frames; if
                // nothing was paid, the round ends without payout.
                if (m_range < 0) {
                    if (m_payment > 0) {
                        m_state = s_STATE_PAYOUT;
                    } else {
                        resetRound();
                        m_state = s_STATE_IDLE;
                    }
                } else {
                    settleReel();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Each count round lasts 2000 ms and raises the gauge by 2 per ms, 4000 in all, plus
     * difficulty + 2 per ms under auto-play.
     */
    private void updateCount() {
        m_timer += BaseScreen.frameDelta;
        m_range += BaseScreen.frameDelta * 2;
        if (s_PAUSED_AUTO_PLAY) {
            m_range += BaseScreen.frameDelta * (GameplayScreen.difficulty + 2);
        }
        if (m_timer >= s_REEL_UNLOCK_DELAY) {
            m_timer = s_REEL_TIMER_ZERO;
            m_substate = 0;
            // Adds the current reward, then either re-picks a reward and returns to spin's waiting
            // step, keeping the symbol and gauge, or ends the streak.
            m_payment += s_REWARD_AMOUNTS[m_newChoose];
            if (DialogScreen.active) {
                pickReward();
                m_state = s_STATE_SPIN;
                m_substate = 1;
                m_timer = 1000;
                m_counter++;
            } else {
                // the streak ends after five extra rounds or on a random roll
                if (m_counter >= 5 || Engine.nextRandom() % 10 > m_newIndex - m_counter) {
                    m_state = s_STATE_PAYOUT;
                } else {
                    pickReward();
                    m_state = s_STATE_SPIN;
                    m_substate = 1;
                    m_timer = 1000;
                    m_counter++;
                }
            }
        }
    }

    /**
     * After the bonus, waits over 600 ms to credit the coins and show the amount, keeps the amount
     * shown for 600 ms, then waits over 1000 ms before returning to idle.
     */
    private void updatePayout() {
        m_timer += BaseScreen.frameDelta;
        switch (m_substate) {
        case 0:
            settleReel();
            // The bonus is 5% per extra round, rounded down: 300 after two extra rounds becomes
            // 300 + 30 = 330.
            m_payment += (m_payment * m_counter * s_PAYOUT_MULTIPLIER) / 100;
            m_timer = 0;
            m_substate++;
            break;
        case 1:
            if (m_timer > 600) {
                GameplayScreen.gainedCoins += m_payment;
                GameplayScreen.needsRefresh = true;
                setPieceFrame(5, s_FRAME_POT_GAIN);
                setPieceOffset(5, getPieceX(1), getPieceY(1) - getPieceHeight(1) / 2);
                m_amountPanel.setItemTextFull(0, "$" + m_payment, getPieceX(5), getPieceY(5), 10);
                resetRound();
                // Overrides the random idle delay resetRound just drew, so the label's 600 ms
                // starts now.
                m_timer = 0;
                m_substate++;
            }
            break;
        case 2:
            if (m_timer >= 600) {
                setPieceFrame(5, s_FRAME_POT_STOP);
                m_amountPanel.setItemTextAt(0, "", 0, 0);
                m_substate++;
            } else {
                // Re-sets the label each frame at piece 5's current position.
                m_amountPanel.setItemTextFull(0, "$" + m_payment, getPieceX(5), getPieceY(5), 10);
            }
            break;
        case 3:
            if (m_timer > s_PAYOUT_DELAY_MIN) {
                // Idle then counts down from the elapsed time plus a random 0 to 9999 ms before
                // the next spin.
                m_timer += Engine.nextRandom() % s_PAYOUT_DELAY_RANGE;
                m_substate = 0;
                m_state = s_STATE_IDLE;
                if (DialogScreen.active) {
                    // In the tutorial only one payout happens, because muting freezes idle from then
                    // on.
                    setMuted(true);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Refills the gauge at difficulty + 2 per ms and redraws it; settleReel leaves the reel frame
     * alone while auto-play holds.
     */
    private void updateSettle() {
        m_range += BaseScreen.frameDelta * (GameplayScreen.difficulty + 2);
        settleReel();
        if (!s_PAUSED_AUTO_PLAY) {
            m_state = m_state_return;
            m_state_return = -1;
        }
    }

    /**
     * Advances the state machine by one frame; any other state value does nothing.
     */
    public void onShow() {
        super.onShow();
        switch (m_state) {
        case s_STATE_IDLE:
            updateIdle();
            break;
        case s_STATE_SPIN:
            updateSpin();
            break;
        case s_STATE_COUNT:
            updateCount();
            break;
        case s_STATE_STOP:
            updateStop();
            break;
        case s_STATE_PAYOUT:
            updatePayout();
            break;
        case s_STATE_SETTLE:
            updateSettle();
            break;
        default:
            break;
        }
    }

    /**
     * The amount panel is dropped here and recreated only by init.
     */
    public void onHide() {
        super.onHide();
        if (m_amountPanel != null) {
            m_amountPanel.onHide();
            m_amountPanel = null;
        }
    }
}
