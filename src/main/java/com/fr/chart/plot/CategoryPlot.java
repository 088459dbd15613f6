package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.data.ChartData;

import java.awt.Color;

/**
 * A plot with a category axis and a value axis (bar, line, area). Series may be stacked, and
 * stacked series may be shown as percentages.
 */
public abstract class CategoryPlot extends Plot {

    private static final long serialVersionUID = 1L;

    protected CategoryAxis categoryAxis = new CategoryAxis();
    /**
     * The value axis starts at position 2, the same position setIsHorizontal(false) gives it.
     */
    protected ValueAxis valueAxis = new ValueAxis(2);
    protected CategoryAxisGlyph categoryAxisGlyph;
    protected ValueAxisGlyph valueAxisGlyph;
    protected boolean isStacked = false;
    private boolean isPercentage = false;
    private boolean bgStagger = false;
    private Color bgColor = Color.white;

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public void setCategoryAxis(CategoryAxis categoryAxis) {
        this.categoryAxis = categoryAxis;
    }

    public ValueAxis getValueAxis() {
        return valueAxis;
    }

    public CategoryAxisGlyph getCategoryAxisGlyph() {
        return categoryAxisGlyph;
    }

    public boolean isStacked() {
        return isStacked;
    }

    public void setIsStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public void setIsPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
    }

    public boolean getbgStagger() {
        return bgStagger;
    }

    public void setBgStagger(boolean bgStagger) {
        this.bgStagger = bgStagger;
    }

    public Color getBgColor() {
        return bgColor;
    }

    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    protected void setCategoryCount(CategoryAxisGlyph glyph) {
        // Without data the axis gets zero categories.
        glyph.setCategoryCount(chartData == null ? 0 : chartData.getCategoryLabelCount());
    }

    /**
     * The value at a point as drawn: stacked series add the values of the series before them,
     * percentage series divide by the category total.
     */
    protected double getStackedValue(int series, int category) {
        // Example: with values 2, 3, 5 and stacking, series 1 gives 5; as a percentage it gives
        // 0.5.
        double v = valueAt(series, category);
        if (!isStacked) {
            return v;
        }
        double base = 0;
        for (int s = 0; s < series; s++) {
            base += valueAt(s, category);
        }
        if (isPercentage) {
            double total = 0;
            // The total covers every series in the chart data, not only those before this one.
            for (int s = 0; s < chartData.getSeriesCount(); s++) {
                total += valueAt(s, category);
            }
            // A zero total gives 0 instead of NaN.
            return total == 0 ? 0 : (base + v) / total;
        }
        return base + v;
    }

    private double stackedMax(ChartData data) {
        if (!isStacked) {
            return getMaxValueFromData(data);
        }
        // max starts at 0, so a stack whose sums are all negative still gives a maximum of 0.
        double max = 0;
        for (int c = 0; c < data.getCategoryLabelCount(); c++) {
            double sum = 0;
            for (int s = 0; s < data.getSeriesCount(); s++) {
                sum += valueAt(s, c);
            }
            max = Math.max(max, sum);
        }
        // 10% headroom above the tallest stack: a largest sum of 50 gives 55.
        return max * 1.1;
    }

    private void initValueRange() {
        if (isPercentage) {
            // The percentage scale is fixed at 0..1 whatever the data.
            valueAxisGlyph.initMinMaxValue(0.0, 1.0);
        } else {
            // The minimum comes from the raw data even when stacked.
            valueAxisGlyph.initMinMaxValue(getMinValueFromData(chartData), stackedMax(chartData));
        }
    }

    public void createAxisChildren(PlotGlyph glyph) {
        categoryAxisGlyph = new CategoryAxisGlyph(categoryAxis);
        valueAxisGlyph = new ValueAxisGlyph(valueAxis);
        glyph.addGlyph(categoryAxisGlyph);
        glyph.addGlyph(valueAxisGlyph);
        setCategoryCount(categoryAxisGlyph);
        // Requires chartData; label i is added for category i.
        for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
            categoryAxisGlyph.addCategoryLabel(chartData.getCategoryLabel(i));
        }
        // Widths are measured only after the labels are added; a width of 0 keeps the axis's own
        // width.
        double width = categoryAxisGlyph.getMaxLabelWidth(categoryAxisGlyph);
        if (width > 0) {
            categoryAxisGlyph.setAxisLabelWidth(width);
        }
        // The range is set before the value labels are measured, so the measured width reflects
        // it.
        initValueRange();
        width = valueAxisGlyph.getMaxLabelWidth(valueAxisGlyph);
        if (width > 0) {
            valueAxisGlyph.setAxisLabelWidth(width);
        }
    }

    public void createAxisBounds(PlotGlyph glyph) {
        categoryAxisGlyph.init(glyph.getBounds());
        // The unit is calculated after the bounds are refreshed, so it uses the final axis length.
        refreshBounds(categoryAxisGlyph, categoryAxisGlyph.getAxisLabelWidth());
        categoryAxisGlyph.calculateUnit();
        valueAxisGlyph.init(glyph.getBounds());
        refreshBounds(valueAxisGlyph, valueAxisGlyph.getAxisLabelWidth());
        // The range is set again once the value axis has been re-initialised on the new bounds.
        initValueRange();
        // The striped background needs the value axis unit and unit length, so it comes after the
        // range and bounds.
        if (bgStagger) {
            IntervalColorBackground ics = new IntervalColorBackground();
            ics.setColor(bgColor);
            ics.setPosition(valueAxis.getPosition());
            ics.setUnit(valueAxisGlyph.getUnit());
            ics.setUnitLen(valueAxisGlyph.getUnitLen());
            getInfo().setBackground(ics);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("CategoryPlotAttr".equals(tag)) {
                isStacked = XMLAttrs.b(reader, "stacked", isStacked);
                isPercentage = XMLAttrs.b(reader, "percentage", isPercentage);
                bgStagger = XMLAttrs.b(reader, "bgStagger", bgStagger);
                bgColor = XMLAttrs.color(reader, "bgColor");
            } else if ("CategoryAxis".equals(tag)) {
                // The CategoryAxis element wraps an Axis element, which matches what writeXML
                // writes.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Axis".equals(reader.getTagName())) {
                            categoryAxis = (CategoryAxis) reader.readXMLObject(new CategoryAxis());
                        }
                    }
                });
            } else if ("ValueAxis".equals(tag) && reader.getAttr("class") != null) {
                valueAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("CategoryPlotAttr").attr("stacked", isStacked).attr("percentage", isPercentage)
                .attr("bgStagger", bgStagger);
        // bgColor is omitted when null.
        if (bgColor != null) {
            writer.attr("bgColor", bgColor.getRGB());
        }
        writer.end();
        if (categoryAxis != null) {
            writer.startTAG("CategoryAxis");
            categoryAxis.writeXML(writer);
            writer.end();
        }
        if (valueAxis != null) {
            valueAxis.writeXML(writer, "ValueAxis");
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof CategoryPlot) || !super.equals(o)) {
            return false;
        }
        CategoryPlot p = (CategoryPlot) o;
        return p.isStacked == isStacked && p.isPercentage == isPercentage && p.bgStagger == bgStagger
                && Equals.equals(p.bgColor, bgColor) && Equals.equals(p.categoryAxis, categoryAxis)
                && Equals.equals(p.valueAxis, valueAxis);
    }

    public Object clone() throws CloneNotSupportedException {
        CategoryPlot p = (CategoryPlot) super.clone();
        // The axes are copied so that changes to a clone's axes leave this plot's axes alone. The
        // axis glyphs are replaced by createAxisChildren.
        if (categoryAxis != null) {
            p.categoryAxis = (CategoryAxis) categoryAxis.clone();
        }
        if (valueAxis != null) {
            p.valueAxis = (ValueAxis) valueAxis.clone();
        }
        return p;
    }
}
