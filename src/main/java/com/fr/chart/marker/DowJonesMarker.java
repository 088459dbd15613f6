package com.fr.chart.marker;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * Stock-chart close mark: a short tick to the right of the point.
 */
public class DowJonesMarker extends Marker {

    private static final long serialVersionUID = 1L;

    public Shape getShape(double x, double y) {
        // The tick runs from the point by half the size; size 10 at x 50 spans 50..55.
        return new Line2D.Double(x, y, x + getSize() / 2, y);
    }

    protected boolean isFilled() {
        return false;
    }
}
