/*
 * Holds the game's persistent settings, saved run and best score as static fields split across
 * three record slots. For each slot, onMissing gives a fresh buffer and default values, onLoaded
 * reads the fields, and onStored writes them. Because the fields are static, every part of the
 * game sees the same values.
 */
package unnamed;

public class SaveData extends ResourceLoader {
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
  
  public SaveData() {
    setChunkCount(3);
    loadAll();
  }
  
  public void onMissing(int slot) {
    switch (slot) {
      case 0:
        chunks[slot] = new byte[8];
        menuIndex = 0;
        soundOff = 1;
        break;
      case 1:
        chunks[slot] = new byte[30];
        // A missing run record defaults to no saved game, with every counter at zero.
        noSavedGame = true;
        level = 0;
        stage = 0;
        totalScore = 0;
        extraSlots = 0;
        difficulty = 0;
        bonusMultiplier = 0;
        handicap = 0;
        break;
      case 2:
        chunks[slot] = new byte[4];
        // -1 means no best score is stored yet.
        bestScore = -1;
        break;
    } 
  }
  
  public void onLoaded(int slot) {
    switch (slot) {
      // Fields are read in exactly the order onStored writes them, so adding or reordering a field
      // means changing both methods together.
      case 0:
        menuIndex = Game.readInt();
        soundOff = Game.readInt();
        break;
      case 1:
        noSavedGame = Game.readBoolean();
        level = Game.readInt();
        stage = Game.readInt();
        totalScore = Game.readInt();
        extraSlots = Game.readInt();
        difficulty = Game.readInt();
        bonusMultiplier = Game.readInt();
        handicap = Game.readInt();
        break;
      case 2:
        bestScore = Game.readInt();
        break;
    } 
  }
  
  public void onStored(int slot) {
    switch (slot) {
      case 0:
        Game.writeInt(menuIndex);
        Game.writeInt(soundOff);
        break;
      case 1:
        Game.writeBoolean(noSavedGame);
        Game.writeInt(level);
        Game.writeInt(stage);
        Game.writeInt(totalScore);
        Game.writeInt(extraSlots);
        Game.writeInt(difficulty);
        Game.writeInt(bonusMultiplier);
        Game.writeInt(handicap);
        break;
      case 2:
        Game.writeInt(bestScore);
        break;
    } 
  }
}
