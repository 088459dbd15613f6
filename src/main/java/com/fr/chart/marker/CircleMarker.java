package com.fr.chart.marker;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A filled circle.
 */
public class CircleMarker extends Marker {

    private static final long serialVersionUID = 1L;

    public Shape getShape(double x, double y) {
        double s = getSize();
        // The box starts half the size back from the centre; size 10 at (50, 50) spans 45..55.
        return new Ellipse2D.Double(x - s / 2, y - s / 2, s, s);
    }
}
