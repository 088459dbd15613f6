package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.axis.PieDataLabelInfo;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.marker.CircleMarker;
import com.fr.chart.marker.Marker;
import com.fr.chart.marker.SquareMarker;
import com.fr.chart.marker.TriangleMarker;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Per-series drawing settings of a plot: colors and markers by series index (with defaults from
 * a palette), line style, border, alpha and the default data label.
 */
public class DataSeriesCollection implements XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "SeriesCollection";

    /**
     * Series colors cycle through these eight. Series 9 gets 9 % 8 = 1, the second color.
     */
    private static final Color[] PALETTE = {
        new Color(0x4572A7), new Color(0xAA4643), new Color(0x89A54E), new Color(0x80699B),
        new Color(0x3D96AE), new Color(0xDB843D), new Color(0x92A8CD), new Color(0xA47D7C)
    };

    private Map seriesColors = new HashMap();
    private Map markers = new HashMap();
    private float defaultAlpha = 1.0f;
    private int defaultSeriesLineStyle = 0;
    private int borderLineStyle = 0;
    private Color borderLineColor = Color.gray;
    private DataLabelInfo defaultDataLabelInfo = null;

    public Color getSeriesColor(int index) {
        Color c = (Color) seriesColors.get(new Integer(index));
        // Math.abs keeps negative indices in range: -3 gives 3. For Integer.MIN_VALUE, abs stays
        // negative, but -2147483648 % 8 is 0, which is still valid.
        return c != null ? c : PALETTE[Math.abs(index) % PALETTE.length];
    }

    public void putSeriesColor(int index, Color color) {
        seriesColors.put(new Integer(index), color);
    }

    /**
     * A copy of the marker of the series (callers may resize it); by default square, circle and
     * triangle in turn.
     */
    public Marker getMarker(int index) {
        Marker m = (Marker) markers.get(new Integer(index));
        if (m != null) {
            try {
                // Copied so callers can resize the marker without changing the stored one. If
                // cloning is not supported, the stored marker itself is returned and shared.
                return (Marker) m.clone();
            } catch (CloneNotSupportedException e) {
                return m;
            }
        }
        // The default shapes cycle: 0 square, 1 circle, 2 triangle, 3 square again.
        switch (Math.abs(index) % 3) {
            case 0: return new SquareMarker();
            case 1: return new CircleMarker();
            default: return new TriangleMarker();
        }
    }

    public void putMarker(int index, Marker marker) {
        markers.put(new Integer(index), marker);
    }

    public float getDefaultAlpha() {
        return defaultAlpha;
    }

    public void setDefaultAlpha(float defaultAlpha) {
        this.defaultAlpha = defaultAlpha;
    }

    public int getDefaultSeriesLineStyle() {
        return defaultSeriesLineStyle;
    }

    public void setDefaultSeriesLineStyle(int style) {
        this.defaultSeriesLineStyle = style;
    }

    /**
     * The index is ignored: every series uses the default line style. The border style and color
     * getters below do the same.
     */
    public int getSeriesLineStyle(int index) {
        return defaultSeriesLineStyle;
    }

    public int getBorderLineStyle(int index) {
        return borderLineStyle;
    }

    public void setBorderLineStyle(int borderLineStyle) {
        this.borderLineStyle = borderLineStyle;
    }

    public Color getBorderLineColor(int index) {
        return borderLineColor;
    }

    public void setBorderLineColor(Color borderLineColor) {
        this.borderLineColor = borderLineColor;
    }

    public DataLabelInfo getDefaultDataLabelInfo() {
        return defaultDataLabelInfo;
    }

    public void setDefaultDataLabelInfo(DataLabelInfo info) {
        this.defaultDataLabelInfo = info;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            String v;
            if ("Attr".equals(tag)) {
                defaultAlpha = XMLAttrs.f(reader, "alpha", defaultAlpha);
                defaultSeriesLineStyle = XMLAttrs.i(reader, "lineStyle", defaultSeriesLineStyle);
                borderLineStyle = XMLAttrs.i(reader, "borderStyle", borderLineStyle);
                // No current-value fallback is passed here, unlike the attributes above. The
                // writer omits borderColor when it is null.
                borderLineColor = XMLAttrs.color(reader, "borderColor");
            } else if ("SeriesColor".equals(tag)) {
                if ((v = reader.getAttr("color")) != null && reader.getAttr("index") != null) {
                    // Both attributes are required. The color is an ARGB int read with alpha,
                    // matching getRGB on write, so transparency survives the round trip.
                    putSeriesColor(Integer.parseInt(reader.getAttr("index")), new Color(Integer.parseInt(v), true));
                }
            } else if ("SeriesMarker".equals(tag)) {
                // Captured from the outer element before descending, because inside the callback
                // the reader sits on the child.
                final String index = reader.getAttr("index");
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (index != null && reader.isChildNode() && "Marker".equals(reader.getTagName())) {
                            putMarker(Integer.parseInt(index), (Marker) ReportXMLUtils.readXMLable(reader));
                        }
                    }
                });
            } else if (DataLabelInfo.XML_TAG.equals(tag)) {
                defaultDataLabelInfo = (DataLabelInfo) reader.readXMLObject(new DataLabelInfo());
            } else if (PieDataLabelInfo.XML_TAG.equals(tag)) {
                // the parent's DataLabel element is nested, followed by the pie's own Attr
                final PieDataLabelInfo pie = new PieDataLabelInfo();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if (DataLabelInfo.XML_TAG.equals(reader.getTagName())) {
                                reader.readXMLObject(pie);
                            } else {
                                pie.readXML(reader);
                            }
                        }
                    }
                });
                // Replaces any default label read earlier, whether plain or pie.
                defaultDataLabelInfo = pie;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("alpha", defaultAlpha).attr("lineStyle", defaultSeriesLineStyle)
                .attr("borderStyle", borderLineStyle);
        if (borderLineColor != null) {
            writer.attr("borderColor", borderLineColor.getRGB());
        }
        writer.end();
        // The TreeMap sorts entries by index, so the output does not depend on HashMap order. Null
        // colors are skipped.
        Iterator it = new TreeMap(seriesColors).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() != null) {
                writer.startTAG("SeriesColor").attr("index", ((Integer) e.getKey()).intValue())
                        .attr("color", ((Color) e.getValue()).getRGB()).end();
            }
        }
        it = new TreeMap(markers).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() != null) {
                writer.startTAG("SeriesMarker").attr("index", ((Integer) e.getKey()).intValue());
                ReportXMLUtils.writeXMLable(writer, (Marker) e.getValue(), "Marker");
                writer.end();
            }
        }
        if (defaultDataLabelInfo != null) {
            // The label writes its own tag, and that tag selects which branch above reads it back.
            defaultDataLabelInfo.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof DataSeriesCollection)) {
            return false;
        }
        DataSeriesCollection d = (DataSeriesCollection) o;
        // The float alpha is compared with ==.
        return d.defaultAlpha == defaultAlpha && d.defaultSeriesLineStyle == defaultSeriesLineStyle
                && d.borderLineStyle == borderLineStyle && Equals.equals(d.borderLineColor, borderLineColor)
                && d.seriesColors.equals(seriesColors) && d.markers.equals(markers)
                && Equals.equals(d.defaultDataLabelInfo, defaultDataLabelInfo);
    }

    public Object clone() throws CloneNotSupportedException {
        DataSeriesCollection d = (DataSeriesCollection) super.clone();
        // The maps are copied but the Color and Marker values are shared; getMarker hands out
        // clones. The label is deep-copied.
        d.seriesColors = new HashMap(seriesColors);
        d.markers = new HashMap(markers);
        if (defaultDataLabelInfo != null) {
            d.defaultDataLabelInfo = (DataLabelInfo) defaultDataLabelInfo.clone();
        }
        return d;
    }
}
