package com.fr.report.painter.shape;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.html.Tag;
import com.fr.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A shape drawn as the value of a float element: a rectangle filled with the style's colour
 * background and outlined in the font colour. Subclasses draw other shapes.
 */
public class ShapePainter implements Painter {
    public ShapePainter() {
    }

    public void paint(Graphics g, int width, int height, Style style) {
        Color fill = fillColor(style);
        // Only a colour background fills the shape; any other background, or none, leaves it
        // unfilled.
        if (fill != null) {
            g.setColor(fill);
            fillShape(g, width, height);
        }
        // The outline is drawn after the fill so it stays on top.
        g.setColor(lineColor(style));
        drawShape(g, width, height);
    }

    protected void fillShape(Graphics g, int width, int height) {
        // The size is reduced by one so the rectangle's right and bottom edges land on the last
        // pixel inside the area.
        g.fillRect(0, 0, width - 1, height - 1);
    }

    protected void drawShape(Graphics g, int width, int height) {
        g.drawRect(0, 0, width - 1, height - 1);
    }

    protected static Color fillColor(Style style) {
        Background background = style == null ? null : style.getBackground();
        return background instanceof ColorBackground ? ((ColorBackground) background).getColor() : null;
    }

    protected static Color lineColor(Style style) {
        // Falls back to black when there is no style, font or font colour.
        if (style == null || style.getFRFont() == null || style.getFRFont().getForeground() == null) {
            return Color.black;
        }
        return style.getFRFont().getForeground();
    }

    /**
     * Paints the shape into an image and adds it to the tag.
     */
    public void paintTag(Repository repo, int width, int height, Style style, Tag tag) {
        // The image is at least 1x1, because BufferedImage rejects zero or negative sizes.
        // Painting and the tag still use the given width and height.
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        paint(g2d, width, height, style);
        // Graphics is released before the image is handed on.
        g2d.dispose();
        tag.sub(repo.checkoutImageTag(image, width, height));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
