package com.fr.report.js;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

import java.io.Serializable;

/**
 * A script written by the user, run as it is.
 */
public class JavaScriptImpl implements JavaScript, Serializable, Cloneable {
    private String content;

    public JavaScriptImpl() {
    }

    public JavaScriptImpl(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String createJS(Repository repo) {
        // A null content gives an empty script, never null.
        return content == null ? "" : content;
    }

    public void readXML(XMLableReader reader) {
        // Only the Content child is read; an empty Content tag keeps the current content.
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            if (text != null) {
                this.content = text;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Null content writes no tag and reads back as null.
        if (content != null) {
            writer.startTAG("Content").textNode(content).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; the copy shares the same immutable content string.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equality depends only on content, matching hashCode below.
        return obj instanceof JavaScriptImpl
                && (content == null ? ((JavaScriptImpl) obj).content == null : content.equals(((JavaScriptImpl) obj).content));
    }

    public int hashCode() {
        return content == null ? 0 : content.hashCode();
    }
}
