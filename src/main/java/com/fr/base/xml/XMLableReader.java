package com.fr.base.xml;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.fr.base.FRContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Reads an XML document element by element. The document is parsed once (DOM); a reader stands on
 * one element. readXMLObject(obj) calls obj.readXML first for the element itself (isAttr() is
 * true) and then once for every child element in document order (isChildNode() is true, and the
 * tag, attributes and text are those of the child).
 */
public class XMLableReader {
    /**
     * ROOT is the state of the reader returned by createXMLableReader. For that reader both
     * isAttr() and isChildNode() are false.
     */
    private static final int ROOT = 0;
    private static final int ATTR = 1;
    private static final int CHILD = 2;

    private Element element;
    private int state;

    private XMLableReader(Element element, int state) {
        this.element = element;
        this.state = state;
    }

    /**
     * Parses the whole document and returns a reader on its root element. A document that cannot
     * be parsed gives a reader with no element: getTagName() returns null.
     */
    public static XMLableReader createXMLableReader(Reader reader) {
        return parse(new InputSource(reader));
    }

    /**
     * Like createXMLableReader(Reader), for bytes in the encoding the XML declaration names
     * (UTF-8 by default).
     */
    public static XMLableReader createXMLableReader(InputStream in) {
        return parse(new InputSource(in));
    }

    private static XMLableReader parse(InputSource source) {
        Element root = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, a prefixed tag name such as "x:Cell" is returned whole
            // by getTagName.
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            // Coalescing merges CDATA into the adjacent text nodes, so getElementValue sees one
            // run of text.
            factory.setCoalescing(true);
            factory.setExpandEntityReferences(false);
            // DocumentBuilderFactory throws for features the parser does not know. Each feature is
            // best-effort, and parsing goes on without it.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception ignore) {
                // parser without these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Every external entity or DTD resolves to empty input, so references in the document
            // are never fetched, with or without the features above.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // errors are reported once, by the exception parse throws
            builder.setErrorHandler(new ErrorHandler() {
                // Warnings and recoverable errors are ignored. Only a fatal error aborts
                // builder.parse.
                public void warning(SAXParseException e) {
                }

                public void error(SAXParseException e) {
                }

                public void fatalError(SAXParseException e) throws SAXParseException {
                    throw e;
                }
            });
            Document doc = builder.parse(source);
            root = doc.getDocumentElement();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "XML read error: " + e.getMessage());
        }
        return new XMLableReader(root, ROOT);
    }

    /**
     * True when readXML is called for the element itself (its attributes).
     */
    public boolean isAttr() {
        return state == ATTR;
    }

    /**
     * True when readXML is called for a child element.
     */
    public boolean isChildNode() {
        return state == CHILD;
    }

    public String getTagName() {
        return element == null ? null : element.getTagName();
    }

    /**
     * The value of the attribute, or null when the element does not have it.
     */
    public String getAttr(String name) {
        // hasAttribute is checked first because DOM getAttribute returns "" for a missing
        // attribute. This way absent (null) differs from an empty value.
        if (element == null || name == null || !element.hasAttribute(name)) {
            return null;
        }
        return element.getAttribute(name);
    }

    /**
     * The text of the element: its text and CDATA children joined. Null when it has no text, or
     * only white space between child elements.
     */
    public String getElementValue() {
        // A closed reader or a failed parse reads as having no text.
        if (element == null) {
            return null;
        }
        StringBuffer sb = null;
        boolean hasElements = false;
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            short type = node.getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                // The buffer is created lazily, so an element with no text or CDATA child, e.g.
                // <a/>, returns null rather than "".
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(node.getNodeValue());
            } else if (type == Node.ELEMENT_NODE) {
                hasElements = true;
            }
        }
        if (sb == null) {
            return null;
        }
        String text = sb.toString();
        // White space is dropped only when child elements exist. A text-only element returns its
        // text untrimmed, even when it is all blanks.
        if (hasElements && text.trim().length() == 0) {
            return null;
        }
        return text;
    }

    /**
     * Reads the current element into the object: readXML for the element itself, then for each
     * child element. The same element can be read more than once. Returns the object.
     */
    public XMLReadable readXMLObject(XMLReadable readable) {
        // A null object, or a reader with no element (failed parse or close()), leaves the object
        // untouched.
        if (readable == null || element == null) {
            return readable;
        }
        readable.readXML(new XMLableReader(element, ATTR));
        NodeList nodes = element.getChildNodes();
        // Only element children are passed; comments and text are not. To read grandchildren,
        // readXML calls readXMLObject on the child reader it got.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                readable.readXML(new XMLableReader((Element) node, CHILD));
            }
        }
        return readable;
    }

    /**
     * Lets go of the document; the whole document was read when the reader was made.
     */
    public void close() {
        // Afterwards getTagName, getAttr and getElementValue return null, and readXMLObject does
        // nothing.
        element = null;
    }
}
