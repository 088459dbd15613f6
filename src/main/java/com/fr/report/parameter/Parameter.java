package com.fr.report.parameter;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * A named parameter of a template or query, with its (default) value; the value may be a Formula.
 */
public class Parameter implements XMLable, Cloneable, java.io.Serializable {
    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name) {
        this(name, null);
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The value as text: "" for null, the content of a formula, the string of anything else.
     */
    public String valueToString() {
        if (value == null) {
            return "";
        }
        // A formula yields its text, not its evaluated result.
        if (value instanceof Formula) {
            return ((Formula) value).getContent();
        }
        return value.toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The name is carried by the Attributes tag, and the value by an O or Object tag.
            // Missing parts keep their current values.
            if ("Attributes".equals(tagName)) {
                String attr;
                if ((attr = reader.getAttr("name")) != null) {
                    this.name = attr;
                }
            } else if ("O".equals(tagName) || "Object".equals(tagName)) {
                this.value = ReportXMLUtils.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", name).end();
        ReportXMLUtils.writeObject(writer, value);
    }

    public Object clone() throws CloneNotSupportedException {
        Parameter cloned = (Parameter) super.clone();
        // Only a Formula value is copied. Any other value object is shared by the clone and the
        // original.
        if (value instanceof Formula) {
            cloned.value = ((Formula) value).clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Parameter)) {
            return false;
        }
        Parameter other = (Parameter) obj;
        return same(name, other.name) && same(value, other.value);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // The hash uses only the name. Equal parameters have equal names, so this agrees with
        // equals.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // Gives the name with a "$" in front, e.g. "$month", not the value.
        return "$" + name;
    }
}
