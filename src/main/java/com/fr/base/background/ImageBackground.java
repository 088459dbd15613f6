package com.fr.base.background;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An image background. Layout: 0 tiled, 1 centred, 2 stretched (extended), 3 at its own size
 * from the top-left corner.
 */
public class ImageBackground extends AbstractBackground {
    public static final int LAYOUT_TILED = 0;
    public static final int LAYOUT_CENTER = 1;
    public static final int LAYOUT_EXTEND = 2;
    public static final int LAYOUT_DEFAULT = 3;

    /**
     * Image is not serializable, so writeObject and readObject carry it by hand after the default
     * fields.
     */
    private transient Image image;
    private int layout = LAYOUT_TILED;

    public ImageBackground() {
    }

    public ImageBackground(Image image) {
        this.image = image;
    }

    public ImageBackground(Image image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * The image as given; the HTML writers serve it at its own size.
     */
    public Image getDefaultImage() {
        return image;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void paint(Graphics g, Shape shape) {
        if (image == null) {
            return;
        }
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        // With a null observer the size is -1 while the image is still loading, so nothing is
        // drawn then. A zero step would also make the tiling loop endless.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Shape oldClip = g2d.getClip();
        // Clip to the shape so tiles and the centred image don't spill past it; the old clip is
        // restored at the end.
        g2d.clip(shape);
        Rectangle b = shape.getBounds();
        if (layout == LAYOUT_TILED) {
            for (int x = b.x; x < b.x + b.width; x += iw) {
                for (int y = b.y; y < b.y + b.height; y += ih) {
                    g2d.drawImage(image, x, y, null);
                }
            }
        } else if (layout == LAYOUT_CENTER) {
            // A 100-pixel box with a 40-pixel image starts the image 30 pixels in. An image larger
            // than the box gets a negative offset and is cropped on both sides.
            g2d.drawImage(image, b.x + (b.width - iw) / 2, b.y + (b.height - ih) / 2, null);
        } else if (layout == LAYOUT_EXTEND) {
            g2d.drawImage(image, b.x, b.y, b.width, b.height, null);
        } else {
            // Every layout value other than 0, 1 and 2 lands here.
            g2d.drawImage(image, b.x, b.y, null);
        }
        g2d.setClip(oldClip);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Converted first so images that are not BufferedImages can be written; an image with no
        // size yet is written as null.
        writeImage(out, toBufferedImage(image));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        image = readImage(in);
    }

    private static BufferedImage toBufferedImage(Image img) {
        if (img == null || img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        if (w <= 0 || h <= 0) {
            return null;
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bi;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ImageBackground)) {
            return false;
        }
        ImageBackground other = (ImageBackground) obj;
        return layout == other.layout && (image == null ? other.image == null : image.equals(other.image));
    }

    public int hashCode() {
        return layout * 31 + (image == null ? 0 : image.hashCode());
    }
}
