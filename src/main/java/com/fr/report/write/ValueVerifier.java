package com.fr.report.write;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.Formula;

import java.io.Serializable;

/**
 * A check of a write report: a formula that must be true, the message shown when it is not,
 * and the result of the last check (type).
 */
public class ValueVerifier implements XMLable, Serializable {

    public static final String XML_TAG = "ValueVerifier";

    /** The formula was true. */
    public static final int TYPE_PASS = 0;
    /** The formula was false: the message is shown. */
    public static final int TYPE_FAIL = 1;
    /** The formula could not be parsed or evaluated. */
    public static final int TYPE_ERROR = 2;

    private Formula formula;
    private String message;
    /**
     * The type is neither read nor written as XML, so a loaded verifier starts as passed.
     */
    private int type = TYPE_PASS;

    public ValueVerifier() {
    }

    public ValueVerifier(Formula formula, String message) {
        this.formula = formula;
        this.message = message;
    }

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            // A missing message attribute keeps the current message.
            if ((tmp = reader.getAttr("message")) != null) {
                this.message = tmp;
            }
        }
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            String content = reader.getElementValue();
            // A Formula element without text leaves the current formula unchanged.
            if (content != null) {
                this.formula = new Formula(content);
            }
        }
    }

    /**
     * Writes the message attribute and the formula child into the tag the caller opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The attribute goes out before the Formula child, while the caller's tag can still take
        // it.
        if (message != null) {
            writer.attr("message", message);
        }
        if (formula != null) {
            writer.startTAG("Formula").textNode(formula.getContent()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ValueVerifier cloned = (ValueVerifier) super.clone();
        // The clone gets its own Formula built from the content. The message and type are copied
        // as they are.
        if (formula != null) {
            cloned.formula = new Formula(formula.getContent());
        }
        return cloned;
    }
}
