package com.fr.base.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes indented XML: startTAG opens an element, attr adds attributes to the element just opened,
 * textNode writes escaped text into it and end closes it. Calls chain, e.g.
 * writer.startTAG("Basic").attr("size", 10).end().
 */
public class XMLPrintWriter extends PrintWriter {
    private static final String INDENT = "  ";

    // names of the open elements
    private List tagStack = new ArrayList();
    // true while the start tag of the innermost element is still open ("<Tag a=..")
    private boolean startOpen = false;
    // per open element: whether it holds child elements, and whether it holds text
    private List hasChildren = new ArrayList();
    private List hasText = new ArrayList();

    protected XMLPrintWriter(Writer out) {
        super(out);
    }

    /**
     * A writer in UTF-8 that starts with the XML declaration.
     */
    public static XMLPrintWriter create(OutputStream out) {
        Writer w;
        try {
            // The declaration has no trailing line break; the first startTAG adds one through
            // newLine(0), so the root starts on line two.
            w = new OutputStreamWriter(out, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e.getMessage());
        }
        XMLPrintWriter writer = new XMLPrintWriter(w);
        writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return writer;
    }

    /**
     * Opens an element on a new line.
     */
    public XMLPrintWriter startTAG(String tag) {
        // A child or text ends the parent's start tag with '>'; the element then can no longer
        // become self-closing.
        closeStart();
        boolean inText = false;
        if (!tagStack.isEmpty()) {
            // This marks the parent as having children, so end() puts its closing tag on its own
            // line.
            hasChildren.set(hasChildren.size() - 1, Boolean.TRUE);
            inText = ((Boolean) hasText.get(hasText.size() - 1)).booleanValue();
        }
        // no line break inside an element that holds text, so its text stays as written
        if (!inText) {
            newLine(tagStack.size());
        }
        print('<');
        print(tag);
        tagStack.add(tag);
        hasChildren.add(Boolean.FALSE);
        hasText.add(Boolean.FALSE);
        startOpen = true;
        return this;
    }

    /**
     * Adds an attribute to the element just opened; a null value writes nothing.
     */
    public XMLPrintWriter attr(String name, String value) {
        // This check comes before the startOpen check, so a null value is silently skipped even
        // outside a start tag.
        if (value == null) {
            return this;
        }
        if (!startOpen) {
            throw new IllegalStateException("attr \"" + name + "\" outside a start tag");
        }
        print(' ');
        print(name);
        print("=\"");
        print(BaseXMLUtils.xmlAttrEncode(value));
        print('"');
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Writes escaped text into the current element; null writes nothing.
     */
    public XMLPrintWriter textNode(String text) {
        // The start tag is closed even for null text, so startTAG("a").textNode(null).end() writes
        // <a></a>, not <a/>.
        closeStart();
        if (text == null) {
            return this;
        }
        // Text written with no element open goes out at top level and marks nothing.
        if (!hasText.isEmpty()) {
            hasText.set(hasText.size() - 1, Boolean.TRUE);
        }
        print(BaseXMLUtils.xmlTextEncode(text));
        return this;
    }

    /**
     * Closes the innermost open element.
     */
    public XMLPrintWriter end() {
        if (tagStack.isEmpty()) {
            throw new IllegalStateException("end() without an open element");
        }
        int last = tagStack.size() - 1;
        String tag = (String) tagStack.remove(last);
        boolean children = ((Boolean) hasChildren.remove(last)).booleanValue();
        boolean text = ((Boolean) hasText.remove(last)).booleanValue();
        // An element that got no child and no text is written self-closed, e.g. <C a="1"/>.
        if (startOpen) {
            print("/>");
            startOpen = false;
        } else {
            // Only element-only content gets the closing tag indented on a new line at the
            // element's own depth (last). Text content keeps </tag> right after the text, e.g. R
            // with child C gives "<R>\n  <C/>\n</R>".
            if (children && !text) {
                newLine(last);
            }
            print("</");
            print(tag);
            print('>');
        }
        // Closing the outermost element ends the line, so the file ends with a line break.
        if (tagStack.isEmpty()) {
            print('\n');
        }
        return this;
    }

    private void closeStart() {
        if (startOpen) {
            print('>');
            startOpen = false;
        }
    }

    private void newLine(int depth) {
        print('\n');
        for (int i = 0; i < depth; i++) {
            print(INDENT);
        }
    }
}
