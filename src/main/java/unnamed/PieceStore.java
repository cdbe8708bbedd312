package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's data by resource id, one file each under /d/ (made by tools/MakeData.java):
 * piece sets (also the glyph fonts), sheets and the string table.
 */
public class PieceStore {

    /**
     * Piece set: a count, ten shorts per piece in Sprite.setData order, then the PNG that every
     * piece cuts its region from.
     */
    public static Sprite[] loadPieces(int id) {
        DataInputStream in = open(id);
        try {
            Sprite[] sprites = new Sprite[in.readShort()];
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = new Sprite();
                sprites[i].setData(readShorts(in, 10));
            }
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            Sprite.loadImages(sprites, id, png, in);
            return sprites;
        } catch (IOException e) {
            throw new RuntimeException("resource " + id + ": " + e);
        } finally {
            close(in);
        }
    }

    /**
     * Sheet: per frame its bounds, its elements (piece, x, y) and its parts (x, y, w, h, id); then
     * the animation, step and duration tables.
     */
    public static FrameSet loadSheet(int id) {
        DataInputStream in = open(id);
        try {
            FrameSet set = new FrameSet();
            int frames = in.readShort();
            set.bounds = new short[frames][];
            set.elements = new short[frames][];
            set.hits = new short[frames][];
            for (int i = 0; i < frames; i++) {
                set.bounds[i] = readShorts(in, 4);
                set.elements[i] = readShorts(in, in.readShort() * 3);
                set.hits[i] = readShorts(in, in.readShort() * 5);
            }
            set.cellStarts = new int[in.readShort()];
            for (int i = 0; i < set.cellStarts.length; i++) {
                set.cellStarts[i] = in.readInt();
            }
            set.shapeInfo = new int[in.readShort()];
            set.shapeKinds = new byte[set.shapeInfo.length];
            for (int i = 0; i < set.shapeInfo.length; i++) {
                set.shapeInfo[i] = in.readInt();
            }
            in.readFully(set.shapeKinds);
            set.durations = new char[in.readShort()];
            for (int i = 0; i < set.durations.length; i++) {
                set.durations[i] = in.readChar();
            }
            return set;
        } catch (IOException e) {
            throw new RuntimeException("resource " + id + ": " + e);
        } finally {
            close(in);
        }
    }

    /**
     * String table: a count, then each string as written by DataOutputStream.writeUTF.
     */
    public static FrameInfo loadFrameInfo(int id) {
        DataInputStream in = open(id);
        try {
            String[] strings = new String[in.readShort()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = in.readUTF();
            }
            return new FrameInfo(strings);
        } catch (IOException e) {
            throw new RuntimeException("resource " + id + ": " + e);
        } finally {
            close(in);
        }
    }

    /**
     * index is the id of the piece set; each set has one PNG, so it picks nothing here.
     */
    static Image loadImage(int index, byte[] data) {
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Called after each load; nothing stays open between loads, so only the garbage is collected.
     */
    public static void flush() {
        System.gc();
    }

    /**
     * Nothing is cached here; TileBank and FrameCache hold what was loaded.
     */
    public static void release() {
    }

    private static DataInputStream open(int id) {
        InputStream in = PieceStore.class.getResourceAsStream("/d/" + id);
        if (in == null) {
            throw new RuntimeException("resource " + id + " missing");
        }
        return new DataInputStream(in);
    }

    private static short[] readShorts(DataInputStream in, int n) throws IOException {
        short[] data = new short[n];
        for (int i = 0; i < n; i++) {
            data[i] = in.readShort();
        }
        return data;
    }

    private static void close(DataInputStream in) {
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
