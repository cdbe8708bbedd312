/*
 * Holds a fixed number of drawing slots, each bound to graphics borrowed from TileBank, plus
 * optional filled rectangles, and paints them in slot order onto a 176 by 220 screen. allocate
 * must run before any place or add call, and allocRects must run before setRect. The place methods
 * release a slot's old TileBank references before acquiring new ones, and onHide releases every
 * slot. The code branches on each drawable's getFrameCount() value, treating 2 as a slot whose
 * position, frame and flags live in its SpriteAnimator, 1 as one redrawn from its sheet and 0 as
 * one picked from its piece set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneLayer
  extends BaseScreen
{
  /**
   * Slots in use; paint and onShow visit only indexes below this.
   */
  protected int count;
  protected int capacity;
  /**
   * Per-slot x and y for slots without an animator; animator slots keep their position in the
   * animator.
   */
  protected int[][] offsets;
  protected int[] frames;
  protected int colorFrom;
  protected int colorTo;
  protected int[] pieceIndex;
  protected int[] sheetIndex;
  protected SpriteAnimator[] sprites;
  protected Drawable[] drawables;
  protected int[] drawModes;
  protected int[][] rects;
  protected int[] rectColors;
  protected int[][] clipRects;
  /**
   * Holds the Graphics clip saved while one slot is painted with its own clip.
   */
  protected int[] scratch;
  protected boolean fillBackground;
  /**
   * Slot index before which paint draws the rectangles; -1 until the first setRect.
   */
  protected int rectStart;
  /**
   * Per-slot frame sequence read by onShow; seqDurations holds each step's remaining time and
   * seqPos the current step.
   */
  protected int[][] seqFrames;
  protected int[][] seqDurations;
  protected int[] seqPos;
  /**
   * Scroll offset subtracted from every slot, rectangle and clip position in paint.
   */
  protected int[] origin;

  public SceneLayer()
  {
    this.count = 0;
    this.capacity = 0;
    this.fillBackground = false;
    this.rectStart = -1;

    // colorFrom and colorTo start unequal, so a background fill enabled before setColors draws a
    // bevel box rather than a flat fill.
    this.colorFrom = 1;
    this.colorTo = 0;
    this.scratch = new int[5];
    // reset creates origin, which setOrigin and paint need.
    reset();
  }

  public void setOrigin(int x, int y)
  {
    this.origin[0] = x;
    this.origin[1] = y;
  }

  /**
   * Reuses an existing origin array, so only the first call allocates.
   */
  public void reset() {
    if (this.origin == null) {
      this.origin = new int[2];
    }
    for (int i = 0; i < 2; i++)
      this.origin[i] = 0;
  }

  /**
   * Replaces any earlier rectangles; slots are unaffected.
   */
  public void allocRects(int n)
  {
    this.rects = new int[n][];
    this.rectColors = new int[n];
  }

  public void setRect(int index, int[] rect, int color)
  {
    // The first rectangle fixes rectStart at the current count, so rectangles are painted just
    // before the slot added next and above earlier slots; later calls keep that position.
    if (this.rectStart == -1)
      this.rectStart = this.count;
    // Copies rect, so later edits to the caller's array do not change it; drawRects needs at least
    // four entries.
    this.rects[index] = new int[rect.length];
    for (int k = 0; k < this.rects[index].length; k++)
      this.rects[index][k] = rect[k];
    this.rectColors[index] = color;
  }

  /**
   * Only entries 0 to 3 are copied; a zero third or fourth entry makes paint skip clipping for
   * that slot.
   */
  public void setClipRect(int index, int[] clip) {
    for (int k = 0; k < 4; k++)
      this.clipRects[index][k] = clip[k];
  }

  /**
   * Replaces every per-slot array, so existing slot contents are dropped; count is left as it was.
   */
  public void allocate(int capacity)
  {
    this.capacity = capacity;
    this.drawables = new Drawable[this.capacity];
    this.drawModes = new int[this.capacity];
    this.pieceIndex = new int[this.capacity];
    this.sheetIndex = new int[this.capacity];
    this.sprites = new SpriteAnimator[this.capacity];
    this.offsets = new int[this.capacity][2];
    this.frames = new int[this.capacity];
    this.clipRects = new int[this.capacity][5];
    this.seqDurations = new int[this.capacity][];
    this.seqFrames = new int[this.capacity][];
    this.seqPos = new int[this.capacity];
    for (int i = 0; i < this.capacity; i++) {
      // Zero clip size means no per-slot clip, and -1 indexes are ignored by TileBank.release, so
      // empty slots release nothing.
      this.clipRects[i][0] = 0;
      this.clipRects[i][1] = 0;
      this.clipRects[i][2] = 0;
      this.clipRects[i][3] = 0;
      this.sheetIndex[i] = (this.pieceIndex[i] = -1);
    }
  }

  public void setCount(int count)
  {
    // Values outside 0 to capacity are ignored and count keeps its old value.
    if ((count <= this.capacity) && (count >= 0))
      this.count = count;
  }
  public int getCapacity() {
    return this.capacity;
  }
  public int getCount() {
    return this.count;
  }

  public void placePiece(int index, int frame)
  {
    // Releasing first keeps TileBank's reference counts balanced when a slot is reused.
    releaseSlot(index);
    // A sheet of -1 loads only the piece set; the drawable is entry 0 of that set, with no offset
    // and frame 0.
    TileBank.acquire(frame, -1);
    this.pieceIndex[index] = TileBank.getLastPiece();
    this.sheetIndex[index] = TileBank.getLastSheet();
    this.drawables[index] = TileBank.pieces[this.pieceIndex[index]][0];
    this.drawModes[index] = 5;
    this.offsets[index][0] = 0;
    this.offsets[index][1] = 0;
    this.frames[index] = 0;
  }

  public void addPiece(int frame) {
    // No capacity check: calling this when count equals capacity throws
    // ArrayIndexOutOfBoundsException before count changes.
    placePiece(this.count, frame);
    this.count += 1;
  }

  public void placeSprite(int index, int piece, int sheet, int frame, int x, int y)
  {
    releaseSlot(index);
    TileBank.acquire(piece, sheet);
    this.pieceIndex[index] = TileBank.getLastPiece();
    this.sheetIndex[index] = TileBank.getLastSheet();
    // The slot draws the requested frame of the sheet at offset (x, y).
    this.drawables[index] = TileBank.sheets[this.sheetIndex[index]].getFrame(frame);
    this.drawModes[index] = 5;
    this.offsets[index][0] = x;
    this.offsets[index][1] = y;
    this.frames[index] = frame;
  }

  public void addSprite(int piece, int sheet, int frame, int x, int y) {
    placeSprite(this.count, piece, sheet, frame, x, y);
    this.count += 1;
  }

  public void placeAnimatedSprite(int index, int piece, int sheet, int frame, int x, int y)
  {
    releaseSlot(index);
    TileBank.acquire(piece, sheet);
    this.pieceIndex[index] = TileBank.getLastPiece();
    this.sheetIndex[index] = TileBank.getLastSheet();
    // Position goes into the animator and offsets stay zero, so getPieceX, getPieceY and
    // setPieceOffset go through the animator for this slot.
    this.sprites[index] = new SpriteAnimator();
    this.sprites[index].setMap(TileBank.sheets[this.sheetIndex[index]]);
    this.sprites[index].setFrame(frame);
    this.sprites[index].setPosX(x);
    this.sprites[index].setPosY(y);
    this.drawables[index] = this.sprites[index];
    this.drawModes[index] = 5;
    this.offsets[index][0] = 0;
    this.offsets[index][1] = 0;
    this.frames[index] = frame;
  }

  public void addAnimatedSprite(int piece, int sheet, int frame, int x, int y) {
    placeAnimatedSprite(this.count, piece, sheet, frame, x, y);
    this.count += 1;
  }

  /**
   * Animator slots keep their flip state in the animator's flags; other slots keep it in
   * drawModes, which paint passes to paintAt. Out-of-range or empty slots are ignored.
   */
  public void setMirrorX(int index) {
    if ((this.drawables.length > index) && (this.drawables[index] != null))
      if (this.drawables[index].getFrameCount() == 2) {
        this.sprites[index].setFlags(Sprite.applyFlip(this.sprites[index].getFlags(), 2));
      }
      else
        this.drawModes[index] = Sprite.applyFlip(this.drawModes[index], 2);
  }

  public void setMirrorY(int index)
  {
    if ((this.drawables.length > index) && (this.drawables[index] != null))
      if (this.drawables[index].getFrameCount() == 2) {
        this.sprites[index].setFlags(Sprite.applyFlip(this.sprites[index].getFlags(), 1));
      }
      else
        this.drawModes[index] = Sprite.applyFlip(this.drawModes[index], 1);
  }

  public void setFlipped(int index, boolean flipped)
  {
    setFlag(index, flipped, 1);
  }

  /**
   * Passes bit when on and its negation when off to Sprite.rotate, writing to the same two places
   * as setMirrorX.
   */
  public void setFlag(int index, boolean on, int bit)
  {
    if ((this.drawables.length > index) && (this.drawables[index] != null))
      if (this.drawables[index].getFrameCount() == 2) {
        this.sprites[index].setFlags(Sprite.rotate(this.sprites[index].getFlags(), on ? bit : -bit));
      }
      else
        this.drawModes[index] = Sprite.rotate(this.drawModes[index], on ? bit : -bit);
  }

  /**
   * Returns -1 for an out-of-range or empty slot.
   */
  public int getFlags(int index)
  {
    if ((this.drawables.length > index) && (this.drawables[index] != null)) {
      if (this.drawables[index].getFrameCount() == 2)
        return this.sprites[index].getFlags();
      return Sprite.rotate(this.drawModes[index], -1);
    }
    return -1;
  }

  public void setPieceOffset(int index, int x, int y)
  {
    if ((this.drawables.length > index) && (this.drawables[index] != null))
      if (this.drawables[index].getFrameCount() == 2) {
        this.sprites[index].setPosX(x);
        this.sprites[index].setPosY(y);
      } else {
        this.offsets[index][0] = x;
        this.offsets[index][1] = y;
      }
  }

  public void setPieceFrame(int index, int frame)
  {
    // Does nothing when the slot already shows frame; for kinds 0 and 1 the drawable object is
    // replaced, while kind 2 keeps its animator and only changes its frame. frames is updated in
    // each case so getPieceFrame and onShow see the new value.
    if ((this.drawables.length > index) && (this.drawables[index] != null) && (this.frames[index] != frame))
      switch (this.drawables[index].getFrameCount()) {
      case 0:
        this.drawables[index] = TileBank.pieces[this.pieceIndex[index]][frame];
        this.frames[index] = frame;
        break;
      case 1:
        this.drawables[index] = TileBank.sheets[this.sheetIndex[index]].getFrame(frame);
        this.frames[index] = frame;
        break;
      case 2:
        this.sprites[index].setFrame(frame);
        this.frames[index] = frame;
      }
  }

  public int getPieceX(int index)
  {
    if ((this.drawables.length > index) && (this.drawables[index] != null)) {
      if (this.drawables[index].getFrameCount() == 2)
        return this.sprites[index].getX();
      return this.offsets[index][0];
    }
    return 0;
  }
  public int getPieceY(int index) {
    if ((this.drawables.length > index) && (this.drawables[index] != null)) {
      if (this.drawables[index].getFrameCount() == 2)
        return this.sprites[index].getY();
      return this.offsets[index][1];
    }
    return 0;
  }

  /**
   * Width and height pass 0 to the drawable whatever the slot's current frame.
   */
  public int getPieceWidth(int index) {
    if ((this.drawables.length > index) && (this.drawables[index] != null)) {
      return this.drawables[index].getWidth(0);
    }
    return 0;
  }
  public int getPieceHeight(int index) {
    if ((this.drawables.length > index) && (this.drawables[index] != null)) {
      return this.drawables[index].getHeight(0);
    }
    return 0;
  }

  /**
   * Each handled kind returns the stored frame; -1 marks an out-of-range or empty slot or another
   * getFrameCount value.
   */
  public int getPieceFrame(int index) {
    if ((this.drawables.length > index) && (this.drawables[index] != null)) {
      switch (this.drawables[index].getFrameCount()) {
      case 0:
        return this.frames[index];
      case 1:
        return this.frames[index];
      case 2:
        return this.frames[index];
      }
      return -1;
    }
    return -1;
  }

  /**
   * Returns boxes as groups of five ints whose first two entries are shifted into layer space; an
   * empty or out-of-range slot gets one zeroed group.
   */
  public int[] getPieceBounds(int index) {
    int[] scratch = new int[5];
    if ((this.drawables.length > index) && (this.drawables[index] != null)) {
      switch (this.drawables[index].getFrameCount()) {
      case 0:
        scratch = new int[5];
        // Kind 0 uses the hit box of entry 0 in the piece set whatever the frame, fills only the
        // first four entries, and adds the slot offset.
        scratch[0] = (TileBank.pieces[this.pieceIndex[index]][0].hitX + this.offsets[index][0]);
        scratch[1] = (TileBank.pieces[this.pieceIndex[index]][0].hitY + this.offsets[index][1]);
        scratch[2] = TileBank.pieces[this.pieceIndex[index]][0].hitWidth;
        scratch[3] = TileBank.pieces[this.pieceIndex[index]][0].hitHeight;
        break;
      case 1:
        // One group per part of the current frame; collectParts fills them in sheet space before
        // the loop shifts x and y. Example: a part at (3, 4) in a slot offset by (10, 20) ends at
        // (13, 24).
        scratch = new int[TileBank.sheets[this.sheetIndex[index]].getPartCount(this.frames[index]) * 5];
        TileBank.sheets[this.sheetIndex[index]].collectParts(this.frames[index], 0, scratch, -1);

        for (int j = 0; j < TileBank.sheets[this.sheetIndex[index]].getPartCount(this.frames[index]); j++) {
          scratch[(j * 5 + 0)] += this.offsets[index][0];
          scratch[(j * 5 + 1)] += this.offsets[index][1];
        }

        break;
      case 2:
        scratch = new int[this.sprites[index].getPartCount() * 5];
        this.sprites[index].hitTestDefault(scratch);

        for (int j = 0; j < this.sprites[index].getPartCount(); j++) {
          // Animator position plus offsets, which placeAnimatedSprite leaves at zero.
          scratch[(j * 5 + 0)] += this.sprites[index].getX() + this.offsets[index][0];
          scratch[(j * 5 + 1)] += this.sprites[index].getY() + this.offsets[index][1];
        }

        break;
      }
    }
    return scratch;
  }

  /**
   * Returns the group count from getPoint, or 0 for an out-of-range or empty slot; kind 0 groups
   * are returned without any offset.
   */
  public int fillPieceBounds(int index, int[] scratch, int offset)
  {
    int num = 0;
    if ((this.drawables.length > index) && (this.drawables[index] != null)) {
      num = this.drawables[index].getPoint(getFlags(index), scratch, offset);
      // The offset is added to the num groups that getPoint wrote.
      for (int k = 0; k < num; k++)
        switch (this.drawables[index].getFrameCount()) {
        case 1:
          scratch[(k * 5 + 0)] += this.offsets[index][0];
          scratch[(k * 5 + 1)] += this.offsets[index][1];
          break;
        case 2:
          scratch[(k * 5 + 0)] += this.sprites[index].getX();
          scratch[(k * 5 + 1)] += this.sprites[index].getY();
        }
    }
    return num;
  }

  public void setFillBackground(boolean fillBackground) {
    this.fillBackground = fillBackground;
  }

  /**
   * Equal colors make paint use a flat fill instead of the bevel box.
   */
  public void setColors(int from) {
    this.colorFrom = from;
    this.colorTo = this.colorFrom;
  }

  private void drawRects(Graphics g)
  {
    int i;
    if (this.rects != null)
      for (i = 0; i < this.rects.length; i++)
        if (this.rects[i] != null) {
          g.setColor(this.rectColors[i]);
          // Rectangles are mapped like slots: the fill's x is 176 minus the rectangle's far y edge
          // and its y is the rectangle's x, with width and height swapped. Example: {10, 20, 30,
          // 40} with origin (0, 0) fills at (116, 10) with width 40 and height 30.
          g.fillRect(176 - (this.rects[i][1] - this.origin[1] + this.rects[i][3]), this.rects[i][0] - this.origin[0], this.rects[i][3], this.rects[i][2]);
        }
  }

  /**
   * Paints the background, then slots 0 to count-1 in order, so later slots cover earlier ones.
   */
  public void paint(Graphics g)
  {
    if (this.fillBackground) {
      g.setClip(0, 0, 176, 220);
      if (this.colorFrom == this.colorTo) {
        g.setColor(this.colorFrom);
        g.fillRect(0, 0, 176, 220);
      } else {
        BaseScreen.display.drawBevelBoxAt(g, g.getTranslateX(), g.getTranslateY(), 176, 220, this.colorFrom, this.colorTo);
      }
    }
    boolean foundRect = false;
    for (int i = 0; i < this.count; i++) {
      // Rectangles are drawn once, just before slot rectStart.
      if (this.rectStart == i) {
        drawRects(g);
        foundRect = true;
      }
      if (this.drawables[i] != null) {
        // The slot's clip replaces the current one only for this drawable and the saved clip is
        // put back right after; the clip position has origin subtracted but is not passed through
        // the 176 mapping used for drawing.
        if ((this.clipRects[i][2] != 0) && (this.clipRects[i][3] != 0)) {
          this.scratch[0] = g.getClipX();
          this.scratch[1] = g.getClipY();
          this.scratch[2] = g.getClipWidth();
          this.scratch[3] = g.getClipHeight();

          g.setClip(this.clipRects[i][0] - this.origin[0], this.clipRects[i][1] - this.origin[1], this.clipRects[i][2], this.clipRects[i][3]);
          if (this.drawables[i].getFrameCount() == 2) {
            int x = this.sprites[i].getX();
            int y = this.sprites[i].getY();

            // Animator slots combine their own x and y into both drawing coordinates. Example: an
            // animator at (10, 4) with zero offsets and origin gives paintAt(g, 162, 6).
            this.drawables[i].paintAt(g, 176 - y - x - (this.offsets[i][1] - this.origin[1]), x - y + this.offsets[i][0] - this.origin[0], this.drawModes[i]);
          } else {
            // Other slots map offset (x, y) to (176 - y, x) after subtracting origin; offset (30,
            // 50) gives (126, 30).
            this.drawables[i].paintAt(g, 176 - (this.offsets[i][1] - this.origin[1]), this.offsets[i][0] - this.origin[0], this.drawModes[i]);
          }
          g.setClip(this.scratch[0], this.scratch[1], this.scratch[2], this.scratch[3]);
        }
        else if (this.drawables[i].getFrameCount() == 2) {
          int x = this.sprites[i].getX();
          int y = this.sprites[i].getY();

          this.drawables[i].paintAt(g, 176 - y - x - (this.offsets[i][1] - this.origin[1]), x - y + this.offsets[i][0] - this.origin[0], this.drawModes[i]);
        } else {
          this.drawables[i].paintAt(g, 176 - (this.offsets[i][1] - this.origin[1]), this.offsets[i][0] - this.origin[0], this.drawModes[i]);
        }
      }
    }
    // Restores the full-screen clip, so rectangles drawn below, when rectStart is -1 or not below
    // count, land on top of every slot.
    g.setClip(0, 0, 176, 220);
    if (!foundRect)
      drawRects(g);
  }

  public void update()
  {
  }

  /**
   * Runs only while not focused. A slot with no valid sequence just runs its animator. Otherwise it
   * first steps to the sequence frame, then counts that step's duration down by frameDelta and
   * moves on once it drops below zero.
   */
  public void onShow() {
    if (!isFocused())
      for (int i = 0; i < this.count; i++) {
        if (this.drawables[i] != null) {
          // No sequence, or a position outside it, means the slot animates freely.
          if ((this.seqFrames[i] == null) || (this.seqPos[i] < 0) || (this.seqPos[i] >= this.seqFrames[i].length))
          {
            if (this.drawables[i].getFrameCount() == 2) {
              this.sprites[i].advanceFrame(BaseScreen.frameDelta);
              // When the animator reports a repeat count of zero after advancing, the slot moves
              // to the next frame number.
              if (this.sprites[i].getRepeatCount() == 0) {
                this.frames[i] += 1;
                this.sprites[i].setFrame(this.frames[i]);
              }
            }

          }
          else if (this.frames[i] != this.seqFrames[i][this.seqPos[i]])
            setPieceFrame(i, this.seqFrames[i][this.seqPos[i]]);
          else {
            // The sequence step's target frame is already shown, so its time is counted down.
            if (this.drawables[i].getFrameCount() == 2) {
              this.sprites[i].advanceFrame(BaseScreen.frameDelta);
              // Setting -1 ends the step at once through the check below.
              if (this.sprites[i].getRepeatCount() == 0)
                this.seqDurations[i][this.seqPos[i]] = -1;
              else
                this.seqDurations[i][this.seqPos[i]] -= BaseScreen.frameDelta;
            } else {
              this.seqDurations[i][this.seqPos[i]] -= BaseScreen.frameDelta;
            }
            // Moving past the last step leaves seqPos out of range, so later calls treat the slot
            // as free-running.
            if (this.seqDurations[i][this.seqPos[i]] < 0)
              this.seqPos[i] += 1;
          }
        }
      }
  }

  /**
   * Clears every slot up to capacity, not just count, and sets indexes to -1 so a second call
   * releases nothing again; count is not changed.
   */
  public void onHide()
  {
    int i;
    if (this.drawables != null)
      for (i = 0; i < this.drawables.length; i++) {
        this.drawables[i] = null;
      }
    if (this.sprites != null) {
      for (i = 0; i < this.sprites.length; i++) {
        this.sprites[i] = null;
      }
    }
    if ((this.sheetIndex != null) && (this.pieceIndex != null))
      for (i = 0; i < this.pieceIndex.length; i++) {
        TileBank.release(this.pieceIndex[i], this.sheetIndex[i]);
        this.sheetIndex[i] = (this.pieceIndex[i] = -1);
      }
  }

  /**
   * Does nothing for an empty slot; otherwise drops its TileBank references and clears its indexes
   * and drawable, also discarding the animator for kind 2.
   */
  public void releaseSlot(int index)
  {
    if (this.drawables[index] != null) {
      TileBank.release(this.pieceIndex[index], this.sheetIndex[index]);
      switch (this.drawables[index].getFrameCount()) {
      case 0:
      case 1:
        this.sheetIndex[index] = (this.pieceIndex[index] = -1);
        break;
      case 2:
        this.sprites[index] = null;
        this.sheetIndex[index] = (this.pieceIndex[index] = -1);
      }
      this.drawables[index] = null;
    }
  }
}
