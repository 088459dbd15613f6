package com.fr.privilege.user.embed;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An organization unit: a name, the user names of its members and its sub units.
 * XML: &lt;Organization name=""&gt;&lt;Member name=""/&gt;&lt;Organization .../&gt;&lt;/Organization&gt;
 */
public class Org implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "Organization";

    private String name;
    /**
     * Members are user names, unique and non-null because of addMember.
     */
    private List memberList = new ArrayList();
    private List childList = new ArrayList();

    public Org() {
    }

    public Org(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemberCount() {
        return memberList.size();
    }

    public String getMember(int index) {
        return (String) memberList.get(index);
    }

    public void addMember(String userName) {
        if (userName != null && !memberList.contains(userName)) {
            memberList.add(userName);
        }
    }

    public int getChildCount() {
        return childList.size();
    }

    public Org getChild(int index) {
        return (Org) childList.get(index);
    }

    public void addChild(Org org) {
        childList.add(org);
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass resets members and children, so reading into a used Org does not add
        // to old content; a missing name attribute keeps the old name.
        if (reader.isAttr()) {
            memberList.clear();
            childList.clear();
            String tmp;
            if ((tmp = reader.getAttr("name")) != null) {
                setName(tmp);
            }
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Member".equals(tagName)) {
                // A Member node without a name is dropped by the null check in addMember.
                addMember(reader.getAttr("name"));
            } else if (XML_TAG.equals(tagName)) {
                Org child = new Org();
                // Nested units are read recursively by the same rules, to any depth.
                reader.readXMLObject(child);
                addChild(child);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        for (int i = 0; i < memberList.size(); i++) {
            writer.startTAG("Member").attr("name", getMember(i)).end();
        }
        for (int i = 0; i < childList.size(); i++) {
            getChild(i).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Org cloned = (Org) super.clone();
        // Member names are Strings, so a copied list is enough. Children are cloned one by one, so
        // the whole tree is copied.
        cloned.memberList = new ArrayList(memberList);
        cloned.childList = new ArrayList();
        for (int i = 0; i < childList.size(); i++) {
            cloned.childList.add(getChild(i).clone());
        }
        return cloned;
    }
}
