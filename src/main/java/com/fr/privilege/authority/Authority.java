package com.fr.privilege.authority;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * An authority (a role or a user name) that can be granted.
 */
public class Authority implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Used by the XML reader, which sets the name through readXML.
     */
    public Authority() {
    }

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the attribute pass sets the name; a missing name attribute keeps the current one.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp = reader.getAttr("name");
            if (tmp != null) {
                this.name = tmp;
            }
        }
    }

    /**
     * Writes &lt;Authority name="..."/&gt;.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Authority");
        if (name != null) {
            writer.attr("name", name);
        }
        writer.end();
    }

    /**
     * Authorities are equal by name alone, and two unnamed ones are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Authority)) {
            return false;
        }
        String other = ((Authority) obj).name;
        return name == null ? other == null : name.equals(other);
    }

    public int hashCode() {
        // Agrees with equals, giving 0 for an unnamed authority.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the only field is a String.
        return super.clone();
    }
}
