/*
 * Answers whether an input condition holds by testing key codes on a game canvas, through one
 * shared FlagChecker that getInstance creates on first use. The canvas reference is copied from
 * Engine.canvas when that instance is built, so Engine.canvas must be set before the first
 * getInstance call; checkCondition then only reads key state.
 */
package unnamed;

public class FlagChecker
{
  public static FlagChecker instance;
  /**
   * Copied once at construction, so a later reassignment of Engine.canvas is not seen by the
   * existing instance.
   */
  private GameBase canvas = Engine.canvas;

  private static int lastIndex = -1;

  public static FlagChecker getInstance() {
    if (instance == null) {
      instance = new FlagChecker();
    }
    return instance;
  }

  /**
   * Types 0 to 11, 21 and 22 each test one key code, while 12 to 19 return true if any of their
   * listed codes is down, so one key can satisfy several types (code 22 answers both type 2 and
   * type 14). A type with no case, such as 20 or a negative value, returns false.
   */
  public boolean checkCondition(int type) {
    switch (type) {
    case 0:
      return this.canvas.isKeyDown((byte)16);
    case 1:
      return this.canvas.isKeyDown((byte)19);
    case 2:
      return this.canvas.isKeyDown((byte)22);
    case 3:
      return this.canvas.isKeyDown((byte)25);
    case 4:
      return this.canvas.isKeyDown((byte)18);
    case 5:
      return this.canvas.isKeyDown((byte)21);
    case 6:
      return this.canvas.isKeyDown((byte)24);
    case 7:
      return this.canvas.isKeyDown((byte)17);
    case 8:
      return this.canvas.isKeyDown((byte)20);
    case 9:
      return this.canvas.isKeyDown((byte)23);
    case 10:
      return this.canvas.isKeyDown((byte)10);
    case 11:
      return this.canvas.isKeyDown((byte)3);
    case 12:
      return (this.canvas.isKeyDown((byte)27)) || (this.canvas.isKeyDown((byte)7));
    case 13:
      return (this.canvas.isKeyDown((byte)29)) || (this.canvas.isKeyDown((byte)15));
    case 14:
      return (this.canvas.isKeyDown((byte)5)) || (this.canvas.isKeyDown((byte)33)) || (this.canvas.isKeyDown((byte)22));
    case 15:
      return (this.canvas.isKeyDown((byte)1)) || (this.canvas.isKeyDown((byte)30)) || (this.canvas.isKeyDown((byte)18));
    case 16:
      return (this.canvas.isKeyDown((byte)6)) || (this.canvas.isKeyDown((byte)31)) || (this.canvas.isKeyDown((byte)24));
    case 17:
      return (this.canvas.isKeyDown((byte)2)) || (this.canvas.isKeyDown((byte)32)) || (this.canvas.isKeyDown((byte)20));
    case 18:
      return (this.canvas.isKeyDown((byte)8)) || (this.canvas.isKeyDown((byte)34)) || (this.canvas.isKeyDown((byte)21));
    case 19:
      return (this.canvas.isKeyDown((byte)4)) || (this.canvas.isKeyDown((byte)15));
    case 21:
      return this.canvas.isKeyDown((byte)7);
    case 22:
      return this.canvas.isKeyDown((byte)15);
    }

    return false;
  }
}
