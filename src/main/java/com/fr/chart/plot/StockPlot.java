/*
 * Models a stock chart plot: the subtype picks which series it expects (volume first, then opening
 * price, then high, low and close). It also holds the category, price and volume axes and the
 * styles for high-low lines, open-close bars and a striped background. Drawing runs in three steps
 * sharing the axis glyph fields. createAxisChildren builds the glyphs and label widths,
 * createAxisBounds lays them into the plot bounds, and createSeriesGlyph turns data points into
 * markers, volume bars, open-close bars and high-low lines. Calling a later step before
 * createAxisChildren meets null glyphs. readXML and writeXML use the same tag names, and equals
 * compares every field.
 */
package com.fr.chart.plot;

import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.LineGlyph;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.marker.DowJonesMarker;
import com.fr.chart.marker.Marker;
import com.fr.data.ChartData;
import com.fr.data.ChartDataModel;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Insets;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A Plot that renders one of four stock layouts chosen by the int subtype.
 */
public class StockPlot extends Plot {

    private final static long serialVersionUID = 1L;

    // subtype
    public final static int HIGH_LOW_CLOSE = 0;
    /**
     * The subtypes that carry an opening price (1 and 3) and a volume series (2 and 3) each add
     * one series, so createSeriesGlyph expects 3, 4, 4 and 5 series for subtypes 0 to 3.
     */
    public final static int OPEN_HIGH_LOW_CLOSE = 1;
    public final static int VOLUME_HIGH_LOW_CLOSE = 2;
    public final static int VOLUME_OPEN_HIGH_LOW_CLOSE = 3;

    /**
     * Any value outside 0 to 3 matches none of the series counts checked in createSeriesGlyph, so
     * such a plot only shows the error text.
     */
    private int subType = HIGH_LOW_CLOSE;

    /**
     * category axis
     */
    private CategoryAxis categoryAxis = null;
    /**
     * Null until createAxisChildren builds it; createAxisBounds and createSeriesGlyph read it
     * without a null check.
     */
    private CategoryAxisGlyph categoryAxisGlyph = null;

    /**
     * volume axis
     */
    private ValueAxis volumeAxis = null;
    /**
     * createAxisChildren sets this back to null and only rebuilds it for the two volume subtypes,
     * so it stays null for the others.
     */
    private ValueAxisGlyph volumeAxisGlyph = null;

    /**
     * price axis
     */
    private ValueAxis priceAxis = null;
    /**
     * Built in createAxisChildren. It maps every price series, and its unit and unit length also
     * size the background stripes.
     */
    private ValueAxisGlyph priceAxisGlyph = null;

    /**
     * between high and low
     */
    private int highLowLineStyle = 1;
    /**
     * Together with the style above, applied to every high-low LineGlyph made at the end of
     * createSeriesGlyph.
     */
    private Color highLowLineColor = Color.black;

    /**
     * between open and close
     */
    private int closeLineStyle = 0;
    /**
     * Written as attributes of the Close element and read back by readXML.
     */
    private Color closeLineColor = Color.black;
    /**
     * Replaced by the constructor with a DowJonesMarker, and by readXML when a Marker child is
     * present.
     */
    private Marker closeMarker = null;

    /**
     * Bar
     */
    private int upBarBorderLineStyle = 1;
    /**
     * The up settings style bars whose open is below close, and the down settings style all
     * others, including open equal to close.
     */
    private Color upBarBorderLineColor = Color.black;
    private Background upBarBackground = null;
    private int downBarBorderLineStyle = 1;
    private Color downBarBorderLineColor = Color.BLACK;
    private Background downBarBackground = null;


    /**
     * Stagger the backgroud color
     */
    private boolean bgStagger = false;

    /**
     * BG color
     */
    private Color bgColor = Color.white;

    /**
     * Builds the three axes and the default up (green) and down (red) bar fills. The glyphs stay
     * null until drawing starts. No ChartData is attached here, unlike in the int constructor.
     */
    public StockPlot() {
        this.categoryAxis = new CategoryAxis();
        this.categoryAxisGlyph = null;
        this.volumeAxis = new ValueAxis();
        this.volumeAxisGlyph = null;
        this.priceAxis = new ValueAxis();
        this.priceAxisGlyph = null;

        this.closeMarker = new DowJonesMarker();

        this.upBarBackground = ColorBackground.getInstance(Color.GREEN);
        this.downBarBackground = ColorBackground.getInstance(Color.RED);

        // These position codes are kept as given. The price axis position is also copied onto the
        // striped background in createAxisBounds.
        categoryAxis.setPosition(3);
        priceAxis.setPosition(2);
        volumeAxis.setPosition(4);

        // Marker and volume bar glyphs take this alpha in createSeriesGlyph.
        getDataSeriesCollection().setDefaultAlpha(0.5f);
    }

    /**
     * Runs the no-argument constructor first, then stores the subtype, then builds the chart data
     * for this plot as the last step.
     */
    public StockPlot(int subType) {
        this();
        this.subType = subType;

        categoryAxis.setPosition(3);
        priceAxis.setPosition(2);
        volumeAxis.setPosition(4);

        getDataSeriesCollection().setDefaultAlpha(0.5f);
        // Called only after subType and the axes are set, so the data model is built against a
        // fully configured plot.
        setChartData(ChartDataModel.getChartData(this));
    }

    /**
     * Fixed margins in Insets order: 10 at the top and 20 on the left, bottom and right.
     */
    public Insets createOuterIntsets() {
        return new Insets(10, 20, 20, 20);
    }

