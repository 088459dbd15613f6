package com.fr.privilege.user.embed;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.constants.PrivilegeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The users, roles and organization kept in the privilege settings themselves.
 */
public class EmbeddedUserManager implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "EmbeddedUserManager";

    private Org org;
    /**
     * Names are unique in each list, because addPerson and addRole replace an entry of the same
     * name.
     */
    private List personList = new ArrayList();
    private List roleList = new ArrayList();

    public EmbeddedUserManager() {
    }

    public Org getOrg() {
        return org;
    }

    public void setOrg(Org org) {
        this.org = org;
    }

    /**
     * Adds a user; a user of the same name is replaced.
     */
    public void addPerson(Person person) {
        if (person == null) {
            return;
        }
        // The replacement goes to the end of the list, which changes the written order: [a, b, c]
        // plus a new b gives [a, c, b]. Unnamed users are never matched, so several of them can
        // coexist.
        Person old = getPerson(person.getName());
        if (old != null) {
            personList.remove(old);
        }
        personList.add(person);
    }

    public int getPersonCount() {
        return personList.size();
    }

    public Person getPerson(int index) {
        // Valid indexes run from 0 to getPersonCount() - 1.
        return (Person) personList.get(index);
    }

    /**
     * The user of this name, or null.
     */
    public Person getPerson(String name) {
        // A null name matches nothing, not even a user without a name.
        if (name == null) {
            return null;
        }
        for (int i = 0; i < personList.size(); i++) {
            Person p = getPerson(i);
            if (name.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    public void removePerson(String name) {
        Person p = getPerson(name);
        if (p != null) {
            personList.remove(p);
        }
    }

    /**
     * Adds a role; a role of the same name is replaced.
     */
    public void addRole(Role role) {
        if (role == null) {
            return;
        }
        Role old = getRole(role.getName());
        if (old != null) {
            roleList.remove(old);
        }
        roleList.add(role);
    }

    public int getRoleCount() {
        return roleList.size();
    }

    public Role getRole(int index) {
        return (Role) roleList.get(index);
    }

    public Role getRole(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < roleList.size(); i++) {
            Role r = getRole(i);
            if (name.equals(r.getName())) {
                return r;
            }
        }
        return null;
    }

    public void removeRole(String name) {
        Role r = getRole(name);
        if (r != null) {
            roleList.remove(r);
        }
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass starts the manager from empty, so reading into a used manager does
        // not add to its old content.
        if (reader.isAttr()) {
            org = null;
            personList.clear();
            roleList.clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            PrivilegeFactory factory = PrivilegeFactory.newInstance();
            if (Org.XML_TAG.equals(tagName)) {
                Org o = factory.createOrganization();
                reader.readXMLObject(o);
                // A second Organization node replaces the first.
                setOrg(o);
            } else if (Person.XML_TAG.equals(tagName)) {
                Person p = factory.createUser();
                reader.readXMLObject(p);
                // The add rules apply here too: a name repeated in the file keeps the last entry.
                addPerson(p);
            } else if (Role.XML_TAG.equals(tagName)) {
                Role r = factory.createRole();
                reader.readXMLObject(r);
                addRole(r);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the org, then the users, then the roles; readXML accepts them in any order.
        writer.startTAG(XML_TAG);
        if (org != null) {
            org.writeXML(writer);
        }
        for (int i = 0; i < personList.size(); i++) {
            getPerson(i).writeXML(writer);
        }
        for (int i = 0; i < roleList.size(); i++) {
            getRole(i).writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The lists are new and every entry is cloned, so the copy shares no Org, Person or Role
        // with this manager.
        EmbeddedUserManager cloned = (EmbeddedUserManager) super.clone();
        if (org != null) {
            cloned.org = (Org) org.clone();
        }
        cloned.personList = new ArrayList();
        for (int i = 0; i < personList.size(); i++) {
            cloned.personList.add(getPerson(i).clone());
        }
        cloned.roleList = new ArrayList();
        for (int i = 0; i < roleList.size(); i++) {
            cloned.roleList.add(getRole(i).clone());
        }
        return cloned;
    }
}
