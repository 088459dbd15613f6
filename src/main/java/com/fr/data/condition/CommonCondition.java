package com.fr.data.condition;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.Compare;
import com.fr.report.script.Calculator;

/**
 * A condition on one column of a data set: the column's value in a row is compared with the
 * Compare. The caller passes that value to eval.
 */
public class CommonCondition extends ObjectCondition {
    /**
     * The column whose value is tested. eval never reads it; the caller looks up the value and
     * passes it in.
     */
    private String columnName;

    public CommonCondition() {
    }

    public CommonCondition(String columnName, Compare compare) {
        super(compare);
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Behaves exactly like ObjectCondition.eval. columnName plays no part in it.
     */
    public boolean eval(Object value, Calculator calculator) {
        return super.eval(value, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("CNAME".equals(reader.getTagName())) {
                // A CNAME without a text value keeps the current column name.
                String text = reader.getElementValue();
                if (text != null) {
                    this.columnName = text;
                }
            } else {
                // Any other child, such as the Compare, is read by ObjectCondition.
                super.readXML(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (columnName != null) {
            writer.startTAG("CNAME").textNode(columnName).end();
        }
        super.writeXML(writer);
    }

    public boolean equals(Object obj) {
        return obj instanceof CommonCondition && super.equals(obj)
                && (columnName == null ? ((CommonCondition) obj).columnName == null : columnName.equals(((CommonCondition) obj).columnName));
    }

    public String toString() {
        return columnName + " " + super.toString();
    }
}