    /**
     * Because of &&, the subtype is compared only when super.match4GUI succeeds. The cast assumes
     * c is a StockPlot by then.
     */
    public boolean match4GUI(Plot c) {
        return super.match4GUI(c) && ((StockPlot) c).getSubType() == this.getSubType();
    }

    public int getSubType() {
        return this.subType;
    }

    public void setSubType(int subType) {
        // The three drawing steps each read subType again, so changing it between them can leave
        // glyphs built for another subtype. For example, the volume glyph may be null while a
        // volume subtype expects it.
        this.subType = subType;
    }

    /**
     * 获得CategoryAxis
     *
     * @return CategoryAxis
     */
    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    /**
     * 设置CategoryAxis
     *
     * @param categoryAxis
     */
    public void setCategoryAxis(CategoryAxis categoryAxis) {
        // A new glyph is built from this field at the next createAxisChildren call.
        this.categoryAxis = categoryAxis;
    }

    /**
     * 设置CategoryAxisGlyph
     *
     * @param categoryAxisGlyph
     */
    public void setCategoryAxisGlyph(CategoryAxisGlyph categoryAxisGlyph) {
        this.categoryAxisGlyph = categoryAxisGlyph;
    }

    /**
     * 获得CategoryAxisGlyph
     *
     * @return CategoryAxisGlyph
     */
    public CategoryAxisGlyph getCategoryAxisGlyph() {
        return this.categoryAxisGlyph;
    }

    /**
     * 获得VolumeAxis
     *
     * @return VolumeAxis
     */
    public ValueAxis getVolumeAxis() {
        return volumeAxis;
    }

    /**
     * 设置VolumeAxis
     *
     * @param volumeAxis
     */
    public void setVolumeAxis(ValueAxis volumeAxis) {
        // Used only when the subtype is one of the volume ones and createAxisChildren runs.
        this.volumeAxis = volumeAxis;
    }

    /**
     * 设置VolumeAxisGlyph
     *
     * @param volumeAxisGlyph
     */
    public void setVolumeAxisGlyph(ValueAxisGlyph volumeAxisGlyph) {
        this.volumeAxisGlyph = volumeAxisGlyph;
    }

    /**
     * 获得VolumeAxisGlyph
     *
     * @return VolumeAxisGlyph
     */
    public ValueAxisGlyph getVolumeAxisGlyph() {
        return this.volumeAxisGlyph;
    }

    /**
     * 获得PriceAxis
     *
     * @return PriceAxis
     */
    public ValueAxis getPriceAxis() {
        return priceAxis;
    }

    /**
     * 设置PriceAxis
     *
     * @param priceAxis
     */
    public void setPriceAxis(ValueAxis priceAxis) {
        // Read both in createAxisChildren and, for its position, when createAxisBounds builds the
        // background stripes.
        this.priceAxis = priceAxis;
    }

    /**
     * 设置PriceAxisGlyph
     *
     * @param priceAxisGlyph
     */
    public void setPriceAxisGlyph(ValueAxisGlyph priceAxisGlyph) {
        this.priceAxisGlyph = priceAxisGlyph;
    }

    /**
     * 获得PriceAxisGlyph
     *
     * @return PriceAxisGlyph
     */
    public ValueAxisGlyph getPriceAxisGlyph() {
        return this.priceAxisGlyph;
    }

    /**
     * 获得Highlow LineStyle
     *
     * @return Highlow LineStyle
     */
    public int getHighLowLineStyle() {
        return highLowLineStyle;
    }

    /**
     * 设置Highlow LineStyle
     *
     * @param style
     */
    public void setHighLowLineStyle(int style) {
        this.highLowLineStyle = style;
    }

    /**
     * 获得HighLowLineColor
     *
     * @return HighLowLineColor
     */
    public Color getHighLowLineColor() {
        return this.highLowLineColor;
    }

    /**
     * 设置HighLowLineColor
     *
     * @param color
     */
    public void setHighLowLineColor(Color color) {
        this.highLowLineColor = color;
    }

    /**
     * 获得Close LineStyle
     *
     * @return Close LineStyle
     */
    public int getCloseLineStyle() {
        return closeLineStyle;
    }

    /**
     * 设置Close LineStyle
     *
     * @param style
     */
    public void setCloseLineStyle(int style) {
        this.closeLineStyle = style;
    }

    /**
     * 获得CloseLineColor
     *
     * @return CloseLineColor
     */
    public Color getCloseLineColor() {
        return this.closeLineColor;
    }

    /**
     * 设置CloseLineColor
     *
     * @param color
     */
    public void setCloseLineColor(Color color) {
        this.closeLineColor = color;
    }

    /**
     * 获得Close标志
     *
     * @return Close Marker
     */
    public Marker getCloseMarker() {
        return closeMarker;
    }

    /**
     * 设置Close标志
     *
     * @param marker
     */
    public void setCloseMarker(Marker marker) {
        this.closeMarker = marker;
    }

    /**
     * 获得UpBarBorderLineStyle
     *
     * @return UpBarBorderLineStyle
     */
    public int getUpBarBorderLineStyle() {
        return upBarBorderLineStyle;
    }

    /**
     * 设置UpBarBorderLineStyle
     *
     * @param style
     */
    public void setUpBarBorderLineStyle(int style) {
        this.upBarBorderLineStyle = style;
    }

    /**
     * 获得UpBarBorderLineColor
     *
     * @return UpBarBorderLineColor
     */
    public Color getUpBarBorderLineColor() {
        return this.upBarBorderLineColor;
    }

    /**
     * 设置UpBarBorderLineColor
     *
     * @param color
     */
    public void setUpBarBorderLineColor(Color color) {
        this.upBarBorderLineColor = color;
    }

    /**
     * 获得UpBarBackground
     *
     * @return UpBarBackground
     */
    public Background getUpBarBackground() {
        return this.upBarBackground;
    }

