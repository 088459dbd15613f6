package com.fr.report.io.xml;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.Glyph;
import com.fr.report.Report;
import com.fr.report.js.JavaScript;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterProcessor;
import com.fr.report.parameter.ParameterUI;
import com.fr.report.web.ui.Widget;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads and writes the pieces of report templates that are shared between many classes:
 * values, styles, formats, parameters, and objects identified by their class name.
 */
public class ReportXMLUtils {
    /**
     * Marks text made by passwordString, so unPasswordString can return text without it unchanged.
     */
    private static final String PASSWORD_PREFIX = "___";
    private static final int[] PASSWORD_MASK = {19, 78, 10, 15, 100, 213, 43, 23};

    private ReportXMLUtils() {
    }

    // ---------------------------------------------------------------- objects by class name

    /**
     * Creates the object named by the class attribute of the current tag and lets it read the
     * tag's content. Returns null when the class is missing or cannot be created.
     */
    public static XMLable readXMLable(XMLableReader reader) {
        // newInstance gives null for a missing or failing class, and the instanceof test also
        // rejects null and objects that are not XMLable.
        Object obj = newInstance(reader.getAttr("class"));
        if (!(obj instanceof XMLable)) {
            return null;
        }
        reader.readXMLObject((XMLable) obj);
        return (XMLable) obj;
    }

    /**
     * Writes the object as a tag holding its class name and its own content; null writes nothing.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tagName) {
        if (xmlable == null) {
            return;
        }
        // The class attribute is what readXMLable uses to create the object before the object
        // reads its own content.
        writer.startTAG(tagName).attr("class", xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    private static Object newInstance(String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            // The class needs a public no-argument constructor; any failure is logged and gives
            // null instead of stopping the read.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "Cannot create " + className + ": " + e.getMessage(), e);
            return null;
        }
    }

    public static Report readReportFromClassName(String className) {
        Object obj = newInstance(className);
        return obj instanceof Report ? (Report) obj : null;
    }

    public static JavaScript readJavaScript(XMLableReader reader) {
        XMLable xmlable = readXMLable(reader);
        return xmlable instanceof JavaScript ? (JavaScript) xmlable : null;
    }

    public static Widget readFieldEditor(XMLableReader reader) {
        XMLable xmlable = readXMLable(reader);
        return xmlable instanceof Widget ? (Widget) xmlable : null;
    }

    private static final String[] GLYPH_PACKAGES = {
            "com.fr.chart.core.glyph.", "com.fr.chart.core.", "com.fr.chart.plot.", "com.fr.chart.shape3d."};

    /**
     * Reads a glyph. Without a class attribute the tag names the class, looked up in the chart
     * packages.
     */
    public static Glyph readGlyph(XMLableReader reader) {
        // A class attribute takes precedence over looking up the tag name.
        if (reader.getAttr("class") != null) {
            XMLable xmlable = readXMLable(reader);
            return xmlable instanceof Glyph ? (Glyph) xmlable : null;
        }
        String tagName = reader.getTagName();
        // Packages are tried in this order, and the first class that loads and is a Glyph wins, so
        // the same simple name in a later package is never reached.
        for (int i = 0; i < GLYPH_PACKAGES.length; i++) {
            Object obj;
            try {
                obj = Class.forName(GLYPH_PACKAGES[i] + tagName).newInstance();
            } catch (Exception e) {
                continue;
            } catch (LinkageError e) {
                continue;
            }
            // A class that loads but is not a Glyph is skipped, and the next package is tried.
            if (obj instanceof Glyph) {
                reader.readXMLObject((Glyph) obj);
                return (Glyph) obj;
            }
        }
        return null;
    }

    public static ParameterUI readParameterUI(XMLableReader reader) {
        XMLable xmlable = readXMLable(reader);
        return xmlable instanceof ParameterUI ? (ParameterUI) xmlable : null;
    }

    public static ParameterProcessor readParameterProcessor(XMLableReader reader) {
        XMLable xmlable = readXMLable(reader);
        return xmlable instanceof ParameterProcessor ? (ParameterProcessor) xmlable : null;
    }

    public static void writeParameterProcessor(XMLPrintWriter writer, ParameterProcessor processor) {
        writeXMLable(writer, processor, "PP");
    }

