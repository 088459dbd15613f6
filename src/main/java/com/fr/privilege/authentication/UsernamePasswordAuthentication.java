package com.fr.privilege.authentication;

import com.fr.privilege.authority.Authority;

/**
 * A login by user name and password.
 */
public class UsernamePasswordAuthentication implements Authentication {
    private static final long serialVersionUID = 1L;

    private String username;
    // not kept after a successful check, so the session holds no password
    private transient String password;
    /**
     * Starts unauthenticated with an empty array, so getAuthorities never returns null.
     */
    private boolean authenticated = false;
    private Authority[] authorities = new Authority[0];

    public UsernamePasswordAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The user name, which the session keeps as "fr_username".
     */
    public Object getCredentials() {
        return username;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
        // Once authenticated, getPassword returns null, so a provider must check the password
        // before making this call.
        if (authenticated) {
            this.password = null;
        }
    }

    public Authority[] getAuthorities() {
        return authorities;
    }

    public void setAuthorities(Authority[] authorities) {
        // A null array becomes empty, which keeps the never-null rule of getAuthorities.
        this.authorities = authorities == null ? new Authority[0] : authorities;
    }

    public String toString() {
        // Leaves the password out of the text.
        return "UsernamePasswordAuthentication[" + username + ", authenticated=" + authenticated + "]";
    }
}
