/*
 * Abstract full-screen MIDP game canvas whose constructor starts a thread that runs run(); that
 * loop waits for the first showNotify, initialises, then repeats each frame: handle pause/resume
 * events, throttle timing, run queued work, call the subclass's updateGame, drive the music
 * player, and render through drawFrame plus a soft-key and keypad overlay before flushGraphics.
 * Key events from the system thread are merged into a double-buffered key-state table under
 * keyLock, which swapKeyStates flips once per frame. Static read/write buffers with cursors give
 * big-endian serialisation, and loadRecord/saveRecord persist byte arrays in RecordStores named
 * after a slot number. The static state byte is shared by all of these: 0 after construction, 3
 * while running, 4 after shutdown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameBase extends GameCanvas implements Runnable {

    /**
     * Shared by every instance; getPainter creates it lazily on first use.
     */
    private static Painter painter;
    public static GameBase instance;
    private long startTime;
    static Thread thread;
    /**
     * Lifecycle value read by several threads: 0 after construction, 3 once run has initialised, 4
     * after shutdownGame; the frame loop and setPendingEvent both stop acting at 4.
     */
    private static volatile byte state;
    /**
     * Set by showNotify; run spins on it so initialisation happens only after the canvas is first
     * shown.
     */
    private static volatile boolean started;
    private long lastFrameTime;
    protected MIDlet midlet;
    SoundPlayer music;
    private Vector pendingTasks;
    private volatile boolean hasPendingTasks;
    private volatile boolean hasPendingData;
    private volatile int pendingId;
    private volatile byte pendingData[];
    private Object monitor;
    /**
     * Serialisation buffers and cursors are static, so every reader and writer shares one
     * position; callers must assign the arrays and reset the positions before use.
     */
    public static byte readBuffer[];
    public static byte writeBuffer[];
    public static int readPos;
    public static int writePos;
    private boolean initialized;
    boolean settingsDirty;
    private boolean vibrationEnabled;
    private boolean layoutDirty;
    private boolean sizeDirty;
    private GlyphFont textRenderer;
    private Object keyLock = new Object();
    private static final int keyCodeMap[] = new int[64];
    /**
     * Per-slot byte: bits 0-5 count presses (saturating at 63), bit 6 marks the key as held, bit 7
     * marks a release. keyState is what game code reads this frame; oldKeyState collects events
     * for the next frame until swapKeyStates exchanges them.
     */
    private byte keyState[] = new byte[64];
    private byte oldKeyState[] = new byte[64];
    private int inputSlot1 = 1;
    private int inputSlot2 = 1;
    private int inputSlot3 = 1;
    private boolean keyChanged;
    private boolean keyChangedPrev;
    /**
     * Key codes whose presses do not set keyChanged.
     */
    private static int repeatKeys[];
    private static byte maxKeyValue = 63;
    private boolean showOverlay;
    private String leftSoftText;
    private String rightSoftText;
    private final Object commandLock = new Object();
    private static int idSeed;
    private LockHolder menuItems[];
    private int itemCount;
    private int totalHeight;
    private int rowHeight;
    private int rowCount;
    private int softkeyHeight;
    private volatile boolean keyHighlight[];
    private boolean keyHeld[];
    private int frameDelay;
    private int minFrameDelay;
    private int maxFrameDelay;
    private boolean resetTiming;
    /**
     * Accumulated difference, in ms, between the minimum frame time and the actual frame time,
     * clamped to ±500 by updateFrameTiming.
     */
    private int lagBudget;
    private int targetFrameDelay;
    private int limitFrameDelay;
    private boolean profileDone;
    private boolean profilingEnabled;
    private int profileData[];
    private int viewWidth;
    private int viewHeight;
    private int offsetX;
    private int offsetY;
    /**
     * -1 means nothing pending; 1 is a hide and 2 a show, written by setPendingEvent and consumed
     * by processEvents.
     */
    private volatile int pendingEvent;
    private volatile boolean letterboxed;
    private volatile boolean repaintRequested;
    private volatile long pauseTime;
    /**
     * Last lifecycle event actually handled (1 paused, 2 resumed), so processEvents pauses only
     * once per hide.
     */
    private int lastEvent;

    public abstract void drawFrame(Graphics g);

    public abstract void updateGame();

    public static Painter getPainter() {
        if (painter == null) {
            painter = new GradientFiller();
        }
        return painter;
    }

    // The first char holds the length; the next chars hold the low 7 bits of each byte,
    // and the remaining chars supply the high bits, seven per char.
    public static byte[] stringToBytes(String s) {

        // The first char gives the byte count, so a string holding only that char yields that many
        // zero bytes, and an empty string throws StringIndexOutOfBoundsException.
        byte bytes[] = new byte[s.charAt(0)];

        int offset = 0;
        for (int i = 1; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Chars 1..length give the low seven bits of each byte; every later char spreads its
            // low seven bits, lowest first, into bit 7 of successive bytes.
            if (i <= bytes.length) {

                bytes[i - 1] = (byte) ch;
            } else {
                for (int j = 7; j > 0 && offset < bytes.length; j--, offset++) {
                    bytes[offset] |= (byte) ((ch << j) & 0x80);
                }
            }
        }
        return bytes;
    }

    private Object getMonitor() {
        if (monitor == null) {
            monitor = new Object();
        }
        return monitor;
    }

    /**
     * Checks the volatile flags before locking so a frame with nothing queued costs no
     * synchronisation; queued data is delivered before queued tasks, and tasks run first-in
     * first-out while the monitor is held.
     */
    void runPendingTasks() {
        if (hasPendingData || hasPendingTasks) {

            synchronized (getMonitor()) {

                if (hasPendingData) {
                    hasPendingData = false;
                    // The flag is cleared before the callback, and the data reference is dropped
                    // afterwards so the array can be collected.
                    onPendingData(pendingId, pendingData);
                    pendingData = null;
                }

                if (hasPendingTasks && pendingTasks != null) {
                    while (!pendingTasks.isEmpty()) {
                        Runnable runnable = (Runnable) pendingTasks.elementAt(0);
                        pendingTasks.removeElementAt(0);
                        runnable.run();
                    }
                    hasPendingTasks = false;
                }
            }
        }
    }

    public void onPendingData(int id, byte data[]) {
    }

    /**
     * Zero or negative delays return at once; longer waits yield first, and an interruption just
     * ends the sleep early.
     */
    public static void sleep(int delayMs) {
        if (delayMs > 0) {
            if (delayMs >= 50) {
                Thread.yield();
            }
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void writeBoolean(boolean value) {

        writeByte((byte) (value ? 1 : 0));
    }

    public static void writeByte(byte value) {

        writeBuffer[writePos] = value;
        writePos++;
    }

    /**
     * Writes big-endian, most significant byte first; e.g. 0x01020304 becomes 01 02 03 04. Neither
     * writer checks bounds, so running past the buffer throws ArrayIndexOutOfBoundsException.
     */
    public static void writeInt(int value) {

        writeBuffer[writePos] = (byte) (value >> 24);
        writePos++;
        writeBuffer[writePos] = (byte) (value >> 16);
        writePos++;
        writeBuffer[writePos] = (byte) (value >> 8);
        writePos++;
        writeBuffer[writePos] = (byte) value;
        writePos++;
    }

    public static boolean readBoolean() {
        if (readByte() != 0) {
            return true;
        }
        return false;
    }

    public static byte readByte() {
        return readBuffer[readPos++];
    }

    /**
     * The first byte is not masked, so its sign extends and becomes the int's sign: bytes FF FF FF
     * FE read back as -2. Java evaluates the operands left to right, which keeps the four
     * readPos++ in order.
     */
    public static int readInt() {

        return (readBuffer[readPos++] << 24)
                | ((readBuffer[readPos++] & 0xff) << 16)
                | ((readBuffer[readPos++] & 0xff) << 8)
                | (readBuffer[readPos++] & 0xff);
    }

    public static int parseInt(String str, int defaultValue) {
        return parseIntRadix(str, defaultValue, 10);
    }

    /**
     * Any failure, including a null string or bad digits, returns the default: parseInt("12x", 7)
     * gives 7.
     */
    public static int parseIntRadix(String str, int defaultValue, int radix) {

        try {

            defaultValue = Integer.parseInt(str, radix);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static void appendInt(StringBuffer buffer, int value) {
        appendIntPadded(buffer, value, 0);
    }

    public static void appendIntPadded(StringBuffer buffer, int value, int minDigits) {
        insertIntPadded(buffer, value, minDigits, buffer.length());
    }

    /**
     * Digits are produced least significant first and each is inserted at the same offset, pushing
     * earlier ones right, so they end up in reading order; a minus sign goes in first and offset
     * moves past it.
     */
    public static void insertIntPadded(StringBuffer buffer, int value, int minDigits, int offset) {
        if (value < 0) {
            value = -value;
            buffer.insert(offset, '-');
            offset++;
        }
        if (value < 65536) {

            // value * 52429 >>> 19 divides by 10 for values below 65536
            do {
                int quotient = value * 52429 >>> 19;
                // quotient*8 + quotient*2 equals quotient*10, so this is value mod 10 plus '0'.
                // For 42: 42*52429 >>> 19 = 4, and 42 - 40 + 48 gives '2'; then 4 gives '4'. With
                // minDigits 4 the padding loop then adds two zeros, giving "0042".
                buffer.insert(offset, (char) (value - (quotient << 3) - (quotient << 1) + 48));
                minDigits--;
                value = quotient;
            } while (value != 0);
            while (minDigits > 0) {
                minDigits--;
                buffer.insert(offset, '0');
            }
        } else {
            // Values of 65536 or more take the library conversion, which applies no zero padding.
            buffer.insert(offset, value);
        }
    }

    /**
     * Opens the store named by the slot's decimal text without creating it, sums every record's
     * size, and copies records 1 to n back to back into one array. A missing store or any error
     * yields null, and the store is closed in every case.
     */
    public byte[] loadRecord(int slot) {

        RecordStore store = null;
        byte data[];
        try {

            store = RecordStore.openRecordStore(String.valueOf(slot), false);
            if (store != null) {

                int totalRecords = store.getNumRecords();
                int totalSize = 0;

                for (int i = 1; i <= totalRecords; i++) {
                    totalSize += store.getRecordSize(i);
                }

                data = new byte[totalSize];
                int offset = 0;

                for (int i = 1; i <= totalRecords; i++) {
                    // getRecord returns the number of bytes copied, which advances the write
                    // offset to where the next record goes.
                    offset += store.getRecord(i, data, offset);
                }
            } else {
                data = null;
            }
        } catch (Throwable e) {

            data = null;
        }

        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable e) {
        }
        return data;
    }

    /**
     * Deletes any existing store of that name, then, unless data is null, recreates it and writes
     * the data in chunks; a null array therefore just removes the slot. Returns false if anything
     * throws, closing the store either way.
     */
    public boolean saveRecord(int slot, byte data[]) {

        String recordName = String.valueOf(slot);
        RecordStore store = null;
        boolean success = true;
        try {

            String storeNames[] = RecordStore.listRecordStores();
            if (storeNames != null) {
                for (int i = 0; i < storeNames.length; i++) {
                    if (recordName.equals(storeNames[i])) {
                        RecordStore.deleteRecordStore(recordName);
                        break;
                    }
                }
            }

            if (data != null) {

                store = RecordStore.openRecordStore(recordName, true);
                // data is split into records of at most this size
                int maxRecordSize = 0xc0000;
                int remaining = data.length;
                // Ceiling division gives the chunk count: 1,000,000 bytes makes (1,000,000 +
                // 786,431) / 786,432 = 2 records of 786,432 and 213,568 bytes; an empty array
                // makes none and leaves an empty store.
                int numRecords = (remaining + maxRecordSize - 1) / maxRecordSize;

                int offset = 0;
                for (int i = 1; i <= numRecords; i++) {
                    int chunkSize = data.length - offset;
                    if (chunkSize > maxRecordSize) {
                        chunkSize = maxRecordSize;
                    }
                    store.addRecord(data, offset, chunkSize);
                    offset += chunkSize;
                }
            }
        } catch (Throwable e) {
            success = false;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable e) {
        }
        return success;
    }

    /**
     * Applies default settings the first time any setting is read; later calls change nothing.
     */
    synchronized void initOnce(boolean flag) {
        if (!initialized) {
            initialized = true;
            settingsDirty = true;
            vibrationEnabled = true;
            layoutDirty = true;
        }
    }

    public final boolean isVibrationEnabled() {
        initOnce(false);
        return vibrationEnabled;
    }

    public final void setVibrationEnabled(boolean enabled) {
        // isVibrationEnabled runs initOnce first, so the defaults are in place before the new
        // value overwrites them and cannot reset it afterwards.
        if (isVibrationEnabled() != enabled) {
            vibrationEnabled = enabled;
            initOnce(true);
        }
    }

    /**
     * Does nothing when disabled; errors from the device vibrator are ignored.
     */
    public final void vibrate(int duration) {
        if (isVibrationEnabled()) {
            try {
                Display.getDisplay(midlet).vibrate(duration);
            } catch (Throwable e) {
            }
        }
    }

    private void initTimers() {
    }

    private void initLayers() {
    }

    public static void drawBevelBox(Graphics g, int x, int y, int width, int height, int colorA, int colorB) {
        getPainter().fillGradient(g, x, y, width, height, colorA, colorB, true);
    }

    /**
     * drawRGB is given untranslated coordinates here: the current translation is removed and added
     * to x and y, so the block lands where translated coordinates would place it, and the
     * translation is put back afterwards.
     */
    public static void drawRgbBlock(Graphics g, int rgbData[], int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {

        int dx = g.getTranslateX();
        int dy = g.getTranslateY();
        if (dx != 0 || dy != 0) {
            g.translate(-dx, -dy);
            x += dx;
            y += dy;
        }
        g.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);

        if (dx != 0 || dy != 0) {
            g.translate(dx, dy);
        }
    }

    /**
     * Created on first use and then reused by every text helper below.
     */
    public GlyphFont getTextRenderer() {
        if (textRenderer == null) {
            textRenderer = new GlyphFont();
        }
        return textRenderer;
    }

    public void setGlyphs(Sprite glyphs[]) {
        getTextRenderer().setGlyphs(glyphs);
    }

    public Sprite[] getGlyphs() {
        return getTextRenderer().getGlyphs();
    }

    public void setFontSize(int size) {
        getTextRenderer().setFontIndex(size);
    }

    public int getFontSize() {
        return getTextRenderer().getFontIndex();
    }

    public int getTextHeight() {
        return getTextRenderer().getHeight();
    }

    public int getTextWidth(String text) {
        return textWidthRange(text, 0, text.length());
    }

    public int textWidthRange(String text, int start, int end) {
        return getTextRenderer().stringWidth(text, start, end);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        getTextRenderer().drawString(g, text, x, y, anchor);
    }

    public void drawBevelBoxAt(Graphics g, int x, int y, int width, int height, int colorA, int colorB) {
        drawBevelBox(g, x, y, width, height, colorA, colorB);
    }

    /**
     * Flips the two buffers so events gathered since the last call become this frame's state. The
     * new collecting buffer keeps only each key's held bit, so a key still down stays held while
     * its count restarts at 0. A key pressed and released within one frame still has a nonzero
     * count, so it is marked held for this frame. Example: two presses in one frame read as 0x42.
     */
    public void swapKeyStates() {
        synchronized (keyLock) {
            beginKeyUpdate();
            byte temp[] = keyState;
            keyState = oldKeyState;
            oldKeyState = temp;
            for (int i = 0; i < 64; i++) {
                oldKeyState[i] = (byte) (keyState[i] & 0x40);
                if ((keyState[i] & 0x3f) != 0) {
                    keyState[i] |= 0x40;
                }
            }

            keyChangedPrev = keyChanged;
            keyChanged = false;
            inputSlot1 = 1;
            inputSlot2 = 1;
            inputSlot3 = 1;
            endKeyUpdate();
        }
    }

    public void resetKeyStates() {
        synchronized (keyLock) {
            // Slot 0 is left alone. Keys held at reset get only the release bit (-128) in the
            // collecting buffer, and all counts and held bits are cleared.
            for (int i = 1; i < 64; i++) {
                if ((keyState[i] & 0x40) != 0) {
                    oldKeyState[i] = -128;
                } else {
                    oldKeyState[i] = 0;
                }
                keyState[i] = 0;
            }
            keyChanged = false;
            keyChangedPrev = false;
            inputSlot1 = 1;
            inputSlot2 = 1;
            inputSlot3 = 1;
        }
    }

    /**
     * Tests the count bits (63 = 0x3f), so it is true only when at least one press was recorded
     * for this slot before the last swap.
     */
    public boolean isKeyDown(byte index) {
        return hasKeyFlag(index, (byte) 63);
    }

    /**
     * Only 1 to 63 are valid slots; 0, negatives and 64 or more become -1, which readKeyState
     * treats as a zero state.
     */
    private int mapKeyIndex(int id) {
        if (id == 0 || id >= 64 || id < 0) {
            id = -1;
        } else if (id < 0) {
            id = 63 - id;
        }
        return id;
    }

    private boolean hasKeyFlag(byte id, byte flag) {
        if ((readKeyState(id) & flag) != 0) {
            return true;
        }
        return false;
    }

    private byte readKeyState(byte id) {
        int mappedId = mapKeyIndex(id);
        byte state = 0;
        if (mappedId >= 0) {
            state = keyState[mappedId];
        }
        return state;
    }

    /**
     * GameCanvas was built with key events not suppressed, so presses arrive here on the system's
     * event thread, hence the locking in setKeyPressed.
     */
    protected void keyPressed(int keyCode) {
        int mappedKey = mapKeyCode(keyCode);
        setKeyPressed(mappedKey, true);
        super.keyPressed(mappedKey);
    }

    protected void keyReleased(int keyCode) {
        int mappedKey = mapKeyCode(keyCode);
        setKeyPressed(mappedKey, false);
        super.keyReleased(mappedKey);
    }

    protected void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }

    /**
     * Code 0 is ignored, which also keeps the unused zero entries of keyCodeMap from ever
     * matching. Every slot mapped to the code is updated, so -5 drives both slot 8 and slot 37.
     */
    private void setKeyPressed(int keyCode, boolean pressed) {

        if (keyCode != 0) {

            synchronized (keyLock) {
                if (pressed) {
                    boolean found = false;
                    if (repeatKeys != null) {
                        for (int i = repeatKeys.length - 1; i >= 0; i--) {
                            if (keyCode == repeatKeys[i]) {

                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        keyChanged = true;
                    }
                }
                for (int i = 1; i < 64; i++) {
                    if (keyCodeMap[i] == keyCode) {
                        // A press is applied only while the slot is not already held in the
                        // collecting buffer, so repeated press events for a held key do not raise
                        // the count; releases always go through.
                        if (!pressed || (oldKeyState[i] & 0x40) == 0) {
                            updateKeyState(i, pressed);
                        }
                    }
                }
            }
        }
    }

    /**
     * A press raises the count, capped at 63, and sets the held bit; a release of a held key keeps
     * the count, drops the held bit and sets bit 7.
     */
    private void updateKeyState(int index, boolean pressed) {

        byte value = (byte) (oldKeyState[index] & 0x3f);
        if (pressed) {
            if (value < 63) {
                value++;
            }
            oldKeyState[index] = (byte) (0x40 | value);
            keyChanged = true;
        } else if ((oldKeyState[index] & 0x40) != 0) {
            oldKeyState[index] = (byte) (0xffffff80 | value);
        }
    }

    private int mapKeyCode(int keyCode) {
        return keyCode;
    }

    private void beginKeyUpdate() {
    }

    private void endKeyUpdate() {
    }

    private void initResources() {
    }

    private void initDefaults() {
    }

    private void applyOffset() {
    }

    private void clearInputState() {
    }

    private void resetLayout(boolean enabled) {
        if (!enabled) {
            itemCount = 0;
            totalHeight = 0;
            menuItems = null;
        } else {
            int layoutFlags = 0;
            if (layoutFlags == 0 && 1 == 0 && 1 == 0) {
                itemCount = 0;
                totalHeight = 0;
                menuItems = null;
            } else {
                initLayout(true);
            }
        }
    }

    /**
     * Fixed layout: four keypad rows of 30 pixels plus a 30-pixel soft-key row, so totalHeight
     * ends at 150.
     */
    private void initLayout(boolean force) {

        itemCount = 0;
        totalHeight = 0;
        rowCount = Math.max(1, 4);
        rowHeight = 30;
        totalHeight += rowHeight * rowCount;
        softkeyHeight = 30;
        totalHeight += softkeyHeight;
    }

    /**
     * Draws in untranslated coordinates starting at y = getViewHeight(): a phone keypad when
     * letterboxed or when any keypad key is marked held, then the two soft keys; the translation
     * is restored at the end.
     */
    private void drawMenu(Graphics g) {

        if (isLetterboxed() || showOverlay || 0 != 0) {

            int dx = g.getTranslateX();
            int dy = g.getTranslateY();
            g.translate(-dx, -dy);
            int baseY = getViewHeight();

            g.setStrokeStyle(0);
            int viewWidth = getViewWidth();
            int halfWidth = viewWidth >> 1;
            boolean hasNumpad = isLetterboxed() || keyHeld[10] || keyHeld[3];
            if (!hasNumpad) {

                for (int i = 0; i <= 9; i++) {
                    if (keyHeld[16 + i]) {

                        hasNumpad = true;
                        break;
                    }
                }
            }

            if (hasNumpad) {

                int digit = 1;
                // With four rows this is 3 columns. Rows are drawn from rowCount down to 1, so
                // digits run 1-3, 4-6 and 7-9 from the top.
                int columns = 12 / rowCount;

                g.setClip(0, baseY, viewWidth, rowHeight * rowCount);
                for (int row = rowCount; row > 0; row--) {
                    int startX = 0;
                    int endX;
                    boolean isBottomRow = row == 1;

                    if (isBottomRow) {
                        // By the bottom row digit is 10, so columns is 3: '*' takes the first
                        // cell, the loop draws one cell for 10 % 10 = 0, and '#' fills the rest.
                        // At width 176 the cell edges are 58, 117 and 176.
                        columns = 13 - digit;
                        endX = viewWidth / columns;
                        drawSoftKey(g, startX, baseY, endX - startX, rowHeight, "*", keyHighlight[10]);
                        startX = endX;
                    }
                    int i = isBottomRow ? 2 : 1;
                    for (; i <= columns - (isBottomRow ? 1 : 0); i++, digit++) {
                        endX = (viewWidth * i) / columns;
                        int digitValue = digit % 10;
                        drawSoftKey(g, startX, baseY, endX - startX, rowHeight, Integer.toString(digitValue), keyHighlight[16 + digitValue]);
                        startX = endX;
                    }

                    if (isBottomRow) {
                        endX = startX;
                        drawSoftKey(g, endX, baseY, viewWidth - endX, rowHeight, "#", keyHighlight[3]);
                    }
                    baseY += rowHeight;
                }
            } else {
                // Skipping the keypad still advances baseY so the soft keys stay in the same
                // place.
                baseY += rowHeight * rowCount;
            }

            if (isLetterboxed() || showOverlay || keyHeld[27] || keyHeld[29]) {

                g.setClip(0, baseY, viewWidth, softkeyHeight);
                drawSoftKey(g, 0, baseY, halfWidth, softkeyHeight, leftSoftText, keyHighlight[27]);
                drawSoftKey(g, halfWidth, baseY, viewWidth - halfWidth, softkeyHeight, rightSoftText, keyHighlight[29]);
            }
            g.translate(dx, dy);
        }
    }

    /**
     * Saves the clip, font index and glyph set, draws the label centred inside the 2-pixel border
     * with anchor 20 (TOP | LEFT), then restores all three. Centring example: a 58-pixel cell and
     * a 20-pixel label start the text at x + 19.
     */
    private void drawSoftKey(Graphics g, int x, int y, int width, int height, String label, boolean active) {
        drawFrameBorder(g, x, y, width, height, active, 0);
        g.setColor(12632256);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);

        if (label != null && label.length() > 0) {

            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.clipRect(x + 2, y + 2, width - 4, height - 4);
            g.setColor(0);

            int prevFontSize = getFontSize();
            Sprite prevGlyphs[] = getGlyphs();
            setFontSize(4);
            drawText(g, label,
                    x + ((width - getTextWidth(label)) >> 1),
                    y + ((height - getTextHeight()) >> 1),
                    20);

            g.setClip(clipX, clipY, clipW, clipH);
            setFontSize(prevFontSize);
            setGlyphs(prevGlyphs);
        }
    }

    /**
     * Two-pixel bevel: inactive puts white on the outer top-left and black on the outer
     * bottom-right; active swaps the light and dark shades so the button looks pressed in.
     */
    private void drawFrameBorder(Graphics g, int x, int y, int width, int height, boolean active, int mode) {
        int bottom = y + height - 1;
        int right = x + width - 1;

        if (active) {
            g.setColor(0);
        } else {
            g.setColor(14737632);
        }

        g.drawLine(x + 1, y + 1, right - 2, y + 1);
        g.drawLine(x + 1, y + 2, x + 1, bottom - 2);

        if (active) {
            g.setColor(16777215);
        } else {
            g.setColor(8421504);
        }

        g.drawLine(x + 1, bottom - 1, right - 1, bottom - 1);
        g.drawLine(right - 1, y + 1, right - 1, bottom - 2);

        if (active) {
            g.setColor(8421504);
        } else {
            g.setColor(16777215);
        }

        g.drawLine(x, y, right - 1, y);
        g.drawLine(x, y + 1, x, bottom - 1);

        if (active) {
            g.setColor(14737632);
        } else {
            g.setColor(0);
        }

        g.drawLine(x, bottom, right, bottom);
        g.drawLine(right, y, right, bottom - 1);
    }

    public void setTargetDelay(int delay) {

        targetFrameDelay = delay;
        updateDelayBounds();
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    /**
     * The bounds take the smaller and larger of target and limit: with the constructor's 10 and
     * 100 they are 10 and 100, and setTargetDelay(200) gives 100 and 200. The floors keep the
     * minimum non-negative and the maximum at least 1.
     */
    private void updateDelayBounds() {

        minFrameDelay = Math.min(targetFrameDelay, limitFrameDelay);
        minFrameDelay = Math.max(minFrameDelay, 0);

        maxFrameDelay = Math.max(targetFrameDelay, limitFrameDelay);
        maxFrameDelay = Math.max(maxFrameDelay, 1);
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    // Throttles the loop: accumulates the gap between the wanted and the actual frame time
    // and sleeps part of it once enough has built up.
    private void updateFrameTiming() {
        long now = currentTime();
        // After a pause or a reset the first frame measures nothing; it restarts at the minimum
        // delay with an empty budget.
        if (resetTiming) {

            resetTiming = false;
            frameDelay = minFrameDelay;
            lagBudget = 0;

            if (profilingEnabled) {
                profileDone = true;
            }
        } else {

            int elapsed = (int) (now - lastFrameTime);
            int remaining = elapsed;
            if (remaining < minFrameDelay) {
                remaining = minFrameDelay;
            }
            if (profilingEnabled) {
                profileData[1] = elapsed;
            }

            if (elapsed < 0) {
                elapsed = 0;
            }

            // Delta is how much faster than the minimum frame time this frame ran; with a 10 ms
            // minimum and 4 ms elapsed it is 6, and it is 0 once frames take at least the minimum.
            int delta = remaining - elapsed;

            if (delta > 250) {
                delta = 250;
            } else if (delta < -250) {
                delta = -250;
            }

            lagBudget += delta;
            if (lagBudget > 500) {
                lagBudget = 500;
            } else if (lagBudget < -500) {
                lagBudget = -500;
            }

            // Sleeping begins only after more than 40 ms has built up: at 6 ms a frame that takes
            // seven frames (42). The budget then gains elapsed, a slice of one eighth is slept,
            // and the whole measured frame time including the sleep is taken back out.
            if (lagBudget > 40) {

                lagBudget -= -elapsed;
                sleep(lagBudget / 8);

                now = currentTime();
                int actualDelta = (int) (now - lastFrameTime);
                if (actualDelta < 0) {
                    actualDelta = 0;
                }
                if (profilingEnabled) {
                    // Profiling records the intended sleep slice and whether the frame came out
                    // shorter (slot 3) or longer (slot 4) than elapsed time plus that slice.
                    int sleepSlice = lagBudget / 8;
                    int expected = profileData[1] + sleepSlice;
                    if (actualDelta >= expected) {

                        profileData[4] = actualDelta - expected;
                        profileData[3] = 0;
                    } else {
                        profileData[4] = 0;
                        profileData[3] = expected - actualDelta;
                        sleepSlice -= expected - actualDelta;
                    }
                    profileData[2] = sleepSlice;
                }

                lagBudget += -actualDelta;
            } else if (profilingEnabled) {

                profileData[2] = 0;
                profileData[4] = 0;
                profileData[3] = 0;
            }

            // The reported delay is the frame time, raised to the minimum and capped at the
            // maximum: 150 ms elapsed with a 100 ms cap reports 100.
            if (remaining > maxFrameDelay) {
                frameDelay = maxFrameDelay;
            } else {
                frameDelay = remaining;
            }
            if (profilingEnabled) {
                profileData[5] = frameDelay;
            }
        }

        lastFrameTime = now;
    }

    private final void prepareScene() {
    }

    private void initInput() {
    }

    private void processInput() {
    }

    private void initAudio() {
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * A null Graphics only flags a repaint for the next frame. When the view is smaller than the
     * screen the drawing is shifted by the offsets, so drawFrame works in view coordinates from
     * (0, 0).
     */
    private void renderFrame(Graphics g) {

        if (g == null) {

            repaintRequested = true;
            return;
        }

        int fullWidth = getViewWidth();
        int fullHeight = getViewHeight();
        boolean resized = fullWidth != viewWidth || fullHeight != viewHeight;
        if (resized) {

            // letterboxed holds whether a repaint was requested for this frame, so the bars are
            // painted only on such frames; setColor uses only the low 24 bits, which makes this
            // value black.
            if (letterboxed) {

                // The far bar takes the rounded-up half: a 220 screen with a 201 view has offsetY
                // 9 and a bottom bar of 10, and 9 + 201 + 10 = 220.
                int bottomBar = ((fullHeight - viewHeight + 1) >>> 1);

                g.setColor(-16777216);
                if (bottomBar > 0) {

                    if (offsetY > 0) {
                        g.fillRect(0, 0, fullWidth, offsetY);
                    }
                    g.fillRect(0, fullHeight - bottomBar, fullWidth, bottomBar);
                }
                int rightBar = ((fullWidth - viewWidth + 1) >>> 1);
                if (rightBar > 0) {
                    if (offsetX > 0) {
                        g.fillRect(0, offsetY, offsetX, viewHeight);
                    }
                    g.fillRect(fullWidth - rightBar, offsetY, rightBar, viewHeight);
                }
            }
            g.translate(offsetX, offsetY);
        }

        setClipView(g);
        drawFrame(g);
        drawMenu(g);
    }

    /**
     * Zero or negative sizes mean the full screen. The view is centred; when it is larger than the
     * screen the difference is negative, and adding 1 before the arithmetic shift rounds toward
     * zero, so -5 gives -2 rather than -3.
     */
    public void setViewSize(int width, int height) {

        repaintRequested = true;
        int fullWidth = getViewWidth();
        int fullHeight = getViewHeight();
        if (width <= 0) {
            width = fullWidth;
        }
        if (height <= 0) {
            height = fullHeight;
        }
        viewWidth = width;
        viewHeight = height;
        offsetX = fullWidth - width;
        offsetY = fullHeight - height;

        if (offsetX < 0) {
            offsetX++;
        }
        if (offsetY < 0) {
            offsetY++;
        }

        offsetX >>= 1;
        offsetY >>= 1;
        applyOffset();
    }

    public void setClipView(Graphics g) {
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    public int getViewWidth() {
        return 176;
    }

    public int getViewHeight() {
        return 220;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        applyOffset();
    }

    public boolean isLetterboxed() {
        return letterboxed;
    }

    public void requestRepaint() {
        repaintRequested = true;
    }

    protected void sizeChanged(int w, int h) {
        requestRepaint();
        sizeDirty = true;
    }

    private void resetFrame() {
    }

    private boolean isReady() {
        return false;
    }

    /**
     * Type 3 shuts down and tells the MIDlet it is destroyed, unless that already happened; types
     * 0 to 2 (start, pause, resume) force a repaint, restart timing and clear key state so nothing
     * pressed before the change carries over.
     */
    public void handleEvent(int type) {
        if (type == 3) {

            if (state == 4) {
                return;
            }
            shutdownGame();
            midlet.notifyDestroyed();
        }
        if (type == 0 || type == 1 || type == 2) {

            repaintRequested = true;
            resetTiming = true;
            resetKeyStates();
            clearInputState();
        }
    }

    /**
     * Setting state 4 ends the frame loop and makes setPendingEvent ignore further events;
     * clearing thread makes processEvents stop waiting.
     */
    private void shutdownGame() {
        state = 4;
        thread = null;

        PieceStore.release();
        if (music != null) {
            music.shutdown();
        }
    }

    public final void hideNotify() {
        setPendingEvent(1);
    }

    public final void showNotify() {

        setPendingEvent(2);
        started = true;
    }

    /**
     * Hide and show are only recorded while running (state 3), together with their time, under the
     * thread's monitor so processEvents sees both together; before that they are dropped. Any
     * other id is handled at once on the calling thread.
     */
    public void setPendingEvent(int id) {
        if (state == 4) {
            return;
        }

        if (id == 3) {
            handleEvent(id);
        } else if (id == 1 || id == 2) {

            if (state == 3) {

                Thread localThread = thread;
                if (localThread == null) {

                    pendingEvent = id;
                    pauseTime = System.currentTimeMillis();
                } else {
                    synchronized (localThread) {

                        pendingEvent = id;
                        pauseTime = System.currentTimeMillis();
                    }
                }
            }
        } else {

            handleEvent(id);
        }
    }

    /**
     * Runs at the start of each frame on the game thread. Any pending event first pauses the game
     * once, stopping music. A show then waits until the canvas is really visible and has been for
     * 750 ms since the event, polling every 250 ms, so a resume that is cancelled quickly never
     * reaches the game.
     */
    private void processEvents() {
        while (pendingEvent != -1) {

            if (lastEvent != 1) {

                if (music != null) {
                    music.stop();
                }
                handleEvent(1);
                lastEvent = 1;
            }

            Thread localThread = thread;
            if (localThread == null) {
                break;
            }

            synchronized (localThread) {
                // Only a hide is consumed here; a show stays pending for the wait loops below.
                if (pendingEvent == 1) {
                    pendingEvent = -1;
                }
            }

            while (pendingEvent == 2 && !this.isShown()) {
                sleep(50);
            }
            // resume only once the canvas has stayed visible for a while
            while (pendingEvent == 2 && isShown()) {

                if ((int) (System.currentTimeMillis() - pauseTime) < 750) {
                    sleep(250);
                    continue;
                }

                synchronized (localThread) {
                    // A hide arriving during the wait replaced the show, so the loop re-checks and
                    // the outer loop pauses again.
                    if (pendingEvent != 2) {

                        continue;
                    }

                    pendingEvent = -1;
                }

                if (music != null) {
                    music.stop();
                }
                handleEvent(2);
                lastEvent = 2;
                // After resuming, event 5 is passed on; this class takes no action for it.
                handleEvent(5);
            }
        }
    }

    private final void initState() {
    }

    private final void prepareFrame() {
    }

    public final void run() {

        // Blocks until showNotify has run, so initialisation happens with the canvas on screen.
        while (!started) {
            sleep(50);
        }
        initTimers();
        initDefaults();
        resetLayout(true);
        initAudio();
        initResources();

        sizeDirty = false;
        isReady();
        state = 3;
        handleEvent(0);

        while (state != 4) {

            resetFrame();
            initLayers();
            initState();
            processEvents();
            if (this.isShown()) {

                updateFrameTiming();
                prepareFrame();
                processInput();
                runPendingTasks();
                updateGame();
                // updateGame or the music player may shut the game down, so state is rechecked and
                // the loop is left at once without touching graphics.
                if (state == 4) {
                    return;
                }

                if (music != null && this.isShown()) {
                    prepareScene();
                    music.run();
                }
                if (state == 4) {
                    return;
                }

                if (isShown()) {

                    // The repaint request is captured once per frame, so a request made while
                    // rendering carries over to the next frame.
                    letterboxed = repaintRequested;
                    repaintRequested = false;
                    renderFrame(getGraphics());
                    flushGraphics();
                }
            } else {

                // While hidden the loop idles at 100 ms steps, and timing restarts so the gap is
                // not counted as lag.
                sleep(100);
                resetTiming = true;
            }
            Thread.yield();
        }
        if (state == 4) {
            instance = null;
        }
    }

    /**
     * super(false) keeps key events delivered to keyPressed and keyReleased. The thread started
     * here does nothing until showNotify sets started, after the rest of this constructor has run.
     */
    public GameBase(MIDlet app) {

        super(false);

        frameDelay = 10;
        minFrameDelay = 10;
        maxFrameDelay = 100;
        targetFrameDelay = minFrameDelay;
        limitFrameDelay = maxFrameDelay;
        pendingEvent = -1;
        lastEvent = 2;
        this.setFullScreenMode(true);
        startTime = System.currentTimeMillis();
        instance = this;

        midlet = app;
        state = 0;
        started = false;
        thread = new Thread(this);

        thread.start();

        int maxInput = 30;
        keyHighlight = new boolean[maxInput];
        keyHeld = new boolean[maxInput];
        updateDelayBounds();
        initInput();
        setViewSize(-1, -1);
    }

    static {

        // Slots without an entry keep 0 and never match, because setKeyPressed ignores code 0;
        // keyHighlight and keyHeld use the same slot numbers in drawMenu.
        keyCodeMap[1] = -1;
        keyCodeMap[2] = -3;
        keyCodeMap[4] = -8;
        keyCodeMap[5] = -4;
        keyCodeMap[6] = -2;
        keyCodeMap[8] = -5;
        keyCodeMap[9] = -10;
        keyCodeMap[27] = -6;
        keyCodeMap[29] = -7;
        keyCodeMap[37] = -5;
        // Digits 0-9 (KEY_NUM0-9) fill slots 16-25, '*' slot 10 and '#' slot 3.
        for (int i = 0; i < 10; i++) {
            keyCodeMap[16 + i] = 48 + i;
        }
        keyCodeMap[10] = 42;
        keyCodeMap[3] = 35;
        idSeed = 1;
    }
}
