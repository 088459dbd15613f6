package com.fr.privilege.constants;

/**
 * Names used by the privilege code.
 */
public class PrivilegeConstants {
    /**
     * Same value as AuthenticationFactory.SESSION_KEY, the key the authentication is read from;
     * change both together.
     */
    public static final String AUTHENTICATION_KEY = "_fr_authentication_key";
    public static final String FR_USERNAME = "fr_username";
    public static final String FR_USER_ID = "FR_USER_ID";
    public static final String FR_AUTHORITY = "fr_authority";
    public static final String FR_ROLE_NAME = "FR_ROLE_NAME";

    /**
     * Every session attribute that holds login information (set at login, removed at logout).
     */
    public static final String[] FR_AUTHENCATION_ALL = new String[]{
            AUTHENTICATION_KEY, FR_USERNAME, FR_USER_ID, FR_AUTHORITY, FR_ROLE_NAME
    };

    /**
     * Holds constants only.
     */
    private PrivilegeConstants() {
    }
}
