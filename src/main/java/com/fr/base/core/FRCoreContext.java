package com.fr.base.core;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Core context: the licence bytes of the environment and class loading.
 */
public class FRCoreContext {
    /** The licence file in the environment's resources. */
    public static final String LICENCE_NAME = "licence.lic";

    private FRCoreContext() {
    }

    /**
     * The licence bytes the environment holds; an empty array when it holds none.
     */
    public static byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Env env = FRContext.getCurrentEnv();
            // No current environment counts as no licence.
            InputStream in = env == null ? null : env.readResource(LICENCE_NAME);
            if (in != null) {
                try {
                    Utils.copyBinaryTo(in, out);
                } finally {
                    // Closed even when copying fails.
                    in.close();
                }
            }
        } catch (Exception e) {
            // Bytes read before a failure are dropped, so callers get the whole licence or an
            // empty array.
            out.reset();
        }
        return out.toByteArray();
    }

    /**
     * Loads the class through the thread's context class loader, then this class's loader.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        if (className == null) {
            throw new ClassNotFoundException("null");
        }
        // Surrounding spaces are removed before lookup.
        className = className.trim();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                // Initializes the class, as Class.forName(String) does.
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // falls back to this loader
            }
        }
        // Throws when neither loader finds the class.
        return Class.forName(className);
    }
}
