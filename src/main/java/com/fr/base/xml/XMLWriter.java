package com.fr.base.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLWriter {
    /**
     * Every startTAG written here needs its own end(). An unmatched one leaves later output nested
     * inside it, and an extra end() throws.
     */
    public void writeXML(XMLPrintWriter writer);
}
