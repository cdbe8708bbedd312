import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder data files, one per resource id, into src/main/resources/d/ in
 * the form unnamed.PieceStore reads: piece sets of flat boxes, sheets whose frames are laid out
 * on the 220x176 field, a glyph font rendered from DejaVu Sans, the string table and silent MIDI
 * tracks. Run from the repository root:
 *   javac -d /tmp/makedata tools/MakeData.java && java -cp /tmp/makedata MakeData
 */
public class MakeData {
    static File dir = new File("src/main/resources/d");

    public static void main(String[] args) throws Exception {
        dir.mkdirs();
        strings();
        font(2048, "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", 9);
        for (int id = 21504; id <= 21506; id++) {
            midi(id);
        }
        sheets();
    }

    // ---- sheets and piece sets ------------------------------------------------------------

    /** A frame: the boxes drawn (x, y, w, h from the anchor) and the hit parts, in id order. */
    static class Frame {
        int[][] boxes;
        int[][] parts;

        Frame(int[][] boxes, int[][] parts) {
            this.boxes = boxes;
            this.parts = parts;
        }
    }

    static class Sheet {
        int id, pieceId, rgb;
        int[] frameRgb;                                 // colours of the first frames, if set
        List<Frame> frames = new ArrayList<Frame>();
        List<int[]> anims = new ArrayList<int[]>();   // repeat, then frame, dx, ms, slide per step
        List<int[]> pieces = new ArrayList<int[]>();  // offset x, y, w, h, rgb

        Sheet(int id, int pieceId, int rgb) {
            this.id = id;
            this.pieceId = pieceId;
            this.rgb = rgb;
        }

        /** Sets frame i; frames below i that were never set get a 20x20 box. */
        Sheet f(int i, int[][] boxes, int[][] parts) {
            while (frames.size() <= i) {
                frames.add(null);
            }
            frames.set(i, new Frame(boxes, parts));
            return this;
        }

        /** Frame i: its boxes are its parts too. */
        Sheet f(int i, int[]... boxes) {
            return f(i, boxes, boxes);
        }

        /** Animation i: repeat (-1 loops), each step ms long, showing the frames given. */
        Sheet a(int i, int repeat, int ms, int... frameList) {
            int[] spec = new int[1 + frameList.length * 4];
            spec[0] = repeat;
            for (int k = 0; k < frameList.length; k++) {
                spec[1 + k * 4] = frameList[k];
                spec[3 + k * 4] = ms;
            }
            return anim(i, spec);
        }

        /** Animation i, looping: one step that slides dx every ms. */
        Sheet move(int i, int ms, int dx, int frame) {
            return anim(i, new int[] {-1, frame, dx, ms, 1});
        }

        /**
         * Animation i, looping: slides dx over ms, then steps back at once, so that the sprite
         * stays in place while each frame it moves forward tells the speed (the belt).
         */
        Sheet slide(int i, int ms, int dx, int frame) {
            return anim(i, new int[] {-1, frame, 0, ms, 1, frame, dx, 1, 0, frame, 0, 1, 0});
        }

        Sheet anim(int i, int[] spec) {
            while (anims.size() <= i) {
                anims.add(null);
            }
            anims.set(i, spec);
            return this;
        }
    }

    static List<Sheet> all = new ArrayList<Sheet>();

    static Sheet sheet(int id, int pieceId, int rgb) {
        Sheet s = new Sheet(id, pieceId, rgb);
        all.add(s);
        return s;
    }

    /** A box centred on the anchor. */
    static int[] box(int w, int h) {
        return new int[] {-w / 2, -h / 2, w, h};
    }

    /** A box given in field coordinates, for a frame anchored at the field centre (110, 88). */
    static int[] at(int x, int y, int w, int h) {
        return new int[] {x - 110, y - 88, w, h};
    }

    static int[] rel(int x, int y, int w, int h) {
        return new int[] {x, y, w, h};
    }

    static int[][] list(int[]... r) {
        return r;
    }

    /** n boxes of w x h in a row from x, y, gap apart. */
    static int[][] row(int n, int x, int y, int w, int h, int gap) {
        int[][] r = new int[n][];
        for (int i = 0; i < n; i++) {
            r[i] = new int[] {x + i * (w + gap), y, w, h};
        }
        return r;
    }

