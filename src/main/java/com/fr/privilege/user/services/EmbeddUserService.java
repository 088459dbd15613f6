package com.fr.privilege.user.services;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.user.embed.EmbeddedUserManager;
import com.fr.privilege.user.embed.Person;

import java.io.Serializable;

/**
 * Users and roles held by an EmbeddedUserManager.
 */
public class EmbeddUserService implements UserService, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private EmbeddedUserManager embeddedUserManager = new EmbeddedUserManager();

    public EmbeddUserService() {
    }

    public EmbeddedUserManager getEmbeddedUserManager() {
        return embeddedUserManager;
    }

    public void setEmbeddedUserManager(EmbeddedUserManager embeddedUserManager) {
        this.embeddedUserManager = embeddedUserManager;
    }

    /**
     * A null name or an unknown user is refused. A null stored password matches an empty or null
     * given one, and a null given password matches an empty stored one.
     */
    public boolean checkPassword(String username, String password) {
        if (embeddedUserManager == null || username == null) {
            return false;
        }
        Person person = embeddedUserManager.getPerson(username);
        if (person == null) {
            return false;
        }
        String expected = person.getPassword() == null ? "" : person.getPassword();
        return expected.equals(password == null ? "" : password);
    }

    /**
     * An unknown user gets no roles. The result keeps the person's role order, repeats included.
     */
    public Authority[] getAuthorities(String username) {
        Person person = embeddedUserManager == null ? null : embeddedUserManager.getPerson(username);
        if (person == null) {
            return new Authority[0];
        }
        Authority[] auths = new Authority[person.getRoleNameCount()];
        for (int i = 0; i < auths.length; i++) {
            auths[i] = new Authority(person.getRoleName(i));
        }
        return auths;
    }

    /**
     * Lists users when isPerson is true, otherwise roles, by name in the manager's index order.
     */
    public Authority[] listAuthorities(boolean isPerson) {
        if (embeddedUserManager == null) {
            return new Authority[0];
        }
        int count = isPerson ? embeddedUserManager.getPersonCount() : embeddedUserManager.getRoleCount();
        Authority[] auths = new Authority[count];
        for (int i = 0; i < count; i++) {
            auths[i] = new Authority(isPerson ? embeddedUserManager.getPerson(i).getName()
                    : embeddedUserManager.getRole(i).getName());
        }
        return auths;
    }

    /**
     * Only an EmbeddedUserManager child is read, and it replaces the current manager. Without one,
     * the empty manager from the field initializer stays.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && EmbeddedUserManager.XML_TAG.equals(reader.getTagName())) {
            EmbeddedUserManager eum = new EmbeddedUserManager();
            reader.readXMLObject(eum);
            this.embeddedUserManager = eum;
        }
    }

    /**
     * The manager is the only child written; the caller owns the service's tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (embeddedUserManager != null) {
            embeddedUserManager.writeXML(writer);
        }
    }

    /**
     * The manager is cloned too, so the two services do not share one set of users and roles.
     */
    public Object clone() throws CloneNotSupportedException {
        EmbeddUserService cloned = (EmbeddUserService) super.clone();
        if (embeddedUserManager != null) {
            cloned.embeddedUserManager = (EmbeddedUserManager) embeddedUserManager.clone();
        }
        return cloned;
    }
}
