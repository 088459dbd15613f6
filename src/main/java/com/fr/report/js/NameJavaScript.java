package com.fr.report.js;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * A named action (hyperlink or script) of a cell or element.
 */
public class NameJavaScript implements Serializable, Cloneable {
    private String name;
    private JavaScript javaScript;

    public NameJavaScript() {
    }

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(JavaScript javaScript) {
        this.javaScript = javaScript;
    }

    /**
     * Reads a child of the NameJavaScript tag: the JavaScript.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both a "JavaScript" and a "Hyperlink" child load the action, but writeXML always
            // writes the tag as "JavaScript".
            if ("JavaScript".equals(tagName) || "Hyperlink".equals(tagName)) {
                this.javaScript = ReportXMLUtils.readJavaScript(reader);
            }
        }
    }

    /**
     * Writes the whole NameJavaScript tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("NameJavaScript");
        // A null name is left out of the tag rather than written as an attribute.
        if (name != null) {
            writer.attr("name", name);
        }
        if (javaScript != null) {
            ReportXMLUtils.writeXMLable(writer, javaScript, "JavaScript");
        }
        writer.end();
    }

    /**
     * Deep copy: the action is cloned too, so editing the clone's script leaves the original
     * alone. The name string is shared.
     */
    public Object clone() throws CloneNotSupportedException {
        NameJavaScript cloned = (NameJavaScript) super.clone();
        if (javaScript != null) {
            cloned.javaScript = (JavaScript) javaScript.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof NameJavaScript)) {
            return false;
        }
        NameJavaScript other = (NameJavaScript) obj;
        return (name == null ? other.name == null : name.equals(other.name))
                && (javaScript == null ? other.javaScript == null : javaScript.equals(other.javaScript));
    }

    /**
     * The hash uses only the name. Equal objects have equal names, so this agrees with equals.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
