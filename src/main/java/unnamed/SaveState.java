package unnamed;

public class SaveState extends ResourceLoader
{
  public static int lastLevel;
  public static int unlockedLevel;
  public static boolean musicOn;
  public static int stars;
  public static int coins;
  public static int lives;
  public static int hintCount;
  public static int moves;
  public static int timeLeft;
  public static int score;
  public static int selectedSlot;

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
      chunks[i] = new byte[8];
      lastLevel = 0;
      unlockedLevel = 1;
      break;

    case 2:
      chunks[i] = new byte[4];
      selectedSlot = -1;
      break;

    case 1:
      chunks[i] = new byte[30];
      musicOn = true;
      stars = 0;
      coins = 0;
      lives = 0;
      hintCount = 0;
      moves = 0;
      timeLeft = 0;
      score = 0;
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
      lastLevel = GameBase.readInt();
      unlockedLevel = GameBase.readInt();
      break;

    case 1:
      musicOn = GameBase.readBoolean();
      stars = GameBase.readInt();
      coins = GameBase.readInt();
      lives = GameBase.readInt();
      hintCount = GameBase.readInt();
      moves = GameBase.readInt();
      timeLeft = GameBase.readInt();
      score = GameBase.readInt();
      break;

    case 2:
      selectedSlot = GameBase.readInt();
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
      GameBase.writeInt(lastLevel);
      GameBase.writeInt(unlockedLevel);
      break;

    case 1:
      GameBase.writeBoolean(musicOn);
      GameBase.writeInt(stars);
      GameBase.writeInt(coins);
      GameBase.writeInt(lives);
      GameBase.writeInt(hintCount);
      GameBase.writeInt(moves);
      GameBase.writeInt(timeLeft);
      GameBase.writeInt(score);
      break;

    case 2:
      GameBase.writeInt(selectedSlot);
      break;
    }
  }
}