    // ---------------------------------------------------------------- parameters

    /**
     * Reads a Parameter tag.
     */
    public static Parameter readParameter(XMLableReader reader) {
        Parameter parameter = new Parameter();
        reader.readXMLObject(parameter);
        return parameter;
    }

    public static void writeParameter(XMLPrintWriter writer, Parameter parameter) {
        if (parameter == null) {
            return;
        }
        writer.startTAG("Parameter");
        parameter.writeXML(writer);
        writer.end();
    }

    /**
     * Reads a Parameters tag holding Parameter tags.
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Child tags other than Parameter are ignored.
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    list.add(readParameter(reader));
                }
            }
        });
        // An empty Parameters tag gives an empty array, never null.
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    public static void writeParameters(XMLPrintWriter writer, Parameter[] parameters) {
        // Null writes no tag, while an empty array writes an empty Parameters tag, which reads
        // back as an empty array.
        if (parameters == null) {
            return;
        }
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            writeParameter(writer, parameters[i]);
        }
        writer.end();
    }

    // ---------------------------------------------------------------- values

    public static Object readObject(XMLableReader reader) {
        // With no default, a string tag that holds no text reads as "".
        return readObject(reader, false, null);
    }

    /**
     * Reads the value of an O tag. The type attribute t tells the kind of value; a missing t
     * means a string. When the tag holds no value, defaultValue is returned.
     */
    public static Object readObject(XMLableReader reader, boolean trim, Object defaultValue) {
        // The type codes must match the ones writeObject writes.
        String type = reader.getAttr("t");
        if ("XMLable".equals(type)) {
            XMLable xmlable = readXMLable(reader);
            return xmlable == null ? defaultValue : xmlable;
        }
        String text = reader.getElementValue();
        if (text == null) {
            // For string types a missing text gives "" when there is no default; every other type
            // gives defaultValue, which may be null.
            return type == null || "S".equals(type) ? (defaultValue == null ? "" : defaultValue) : defaultValue;
        }
        // Untyped values are never trimmed; typed ones, including S, are trimmed when trim is set.
        if (trim && type != null) {
            text = text.trim();
        }
        try {
            if (type == null || "S".equals(type)) {
                return text;
            } else if ("I".equals(type)) {
                return Integer.valueOf(text);
            } else if ("L".equals(type)) {
                return Long.valueOf(text);
            } else if ("D".equals(type)) {
                return Double.valueOf(text);
            } else if ("F".equals(type)) {
                return Float.valueOf(text);
            } else if ("Sh".equals(type)) {
                return Short.valueOf(text);
            } else if ("BD".equals(type)) {
                return new BigDecimal(text);
            } else if ("BI".equals(type)) {
                return new BigInteger(text);
            } else if ("B".equals(type)) {
                return Boolean.valueOf(text);
            } else if ("DT".equals(type)) {
                // The text is milliseconds since the epoch. The class attribute keeps the exact
                // Date subclass, which is rebuilt through its (long) constructor, so
                // java.sql.Timestamp reads back as a Timestamp.
                long time = Long.parseLong(text);
                String className = reader.getAttr("class");
                if (className != null && !Date.class.getName().equals(className)) {
                    Class cls = Class.forName(className, false, ReportXMLUtils.class.getClassLoader());
                    // A class that is not a Date falls back to a plain Date. A Date subclass
                    // without a (long) constructor throws, and the catch below then gives
                    // defaultValue.
                    if (Date.class.isAssignableFrom(cls)) {
                        return cls.getConstructor(new Class[]{long.class})
                                .newInstance(new Object[]{new Long(time)});
                    }
                }
                return new Date(time);
            } else if ("Image".equals(type)) {
                return javax.imageio.ImageIO.read(new ByteArrayInputStream(decodeBase64(text)));
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "Cannot read value " + text + ": " + e.getMessage(), e);
            return defaultValue;
        }
        // An unknown type code gives the raw text.
        return text;
    }

