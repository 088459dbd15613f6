package com.fr.util;

/**
 * The operating system the program runs on.
 */
public class OperatingSystem {
    private OperatingSystem() {
    }

    public static boolean isWindows() {
        String name = System.getProperty("os.name");
        // Case is ignored; a missing os.name property gives false.
        return name != null && name.toLowerCase().startsWith("windows");
    }
}
