package com.fr.base.xml;

/**
 * An object that reads itself from an XML element. readXML is called once for the element itself
 * (reader.isAttr()) and once for each child element (reader.isChildNode()).
 */
public interface XMLReadable {
    /**
     * Each call gets a new reader. Use isAttr() or isChildNode() to tell the element from a child.
     */
    public void readXML(XMLableReader reader);
}
