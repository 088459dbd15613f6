package com.fr.report.painter.shape;

import com.fr.base.Style;

import java.awt.Graphics;

/**
 * A line across the element: from bottom-left to top-right when positive, otherwise from
 * top-left to bottom-right.
 */
public class LineShapePainter extends ShapePainter {
    private boolean positiveArrow = true;

    public LineShapePainter() {
    }

    public LineShapePainter(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    public boolean isPositiveArrow() {
        return positiveArrow;
    }

    public void setPositiveArrow(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    /**
     * Replaces the base paint: there is no fill, only the line in the font colour.
     */
    public void paint(Graphics g, int width, int height, Style style) {
        g.setColor(lineColor(style));
        if (positiveArrow) {
            // The end points are width - 1 and height - 1 so the line stays on the last pixel
            // inside the area. For a width of 10, x runs from 0 to 9.
            g.drawLine(0, height - 1, width - 1, 0);
        } else {
            g.drawLine(0, 0, width - 1, height - 1);
        }
    }
}
