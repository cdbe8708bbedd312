/*
 * Plays a frame sequence from a FrameSet. setFrame unpacks a packed sequence header, and
 * initSequence places the cursor on one entry. advanceFrame then uses up elapsed time entry by
 * entry, looping or stopping by repeat count, and moves posX/posY by each entry's motion offset,
 * turned by flags. paint draws the entry picked by priority and resets that priority. setMap must
 * come before setFrame, because every table read comes from map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteAnimator extends Drawable {
    private FrameSet map;            // frame tables of the animation set
    private SpriteFrame frameData;        // loaded lazily from map
    private short frameIndex = -1;         // current animation id
    private char sequenceLength;           // (frame count)
    private char dataOffset;               // (sequence table offset)
    private char fraction;                 // time already spent in the current frame
    private short currentIndex;              // (frame cursor: current index in sequence)
    private short lastIndex;               // index of the frame that is drawn
    private short offsetX;                 // (X position offset)
    private short offsetY;                 // (Y position offset)
    private byte repeatCount;           // (loop counter: repeat count)
    private byte priority;           // highest frame priority reached since the last paint
    public byte flags;              // bit 2 swaps the axes, bits 1 and 0 negate them
    public byte extraMode = -1;
    public short posX;
    public short posY;
    public short prevX;

    public short prevY;

    /**
     * Returns 0 for an empty sequence; otherwise FrameSet collects the parts of the frame now
     * drawn, using the given transform and selector.
     */
    public int getPoint(int transform, int[] outArray, int selector) {
        int _outLen;
        _outLen = 0;
        if (0 < this.sequenceLength) {
            _outLen = this.map.collectParts(this.getCurrentFrame(), transform, outArray, selector);
        }
        return _outLen;
    }

    public int getPartCount() {
        int _outLen;
        _outLen = 0;
        if (0 < this.sequenceLength) {
            _outLen = this.map.getPartCount(this.getCurrentFrame());
        }
        return _outLen;
    }

    /**
     * Uses the sprite's own flags and selector -1.
     */
    public int hitTestDefault(int[] outArray) {
        return this.getPoint(this.flags, outArray, -1);
    }

    public void setFrame(int frame) {
        this.frameIndex = (short) frame;
        this.frameData = null;
        // low 10 bits: length, bits 10..15: repeat count, high 16 bits: table offset
        int _idx = this.map.cellStarts[frame];
        // Example: header 0x00080805 gives length 5, table offset 8 and repeat count 2. A repeat
        // field of all ones reads as -1, which advanceFrame never decrements, so that sequence
        // loops forever.
        this.sequenceLength = (char) (_idx & 0x3ff);
        this.dataOffset = (char) (_idx >>> 16);
        this.repeatCount = (byte) (_idx << 0x10 >> 0x1a);
        this.initSequence(0);
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public int getFrameIndex() {
        return this.frameIndex;
    }

    public void initSequence(int startIndex) {
        // signed 10-bit x at bits 12..21, signed 10-bit y at bits 2..11
        int _idx = this.map.shapeInfo[this.dataOffset + startIndex];
        int _x = _idx << 10 >> 22;
        int _y = _idx << 20 >> 22;
        this.fraction = 0;
        this.offsetX = (short) _x;
        this.offsetY = (short) _y;
        this.currentIndex = (short) startIndex;
        this.lastIndex = this.currentIndex;
        // Bits 6 and 7 of shapeKinds give the priority; the low 6 bits index durations in
        // advanceFrame. Bits 22 and up of shapeInfo give the frame to draw, and its low 2 bits
        // allow interpolation.
        this.priority = (byte) (this.map.shapeKinds[this.dataOffset + this.lastIndex] >> 6 & 3);
    }

    public int getRepeatCount() {
        // Any negative count is reported as -1.
        return this.repeatCount < 0 ? -1 : (int) this.repeatCount;
    }

    public boolean advanceFrame(int elapsed) {
        // Repeat count 0 means the sequence has ended: the position stays fixed and prevX/prevY
        // catch up, so getDeltaX returns 0.
        if (this.repeatCount == 0) {
            this.prevX = this.posX;
            this.prevY = this.posY;
            return false;
        }
        if (this.sequenceLength == 0) {
            return false;
        }
        // Leftover time is carried in fraction. With durations of 100, fraction 30 and elapsed
        // 250, _frame is 280, two entries pass and 80 is kept.
        int _frame = elapsed + this.fraction;
        short _last = this.currentIndex;
        char _dur;
        while (_frame >= (_dur = this.map.durations[this.map.shapeKinds[this.dataOffset + this.currentIndex] & 0x3f])) {
            _frame -= _dur;
            if (++this.currentIndex == this.sequenceLength) {
                // On the last repetition the cursor stays on the last entry with a full duration.
                // Otherwise it wraps to 0, and the last entry's offset is taken from offsetX, so
                // the restart goes on from where the loop ended instead of jumping back.
                if (this.repeatCount > 0 && --this.repeatCount == 0) {
                    this.currentIndex--;
                    _frame = _dur;
                    break;
                }
                this.currentIndex = 0;
                int _idx = this.map.shapeInfo[this.dataOffset + (this.sequenceLength - 1)];
                this.offsetX = (short) (this.offsetX - (_idx << 10 >> 22));
                this.offsetY = (short) (this.offsetY - (_idx << 20 >> 22));
            }
            // The highest priority passed since the last paint picks the drawn entry, and ties go
            // to the later entry; priority 3 stops advancing at once and keeps the rest of the
            // time in fraction.
            int _prio = this.map.shapeKinds[this.dataOffset + this.currentIndex] >> 6 & 3;
            if (this.priority <= _prio) {
                this.priority = (byte) _prio;
                _last = this.currentIndex;
                if (_prio == 3) break;
            }
        }
        int _idx = this.map.shapeInfo[this.dataOffset + this.currentIndex];
        int _newX = _idx << 10 >> 22;
        int _newY = _idx << 20 >> 22;
        // interpolate the offset towards the next frame
        if ((_idx & 3) > 0 && this.repeatCount != 0 && (this.currentIndex + 1 != this.sequenceLength || this.repeatCount != 1)) {
            int _baseX;
            int _baseY;
            int _nextIdx;
            if (this.currentIndex + 1 == this.sequenceLength) {
                _baseX = _newX;
                _baseY = _newY;
                _nextIdx = 0;
            } else {
                _baseX = 0;
                _baseY = 0;
                _nextIdx = this.currentIndex + 1;
            }
            int _nextData = this.map.shapeInfo[this.dataOffset + _nextIdx];
            int _nextX = _baseX + (_nextData << 10 >> 22);
            int _nextY = _baseY + (_nextData << 20 >> 22);
            int _ratio = (_frame << 12) / _dur;
            _newX += ((_nextX - _newX) * _ratio) >> 12;
            _newY += ((_nextY - _newY) * _ratio) >> 12;
        }
        int _dx = _newX - this.offsetX;
        int _dy = _newY - this.offsetY;
        this.fraction = (char) _frame;
        this.offsetX = (short) _newX;
        this.offsetY = (short) _newY;
        this.lastIndex = _last;
        this.prevX = this.posX;
        this.prevY = this.posY;
        // When axes are swapped, dy goes into posX and dx into posY; flags 4 with dx 3 and dy -2
        // adds -2 to posX and 3 to posY.
        if (this.flags == 0) {
            this.posX = (short) (this.posX + _dx);
            this.posY = (short) (this.posY + _dy);
        } else if ((this.flags & 4) == 0) {
            this.posX = (short) (this.posX + ((this.flags & 2) == 0 ? _dx : -_dx));
            this.posY = (short) (this.posY + ((this.flags & 1) == 0 ? _dy : -_dy));
        } else {
            this.posX = (short) (this.posX + ((this.flags & 1) == 0 ? _dy : -_dy));
            this.posY = (short) (this.posY + ((this.flags & 2) == 0 ? _dx : -_dx));
        }
        // Returns false on the call where the repeat count runs out.
        if (this.repeatCount != 0) {
            return true;
        }
        return false;
    }

    public void paint(Graphics gfx) {
        if (this.map == null || this.sequenceLength == 0) return;
        int _frame = this.map.shapeInfo[this.dataOffset + this.lastIndex] >>> 22;
        this.map.paintFrame(gfx, _frame, this.posX, this.posY, this.flags);

        // Reset so the next advance picks its drawn entry from the entries passed after this
        // paint.
        this.priority = 0;
    }

    /**
     * The offset and flipped flags apply only to this draw; the XOR and subtraction put the stored
     * state back.
     */
    public void paintAt(Graphics gfx, int dx, int dy, int flipFlags) {
        this.posX += dx;
        this.posY += dy;
        this.flags = (byte) (this.flags ^ flipFlags);
        this.paint(gfx);
        this.posX -= dx;
        this.posY -= dy;
        this.flags = (byte) (this.flags ^ flipFlags);
    }

    public SpriteFrame getCachedData() {
        if (this.frameData == null) {
            // Computed once per animation; setFrame clears it.
            this.frameData = this.map.getFirstFrame(this.frameIndex);
        }
        return this.frameData;
    }

    public int getWidth(int flags) {
        return this.getCachedData().getWidth(flags);
    }

    public int getHeight(int flags) {
        return this.getCachedData().getHeight(flags);
    }

    public int getDeltaX() {
        return this.posX - this.prevX;
    }

    public int getCurrentFrame() {
        return this.map.shapeInfo[this.dataOffset + this.lastIndex] >>> 22;
    }

    public int getX() {
        return this.posX;
    }

    public void setPosX(int x) {
        this.posX = (short) x;
    }

    public int getY() {
        return this.posY;
    }

    public void setPosY(int y) {
        this.posY = (short) y;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int newFlags) {
        this.flags = (byte) newFlags;
    }

    public void setMap(FrameSet map) {
        this.map = map;
    }

    public int getFrameCount() {
        return 2;
    }

}
