/*
 * Lazily loads one sprite set per slot from PieceStore, keyed by the ids in the static frameIds
 * array, and hands a slot's set to the shared GlyphFont only when its id differs from the one last
 * handed over. setFrameIds must come before drawFrame, since loadFrame builds the per-slot arrays
 * only once ids exist. loadStrings separately fills frameInfo for an index.
 */
package unnamed;

public class FrameCache {

    public static FrameCache instance = null;
    public static int[] frameIds;
    private Engine engine;
    /**
     * Id currently held by each slot; new arrays start zero-filled, so a slot whose id is 0 counts
     * as already loaded.
     */
    private int[] loadedIds;
    public GlyphFont renderer;
    /**
     * Id of the set last given to the renderer, so two slots with the same id do not trigger a
     * second setGlyphs.
     */
    private int lastId;
    private int currentId;
    private Sprite[][] frames;
    public FrameInfo frameInfo;

    public FrameCache() {
        this.engine = Engine.getInstance();
        this.renderer = new GlyphFont();
    }

    public static FrameCache getInstance() {
        if (instance == null) {
            instance = new FrameCache();
        }
        return instance;
    }

    /**
     * Copies the ids, so later changes to the caller's array have no effect. The loaded sets are
     * dropped, so the next draw of each slot loads its new id.
     */
    public void setFrameIds(int[] p_ids) {
        loadedIds = null;
        frames = null;
        frameIds = new int[p_ids.length];
        for (int i = 0; i < p_ids.length; i++) {
            frameIds[i] = p_ids[i];
        }
    }

    public void drawFrame(int p_index) {
        renderer.setAlignment(5);
        if (frames == null || frames[p_index] == null) {
            loadFrame(p_index);
        }
        if (lastId != loadedIds[p_index]) {
            lastId = loadedIds[p_index];
            renderer.setGlyphs(frames[p_index]);
        }
    }

    public void loadFrame(int p_index) {
        if (frameIds != null) {
            if (loadedIds == null) {
                loadedIds = new int[frameIds.length];
            }
            if (frames == null) {
                frames = new Sprite[frameIds.length][];
            }
            if (loadedIds[p_index] != frameIds[p_index]) {
                frames[p_index] = null;
                loadedIds[p_index] = frameIds[p_index];
                frames[p_index] = PieceStore.loadPieces(loadedIds[p_index]);
                PieceStore.flush();
            }
        }
    }

    public void loadStrings(int p_index) {
        currentId = p_index;
        frameInfo = PieceStore.loadFrameInfo(currentId);
        PieceStore.flush();
    }
}
