/*
 * Builds the glyphs for a chart whose points sit on two numeric axes, and saves its display
 * options to XML. When the chart data has more than one series, series 0 gives the x value of each
 * category and the other series are drawn against it. With a single series, the category index is
 * used as x. createAxisChildren must run before createAxisBounds and createSeriesGlyph, because
 * both read the axis glyphs it creates and attaches to the parent. readXML and writeXML share the
 * XYScatterAttr, XAxis and YAxis child tags, and readXML runs inside the Plot element that
 * writeXML opens.
 */
package com.fr.chart.plot;

import com.fr.base.background.IntervalColorBackground;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.FoldLine;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.data.ChartData;

import java.awt.Color;
import java.awt.Insets;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 包含XY轴的plot类
 * 各参数意义详见setter方法
 */
public class XYScatterPlot extends Plot {
    private static final long serialVersionUID = 5947464168434538499L;

    //各相关参数
    private boolean showLine = true;
    /**
     * createSeriesGlyph reads showLine to decide whether each series gets a fold line. It reads
     * showMarker to decide whether each point gets a marker or only a 10 by 10 rectangle shape.
     */
    private boolean showMarker = true;

    /**
     * bgStagger turns on the interval-colour background built in createAxisBounds. bgColor is that
     * background's colour, and writeXML writes it only when it is non-null.
     */
    private boolean bgStagger = false;
    private Color bgColor = Color.white;

    //x轴数据轴
    private ValueAxis xAxis;
    /**
     * Both axis glyphs are null until createAxisChildren builds them from xAxis and yAxis, so the
     * layout methods that read them fail if called earlier.
     */
    private ValueAxisGlyph xAxisGlyph;
    //y轴数据轴
    private ValueAxis yAxis;
    private ValueAxisGlyph yAxisGlyph;

    /**
     * Both axes exist from construction, so writeXML emits XAxis and YAxis tags even for a plot
     * never read from XML. readXML may replace either axis later.
     */
    public XYScatterPlot() {
        //默认设置的数据图线型
        this.getDataSeriesCollection().setDefaultSeriesLineStyle(1);

        //默认横轴位置
        xAxis = new ValueAxis();
        this.xAxis.setPosition(3);

        yAxis = new ValueAxis();
    }

    /**
     * Without chart data nothing is added. With several series, adding starts at index 1, because
     * createSeriesGlyph uses series 0 as the x coordinates rather than as a drawn series.
     */
    public void addSeries2Plot(PlotGlyph parent) {
        if (this.chartData == null) {
            return;
        }
        //如果为一列数据，直接绘图
        if (this.chartData.getSeriesCount() <= 1) {
            //draw all data
            this.addSeriesByIndex(0, 1, parent);
        } else {//如果一列以上数据
            //draw all data - the first series
            this.addSeriesByIndex(1, this.chartData.getSeriesCount(), parent);
        }
    }

    public Insets createOuterIntsets() {
        return new Insets(10, 20, 20, 20);
    }

    protected boolean showLine() {
        return this.showLine;
    }

    protected boolean showMarker() {
        return this.showMarker;
    }

    public void setYAxis(ValueAxis yAxis) {
        this.yAxis = yAxis;
    }

    public ValueAxis getYAxis() {
        return this.yAxis;
    }