    /**
     * 设置UpBarBackground
     *
     * @param background
     */
    public void setUpBarBackground(Background background) {
        this.upBarBackground = background;
    }

    /**
     * 获得DownBarBorderLineStyle
     *
     * @return DownBarBorderLineStyle
     */
    public int getDownBarBorderLineStyle() {
        return downBarBorderLineStyle;
    }

    /**
     * 设置DownBarBorderLineStyle
     *
     * @param style
     */
    public void setDownBarBorderLineStyle(int style) {
        this.downBarBorderLineStyle = style;
    }

    /**
     * 获得DownBarBorderLineColor
     *
     * @return DownBarBorderLineColor
     */
    public Color getDownBarBorderLineColor() {
        return this.downBarBorderLineColor;
    }

    /**
     * 设置DownBarBorderLineColor
     *
     * @param color
     */
    public void setDownBarBorderLineColor(Color color) {
        this.downBarBorderLineColor = color;
    }

    /**
     * 获得DownBarBackground
     *
     * @return DownBarBackground
     */
    public Background getDownBarBackground() {
        return this.downBarBackground;
    }

    /**
     * 设置DownBarBackground
     *
     * @param background
     */
    public void setDownBarBackground(Background background) {
        this.downBarBackground = background;
    }

    /**
     * 成交量最大值(第一个数据列), 放大1.1倍
     *
     * @return value
     */
    private double getMaxVolumeValue(ChartData data) {
        // Volume lives in series 0, so only that row is scanned. Non-volume subtypes return 0. max
        // starts at 0, so all-negative data gives 0. Example: volumes 100, 250 and 180 give 250 ×
        // 1.1 = 275, leaving headroom above the tallest bar.
        if (this.subType != VOLUME_HIGH_LOW_CLOSE && this.subType != VOLUME_OPEN_HIGH_LOW_CLOSE) {
            return 0.0d;
        } else {
            double max = 0.0d;
            for (int i = 0; i < data.getCategoryLabelCount(); i++) {
                max = (data.getValueAt(0, i).doubleValue() > max) ? data.getValueAt(0, i).doubleValue() : max;
            }
            return max * 1.1d;
        }
    }

    /**
     * For volume subtypes, series 0 (volume) is skipped so traded volume does not stretch the
     * price axis. Other subtypes use the inherited getMaxValueFromData over all data, without the
     * 1.1 factor.
     */
    private double getMaxPriceValue(ChartData data) {
        if (this.subType != VOLUME_HIGH_LOW_CLOSE && this.subType != VOLUME_OPEN_HIGH_LOW_CLOSE) {
            return getMaxValueFromData(data);
        } else {
            double max = 0.0d;
            for (int i = 0; i < data.getCategoryLabelCount(); i++) {
                // Starts at j = 1 to skip volume. Example: with highs up to 12 across all
                // categories, the result is 12 × 1.1 = 13.2.
                for (int j = 1; j < data.getSeriesCount(); j++) {
                    max = (data.getValueAt(j, i).doubleValue() > max) ? data.getValueAt(j, i).doubleValue() : max;
                }
            }
            return max * 1.1d;
        }
    }

    /**
     * Builds the message naming the series order the subtype needs. For VOLUME_OPEN_HIGH_LOW_CLOSE
     * it ends "volume traded, opening price, high price, low price, closing price." Unknown types
     * get the plain high/low/close wording.
     */
    private String getDataErrorText(int type) {
        StringBuffer buffer = new StringBuffer("Error! To create this stock chart, arrange your chart data in this order: ");
        switch (type) {
            case HIGH_LOW_CLOSE:
                break;
            case OPEN_HIGH_LOW_CLOSE:
                buffer.append(" opening price,");
                break;
            case VOLUME_HIGH_LOW_CLOSE:
                buffer.append(" volume traded,");
                break;
            case VOLUME_OPEN_HIGH_LOW_CLOSE:
                buffer.append(" volume traded, opening price,");
                break;
            default:
                break;
        }
        buffer.append(" high price, low price, closing price.");
        return buffer.toString();
    }

    /**
     * 有的数据列间隔是否背景色交替
     *
     * @param bSet
     */
    public void setBgStagger(boolean bSet) {
        // Read only in createAxisBounds. When it is false, that method leaves the plot background
        // untouched.
        this.bgStagger = bSet;
    }

    /**
     * 是否背景色交替
     *
     * @return 是否背景色交替
     */
    public boolean getBgStagger() {
        return this.bgStagger;
    }

    /**
     * 设置背景色
     *
     * @param color
     */
    public void setBgColor(Color color) {
        // Becomes the stripe color when bgStagger is on.
        this.bgColor = color;
    }

    /**
     * 获得背景色
     *
     * @return 背景色
     */
    public Color getBgColor() {
        return this.bgColor;
    }

