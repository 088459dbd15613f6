package com.fr.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.SynchronizedVersion;

/**
 * A manager kept in an XML settings file (config.xml, datasource.xml, ...). Subclasses read the
 * root element and its children in readXML and write the whole root element in writeXML.
 */
public abstract class XMLFileManager implements XMLable {

    /**
     * Reads the settings from an XML stream (UTF-8 unless its declaration names another
     * encoding) and closes it.
     */
    public void readInputStreamXML(InputStream in) throws Exception {
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            // A null tag name counts as unreadable XML: an exception is thrown and readXMLObject
            // is never called, so the settings stay as they were.
            if (reader.getTagName() == null) {
                throw new Exception("Cannot read the XML of " + getClass().getName());
            }
            reader.readXMLObject(this);
        } finally {
            // The stream is closed whether or not reading succeeds; callers must not use it again.
            in.close();
        }
    }

    public void readXMLFile(File file) throws Exception {
        // The file stream opened here is closed by readInputStreamXML.
        readInputStreamXML(new FileInputStream(file));
    }

    /**
     * Writes the settings as a UTF-8 XML document; the stream is flushed, not closed.
     */
    public void writeOutputStreamXML(OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writeXML(writer);
        // Flushed before checkError so the output has been written before errors are checked;
        // errors reported there become an IOException.
        writer.flush();
        if (writer.checkError()) {
            throw new IOException("Cannot write the XML of " + getClass().getName());
        }
    }

    /**
     * Takes the text of an XMLVersion element as the XML version of the current thread's reading.
     */
    protected static void readXMLVersion(XMLableReader reader) {
        String xmlVersion = reader.getElementValue();
        // A missing element value leaves the version unchanged.
        if (xmlVersion != null) {
            // The version is kept per thread, so reads on other threads do not see it.
            SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setXmlVersionByString(xmlVersion);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
