package com.fr.privilege.user.embed;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * An embedded role. XML: &lt;Role name="" description=""/&gt;
 * (other children, such as the old Privilege node, are read by PrivilegeManager).
 */
public class Role implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "Role";

    private String name;
    private String description;

    public Role() {
    }

    public Role(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only the attribute pass is handled. An absent attribute leaves the field as it was, so
     * reading into a used Role keeps its old name or description.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("name")) != null) {
                setName(tmp);
            }
            if ((tmp = reader.getAttr("description")) != null) {
                setDescription(tmp);
            }
        }
    }

    /**
     * A null name or description is left out of the tag and reads back as null.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        if (description != null) {
            writer.attr("description", description);
        }
        writer.end();
    }

    /**
     * A shallow copy is enough, since both fields are immutable strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
