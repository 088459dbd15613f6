package com.fr.chart.marker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A filled square.
 */
public class SquareMarker extends Marker {

    private static final long serialVersionUID = 1L;

    public Shape getShape(double x, double y) {
        double s = getSize();
        // Size 10 at (50, 50) spans 45..55 in both directions.
        return new Rectangle2D.Double(x - s / 2, y - s / 2, s, s);
    }
}
