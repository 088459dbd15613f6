package com.fr.report.web;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The server printers a web report may print on, by name.
 */
public class Printer implements XMLable, Serializable {

    public static final String XML_TAG = "Printer";

    /**
     * Never null, because setPrinters maps null to an empty array.
     */
    private String[] printers = new String[0];

    public Printer() {
    }

    public Printer(String[] printers) {
        setPrinters(printers);
    }

    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        // Stores the caller's array as it is, and getPrinters returns that same array, so changes
        // through either reference show here.
        this.printers = printers == null ? new String[0] : printers;
    }

    public void readXML(XMLableReader reader) {
        // Only a PrinterList child is read, and it replaces the whole list. Name elements whose
        // value reads as null are skipped.
        if (reader.isChildNode() && "PrinterList".equals(reader.getTagName())) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Name".equals(r.getTagName())) {
                        String name = r.getElementValue();
                        if (name != null) {
                            list.add(name);
                        }
                    }
                }
            });
            this.printers = (String[]) list.toArray(new String[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrinterList");
        for (int i = 0; i < printers.length; i++) {
            writer.startTAG("Name").textNode(printers[i]).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Printer cloned = (Printer) super.clone();
        // Copies the array so the clone's printer list can change independently of the original.
        cloned.printers = (String[]) printers.clone();
        return cloned;
    }
}
