/*
 * Static image helpers built on ImageIO and Java2D: they load, save, convert color, export raw
 * pixels as bytes or Base64, scale, and render text or tiles into new pictures. IOException is
 * wrapped in PRException, so callers only see unchecked failures. The folder builders walk the
 * folder twice through FileHelp.consumer, first to count items and then to draw them. They size
 * the canvas from Help.whAndGcd, whose result the code reads as width, height and square tile
 * side, and may resize it back to the requested size.
 */
package shz;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import shz.msg.ServerFailureMsg;

public final class ImageHelp {
  /**
   * Throwing here blocks instantiation even through reflection; every member is static.
   */
  private ImageHelp() { throw new IllegalStateException(); }

  /**
   * The stream is closed in finally whether decoding succeeds or fails, so the caller must not
   * reuse it. ImageIO.read returns null when no registered reader accepts the data.
   */
  public static BufferedImage read(InputStream is) {
    try {
      return ImageIO.read(is);
    } catch (IOException e) {
      throw PRException.of(e);
    } finally {
      IOHelp.close(is);
    }
  }
  public static BufferedImage read(File file) {
    try {
      return ImageIO.read(file);
    } catch (IOException e) {
      throw PRException.of(e);
    }
  }
  public static BufferedImage read(String path) { return read(FileHelp.findFile(path)); }
  public static BufferedImage read(byte[] bytes) { return read(new ByteArrayInputStream(bytes)); }
  public static void write(BufferedImage img, String path) {
    try (OutputStream os = IOHelp.getBos(path)) {
      // The format name is the text after the last dot in path; a path with no dot passes the
      // whole path as the format. With no writer for that format and image it fails.
      ServerFailureMsg.requireNon(!ImageIO.write(img, path.substring(path.lastIndexOf(".") + 1), os), "写出图片失败:[%s]", path);
    } catch (IOException e) {
      throw PRException.of(e);
    }
  }
  /**
   * mkdirs returns false when the directory already exists, hence the exists check; if it can be
   * neither made nor found, that file is skipped without error.
   */
  public static void convert(String folder, Function<BufferedImage, BufferedImage> convert) {
    FileHelp.consumer(folder, (s, d) -> {
      if (d.mkdirs() || d.exists())
        write(convert.apply(read(IOHelp.getBis(s))), new File(d, s.getName()).getAbsolutePath());
    });
  }
  /**
   * When the type already matches, the same object is returned, not a copy; otherwise the image is
   * filtered through the color space into a fresh image of the target type.
   */
  public static BufferedImage convert(
      BufferedImage img, int colorSpace, int type) {
    if (img.getType() == type)
      return img;
    return new ColorConvertOp(ColorSpace.getInstance(colorSpace), null)
        .filter(img, new BufferedImage(img.getWidth(), img.getHeight(), type));
  }
  public static BufferedImage toRgb(BufferedImage img) {
    return convert(img, ColorSpace.CS_sRGB, BufferedImage.TYPE_3BYTE_BGR);
  }
  public static BufferedImage toGray(BufferedImage img) {
    return convert(img, ColorSpace.CS_GRAY, BufferedImage.TYPE_BYTE_GRAY);
  }
  /**
   * The cast holds only for byte-based rasters such as those from toRgb and toGray; an int-based
   * image like TYPE_INT_RGB throws ClassCastException. The result is raw samples with no width,
   * height or format.
   */
  public static byte[] toBytes(BufferedImage img) {
    return (byte[])img.getData()
        .getDataElements(0, 0, img.getWidth(), img.getHeight(), null);
  }
  public static String toStr(BufferedImage img) {
    return Base64.getEncoder().encodeToString(toBytes(img));
  }
  public static byte[] strToBytes(String str) {
    if (Validator.isBlank(str)) return ArrayConstant.EMPTY_BYTE_ARRAY;
    byte[] r = Base64.getDecoder().decode(str);
    for (int i = 0; i < r.length; ++i)
      if (r[i]<0) r[i] += 256;
    return r;
  }

  /**
   * The target is built from a compatible raster and the same color model, so layout and alpha
   * handling are kept; w and h are the exact output size, and the aspect ratio is not preserved.
   */
  public static BufferedImage resize(BufferedImage img, int w, int h) {
    ColorModel cm = img.getColorModel();
    BufferedImage temp = new BufferedImage(cm, img.getRaster()
        .createCompatibleWritableRaster(w, h),
        cm.isAlphaPremultiplied(), null);
    Graphics g = temp.createGraphics();
    try { g.drawImage(img.getScaledInstance(w, h, BufferedImage.SCALE_SMOOTH), 0, 0, null); } finally { if(g!=null) g.dispose(); }
    return temp;
  }
  /**
   * A null destination lets AffineTransformOp allocate an image sized to the transformed bounds;
   * null hints mean nearest-neighbor interpolation.
   */
  public static BufferedImage scale(BufferedImage image, double sx, double sy) {
    return new AffineTransformOp(
        AffineTransform.getScaleInstance(sx, sy),
        null).filter(image, null);
  }
  public static BufferedImage scale(BufferedImage image, double ratio) {
    return scale(image, ratio, ratio);
  }
  /**
   * The factors are computed in double because int division would give 0 for 200/400. Example: a
   * 400x400 image with w=200 and h=100 gives sx=0.5 and sy=0.25.
   */
  public static BufferedImage scale(BufferedImage image, int w, int h) {
    return scale(image, w*1.0/image.getWidth(), h*1.0/image.getHeight());
  }