    /**
     * 由ChartData和PlotGlyph创建坐标轴元素
     *
     * @param plotGlyph
     */
    public void createAxisChildren(PlotGlyph plotGlyph) {
        // category axis
        setCategoryAxisGlyph(new CategoryAxisGlyph(categoryAxis));
        // The glyph is added to the plot before it is filled, so it must be stored in the field
        // first: later steps reach it only through getCategoryAxisGlyph.
        plotGlyph.addGlyph(getCategoryAxisGlyph());
        getCategoryAxisGlyph().setCategoryCount(chartData.getCategoryLabelCount());
        int categoryCount = chartData.getCategoryLabelCount();
        for (int i = 0; i < categoryCount; i++) {
            // Labels are added in data order, one per category, so category index j later maps to
            // position j + 0.5.
            getCategoryAxisGlyph().addCategoryLabel(chartData.getCategoryLabel(i));
        }
        // The measured width overrides the axis label width only when it is positive, so empty or
        // zero-width labels keep the glyph's own value.
        double width = getCategoryAxisGlyph().getMaxLabelWidth(getCategoryAxisGlyph());
        if (width > 0) {
            getCategoryAxisGlyph().setAxisLabelWidth(width);
        }

        // volume axis
        setVolumeAxisGlyph(null);

        // price axis
        setPriceAxisGlyph(new ValueAxisGlyph(priceAxis));
        // The minimum comes from the inherited getMinValueFromData over all series. The maximum
        // comes from getMaxPriceValue, which leaves out volume for the volume subtypes.
        getPriceAxisGlyph().initMinMaxValue(getMinValueFromData(chartData), getMaxPriceValue(chartData));
        width = getPriceAxisGlyph().getMaxLabelWidth(getPriceAxisGlyph());
        if (width > 0) {
            getPriceAxisGlyph().setAxisLabelWidth(width);
        }
        // The price glyph is added only after its label width is set, unlike the category glyph,
        // which is added before it is filled.
        plotGlyph.addGlyph(getPriceAxisGlyph());

        // volume axis
        if (this.subType == VOLUME_HIGH_LOW_CLOSE || this.subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
            // Built only for the two volume subtypes. Its maximum is 1.1 times the largest volume,
            // as computed by getMaxVolumeValue.
            setVolumeAxisGlyph(new ValueAxisGlyph(volumeAxis));
            getVolumeAxisGlyph().initMinMaxValue(getMinValueFromData(chartData), getMaxVolumeValue(chartData));
            width = getVolumeAxisGlyph().getMaxLabelWidth(getVolumeAxisGlyph());
            if (width > 0) {
                getVolumeAxisGlyph().setAxisLabelWidth(width);
            }
            plotGlyph.addGlyph(getVolumeAxisGlyph());
        }
    }

    /**
     * 根据ChartData和Bounds创建坐标轴
     *
     * @param plotGlyph
     */
    public void createAxisBounds(PlotGlyph plotGlyph) {
        // Requires createAxisChildren to have run: the category and price glyphs, and for volume
        // subtypes the volume glyph, are used without null checks.
        Rectangle2D bounds = plotGlyph.getBounds();

        // category axis
        getCategoryAxisGlyph().init(bounds);
        // The category unit is computed right after init, before refreshBounds receives the label
        // width.
        getCategoryAxisGlyph().calculateUnit();
        refreshBounds(getCategoryAxisGlyph(), getCategoryAxisGlyph().getAxisLabelWidth());

        // price axis
        getPriceAxisGlyph().init(bounds);
        // The price range is applied again after init(bounds), with the same minimum and maximum
        // as in createAxisChildren.
        getPriceAxisGlyph().initMinMaxValue(getMinValueFromData(chartData), getMaxPriceValue(chartData));
        refreshBounds(getPriceAxisGlyph(), getPriceAxisGlyph().getAxisLabelWidth());

        // volume axis
        if (this.subType == VOLUME_HIGH_LOW_CLOSE || this.subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
            // Same sequence as the price axis, guarded by the same subtype test that decided
            // whether the glyph was built.
            getVolumeAxisGlyph().init(bounds);
            getVolumeAxisGlyph().initMinMaxValue(getMinValueFromData(chartData), getMaxVolumeValue(chartData));
            refreshBounds(getVolumeAxisGlyph(), getVolumeAxisGlyph().getAxisLabelWidth());
        }

        // background interval color.
        if (bgStagger) {
            // The stripes follow the price axis: they take its position and its current unit and
            // unit length. For that reason this step must run after the price glyph is initialized
            // above.
            IntervalColorBackground intervalColorBG = new IntervalColorBackground();
            intervalColorBG.setColor(getBgColor());
            intervalColorBG.setPosition(priceAxis.getPosition());
            intervalColorBG.setUnit(getPriceAxisGlyph().getUnit());
            intervalColorBG.setUnitLen(getPriceAxisGlyph().getUnitLen());
            getInfo().setBackground(intervalColorBG);
        }
    }

