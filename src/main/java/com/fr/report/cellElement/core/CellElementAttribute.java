package com.fr.report.cellElement.core;

/**
 * Keys of the run-time attributes of cell elements (CellElement.getAttribute).
 */
public class CellElementAttribute {
    /** id of the cell in the HTML page */
    public static final String HTML_ID = "HTML_ID";
    /** the value the cell had before it was written */
    public static final String ORIGINAL = "ORIGINAL";
    /** map of the widgets the cell's widget depends on */
    public static final String WIDGET_DEPENDENCE = "WIDGET_DEPENDENCE";
    /** Boolean.TRUE when the cell belongs to a deleted row */
    public static final String DEL = "DEL";

    /**
     * Holds keys only; never instantiated.
     */
    private CellElementAttribute() {
    }
}
