package com.fr.base.core.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element with attributes, CSS properties, classes and sub elements. A Tag without a name
 * writes only its sub elements. Setters return the tag, so calls chain.
 */
public class Tag implements Html {
    // elements that have no end tag
    private static final String EMPTY_TAGS = ",area,base,br,col,hr,img,input,link,meta,param,";

    private String tagName;
    /**
     * Linked maps keep the order of first setting; setting a name again keeps its place.
     */
    private Map attributes = new LinkedHashMap();
    private Map styles = new LinkedHashMap();
    /**
     * Class names keep their order and hold no duplicates.
     */
    private List classes = new ArrayList();
    private List subs = new ArrayList();

    public Tag() {
        this(null);
    }

    public Tag(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Sets an attribute; a null value removes it.
     */
    public Tag attr(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
        return this;
    }

    /**
     * Sets a CSS property of the style attribute; a null value removes it.
     */
    public Tag css(String name, String value) {
        if (value == null) {
            styles.remove(name);
        } else {
            styles.put(name, value);
        }
        return this;
    }

    /**
     * Adds CSS class names (separated by spaces).
     */
    public Tag cls(String className) {
        if (className != null) {
            // Trimmed first so leading spaces give no empty name; "a  b a" adds a and b once.
            String[] names = className.trim().split("\\s+");
            for (int i = 0; i < names.length; i++) {
                if (names[i].length() > 0 && !classes.contains(names[i])) {
                    classes.add(names[i]);
                }
            }
        }
        return this;
    }

    /**
     * Appends a sub element; null is ignored.
     */
    public Tag sub(Html html) {
        if (html != null) {
            subs.add(html);
        }
        return this;
    }

    public void writeHtml(PrintWriter writer) {
        // A nameless tag only groups sub elements; its attributes, classes and styles are never
        // written.
        if (tagName == null) {
            writeSubs(writer);
            return;
        }
        writer.print('<');
        writer.print(tagName);
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            writeAttr(writer, (String) entry.getKey(), (String) entry.getValue());
        }
        // Classes and CSS are written after the attributes set with attr().
        if (!classes.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < classes.size(); i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(classes.get(i));
            }
            writeAttr(writer, "class", sb.toString());
        }
        if (!styles.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (Iterator it = styles.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // E.g. css("color", "red") then css("width", "2px") gives
                // style="color:red;width:2px;".
                sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }
            writeAttr(writer, "style", sb.toString());
        }
        // The list is wrapped in commas so only whole names match: "b" does not match inside "br".
        // A void element with sub elements still gets an end tag.
        if (subs.isEmpty() && EMPTY_TAGS.indexOf("," + tagName.toLowerCase() + ",") >= 0) {
            writer.print('>');
            return;
        }
        writer.print('>');
        writeSubs(writer);
        writer.print("</");
        writer.print(tagName);
        writer.print('>');
    }

    private void writeSubs(PrintWriter writer) {
        for (int i = 0; i < subs.size(); i++) {
            ((Html) subs.get(i)).writeHtml(writer);
        }
    }

    private static void writeAttr(PrintWriter writer, String name, String value) {
        writer.print(' ');
        writer.print(name);
        writer.print("=\"");
        // Values are escaped; names are written as they are.
        writer.print(attrEncode(value));
        writer.print('"');
    }

    /**
     * Escapes quotes and angle brackets, and '&' unless it starts a character or entity
     * reference the caller wrote (such as "&#10" or "&nbsp;").
     */
    private static String attrEncode(String value) {
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"') {
                sb.append("&quot;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&' && !isReference(value, i)) {
                sb.append("&amp;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isReference(String s, int amp) {
        int i = amp + 1;
        if (i < s.length() && s.charAt(i) == '#') {
            // "&#" counts as a reference when a digit or 'x' follows; no ';' is required, so
            // "&#10" is kept.
            return i + 1 < s.length() && (Character.isDigit(s.charAt(i + 1)) || s.charAt(i + 1) == 'x');
        }
        int start = i;
        while (i < s.length() && Character.isLetterOrDigit(s.charAt(i))) {
            i++;
        }
        // A named reference needs letters or digits then ';': "&nbsp;" is kept, "&a b" becomes
        // "&amp;a b".
        return i > start && i < s.length() && s.charAt(i) == ';';
    }

    public String toHtml() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        writeHtml(pw);
        // Flushed so buffered output reaches the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }

    public String toString() {
        return toHtml();
    }
}
