package com.fr.base.core.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from files.
 */
public class SerializationUtils {
    private SerializationUtils() {
    }

    /**
     * Writes the object to the file, replacing it.
     */
    public static void serializable(Object obj, File file) throws IOException {
        // An existing file is truncated. A failure in writeObject leaves a partial file.
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeObject(obj);
        } finally {
            // Closing flushes the buffered bytes to the file.
            out.close();
        }
    }

    /**
     * Reads the object written by serializable.
     */
    public static Object deserializable(File file) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            // The object's classes must be loadable here, or ClassNotFoundException is thrown.
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