    /**
     * Writes the value as an O tag; null writes nothing.
     */
    public static void writeObject(XMLPrintWriter writer, Object value) {
        if (value == null) {
            return;
        }
        // This is checked first, so an XMLable is always written with its own content, even when
        // it also matches a type below.
        if (value instanceof XMLable) {
            writer.startTAG("O").attr("t", "XMLable").attr("class", value.getClass().getName());
            ((XMLable) value).writeXML(writer);
            writer.end();
            return;
        }
        String type;
        String text;
        if (value instanceof String) {
            // Plain strings get no t attribute, which readObject reads as a string.
            type = null;
            text = (String) value;
        } else if (value instanceof Integer) {
            type = "I";
            text = value.toString();
        } else if (value instanceof Long) {
            type = "L";
            text = value.toString();
        } else if (value instanceof Double) {
            type = "D";
            text = value.toString();
        } else if (value instanceof Float) {
            type = "F";
            text = value.toString();
        } else if (value instanceof Short) {
            type = "Sh";
            text = value.toString();
        } else if (value instanceof BigDecimal) {
            type = "BD";
            text = value.toString();
        } else if (value instanceof BigInteger) {
            type = "BI";
            text = value.toString();
        } else if (value instanceof Boolean) {
            type = "B";
            text = value.toString();
        } else if (value instanceof Date) {
            // Dates are written separately so that the class attribute can record the exact
            // subclass.
            writer.startTAG("O").attr("t", "DT").attr("class", value.getClass().getName())
                    .textNode(String.valueOf(((Date) value).getTime())).end();
            return;
        } else if (value instanceof java.awt.Image) {
            type = "Image";
            text = imageToBase64((java.awt.Image) value);
        } else {
            // Any other type is written as its toString text and reads back as a String, not as
            // the original type.
            type = "S";
            text = value.toString();
        }
        writer.startTAG("O");
        if (type != null) {
            writer.attr("t", type);
        }
        writer.textNode(text).end();
    }

