package com.fr.privilege.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Finds the authentication of a request.
 */
public class AuthenticationFactory {
    /**
     * The session key under which LoginOutDealWith stores the authentication.
     */
    public static final String SESSION_KEY = "_fr_authentication_key";

    /**
     * Holds only static lookups and is never instantiated.
     */
    private AuthenticationFactory() {
    }

    /**
     * The authentication stored in the request's session, or null when there is none.
     */
    public static Authentication extractAuthentication(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        // getSession(false) keeps a login lookup from creating a session for a request that has
        // none.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        // This key has the same value as PrivilegeConstants.AUTHENTICATION_KEY; the two must stay
        // equal.
        Object auth = session.getAttribute(SESSION_KEY);
        // Any other object under the key counts as no login rather than failing the cast.
        return auth instanceof Authentication ? (Authentication) auth : null;
    }
}
