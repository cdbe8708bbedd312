/*
 * Text panel that, after loading a layout, takes a tile sheet's frame 9 as overlay and uses its
 * size as the panel shift. It paints the layout's items, drawing the cursor item with an animated
 * arrow and the rest with static sheet frames. loadLayout must run before paint, since it creates
 * the animator. onShow advances the animator by the frame delta, and paint draws items only once
 * onTick has set held.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PreviewScreen extends TextPanel {
    private SpriteAnimator m_arrowAnim;

    public void loadLayout(int p_resource) {
        super.loadLayout(p_resource);
        int t_bbox[] = new int[5];
        image.getPoint(0, t_bbox, 1);
        hasLayout = true;

        // The sheet, overlay and animator are rebuilt only when anchorX differs from the piece
        // already loaded.
        if (loadedPiece != anchorX) {
            loadedPiece = anchorX;
            TileBank.acquire(loadedPiece, anchorY);
          
			overlayBank = TileBank.getLastPiece();
            overlaySlot = TileBank.getLastSheet();
            
			overlay = TileBank.sheets[overlaySlot].getFrame(9);

            m_arrowAnim = new SpriteAnimator();
            m_arrowAnim.setMap(TileBank.sheets[overlaySlot]);
            m_arrowAnim.setFlags(5);
            m_arrowAnim.setFrame(3);
        }
        setShift(overlay.getWidth(0), overlay.getHeight(0));
        top = 0;
        cursor = 0;
        drawX = 0;
        drawY = 0;
        frameTick = 0;
    }

    public void onTick() {
        held = true;
        setShift(overlay.getWidth(0), overlay.getHeight(0));
    }

    public void onShow() {
        if (m_arrowAnim != null) {
            m_arrowAnim.advanceFrame(BaseScreen.frameDelta);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        if (held) {
            assets.drawFrame(0);
            int t_points[][] = new int[itemCount][5];
            for (int i = 0; i < itemCount; i++) {
                if (i < itemCount) {
                    // Item i takes layout point i + 3, shifted by the panel origin.
                    image.getPoint(0, t_points[i], i + 3);
                    t_points[i][0] += originX;
                    t_points[i][1] += originY;
                    // items are drawn rotated: the layout's y runs along the screen's x axis
                    if (i == cursor) {
                        if (m_arrowAnim.getFrameIndex() != i) {
                            m_arrowAnim.setFrame(i);
                        }
                        m_arrowAnim.setPosX(176 - t_points[i][1]);
                        m_arrowAnim.setPosY(t_points[i][0]);
                        m_arrowAnim.paint(g);
                    } else {
                        // Each item other than the cursor uses sheet frame 3 + 4i, e.g. frame 7
                        // for item 1, while the arrow animator uses frame i.
                        SpriteFrame frame = TileBank.sheets[overlaySlot].getFrame(3 + i * 4);
                        frame.paintAt(g, 176 - t_points[i][1], t_points[i][0], 5);
                    }
                }
            }
        }
    }
}
