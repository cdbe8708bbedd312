/*
 * Loads pieces, sheets, animations and strings by numeric id through TileBank, SceneLayer and
 * FrameCache, and checks the results by painting onto 176x220 images, reading single pixels and
 * comparing slot indexes and reference counts. The game is started once so the strings and font
 * ids are loaded, then stopped so its thread no longer touches TileBank, and a fresh TileBank is
 * built. TileBank's static tables and BaseScreen.frameDelta are shared by all tests, so tests that
 * depend on empty slots construct TileBank again first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resources: pieces, sheets, animations and text loaded by id from the game's data
 * files, through TileBank, SceneLayer and FrameCache as the screens use them.
 */
public class ResourcesTest {

    /** Sheet ids the code asks for, each with its piece set (sheet k of a file pairs with k + n). */
    static final int[][] SHEETS = {
        {3072, 3078, 7}, {4096, 4102, 7}, {6144, 6149, 6}, {7168, 7179, 15}, {7181, 7182, 15}, {8192, 8200, 9}};

    @BeforeClass
    public static void host() throws Exception {
        // GameApp.initAssets has loaded the strings and set the font ids; the game is stopped so
        // that its thread leaves TileBank to this test, which sets it up again as Engine does
        Host.start();
        Host.stop();
        new TileBank();
    }

    /**
     * Masks off the alpha byte, so pixels compare as plain RGB: 0 for black, 0xFFFFFF for white.
     */
    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void aSheetIsDrawnWhereItsPartsLieOnTheTurnedScreen() {
        SceneLayer layer = new SceneLayer();
        layer.allocate(1);
        layer.addSprite(4104, 4097, 27, 110, 88);
        int[] part = new int[10];
        // One part is written; its bounds are x, y, width and height in field coordinates.
        assertEquals(1, layer.fillPieceBounds(0, part, 1));
        assertEquals(1, part[4]);
        // the slot offset moves only the part written
        assertEquals(0, part[5]);
        // The turned field is 220 wide and 176 tall, so the part must lie strictly inside those
        // sizes.
        assertTrue(part[0] > 0 && part[0] + part[2] < 220 && part[1] > 0 && part[1] + part[3] < 176);
        Image img = Image.createImage(176, 220);
        Graphics g = img.getGraphics();
        // Black first, so any pixel the layer draws differs from 0 and the untouched corner stays
        // 0.
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        layer.paint(g);
        // field (x, y) is screen (176 - y, x)
        assertTrue(pixel(img, 176 - (part[1] + part[3] / 2), part[0] + part[2] / 2) != 0);
        assertEquals(0, pixel(img, 2, 2));
    }

    @Test
    public void aFiniteAnimationEndsAndTheLayerMovesOnToTheNext() {
        SceneLayer layer = new SceneLayer();
        layer.allocate(1);
        layer.addAnimatedSprite(7196, 7181, 0, 0, 0);
        // 100 ms leaves the finite animation on frame 0; a step of 10000 ms ends it, so the layer
        // moves to the next animation (frame 1), whose repeat count is -1.
        BaseScreen.frameDelta = 100;
        layer.onShow();
        assertEquals(0, layer.getPieceFrame(0));
        BaseScreen.frameDelta = 10000;
        layer.onShow();
        assertEquals(1, layer.getPieceFrame(0));
        assertEquals(-1, layer.sprites[0].getRepeatCount());
    }

    @Test
    public void aSequenceStepEndsOnceWhenItsAnimationEnds() {
        SceneLayer layer = new SceneLayer();
        layer.allocate(1);
        layer.addAnimatedSprite(7196, 7181, 0, 0, 0);
        // A one-step sequence of frame 0 lasting 60000 ms; the 10000 ms step ends the animation
        // first, and the step must advance exactly once, to position 1.
        layer.seqFrames[0] = new int[] {0};
        layer.seqDurations[0] = new int[] {60000};
        BaseScreen.frameDelta = 10000;
        layer.onShow();
        assertEquals(1, layer.seqPos[0]);
    }

    @Test
    public void anAnimatedSlotMeasuresTheAnimationItNowPlays() {
        SceneLayer layer = new SceneLayer();
        layer.allocate(1);
        layer.addAnimatedSprite(6150, 6144, 0, 0, 0);
        // The width follows the animation now playing: 6 for animation 0 and 12 after switching to
        // animation 1.
        assertEquals(6, layer.getPieceWidth(0));
        layer.setPieceFrame(0, 1);
        assertEquals(12, layer.getPieceWidth(0));
    }

