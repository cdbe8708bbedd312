/*
 * Runs a scripted sequence on top of the gameplay screen. updateState builds a scrolling text
 * panel once while in state 1 and switches to state 3, after which each frame goes to updateTimer.
 * updateTimer walks the step counter through prompts that wait for a tile state, key presses, a
 * timeout, a wheel selection or refilled slot counts. The static flags active, waitingInput and
 * backToMenu are shared with other code: the constructor sets active, and it is cleared on leaving
 * at step 8 or in releaseResources. loadProgress zeroes the shared level and scoring fields before
 * resetRound.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DialogScreen extends GameplayScreen {
    private TextPanel dialog;
    private int step;
    private int stepTimer;
    public static boolean active;
    public static boolean waitingInput;
    public static boolean backToMenu;

    public DialogScreen() {
        active = true;
    }

    public void paint(Graphics g) {
        // dialog stays null until state 1 of updateState has run, so nothing is drawn before then.
        if (dialog != null && dialog.isVisible()) {
            dialog.paint(g);
        }
    }

    protected void loadProgress() {
        super.loadProgress();
        GameplayScreen.level = 0;
        GameplayScreen.stage = 0;
        GameplayScreen.extraSlots = 0;
        GameplayScreen.difficulty = 0;
        GameplayScreen.bonusMultiplier = 0;
        this.state = -1;
        this.resetRound();
    }

    public void pauseGame() { }

    protected void updateTimer() {
        int i;
        // Read once per frame before the switch; step 5 reads tiles[0] again itself instead of
        // using this value.
        int tileState = this.tiles[0].getState();
        // key 18 advances the dialog, keys 14 and 17 scroll it
        int advance = 0;
        // Only key 18 sets advance; the scroll keys act at once and are exclusive with it.
        if (super.input.checkCondition(18)) {
            advance = 1;
        } else if (super.input.checkCondition(14)) {
            this.dialog.lineUp();
        } else if (super.input.checkCondition(17)) {
            this.dialog.lineDown();
        }
        // From step 5 on, hits are checked every frame, and the texts are rebuilt only when
        // needsRefresh is set: item 9 shows gained plus lost coins, and result item 2 shows the
        // gained coins after a "$".
        if (this.step > 4) {
            this.checkSpriteHits();
            if (GameplayScreen.needsRefresh) {
                this.scoreText.setItemText(9, new StringBuffer().append(GameplayScreen.gainedCoins + GameplayScreen.lostCoins).toString());
                this.resultText.setItemText(2, new StringBuffer("$").append(GameplayScreen.gainedCoins).toString());
                GameplayScreen.needsRefresh = false;
            }
        }
        switch (this.step) {
            case 0:
                // Step 0 waits for tile 0 to reach state 1; until then each press of key 18 calls
                // startWait on it.
                if (tileState == 1) {
                    this.dialog.setText(strings.getString(64));
                    waitingInput = true;
                    this.stepTimer = 0;
                    this.step++;
                    break;
                }
                if (advance != 0) {
                    this.tiles[0].startWait();
                }
                break;
            case 1:
                // Steps 1, 2 and 7 advance on key 18 or after the timer passes 15000; with
                // frameDelta 50 the timer reaches 15050 after 301 waiting frames and the text
                // changes on the next frame.
                if (advance == 0 && this.stepTimer <= 15000) {
                    this.stepTimer += BaseScreen.frameDelta;
                    break;
                }
                this.dialog.setText(strings.getString(65));
                this.stepTimer = 0;
                this.step++;
                break;
            case 2:
                if (advance == 0 && this.stepTimer <= 15000) {
                    this.stepTimer += BaseScreen.frameDelta;
                    break;
                }
                this.dialog.setText(strings.getString(66));
                this.stepTimer = 0;
                this.step++;
                break;
            case 3:
                // Key 1 picks 0 and key 4 picks 1. While walker 0 has a negative state, the pick
                // starts it; after that, walker 1 starts only on the other pick, so pressing the
                // same key again does nothing.
                int firstTarget = this.walkers[0].getState();
                int[] keys = {1, 4};
                int picked = -1;
                if (super.input.checkCondition(keys[0])) {
                    picked = 0;
                } else if (super.input.checkCondition(keys[1])) {
                    picked = 1;
                }
                if (firstTarget < 0) {
                    if (picked == 0 || picked == 1) {
                        this.walkers[0].start(picked);
                        this.scoreText.setItemText(picked, new StringBuffer().append(slotCounts[picked]).toString());
                    }
                } else if ((firstTarget == 0 && picked == 1) || (firstTarget == 1 && picked == 0)) {
                    this.walkers[1].start(picked);
                    this.dialog.setText(strings.getString(67));
                    this.scoreText.setItemText(picked, new StringBuffer().append(slotCounts[picked]).toString());
                    this.step++;
                }
                break;
            case 4:
                // Needs key 0 and a selected wheel slot; matchesPattern runs first so
                // matchedPattern is set before the cells show it. 1 + extraSlots cells are shown,
                // wrapping mod 10, so selected 9 with extraSlots 1 shows cells 9 and 0.
                if (super.input.checkCondition(0) && WheelSprite.selected >= 0) {
                    this.matchesPattern();
                    for (i = 0; i < 1 + GameplayScreen.extraSlots; i++) {
                        this.cells[(WheelSprite.selected + i) % 10].show(this.matchedPattern);
                    }
                    for (i = 0; i < this.walkers.length; i++) {
                        this.walkers[i].cancel();
                    }
                    this.dialog.setText(strings.getString(68));
                    this.mainPanel.setPieceFrame(1, 0);
                    // Cleared only after the cells have used the value.
                    this.matchFound = false;
                    this.matchedPattern = -1;
                    this.step++;
                }
                break;
            case 5:
                if (this.tiles[0].getState() == 0) {
                    // Continues the string run begun at 64 by steps 0 to 4: step 5 shows 69, step
                    // 6 shows 70, step 7 shows 71.
                    this.dialog.setText(strings.getString(64 + this.step));
                    for (i = 0; i < 2; i++) {
                        // Both slot counters and their texts are zeroed here; step 6 then calls
                        // refillEmptySlots each frame until both are nonzero again.
                        slotCounts[i] = 0;
                        this.mainPanel.setPieceFrame(4 + i, GameplayScreen.bonusMultiplier * 2);
                        this.scoreText.setItemText(i, new StringBuffer().append(slotCounts[i]).toString());
                    }
                    this.stepTimer = 0;
                    this.step++;
                }
                break;
            case 6:
                if (slotCounts[0] != 0 && slotCounts[1] != 0) {
                    this.dialog.setText(strings.getString(64 + this.step));
                    this.stepTimer = 0;
                    this.step++;
                    break;
                }
                this.refillEmptySlots();
                break;
            case 7:
                if (advance == 0 && this.stepTimer <= 15000) {
                    this.stepTimer += BaseScreen.frameDelta;
                    break;
                }
                this.dialog.setText(strings.getString(64 + this.step));
                this.stepTimer = 0;
                this.step++;
                break;
            case 8:
                if (advance != 0) {
                    // active is cleared before the engine switches state; backToMenu picks state 1
                    // over state 9.
                    active = false;
                    if (backToMenu) {
                        GameEngine.changeState((short) 1);
                    } else {
                        GameEngine.changeState((short) 9);
                    }
                }
                break;
        }
    }

    public void updateState() {
        // While building, only tickBuild runs; otherwise the background updates, and
        // updateIfRunning is skipped in states 1 and 4.
        if (building) {
            this.tickBuild();
        } else {
            super.updateBackground();
            if (state != 1 && state != 4) {
                this.updateIfRunning();
            }
        }
        switch (this.state) {
            case 0:
                this.updateIntro();
                break;
            case 1:
                this.topBanner.setPieceFrame(0, 1);
                this.mainPanel.setPieceFrame(0, 2);
                this.progressBar.setEnabled(true);
                this.scoreText.setEnabled(true);
                this.leftDoor.setEnabled(false);
                this.rightDoor.setEnabled(false);
                for (int i = 1; i < this.tiles.length; i++) {
                    this.tiles[i].setEnabled(false);
                }
                // State 1 runs once: it builds the panel and moves to state 3, so later frames go
                // to updateTimer.
                this.dialog = new TextPanel();
                this.dialog.bindImage(4104, 4097);
                this.dialog.loadLayout(11);
                this.dialog.setPage(1);
                this.dialog.setScrollbarVisible(true);
                this.dialog.setVisible(true);
                // The panel text is string 63 appended to itself.
                this.dialog.setText(new StringBuffer(String.valueOf(strings.getString(63))).append(strings.getString(63)).toString());
                this.step = 0;
                this.state = 3;
                this.animTime = 0;
                // The four values 0, 0, 176, 110 are passed as the clip rectangle to every element
                // of each of the six panels below.
                scratch[0] = 0;
                scratch[1] = 0;
                scratch[2] = 176;
                scratch[3] = 110;
                for (int i = 0; i < this.topBanner.getCapacity(); i++) {
                    this.topBanner.setClipRect(i, scratch);
                }
                for (int i = 0; i < this.leftPanel.getCapacity(); i++) {
                    this.leftPanel.setClipRect(i, scratch);
                }
                for (int i = 0; i < this.track.getCapacity(); i++) {
                    this.track.setClipRect(i, scratch);
                }
                for (int i = 0; i < this.mainPanel.getCapacity(); i++) {
                    this.mainPanel.setClipRect(i, scratch);
                }
                for (int i = 0; i < this.bonusButton.getCapacity(); i++) {
                    this.bonusButton.setClipRect(i, scratch);
                }
                for (int i = 0; i < this.progressBar.getCapacity(); i++) {
                    this.progressBar.setClipRect(i, scratch);
                }
                break;
            case 3:
                this.updateTimer();
                break;
        }
    }

    public void releaseResources() {
        super.releaseResources();
        // dialog exists only if state 1 ran, hence the null check.
        if (this.dialog != null) {
            this.dialog.onHide();
            this.dialog = null;
        }
        active = false;
    }

}
