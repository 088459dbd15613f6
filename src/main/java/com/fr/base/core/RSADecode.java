package com.fr.base.core;

import java.io.OutputStream;

/**
 * Decoder of the licence data. This build holds no key, so it never decodes.
 */
public class RSADecode {
    private RSADecode() {
    }

    /**
     * Always refuses: no key is held, so no licence data can be decoded.
     */
    public static void decode(byte[] data, OutputStream out) throws Exception {
        // Throws for any input and never writes to out.
        throw new Exception("No licence key: the data cannot be decoded.");
    }
}
