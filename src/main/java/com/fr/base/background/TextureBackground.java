package com.fr.base.background;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A background tiled with a texture image, anchored at the top-left of the painted shape.
 */
public class TextureBackground extends AbstractBackground {
    /**
     * BufferedImage is not serializable, so writeObject and readObject carry it after the default
     * fields.
     */
    private transient BufferedImage texture;

    public TextureBackground() {
    }

    public TextureBackground(BufferedImage texture) {
        this.texture = texture;
    }

    public BufferedImage getTexture() {
        return texture;
    }

    public void setTexture(BufferedImage texture) {
        this.texture = texture;
    }

    public TexturePaint getTexturePaint() {
        if (texture == null) {
            return null;
        }
        // This paint is anchored at the origin, unlike paint below, which anchors at each shape.
        return new TexturePaint(texture, new Rectangle(0, 0, texture.getWidth(), texture.getHeight()));
    }

    public void paint(Graphics g, Shape shape) {
        if (texture == null) {
            return;
        }
        Rectangle b = shape.getBounds();
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // Anchored at the shape's top-left so the texture starts at the same place in every shape,
        // wherever it lies.
        g2d.setPaint(new TexturePaint(texture, new Rectangle(b.x, b.y, texture.getWidth(), texture.getHeight())));
        g2d.fill(shape);
        g2d.setPaint(oldPaint);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        writeImage(out, texture);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        texture = readImage(in);
    }

    public boolean equals(Object obj) {
        // BufferedImage keeps Object's equals, so two backgrounds are equal only when they hold
        // the same image object.
        return obj instanceof TextureBackground
                && (texture == null ? ((TextureBackground) obj).texture == null : texture.equals(((TextureBackground) obj).texture));
    }

    public int hashCode() {
        return texture == null ? 0 : texture.hashCode();
    }
}
