package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.FoldLine;
import com.fr.chart.core.glyph.PlotGlyph;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Line chart: one fold line per series through the category middles, with optional markers.
 */
public class LinePlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;

    private boolean isShowLine = true;
    private boolean isShowMarker = true;

    public LinePlot() {
        // Line plots default to line style 1, where the collection itself defaults to 0.
        getDataSeriesCollection().setDefaultSeriesLineStyle(1);
    }

    public boolean isShowLine() {
        return isShowLine;
    }

    public void setIsShowLine(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    public boolean isShowMarker() {
        return isShowMarker;
    }

    public void setIsShowMarker(boolean isShowMarker) {
        this.isShowMarker = isShowMarker;
    }

    protected boolean showLine() {
        return isShowLine;
    }

    protected boolean showMarker() {
        return isShowMarker;
    }

    public void createSeriesGlyph(PlotGlyph glyph) {
        DataSeriesCollection dsc = getDataSeriesCollection();
        for (int k = 0; k < glyph.getSeriesSize(); k++) {
            DataSeries series = glyph.getSeries(k);
            int index = series.getSeriesIndex();
            GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
            for (int m = 0; m < series.getDataPointCount(); m++) {
                DataPoint dp = series.getDataPoint(m);
                // Stacked by series index and category index. x, however, uses list position m
                // plus the axis label offset.
                double value = getStackedValue(index, dp.getCategoryIndex());
                float x = (float) (categoryAxisGlyph.getBounds().getX()
                        + categoryAxisGlyph.getPoint2D(m + categoryAxisGlyph.getLabelOffset()).getX());
                // Axis points are relative to the axis bounds, so the bounds origin is added.
                float y = (float) (valueAxisGlyph.getBounds().getY() + valueAxisGlyph.getPoint2D(value).getY());
                // A one-point series yields a path with only a moveTo, so its line draws nothing.
                if (m == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (isShowMarker) {
                    // The marker box is 10x10 at the truncated vertex minus 5. For example, x =
                    // 12.7 gives a left edge of 7.
                    MarkerGlyph marker = new MarkerGlyph(dsc.getMarker(index), dsc.getSeriesColor(index),
                            (int) x - 5, (int) y - 5, 10, 10);
                    marker.setAlpha(dsc.getDefaultAlpha());
                    dp.setDrawImpl(marker);
                } else {
                    // Without a marker, an explicit hit box keeps the point selectable. With a
                    // marker, DataPoint.getShape falls back to the marker's shape.
                    dp.setShape(new Rectangle2D.Double(x - 5, y - 5, 10, 10));
                }
                createDataLabelInfo(dp, index);
            }
            // When lines are hidden, the series glyph is left as it was rather than cleared.
            if (isShowLine) {
                FoldLine line = new FoldLine(path, dsc.getSeriesColor(index), dsc.getSeriesLineStyle(index));
                line.setAlpha(dsc.getDefaultAlpha());
                series.setDrawImpl(line);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // super.readXML sees every child first; only LineAttr is handled here.
        if (reader.isChildNode() && "LineAttr".equals(reader.getTagName())) {
            isShowLine = XMLAttrs.b(reader, "showLine", isShowLine);
            isShowMarker = XMLAttrs.b(reader, "showMarker", isShowMarker);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The parent's content is written inside this Plot element, followed by LineAttr.
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("LineAttr").attr("showLine", isShowLine).attr("showMarker", isShowMarker).end();
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof LinePlot && super.equals(o) && ((LinePlot) o).isShowLine == isShowLine
                && ((LinePlot) o).isShowMarker == isShowMarker;
    }
}
