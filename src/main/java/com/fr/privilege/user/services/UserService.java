package com.fr.privilege.user.services;

import com.fr.base.XMLable;
import com.fr.privilege.authority.Authority;

/**
 * Where users, their passwords and their roles come from.
 */
public interface UserService extends XMLable {

    /**
     * Whether the user exists and the password is his.
     */
    boolean checkPassword(String username, String password) throws Exception;

    /**
     * The authorities (roles) of a user.
     */
    Authority[] getAuthorities(String username) throws Exception;

    /**
     * All authorities that can be granted: the users when isPerson is true, else the roles.
     */
    Authority[] listAuthorities(boolean isPerson);

    /**
     * Redeclared public so callers can clone through the interface, since Object.clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;
}
