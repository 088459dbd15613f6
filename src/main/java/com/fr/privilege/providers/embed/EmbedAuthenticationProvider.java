package com.fr.privilege.providers.embed;

import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.user.services.EmbeddUserService;

/**
 * Checks user name and password against the embedded users (an EmbeddUserService).
 */
public class EmbedAuthenticationProvider extends AbstractAuthenticationProvider {
    private static final long serialVersionUID = 1L;

    /**
     * Unlike the DAO provider, this starts with a new EmbeddUserService, so authenticate has a
     * service even before readXML.
     */
    public EmbedAuthenticationProvider() {
        super(new EmbeddUserService());
    }

    public EmbedAuthenticationProvider(EmbeddUserService userService) {
        super(userService);
    }
}
