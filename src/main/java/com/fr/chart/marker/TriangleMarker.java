package com.fr.chart.marker;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * A filled triangle pointing up.
 */
public class TriangleMarker extends Marker {

    private static final long serialVersionUID = 1L;

    public Shape getShape(double x, double y) {
        // h is half the size. Size 10 at (50, 50) puts the apex at (50, 45) and the base from (45,
        // 55) to (55, 55).
        float h = (float) (getSize() / 2);
        GeneralPath p = new GeneralPath();
        p.moveTo((float) x, (float) y - h);
        p.lineTo((float) x + h, (float) y + h);
        p.lineTo((float) x - h, (float) y + h);
        p.closePath();
        return p;
    }
}
