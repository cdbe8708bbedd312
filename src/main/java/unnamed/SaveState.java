/*
 * Keeps settings, an in-progress game and a best score in static fields, mapped onto three
 * ResourceLoader chunks: 0 for the two settings, 1 for the game and 2 for the best score. For each
 * chunk, onMissing supplies defaults, onLoaded reads the fields and onStored writes them. Reads
 * and writes within a chunk must stay in the same order.
 */
package unnamed;

public class SaveState extends ResourceLoader
{
  public static int menuIndex;
  public static int soundOff;
  public static boolean noSavedGame;
  public static int level;
  public static int stage;
  public static int totalScore;
  public static int extraSlots;
  public static int difficulty;
  public static int bonusMultiplier;
  public static int handicap;
  public static int bestScore;

  public SaveState()
  {
    setChunkCount(3);
    loadAll();
  }

  public void onMissing(int i)
  {
    switch(i)
    {
    default:
      break;

    case 0:
      // A missing chunk gets a fresh buffer and defaults, and a missing chunk 1 sets noSavedGame.
      chunks[i] = new byte[8];
      menuIndex = 0;
      soundOff = 1;
      break;

    case 2:
      chunks[i] = new byte[4];
      // The best score defaults to -1 rather than 0.
      bestScore = -1;
      break;

    case 1:
      chunks[i] = new byte[30];
      noSavedGame = true;
      level = 0;
      stage = 0;
      totalScore = 0;
      extraSlots = 0;
      difficulty = 0;
      bonusMultiplier = 0;
      handicap = 0;
      break;
    }
  }

  public void onLoaded(int i)
  {
    switch(i)
    {
    default:
      break;

    case 0:
      menuIndex = GameBase.readInt();
      soundOff = GameBase.readInt();
      break;

    case 1:
      noSavedGame = GameBase.readBoolean();
      level = GameBase.readInt();
      stage = GameBase.readInt();
      totalScore = GameBase.readInt();
      extraSlots = GameBase.readInt();
      difficulty = GameBase.readInt();
      bonusMultiplier = GameBase.readInt();
      handicap = GameBase.readInt();
      break;

    case 2:
      bestScore = GameBase.readInt();
      break;
    }
  }

  public void onStored(int i)
  {
    switch(i)
    {
    default:
      break;

    case 0:
      GameBase.writeInt(menuIndex);
      GameBase.writeInt(soundOff);
      break;

    case 1:
      GameBase.writeBoolean(noSavedGame);
      GameBase.writeInt(level);
      GameBase.writeInt(stage);
      GameBase.writeInt(totalScore);
      GameBase.writeInt(extraSlots);
      GameBase.writeInt(difficulty);
      GameBase.writeInt(bonusMultiplier);
      GameBase.writeInt(handicap);
      break;

    case 2:
      GameBase.writeInt(bestScore);
      break;
    }
  }
}
