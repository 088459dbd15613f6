package com.fr.base.xml;

/**
 * Reads the content of a whole XML file; see BaseXMLUtils.readXMLFile.
 */
public interface XMLFileReader {
    /**
     * Reads the root element and returns the object read.
     */
    public Object readFileContent(XMLableReader reader);

    /**
     * Returns the object used when the file cannot be read.
     */
    public Object errorHandler();
}
