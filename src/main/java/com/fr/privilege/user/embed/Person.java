package com.fr.privilege.user.embed;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An embedded user: name, password and the names of its roles.
 * XML: &lt;User name="" password="" realName=""&gt;&lt;Role name=""/&gt;...&lt;/User&gt;
 */
public class Person implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "User";

    private String name;
    private String password;
    private String realName;
    /**
     * Role names are unique and non-null because of addRoleName.
     */
    private List roleNameList = new ArrayList();

    public Person() {
    }

    public Person(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getRoleNameCount() {
        return roleNameList.size();
    }

    public String getRoleName(int index) {
        return (String) roleNameList.get(index);
    }

    public void addRoleName(String roleName) {
        if (roleName != null && !roleNameList.contains(roleName)) {
            roleNameList.add(roleName);
        }
    }

    public void clearRoleNames() {
        roleNameList.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass clears old role names, so reading into a used Person does not add
            // to them; missing attributes keep their old values.
            clearRoleNames();
            String tmp;
            if ((tmp = reader.getAttr("name")) != null) {
                setName(tmp);
            }
            if ((tmp = reader.getAttr("password")) != null) {
                // masked in the file like the other passwords of the settings; plain text is read as is
                setPassword(ReportXMLUtils.unPasswordString(tmp));
            }
            if ((tmp = reader.getAttr("realName")) != null) {
                setRealName(tmp);
            }
        }
        if (reader.isChildNode() && "Role".equals(reader.getTagName())) {
            // A Role child without a name is dropped by the null check in addRoleName.
            addRoleName(reader.getAttr("name"));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        // A null password writes no attribute, and reading that node back keeps whatever password
        // the object already had.
        if (password != null) {
            // Written masked through passwordString; readXML reads it back through
            // unPasswordString.
            writer.attr("password", ReportXMLUtils.passwordString(password));
        }
        if (realName != null) {
            writer.attr("realName", realName);
        }
        for (int i = 0; i < roleNameList.size(); i++) {
            writer.startTAG("Role").attr("name", getRoleName(i)).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Person cloned = (Person) super.clone();
        // Role names are Strings, so a copied list gives the clone its own list.
        cloned.roleNameList = new ArrayList(roleNameList);
        return cloned;
    }
}