    @Test
    public void paintingAClippedSlotKeepsTheBoundsACallerHolds() {
        SceneLayer layer = new SceneLayer();
        layer.allocate(1);
        layer.addSprite(4104, 4097, 27, 110, 88);
        layer.setClipRect(0, new int[] {0, 0, 220, 176});
        // The caller keeps this array; painting with a clip set must not change the values it
        // holds.
        int[] bounds = layer.getPieceBounds(0);
        int x = bounds[0];
        layer.paint(Image.createImage(176, 220).getGraphics());
        assertEquals(x, bounds[0]);
    }

    @Test
    public void hidingALayerReleasesOnlyTheSlotsItFilled() {
        // A fresh bank so slot indexes start empty; the hidden layer has slots allocated but
        // filled none, and hiding it must not free the sheet the kept layer uses.
        new TileBank();
        SceneLayer kept = new SceneLayer();
        kept.allocate(1);
        kept.addSprite(4104, 4097, 27, 0, 0);
        SceneLayer hidden = new SceneLayer();
        hidden.allocate(2);
        hidden.onHide();
        assertNotNull(TileBank.sheets[kept.sheetIndex[0]]);
    }

    @Test
    public void aFullTurnLeavesATransformAsItIs() {
        // Four quarter turns in either direction return the same transform, here 3.
        assertEquals(3, Sprite.rotate(3, 4));
        assertEquals(3, Sprite.rotate(3, -4));
    }

    @Test
    public void thePieceFlipBitReadsAsOne() {
        Sprite piece = new Sprite();
        // 0x8005 sets the top bit of the short, its sign bit; the flag must still read as 1.
        piece.setData(new short[] {0, 0, 0, 0, 0, 0, 0, 0, (short) 0x8005, 0});
        assertEquals(1, piece.flipFlags);
    }

    @Test
    public void stringsAndTheGlyphFontComeThroughFrameCache() {
        FrameCache cache = FrameCache.getInstance();
        assertEquals("Yes", cache.frameInfo.getString(27));
        // Each of the four font slots, once drawn, has a glyph font.
        for (int slot = 0; slot < 4; slot++) {
            cache.drawFrame(slot);
            assertNotNull(cache.renderer.getGlyphs());
        }
        int w = cache.renderer.stringWidth("Yes");
        assertTrue(w > 0 && w < 40);
        Image img = Image.createImage(176, 220);
        Graphics g = img.getGraphics();
        // A new mutable image is white, so any non-white pixel in the strip checked shows that
        // text was drawn.
        cache.renderer.drawString(g, "Yes", 100, 100, 20);
        boolean drawn = false;
        for (int x = 80; x < 100; x++) {
            drawn |= pixel(img, x, 103) != 0xFFFFFF;
        }
        assertTrue(drawn);
    }

    @Test
    public void everySheetPaintsEachFrameAndPlaysEachAnimation() {
        Image img = Image.createImage(176, 220);
        for (int[] range : SHEETS) {
            for (int id = range[0]; id <= range[1]; id++) {
                // The first id is the piece set, paired with the sheet id plus the file's offset
                // from SHEETS; for example sheet 4097 pairs with 4097 + 7 = 4104.
                TileBank.acquire(id + range[2], id);
                FrameSet set = TileBank.sheets[TileBank.getLastSheet()];
                for (int f = 0; f < set.bounds.length; f++) {
                    set.getFrame(f).paintAt(img.getGraphics(), 88, 110, 5);
                }
                for (int a = 0; a < set.cellStarts.length; a++) {
                    SpriteAnimator anim = new SpriteAnimator();
                    anim.setMap(set);
                    anim.setFrame(a);
                    // 30000 ms is long enough to end a finite animation, which the assertion below
                    // then allows only where a next animation follows.
                    anim.advanceFrame(30000);
                    anim.paint(img.getGraphics());
                    // SceneLayer goes on to the next animation when one ends
                    assertTrue(anim.getRepeatCount() != 0 || a + 1 < set.cellStarts.length);
                }
            }
        }
    }