    public void setYAxisGlyph(ValueAxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    public ValueAxisGlyph getYAxisGlyph() {
        return this.yAxisGlyph;
    }

    public void setXAxis(ValueAxis xAxis) {
        this.xAxis = xAxis;
    }

    public ValueAxis getXAxis() {
        return this.xAxis;
    }

    public void setXAxisGlyph(ValueAxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    public ValueAxisGlyph getXAxisGlyph() {
        return this.xAxisGlyph;
    }

    /**
     * 返回是否显示折线
     */
    public boolean isShowLine() {
        return showLine;
    }

    /**
     * 设置是否显示折线
     * @param showLine 是否显示折线
     */
    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    /**
     * 返回是否显示marker图形
     */
    public boolean isShowMarker() {
        return showMarker;
    }

    /**
     * 设置是否显示marker图形
     * @param showMarker 是否显示marker图形
     */
    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
    }

    /**
     * 设置是否显示背景隔线
     * @param bgStagger 是否显示背景隔线
     */
    public void setBgStagger(boolean bgStagger) {
        this.bgStagger = bgStagger;
    }

    /**
     * 返回是否显示背景隔线
     */
    public boolean getBgStagger() {
        return bgStagger;
    }

    /**
     * 设置背景颜色
     * @param bgColor 背景颜色
     */
    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * 返回背景颜色
     */
    public Color getBgColor() {
        return bgColor;
    }

    /**
     * 返回最大横轴坐标：单列数据时为分类数的120%，多列时为第一列数据最大值的120%
     */
    protected double getMaxValueOf_X_Axis(ChartData cd) {
        // The running maximum starts at 0, so all-negative x values give 0, and no series at all
        // also gives 0. For example, x values 3, 8 and 5 give 8 * 1.2 = 9.6. A single series with
        // 5 categories gives 5 * 1.2 = 6.0.
        double maxValue = 0;

        if (cd.getSeriesCount() == 1) {
            maxValue = cd.getCategoryLabelCount();
        } else if (cd.getSeriesCount() > 1) {
            for (int j = 0; j < cd.getCategoryLabelCount(); j++) {
                maxValue = cd.getValueAt(0, j).doubleValue() > maxValue ? cd.getValueAt(0, j).doubleValue() : maxValue;
            }
        }

        return maxValue * 1.2;
    }

    /**
     * 返回最大纵轴坐标：单列数据时为该列数据最大值的110%，多列时为其余各列数据最大值的110%
     */
    protected double getMaxValueOf_Y_Axis(ChartData cd) {
        // With several series, only series 1 onward are scanned, since series 0 holds x values.
        // The maximum has a floor of 0, so a largest y of 50 gives 50 * 1.1 = 55. The
        // single-series branch returns getMaxValueFromData as is, without the 1.1 factor.
        double maxValue = 0;

        if (cd.getSeriesCount() == 1) {
            // In the single-series case the y axis is bounded by that series' own data values.
            return getMaxValueFromData(cd);
        } else if (cd.getSeriesCount() > 1) {
            for (int i = 1; i < cd.getSeriesCount(); i++) {
                for (int j = 0; j < cd.getCategoryLabelCount(); j++) {
                    maxValue = cd.getValueAt(i, j).doubleValue() > maxValue ? cd.getValueAt(i, j).doubleValue() : maxValue;
                }
            }
        }

        return maxValue * 1.1;
    }

    public boolean match4GUI(Plot p) {
        // p must be an XYScatterPlot, or the cast throws ClassCastException. Besides the
        // superclass check, only showLine and showMarker are compared; bgStagger, bgColor and the
        // axes are not.
        return super.match4GUI(p) && ((XYScatterPlot) p).showLine == this.showLine && ((XYScatterPlot) p).showMarker == this.showMarker;
    }

    /**
     * Both axes start from the same data minimum, getMinValueFromData, while each maximum comes
     * from its own axis method above. A label width is stored only when it is positive, so a zero
     * width does not overwrite what the glyph already holds.
     */
    public void createAxisChildren(PlotGlyph parent) {
        //创建x轴的glyph
        this.setXAxisGlyph(new ValueAxisGlyph(xAxis));
        //把axis挂在plot下
        parent.addGlyph(this.getXAxisGlyph());

        this.getXAxisGlyph().initMinMaxValue(this.getMinValueFromData(chartData),
                this.getMaxValueOf_X_Axis(chartData));
        double maxLabelWidth = this.getXAxisGlyph().getMaxLabelWidth(this.getXAxisGlyph());
        if (maxLabelWidth > 0) {
            this.getXAxisGlyph().setAxisLabelWidth(maxLabelWidth);
        }

        //创建y轴的glyph
        this.setYAxisGlyph(new ValueAxisGlyph(yAxis));
        //把axis挂在plot下
        parent.addGlyph(this.getYAxisGlyph());

        this.getYAxisGlyph().initMinMaxValue(this.getMinValueFromData(chartData),
                this.getMaxValueOf_Y_Axis(chartData));
        double yMaxLabelWidth = this.getYAxisGlyph().getMaxLabelWidth(this.getYAxisGlyph());
        if (yMaxLabelWidth > 0) {
            this.getYAxisGlyph().setAxisLabelWidth(yMaxLabelWidth);
        }
    }

    /**
     * Each axis glyph is first initialised against the parent's bounds. Its min and max are then
     * applied again before refreshBounds uses the label width that createAxisChildren stored.
     */
    public void createAxisBounds(PlotGlyph parent) {
        Rectangle2D bounds = parent.getBounds();

        //初始化x轴参数
        this.getXAxisGlyph().init(bounds);
        this.getXAxisGlyph().initMinMaxValue(this.getMinValueFromData(chartData),
                this.getMaxValueOf_X_Axis(chartData));
        refreshBounds(this.getXAxisGlyph(),
                this.getXAxisGlyph().getAxisLabelWidth());

        //初始化y轴参数
        this.getYAxisGlyph().init(bounds);
        this.getYAxisGlyph().initMinMaxValue(this.getMinValueFromData(chartData),
                this.getMaxValueOf_Y_Axis(chartData));
        refreshBounds(this.getYAxisGlyph(),
                this.getYAxisGlyph().getAxisLabelWidth());

        //画背景隔线
        if (this.getBgStagger()) {
            IntervalColorBackground background = new IntervalColorBackground();
            //设置背景颜色
            background.setColor(this.getBgColor());
            background.setPosition(yAxis.getPosition());

            background.setUnit(this.getYAxisGlyph().getUnit());
            background.setUnitLen(this.getYAxisGlyph().getUnitLen());

            this.getInfo().setBackground(background);

        }
    }

    /**
     * Each point of each parent series is mapped to pixels through the two axis glyphs, then given
     * a marker or a plain shape plus a data label. The points are also chained into one path per
     * series.
     */
    public void createSeriesGlyph(final PlotGlyph parent) {

        int seriesCnt = parent.getSeriesSize();

        for (int j = 0; j < seriesCnt; j++) {

            //得到序列
            DataSeries ds = parent.getSeries(j);
            GeneralPath foldLine = new GeneralPath();

            for (int i = 0; i < ds.getDataPointCount(); i++) {
                double xPos;

                // With one series, x is the point index i placed on the x axis. Otherwise x is
                // series 0's value at category i, so series 0 needs a value at every index drawn.
                if (this.chartData.getSeriesCount() == 1) {
                    xPos = this.getXAxisGlyph().getPoint2D(i).getX();
                } else {
                    xPos = this.getXAxisGlyph().getPoint2D(this.chartData.getValueAt(0, i).doubleValue()).getX();
                }

                DataPoint dp = ds.getDataPoint(i);
                double value = dp.getValue();
                // Only y is shifted, by the y-axis glyph's bounds origin; the x from getPoint2D is
                // used as it stands.
                double yPos = this.getYAxisGlyph().getBounds().getY() + this.getYAxisGlyph().getPoint2D(value).getY();

                // The first point starts the path and each later one extends it, giving one
                // polyline per series in point order.
                if (i == 0) { //draw fold line
                    foldLine.moveTo((float) xPos, (float) yPos);
                } else {
                    foldLine.lineTo((float) xPos, (float) yPos);
                }

                //draw marker
                if (showMarker) {
                    // The marker is a 10 by 10 box centred on the point. For example, x 120.7 and
                    // y 80 truncate to 120 and 80, so the box starts at (115, 75).
                    MarkerGlyph marker = new MarkerGlyph(this.getDataSeriesCollection().getMarker(j),
                            this.getDataSeriesCollection().getSeriesColor(j),
                            (int) xPos - 5, (int) yPos - 5, 10, 10);
                    //draw marker
                    dp.setDrawImpl(marker);
                    marker.setAlpha(this.getDataSeriesCollection().getDefaultAlpha());
                } else {
                    // Without a marker, the point still gets a 10 by 10 shape centred on it, kept
                    // in double precision.
                    Rectangle2D r = new Rectangle2D.Double(xPos - 5, yPos - 5, 10, 10);
                    dp.setShape(r);
                }

                //创建项标签信息
                this.createDataLabelInfo(dp, j);
            }

            // The line is attached only after every point is added, so it covers the whole series.
            // When showLine is false, the path is built but never attached.
            if (showLine) {
                FoldLine line = new FoldLine(foldLine,
                        this.getDataSeriesCollection().getSeriesColor(j),
                        this.getDataSeriesCollection().getSeriesLineStyle(j));

                ds.setDrawImpl(line);
                line.setAlpha(this.getDataSeriesCollection().getDefaultAlpha());
            }
        }
    }

    /**
     * 读取XML
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Superclass content is read first, and then only the three tags below are handled. Any
        // attribute that is absent leaves the current value unchanged.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("XYScatterAttr".equals(tagName)) {
                String temp;

                if ((temp = reader.getAttr("showLine")) != null) {
                    // Boolean.valueOf gives true only for the text "true", ignoring case; any
                    // other text becomes false.
                    this.setShowLine(Boolean.valueOf(temp).booleanValue());
                }

                if ((temp = reader.getAttr("showMarker")) != null) {
                    this.setShowMarker(Boolean.valueOf(temp).booleanValue());
                }

                if ((temp = reader.getAttr("bgStagger")) != null) {
                    this.setBgStagger(Boolean.valueOf(temp).booleanValue());
                }

                if ((temp = reader.getAttr("bgColor")) != null) {
                    // The number is read as ARGB with its alpha kept, matching getRGB in writeXML.
                    // A non-numeric value throws NumberFormatException.
                    this.setBgColor(new Color(Integer.parseInt(temp), true));
                }
            } else if ("XAxis".equals(tagName)) {
                // A present XAxis or YAxis tag replaces that axis with a newly read ValueAxis. The
                // existing axis glyphs are not rebuilt here.
                this.xAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
            } else if ("YAxis".equals(tagName)) {
                this.yAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
            }
        }
    }

    /**
     * 输出XML
     * @param writer XML输出器
     */
    public void writeXML(XMLPrintWriter writer) {

        // Everything, including the superclass output, is wrapped in one Plot element. Axes are
        // written only when non-null, and readXML keeps the constructor's axes when their tags are
        // missing.
        writer.startTAG("Plot");

        super.writeXML(writer);

        writer.startTAG("XYScatterAttr").attr("showLine", this.showLine).attr("showMarker", this.showMarker)
                .attr("bgStagger", this.bgStagger);
        if(this.bgColor != null){
        	writer.attr("bgColor", this.bgColor.getRGB());
        }
        writer.end();

        if (this.xAxis != null) {
            writer.startTAG("XAxis");
            this.xAxis.writeXML(writer);
            writer.end();
        }

        if (this.yAxis != null) {
            writer.startTAG("YAxis");
            this.yAxis.writeXML(writer);
            writer.end();
        }

        writer.end();
    }

    /**
     * Beyond the superclass check, all three flags, both axes, the background colour and both axis
     * glyphs must match. The object fields are compared through Equals.equals.
     */
    public boolean equals(Object o) {
        if (!(o instanceof XYScatterPlot)) {
            return false;
        }

        XYScatterPlot xysp = (XYScatterPlot) o;
        if (!super.equals(xysp)) {
            return false;
        }

        if (xysp.getBgStagger() != this.getBgStagger()) {
            return false;
        }

        if (xysp.isShowLine() != this.isShowLine()) {
            return false;
        }

        if (xysp.isShowMarker() != this.isShowMarker()) {
            return false;
        }

        if (!Equals.equals(xysp.getXAxis(), this.getXAxis())) {
            return false;
        }

        if (!Equals.equals(xysp.getYAxis(), this.getYAxis())) {
            return false;
        }

        if (!Equals.equals(xysp.getBgColor(), this.getBgColor())) {
            return false;
        }

        if (!Equals.equals(xysp.getXAxisGlyph(), this.getXAxisGlyph())) {
            return false;
        }

        if (!Equals.equals(xysp.getYAxisGlyph(), this.getYAxisGlyph())) {
            return false;
        }

        return true;
    }
}