    /** n boxes of w x h in a column from x, y, gap apart. */
    static int[][] column(int n, int x, int y, int w, int h, int gap) {
        int[][] r = new int[n][];
        for (int i = 0; i < n; i++) {
            r[i] = new int[] {x, y + i * (h + gap), w, h};
        }
        return r;
    }

    /** Boxes given in field coordinates, as at does for one. */
    static int[][] at(int[][] r) {
        for (int[] b : r) {
            b[0] -= 110;
            b[1] -= 88;
        }
        return r;
    }

    static int[][] join(int[][]... lists) {
        List<int[]> r = new ArrayList<int[]>();
        for (int[][] l : lists) {
            for (int[] b : l) {
                r.add(b);
            }
        }
        return r.toArray(new int[0][]);
    }

    /** The same box n times: a frame whose every part id answers with the whole box. */
    static int[][] times(int n, int[] b) {
        int[][] r = new int[n][];
        for (int i = 0; i < n; i++) {
            r[i] = b;
        }
        return r;
    }

    static int shade(int rgb, int k) {
        int f = 100 - (k % 4) * 18;
        return ((rgb >> 16 & 255) * f / 100) << 16 | ((rgb >> 8 & 255) * f / 100) << 8 | (rgb & 255) * f / 100;
    }

    static void sheets() throws Exception {
        define();
        for (Sheet s : all) {
            if (s.id < 0) {
                writePieces(s.pieceId, s.pieces);
            } else {
                writeSheet(s);
            }
        }
    }