    /**
     * 由Bounds和标签创建DataSeriesGlyph
     *
     * @param plotGlyph
     */
    public void createSeriesGlyph(PlotGlyph plotGlyph) {
        // Requires both earlier steps: every point is placed through the category, price and, for
        // volume subtypes, volume glyphs.
        Rectangle2D bounds = plotGlyph.getBounds();

        int seriesNum = plotGlyph.getSeriesSize();
        // The series count must match the subtype exactly: 3 for subtype 0, 4 for subtypes 1 and
        // 2, and 5 for subtype 3. Any other count draws one TextGlyph with the expected order
        // across the whole plot and returns without drawing a series.
        if (!((seriesNum == 3 && this.subType == HIGH_LOW_CLOSE)
                || (seriesNum == 4 && (this.subType == OPEN_HIGH_LOW_CLOSE || this.subType == VOLUME_HIGH_LOW_CLOSE))
                || (seriesNum == 5 && this.subType == VOLUME_OPEN_HIGH_LOW_CLOSE))) {
            TextAttr attr = new TextAttr();
            TextGlyph label = new TextGlyph(getDataErrorText(this.subType), attr);
            label.setBounds(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
            plotGlyph.addGlyph(label);
            return;
        }

        // Holds one line per category. It starts as a zero-length line at the high point and is
        // then stretched to the low point. Its length comes from the chart data's category count,
        // while the loops below index it by data point.
        Line2D highLowLines[] = new Line2D[chartData.getCategoryLabelCount()];
        for (int i = 0; i < seriesNum; i++) {
            DataSeries dataSeries = plotGlyph.getSeries(i);
            // Point j of every series shares slot j of highLowLines. A series with more points
            // than categories would index past the array.
            int pointNum = dataSeries.getDataPointCount();
            for (int j = 0; j < pointNum; j++) {
                DataPoint dataPoint = dataSeries.getDataPoint(j);
                double value = dataPoint.getValue();
                if (this.subType == HIGH_LOW_CLOSE) {
                    // 画Close标记
                    Point2D categoryPoint = getCategoryAxisGlyph().getPoint2D(j + 0.5);
                    // Each point sits at the middle of its category (j + 0.5 units) and at its
                    // value on the price axis.
                    Point2D valuePoint = getPriceAxisGlyph().getPoint2D(value);
                    Point2D markerPoint = new Point2D.Double(categoryPoint.getX(), valuePoint.getY());
                    // For HIGH_LOW_CLOSE, series 0 is high and series 1 is low. Series are visited
                    // in ascending order, so slot j exists before the low series sets its end
                    // point.
                    if (i == 0) {
                        // 第一个
                        highLowLines[j] = new Line2D.Double(markerPoint, markerPoint);
                    } else if (i == 1) {
                        // high low line
                        highLowLines[j].setLine(highLowLines[j].getP1(), markerPoint);
                    }

                    //get close marker
                    ShapeGlyph markerGlyph = new ShapeGlyph(new Rectangle2D.Double(markerPoint.getX() - 5,
                            markerPoint.getY() - 2, 10, 4));
                    // The 10 × 4 rectangle is centred on the point (x − 5 to x + 5, y − 2 to y +
                    // 2). setDrawImpl makes it that point's shape.
                    dataPoint.setDrawImpl(markerGlyph);

                    // Fill, border style and border color come from the series at index i, and the
                    // alpha is the collection default (0.5 unless changed).
                    markerGlyph.setBackground(ColorBackground.getInstance(getDataSeriesCollection().getSeriesColor(i)));
                    markerGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                    markerGlyph.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(i));
                    markerGlyph.setBorderColor(getDataSeriesCollection().getBorderLineColor(i));
                } else if (this.subType == OPEN_HIGH_LOW_CLOSE) {
                    // 画Open标记和Close标记
                    Point2D categoryPoint = getCategoryAxisGlyph().getPoint2D(j + 0.5);
                    // The branch matches the one above, but series 0 (open) is only a marker,
                    // while series 1 (high) and series 2 (low) form the high-low line.
                    Point2D valuePoint = getPriceAxisGlyph().getPoint2D(value);
                    Point2D markerPoint = new Point2D.Double(categoryPoint.getX(), valuePoint.getY());
                    if (i == 1) {
                        // 第一个
                        highLowLines[j] = new Line2D.Double(markerPoint, markerPoint);
                    } else if (i == 2) {
                        // high low line
                        highLowLines[j].setLine(highLowLines[j].getP1(), markerPoint);
                    }

                    //get close marker
                    ShapeGlyph markerGlyph = new ShapeGlyph(new Rectangle2D.Double(markerPoint.getX() - 5,
                            markerPoint.getY() - 2, 10, 4));
                    dataPoint.setDrawImpl(markerGlyph);

                    markerGlyph.setBackground(ColorBackground.getInstance(getDataSeriesCollection().getSeriesColor(i)));
                    markerGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                    markerGlyph.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(i));
                    markerGlyph.setBorderColor(getDataSeriesCollection().getBorderLineColor(i));
                } else if (this.subType == VOLUME_HIGH_LOW_CLOSE) {
                    if (i == 0) {
                        // bar
                        Point2D categoryPoint = getCategoryAxisGlyph().getPoint2D(j + 0.5);
                        // Series 0 here is volume, so it is mapped on the volume axis rather than
                        // the price axis.
                        Point2D valuePoint = getVolumeAxisGlyph().getPoint2D(value);
                        Point2D barPoint = new Point2D.Double(categoryPoint.getX(), valuePoint.getY());
                        // The bar runs from the volume's y down to the y of 0 on the volume axis.
                        // Example: if 0 maps to y = 300 and the volume to y = 220, the bar is at y
                        // = 220 with height 80.
                        ShapeGlyph barGlyph = new ShapeGlyph(new Rectangle2D.Double(barPoint.getX() - 5, barPoint.getY(),
                                10, getVolumeAxisGlyph().getPoint2D(0).getY() - barPoint.getY()));
                        dataPoint.setDrawImpl(barGlyph);

                        barGlyph.setBackground(ColorBackground.getInstance(getDataSeriesCollection().getSeriesColor(i)));
                        barGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                        barGlyph.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(i));
                        barGlyph.setBorderColor(getDataSeriesCollection().getBorderLineColor(i));
                    } else {
                        // 画价格标记
                        Point2D categoryPoint = getCategoryAxisGlyph().getPoint2D(j + 0.5);
                        // Price series 1 to 3 are high, low and close. They get markers on the
                        // price axis, and series 1 and 2 bound the high-low line.
                        Point2D valuePoint = getPriceAxisGlyph().getPoint2D(value);
                        Point2D markerPoint = new Point2D.Double(categoryPoint.getX(), valuePoint.getY());
                        // Series 1 (high) starts the line and series 2 (low) ends it, because
                        // series 0 is volume.
                        if (i == 1) {
                            // 第一个
                            highLowLines[j] = new Line2D.Double(markerPoint, markerPoint);
                        } else if (i == 2) {
                            // high low line
                            highLowLines[j].setLine(highLowLines[j].getP1(), markerPoint);
                        }

                        //get close marker
                        ShapeGlyph markerGlyph = new ShapeGlyph(new Rectangle2D.Double(markerPoint.getX() - 5,
                                markerPoint.getY() - 2, 10, 4));
                        dataPoint.setDrawImpl(markerGlyph);

                        markerGlyph.setBackground(ColorBackground.getInstance(getDataSeriesCollection().getSeriesColor(i)));
                        markerGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                        markerGlyph.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(i));
                        markerGlyph.setBorderColor(getDataSeriesCollection().getBorderLineColor(i));
                    }
                } else if (this.subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
                    if (i == 0) {
                        // bar
                        Point2D categoryPoint = getCategoryAxisGlyph().getPoint2D(j + 0.5);
                        // The volume bar is built exactly as in VOLUME_HIGH_LOW_CLOSE.
                        Point2D valuePoint = getVolumeAxisGlyph().getPoint2D(value);
                        Point2D barPoint = new Point2D.Double(categoryPoint.getX(), valuePoint.getY());
                        // The height again runs down to the volume axis's zero line.
                        ShapeGlyph barGlyph = new ShapeGlyph(new Rectangle2D.Double(barPoint.getX() - 5, barPoint.getY(),
                                10, getVolumeAxisGlyph().getPoint2D(0).getY() - barPoint.getY()));
                        dataPoint.setDrawImpl(barGlyph);

                        barGlyph.setBackground(ColorBackground.getInstance(getDataSeriesCollection().getSeriesColor(i)));
                        barGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                        barGlyph.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(i));
                        barGlyph.setBorderColor(getDataSeriesCollection().getBorderLineColor(i));
                    } else {
                        // 画Open标记和Close标记
                        Point2D categoryPoint = getCategoryAxisGlyph().getPoint2D(j + 0.5);
                        // Series 1 (open) and series 4 (close) get markers only. Series 2 (high)
                        // and series 3 (low) also bound the high-low line.
                        Point2D valuePoint = getPriceAxisGlyph().getPoint2D(value);
                        Point2D markerPoint = new Point2D.Double(categoryPoint.getX(), valuePoint.getY());
                        // The indices shift by one compared with OPEN_HIGH_LOW_CLOSE because
                        // volume takes series 0.
                        if (i == 2) {
                            // 第一个
                            highLowLines[j] = new Line2D.Double(markerPoint, markerPoint);
                        } else if (i == 3) {
                            // high low line
                            highLowLines[j].setLine(highLowLines[j].getP1(), markerPoint);
                        }

                        //get close marker
                        ShapeGlyph markerGlyph = new ShapeGlyph(new Rectangle2D.Double(markerPoint.getX() - 5,
                                markerPoint.getY() - 2, 10, 4));
                        dataPoint.setDrawImpl(markerGlyph);

                        markerGlyph.setBackground(ColorBackground.getInstance(getDataSeriesCollection().getSeriesColor(i)));
                        markerGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                        markerGlyph.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(i));
                        markerGlyph.setBorderColor(getDataSeriesCollection().getBorderLineColor(i));

                    }
                }
                // Label info is made for every data point, including volume bars, after its shape
                // has been set.
                createDataLabelInfo(dataPoint, seriesNum);
            }
        }

        // 画bar
        if (this.subType == OPEN_HIGH_LOW_CLOSE || this.subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
            // Only the subtypes with an opening price draw open-close bars. These glyphs are added
            // straight to the plot rather than attached to a data point.
            double open = 0;
            double close = 0;
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                // Open is series 0, or series 1 when volume comes first. Close is series 3, or
                // series 4.
                open = chartData.getValueAt((this.subType == OPEN_HIGH_LOW_CLOSE) ? 0 : 1, j).doubleValue();
                close = chartData.getValueAt((this.subType == OPEN_HIGH_LOW_CLOSE) ? 3 : 4, j).doubleValue();
                if (open < close) {
                    // up
                    Point2D categoryPoint = getCategoryAxisGlyph().getPoint2D(j + 0.5);
                    // For an up day the bar's top edge is the close, the higher price.
                    Point2D valuePoint = getPriceAxisGlyph().getPoint2D(close);
                    Point2D barPoint = new Point2D.Double(categoryPoint.getX(), valuePoint.getY());
                    // The height is y(open) − y(close). Example: open 10 maps to y = 200 and close
                    // 12 to y = 180, giving a rectangle at y = 180 with height 20, 10 wide around
                    // the category centre.
                    Rectangle2D.Double rect = new Rectangle2D.Double(
                            barPoint.getX() - 5, barPoint.getY(),
                            10, getPriceAxisGlyph().getPoint2D(open).getY() - getPriceAxisGlyph().getPoint2D(close).getY());
                    ShapeGlyph barGlyph = new ShapeGlyph(rect);
                    plotGlyph.addGlyph(barGlyph);

                    barGlyph.setBackground(getUpBarBackground());
                    barGlyph.setBorderColor(getUpBarBorderLineColor());
                    barGlyph.setBorderStyle(getUpBarBorderLineStyle());
                } else {
                    // For a down day (open ≥ close) the top edge is the open. When open equals
                    // close, the height is 0.
                    Point2D categoryPoint = getCategoryAxisGlyph().getPoint2D(j + 0.5);
                    Point2D valuePoint = getPriceAxisGlyph().getPoint2D(open);
                    Point2D barPoint = new Point2D.Double(categoryPoint.getX(), valuePoint.getY());
                    // The height is y(close) − y(open), the mirror of the up case, styled with the
                    // down-bar fill and border.
                    Rectangle2D.Double rect = new Rectangle2D.Double(
                            barPoint.getX() - 5, barPoint.getY(),
                            10, getPriceAxisGlyph().getPoint2D(close).getY() - getPriceAxisGlyph().getPoint2D(open).getY());
                    ShapeGlyph barGlyph = new ShapeGlyph(rect);
                    plotGlyph.addGlyph(barGlyph);

                    barGlyph.setBackground(getDownBarBackground());
                    barGlyph.setBorderColor(getDownBarBorderLineColor());
                    barGlyph.setBorderStyle(getDownBarBorderLineStyle());
                }
            }
        }

        // 画Highlow
        for (int i = 0; i < highLowLines.length; i++) {
            // One LineGlyph per category slot, added after the bars, with the shared high-low
            // color and style.
            LineGlyph highLowLineGlyph = new LineGlyph(highLowLines[i]);
            plotGlyph.addGlyph(highLowLineGlyph);

            highLowLineGlyph.setLineColor(getHighLowLineColor());
            highLowLineGlyph.setLineStyle(getHighLowLineStyle());
        }
    }

    /**
     * 读取XML
     *
     * @param reader
     */
    public void readXML(XMLableReader reader) {
        // The parent class reads its own content first. This override only handles the child
        // elements it knows, one child node per call.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // type
            if ("Type".equals(tagName)) {
                // A missing value attribute keeps the current subtype. A non-numeric one makes
                // Integer.parseInt throw NumberFormatException.
                String strType = reader.getAttr("value");
                if (strType != null) {
                    this.subType = Integer.parseInt(strType);
                }
            }
            // CategoryAxis
            else if ("CategoryAxis".equals(tagName)) {
                // The wrapper element replaces the axis only when it contains an Axis child.
                // Otherwise the current axis stays.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // This inner reader is called for the wrapper's children and assigns the
                        // outer field directly.
                        if (reader.getTagName().equals("Axis")) {
                            categoryAxis = (CategoryAxis) reader.readXMLObject(new CategoryAxis());
                        }
                    }
                });
            }
            // PriceAxis
            else if ("PriceAxis".equals(tagName)) {
                // Same pattern as CategoryAxis, filling a fresh ValueAxis for the price axis.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("Axis")) {
                            priceAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
                        }
                    }
                });
            }
            // VolumeAxis
            else if ("VolumeAxis".equals(tagName)) {
                // Same pattern again for the volume axis.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("Axis")) {
                            volumeAxis = (ValueAxis) reader.readXMLObject(new ValueAxis());
                        }
                    }
                });
            }
            // Close: LineStyle Marker
            else if ("Close".equals(tagName)) {
                // Close carries style and color attributes plus an optional Marker child, so the
                // inner reader handles both attribute and child callbacks.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {
                            String value = reader.getAttr("style");
                            if (value != null) {
                                closeLineStyle = Integer.parseInt(value);
                            }

                            value = reader.getAttr("color");
                            if (value != null) {
                                // Colors are stored as ARGB ints. The true flag keeps the alpha
                                // byte that writeXML saved via getRGB.
                                closeLineColor = new Color(Integer.parseInt(value), true);
                            }
                        } else if (reader.isChildNode()) {
                            if (reader.getTagName().equals("Marker")) {
                                // The marker's concrete type comes from the stored element through
                                // ReportXMLUtils.readXMLable, and the result is cast to Marker.
                                closeMarker = (Marker) ReportXMLUtils.readXMLable(reader);
                            }
                        }
                    }
                });
            } else if ("HighLow".equals(tagName)) {
                // HighLow has only attributes and no child elements.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {
                            String value = reader.getAttr("style");
                            if (value != null) {
                                highLowLineStyle = Integer.parseInt(value);
                            }

                            value = reader.getAttr("color");
                            if (value != null) {
                                highLowLineColor = new Color(Integer.parseInt(value), true);
                            }
                        }
                    }
                });
            }
            // UpBar: LineStyle LineColor Background
            else if ("UpBar".equals(tagName)) {
                // The up-bar border comes from the attributes, and its fill from a Background
                // child read by BaseXMLUtils.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {
                            String value = reader.getAttr("style");
                            if (value != null) {
                                upBarBorderLineStyle = Integer.parseInt(value);
                            }

                            value = reader.getAttr("color");
                            if (value != null) {
                                upBarBorderLineColor = new Color(Integer.parseInt(value), true);
                            }
                        } else if (reader.isChildNode()) {
                            if ("Background".equals(reader.getTagName())) {
                                upBarBackground = BaseXMLUtils.readBackground(reader);
                            }
                        }
                    }
                });
            }
            // DownBar: LineStyle LineColor Background
            else if ("DownBar".equals(tagName)) {
                // Mirrors UpBar for the down-bar fields.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {
                            String value = reader.getAttr("style");
                            if (value != null) {
                                downBarBorderLineStyle = Integer.parseInt(value);
                            }

                            value = reader.getAttr("color");
                            if (value != null) {
                                downBarBorderLineColor = new Color(Integer.parseInt(value), true);
                            }
                        } else if (reader.isChildNode()) {
                            if ("Background".equals(reader.getTagName())) {
                                downBarBackground = BaseXMLUtils.readBackground(reader);
                            }
                        }
                    }
                });
            }
            // BackGround
            else if ("BG".equals(tagName)) {
                // Boolean.valueOf gives true only for "true", ignoring case. Any other text turns
                // striping off.
                String isStagger = reader.getAttr("bgStagger");
                if (isStagger != null) {
                    setBgStagger(Boolean.valueOf(isStagger));
                }
                String value = reader.getAttr("color");
                if (value != null) {
                    // The same ARGB decoding as the other colors.
                    setBgColor(new Color(Integer.parseInt(value), true));
                }
            }
        }
    }

    /**
     * 输出XML
     *
     * @param writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Everything, including the parent's output, goes inside one Plot element, and the final
        // end() closes it.
        writer.startTAG("Plot");
        super.writeXML(writer);
        // type
        writer.startTAG("Type").attr("value", this.subType).end();
        // category axis
        if (this.categoryAxis != null) {
            // The axes are written only when non-null. Each goes inside its own wrapper element,
            // which readXML expects to hold an Axis child.
            writer.startTAG("CategoryAxis");
            this.categoryAxis.writeXML(writer);
            writer.end();
        }
        // price axis
        if (this.priceAxis != null) {
            writer.startTAG("PriceAxis");
            this.priceAxis.writeXML(writer);
            writer.end();
        }
        // volume axis
        if (this.volumeAxis != null) {
            writer.startTAG("VolumeAxis");
            this.volumeAxis.writeXML(writer);
            writer.end();
        }

        //////////////////////////////////
        // Close LineStyle, LineColor, Marker
        //////////////////////////////////
        writer.startTAG("Close").attr("style", this.closeLineStyle).attr("color", this.closeLineColor.getRGB());
        // The marker is written as a Marker child, which readXML reads back through
        // ReportXMLUtils.
        ReportXMLUtils.writeXMLable(writer, this.closeMarker, "Marker");
        writer.end();

        //////////////////////////////////
        // HighLow LineStyle, LineColor
        //////////////////////////////////
        writer.startTAG("HighLow").attr("style", this.highLowLineStyle).
                attr("color", this.highLowLineColor.getRGB()).end();

        //////////////////////////////////
        // Up Bar: LineStyle, LineColor, Background
        //////////////////////////////////
        writer.startTAG("UpBar").attr("style", this.upBarBorderLineStyle).
                attr("color", this.upBarBorderLineColor.getRGB());
        // The fill is written as a child of UpBar, where readXML looks for the Background tag.
        BaseXMLUtils.writeBackground(writer, this.upBarBackground);
        writer.end();

        //////////////////////////////////
        // Down Bar: LineStyle, LineColor, Background
        //////////////////////////////////
        writer.startTAG("DownBar").attr("style", this.downBarBorderLineStyle).
                attr("color", this.downBarBorderLineColor.getRGB());
        // Same layout as UpBar, for the down-bar fields.
        BaseXMLUtils.writeBackground(writer, this.downBarBackground);
        writer.end();

        //////////////////////////////////
        // write BG attr
        //////////////////////////////////
        writer.startTAG("BG").attr("bgStagger", this.bgStagger).attr("color", this.bgColor.getRGB()).end();

        // Closes the Plot element opened at the start, after the BG element with the stripe flag
        // and ARGB color.
        writer.end();
    }

    /**
     * 是否相等
     *
     * @param plot
     * @return 是否相等
     */
    public boolean equals(Object plot) {
        // Compares the parent state, the subtype, every axis and axis glyph, and every style
        // field. It returns false at the first difference.
        if (!(plot instanceof StockPlot)) {
            return false;
        }
        StockPlot sp = (StockPlot) plot;
        if (!super.equals(sp)) {
            return false;
        }

        if (sp.getSubType() != this.getSubType()) {
            return false;
        }
        // category axis
        if (!Equals.equals(sp.getCategoryAxis(), this.getCategoryAxis())) {
            return false;
        }
        // Glyphs are built during drawing, so two plots with the same settings can compare unequal
        // once only one of them has been laid out.
        if (!Equals.equals(sp.getCategoryAxisGlyph(), this.getCategoryAxisGlyph())) {
            return false;
        }
        // volume axis
        if (!Equals.equals(sp.getVolumeAxis(), this.getVolumeAxis())) {
            return false;
        }
        if (!Equals.equals(sp.getVolumeAxisGlyph(), this.getVolumeAxisGlyph())) {
            return false;
        }
        // price axis
        if (!Equals.equals(sp.getPriceAxis(), this.getPriceAxis())) {
            return false;
        }
        if (!Equals.equals(sp.getPriceAxisGlyph(), this.getPriceAxisGlyph())) {
            return false;
        }
        // close
        if (sp.getCloseLineStyle() != this.getCloseLineStyle()) {
            return false;
        }
        if (!Equals.equals(sp.getCloseLineColor(), this.getCloseLineColor())) {
            return false;
        }
        if (!Equals.equals(sp.getCloseMarker(), this.getCloseMarker())) {
            return false;
        }
        // highlow
        if (!Equals.equals(sp.getHighLowLineColor(), this.getHighLowLineColor())) {
            return false;
        }
        if (sp.getHighLowLineStyle() != this.getHighLowLineStyle()) {
            return false;
        }
        // upbar
        if (!Equals.equals(sp.getUpBarBackground(), this.getUpBarBackground())) {
            return false;
        }
        if (!Equals.equals(sp.getUpBarBorderLineColor(), this.getUpBarBorderLineColor())) {
            return false;
        }
        if (sp.getUpBarBorderLineStyle() != this.getUpBarBorderLineStyle()) {
            return false;
        }
        // dowbar
        if (sp.getDownBarBorderLineStyle() != this.getDownBarBorderLineStyle()) {
            return false;
        }
        if (!Equals.equals(sp.getDownBarBackground(), this.getDownBarBackground())) {
            return false;
        }
        if (!Equals.equals(sp.getDownBarBorderLineColor(), this.getDownBarBorderLineColor())) {
            return false;
        }
        // bg
        if (sp.getBgStagger() != this.getBgStagger()) {
            return false;
        }
        // The last check. If it passes, every compared field has matched.
        if (!Equals.equals(sp.getBgColor(), this.getBgColor())) {
            return false;
        }
        return true;
    }
}
