package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartElement;
import com.fr.chart.core.glyph.AxisGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.legend.Legend;
import com.fr.chart.legend.LegendItem;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.data.ChartData;

import java.awt.Insets;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;

/**
 * The drawing area of a chart: its chart data, series settings and legend. A plot turns the
 * data into a PlotGlyph in three steps: axis glyphs, axis bounds, series glyphs. writeXML emits
 * no element of its own; concrete plots wrap it in a Plot element.
 */
public abstract class Plot extends ChartElement {

    private static final long serialVersionUID = 1L;

    protected ChartData chartData;
    private DataSeriesCollection dataSeriesCollection = new DataSeriesCollection();
    private Legend legend = new Legend();
    private boolean reverseSeriesPaintOrder = false;

    public ChartData getChartData() {
        return chartData;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public DataSeriesCollection getDataSeriesCollection() {
        return dataSeriesCollection;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    /**
     * The alpha of the series fills.
     */
    public void setAlpha(float alpha) {
        dataSeriesCollection.setDefaultAlpha(alpha);
    }

    public float getAlpha() {
        return dataSeriesCollection.getDefaultAlpha();
    }

    /**
     * Set only by readXML, from the reverseOrder attribute of PlotAttr.
     */
    public boolean isReserverSeriesPaintOrder() {
        return reverseSeriesPaintOrder;
    }

    /**
     * Space kept free around the plot glyph inside the chart.
     */
    public Insets createOuterIntsets() {
        return new Insets(10, 10, 10, 10);
    }

    /**
     * Same type of plot, as far as the chart-type chooser is concerned.
     */
    public boolean match4GUI(Plot plot) {
        // Compares exact classes, so a Pie3DPlot does not match a PiePlot, nor the reverse.
        return plot != null && plot.getClass() == this.getClass();
    }

    /**
     * Adds one data series per series of the chart data.
     */
    public void addSeries2Plot(PlotGlyph parent) {
        if (chartData == null) {
            return;
        }
        addSeriesByIndex(0, chartData.getSeriesCount(), parent);
    }

    /**
     * Adds the series from (inclusive) to to (exclusive), with one data point per category.
     */
    protected void addSeriesByIndex(int from, int to, PlotGlyph parent) {
        // Needs chartData non-null; addSeries2Plot checks this before calling.
        int categoryCount = chartData.getCategoryLabelCount();
        for (int s = from; s < to; s++) {
            Object seriesLabel = chartData.getSeriesLabel(s);
            String seriesName = seriesLabel == null ? "" : seriesLabel.toString();
            DataSeries series = new DataSeries(s, seriesName);
            // Percents are of the sum of absolute values, so negative values count by their size.
            // Example: 3, -1 and 4 give total 8 and percents 0.375, 0.125 and 0.5.
            double total = 0;
            for (int c = 0; c < categoryCount; c++) {
                total += Math.abs(valueAt(s, c));
            }
            for (int c = 0; c < categoryCount; c++) {
                DataPoint dp = new DataPoint();
                Object categoryLabel = chartData.getCategoryLabel(c);
                dp.setSeriesIndex(s);
                dp.setCategoryIndex(c);
                dp.setSeriesName(seriesName);
                dp.setCategoryName(categoryLabel == null ? "" : categoryLabel.toString());
                dp.setValue(valueAt(s, c));
                // An empty or all-zero series gets percent 0 everywhere instead of a division by
                // zero.
                dp.setPercentValue(total == 0 ? 0 : Math.abs(dp.getValue()) / total);
                series.addDataPoint(dp);
            }
            parent.addSeries(series);
        }
    }

    /**
     * A missing value counts as 0.
     */
    protected double valueAt(int series, int category) {
        Number n = chartData.getValueAt(series, category);
        return n == null ? 0 : n.doubleValue();
    }

    /**
     * The smallest value, at most 0, with 10% headroom.
     */
    protected double getMinValueFromData(ChartData data) {
        // Starting at 0 keeps 0 in range, so all-positive data gives 0. Null values are skipped.
        // Example: a smallest value of -50 gives -55.
        double min = 0;
        for (int s = 0; s < data.getSeriesCount(); s++) {
            for (int c = 0; c < data.getCategoryLabelCount(); c++) {
                Number n = data.getValueAt(s, c);
                if (n != null && n.doubleValue() < min) {
                    min = n.doubleValue();
                }
            }
        }
        return min * 1.1;
    }

    /**
     * The largest value, at least 0, with 10% headroom.
     */
    protected double getMaxValueFromData(ChartData data) {
        // All-negative data gives 0. Example: a largest value of 200 gives 220.
        double max = 0;
        for (int s = 0; s < data.getSeriesCount(); s++) {
            for (int c = 0; c < data.getCategoryLabelCount(); c++) {
                Number n = data.getValueAt(s, c);
                if (n != null && n.doubleValue() > max) {
                    max = n.doubleValue();
                }
            }
        }
        return max * 1.1;
    }

    /**
     * One legend item per series of the glyph.
     */
    public LegendItem[] createLegendItems(PlotGlyph glyph) {
        LegendItem[] items = new LegendItem[glyph.getSeriesSize()];
        for (int i = 0; i < items.length; i++) {
            DataSeries series = glyph.getSeries(i);
            items[i] = new LegendItem(series.getSeriesName(), getLineMarkerIconByIndex(series.getSeriesIndex()));
        }
        return items;
    }

    protected LineMarkerIcon getLineMarkerIconByIndex(int index) {
        LineMarkerIcon icon = new LineMarkerIcon(dataSeriesCollection.getSeriesColor(index),
                showLine() ? dataSeriesCollection.getSeriesLineStyle(index) : 0,
                showMarker() ? dataSeriesCollection.getMarker(index) : null);
        icon.setAlpha(dataSeriesCollection.getDefaultAlpha());
        return icon;
    }

    /**
     * Whether the series are drawn as lines; plots without lines keep false.
     */
    protected boolean showLine() {
        return false;
    }

    protected boolean showMarker() {
        return false;
    }

    /**
     * Gives the point its data label when the default label info has a text template.
     */
    protected void createDataLabelInfo(DataPoint dp, int seriesIndex) {
        // Call only after the point's shape is set, since a point without one gets no label.
        // seriesIndex is not used here.
        DataLabelInfo info = dataSeriesCollection.getDefaultDataLabelInfo();
        if (info != null && info.getSeriesLabel() != null && dp.getShape() != null) {
            dp.setDataLabel(info.createDataLabel(dp));
        }
    }

    /**
     * Gives the axis band the thickness of its labels, on the side given by the axis position.
     * Positions 1 top, 2 left, 3 bottom, 4 right.
     */
    protected void refreshBounds(AxisGlyph axisGlyph, double labelWidth) {
        // A left band (2) moves to the right edge of the old bounds, next to the plot, and its
        // origin becomes its lower right corner. Right (4) and bottom (3) bands keep the old
        // top-left corner. Top and any other position take the bottom edge.
        Rectangle2D b = axisGlyph.getBounds();
        if (b == null) {
            return;
        }
        switch (axisGlyph.getAxis().getPosition()) {
            case 2:
                axisGlyph.setBounds(new Rectangle2D.Double(b.getMaxX() - labelWidth, b.getY(), labelWidth, b.getHeight()));
                axisGlyph.setOrigin(new Point2D.Double(labelWidth, b.getHeight()));
                break;
            case 4:
                axisGlyph.setBounds(new Rectangle2D.Double(b.getX(), b.getY(), labelWidth, b.getHeight()));
                break;
            case 3:
                axisGlyph.setBounds(new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), labelWidth));
                break;
            default:
                axisGlyph.setBounds(new Rectangle2D.Double(b.getX(), b.getMaxY() - labelWidth, b.getWidth(), labelWidth));
                break;
        }
    }