    @Test
    public void tileBankSharesALoadAndLoadsAgainOnceReleased() {
        // A fresh bank; the second acquire of the same ids shares the first load, so two releases
        // are needed: after the first the sheet is still held, after the second its slot is null
        // and a new acquire loads it into a different piece slot.
        new TileBank();
        TileBank.acquire(4104, 4097);
        int piece = TileBank.getLastPiece();
        int sheet = TileBank.getLastSheet();
        FrameSet set = TileBank.sheets[sheet];
        TileBank.acquire(4104, 4097);
        assertEquals(piece, TileBank.getLastPiece());
        assertSame(set, TileBank.sheets[TileBank.getLastSheet()]);
        TileBank.release(piece, sheet);
        assertSame(set, TileBank.sheets[sheet]);
        TileBank.release(piece, sheet);
        assertNull(TileBank.sheets[sheet]);
        TileBank.acquire(4104, 4097);
        assertFalse(piece == TileBank.getLastPiece());
        assertNotNull(TileBank.sheets[TileBank.getLastSheet()]);
    }

    @Test
    public void aSheetLoadedAfterItsPieceSetIsSharedToo() {
        new TileBank();
        // -1 loads the piece set alone; the sheet acquired later must still be shared by the next
        // acquire.
        TileBank.acquire(4104, -1);
        TileBank.acquire(4104, 4097);
        int sheet = TileBank.getLastSheet();
        TileBank.acquire(4104, 4097);
        assertEquals(sheet, TileBank.getLastSheet());
    }

    @Test
    public void tileBankLoadsAgainAfterReset() {
        TileBank.acquire(4104, 4097);
        // After reset the bank must load the sheet again and return a slot that holds it.
        TileBank.reset();
        TileBank.acquire(4104, 4097);
        assertNotNull(TileBank.sheets[TileBank.getLastSheet()]);
    }

    @Test
    public void aWalkerStartedAfterAnotherIsCancelledTakesAFreeSlot() {
        int[] points = new int[20];
        // Four targets of five ints each, the first int of each set to 0, 40, 80 and 120.
        for (int i = 0; i < 4; i++) {
            points[i * 5] = i * 40;
        }
        Walker.initTargets(points);
        Walker.initSources(new int[5]);
        Walker[] w = {new Walker(), new Walker(), new Walker()};
        w[0].start(0);
        w[1].start(0);
        // The cancelled walker frees its slot, so the third takes a free one and two are active;
        // after 500 ms the two active walkers must have moved to different offsets.
        w[1].cancel();
        w[2].start(0);
        assertEquals(2, Walker.getActiveCount());
        BaseScreen.frameDelta = 500;
        w[0].onShow();
        w[2].onShow();
        assertFalse(w[0].offsets[0][0] == w[2].offsets[0][0]);
    }

    @Test
    public void fontIdZeroMeansThePlatformFont() {
        // setFrameIds replaces this static array, so it is saved here and put back in the finally
        // block for the other tests.
        int[] ids = FrameCache.frameIds;
        FrameCache cache = new FrameCache();
        try {
            // Font id 0 draws with the platform font: no glyphs, but a positive height.
            cache.setFrameIds(new int[] {0});
            cache.drawFrame(0);
            assertNull(cache.renderer.getGlyphs());
            assertTrue(cache.renderer.getHeight() > 0);
        } finally {
            FrameCache.frameIds = ids;
        }
    }

    @Test
    public void newFontIdsAreLoadedOnTheNextDraw() {
        int[] ids = FrameCache.frameIds;
        FrameCache cache = new FrameCache();
        try {
            // New ids take effect on the next draw: slot 0 now holds id 0 and has no glyphs, slot
            // 1 holds 2048 and has them.
            cache.setFrameIds(new int[] {2048});
            cache.drawFrame(0);
            cache.setFrameIds(new int[] {0, 2048});
            cache.drawFrame(0);
            assertNull(cache.renderer.getGlyphs());
            cache.drawFrame(1);
            assertNotNull(cache.renderer.getGlyphs());
        } finally {
            FrameCache.frameIds = ids;
        }
    }

    @Test
    public void aNewGlyphMapHoldsNothing() {
        assertNull(new IntKeyMap().get(65));
    }

    @Test
    public void aMissingResourceNamesItsId() {
        try {
            // Id 1 is no resource; the trailing space in the expected text keeps an id such as 10
            // from matching.
            PieceStore.loadPieces(1);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().indexOf("resource 1 ") >= 0);
        }
    }
}
