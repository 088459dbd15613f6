package com.fr.base.xml;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.Simulation3DBackground;
import com.fr.base.background.TextureBackground;
import com.fr.base.core.GraphHelper;

/**
 * XML helpers for the base types: whole files, fonts, backgrounds, cell references and text
 * encoding.
 */
public class BaseXMLUtils {
    private BaseXMLUtils() {
    }

    /**
     * Reads a whole XML file (in the encoding its declaration names, UTF-8 by default). If the
     * stream cannot be parsed, errorHandler() gives the result. The stream is closed.
     */
    public static Object readXMLFile(InputStream in, XMLFileReader fileReader) {
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            // A reader without a tag name means the stream could not be parsed; the file reader's
            // errorHandler decides the result.
            if (reader.getTagName() == null) {
                return fileReader.errorHandler();
            }
            return fileReader.readFileContent(reader);
        } finally {
            // Closed whether reading succeeds or throws; a failure to close is ignored.
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Writes the object as a whole XML file in UTF-8 and closes the stream.
     */
    public static void writeXMLFile(OutputStream out, XMLWriter xmlWriter) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlWriter.writeXML(writer);
        // Flushed before closing so buffered output reaches the stream.
        writer.flush();
        writer.close();
    }

    /**
     * Encodes text for an attribute value: &amp; &lt; &gt; &quot; and line breaks and tabs as
     * character references; characters XML cannot hold are dropped.
     */
    public static String xmlAttrEncode(String s) {
        // Null becomes an empty value. xmlTextEncode has no such check, so its argument must not
        // be null.
        if (s == null) {
            return "";
        }
        return xmlEncode(s, true);
    }

    /**
     * Encodes element text: &amp; &lt; &gt; and carriage returns; characters XML cannot hold are
     * dropped.
     */
    static String xmlTextEncode(String s) {
        return xmlEncode(s, false);
    }

    /**
     * &amp; &lt; &gt; and carriage returns as references; in an attribute also &quot;, line
     * feeds and tabs, which element text keeps as they are.
     */
    private static String xmlEncode(String s, boolean attr) {
        // Sixteen extra characters leave room for a few references before the buffer grows.
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                // A carriage return is always a reference, because a parser turns a literal CR or
                // CRLF into LF.
                case '\r':
                    sb.append("&#13;");
                    break;
                // Inside an attribute a parser turns literal line feeds and tabs into spaces, so
                // they are escaped there. Element text keeps them as they are, and needs no
                // escaped quote.
                case '"':
                    sb.append(attr ? "&quot;" : "\"");
                    break;
                case '\n':
                    sb.append(attr ? "&#10;" : "\n");
                    break;
                case '\t':
                    sb.append(attr ? "&#9;" : "\t");
                    break;
                default:
                    if (isXMLChar(c)) {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private static boolean isXMLChar(char c) {
        // Tab, LF and CR are below 0x20 but are handled by the switch before this check.
        return c >= 0x20 && c != 0xFFFE && c != 0xFFFF;
    }

    // ------------------------------------------------------------------ cell reference

    public static void writeColumnRow(XMLPrintWriter writer, ColumnRow columnRow) {
        if (columnRow == null) {
            return;
        }
        // Null writes no tag.
        writer.startTAG("ColumnRow").attr("column", columnRow.getColumn()).attr("row", columnRow.getRow()).end();
    }

    // ------------------------------------------------------------------ font

    /**
     * True for the tags a font is written under ("FRFont", and "Font" of older files).
     */
    public static boolean isFRFontTagName(String tagName) {
        return "FRFont".equals(tagName) || "Font".equals(tagName);
    }

    public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
        if (font == null) {
            return;
        }
        // Name, style and size are always written. The other attributes appear only when they
        // differ from the default, and readFRFont restores the defaults when they are missing.
        writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle())
                .attr("size", font.getSize());
        if (font.getForeground() != null) {
            // getRGB holds alpha in the high byte: opaque red is written as "-65536". It is read
            // back with Color(int, true), so alpha is kept.
            writer.attr("foreground", font.getForeground().getRGB());
        }
        if (font.getUnderline() != 0) {
            writer.attr("underline", font.getUnderline());
        }
        if (font.isStrikethrough()) {
            writer.attr("strikethrough", true);
        }
        if (font.isShadow()) {
            writer.attr("shadow", true);
        }
        if (font.isSuperscript()) {
            writer.attr("superscript", true);
        }
        if (font.isSubscript()) {
            writer.attr("subscript", true);
        }
        writer.end();
    }

