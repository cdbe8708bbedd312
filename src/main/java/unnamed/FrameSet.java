package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sheet: frames built from the pieces of one piece set, with hit parts, and the animation tables
 * that SpriteAnimator plays. Offsets and parts are mapped through a transform as Sprite maps its
 * own: bit 4 swaps the axes, bit 2 mirrors x and bit 1 mirrors y.
 */
public class FrameSet {
    public int[] cellStarts;     // per animation: table offset << 16, repeat << 10, length
    public int[] shapeInfo;      // per step: frame << 22, dx << 12, dy << 2, interpolation
    public byte[] shapeKinds;    // per step: priority << 6, duration index
    public char[] durations;    // in ms
    short[][] bounds;            // per frame: left, top, width, height
    short[][] elements;          // per frame: piece, x, y for each element
    short[][] hits;              // per frame: x, y, width, height, id for each part, in id order
    private Sprite[] pieces;

    public void setParts(Sprite[] pieces) {
        this.pieces = pieces;
    }

    public SpriteFrame getFrame(int frame) {
        short[] b = bounds[frame];
        return new SpriteFrame(this, frame, new int[] {b[0], b[1], b[2], b[3]});
    }

    /**
     * The first frame of the animation.
     */
    public SpriteFrame getFirstFrame(int anim) {
        return getFrame(shapeInfo[cellStarts[anim] >>> 16] >>> 22);
    }

    public void paintFrame(Graphics g, int frame, int x, int y, int flags) {
        short[] e = elements[frame];
        for (int i = 0; i < e.length; i += 3) {
            pieces[e[i]].paintAt(g, x + mapX(e[i + 1], e[i + 2], 0, 0, flags), y + mapY(e[i + 1], e[i + 2], 0, 0, flags), flags);
        }
    }

    /**
     * Writes x, y, width, height and id of each part (id < 0), or of the part with that id into
     * out[0..4]; returns how many parts were written.
     */
    public int collectParts(int frame, int flags, int[] out, int id) {
        short[] h = hits[frame];
        int n = 0;
        for (int i = 0; i < h.length; i += 5) {
            if (id < 0 || h[i + 4] == id) {
                boolean swap = (flags & 4) != 0;
                out[n * 5] = mapX(h[i], h[i + 1], h[i + 2], h[i + 3], flags);
                out[n * 5 + 1] = mapY(h[i], h[i + 1], h[i + 2], h[i + 3], flags);
                out[n * 5 + 2] = swap ? h[i + 3] : h[i + 2];
                out[n * 5 + 3] = swap ? h[i + 2] : h[i + 3];
                out[n * 5 + 4] = h[i + 4];
                n++;
                if (id >= 0) {
                    break;
                }
            }
        }
        return n;
    }

    public int getPartCount(int frame) {
        return hits[frame].length / 5;
    }

    // left edge of the box x, y, w, h under flags; a mirrored box puts its far edge at the anchor
    private static int mapX(int x, int y, int w, int h, int flags) {
        if ((flags & 4) != 0) {
            return (flags & 1) == 0 ? y : -(y + h);
        }
        return (flags & 2) == 0 ? x : -(x + w);
    }

    private static int mapY(int x, int y, int w, int h, int flags) {
        if ((flags & 4) != 0) {
            return (flags & 2) == 0 ? x : -(x + w);
        }
        return (flags & 1) == 0 ? y : -(y + h);
    }
}
