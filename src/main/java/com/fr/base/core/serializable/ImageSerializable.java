package com.fr.base.core.serializable;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * Wraps an image so that it can be serialized; the image is kept as PNG bytes.
 */
public class ImageSerializable implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Image image;

    public ImageSerializable(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (image == null) {
            // -1 stands for a null image. readObject treats any negative length as null.
            out.writeInt(-1);
            return;
        }
        BufferedImage bi;
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            // Images that are not BufferedImage are drawn onto an ARGB copy. Width and height are
            // -1 until known, so the copy is at least 1x1.
            bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", bytes);
        // The length prefix tells readObject how many PNG bytes to read. Its order must match
        // readObject.
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int len = in.readInt();
        if (len < 0) {
            image = null;
            return;
        }
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        // The image always comes back as a decoded PNG, not as the class it was written from.
        image = ImageIO.read(new ByteArrayInputStream(bytes));
    }
}