    private static String imageToBase64(java.awt.Image image) {
        // getWidth and getHeight give -1 while the size is unknown, and BufferedImage rejects
        // sizes below 1, so both are raised to at least 1.
        int w = Math.max(1, image.getWidth(null));
        int h = Math.max(1, image.getHeight(null));
        BufferedImage bi;
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            bi.getGraphics().drawImage(image, 0, 0, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(bi, "png", out);
        } catch (java.io.IOException e) {
            // The stream is in memory, so any IOException is rethrown unchecked rather than
            // declared.
            throw new RuntimeException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static byte[] decodeBase64(String text) {
        // The MIME decoder skips line breaks inside the text, and trim drops whitespace around it.
        return java.util.Base64.getMimeDecoder().decode(text.trim());
    }

    // ---------------------------------------------------------------- passwords

    /**
     * Turns a password into the form kept in settings files; unPasswordString reverses it.
     */
    public static String passwordString(String password) {
        if (password == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            // The mask repeats every eight characters. A char XORed with a mask value below 256
            // still fits in 16 bits, so four hex digits always suffice, and shorter hex is padded
            // with leading zeros. For example, a 3-character password becomes "___" followed by 12
            // hex digits.
            int c = password.charAt(i) ^ PASSWORD_MASK[i % PASSWORD_MASK.length];
            String hex = Integer.toHexString(c);
            for (int k = hex.length(); k < 4; k++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static String unPasswordString(String text) {
        if (text == null || !text.startsWith(PASSWORD_PREFIX)) {
            return text;
        }
        String hex = text.substring(PASSWORD_PREFIX.length());
        StringBuffer sb = new StringBuffer();
        // Reads whole groups of four digits and ignores 1 to 3 trailing digits. i / 4 is the
        // character position, which matches the mask index used in passwordString.
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            int c = Integer.parseInt(hex.substring(i, i + 4), 16);
            sb.append((char) (c ^ PASSWORD_MASK[(i / 4) % PASSWORD_MASK.length]));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- bounds and formats

    public static Rectangle2D readBounds(XMLableReader reader) {
        // A missing attribute gives 0, and a malformed number throws NumberFormatException.
        return new Rectangle2D.Double(parseDouble(reader.getAttr("x")), parseDouble(reader.getAttr("y")),
                parseDouble(reader.getAttr("width")), parseDouble(reader.getAttr("height")));
    }

    public static void writeBounds(XMLPrintWriter writer, Rectangle2D bounds) {
        if (bounds == null) {
            return;
        }
        writer.startTAG("Bounds").attr("x", bounds.getX()).attr("y", bounds.getY())
                .attr("width", bounds.getWidth()).attr("height", bounds.getHeight()).end();
    }

    private static double parseDouble(String s) {
        return s == null ? 0 : Double.parseDouble(s);
    }

    /**
     * Reads a Format tag: the class attribute names the format, the text is its pattern.
     */
    public static Format readFormat(XMLableReader reader) {
        String className = reader.getAttr("class");
        String pattern = reader.getElementValue();
        if (className == null) {
            return null;
        }
        try {
            // The class is loaded without being initialized; it is initialized only when an
            // instance is created below.
            Class cls = Class.forName(className, false, ReportXMLUtils.class.getClassLoader());
            if (!Format.class.isAssignableFrom(cls)) {
                return null;
            }
            // A pattern constructor is preferred. A class without one falls back to the
            // no-argument constructor, and the pattern is dropped.
            if (pattern != null && pattern.length() > 0) {
                try {
                    return (Format) cls.getConstructor(new Class[]{String.class}).newInstance(new Object[]{pattern});
                } catch (NoSuchMethodException e) {
                    // the format has no pattern constructor
                }
            }
            return (Format) cls.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "Cannot read format " + className + ": " + e.getMessage(), e);
            return null;
        }
    }

    public static void writeFormat(XMLPrintWriter writer, Format format) {
        if (format == null) {
            return;
        }
        writer.startTAG("Format").attr("class", format.getClass().getName());
        // Only these two format types write a pattern; other formats read back through their
        // no-argument constructor with default settings.
        if (format instanceof DecimalFormat) {
            writer.textNode(((DecimalFormat) format).toPattern());
        } else if (format instanceof SimpleDateFormat) {
            writer.textNode(((SimpleDateFormat) format).toPattern());
        }
        writer.end();
    }

    // ---------------------------------------------------------------- styles

    /**
     * Writes the index of the style in the current thread's style list; the list itself is
     * written after the template content.
     */
    public static void writeIndexStyle(XMLPrintWriter writer, Style style) {
        // indexOfStyle adds styles it has not seen, so every index written here exists in the
        // list. That list has to be written on the same thread after all content.
        int index = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).indexOfStyle(style);
        writer.startTAG("Style").attr("index", index).end();
    }

    /**
     * Reads a StyleList tag into the current thread's style list.
     */
    public static void readStyleList(XMLableReader reader) {
        final SynchronizedStyleList styleList = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                    // Styles are added in document order, so their positions match the indexes
                    // that writeIndexStyle wrote.
                    styleList.addStyle(readStyle(reader));
                }
            }
        });
    }

    public static void writeStyle(XMLPrintWriter writer, Style style) {
        writer.startTAG("Style")
                .attr("horizontal_alignment", style.getHorizontalAlignment())
                .attr("vertical_alignment", style.getVerticalAlignment())
                .attr("textStyle", style.getTextStyle())
                .attr("rotation", style.getRotation())
                .attr("verticalText", style.getVerticalText())
                .attr("textDirection", style.getTextDirection())
                .attr("imageLayout", style.getImageLayout())
                .attr("paddingLeft", style.getPaddingLeft())
                .attr("paddingRight", style.getPaddingRight())
                .attr("lineSpacing", style.getLineSpacing())
                .attr("spacingBefore", style.getSpacingBefore())
                .attr("spacingAfter", style.getSpacingAfter());
        BaseXMLUtils.writeFRFont(writer, style.getFRFont());
        if (style.getBackground() != null) {
            BaseXMLUtils.writeBackground(writer, style.getBackground());
        }
        writeFormat(writer, style.getFormat());
        writer.startTAG("Border")
                .attr("top", style.getBorderTop()).attr("topColor", colorString(style.getBorderTopColor()))
                .attr("left", style.getBorderLeft()).attr("leftColor", colorString(style.getBorderLeftColor()))
                .attr("bottom", style.getBorderBottom()).attr("bottomColor", colorString(style.getBorderBottomColor()))
                .attr("right", style.getBorderRight()).attr("rightColor", colorString(style.getBorderRightColor()))
                .end();
        writer.end();
    }

