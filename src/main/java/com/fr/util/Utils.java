package com.fr.util;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * General helpers: numbers, strings, colors, streams, files and database large objects.
 */
public class Utils {
    private Utils() {
    }

    /**
     * The shortest text of the number, rounded to 15 significant digits so that sums such as
     * 0.1 + 0.2 give "0.3"; whole numbers have no fraction ("3", not "3.0").
     */
    public static String doubleToString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // Both 0.0 and -0.0 give "0".
        if (value == 0) {
            return "0";
        }
        // new BigDecimal(double) holds the exact binary value, and 15 digits drop its tail. For
        // example, 0.1 + 0.2 = 0.30000000000000004 becomes 0.300000000000000, then "0.3".
        BigDecimal bd = new BigDecimal(value).round(new MathContext(15));
        // Removes zeros, e.g. 3.0 becomes 3. It also turns 1200 into 1.2E+3, which toPlainString
        // prints as "1200".
        bd = bd.stripTrailingZeros();
        // The plain form is used from 1e-7 up to below 1e21, so 1e21 already gives "1E+21".
        double abs = Math.abs(value);
        // very large or small numbers keep the exponent form, e.g. "1E-300"
        return abs >= 1e-7 && abs < 1e21 ? bd.toPlainString() : bd.toString();
    }

    /**
     * The number written in the text (trimmed): an Integer or Long for whole numbers, else a
     * Double; null when the text is not a number.
     */
    public static Number string2Number(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        // Only signed digits pass here. The plus sign is dropped because Long.parseLong does not
        // take a leading plus on every Java version.
        if (s.matches("[+-]?\\d+")) {
            try {
                long l = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
                // For example, "42" gives an Integer and "3000000000" a Long.
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return new Integer((int) l);
                }
                return new Long(l);
            } catch (NumberFormatException e) {
                // too long for a long: read as a double below
            }
        }
        // Accepts "1.", ".5" and "2e3". Rejects ".", hex, "NaN", "Infinity" and suffixes such as
        // "1d" that parseDouble would take. Integers too long for a long also end up here as a
        // Double.
        if (!s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
            return null;
        }
        try {
            // Whole numbers with an exponent stay Double, e.g. "1e3" gives 1000.0.
            return new Double(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The color in CSS form, "rgb(r,g,b)"; a transparent color gives "transparent" and null "".
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return "";
        }
        // Only alpha 0 counts as transparent. Any other alpha is dropped, e.g. half-transparent
        // red gives "rgb(255,0,0)".
        if (color.getAlpha() == 0) {
            return "transparent";
        }
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * Replaces every occurrence of the literal text (no regular expression).
     */
    public static String replaceAllString(String text, String oldString, String newString) {
        // An empty oldString would match at every position without advancing, so the text is
        // returned unchanged.
        if (text == null || oldString == null || oldString.length() == 0) {
            return text;
        }
        // A null newString removes each occurrence.
        String replacement = newString == null ? "" : newString;
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int index;
        while ((index = text.indexOf(oldString, start)) >= 0) {
            sb.append(text.substring(start, index)).append(replacement);
            // Scanning resumes after the match, so replaced text is not scanned again and matches
            // do not overlap. For example, "aaa" with "aa" replaced by "x" gives "xa".
            start = index + oldString.length();
        }
        sb.append(text.substring(start));
        return sb.toString();
    }

    /**
     * The text of the value: "" for null, doubles without a needless fraction, the elements of
     * arrays separated by commas.
     */
    public static String objectToString(Object value) {
        if (value == null) {
            return "";
        }
        // Nested arrays are flattened with commas. Primitive arrays are not Object[] and use their
        // own toString.
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(objectToString(array[i]));
            }
            return sb.toString();
        }
        // Only Double gets the short form; Float and other numbers use toString.
        if (value instanceof Double) {
            return doubleToString(((Double) value).doubleValue());
        }
        return value.toString();
    }

    /**
     * Splits the text at every occurrence of the literal delimiter; empty parts are kept.
     */
    public static String[] splitString(String text, String delimiter) {
        if (text == null) {
            return new String[0];
        }
        // An empty or null delimiter gives the whole text as one part.
        if (delimiter == null || delimiter.length() == 0) {
            return new String[]{text};
        }
        List parts = new ArrayList();
        int start = 0;
        int index;
        while ((index = text.indexOf(delimiter, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + delimiter.length();
        }
        // The rest after the last delimiter is always added. "a,,b" gives "a", "", "b"; "a," gives
        // "a", ""; and "" gives one empty part.
        parts.add(text.substring(start));
        return (String[]) parts.toArray(new String[parts.size()]);
    }

    /**
     * Copies all bytes; neither stream is closed.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Copies all characters; neither side is closed.
     */
    public static void copyCharTo(Reader reader, Writer writer) throws IOException {
        char[] buf = new char[4096];
        int len;
        while ((len = reader.read(buf)) != -1) {
            writer.write(buf, 0, len);
        }
    }

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        if (dir == null) {
            return false;
        }
        // False when a file of that name exists or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes the file, or the folder with everything in it; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            // A missing file counts as deleted.
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles is null when the folder cannot be listed. A child that fails to delete
            // leaves the folder non-empty, so its delete returns false.
            for (int i = 0; children != null && i < children.length; i++) {
                deleteFile(children[i]);
            }
        }
        return file.delete();
    }

    /**
     * Adds the file, or the folder's files (recursively), to the zip under the base path.
     */
    public static void zip(ZipOutputStream out, File file, String basePath) throws IOException {
        String base = basePath == null ? "" : basePath;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // Entry names use "/" on every system, e.g. base "img" gives "img/a.png". An empty
            // base puts the folder's contents at the zip root. Empty folders add no entry.
            String prefix = base.length() == 0 ? "" : base + "/";
            for (int i = 0; children != null && i < children.length; i++) {
                zip(out, children[i], prefix + children[i].getName());
            }
            return;
        }
        // A file with an empty base is stored under its own name. The caller closes the zip
        // stream.
        out.putNextEntry(new ZipEntry(base.length() == 0 ? file.getName() : base));
        InputStream in = new FileInputStream(file);
        try {
            copyBinaryTo(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * The text of the large character object.
     */
    public static String clob2String(Clob clob) {
        if (clob == null) {
            return null;
        }
        try {
            Reader reader = clob.getCharacterStream();
            try {
                StringBuffer sb = new StringBuffer();
                char[] buf = new char[4096];
                int len;
                while ((len = reader.read(buf)) != -1) {
                    sb.append(buf, 0, len);
                }
                return sb.toString();
            } finally {
                // The reader is closed on failure as well. SQL and I/O errors both become
                // IllegalStateException.
                reader.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the CLOB: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the CLOB: " + e.getMessage(), e);
        }
    }

    /**
     * The content of the large binary object: an image when asImage is set and the bytes are an
     * image, else their text (UTF-8).
     */
    public static Object blob2Object(Blob blob, boolean asImage) {
        if (blob == null) {
            return null;
        }
        byte[] bytes;
        try {
            // The whole BLOB is read into memory before it is interpreted.
            InputStream in = blob.getBinaryStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copyBinaryTo(in, out);
                bytes = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the BLOB: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the BLOB: " + e.getMessage(), e);
        }
        if (asImage) {
            try {
                Object image = ImageIO.read(new ByteArrayInputStream(bytes));
                // ImageIO.read gives null when no reader knows the bytes; the text is returned
                // then.
                if (image != null) {
                    return image;
                }
            } catch (IOException e) {
                // not an image: the text is returned
            }
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is a charset every Java platform must support, so this default-charset
            // fallback is not expected to run.
            return new String(bytes);
        }
    }

    /**
     * The font families installed, for the fonts of reports.
     */
    public static String[] getAvailableFontFamilyNames4Report() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
}
