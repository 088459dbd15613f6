package com.fr.privilege.authentication;

import com.fr.privilege.authority.Authority;

import java.io.Serializable;

/**
 * The login information of a user, kept in the session once a provider has checked it.
 */
public interface Authentication extends Serializable {

    /**
     * The user name the login was made with.
     */
    Object getCredentials();

    boolean isAuthenticated();

    /**
     * In UsernamePasswordAuthentication, setting this to true also drops the password.
     */
    void setAuthenticated(boolean authenticated);

    /**
     * The authorities (roles) granted to the user, never null.
     */
    Authority[] getAuthorities();

    /**
     * A provider sets this from the user service after a successful check.
     */
    void setAuthorities(Authority[] authorities);
}
