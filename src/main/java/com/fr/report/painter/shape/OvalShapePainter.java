package com.fr.report.painter.shape;

import java.awt.Graphics;

/**
 * An oval shape.
 */
public class OvalShapePainter extends ShapePainter {
    public OvalShapePainter() {
    }

    protected void fillShape(Graphics g, int width, int height) {
        // Same one-pixel inset as ShapePainter, so the oval's right and bottom edges fall inside
        // the area.
        g.fillOval(0, 0, width - 1, height - 1);
    }

    protected void drawShape(Graphics g, int width, int height) {
        g.drawOval(0, 0, width - 1, height - 1);
    }
}