    /**
     * Reads the font of the current tag; missing attributes take the default font's values.
     */
    public static FRFont readFRFont(XMLableReader reader) {
        // A missing name, style, size or foreground takes the default font's value; underline
        // falls back to 0 and the flags to false.
        FRFont def = FRFont.getInstance();
        String name = reader.getAttr("name");
        if (name == null) {
            name = def.getName();
        }
        int style = intAttr(reader, "style", def.getStyle());
        int size = intAttr(reader, "size", def.getSize());
        String fg = reader.getAttr("foreground");
        // A foreground that is not a number throws NumberFormatException.
        Color foreground = fg == null ? def.getForeground() : new Color(Integer.parseInt(fg), true);
        int underline = intAttr(reader, "underline", 0);
        return FRFont.getInstance(name, style, size, foreground, underline,
                boolAttr(reader, "strikethrough"), boolAttr(reader, "shadow"),
                boolAttr(reader, "superscript"), boolAttr(reader, "subscript"));
    }

    // ------------------------------------------------------------------ background

    /**
     * Writes the background as a Background tag whose name attribute tells the kind; null writes
     * nothing.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        // The first matching check decides the name written.
        if (background instanceof ColorBackground) {
            writer.startTAG("Background").attr("name", "ColorBackground");
            colorAttr(writer, "color", ((ColorBackground) background).getColor());
            writer.end();
        } else if (background instanceof ImageBackground) {
            ImageBackground ib = (ImageBackground) background;
            writer.startTAG("Background").attr("name", "ImageBackground").attr("layout", ib.getLayout());
            writeImage(writer, ib.getImage());
            writer.end();
        } else if (background instanceof TextureBackground) {
            writer.startTAG("Background").attr("name", "TextureBackground");
            writeImage(writer, ((TextureBackground) background).getTexture());
            writer.end();
        } else if (background instanceof PatternBackground) {
            PatternBackground pb = (PatternBackground) background;
            writer.startTAG("Background").attr("name", "PatternBackground").attr("patternIndex", pb.getPatternIndex());
            colorAttr(writer, "foreground", pb.getForeground());
            colorAttr(writer, "background", pb.getBackground());
            writer.end();
        } else if (background instanceof IntervalColorBackground) {
            IntervalColorBackground icb = (IntervalColorBackground) background;
            writer.startTAG("Background").attr("name", "IntervalColorBackground");
            colorAttr(writer, "color", icb.getColor());
            writer.attr("position", icb.getPosition()).attr("unit", icb.getUnit()).attr("unitLen", icb.getUnitLen());
            writer.end();
        } else if (background instanceof Simulation3DBackground) {
            Simulation3DBackground sb = (Simulation3DBackground) background;
            writer.startTAG("Background").attr("name", "Simulation3DBackground");
            colorAttr(writer, "color", sb.getColor());
            writer.attr("column", sb.isColumn()).attr("horizontal", sb.isHorizontal()).attr("alpha", sb.getAlpha());
            writer.end();
        } else {
            // Unknown kinds are logged and write nothing, so they read back as no background.
            FRContext.getLogger().log(Level.WARNING, "Cannot write background " + background.getClass().getName());
        }
    }

    /**
     * Reads the Background tag the reader stands on; an unknown kind gives null (no background).
     */
    public static Background readBackground(XMLableReader reader) {
        // Without a name attribute there is no background.
        String name = reader.getAttr("name");
        if (name == null) {
            return null;
        }
        // older files may hold the full class name
        int dot = name.lastIndexOf('.');
        // "com.fr.base.background.ColorBackground" becomes "ColorBackground".
        if (dot >= 0) {
            name = name.substring(dot + 1);
        }
        if ("ColorBackground".equals(name)) {
            Color color = colorAttr(reader, "color");
            // A ColorBackground without a color reads as no background, not as a default color.
            return color == null ? null : ColorBackground.getInstance(color);
        } else if ("ImageBackground".equals(name)) {
            // The image is null when there is no readable IM child. The layout keeps the
            // constructor's value when the attribute is missing.
            ImageBackground ib = new ImageBackground(readImage(reader));
            ib.setLayout(intAttr(reader, "layout", ib.getLayout()));
            return ib;
        } else if ("TextureBackground".equals(name)) {
            Image image = readImage(reader);
            // The texture is converted to a buffered image; without a readable IM child it is
            // null.
            return new TextureBackground(image == null ? null : GraphHelper.toBufferedImage(image));
        } else if ("PatternBackground".equals(name)) {
            PatternBackground pb = new PatternBackground();
            pb.setPatternIndex(intAttr(reader, "patternIndex", pb.getPatternIndex()));
            Color c;
            // Colors override the new PatternBackground's defaults only when present.
            if ((c = colorAttr(reader, "foreground")) != null) {
                pb.setForeground(c);
            }
            if ((c = colorAttr(reader, "background")) != null) {
                pb.setBackground(c);
            }
            return pb;
        } else if ("IntervalColorBackground".equals(name)) {
            IntervalColorBackground icb = new IntervalColorBackground();
            Color c = colorAttr(reader, "color");
            if (c != null) {
                icb.setColor(c);
            }
            icb.setPosition(intAttr(reader, "position", icb.getPosition()));
            String v;
            if ((v = reader.getAttr("unit")) != null) {
                // A value that is not a number throws NumberFormatException.
                icb.setUnit(Double.parseDouble(v));
            }
            if ((v = reader.getAttr("unitLen")) != null) {
                icb.setUnitLen(Double.parseDouble(v));
            }
            return icb;
        } else if ("Simulation3DBackground".equals(name)) {
            // A missing color gives null here, and missing column or horizontal flags give false.
            Simulation3DBackground sb = new Simulation3DBackground(colorAttr(reader, "color"),
                    boolAttr(reader, "column"), boolAttr(reader, "horizontal"));
            String v;
            if ((v = reader.getAttr("alpha")) != null) {
                sb.setAlpha(Float.parseFloat(v));
            }
            return sb;
        }
        FRContext.getLogger().log(Level.WARNING, "Unknown background " + name);
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static void writeImage(XMLPrintWriter writer, Image image) {
        if (image == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Always stored as PNG, whatever the image's source format. If writing fails, the
            // error is logged and no IM tag is written.
            ImageIO.write(GraphHelper.toBufferedImage(image), "png", out);
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return;
        }
        // The basic encoder writes no line breaks. readImage uses the MIME decoder, which also
        // accepts wrapped text.
        writer.startTAG("IM").textNode(java.util.Base64.getEncoder().encodeToString(out.toByteArray())).end();
    }

    private static Image readImage(XMLableReader reader) {
        // A one-element array, because the anonymous reader can only capture final locals.
        final Image[] image = new Image[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "IM".equals(r.getTagName())) {
                    String text = r.getElementValue();
                    if (text == null) {
                        return;
                    }
                    try {
                        // If an image cannot be decoded it is logged and the result stays null.
                        // With several IM tags the last readable one wins.
                        byte[] bytes = java.util.Base64.getMimeDecoder().decode(text.trim());
                        image[0] = ImageIO.read(new ByteArrayInputStream(bytes));
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        });
        return image[0];
    }

    private static void colorAttr(XMLPrintWriter writer, String name, Color color) {
        if (color != null) {
            writer.attr(name, color.getRGB());
        }
    }

    private static Color colorAttr(XMLableReader reader, String name) {
        String v = reader.getAttr(name);
        // An empty value counts as absent here, though intAttr would throw on one.
        return v == null || v.length() == 0 ? null : new Color(Integer.parseInt(v), true);
    }

    private static int intAttr(XMLableReader reader, String name, int defaultValue) {
        String v = reader.getAttr(name);
        // A missing attribute gives the default; text that is not a number throws
        // NumberFormatException.
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    private static boolean boolAttr(XMLableReader reader, String name) {
        // A missing attribute gives false; only "true", in any case, gives true.
        return Boolean.valueOf(reader.getAttr(name)).booleanValue();
    }
}
