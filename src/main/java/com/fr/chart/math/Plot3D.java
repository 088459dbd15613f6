package com.fr.chart.math;

/**
 * Marks a plot whose glyphs are drawn in three dimensions; its plot glyph paints no flat
 * rectangle behind them.
 */
public interface Plot3D {
}