    /**
     * Reads a Style tag written by writeStyle.
     */
    public static Style readStyle(XMLableReader reader) {
        // A one-element array, so the anonymous reader below can replace the result. Each derive
        // call returns a new Style.
        final Style[] result = new Style[]{Style.getInstance()};
        String attr;
        if ((attr = reader.getAttr("horizontal_alignment")) != null) {
            result[0] = result[0].deriveHorizontalAlignment(Integer.parseInt(attr));
        }
        if ((attr = reader.getAttr("vertical_alignment")) != null) {
            result[0] = result[0].deriveVerticalAlignment(Integer.parseInt(attr));
        }
        if ((attr = reader.getAttr("textStyle")) != null) {
            result[0] = result[0].deriveTextStyle(Integer.parseInt(attr));
        }
        if ((attr = reader.getAttr("rotation")) != null) {
            result[0] = result[0].deriveRotation(Integer.parseInt(attr));
        }
        if ((attr = reader.getAttr("verticalText")) != null) {
            result[0] = result[0].deriveVerticalText(Integer.parseInt(attr));
        }
        if ((attr = reader.getAttr("textDirection")) != null) {
            result[0] = result[0].deriveTextDirection(Integer.parseInt(attr));
        }
        if ((attr = reader.getAttr("imageLayout")) != null) {
            result[0] = result[0].deriveImageLayout(Integer.parseInt(attr));
        }
        // Both paddings are set in one call; a side whose attribute is missing keeps its current
        // value.
        if (reader.getAttr("paddingLeft") != null || reader.getAttr("paddingRight") != null) {
            result[0] = result[0].derivePadding(intAttr(reader, "paddingLeft", result[0].getPaddingLeft()),
                    intAttr(reader, "paddingRight", result[0].getPaddingRight()));
        }
        if ((attr = reader.getAttr("lineSpacing")) != null) {
            result[0] = result[0].deriveLineSpacing(Integer.parseInt(attr));
        }
        if ((attr = reader.getAttr("spacingBefore")) != null) {
            result[0] = result[0].deriveSpacingBefore(Integer.parseInt(attr));
        }
        if ((attr = reader.getAttr("spacingAfter")) != null) {
            result[0] = result[0].deriveSpacingAfter(Integer.parseInt(attr));
        }
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }
                String tagName = reader.getTagName();
                if (BaseXMLUtils.isFRFontTagName(tagName)) {
                    FRFont font = BaseXMLUtils.readFRFont(reader);
                    if (font != null) {
                        result[0] = result[0].deriveFRFont(font);
                    }
                } else if ("Background".equals(tagName)) {
                    Background background = BaseXMLUtils.readBackground(reader);
                    result[0] = result[0].deriveBackground(background);
                } else if ("Format".equals(tagName)) {
                    result[0] = result[0].deriveFormat(readFormat(reader));
                } else if ("Border".equals(tagName)) {
                    // Missing widths give 0, and missing or empty colors give black. The argument
                    // order here is top, bottom, left, right, not the order in which the
                    // attributes are written.
                    result[0] = result[0].deriveBorder(
                            intAttr(reader, "top", 0), parseColor(reader.getAttr("topColor")),
                            intAttr(reader, "bottom", 0), parseColor(reader.getAttr("bottomColor")),
                            intAttr(reader, "left", 0), parseColor(reader.getAttr("leftColor")),
                            intAttr(reader, "right", 0), parseColor(reader.getAttr("rightColor")));
                }
            }
        });
        return result[0];
    }

    private static int intAttr(XMLableReader reader, String name, int defaultValue) {
        String attr = reader.getAttr(name);
        return attr == null ? defaultValue : Integer.parseInt(attr);
    }

    private static String colorString(Color color) {
        // Null is written as "", which parseColor reads back as black.
        return color == null ? "" : String.valueOf(color.getRGB());
    }

    private static Color parseColor(String s) {
        if (s == null || s.length() == 0) {
            return Color.black;
        }
        // hasalpha is true, so the alpha in the value from getRGB is kept.
        return new Color(Integer.parseInt(s), true);
    }
}
