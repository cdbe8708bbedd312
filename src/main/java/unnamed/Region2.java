package unnamed;

public class Region2 {
  
  public byte kind;
  public byte layer;
  
  /** X position of the region. */
  public int x;
  /** Y position of the region. */
  public int y;
  /** Width of the region. */
  public int width;
  /** Height of the region. */
  public int height;
  
  public byte flags;
  
  public int tag;
  
  public boolean visible;
  public boolean enabled;
  
  boolean[] pressedKeys;
  
  boolean dirty;
  
  boolean[] keyStates;
  
  int count;
  
  short mode;
  
  long startTime;

  /** Lock object for synchronized access. */
  private static final Object lock = new Object();
  
  boolean held;
  
  Listener listener;

  /** Pending event code. */
  byte pendingCode;
  
  /** Pending event flag A. */
  boolean pendingFlagA;
  
  /** Pending event flag B. */
  boolean pendingFlagB;

  /** Committed event code. */
  byte committedCode;
  
  /** Committed event flag A. */
  boolean committedFlagA;
  
  /** Committed event flag B. */
  boolean committedFlagB;
  
  /**
   * New regions start visible, with enabled false.
   */
  public Region2(byte kind, byte layer) {
    this.kind = kind;
    this.layer = layer;
    this.visible = true;
    startTime = Clock.currentTimeMillis();
  }
  
  public static Region2 create(byte layer, int x, int y, int width, int height) {
    Region2 region = new Region2((byte) 1, layer);
    region.x = x;
    region.y = y;
    region.width = width;
    region.height = height;
    return region;
  }
  
  /**
   * Half-open box: x = 10 with width = 5 covers 10 to 14. A width or height of 0 or less contains
   * nothing.
   */
  public boolean containsPoint(int px, int py) {
    if (px >= x && px < x + width && py >= y && py < y + height) {
      return true;
    }
    return false;
  }
  
  /**
   * Moves the pending event into the committed fields under one lock shared by all regions.
   * pendingFlagA is not cleared, so it carries into the next commit.
   */
  void commitPending() {
    synchronized (lock) {
      committedCode = pendingCode;
      committedFlagA = pendingFlagA;
      committedFlagB = pendingFlagB;
      pendingCode = 0;
      pendingFlagB = false;
    }
  }

}
