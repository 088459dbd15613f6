package com.fr.data.condition;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.Compare;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * Compares the value with a Compare (operator and operand).
 */
public class ObjectCondition implements Condition, Serializable, Cloneable {
    private Compare compare;

    public ObjectCondition() {
    }

    public ObjectCondition(Compare compare) {
        this.compare = compare;
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * False without a compare.
     */
    public boolean eval(Object value, Calculator calculator) {
        return compare != null && compare.eval(value, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Compare".equals(reader.getTagName())) {
            // Starts as EQUALS with empty text. If the tag has no op attribute or no operand,
            // those defaults remain.
            Compare readCompare = new Compare(0, "");
            reader.readXMLObject(readCompare);
            this.compare = readCompare;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (compare != null) {
            // The Compare tag is opened here because Compare.writeXML writes only its attribute
            // and operand into a tag that is already open.
            writer.startTAG("Compare");
            compare.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ObjectCondition cloned = (ObjectCondition) super.clone();
        // The compare is cloned so the copy can be edited on its own.
        if (compare != null) {
            cloned.compare = (Compare) compare.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof ObjectCondition
                && (compare == null ? ((ObjectCondition) obj).compare == null : compare.equals(((ObjectCondition) obj).compare));
    }

    public int hashCode() {
        return compare == null ? 0 : compare.hashCode();
    }

    public String toString() {
        return String.valueOf(compare);
    }
}
