/*
 * Caches piece sets and the frame sheets built on them in static tables, reference-counted and
 * shared by slot index. acquire looks an id up, loads it through PieceStore on a miss, counts the
 * reference and leaves the slot indexes for getLastPiece and getLastSheet; release takes those
 * indexes back and frees an entry when its count reaches zero. keys row 0 holds each slot's piece
 * id, row 1 its sheet id and row 2 the piece id the sheet was built with, so a sheet is shared
 * only between callers using the same piece. The tables grow once the used count reaches capacity.
 */
package unnamed;

public class TileBank
{
  private static TileBank instance;
  public static int capacity;
  public static int growth;
  public static Sprite[][] pieces;
  public static int[] pieceRefs;
  public static FrameSet[] sheets;
  public static int[] sheetRefs;
  public static int[][] keys;
  private static int size;
  private static int lastPiece;
  private static int lastSheet;

  public TileBank()
  {
    // The static tables are built here, so acquire creates an instance only to run this; capacity
    // starts at 5.
    growth = capacity = 5;
    pieces = new Sprite[capacity][];
    pieceRefs = new int[capacity];
    sheets = new FrameSet[capacity];
    sheetRefs = new int[capacity];
    keys = new int[3][capacity];
    lastPiece = lastSheet = -1;
    size = 0;
    lastPiece = lastSheet = -1;
    for (int i = 0; i < capacity; i++) {
      pieceRefs[i] = 0;
      sheetRefs[i] = 0;
      keys[0][i] = keys[1][i] = keys[2][i] = -1;
    }
  }

  /**
   * Sheet lookup and loading both read the piece slot set just before, so sheet != -1 needs piece
   * != -1 in the same call. New entries always go to index size, shared by both tables, and slots
   * freed by release are not reused.
   */
  public static void acquire(int piece, int sheet)
  {
    if (instance == null) {
      instance = new TileBank();
    }
    if (piece != -1) {
      lastPiece = findSlot(0, piece);
      if (lastPiece == size) {
        pieces[size] = PieceStore.loadPieces(piece);
        keys[0][size] = piece;
        PieceStore.flush();
      }
      pieceRefs[lastPiece] += 1;
    } else {
      lastPiece = -1;
    }
    if (sheet != -1) {
      lastSheet = findSlot(1, sheet);
      if (lastSheet == size) {
        sheets[size] = PieceStore.loadSheet(sheet);
        sheets[size].setParts(pieces[lastPiece]);
        keys[1][size] = sheet;
        keys[2][size] = piece;
        PieceStore.flush();
      }
      sheetRefs[lastSheet] += 1;
    } else {
      lastSheet = -1;
    }
    // size grows by one even when both a piece and a sheet were loaded into that index.
    if ((lastPiece == size) || (lastSheet == size)) {
      size += 1;
    }
    // Growing as soon as the tables fill keeps index size valid for the next load.
    if (size == capacity)
      grow();
  }

  // Returns the slot already holding key, or size when no loaded slot matches.
  private static int findSlot(int kind, int key)
  {
    int index = -1;
    for (int i = 0; i < size; i++) {
      if (keys[kind][i] == key) {
        // A sheet id matches only when it was built with the piece just acquired; if several slots
        // match, the last one wins.
        if ((kind == 1) && (keys[2][i] == keys[0][lastPiece])) {
          index = i;
        }
        else if (kind == 0) {
          index = i;
        }
      }
    }
    // The search loop reports no match by leaving index at -1.
    if (index == -1) {
      index = size;
    }
    return index;
  }

  private static void grow() {
    // Growth is half the capacity, kept between 5 and 15: 5 grows to 10, 10 to 15, 40 to 55.
    growth = Math.max(Math.min(15, capacity / 2), 5);

    Sprite[][] newPieces = new Sprite[capacity + growth][];
    System.arraycopy(pieces, 0, newPieces, 0, capacity);
    pieces = newPieces;

    int[] newPieceRefs = new int[capacity + growth];
    for (int i = 0; i < capacity + growth; i++)
      if (i < capacity)
        newPieceRefs[i] = pieceRefs[i];
      else
        newPieceRefs[i] = 0;
    pieceRefs = newPieceRefs;

    FrameSet[] newSheets = new FrameSet[capacity + growth];
    System.arraycopy(sheets, 0, newSheets, 0, capacity);
    sheets = newSheets;

    int[] newSheetRefs = new int[capacity + growth];
    for (int i = 0; i < capacity + growth; i++)
      if (i < capacity)
        newSheetRefs[i] = sheetRefs[i];
      else
        newSheetRefs[i] = 0;
    sheetRefs = newSheetRefs;

    int[][] newKeys = new int[3][capacity + growth];
    System.arraycopy(keys[0], 0, newKeys[0], 0, capacity);
    System.arraycopy(keys[1], 0, newKeys[1], 0, capacity);
    System.arraycopy(keys[2], 0, newKeys[2], 0, capacity);
    for (int i = capacity; i < capacity + growth; i++)
      newKeys[0][i] = newKeys[1][i] = newKeys[2][i] = -1;
    keys = newKeys;

    capacity += growth;
  }

  public static int getLastPiece() {
    return lastPiece;
  }

  public static int getLastSheet() {
    return lastSheet;
  }

  /**
   * Takes slot indexes from getLastPiece and getLastSheet, not ids; -1 is ignored. At a count of
   * zero the entry and its keys are cleared so findSlot can no longer match it.
   */
  public static void release(int piece, int sheet)
  {
    if (piece != -1) {
      pieceRefs[piece] -= 1;
      if (pieceRefs[piece] == 0) {
        pieces[piece] = null;
        keys[0][piece] = -1;
      }
    }
    if (sheet != -1) {
      sheetRefs[sheet] -= 1;
      if (sheetRefs[sheet] == 0) {
        sheets[sheet] = null;
        keys[1][sheet] = -1;
        keys[2][sheet] = -1;
      }
    }
  }

  public static void clearAll()
  {
    lastPiece = lastSheet = -1;
    // Empties every entry but keeps the current capacity and arrays.
    for (int i = 0; i < capacity; i++) {
      pieces[i] = null;
      pieceRefs[i] = 0;
      sheets[i] = null;
      sheetRefs[i] = 0;
    }

    for (int i = 0; i < keys.length; i++) {
      for (int j = 0; j < keys[i].length; j++) {
        keys[i][j] = -1;
      }
    }
    size = 0;
  }

  /**
   * The arrays are set to null here; the next acquire rebuilds them, as no instance exists then.
   */
  public static void reset() {
    if (pieces != null) {
      for (int i = 0; i < pieces.length; i++) {
        if (pieces[i] != null) {
          pieces[i] = null;
        }
      }
      pieces = null;
    }
    for (int i = 0; i < pieceRefs.length; i++) {
      pieceRefs[i] = 0;
    }
    if (sheets != null) {
      for (int i = 0; i < sheets.length; i++) {
        if (sheets[i] != null) {
          sheets[i] = null;
        }
      }
      sheets = null;
    }
    for (int i = 0; i < sheetRefs.length; i++) {
      sheetRefs[i] = 0;
    }
    for (int i = 0; i < keys.length; i++) {
      for (int j = 0; j < keys[i].length; j++) {
        keys[i][j] = -1;
      }
    }

    // Capacity returns to 5 for the tables the next acquire builds.
    growth = capacity = 5;
    lastPiece = lastSheet = -1;
    size = 0;
    instance = null;
  }
}
