/*
 * Checks ImageHelp's reading, writing, colour conversion, scaling and drawing on small generated
 * images, plus the grid sizing in Help.whAndGcd. Images come from stripes, and files go under a
 * per-test temporary folder. Pixels are judged with a per-channel tolerance or with dark, because
 * resampled and drawn pixels are not exact.
 */
package shz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageHelpTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An image whose vertical stripes, left to right, have the given colours. */
    private static BufferedImage stripes(int w, int h, Color... colors) {
        // A new TYPE_INT_RGB image is all black, so columns left over by the integer division stay
        // black.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.createGraphics();
        for (int i = 0; i < colors.length; ++i) {
            g.setColor(colors[i]);
            // Stripe i starts at i*w/n and is w/n pixels wide: 20 px with red and blue gives red
            // at 0-9 and blue at 10-19.
            g.fillRect(i * w / colors.length, 0, w / colors.length, h);
        }
        g.dispose();
        return img;
    }

    private static void assertColor(Color expected, BufferedImage img, int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        // Each channel may differ by less than 40, so pixels blended by resampling or conversion
        // still match.
        assertTrue(expected + " at " + x + "," + y + " but " + c, Math.abs(c.getRed() - expected.getRed()) < 40
                && Math.abs(c.getGreen() - expected.getGreen()) < 40 && Math.abs(c.getBlue() - expected.getBlue()) < 40);
    }

    /** Whether any pixel in the w x h box at x, y is dark. */
    private static boolean dark(BufferedImage img, int x, int y, int w, int h) {
        for (int i = x; i < x + w; ++i)
            for (int j = y; j < y + h; ++j)
                if ((img.getRGB(i, j) & 0xff) < 128) return true;
        return false;
    }

    private File write(String path, BufferedImage img) {
        File file = new File(tmp.getRoot(), path);
        // Parent directories are created first because the paths passed here can be nested, such
        // as in/sub/b.png.
        file.getParentFile().mkdirs();
        ImageHelp.write(img, file.getPath());
        return file;
    }

    @Test
    public void writeReadAndConvertFolder() throws IOException {
        BufferedImage img = stripes(20, 10, Color.RED, Color.BLUE);
        File a = write("in/a.png", img);
        write("in/sub/b.png", img);
        BufferedImage back = ImageHelp.read(a.getPath());
        // PNG is lossless, so exact RGB equality holds after the round trip.
        assertEquals(Color.RED.getRGB(), back.getRGB(2, 2));
        assertEquals(Color.BLUE.getRGB(), back.getRGB(18, 8));
        assertEquals(Color.BLUE.getRGB(), ImageHelp.read(Files.readAllBytes(a.toPath())).getRGB(18, 8));
        // write leaves no file open (Linux shows open files under /proc/self/fd).
        File[] fds = new File("/proc/self/fd").listFiles();
        // Where /proc is absent, listFiles returns null and the loop checks nothing. Canonical
        // files resolve each descriptor link to the file it has open.
        for (File fd : fds == null ? new File[0] : fds)
            assertNotEquals(a.getCanonicalFile(), fd.getCanonicalFile());
        // A format that has no writer for the image fails instead of leaving an empty file.
        try {
            // Written to the temporary root, outside in, so the later convert does not pick it up.
            write("alpha.jpg", new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB));
            fail();
        } catch (PRException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("alpha.jpg"));
        }

        // Each file under in is converted to grey and saved at the same relative path under the
        // sibling folder in_out, sub folder included.
        ImageHelp.convert(new File(tmp.getRoot(), "in").getPath(), ImageHelp::toGray);
        for (String out : new String[]{"in_out/a.png", "in_out/sub/b.png"}) {
            BufferedImage gray = ImageHelp.read(new File(tmp.getRoot(), out));
            assertEquals(BufferedImage.TYPE_BYTE_GRAY, gray.getType());
            assertEquals(20, gray.getWidth());
        }
    }

    @Test
    public void colourAndBytes() {
        BufferedImage img = stripes(4, 2, Color.WHITE, Color.BLACK);
        BufferedImage gray = ImageHelp.toGray(img);
        assertEquals(BufferedImage.TYPE_BYTE_GRAY, gray.getType());
        // An image that is already grey comes back as the same instance.
        assertSame(gray, ImageHelp.toGray(gray));
        BufferedImage rgb = ImageHelp.toRgb(img);
        assertEquals(BufferedImage.TYPE_3BYTE_BGR, rgb.getType());
        assertColor(Color.BLACK, rgb, 3, 1);

        byte[] bytes = ImageHelp.toBytes(rgb);
        // Raw bytes are three per pixel, so 4 x 2 pixels give 24.
        assertEquals(4 * 2 * 3, bytes.length);
        assertArrayEquals(bytes, ImageHelp.strToBytes(ImageHelp.toStr(rgb)));
        // A blank string decodes to an empty array.
        assertEquals(0, ImageHelp.strToBytes(" ").length);
    }

    @Test
    public void resizeAndScale() {
        BufferedImage img = stripes(40, 20, Color.RED, Color.BLUE);
        BufferedImage small = ImageHelp.resize(img, 20, 10);
        assertEquals(20, small.getWidth());
        assertEquals(10, small.getHeight());
        // Samples sit away from the stripe boundary at x 10, where resampling blends the two
        // colours.
        assertColor(Color.RED, small, 4, 5);
        assertColor(Color.BLUE, small, 16, 5);

        // A factor of 0.5 halves both sides, turning 40x20 into 20x10.
        BufferedImage half = ImageHelp.scale(img, 0.5);
        assertEquals(20, half.getWidth());
        assertEquals(10, half.getHeight());
        BufferedImage big = ImageHelp.scale(img, 80, 30);
        assertEquals(80, big.getWidth());
        assertEquals(30, big.getHeight());
        // The red and blue halves stay on the left and right after the width doubles and the
        // height grows by half.
        assertColor(Color.RED, big, 10, 15);
        assertColor(Color.BLUE, big, 70, 15);
    }

    @Test
    public void fromStrDrawsInsideTheCanvas() {
        assertTrue(dark(ImageHelp.fromStr("Hello", 200, 50, "Dialog", Font.PLAIN), 0, 0, 200, 50));
        assertTrue(dark(ImageHelp.fromStr("Hello", 200, 50, "Dialog", Font.BOLD, 20, 10, 30), 10, 0, 190, 50));
        BufferedImage red = ImageHelp.fromStr("Hi", 100, 40, Color.YELLOW, Color.RED, Color.BLUE, "Dialog", Font.PLAIN, 20,
                5, 30, 0, 0, 0);
        assertColor(Color.RED, red, 0, 0);
        assertColor(Color.YELLOW, red, 50, 35);
        assertTrue(dark(red, 5, 5, 40, 30));

        // Per-character layout: 20 px columns, at most x = 100 - 40 = 60, so "ABCDE" wraps after D.
        BufferedImage grid = ImageHelp.fromStr("ABCDE", 100, 60, "Dialog", Font.PLAIN, 16, 0, 16, 20, 20, 40);
        // A to D take the cells at x 0, 20, 40 and 60 of the first row, nothing reaches x 80, and
        // E alone occupies the first cell of the second row.
        for (int col = 0; col < 4; ++col) assertTrue("column " + col, dark(grid, col * 20, 0, 20, 20));
        assertFalse(dark(grid, 80, 0, 20, 60));
        assertTrue(dark(grid, 0, 20, 20, 20));
        assertFalse(dark(grid, 20, 20, 20, 20));
    }

    @Test
    public void fromImagesFromASupplier() {
        Iterator<Color> colors = Arrays.asList(Color.RED, Color.GREEN, Color.BLUE).iterator();
        // 20x20 with 4 tiles: cut to 10 px tiles; the supplier's null after three ends drawing.
        BufferedImage img = ImageHelp.fromImages(() -> colors.hasNext() ? stripes(5, 5, colors.next()) : null, 20, 20, 4);
        // Tiles fill left to right, then down, and are checked at the centre of each 10 px tile.
        // The undrawn fourth tile shows the black canvas.
        assertColor(Color.RED, img, 5, 5);
        assertColor(Color.GREEN, img, 15, 5);
        assertColor(Color.BLUE, img, 5, 15);
        assertColor(Color.BLACK, img, 15, 15);

        // 4 tiles of 10 px in 20x10 without cut need two rows: compressed back to 20x10, or kept at 20x20.
        BufferedImage squeezed = ImageHelp.fromImages(() -> stripes(5, 5, Color.RED), 20, 10, 4, false, true);
        assertEquals(10, squeezed.getHeight());
        assertColor(Color.RED, squeezed, 15, 8);
        assertEquals(20, ImageHelp.fromImages(() -> stripes(5, 5, Color.RED), 20, 10, 4, false, false).getHeight());
    }

    @Test
    public void fromImagesFromAFolder() {
        write("tiles/a.png", stripes(6, 6, Color.RED));
        write("tiles/b.png", stripes(6, 6, Color.GREEN));
        write("tiles/c.png", stripes(6, 6, Color.BLUE));
        write("tiles/sub/d.png", stripes(6, 6, Color.WHITE));
        // Placement follows sorted path order a, b, c, sub/d, so the file in the subfolder takes
        // the fourth tile.
        BufferedImage img = ImageHelp.fromImages(new File(tmp.getRoot(), "tiles").getPath(), 20, 20);
        assertColor(Color.RED, img, 5, 5);
        assertColor(Color.GREEN, img, 15, 5);
        assertColor(Color.BLUE, img, 5, 15);
        assertColor(Color.WHITE, img, 15, 15);
    }

    @Test
    public void fromTextDrawsEveryCharacter() throws IOException {
        File folder = tmp.newFolder("text");
        Files.write(new File(folder, "t.txt").toPath(), "hello world\n\tabc".getBytes(StandardCharsets.UTF_8));
        // 13 glyphs with trim, 15 without: both fit 50 px tiles, 6 to a row in 300x200.
        BufferedImage trimmed = ImageHelp.fromText(folder.getPath(), 300, 200, 16, true, true, true,
                Color.WHITE, Color.WHITE, Color.BLACK, "Dialog", 0);
        // With 6 tiles per row, 12 glyphs fill the rows at y 0 and 50, so the 13th sits at x 0, y
        // 100.
        assertGlyphThenUndrawn(trimmed, 0, 100);
        BufferedImage whole = ImageHelp.fromText(folder.getPath(), 300, 200, 16, true, true, false,
                Color.WHITE, Color.WHITE, Color.BLACK, "Dialog", 0);
        // The 15 untrimmed glyphs put three tiles in that row, the last at x 100.
        assertGlyphThenUndrawn(whole, 100, 100);
    }

    /** The 50 px tile at x, y holds a drawn glyph (white ground, dark ink); the next tile is the undrawn black canvas. */
    private static void assertGlyphThenUndrawn(BufferedImage img, int x, int y) {
        assertEquals(Color.WHITE.getRGB(), img.getRGB(x + 1, y + 1));
        assertTrue(dark(img, x, y, 50, 50));
        assertEquals(Color.BLACK.getRGB(), img.getRGB(x + 51, y + 1));
    }

    @Test
    public void fromFileDrawsEachLineWithTabsAsSpaces() throws IOException {
        File tabs = tmp.newFile("tabs.txt"), spaces = tmp.newFile("spaces.txt");
        Files.write(tabs.toPath(), "X\n\tY".getBytes(StandardCharsets.UTF_8));
        Files.write(spaces.toPath(), "X\n    Y".getBytes(StandardCharsets.UTF_8));
        BufferedImage img = ImageHelp.fromFile(tabs.getPath(), 100, 60, "Dialog", Font.PLAIN, 16, 2, 20, 25);
        // The first line must leave ink in the top 25 px band and the second line in the band
        // below it.
        assertTrue(dark(img, 0, 0, 100, 25));
        assertTrue(dark(img, 0, 25, 100, 25));
        BufferedImage expected = ImageHelp.fromFile(spaces.getPath(), 100, 60, "Dialog", Font.PLAIN, 16, 2, 20, 25);
        // Pixel-for-pixel equality with the four-space file shows that the tab was drawn as four
        // spaces.
        for (int x = 0; x < 100; ++x)
            for (int y = 0; y < 60; ++y) assertEquals(expected.getRGB(x, y), img.getRGB(x, y));
    }

    @Test
    public void whAndGcd() {
        // A gcd of 100 gives 3 x 2 = 6 cells, exactly count, so no cut is needed.
        assertArrayEquals(new int[]{300, 200, 100}, Help.whAndGcd(300, 200, 6, 1, true));
        // A count of 0 needs no rows, and the max keeps the height at h.
        assertArrayEquals(new int[]{300, 200, 100}, Help.whAndGcd(300, 200, 0, 1, true));
        // Cut steps down through the common divisors until 13 fit ...
        assertArrayEquals(new int[]{300, 200, 50}, Help.whAndGcd(300, 200, 13, 16, true));
        // ... without cut the rows they need make the height.
        assertArrayEquals(new int[]{300, 500, 100}, Help.whAndGcd(300, 200, 13, 16, false));
        // The side stops at min, and overflows again.
        assertArrayEquals(new int[]{300, 850, 50}, Help.whAndGcd(300, 200, 100, 50, true));
        // min 15 exceeds the gcd of 10, so side is 15 even though it divides neither dimension.
        // The 2 x 1 cells meet count 2, so the height stays 20.
        assertArrayEquals(new int[]{30, 20, 15}, Help.whAndGcd(30, 20, 2, 15, true));
    }
}
