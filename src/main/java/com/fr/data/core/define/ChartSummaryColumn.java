package com.fr.data.core.define;

import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * A value column of a chart with the function that summarises it per category; the custom name
 * is the series name shown.
 */
public class ChartSummaryColumn implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ChartSummaryColumn";

    private String name;
    private String customName;
    /**
     * The default is NoneFunction. The two-argument constructor and setFunction can still store
     * null, and writeXML then leaves the attribute out.
     */
    private DataFunction function = new NoneFunction();

    public ChartSummaryColumn() {
    }

    public ChartSummaryColumn(String name, DataFunction function) {
        this.name = name;
        this.function = function;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    /**
     * A new function of the named class; no name gives NoneFunction.
     */
    static DataFunction createFunction(String className) {
        // A missing attribute gives NoneFunction, so a column read from XML always has a function.
        if (className == null) {
            return new NoneFunction();
        }
        try {
            // The class needs a public no-argument constructor. Any failure, such as an unknown
            // class, a class that is not a DataFunction, or no such constructor, becomes an
            // IllegalArgumentException that leaves readXML.
            return (DataFunction) FRCoreContext.classForName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unknown data function: " + className);
        }
    }

    static ChartSummaryColumn[] readColumns(XMLableReader reader) {
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Both tag names are read, but writeColumns always writes ChartSummaryColumn. A
                // file that uses "SummaryColumn" is therefore converted when it is saved.
                if (reader.isChildNode() && (XML_TAG.equals(reader.getTagName()) || "SummaryColumn".equals(reader.getTagName()))) {
                    list.add(reader.readXMLObject(new ChartSummaryColumn()));
                }
            }
        });
        return (ChartSummaryColumn[]) list.toArray(new ChartSummaryColumn[list.size()]);
    }

    static void writeColumns(XMLPrintWriter writer, String tag, ChartSummaryColumn[] columns) {
        writer.startTAG(tag);
        for (int i = 0; i < columns.length; i++) {
            // Null entries are skipped, so the array read back can be shorter.
            if (columns[i] != null) {
                columns[i].writeXML(writer);
            }
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        // All three come from attributes. An absent name or customName reads as null.
        if (reader.isAttr()) {
            name = reader.getAttr("name");
            customName = reader.getAttr("customName");
            function = createFunction(reader.getAttr("function"));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        if (customName != null) {
            writer.attr("customName", customName);
        }
        if (function != null) {
            // Only the class name is written. Any state of the function is lost, and reading
            // creates a fresh instance.
            writer.attr("function", function.getClass().getName());
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ChartSummaryColumn)) {
            return false;
        }
        ChartSummaryColumn c = (ChartSummaryColumn) o;
        return Equals.equals(c.name, name) && Equals.equals(c.customName, customName) && Equals.equals(c.function, function);
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy that shares the function instance.
        return super.clone();
    }
}
