package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A formula value of a cell: its content starts with "=", the result is filled in when the
 * report is calculated.
 */
public class Formula implements XMLable, Cloneable, Serializable {
    private String content;
    /**
     * Transient so default serialization skips it; readObject and writeObject carry it themselves.
     */
    private transient Object result;
    // keep the formula (not only its result) in the web page
    private boolean reserveInWeb = false;
    // keep the formula when exporting, instead of its result
    private boolean reserveExecute = false;

    public Formula() {
        // A new formula has empty content, not null.
        this("");
    }

    public Formula(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isReserveInWeb() {
        return reserveInWeb;
    }

    public void setReserveInWeb(boolean reserveInWeb) {
        this.reserveInWeb = reserveInWeb;
    }

    public boolean isReserveExecute() {
        return reserveExecute;
    }

    public void setReserveExecute(boolean reserveExecute) {
        this.reserveExecute = reserveExecute;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Attributes".equals(reader.getTagName())) {
                String attr;
                if ((attr = reader.getAttr("reserveInWeb")) != null) {
                    this.reserveInWeb = Boolean.valueOf(attr).booleanValue();
                }
                if ((attr = reader.getAttr("reserveExecute")) != null) {
                    this.reserveExecute = Boolean.valueOf(attr).booleanValue();
                }
                // Missing element text leaves the content as it was.
                String text = reader.getElementValue();
                if (text != null) {
                    this.content = text;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Null content is written as empty text, so the written form never holds null.
        writer.startTAG("Attributes")
                .attr("reserveInWeb", String.valueOf(reserveInWeb))
                .attr("reserveExecute", String.valueOf(reserveExecute))
                .textNode(content == null ? "" : content).end();
    }

    /**
     * The result is left out: formulas with the same content and flags are equal even after they
     * are calculated to different results. hashCode uses the content only, which stays consistent
     * with this.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Formula)) {
            return false;
        }
        Formula other = (Formula) obj;
        return ComparatorUtils.equals(content, other.content) && reserveInWeb == other.reserveInWeb
                && reserveExecute == other.reserveExecute;
    }

    public int hashCode() {
        return content == null ? 0 : content.hashCode();
    }

    /**
     * Returns null when the content was set to null.
     */
    public String toString() {
        return content;
    }

    // the result travels with a serialized page (an image result wrapped, as a cell's value is)
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // Must read in the order writeObject writes: the default fields first, then the result.
        in.defaultReadObject();
        Object tmp = in.readObject();
        this.result = tmp instanceof ImageSerializable ? ((ImageSerializable) tmp).getImage() : tmp;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // java.awt.Image is not Serializable, so an image result is wrapped here and unwrapped in
        // readObject.
        out.writeObject(result instanceof Image ? new ImageSerializable((Image) result) : result);
    }

    /**
     * Shallow copy: the clone shares the result object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
