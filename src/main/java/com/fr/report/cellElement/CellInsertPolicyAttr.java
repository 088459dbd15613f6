package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * What a cell holds in a row or column that is inserted in a write report.
 */
public class CellInsertPolicyAttr implements XMLable, Cloneable, Serializable {
    /**
     * Values of insertPolicy. readXML stores any parsed integer without checking it against these.
     */
    public static final int INSERT_POLICY_NULL = 0;
    public static final int INSERT_POLICY_COPY = 1;
    public static final int INSERT_POLICY_DEFAULT = 2;

    private int insertPolicy = INSERT_POLICY_NULL;
    private Object defaultInsertValue = null;

    public int getInsertPolicy() {
        return insertPolicy;
    }

    public void setInsertPolicy(int insertPolicy) {
        this.insertPolicy = insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void setDefaultInsertValue(Object defaultInsertValue) {
        this.defaultInsertValue = defaultInsertValue;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String attr;
            if ((attr = reader.getAttr("insertPolicy")) != null) {
                // Integer.parseInt throws NumberFormatException when the attribute is not a whole
                // number.
                this.insertPolicy = Integer.parseInt(attr);
            }
        } else if (reader.isChildNode()) {
            // Only a child named "O" is read as the default value; other child nodes are ignored.
            if ("O".equals(reader.getTagName())) {
                this.defaultInsertValue = ReportXMLUtils.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("insertPolicy", insertPolicy);
        // The default value is written whatever the policy is.
        ReportXMLUtils.writeObject(writer, defaultInsertValue);
    }

    /**
     * Shallow copy: the clone shares the defaultInsertValue object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
