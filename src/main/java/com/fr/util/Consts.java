package com.fr.util;

import java.io.File;

/**
 * Application constants.
 */
public class Consts {
    public static final String APP_NAME = "FR";
    private static final String VERSION = "6.5";

    private Consts() {
    }

    /**
     * The version of this build, as the licence data names it.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * The folder of the application's local files (caches): ".FR" in the user's home, or in
     * the folder named by the system property "fr.home".
     */
    public static File getEnvHome() {
        String home = System.getProperty("fr.home");
        // An empty fr.home counts as unset. Otherwise, for a home of "/home/u" the folder is
        // "/home/u/.FR".
        if (home != null && home.length() > 0) {
            return new File(home);
        }
        return new File(System.getProperty("user.home"), "." + APP_NAME);
    }
}
