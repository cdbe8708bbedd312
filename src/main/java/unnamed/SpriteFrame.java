/*
 * One frame of a FrameSet, holding its index and bounding box. Bounds are reported under transform
 * flags, while painting and part lookup are passed to the owning sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteFrame extends Drawable {
    private final FrameSet sheet;

    private final short index;

    public final short left;
    public final short top;
    public final short width;
    public final short height;

    SpriteFrame(FrameSet sheet, int frameIndex, int[] bounds) {
        this.sheet = sheet;
        index = (short)frameIndex;
        left = (short)bounds[0];
        top = (short)bounds[1];
        width = (short)bounds[2];
        height = (short)bounds[3];
    }

    // bit 4 swaps the axes, bits 1 and 2 mirror them
    public int getLeftFor(int flags) {
        if ((flags & 4) != 0) {
            // Example: with bit 4 and bit 1 set, top 2 and height 8 give -10.
            return (flags & 1) == 0 ? top : -(top + height);
        }

        // Example: flags 2 with left 3 and width 10 give -13.
        return (flags & 2) == 0 ? left : -(left + width);
    }

    public int getTopFor(int flags) {
        if ((flags & 4) != 0) {
            return (flags & 2) == 0 ? left : -(left + width);
        }

        return (flags & 1) == 0 ? top : -(top + height);
    }

    public int getWidth(int flags) {
        return (flags & 4) == 0 ? width : height;
    }

    public int getHeight(int flags) {
        return (flags & 4) == 0 ? height : width;
    }

    public void paintAt(Graphics g, int x, int y, int flags) {
        sheet.paintFrame(g, index, x, y, flags);
    }

    public int getPoint(int flags, int[] out, int id) {
        return sheet.collectParts(index, flags, out, id);
    }

    public int getCount() {
        // A negative index means the frame has no parts.
        return index < 0 ? 0 : sheet.getPartCount(index);
    }

    public int getFrameCount() {
        return 1;
    }
}