  /**
   * The border is drawn at w-1 by h-1 so the one-pixel outline stays inside the image, and stry is
   * a text baseline. With both gaps nonzero, each char gets its own cell. Otherwise the whole
   * string is drawn once, moved one pixel right and up when a border exists.
   */
  public static BufferedImage fromStr(String str,
      int w, int h,
      Color backc, Color bordc, Color fontc, String fontname, int fontstyle, int fontsize,
      int strx, int stry, int gapx, int gapy, int rightlimit) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.createGraphics();
    try {
      g.setColor(backc);
      g.fillRect(0, 0, w, h);
      if (bordc != null) {
        g.setColor(bordc);
        g.drawRect(0, 0, w-1, h-1);
      }
      g.setColor(fontc);
      g.setFont(new Font(fontname, fontstyle, fontsize));

      if (gapx != 0 && gapy != 0) {
        int nx = -1, ny = 0;
        for (char c : str.toCharArray()) {
          // The wrap test uses the cell's start x. Example: strx=0, gapx=10, w=35, rightlimit=0
          // puts chars at x 0, 10, 20 and 30; the fifth starts at 40, which exceeds 35, so it goes
          // to x 0 on row ny=1.
          if (strx+(nx+1)*gapx<=w-rightlimit) ++nx; else {++ny; nx = 0;}
          g.drawString(c+"", strx+nx*gapx, stry+ny*gapy);
        }
      } else {
        g.drawString(str, bordc != null ? strx+1 : strx,
            bordc != null ? stry-1 : stry);
      }
    } finally { if(g!=null) g.dispose(); }
    return img;
  }
  public static BufferedImage fromStr(String str,
      int w, int h, 
      String fontname, int fontstyle, int fontsize,
      int strx, int stry, int gapx, int gapy, int rightlimit) {
    return fromStr(str,
        w, h, Color.WHITE, Color.WHITE, Color.BLACK, fontname, fontstyle, fontsize,
        strx, stry, gapx, gapy, rightlimit);
  }
  /**
   * Zero gaps select the single-string branch, and because the white border is non-null, the text
   * shifts one pixel right and up.
   */
  public static BufferedImage fromStr(String str,
      int w, int h, 
      String fontname, int fontstyle, int fontsize,
      int strx, int stry) {
    return fromStr(str,
        w, h, Color.WHITE, Color.WHITE, Color.BLACK, fontname, fontstyle, fontsize,
        strx, stry, 0, 0, 0);
  }
  /**
   * Font size 20 with its baseline at y=20 keeps the glyphs from starting above the top edge.
   */
  public static BufferedImage fromStr(String str,
      int w, int h, 
      String fontname, int fontstyle) {
    return fromStr(str,
        w, h, fontname, fontstyle, 20, 0, 20, 0, 0, 0);
  }
  public static BufferedImage fromImages(Supplier<BufferedImage> supplier,
      int w, int h, int count, boolean cut, boolean compress) {
    int[] whg = Help.whAndGcd(w, h, count, 1, cut);
    BufferedImage img = new BufferedImage(whg[0], whg[1], BufferedImage.TYPE_INT_RGB);
    Graphics g = img.createGraphics();
    try {
      for (int y = 0; y<whg[1]; y+=whg[2])
        for (int x = 0; x<whg[0]; x+=whg[2]) {
          BufferedImage temp = supplier.get();
          // Setting y to whg[1] before break also ends the outer loop. Because count is checked
          // after get(), one more image is requested once count reaches zero, and that image is
          // not drawn.
          if (temp == null || count == 0) {y = whg[1]; break;}
          g.drawImage(temp.getScaledInstance(whg[2], whg[2], BufferedImage.SCALE_SMOOTH), x, y, null);
          --count;
        }
    } finally { if(g!=null) g.dispose(); }
    // Only the height is compared; with compress set, a canvas whose height differs from h is
    // resized to exactly w by h.
    if (whg[1] != h && compress) return resize(img, w, h);
    return img;
  }
  public static BufferedImage fromImages(Supplier<BufferedImage> supplier, int w, int h, int count) {
    return fromImages(supplier, w, h, count, true, true);
  }
  /**
   * AtomicInteger serves as a mutable holder that the lambdas can update. Once y passes the bottom
   * edge, the remaining files are skipped without being read. Example: with a 50-pixel tile and
   * width 200, the fourth image moves x to 200, so the next one starts at x=0, y=50.
   */
  public static BufferedImage fromImages(String folder,
      int w, int h, boolean cut, boolean compress) {
    AtomicInteger count = new AtomicInteger();
    FileHelp.consumer(folder, f -> count.incrementAndGet());
    int[] whg = Help.whAndGcd(w, h, count.get(), 1, cut);
    BufferedImage img = new BufferedImage(whg[0], whg[1], BufferedImage.TYPE_INT_RGB);
    Graphics g = img.createGraphics();
    try {
      AtomicInteger x = new AtomicInteger(), y = new AtomicInteger();
      FileHelp.consumer(folder, f -> {
        if (y.get() >= whg[1]) return;
        g.drawImage(read(f).getScaledInstance(whg[2], whg[2], BufferedImage.SCALE_SMOOTH), x.get(), y.get(), null);
        if (x.addAndGet(whg[2]) >= whg[0]) {
          x.set(0);
          y.addAndGet(whg[2]);
        }
      });
    } finally { if(g!=null) g.dispose(); }
    if (whg[1] != h && compress) return resize(img, w, h);
    return img;
  }
  public static BufferedImage fromImages(String folder, int w, int h) {
    return fromImages(folder, w, h, true, true);
  }
  /**
   * Each character becomes a fromStr tile whose font size and baseline equal the tile side. The
   * counting pass and the drawing pass must apply the same trim rule, or the grid would be sized
   * for a different number of tiles. x is not reset at line ends, so characters flow across lines
   * and files without a break.
   */
  public static BufferedImage fromText(String folder,
      int w, int h, int fontsize, boolean cut, boolean compress, boolean trim,
      Color backc, Color bordc, Color fontc, String fontname, int fontstyle) {
    AtomicInteger count = new AtomicInteger();
    FileHelp.consumer(folder, f -> IOHelp.read(IOHelp.getBr(f), s -> {
      // With trim, each non-whitespace char adds 1; without trim, each line adds its length.
      if (trim)
        for (char ch : s.toCharArray()) {
          if (!Character.isWhitespace(ch))
            count.incrementAndGet();
        }
      else
        count.addAndGet(s.length());
    }));
    int[] whg = Help.whAndGcd(w, h, count.get(), fontsize, cut);
    BufferedImage img = new BufferedImage(whg[0], whg[1], BufferedImage.TYPE_INT_RGB);
    Graphics g = img.createGraphics();
    try {
      AtomicInteger x = new AtomicInteger(), y = new AtomicInteger();
      FileHelp.consumer(folder, f -> {
        if (y.get() >= whg[1]) return;
        IOHelp.read(IOHelp.getBr(f), s -> {
          for (char ch : s.toCharArray()) {
            if (y.get() >= whg[1]) break;
            if (!trim || !Character.isWhitespace(ch)) {
              g.drawImage(fromStr(ch+"",
                  whg[2], whg[2], backc, bordc, fontc, fontname, fontstyle, whg[2],
                  0, whg[2], 0, 0, 0),
                  x.get(), y.get(), null);
              if (x.addAndGet(whg[2]) >= whg[0]) {
                x.set(0);
                y.addAndGet(whg[2]);
              }
            }
          }
        });
      });
    } finally { if(g!=null) g.dispose(); }
    if (whg[1] != h && compress) return resize(img, w, h);
    return img;
  }
  public static BufferedImage fromText(String folder,
      int w, int h, int fontsize, String fontname) {
    return fromText(folder, w, h, fontsize, true, true, true, Color.white, Color.white, Color.black,
        fontname, Font.PLAIN);
  }
  public static BufferedImage fromText(String folder,
      int w, int h, String fontname) {
    return fromText(folder, w, h, 16, fontname);
  }
  /**
   * Each line goes at strx, and the baseline moves down by gapy; long lines are not wrapped, and
   * lines below h fall outside the image. Tabs become four spaces because drawString does no tab
   * expansion.
   */
  public static BufferedImage fromFile(String path, int w, int h,
      Color backc, Color bordc, Color fontc, String fontname, int fontstyle, int fontsize,
      int strx, int stry, int gapy) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.createGraphics();
    try {
      g.setColor(backc);
      g.fillRect(0, 0, w, h);
      if (bordc != null) {
        g.setColor(bordc);
        g.drawRect(0, 0, w-1, h-1);
      }
      g.setColor(fontc);
      g.setFont(new Font(fontname, fontstyle, fontsize));
      int y = stry;
      List<String> c = new LinkedList<>();
      FileHelp.readString(path, c);
      for (String str : ToList.explicitCollect(c.stream().map(s->s.replaceAll("\t", "    ")), c.size())) {
        g.drawString(str, strx, y);
        y += gapy;
      }
    } finally { if(g!=null) g.dispose(); }
    return img;
  }
  public static BufferedImage fromFile(String path, int w, int h,
      String fontname, int fontstyle, int fontsize,
      int strx, int stry, int gapy) {
    return fromFile(path, w, h, Color.WHITE, Color.WHITE, Color.BLACK, fontname, fontstyle, fontsize,
        strx, stry, gapy);
  }
}
