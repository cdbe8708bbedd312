package unnamed;

public class TileCache {
    private Engine engine;
    public TileBatch batch;
    public FrameData frameCache;

    public static TileCache instance = null;

    private int[] loadedKeys;
    private int currentId;
    private int lastKey;
    private Tile[][] tileGrid;

    public static int[] tileIds;

    public TileCache() {
        engine = Engine.getInstance();
        batch = new TileBatch();
    }

    public static TileCache getInstance() {
        if (instance == null) {
            instance = new TileCache();
        }

        return instance;
    }

    /**
     * Copies the ids, so later changes to the caller's array have no effect. The loaded tiles are
     * dropped, so the next draw of each slot loads its new id.
     */
    public void setIds(int[] ids) {
        loadedKeys = null;
        tileGrid = null;
        tileIds = new int[ids.length];

        for (int i = 0; i < ids.length; i++) {
            tileIds[i] = ids[i];
        }
    }

    public void draw(int pos) {
        batch.begin(5);

        if (tileGrid == null || tileGrid[pos] == null) {
            load(pos);
        }

        // The batch is only rebound when a different key was drawn last.
        if (lastKey != loadedKeys[pos]) {
            lastKey = loadedKeys[pos];
            batch.setTiles(tileGrid[pos]);
        }

        return;
    }

    public void load(int idx) {
        if (tileIds != null) {
            // Both arrays are sized from tileIds on the first load after setIds.
            if (loadedKeys == null) {
                loadedKeys = new int[tileIds.length];
            }

            if (tileGrid == null) {
                tileGrid = new Tile[tileIds.length][];
            }

            // Tiles are reloaded only when the slot's key changed.
            if (loadedKeys[idx] != tileIds[idx]) {
                // The old tiles are released before loading, so both sets are not held at once.
                tileGrid[idx] = null;
                loadedKeys[idx] = tileIds[idx];
                tileGrid[idx] = Resources.loadTiles(loadedKeys[idx]);
                Resources.collect();
            }
        }
    }

    public void setCurrent(int id) {
        currentId = id;
        frameCache = Resources.loadFrameData(currentId);
        Resources.collect();
    }
}
