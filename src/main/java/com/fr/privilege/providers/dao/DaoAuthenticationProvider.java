package com.fr.privilege.providers.dao;

import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.user.services.DaoUserService;

/**
 * Checks user name and password against database tables (a DaoUserService).
 */
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves the user service null; it comes from the settings through readXML.
     */
    public DaoAuthenticationProvider() {
    }

    public DaoAuthenticationProvider(DaoUserService userService) {
        super(userService);
    }
}
