package com.fr.chart.axis;

/**
 * The value axis of a radar chart, drawn along every spoke.
 */
public class RadarAxis extends ValueAxis {

    private static final long serialVersionUID = 1L;

    public RadarAxis() {
        // Uses position 2, the same as the ValueAxis default constructor.
        super(2);
    }

    public boolean equals(Object o) {
        return o instanceof RadarAxis && super.equals(o);
    }
}
