/*
 * Singleton that reports whether a game action is active by testing the key codes behind it
 * against the held-key state of the shared game object.
 */
package unnamed;

public class KeyChecker {
  private Game keys;

  private static int lastKey = -1;
  public static KeyChecker instance;
  
  public static KeyChecker getInstance() {
    if (instance == null)
      instance = new KeyChecker();
    return instance;
  }
  
  // Maps an action index to the key codes that trigger it.
  public boolean isActionPressed(int action) {
    switch (action) {
      case 0:
        return keys.isHeld((byte) 16);
      case 1:
        return keys.isHeld((byte) 19);
      case 2:
        return keys.isHeld((byte) 22);
      case 3:
        return keys.isHeld((byte) 25);
      case 4:
        return keys.isHeld((byte) 18);
      case 5:
        return keys.isHeld((byte) 21);
      case 6:
        return keys.isHeld((byte) 24);
      case 7:
        return keys.isHeld((byte) 17);
      case 8:
        return keys.isHeld((byte) 20);
      case 9:
        return keys.isHeld((byte) 23);
      case 10:
        return keys.isHeld((byte) 10);
      case 11:
        return keys.isHeld((byte) 3);
      case 12:
        return keys.isHeld((byte) 27) || keys.isHeld((byte) 7);
      case 13:
        return keys.isHeld((byte) 29) || keys.isHeld((byte) 15);
      case 14:
        // Several codes serve more than one action, such as 22 here and in action 2, so one held
        // key can satisfy two actions at once.
        return keys.isHeld((byte) 5) || keys.isHeld((byte) 33) || keys.isHeld((byte) 22);
      case 15:
        return keys.isHeld((byte) 1) || keys.isHeld((byte) 30) || keys.isHeld((byte) 18);
      case 16:
        return keys.isHeld((byte) 6) || keys.isHeld((byte) 31) || keys.isHeld((byte) 24);
      case 17:
        return keys.isHeld((byte) 2) || keys.isHeld((byte) 32) || keys.isHeld((byte) 20);
      case 18:
        return keys.isHeld((byte) 8) || keys.isHeld((byte) 34) || keys.isHeld((byte) 21);
      case 19:
        return keys.isHeld((byte) 4) || keys.isHeld((byte) 15);
      case 21:
        return keys.isHeld((byte) 7);
      case 22:
        return keys.isHeld((byte) 15);
    }
    // Action 20 and any index outside 0 to 22 fall through to false.
    return false;
  }
  
  /**
   * Captures Assets.game when the singleton is first built, so that field must be set before the
   * first getInstance call.
   */
  public KeyChecker() {
    keys = Assets.game;
  }
}
