package com.fr.privilege.constants;

import com.fr.privilege.user.embed.Org;
import com.fr.privilege.user.embed.Person;
import com.fr.privilege.user.embed.Role;

/**
 * Creates the embedded user objects.
 */
public class PrivilegeFactory {
    /**
     * One shared instance; newInstance returns it rather than a new factory.
     */
    private static PrivilegeFactory instance = new PrivilegeFactory();

    /**
     * Protected so that a subclass can create other Org, Person or Role objects.
     */
    protected PrivilegeFactory() {
    }

    public static PrivilegeFactory newInstance() {
        return instance;
    }

    public Org createOrganization() {
        return new Org();
    }

    public Person createUser() {
        return new Person();
    }

    public Role createRole() {
        return new Role();
    }
}
