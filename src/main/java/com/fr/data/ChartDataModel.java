package com.fr.data;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.StockPlot;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chart data held in arrays. getChartData gives sample data shaped for a plot type, as shown
 * before a chart is bound to real data. writeXML emits no element of its own.
 */
public class ChartDataModel implements ChartData {

    private static final long serialVersionUID = 1L;

    private Object[] categoryLabels = new Object[0];
    private Object[] seriesLabels = new Object[0];
    // values[series][category]
    private Number[][] values = new Number[0][0];

    public ChartDataModel() {
    }

    /**
     * The arrays are kept as given. values should have seriesLabels.length rows, each holding
     * categoryLabels.length entries.
     */
    public ChartDataModel(Object[] categoryLabels, Object[] seriesLabels, Number[][] values) {
        this.categoryLabels = categoryLabels;
        this.seriesLabels = seriesLabels;
        this.values = values;
    }

    /**
     * Sample data for the plot: the stock plots get the series their subtype expects (volume,
     * open, high, low, close), a pie one series, other plots three series over four categories.
     */
    public static ChartData getChartData(Plot plot) {
        if (plot instanceof StockPlot) {
            int subType = ((StockPlot) plot).getSubType();
            // Volume and open series are added only for the subtypes that name them. High, low and
            // close are always present.
            boolean volume = subType == StockPlot.VOLUME_HIGH_LOW_CLOSE || subType == StockPlot.VOLUME_OPEN_HIGH_LOW_CLOSE;
            boolean open = subType == StockPlot.OPEN_HIGH_LOW_CLOSE || subType == StockPlot.VOLUME_OPEN_HIGH_LOW_CLOSE;
            List names = new ArrayList();
            if (volume) {
                names.add("Volume");
            }
            if (open) {
                names.add("Open");
            }
            names.add("High");
            names.add("Low");
            names.add("Close");
            // Worked example: day 3 (d = 2) has base 22, volume 1200, open 21, high 24, low 20 and
            // close 23.
            int days = 5;
            Object[] categories = new Object[days];
            Number[][] v = new Number[names.size()][days];
            for (int d = 0; d < days; d++) {
                categories[d] = "Day" + (d + 1);
                double base = 20 + d;
                // s follows the order in which names was filled, so volume and open must be tested
                // in that same order. Close takes the last index.
                int s = 0;
                if (volume) {
                    v[s++][d] = new Double(1000 + 100 * d);
                }
                if (open) {
                    v[s++][d] = new Double(d % 2 == 0 ? base - 1 : base + 1);
                }
                v[s++][d] = new Double(base + 2);
                v[s++][d] = new Double(base - 2);
                v[s][d] = new Double(d % 2 == 0 ? base + 1 : base - 1);
            }
            return new ChartDataModel(categories, names.toArray(), v);
        }
        // A pie plot shows only one series.
        int seriesCount = plot instanceof PiePlot ? 1 : 3;
        Object[] categories = {"Category1", "Category2", "Category3", "Category4"};
        Object[] series = new Object[seriesCount];
        Number[][] v = new Number[seriesCount][categories.length];
        for (int s = 0; s < seriesCount; s++) {
            series[s] = "Series" + (s + 1);
            for (int c = 0; c < categories.length; c++) {
                // Worked example: series 2 (s = 1) in category 3 (c = 2) gets 10 * 3 + 5 = 35.
                v[s][c] = new Double(10 * (c + 1) + 5 * s);
            }
        }
        return new ChartDataModel(categories, series, v);
    }

    public int getCategoryLabelCount() {
        return categoryLabels.length;
    }

    public Object getCategoryLabel(int categoryIndex) {
        return categoryLabels[categoryIndex];
    }

    public int getSeriesCount() {
        return seriesLabels.length;
    }

    public Object getSeriesLabel(int seriesIndex) {
        return seriesLabels[seriesIndex];
    }

    public Number getValueAt(int series, int category) {
        // The entry may be null where no value was given or read.
        return values[series][category];
    }

    private static Object[] readLabels(XMLableReader reader) {
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    list.add(ReportXMLUtils.readObject(reader));
                }
            }
        });
        return list.toArray();
    }

    private static void writeLabels(XMLPrintWriter writer, String tag, Object[] labels) {
        writer.startTAG(tag);
        for (int i = 0; i < labels.length; i++) {
            ReportXMLUtils.writeObject(writer, labels[i]);
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Categories".equals(tag)) {
                categoryLabels = readLabels(reader);
            } else if ("SeriesLabels".equals(tag)) {
                seriesLabels = readLabels(reader);
            } else if ("Values".equals(tag)) {
                // The table is sized from the labels already read, so Categories and SeriesLabels
                // must come before Values. Otherwise the table is empty and every V is skipped.
                values = new Number[seriesLabels.length][categoryLabels.length];
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "V".equals(reader.getTagName())) {
                            String v = reader.getAttr("v");
                            int s = Integer.parseInt(reader.getAttr("s"));
                            int c = Integer.parseInt(reader.getAttr("c"));
                            // Indexes beyond the table are skipped, and a V without a v attribute
                            // leaves its cell null.
                            if (v != null && s < values.length && c < values[s].length) {
                                values[s][c] = new Double(v);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Labels come before values, so the value table can be sized when it is read.
     */
    public void writeXML(XMLPrintWriter writer) {
        writeLabels(writer, "Categories", categoryLabels);
        writeLabels(writer, "SeriesLabels", seriesLabels);
        writer.startTAG("Values");
        for (int s = 0; s < values.length; s++) {
            for (int c = 0; c < values[s].length; c++) {
                if (values[s][c] != null) {
                    // Null cells are not written, so they read back as null.
                    writer.startTAG("V").attr("s", s).attr("c", c).attr("v", values[s][c].doubleValue()).end();
                }
            }
        }
        writer.end();
    }

    public boolean equals(Object o) {
        // The classes must match exactly, so a subclass instance never equals a ChartDataModel.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ChartDataModel m = (ChartDataModel) o;
        return Arrays.equals(m.categoryLabels, categoryLabels) && Arrays.equals(m.seriesLabels, seriesLabels)
                && Arrays.deepEquals(m.values, values);
    }

    public Object clone() throws CloneNotSupportedException {
        ChartDataModel m = (ChartDataModel) super.clone();
        m.categoryLabels = (Object[]) categoryLabels.clone();
        m.seriesLabels = (Object[]) seriesLabels.clone();
        // Each row is cloned so that edits to the clone's table leave this model alone. The labels
        // and the Number objects are shared.
        m.values = new Number[values.length][];
        for (int i = 0; i < values.length; i++) {
            m.values[i] = (Number[]) values[i].clone();
        }
        return m;
    }
}
