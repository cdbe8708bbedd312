/*
 * Describes one image region: where it is drawn relative to a point, which part of the shared
 * image it copies, and a hit box. The flags passed to each getter go straight to
 * Graphics.drawRegion as its transform, so the getters swap x and y when bit 4 is set and mirror
 * an axis for bits 1 and 2 to match what drawRegion draws. setData fills the fields from a packed
 * short array, and loadImages gives a group of sprites one image.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Drawable {

	public short offsetX;
	public short offsetY;

	public short regionWidth;
	public short regionHeight;

	public short hitX;
	public short hitY;
	public short hitWidth;
	public short hitHeight;

	/**
	 * 0 or 1, taken from the top bit of the packed hit width.
	 */
	public byte flipFlags;
	short srcX;
	short srcY;

	private static int keyValue = 55524;

	// lookup tables mapping a transform to the one reached by a quarter turn
	private static byte[] rotateCwTable;
	private static byte[] rotateCcwTable;
	Image image;

	/**
	 * Applies quarter steps by table lookup: positive rotation uses the clockwise table and
	 * negative the other, each built on first use. Only the low two bits of the step count matter,
	 * so rotation 5 gives one step, 4 none and -6 two. value must be 0 to 7.
	 */
	public static int rotate(int value, int rotation) {
		if(rotation > 0) {
			int steps = rotation & 3;
			if(rotateCwTable == null) {
				byte[] table = new byte[8];
				table[0] = 5;
				table[1] = 4;
				table[2] = 7;
				table[3] = 6;
				table[4] = 2;
				table[5] = 3;
				table[7] = 1;
				rotateCwTable = table;
			}
			while(steps > 0) {
				steps--;
				value = rotateCwTable[value];
			}
		} else if(rotation < 0) {
			int steps = -rotation & 3;
			if(rotateCcwTable == null) {
				byte[] table = new byte[8];
				table[0] = 6;
				table[1] = 7;
				table[2] = 4;
				table[3] = 5;
				table[4] = 1;
				table[6] = 3;
				table[7] = 2;
				rotateCcwTable = table;
			}
			while(steps > 0) {
				steps--;
				value = rotateCcwTable[value];
			}
		}
		return value;
	}

	/**
	 * & binds tighter than ^, so only the low two bits of flip toggle flags and bit 4 is kept;
	 * flags 5 with flip 7 gives 5 ^ 3 = 6.
	 */
	public static int applyFlip(int flags, int flip) {
		return flags ^ flip & 3;
	}

	public static boolean isTransposed(int flags) {
		if((flags & 4) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * A mirrored offset is -(offset + size), so the far edge lands where the near edge was:
	 * offsetX -4 and width 16 with flags 2 gives -12.
	 */
	public int getOffsetX(int flags) {
		if((flags & 4) != 0) {
			return (flags & 1) == 0 ? (int) offsetY : -(offsetY + regionHeight);
		}
		return (flags & 2) == 0 ? (int) offsetX : -(offsetX + regionWidth);
	}

	public int getOffsetY(int flags) {
		if((flags & 4) != 0) {
			return (flags & 2) == 0 ? (int) offsetX : -(offsetX + regionWidth);
		}
		return (flags & 1) == 0 ? (int) offsetY : -(offsetY + regionHeight);
	}

	/**
	 * Width and height swap when bit 4 is set.
	 */
	public int getWidth(int flags) {
		return (flags & 4) == 0 ? (int) regionWidth : (int) regionHeight;
	}

	public int getHeight(int flags) {
		return (flags & 4) == 0 ? (int) regionHeight : (int) regionWidth;
	}

	public final int getHitX(int flags) {
		if((flags & 4) != 0) {
			return (flags & 1) == 0 ? offsetY + hitY : -(offsetY + hitY + hitHeight);
		}
		return (flags & 2) == 0 ? offsetX + hitX : -(offsetX + hitX + hitWidth);
	}

	public final int getHitY(int flags) {
		if((flags & 4) != 0) {
			return (flags & 2) == 0 ? offsetX + hitX : -(offsetX + hitX + hitWidth);
		}
		return (flags & 1) == 0 ? offsetY + hitY : -(offsetY + hitY + hitHeight);
	}

	public final int getHitWidth(int flags) {
		return (flags & 4) == 0 ? (int) hitWidth : (int) hitHeight;
	}

	public final int getHitHeight(int flags) {
		return (flags & 4) == 0 ? (int) hitHeight : (int) hitWidth;
	}

	/**
	 * Writes the transformed hit box into points[0..3] and -1 into points[4] and returns 1, or
	 * returns 0 when the box is empty. A points array shorter than 5 still gets 1 back but is left
	 * untouched.
	 */
	public int getPoint(int flags, int[] points, int index) {
		int valid = hitWidth > 0 && hitHeight > 0 ? 1 : 0;
		if(valid == 1 && points.length >= 5) {
			points[0] = getHitX(flags);
			points[1] = getHitY(flags);
			points[2] = getHitWidth(flags);
			points[3] = getHitHeight(flags);
			points[4] = -1;
		}
		return valid;
	}

	public int getPartCount() {
		return hitWidth > 0 && hitHeight > 0 ? 1 : 0;
	}

	public int getFrameCount() {
		return 0;
	}

	/**
	 * Anchor 20 is TOP | LEFT, so drawX, drawY is the top-left corner after the offset; empty
	 * regions are not drawn.
	 */
	public void paintAt(Graphics graphics, int x, int y, int flags) {
		int drawX = x + getOffsetX(flags);
		int drawY = y + getOffsetY(flags);
		short regionWidth = this.regionWidth;
		short regionHeight = this.regionHeight;
		short srcX = this.srcX;
		short srcY = this.srcY;
		if(regionWidth > 0 && regionHeight > 0) {
			graphics.drawRegion(image, srcX, srcY, regionWidth, regionHeight,
					flags, drawX, drawY, 20);
		}
	}

	/**
	 * Loads the image once for index and data and gives the same Image object to every sprite in
	 * the array.
	 */
	static void loadImages(Sprite[] sprites, int index, byte[] data,
			DataInputStream stream) {
		Image image = PieceStore.loadImage(index, data);
		for(int i = 0; i < sprites.length; i++) {
			sprites[i].image = image;
		}
	}

	/**
	 * Unpacks ten shorts in order: offsets, source position, region size, hit position, hit size.
	 * data[8] = -32758 gives hitWidth 10 and flipFlags 1.
	 */
	void setData(short[] data) {
		offsetX = data[0];
		offsetY = data[1];
		srcX = data[2];
		srcY = data[3];
		regionWidth = data[4];
		regionHeight = data[5];
		hitX = data[6];
		hitY = data[7];
		// the top bit of the hit width carries the flip flag
		hitWidth = (short) (data[8] & 32767);
		hitHeight = data[9];
		// The former top bit alone, so flipFlags is 0 or 1.
		flipFlags = (byte) ((data[8] >> 15) & 1);
	}

	Sprite() {
	}
}