    static void writeSheet(Sheet s) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(s.frames.size());
        for (int i = 0; i < s.frames.size(); i++) {
            Frame f = s.frames.get(i);
            if (f == null) {
                int[][] b = {box(20, 20)};
                f = new Frame(b, times(11, b[0]));
            }
            int l = 0, t = 0, r = 0, btm = 0;
            boolean first = true;
            for (int[] b : join(f.boxes, f.parts)) {
                l = first ? b[0] : Math.min(l, b[0]);
                t = first ? b[1] : Math.min(t, b[1]);
                r = first ? b[0] + b[2] : Math.max(r, b[0] + b[2]);
                btm = first ? b[1] + b[3] : Math.max(btm, b[1] + b[3]);
                first = false;
            }
            out.writeShort(l);
            out.writeShort(t);
            out.writeShort(r - l);
            out.writeShort(btm - t);
            out.writeShort(f.boxes.length);
            for (int k = 0; k < f.boxes.length; k++) {
                int[] b = f.boxes[k];
                int rgb = s.frameRgb != null && i < s.frameRgb.length ? shade(s.frameRgb[i], k) : shade(s.rgb, k + i);
                out.writeShort(piece(s, b[2], b[3], rgb));
                out.writeShort(b[0]);
                out.writeShort(b[1]);
            }
            out.writeShort(f.parts.length);
            for (int k = 0; k < f.parts.length; k++) {
                int[] b = f.parts[k];
                out.writeShort(b[0]);
                out.writeShort(b[1]);
                out.writeShort(b[2]);
                out.writeShort(b[3]);
                out.writeShort(k);
            }
        }
        // animations: every step takes the duration of its animation; a finite animation must
        // have a next one, which SceneLayer moves on to when it ends
        List<Integer> durations = new ArrayList<Integer>();
        List<int[]> steps = new ArrayList<int[]>();
        out.writeShort(s.anims.size());
        for (int i = 0; i < s.anims.size(); i++) {
            int[] a = s.anims.get(i);
            if (a == null) {
                a = new int[] {-1, Math.min(i, s.frames.size() - 1), 0, 200, 0};
            }
            int n = (a.length - 1) / 4;
            out.writeInt(steps.size() << 16 | (a[0] & 0x3F) << 10 | n);
            for (int k = 1; k < a.length; k += 4) {
                if (!durations.contains(a[k + 2])) {
                    durations.add(a[k + 2]);
                }
                steps.add(new int[] {a[k] << 22 | (a[k + 1] & 0x3FF) << 12 | a[k + 3], durations.indexOf(a[k + 2])});
            }
        }
        out.writeShort(steps.size());
        for (int[] st : steps) {
            out.writeInt(st[0]);
        }
        for (int[] st : steps) {
            out.writeByte(st[1]);
        }
        out.writeShort(durations.size());
        for (int d : durations) {
            out.writeChar(d);
        }
        write(s.id, bytes.toByteArray());
        writePieces(s.pieceId, s.pieces);
    }

    /** Index of the piece of that size and colour, added when new. */
    static int piece(Sheet s, int w, int h, int rgb) {
        for (int i = 0; i < s.pieces.size(); i++) {
            int[] p = s.pieces.get(i);
            if (p[0] == 0 && p[1] == 0 && p[2] == w && p[3] == h && p[4] == rgb) {
                return i;
            }
        }
        s.pieces.add(new int[] {0, 0, w, h, rgb});
        return s.pieces.size() - 1;
    }

    /** Boxes packed into rows of an image at most 256 wide; each gets a darker 1px border. */
    static void writePieces(int id, List<int[]> pieces) throws Exception {
        int[][] src = new int[pieces.size()][2];
        int x = 0, y = 0, rowH = 0, width = 1;
        for (int i = 0; i < pieces.size(); i++) {
            int[] p = pieces.get(i);
            if (x + p[2] > 256 && x > 0) {
                x = 0;
                y += rowH;
                rowH = 0;
            }
            src[i][0] = x;
            src[i][1] = y;
            x += p[2];
            rowH = Math.max(rowH, p[3]);
            width = Math.max(width, x);
        }
        BufferedImage img = new BufferedImage(width, Math.max(1, y + rowH), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        short[][] data = new short[pieces.size()][];
        for (int i = 0; i < pieces.size(); i++) {
            int[] p = pieces.get(i);
            g.setColor(new Color(shade(p[4], 2)));
            g.fillRect(src[i][0], src[i][1], p[2], p[3]);
            g.setColor(new Color(p[4]));
            g.fillRect(src[i][0] + 1, src[i][1] + 1, p[2] - 2, p[3] - 2);
            data[i] = new short[] {(short) p[0], (short) p[1], (short) src[i][0], (short) src[i][1],
                (short) p[2], (short) p[3], 0, 0, (short) p[2], (short) p[3]};
        }
        writePieceSet(id, data, img);
    }

    static void writePieceSet(int id, short[][] data, BufferedImage img) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(data.length);
        for (short[] d : data) {
            for (short v : d) {
                out.writeShort(v);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        out.writeInt(png.size());
        out.write(png.toByteArray());
        write(id, bytes.toByteArray());
    }

    static void write(int id, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, "" + id));
        out.write(data);
        out.close();
    }

    // ---- font -----------------------------------------------------------------------------

    /**
     * Printable ASCII drawn white with a dark outline, one cell per character in a strip. Entries
     * 0, 1, 2 and 6 carry the line height, the baseline, the advance of a missing character and a
     * non-zero flag (widths are summed advances), as GlyphFont reads them.
     */
    static void font(int id, String file, int size) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(file)).deriveFont((float) size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        int height = fm.getAscent() + fm.getDescent() + 2;
        int n = 127 - 32;
        int[] xs = new int[n + 1];
        for (int i = 0; i < n; i++) {
            xs[i + 1] = xs[i] + fm.charWidth((char) (32 + i)) + 2;
        }
        BufferedImage img = new BufferedImage(xs[n], height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        short[][] data = new short[n][];
        for (int i = 0; i < n; i++) {
            String c = "" + (char) (32 + i);
            g.setColor(new Color(0x202020));
            for (int d = 0; d < 9; d++) {
                g.drawString(c, xs[i] + d % 3, fm.getAscent() + d / 3);
            }
            g.setColor(Color.WHITE);
            g.drawString(c, xs[i] + 1, fm.getAscent() + 1);
            int advance = xs[i + 1] - xs[i] - 1;
            data[i] = new short[] {0, 0, (short) xs[i], 0, (short) (xs[i + 1] - xs[i]), (short) height,
                (short) (32 + i), 0, (short) advance, 0};
        }
        data[0][9] = (short) height;
        data[1][9] = (short) (fm.getAscent() + 1);
        data[2][9] = (short) fm.charWidth(' ');
        data[6][9] = 1;
        writePieceSet(id, data, img);
    }

    // ---- strings and sound ----------------------------------------------------------------

    static void strings() throws Exception {
        // ids the code does not use stay empty, and so does 0: the shop draws it where it then
        // draws the price, and the exit question where its No button is
        String[] s = new String[75];
        for (int i = 0; i < s.length; i++) {
            s[i] = "";
        }
        s[1] = "Mode";
        s[8] = "No";
        s[10] = "Paused";
        s[11] = "Resume";
        s[17] = "Back";
        s[19] = "Results";
        s[20] = "Quit the game?";
        s[21] = "New game";
        s[23] = "Continue";
        s[25] = "About";
        s[27] = "Yes";
        s[28] = "Quit";
        s[30] = "Options";
        s[31] = "Sound";
        s[32] = "Cook the orders and serve them in time.";
        s[33] = "Version ";
        s[38] = "Tutorial";
        s[39] = "Exit";
        s[41] = "Loading...";
        s[44] = "Thank you for playing.";
        s[45] = "Level";
        s[46] = "Earned";
        s[47] = "Lost";
        s[48] = "Target";
        s[49] = "Recipes";
        s[50] = "Upgrades";
        s[51] = "Lv";
        s[52] = "Max";
        s[53] = "Income";
        s[54] = "Wider belt: more places to load a dish.";
        s[55] = "Stronger boost for waiting guests.";
        s[56] = "Faster refill of empty bins.";
        s[57] = "More bins, recipes and bigger orders.";
        s[58] = "Ingredients";
        s[59] = "Dish";
        s[60] = "Pays";
        s[61] = "Records";
        s[62] = "Money";
        s[63] = "Welcome to the kitchen! ";
        s[64] = "A guest is waiting. The bubble shows the dish.";
        s[65] = "Dishes are made from the ingredients in the bins.";
        s[66] = "Press 3 and 2 to take two ingredients.";
        s[67] = "Press 0 to put the dish on the belt.";
        s[68] = "The belt carries the dish to the guest.";
        s[69] = "An empty bin costs money, then it refills.";
        s[70] = "The bins are full again.";
        s[71] = "Earn the target before the time runs out.";
        s[72] = "You finished the last round!";
        s[73] = "New record!";
        s[74] = "Out of money. Game over.";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(s.length);
        for (String t : s) {
            out.writeUTF(t);
        }
        write(20480, bytes.toByteArray());
    }

    /**
     * A MIDI file of one track that only rests for a beat. SoundPlayer plays sound n from 21504 + n:
     * the music (0) and the two effects the game selects (1 and 2).
     */
    static void midi(int id) throws Exception {
        byte[] data = {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 1, (byte) 0xE0,
            'M', 'T', 'r', 'k', 0, 0, 0, 5, (byte) 0x83, 0x60, (byte) 0xFF, 0x2F, 0};
        write(id, data);
    }

    // ---- what each sheet holds ------------------------------------------------------------

    static final int MENU = 0x6688CC, GAME = 0xCC8844, UI = 0x88AA66;

    static void define() {
        // loading screen: piece 0 of 4106 is the tile HudOverlay repeats, frame 0 of 4099 the panel
        Sheet hud = sheet(4099, 4106, UI);
        hud.pieces.add(new int[] {0, 0, 44, 44, 0x334455});
        hud.f(0, at(20, 16, 180, 110));
        Sheet logo = sheet(-1, 2050, MENU);
        logo.pieces.add(new int[] {-70, 4, 140, 32, 0xDDAA33});

        // title menu (MenuScreen): three pages side by side at x 110, 330 and 550. 3075 the
        // background; 3076 the list's highlight (0) and the panel under it (2, 3); 4096 its
        // ends; 8192 the wall (0, 3; the menu's items stand at its lower edge) and, in the game,
        // the floor (1, 2); 3077 an item (0) and the icons of the last page (1 to 5); 3074 the
        // icons of the first page; 4100 the marker under the chosen item
        sheet(3075, 3082, 0x223355).f(0, at(0, 0, 220, 176));
        sheet(3076, 3083, MENU).f(0, rel(0, 0, 180, 14)).f(2, box(220, 72)).f(3, box(220, 72));
        sheet(4096, 4103, MENU).f(0, rel(0, -20, 12, 40)).f(1, rel(0, -20, 12, 40));
        sheet(8192, 8201, GAME).f(0, at(0, 0, 220, 40)).f(1, at(0, 96, 220, 80))
            .f(2, at(0, 96, 220, 80)).f(3, at(0, 0, 220, 40));
        // the belt: WheelSprite plays animation extraSlots and takes the distance it moves
        // forward in a frame as its speed (about 25 a second); the menu lays frame 0 end to end
        Sheet belt = sheet(8200, 8209, 0x777777).f(0, rel(-110, -8, 220, 16));
        for (int i = 0; i < 5; i++) {
            belt.slide(i, 240, 6, 0);
        }
        Sheet items = sheet(3077, 3084, MENU).f(0, box(40, 28));
        for (int i = 1; i <= 5; i++) {
            items.f(i, box(28, 20));
        }
        Sheet icons = sheet(3074, 3081, 0x66AACC);
        for (int i = 0; i < 5; i++) {
            icons.f(i, box(28, 20));
        }
        // the sound question: yes green, no red
        sheet(3073, 3080, 0).f(0, box(28, 20)).f(1, box(28, 20)).frameRgb = new int[] {0x44BB44, 0xCC4444};
        sheet(4100, 4107, 0xFFFFFF).f(0, rel(-20, 15, 40, 4)).f(1, rel(-20, 15, 40, 4)).a(1, -1, 300, 0, 1);
        // panels: frame 25 a menu page (part 0 its header); 0 and 28 dialogs (part 0 title, 1
        // text, 3 the button); 26 the exit question (parts 0 and 1 its buttons, 3 and 4 too); 8,
        // 9 and 10 the shop pages (results; the upgrades: rows, labels, header; one upgrade:
        // icon, price, text, two buttons, level, money); 11 the tutorial box, on the right half
        // (the tutorial shows the left half of the field only); 27 the message box; 3 and 7
        // button marks, 4 and 5 lit ones; 20 to 24 the upgrades
        int[][] dialog = list(at(30, 24, 160, 14), at(30, 42, 160, 76), at(30, 42, 160, 76), at(30, 124, 160, 18));
        int[][] ask = list(at(50, 90, 56, 18), at(114, 90, 56, 18), at(114, 90, 56, 18), at(50, 90, 56, 18),
            at(114, 90, 56, 18));
        int[][] mark = {rel(2, 5, 8, 8)};
        int[][] shopRows = join(at(column(4, 12, 38, 196, 26, 4)), at(column(4, 60, 44, 140, 14, 16)),
            list(at(12, 20, 196, 14), at(12, 160, 196, 10)));
        Sheet panels = sheet(4097, 4104, UI)
            .f(25, list(at(10, 40, 200, 104)), list(at(20, 44, 180, 14)))
            .f(0, list(at(20, 18, 180, 130)), dialog).f(28, list(at(20, 18, 180, 130)), dialog)
            .f(26, list(at(40, 60, 140, 56)), ask)
            .f(3, mark).f(7, mark).f(4, mark).f(5, mark).f(9, rel(0, 0, 60, 18)).f(6, mark)
            .f(11, list(at(112, 2, 106, 172)), list(at(116, 6, 98, 14), at(116, 6, 98, 164)))
            .f(27, list(at(30, 50, 160, 76)), list(at(30, 50, 160, 76), at(36, 56, 148, 64)))
            .f(8, list(at(4, 16, 212, 156)), join(list(at(10, 20, 200, 14)), at(column(4, 10, 40, 200, 22, 4))))
            .f(9, join(list(at(4, 16, 212, 156)), at(column(4, 12, 38, 196, 26, 4))), shopRows)
            .f(10, list(at(4, 16, 212, 156)), list(at(10, 22, 40, 40), at(60, 22, 150, 14), at(60, 40, 150, 76),
                at(20, 122, 70, 18), at(130, 122, 70, 18), at(10, 66, 48, 14), at(10, 150, 200, 14)))
            .f(12, rel(0, 0, 70, 18)).f(13, rel(0, 0, 70, 18)).f(15, rel(4, 4, 12, 10)).f(19, rel(4, 4, 12, 10));
        for (int i = 20; i <= 24; i++) {
            panels.f(i, rel(0, 0, 40, 40));
        }
        panels.a(0, -1, 300, 4).a(1, -1, 300, 5).a(2, -1, 300, 6).a(3, -1, 300, 4).a(4, -1, 300, 12).a(5, -1, 300, 13);
        Sheet marks = sheet(3072, 3079, 0xAACCEE).f(3, mark).f(7, mark).f(9, rel(0, 0, 60, 18)).f(4, mark);
        for (int i = 0; i < 4; i++) {
            marks.a(i, -1, 300, 4);
        }
        // pause list (ListPanel): frame 0 is the highlight bar
        sheet(4098, 4105, UI).f(0, rel(0, 0, 90, 14));

        // recipe book and pause pages (MainMenu), each half of the field a page, the right one
        // mirrored: frame 0 places two rows a page (parts 0 and 1) and the page arrow (part 2);
        // 1 and 2 are recipe rows (four ingredients, the pay, the dish), 3 an empty one; 8 the
        // book's first page (its header, the legend under the example row, A to C); 5 its other
        // pages; 7 and 6 the pause pages (title and three results; title and the list); 10 and
        // 11 the arrow, off and on
        int[][] page = list(at(4, 16, 104, 156));
        int[][] row = join(row(4, 0, 0, 18, 18, 2), list(rel(0, 22, 74, 14), rel(78, 10, 18, 18)));
        Sheet book = sheet(3078, 3085, 0xBB99DD)
            .f(0, page, list(at(8, 40, 96, 38), at(8, 100, 96, 38), at(8, 156, 16, 10)))
            .f(1, list(rel(0, 0, 96, 38)), row).f(2, list(rel(0, 0, 96, 38)), row).f(3, list(), list(rel(0, 0, 60, 18)))
            .f(8, page, join(list(at(8, 20, 96, 14)), at(column(3, 8, 84, 96, 14, 0)), list(at(8, 126, 96, 14), at(8, 140, 96, 14)),
                at(row(3, 8, 140, 28, 14, 6))))
            .f(5, page, page)
            .f(7, list(), join(list(at(8, 20, 96, 14)), at(column(3, 8, 44, 96, 28, 4))))
            .f(6, list(at(4, 16, 212, 156)), list(at(8, 20, 96, 14), at(8, 40, 96, 100)))
            .f(9, rel(0, 0, 60, 18)).f(4, rel(0, 0, 60, 18)).f(10, rel(0, 0, 16, 10)).f(11, rel(0, 0, 16, 10));
        book.a(0, -1, 300, 10).a(1, -1, 300, 11).a(2, -1, 300, 11).a(3, -1, 300, 11);

        // game field: HUD at the top, guests along y 14 to 76, the belt at y 80 to 96, the
        // kitchen below: assembly spots at the left, nine bins in three columns, the boost button
        sheet(8195, 8204, 0x997755).f(0, at(0, 0, 220, 80)).f(1, at(0, 0, 220, 80));
        sheet(8194, 8203, 0x555566).f(0, at(0, 0, 110, 176));
        sheet(4102, 4109, UI).f(0, list(rel(-80, 1, 160, 11)), list(rel(-78, 3, 156, 7)));
        sheet(8193, 8202, UI).f(0, list(rel(-30, -16, 60, 14)), list(rel(-26, -16, 56, 14)));
        Sheet corner = sheet(4101, 4108, 0x99BBFF);
        for (int i = 0; i <= 6; i++) {
            corner.f(i, rel(-22, -14, 22, 14));
        }
        for (int i = 0; i < 4; i++) {
            corner.a(i, -1, 300, i);
        }
        sheet(8198, 8207, 0x44CC44).f(0, box(10, 10)).f(1, box(10, 10)).a(0, -1, 300, 0).a(1, -1, 300, 1);
        int[][] spots = list(rel(-24, -72, 22, 22), rel(2, -72, 22, 22), rel(-24, -46, 22, 22), rel(2, -46, 22, 22),
            rel(-28, -76, 56, 56));
        sheet(8197, 8206, 0xAA7744).f(0, list(rel(-28, -76, 56, 56)), spots).f(1, list(rel(-28, -76, 56, 56)), spots)
            .a(0, -1, 300, 0).a(1, -1, 300, 1);
        int[][] bins = new int[11][];
        int[][] counts = new int[9][];
        for (int i = 0; i < 9; i++) {
            bins[i] = at(64 + i / 3 * 24, 98 + i % 3 * 24, 22, 22);
            counts[i] = at(64 + i / 3 * 24, 107 + i % 3 * 24, 22, 13);
        }
        bins[9] = at(64, 98, 70, 70);
        bins[10] = at(64, 98, 70, 70);
        Sheet shelf = sheet(8196, 8205, 0xCCAA66).f(9, list(), counts);
        for (int n = 0; n <= 8; n++) {
            int[][] drawn = new int[n + 1][];
            System.arraycopy(bins, 0, drawn, 0, n + 1);
            shelf.f(n, drawn, bins);
        }
        // refills: an even animation runs once, faster for higher upgrades, then the next, odd,
        // one shows the bin full
        Sheet refill = sheet(7181, 7196, 0x446688).f(0, list(), list(rel(0, 0, 22, 22))).f(1, rel(0, 0, 22, 22));
        for (int i = 0; i < 10; i += 2) {
            refill.a(i, 1, 4000 - i * 350, 1).a(i + 1, -1, 300, 0);
        }
        // boost button: animations 0 to 3 run once each while it charges, 4 is ready
        int[] rows = {6145, 6146, 6147, 6148, 6149};
        for (int k = 0; k < 5; k++) {
            Sheet b = sheet(rows[k], rows[k] + 6, 0x3366AA + k * 0x220000);
            for (int i = 0; i <= 4; i++) {
                b.f(i, box(34, 34));
                b.a(i, i < 4 ? 1 : -1, 2500, i);
            }
        }
        Sheet pips = sheet(6144, 6150, 0xEEEE88);
        for (int i = 0; i <= 5; i++) {
            pips.f(i, rel(-17, 18, 6 * (i + 1), 4)).a(i, -1, 300, i);
        }
        pips.f(6, rel(-17, -22, 34, 3)).a(6, -1, 300, 6);

        // guests (SlotScreen): frame 0 of 7169 is a cell 24 wide anchored at its left edge:
        // part 0 where the guest stands, 1 the bubble, 2 the plate, 3 the whole cell
        sheet(7169, 7184, GAME).f(0, list(), list(rel(0, -46, 20, 34), rel(0, -74, 24, 22), rel(20, -44, 4, 30),
            rel(0, -74, 24, 66)));
        // a guest of each kind: animation 0 none, 2 arriving, 1 to 4 its mood while it waits, 6 eating
        for (int k = 0; k < 9; k++) {
            Sheet g = sheet(7170 + k, 7185 + k, 0x884422 + k * 0x081408).f(0, list(), list(rel(-7, -26, 14, 26)));
            for (int i = 0; i <= 6; i++) {
                g.f(i, rel(-7, -26, 14, 26)).a(i, -1, 300, i);
            }
        }
        // the patience gauge (SlotScreen fills its part 0 with two rects): 0 hidden, 1 shown
        sheet(7179, 7194, 0xEEEEEE).f(0, list(), list(rel(0, 0, 4, 30))).f(1, rel(0, 0, 4, 30));
        // the bubble: animations 0 to 3 the guest's mood, 4 none (closed)
        Sheet bubble = sheet(7168, 7183, 0xFFFFFF).f(4, list(), list(rel(0, 0, 24, 22))).a(4, -1, 300, 4);
        for (int i = 0; i < 4; i++) {
            bubble.f(i, rel(0, 0, 24, 22)).a(i, -1, 300, i);
        }
        // dishes: frame 0 none, n + 1 dish n (22 the dish of no recipe); animation 5 waits, 7
        // shows the dish being made and ends on 8, 6 carries it left to the belt
        Sheet dish = sheet(8199, 8208, 0xDD6655).f(0, list(), list(box(16, 16)));
        for (int i = 1; i <= 23; i++) {
            dish.f(i, box(16, 16));
        }
        dish.a(5, -1, 300, 0).a(7, 1, 500, 0).a(8, -1, 300, 0).move(6, 100, -12, 0);
        // ingredients flying to the spots (Walker) and in the book: frames 0 to 8, 9 none
        Sheet food = sheet(7182, 7197, 0x77BB55).f(9, list(), list(box(14, 14)));
        for (int i = 0; i < 9; i++) {
            food.f(i, box(14, 14));
        }
    }
}
