package com.fr.chart.math;

/**
 * A glyph drawn in three dimensions through a projection.
 */
public interface Object3D {

    /**
     * The projection that maps this glyph's depth onto the drawing plane.
     */
    Projection getProjection();

    void setProjection(Projection projection);
}
