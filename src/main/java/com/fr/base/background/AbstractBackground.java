package com.fr.base.background;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

/**
 * Base of the backgrounds: cloneable.
 */
public abstract class AbstractBackground implements Background {
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Writes the image as PNG bytes (null for no image) to a serialization stream.
     */
    static void writeImage(ObjectOutputStream out, BufferedImage image) throws IOException {
        // No image is written as a null object, so readImage can tell it apart from an image.
        byte[] bytes = null;
        if (image != null) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // PNG keeps every pixel and the alpha channel.
            ImageIO.write(image, "png", bout);
            bytes = bout.toByteArray();
        }
        out.writeObject(bytes);
    }

    /**
     * Reads back an image written by writeImage; null when none was written.
     */
    static BufferedImage readImage(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads the next object of the stream, so calls must come in the order writeImage wrote
        // them.
        byte[] bytes = (byte[]) in.readObject();
        // ImageIO.read returns null for bytes that no reader understands.
        return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
    }
}
