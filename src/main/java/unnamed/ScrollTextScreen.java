/*
 * Menu subclass that draws its items in a rotated frame, with an animated cursor on the selected
 * item and a static sprite frame for each other item. setAnimation loads the sprite set and resets
 * the view, and rebuildView marks the view dirty so draw renders the items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollTextScreen extends Menu {
    private SpriteAnimation cursorAnim;

    public void setAnimation(int i) {
        super.setAnimation(i);
        int[] cells = new int[5];
        frameLayout.getRect(0, cells, 1);
        this.ready = true;
        // The resources are reloaded and the cursor recreated only when the target id has changed;
        // otherwise the loaded set is reused.
        if (this.currentId != this.targetId) {
            this.currentId = this.targetId;
            Resources.load(this.currentId, this.targetKey);
            this.listHead = Resources.getListHead();
            this.currentIndex = Resources.getCurrentIndex();
            this.currentImage = Resources.sets[this.currentIndex].getFrame(9);
            this.cursorAnim = new SpriteAnimation();
            this.cursorAnim.setSprite(Resources.sets[this.currentIndex]);
            this.cursorAnim.setFrameDelay(5);
            this.cursorAnim.setSequence(3);
        }
        // Size, selection and scroll are reset on every call, even when nothing is reloaded.
        setSize(this.currentImage.getWidth(0), this.currentImage.getHeight(0));
        this.topIndex = 0;
        this.selectedItem = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.pendingItem = 0;
    }

    public void rebuildView() {
        this.dirty = true;
        setSize(this.currentImage.getWidth(0), this.currentImage.getHeight(0));
    }

    public void releaseCursor() {
        if (this.cursorAnim != null) {
            this.cursorAnim.advance(Engine.frameDelta);
        }
    }

    public void draw(Graphics graphics) {
        super.draw(graphics);
        if (this.dirty) {
            this.renderer.setLayer(0);
            int[][] cells = new int[this.itemCount][5];
            for (int i = 0; i < this.itemCount; i++) {
                if (i < this.itemCount) {
                    // Item i uses layout rect i+3. On drawing, x and y are swapped with x = 176 -
                    // y; for example, a rect at y 50 draws at x 126.
                    frameLayout.getRect(0, cells[i], i + 3);
                    cells[i][0] = cells[i][0] + this.offsetX;
                    cells[i][1] = cells[i][1] + this.offsetY;
                    if (i == this.selectedItem) {
                        if (this.cursorAnim.getSequence() != i) {
                            this.cursorAnim.setSequence(i);
                        }
                        this.cursorAnim.setX(176 - cells[i][1]);
                        this.cursorAnim.setY(cells[i][0]);
                        this.cursorAnim.paint(graphics);
                    } else {
                        Resources.sets[this.currentIndex].getFrame(3 + (i * 4)).drawAt(graphics, 176 - cells[i][1], cells[i][0], 5);
                    }
                }
            }
        }
    }
}
