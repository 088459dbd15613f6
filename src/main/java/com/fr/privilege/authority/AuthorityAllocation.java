package com.fr.privilege.authority;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.allocation.Allocation;

import java.io.Serializable;

/**
 * Binds an authority (role) to the allocation of files and data it may use.
 */
public class AuthorityAllocation implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "AuthorityAllocation";

    private Authority authority;
    private Allocation allocation;

    public AuthorityAllocation() {
    }

    public AuthorityAllocation(Authority authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation;
    }

    public Authority getAuthority() {
        return authority;
    }

    public void setAuthority(Authority authority) {
        this.authority = authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public void setAllocation(Allocation allocation) {
        this.allocation = allocation;
    }

    /**
     * Runs once per child node. An "Authority" or Allocation.XML_TAG child replaces the current
     * value, and other tags are skipped; with a repeated tag the last one wins.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Authority".equals(tagName)) {
                Authority a = new Authority();
                reader.readXMLObject(a);
                this.authority = a;
            } else if (Allocation.XML_TAG.equals(tagName)) {
                Allocation a = new Allocation();
                reader.readXMLObject(a);
                this.allocation = a;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Each part is written only when set, so a half-filled binding reads back with the missing
        // part null.
        if (authority != null) {
            authority.writeXML(writer);
        }
        if (allocation != null) {
            allocation.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Both parts are cloned rather than shared with the copy; a null part stays null.
        AuthorityAllocation cloned = (AuthorityAllocation) super.clone();
        if (authority != null) {
            cloned.authority = (Authority) authority.clone();
        }
        if (allocation != null) {
            cloned.allocation = (Allocation) allocation.clone();
        }
        return cloned;
    }
}
