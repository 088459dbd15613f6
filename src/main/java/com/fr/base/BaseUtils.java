package com.fr.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class path resources, images and cell names.
 */
public class BaseUtils {
    private BaseUtils() {
    }

    /**
     * The resource at the class path, with or without a leading slash (back slashes count as
     * slashes); null when there is none.
     */
    public static InputStream readResource(String path) {
        // Only null gives null here; an empty path normalizes to "" and is still looked up.
        String p = normalize(path);
        if (p == null) {
            return null;
        }
        // The thread's context loader is tried first, with the name as normalize leaves it (no
        // leading slash). This class's own loader is the fallback, with "/" put back so the name
        // is absolute and not resolved against com/fr/base.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(p);
        if (in == null) {
            in = BaseUtils.class.getResourceAsStream("/" + p);
        }
        return in;
    }

    /**
     * The text of the resource in UTF-8; null when there is none.
     */
    public static String readResourceAsString(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // With a non-empty buffer, read returns -1 at the end of the stream, which ends the
            // loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // A read failure is logged and gives null, the same as a missing resource.
            FRContext.getLogger().warning(e.getMessage());
            return null;
        } finally {
            // A failure to close is ignored so it neither replaces the text nor hides the first
            // error.
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * The image resource as an icon; null when there is none.
     */
    public static Icon readIcon(String path) {
        String p = normalize(path);
        if (p == null) {
            return null;
        }
        // Unlike readResource, only this class's loader is searched.
        URL url = BaseUtils.class.getResource("/" + p);
        return url == null ? null : new ImageIcon(url);
    }

    /**
     * Writes the image in the format ("png", "jpg", ...).
     */
    public static void writeImage(Image image, String format, OutputStream out) throws IOException {
        BufferedImage bi;
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            // getWidth and getHeight return -1 while the size is unknown. max(1, ...) keeps the
            // BufferedImage constructor from failing, so such an image gives a 1x1 canvas.
            int w = Math.max(1, image.getWidth(null));
            int h = Math.max(1, image.getHeight(null));
            // ARGB keeps the transparency of the source image.
            bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        // ImageIO.write returns false when no writer handles the format; that becomes an
        // IOException here.
        if (!ImageIO.write(bi, format, out)) {
            throw new IOException("No image writer for " + format);
        }
    }

    /**
     * "B3" to the column and row (1, 2); text that is not a cell name gives (-1, -1).
     */
    public static ColumnRow convertCellStringToColumnRow(String cellString) {
        return ColumnRow.valueOf(cellString);
    }

    /**
     * The column and row as a cell name, e.g. (1, 2) to "B3".
     */
    public static String convertColumnRowToCellString(ColumnRow columnRow) {
        return columnRow == null ? null : columnRow.toString();
    }

    private static String normalize(String path) {
        if (path == null) {
            return null;
        }
        // Every leading slash is stripped after back slashes are turned round, e.g.
        // "\\com\\fr\\a.png" becomes "com/fr/a.png".
        String p = path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }
}
