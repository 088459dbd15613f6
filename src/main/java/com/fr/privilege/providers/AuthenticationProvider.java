package com.fr.privilege.providers;

import com.fr.base.XMLable;
import com.fr.privilege.authentication.Authentication;

/**
 * Checks an authentication. Written in the privilege settings as an "AP" node.
 */
public interface AuthenticationProvider extends XMLable {

    /**
     * Checks the authentication; on success marks it authenticated and gives it its authorities,
     * else throws.
     */
    void authenticate(Authentication authentication) throws Exception;

    /**
     * Declared here so a provider can be copied through this interface, since Object.clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;
}
