package unnamed;

public class SaveData extends ResourceLoader {
  public static int savedLevel;
  public static int savedLives;
  public static boolean soundOn;
  public static int score;
  public static int highScore;
  public static int time;
  public static int coins;
  public static int bombs;
  public static int keyCount;
  public static int shots;
  public static int checksum;
  
  /**
   * Three chunks are loaded. onMissing supplies the buffer size and defaults for any chunk that is
   * absent.
   */
  public SaveData() {
    setChunkCount(3);
    loadAll();
  }
  
  public void onMissing(int slot) {
    switch (slot) {
      case 0:
        // Buffer sizes must hold what onStored writes: two ints here, a boolean and seven ints in
        // chunk 1, one int in chunk 2.
        chunks[slot] = new byte[8];
        savedLevel = 0;
        savedLives = 1;
        break;
      case 1:
        chunks[slot] = new byte[30];
        soundOn = true;
        score = 0;
        highScore = 0;
        time = 0;
        coins = 0;
        bombs = 0;
        keyCount = 0;
        shots = 0;
        break;
      case 2:
        chunks[slot] = new byte[4];
        // -1 is the default checksum when no stored value exists.
        checksum = -1;
        break;
    } 
  }
  
  public void onLoaded(int slot) {
    // Reads must match onStored field for field and in the same order. A new field needs both
    // methods and the onMissing buffer size changed.
    switch (slot) {
      case 0:
        savedLevel = Game.readInt();
        savedLives = Game.readInt();
        break;
      case 1:
        soundOn = Game.readBoolean();
        score = Game.readInt();
        highScore = Game.readInt();
        time = Game.readInt();
        coins = Game.readInt();
        bombs = Game.readInt();
        keyCount = Game.readInt();
        shots = Game.readInt();
        break;
      case 2:
        checksum = Game.readInt();
        break;
    } 
  }
  
  public void onStored(int slot) {
    switch (slot) {
      case 0:
        Game.writeInt(savedLevel);
        Game.writeInt(savedLives);
        break;
      case 1:
        Game.writeBoolean(soundOn);
        Game.writeInt(score);
        Game.writeInt(highScore);
        Game.writeInt(time);
        Game.writeInt(coins);
        Game.writeInt(bombs);
        Game.writeInt(keyCount);
        Game.writeInt(shots);
        break;
      case 2:
        Game.writeInt(checksum);
        break;
    } 
  }
}
