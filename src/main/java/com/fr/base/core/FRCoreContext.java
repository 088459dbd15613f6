package com.fr.base.core;

/**
 * Core context: the licence bytes of the environment and class loading.
 */
public class FRCoreContext {
    private static final byte[] NO_LICENCE = new byte[0];

    private FRCoreContext() {
    }

    /**
     * The licence bytes the environment holds. This environment holds none, so the array is
     * empty.
     */
    public static byte[] getBytes() {
        return (byte[]) NO_LICENCE.clone();
    }

    /**
     * Loads the class through the thread's context class loader, then this class's loader.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        if (className == null) {
            throw new ClassNotFoundException("null");
        }
        className = className.trim();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // falls back to this loader
            }
        }
        return Class.forName(className);
    }
}
