package unnamed;

/**
 * The string table (resource 20480), read by PieceStore.loadFrameInfo.
 */
public class FrameInfo {
    private String[] strings;

    FrameInfo(String[] strings) {
        this.strings = strings;
    }

    public String getString(int id) {
        return strings[id];
    }
}