    public abstract void createAxisChildren(PlotGlyph glyph);

    public abstract void createAxisBounds(PlotGlyph glyph);

    public abstract void createSeriesGlyph(PlotGlyph glyph);

    public void readXML(XMLableReader reader) {
        // The legend is cleared on the element's own attributes, and only a Legend child read
        // later sets it again. So a plot saved without a legend reads back with none.
        if (reader.isAttr()) {
            // a plot without Legend element has no legend
            legend = null;
        }
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // This Plot child is the wrapper written by the concrete plots' writeXML, and its
            // children are read by this same method.
            if ("Plot".equals(tag) && reader.getAttr("class") == null) {
                // the Plot element a concrete plot wraps around its content
                reader.readXMLObject(this);
            } else if ("PlotAttr".equals(tag)) {
                String v = reader.getAttr("reverseOrder");
                if (v != null) {
                    // Any value other than "true", in any case, reads as false.
                    reverseSeriesPaintOrder = Boolean.valueOf(v).booleanValue();
                }
            } else if (Legend.XML_TAG.equals(tag)) {
                legend = (Legend) reader.readXMLObject(new Legend());
            } else if (DataSeriesCollection.XML_TAG.equals(tag)) {
                dataSeriesCollection = (DataSeriesCollection) reader.readXMLObject(new DataSeriesCollection());
            } else if ("ChartData".equals(tag)) {
                chartData = readChartData(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // PlotAttr is always written, so reverseOrder round-trips.
        writer.startTAG("PlotAttr").attr("reverseOrder", reverseSeriesPaintOrder).end();
        if (legend != null) {
            legend.writeXML(writer);
        }
        if (dataSeriesCollection != null) {
            dataSeriesCollection.writeXML(writer);
        }
        if (chartData != null) {
            // The class attribute names what readChartData instantiates, so that class needs a
            // public no-argument constructor.
            writer.startTAG("ChartData").attr("class", chartData.getClass().getName());
            chartData.writeXML(writer);
            writer.end();
        }
    }

    /**
     * The chart data of a laid-out plot, kept so that a read-back glyph can be laid out again.
     * Some chart data write an element of their own (named as their class) inside the holder.
     */
    private static ChartData readChartData(XMLableReader reader) {
        final ChartData data;
        try {
            // If the class can't be loaded or instantiated, the error is logged and the plot gets
            // no chart data.
            data = (ChartData) FRCoreContext.classForName(reader.getAttr("class")).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
        // The simple class name, e.g. "a.b.Foo" gives "Foo".
        final String ownTag = data.getClass().getName().substring(data.getClass().getName().lastIndexOf('.') + 1);
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Both layouts are read: a child named as the class is read as the data's own
                // element, and everything else goes straight to data.readXML.
                if (reader.isChildNode() && ownTag.equals(reader.getTagName())) {
                    reader.readXMLObject(data);
                } else {
                    data.readXML(reader);
                }
            }
        });
        return data;
    }

    public boolean equals(Object o) {
        // Chart data is not part of equality. After the superclass check, only reverse order,
        // legend and series settings are compared.
        if (!(o instanceof Plot) || !super.equals(o)) {
            return false;
        }
        Plot p = (Plot) o;
        return p.reverseSeriesPaintOrder == reverseSeriesPaintOrder && Equals.equals(p.legend, legend)
                && Equals.equals(p.dataSeriesCollection, dataSeriesCollection);
    }

    public Object clone() throws CloneNotSupportedException {
        // Legend and series settings get their own copies. chartData is not copied here, so the
        // clone shares it.
        Plot p = (Plot) super.clone();
        if (legend != null) {
            p.legend = (Legend) legend.clone();
        }
        if (dataSeriesCollection != null) {
            p.dataSeriesCollection = (DataSeriesCollection) dataSeriesCollection.clone();
        }
        return p;
    }
}
