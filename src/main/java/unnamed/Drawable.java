package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What a SceneLayer slot holds: a piece (Sprite), a sheet frame (SpriteFrame) or an animator
 * (SpriteAnimator). getFrameCount tells them apart: 0, 1 and 2.
 */
public abstract class Drawable {

    public abstract int getFrameCount();

    public abstract int getWidth(int flags);

    public abstract int getHeight(int flags);

    public abstract int getPoint(int flags, int[] points, int id);

    public abstract void paintAt(Graphics g, int x, int y, int flags);
}
