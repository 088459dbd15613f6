/*
 * Builds a combined category chart in which each series can be drawn as bars, a line or an area
 * and can be placed on the left value axis or an optional right one. Two maps keyed by series
 * index hold the per-series choices: plotMap gives the style plot and seriesAxisMap gives the axis
 * name. Series without an entry fall back to defaultPlot and the left axis. The calls must run in
 * order: createAxisChildren builds the axis glyphs and the min/max ranges, createAxisBounds lays
 * them out inside the plot bounds, and createSeriesGlyph then draws each series against the right
 * axis. readXML and writeXML store the same settings under matching tag names.
 */
package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.background.Simulation3DBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.FoldLine;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.ShapeGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.legend.LineMarkerIcon;
import com.fr.data.ChartData;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * 混合图表Custom Combination Plot.
 */
public class CustomPlot extends CategoryPlot {

    private static final long serialVersionUID = 4202124515267193546L;
    /**
     * 图表类型
     */
    public static final int BAR_RENDERER = 1;
    public static final int LINE_RENDERER = 2;
    public static final int AREA_RENDERER = 4;
    //坐标类型
    public static final String Axis_LEFT = "LEFT";
    /**
     * Axis_LEFT and Axis_RIGHT are the values stored in seriesAxisMap. Only Axis_RIGHT is ever
     * tested, so any other stored string places the series on the left axis.
     */
    public static final String Axis_RIGHT = "RIGHT";
    /**
     * 是否有第2坐标
     */
    private boolean hasSecondValueAxis=true;
    /**
     * 第2 坐标轴
     */
    private ValueAxis secondValueAxis = new ValueAxis(4);
    /**
     * Stays null until createAxisChildren runs with the second axis enabled, or until readXML
     * reads a ValueAxisGlyph node. Code that uses it only reaches it through isSeriesUseRight,
     * which is false whenever the second axis is off.
     */
    private ValueAxisGlyph secondValueAxisGlyph = null;
    /**
     * 某列值指定的图表类型
     * MAP(Integer,Plot),
     */
    private Map plotMap = new HashMap();

    /**
     * 默认图表
     */
    private CategoryPlot defaultPlot = new Bar2DPlot();
    /**
     * 某列值所属坐标轴
     * MAP(Integer,String),
     */
    private Map seriesAxisMap = new HashMap();

    public CustomPlot() {

    }


    public void setSecValueAxis(ValueAxis secValueAxis) {
        this.secondValueAxis = secValueAxis;
    }

    public ValueAxis getSecValueAxis() {
        return this.secondValueAxis;
    }

    public void setHasSecondValueAxis(boolean hasSecondValueAxis) {
        this.hasSecondValueAxis = hasSecondValueAxis;
    }

    public boolean hasSecondValueAxis() {
        return this.hasSecondValueAxis;
    }

    public void setSecondValueAxisGlyph(ValueAxisGlyph secondValueAxisGlyph) {
        this.secondValueAxisGlyph = secondValueAxisGlyph;
    }

    public ValueAxisGlyph getSecondValueAxisGlyph() {
        return this.secondValueAxisGlyph;
    }

    /**
     * 根据列号获取风格图表
     */
    public CategoryPlot getStylePlot(int column) {
        // The map is keyed by boxed Integer, so the lookup must box the column the same way
        // putStylePlot does.
        Integer i = new Integer(column);
        CategoryPlot categoryPlot = (CategoryPlot) (getPlotMap().get(i));
        // Columns with no entry get the shared defaultPlot, so callers only see null if
        // defaultPlot itself is null or the map stores a null value.
        if (categoryPlot == null) {
            return defaultPlot;
        }
        return categoryPlot;
    }

    /**
     * 根据列号设置风格图表
     */
    public void putStylePlot(int column, CategoryPlot plot) {
        getPlotMap().put(new Integer(column), plot);
    }

    /**
     * 根据列号获取所属坐标轴
     */
    public String getAxisBySeriesIndex(int column) {
        Integer key = new Integer(column);
        String axisType = (String) (seriesAxisMap.get(key));
        // A series with no axis entry is reported as left, which matches how isSeriesUseRight
        // treats it.
        if(axisType == null){
            axisType =  Axis_LEFT;
            //如果没有设定使用那个轴,默认为 左轴
        }
        return axisType;
    }

    /**
     * 设置某列使用的坐标轴
     * @param column 从0开始
     * @param axisType
     * @see #Axis_LEFT
     * @see #Axis_RIGHT
     */
    public void putAxisBySeriesIndex(int column, String axisType) {
        // The string is stored as given without checking it. Only Axis_RIGHT has any effect later,
        // and only while hasSecondValueAxis is true.
        seriesAxisMap.put(new Integer(column), axisType);
    }

    /**
     * 设置默认图表
     * @param plot 默认图表
     */
    public void setDefaultPlot(CategoryPlot plot) {
        this.defaultPlot = plot;
    }

    /**
     * 返回默认图表
     */
    public Plot getDefaultPlot() {
        return defaultPlot;
    }

    /**
     * 创建图形获得坐标轴
     * @param glyph 要创建的图形
     */
    public void createAxisChildren(PlotGlyph glyph) {
        // 创建子图元
        // 根据不同的图表类型建立相应的子图元
        CategoryPlot categ = (CategoryPlot) getDefaultPlot();
        // The stacked and percentage flags are copied from the default plot, so the default plot
        // decides the range maths for the whole chart. For example, isStacked read in
        // getAxisMaxValueFromData comes from here.
        setIsStacked(categ.isStacked());
        setIsPercentage(categ.isPercentage());
        // New axis glyphs are made on every call and added to the plot glyph. createAxisBounds and
        // createSeriesGlyph depend on these fields, so they must run after this method.
        categoryAxisGlyph = new CategoryAxisGlyph(categoryAxis);
        valueAxisGlyph = new ValueAxisGlyph(valueAxis);
        glyph.addGlyph(categoryAxisGlyph);
        glyph.addGlyph(valueAxisGlyph);
        //设置categoryCount及类别的最大宽度
        setCategoryCount(categoryAxisGlyph);
        //初始化类别
        //从chartData中取出类别名称，设置到CategoryAxisGlyph中，并取得最大类别宽度
        int cnt = chartData.getCategoryLabelCount();
        // Category labels are loaded before the width is measured, because getMaxLabelWidth
        // depends on the labels already added.
        for (int i = 0; i < cnt; i++) {
            categoryAxisGlyph.addCategoryLabel(chartData.getCategoryLabel(i));
        }
        double maxCateWidth = categoryAxisGlyph.getMaxLabelWidth(categoryAxisGlyph);
        // A width of zero or less is not stored, so the axis keeps its current label width when
        // there are no labels to measure.
        if (maxCateWidth > 0.0) {
            categoryAxisGlyph.setAxisLabelWidth(maxCateWidth);
        }
        //设定该子图元的最小最大值
        //初始化ValueAxisGlyph
        //根据数据的最小最大值得到该图元的最小最大值
        if (isPercentage()) {
            // In percentage mode the axis spans exactly 0 to 1 whatever the data holds.
            valueAxisGlyph.initMinMaxValue(0.0, 1.0);
        } else {
            // The left axis range covers only the series that do not use the right axis.
            valueAxisGlyph.initMinMaxValue(getAxisMinValueFromData(chartData, Axis_LEFT),
                    getAxisMaxValueFromData(chartData, Axis_LEFT));
        }
        double maxValueAxisWidth = valueAxisGlyph.getMaxLabelWidth(valueAxisGlyph);
        if (maxValueAxisWidth > 0.0) {
            valueAxisGlyph.setAxisLabelWidth(maxValueAxisWidth);
        }

        //创建第二个坐标轴图元
        if (hasSecondValueAxis()) {
            // The right axis gets its own glyph and its own range, built only from series mapped
            // to Axis_RIGHT.
            secondValueAxisGlyph = new ValueAxisGlyph(secondValueAxis);
            glyph.addGlyph(secondValueAxisGlyph);
            //初始化ValueAxisGlyph
            //根据数据的最小最大值得到该图元的最小最大值
            if (isPercentage()) {
                secondValueAxisGlyph.initMinMaxValue(0.0, 1.0);
            } else {
                secondValueAxisGlyph.initMinMaxValue(getAxisMinValueFromData(chartData,
                                Axis_RIGHT), getAxisMaxValueFromData(chartData, Axis_RIGHT));
            }
            double secondValueAxisWidth = secondValueAxisGlyph.getMaxLabelWidth
                    (secondValueAxisGlyph);
            if (secondValueAxisWidth > 0.0) {
                secondValueAxisGlyph.setAxisLabelWidth(secondValueAxisWidth);
            }
        }
    }

    /**
     * 获得数据中最小值
     */
    private double getAxisMinValueFromData(ChartData data, String axisType) {
        // Starting at 0 means the result is never above 0. Positive-only data gives a minimum of
        // 0, and empty data also gives 0.
        double min = 0.0d;
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            for (int k = 0; k < data.getSeriesCount(); k++) {
                if (axisType.equals(Axis_LEFT)) {
                    // A series counts toward the left axis whenever isSeriesUseRight is false,
                    // which includes every series once the second axis is switched off.
                    if (!isSeriesUseRight(k)) {
                        min = data.getValueAt(k, i).doubleValue() < min ? data.getValueAt(k, i)
                                .doubleValue() : min;
                    }
                }
                if (axisType.equals(Axis_RIGHT)) {
                    if (isSeriesUseRight(k)) {
                        min = data.getValueAt(k, i).doubleValue() < min ? data.getValueAt(k, i)
                                .doubleValue() : min;
                    }
                }
            }
        }
        // The 10% margin pads the bottom. For example, a lowest value of -5 gives -5.5, and a
        // minimum of 0 stays 0.
        return min * 1.1;
    }

    /**
     * 获得数据中最大值
     */
    private double getAxisMaxValueFromData(ChartData data, String axisType) {
        double max = 0.0d;
        // When stacked, the values in each category are summed over the series on this axis, and
        // the largest sum wins. For example, left series values 4 and 6 in one category give 10,
        // which becomes 11 after the margin.
        if (isStacked) {
            for (int i = 0; i < data.getCategoryLabelCount(); i++) {
                double buf = 0.0d;
                for (int k = 0; k < data.getSeriesCount(); k++) {
                    if (axisType.equals(Axis_LEFT)) {
                        if (!isSeriesUseRight(k)) {
                            buf += data.getValueAt(k, i).doubleValue();
                        }
                    }
                    if (axisType.equals(Axis_RIGHT)) {
                        if (isSeriesUseRight(k)) {
                            buf += data.getValueAt(k, i).doubleValue();
                        }
                    }
                }
                // Only one running sum per category is kept. Negative values lower that sum, and
                // the maximum still never drops below its starting value of 0.
                max = buf > max ? buf : max;
            }
        } else {
            for (int i = 0; i < data.getCategoryLabelCount(); i++) {
                for (int k = 0; k < data.getSeriesCount(); k++) {
                    if (axisType.equals(Axis_LEFT)) {
                        if (!isSeriesUseRight(k)) {
                            max = data.getValueAt(k, i).doubleValue() > max ? data.getValueAt(k, i)
                                    .doubleValue() : max;
                        }
                    }
                    if (axisType.equals(Axis_RIGHT)) {
                        if (isSeriesUseRight(k)) {
                            max = data.getValueAt(k, i).doubleValue() > max ? data.getValueAt(k, i)
                                    .doubleValue() : max;
                        }
                    }
                }
            }
        }
        // Same 10% padding as the minimum. When all values are negative or there is no data, the
        // result is 0.
        return max * 1.1;
    }

    /**
     * 根据坐标轴图元的最小最大值计算并设定它们的bounds
     * @param glyph 图形
     */
    public void createAxisBounds(PlotGlyph glyph) {
        // Each axis is first sized to the whole plot area, then refreshBounds reserves its label
        // width. The category unit is worked out only after the final bounds are known.
        categoryAxisGlyph.init(glyph.getBounds());
        refreshBounds(categoryAxisGlyph, categoryAxisGlyph.getAxisLabelWidth());
        categoryAxisGlyph.calculateUnit();

        valueAxisGlyph.init(glyph.getBounds());
        refreshBounds(valueAxisGlyph, valueAxisGlyph.getAxisLabelWidth());
        // The range is applied again after the bounds change, using the same rules as
        // createAxisChildren.
        if (isPercentage()) {
            valueAxisGlyph.initMinMaxValue(0.0, 1.0);
        } else {
            valueAxisGlyph.initMinMaxValue(getAxisMinValueFromData(chartData, Axis_LEFT),
                    getAxisMaxValueFromData(chartData, Axis_LEFT));
        }

        //设计器交互效果，如果是需要跳背景间色，那么就重新生成一个背景色。
        if (getbgStagger()) {
            IntervalColorBackground ics = new IntervalColorBackground();
            ics.setColor(getBgColor());
            ics.setPosition(valueAxis.getPosition());
            ics.setUnit(valueAxisGlyph.getUnit());
            ics.setUnitLen(valueAxisGlyph.getUnitLen());
            getInfo().setBackground(ics);
        }

        if (hasSecondValueAxis()) {
            // Skipped when the second axis is off, since secondValueAxisGlyph may then be null.
            secondValueAxisGlyph.init(glyph.getBounds());
            refreshBounds(secondValueAxisGlyph, secondValueAxisGlyph.getAxisLabelWidth());
            if (isPercentage()) {
                secondValueAxisGlyph.initMinMaxValue(0.0, 1.0);
            } else {
                secondValueAxisGlyph.initMinMaxValue(getAxisMinValueFromData(chartData,
                                Axis_RIGHT), getAxisMaxValueFromData(chartData, Axis_RIGHT));
            }
        }
        if (getbgStagger()) {//跳背景色
            IntervalColorBackground ics = new IntervalColorBackground();
            ics.setColor(getBgColor());
            ics.setPosition(valueAxis.getPosition());
            ics.setUnit(valueAxisGlyph.getUnit());
            ics.setUnitLen(valueAxisGlyph.getUnitLen());
            getInfo().setBackground(ics);
        }
    }

    //该系列的数据是否使用右坐标轴
    private boolean isSeriesUseRight(int i) {
        // Both conditions are needed: an Axis_RIGHT entry is ignored while the second axis is
        // disabled, so that series falls back to the left axis.
        if (Axis_RIGHT.equals(seriesAxisMap.get(new Integer(i))) && hasSecondValueAxis()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 对数据系列进行渲染
     * @param glyph 图形
     */
    public void createSeriesGlyph(PlotGlyph glyph) {
        // The first pass counts how many series will be drawn as bars. Each bar then gets the
        // total and its own position, so bars in a category sit side by side.
        int barCount = 0;
        for (int i = 0; i < chartData.getSeriesCount(); i++) {
            CategoryPlot plot = getStylePlot(i);
            // getStylePlot already replaces a missing entry with defaultPlot, so the null branch
            // only matters when the map stores null.
            if (((plot instanceof Bar2DPlot) || ((plot == null) &&
              ((defaultPlot instanceof Bar2DPlot))))) {
                barCount++;
            }
        }
        // kk is the position among bar series only. For example, with series 0 as bar, 1 as line
        // and 2 as bar, barCount is 2 and series 0 and 2 get kk 0 and 1.
        int kk = 0;
        for (int k = 0; k < glyph.getSeriesSize(); k++) {
            DataSeries series = glyph.getSeries(k);
            CategoryPlot plot = getStylePlot(k);
            // Each series is measured against the axis it belongs to. All y positions below come
            // from va.
            ValueAxisGlyph va = valueAxisGlyph;
            if (isSeriesUseRight(k)) {
                va = secondValueAxisGlyph;
            }
            if (plot == null) {
                plot = defaultPlot;
            }
            if (plot instanceof Bar2DPlot) {
                Bar2DPlot bar = (Bar2DPlot) plot;
                bar.setIsHorizontal(false);
                // Bars always take the 3D setting, overlap and category gap from a bar default
                // plot, so every bar series shares one layout even if its own plot says otherwise.
                if (defaultPlot instanceof Bar2DPlot) {
                    bar.setIs3DSimulation(((Bar2DPlot) defaultPlot).is3DSimulation());//是否使用3D模拟
                    bar.setSeriesOverlapPercent(((Bar2DPlot) defaultPlot)
                            .getSeriesOverlapPercent());
                    bar.setCategoryIntervalPercent(((Bar2DPlot) defaultPlot)
                            .getCategoryIntervalPercent());
                }
                for (int m = 0; m < series.getDataPointCount(); m++) {
                    DataPoint dp = series.getDataPoint(m);
                    // getDataPointShape2MixPlot is given the category axis, the chosen value axis,
                    // barCount and kk to place this bar.
                    ShapeGlyph shapeGlyph = new ShapeGlyph(bar.getDataPointShape2MixPlot(k, m,
                            categoryAxisGlyph, va, glyph, barCount, kk));
                    dp.setDrawImpl(shapeGlyph);
                    java.awt.Color color = getDataSeriesCollection().getSeriesColor(k);
                    // With 3D simulation on, the series colour is wrapped in a
                    // Simulation3DBackground with the same alpha. Otherwise a flat colour
                    // background is used.
                    if (bar.is3DSimulation()) {
                        Simulation3DBackground sb = new Simulation3DBackground(color, true,
                                bar.isHorizontal());
                        shapeGlyph.setBackground(sb);
                        sb.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                    } else {
                        shapeGlyph.setBackground(ColorBackground.getInstance(color));
                    }
                    shapeGlyph.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(k));
                    shapeGlyph.setBorderColor(getDataSeriesCollection().getBorderLineColor(k));
                    shapeGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                    // Data labels are built per point after the shape exists.
                    createDataLabelInfo(dp, k);
                }
                kk++;
            }
            if (plot instanceof AreaPlot) {
                AreaPlot areaPlot = (AreaPlot) plot;
                // The area is one closed path. It runs along the tops of the points left to right,
                // then back along the baseline right to left.
                GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                ShapeGlyph shapeGlyph = new ShapeGlyph(gp);
                series.setDrawImpl(shapeGlyph);
                shapeGlyph.setBackground(ColorBackground.getInstance(getDataSeriesCollection().
                        getSeriesColor(k))); //添加数据系列的背景
                shapeGlyph.setBorderColor(getDataSeriesCollection().getBorderLineColor(k));
                //设置边框线的颜色
                shapeGlyph.setBorderStyle(getDataSeriesCollection().getBorderLineStyle(k));
                //设置边框线的风格
                shapeGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                // subDataY stores the baseline y for each category, for the return trip. It is
                // sized by category count, so it assumes the series has that many points.
                double[] subDataY = new double[chartData.getCategoryLabelCount()];
                float lastX = (float) categoryAxisGlyph.getPoint2D(0).getX();
                // getPoint2D values are shifted by the axis bounds' top y here and below, which
                // turns them into plot coordinates. The first vertex is at the cross value, so the
                // area starts on the baseline.
                float firstY = (float) (va.getBounds().getY() + va.getPoint2D(va.getCrossValue()).getY());
                //将第一个点移动到顶部原点
                gp.moveTo(lastX, firstY);
                for (int m = 0; m < series.getDataPointCount(); m++) {
                    DataPoint dp = series.getDataPoint(m);
                    double currentY = dp.getValue();
                    // The last point is pushed one full unit right and middle points half a unit,
                    // so the area fills out to the axis edge. The first point stays at its
                    // category position.
                    if (m == series.getDataPointCount() - 1) {
                        lastX = (float) (categoryAxisGlyph.getPoint2D(m).getX() +
                          categoryAxisGlyph.getUnitLen());

                    } else if (m > 0) {
                        lastX = (float) (categoryAxisGlyph.getPoint2D(m).getX() +
                          categoryAxisGlyph.getUnitLen() / 2.0);
                    } else if (m == 0) {
                        lastX = (float) categoryAxisGlyph.getPoint2D(m).getX();
                    }
                    double y0 = va.getCrossValue();
                    float y = 0;
                    // When stacked, the baseline is the cross value plus the same category's
                    // values from every earlier series, whatever their type or axis. For example,
                    // with cross 0, series 0 at 3 and series 1 at 2, series 1's top is at 5 and
                    // its base at 3.
                    if (areaPlot.isStacked) {
                        for (int t = k - 1; t >= 0; t--) {
                            DataPoint dataPoint = glyph.getSeries(t).getDataPoint(m);
                            y0 = y0 + dataPoint.getValue();
                        }
                        y = (float) (va.getBounds().getY() +
                                (float) va.getPoint2D(y0 + currentY).getY());
                    } else {
                        y = (float) (va.getBounds().getY() + (float) va.getPoint2D(currentY).getY());
                    }
                    subDataY[m] = va.getBounds().getY() +
                      (float) va.getPoint2D(y0).getY();
                    gp.lineTo(lastX, y);
                    // A 6-pixel circle centred on each vertex is set as the point's shape.
                    dp.setShape(new Arc2D.Double(lastX - 3.0F, y - 3.0F, 6.0D, 6.0D, 0.0D, 360.0D,
                                    Arc2D.PIE));
                    createDataLabelInfo(dp, k);
                }
                // Walking back from the last category closes the shape along the baseline. The
                // last x again adds one unit so it meets the top edge.
                for (int m = subDataY.length - 1; m >= 0; m--) {
                    if (m == subDataY.length - 1) {
                        gp.lineTo((float) (categoryAxisGlyph.getPoint2D(m).getX() +
                          categoryAxisGlyph.getUnitLen()),
                                (float) (subDataY[m]));
                    } else if (m > 0) {
                        gp.lineTo((float) categoryAxisGlyph.getPoint2D(m).getX(),
                                (float) (subDataY[m]));
                    } else if (m == 0) {
                        gp.lineTo((float) categoryAxisGlyph.getPoint2D(m).getX(),
                                (float) (subDataY[m]));
                    }
                }
            }
            if (plot instanceof LinePlot) {
                LinePlot linePlot = (LinePlot) plot;
                // A line default plot passes on its show-line and show-marker settings and its
                // default line style, so line series look the same.
                if (defaultPlot instanceof LinePlot) {
                    LinePlot defaultLinePlot = (LinePlot) this.defaultPlot;
                    linePlot.setIsShowLine(defaultLinePlot.isShowLine());
                    linePlot.setIsShowMarker(defaultLinePlot.isShowMarker());
                    linePlot.getDataSeriesCollection().setDefaultSeriesLineStyle(
                            defaultLinePlot.getDataSeriesCollection().getDefaultSeriesLineStyle());
                }
                GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                for (int m = 0; m < series.getDataPointCount(); m++) {
                    DataPoint dp = series.getDataPoint(m);
                    double currentY = dp.getValue();
                    // Points sit at index plus the category axis label offset, while bars and
                    // areas use their own positions.
                    float x = (float) categoryAxisGlyph.getPoint2D(m + categoryAxisGlyph.
                            getLabelOffset()).getX();
                    float y = 0;
                    if (linePlot.isStacked) {
                        // Unlike the area branch, the line stack starts from 0 and not the cross
                        // value. It then adds the earlier series' values in the same category.
                        double y0 = 0.0;
                        for (int i = k - 1; i >= 0; i--) {
                            DataPoint dataPoint = glyph.getSeries(i).getDataPoint(m);
                            y0 = y0 + dataPoint.getValue();
                        }
                        y = (float) va.getBounds().getY() +
                                (float) va.getPoint2D(y0 + currentY).getY();
                    } else {
                        y = (float) va.getBounds().getY() + (float) va.getPoint2D(currentY).getY();
                    }
                    // The first point starts the path and each later point extends it.
                    if (m == 0) {
                        gp.moveTo(x, y);
                    } else {
                        gp.lineTo(x, y);
                    }
                    if (linePlot.isShowMarker()) {
                        // The marker is a 10-pixel square centred on the point. Without markers, a
                        // plain square of the same size is still set as the point's shape.
                        MarkerGlyph markerGlyph = new MarkerGlyph(linePlot.getDataSeriesCollection().getMarker(k),
                                linePlot.getDataSeriesCollection().getSeriesColor(k),
                                (int) x - 5, (int) y - 5, 10, 10);
                        dp.setDrawImpl(markerGlyph);
                        markerGlyph.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                    } else {
                        dp.setShape(new Rectangle2D.Double(x - 5.0F, y - 5.0F, 10.0D, 10.0D));
                    }
                    createDataLabelInfo(dp, k);
                }
                // The path is only drawn when lines are on. It uses this plot's series colour but
                // the line style of the series' own plot.
                if (linePlot.isShowLine()) {
                    FoldLine foldLine = new FoldLine(gp,
                            getDataSeriesCollection().getSeriesColor(k),
                            linePlot.getDataSeriesCollection().getSeriesLineStyle(k));
                    series.setDrawImpl(foldLine);
                    foldLine.setAlpha(getDataSeriesCollection().getDefaultAlpha());
                }
            }
        }
    }

    protected LineMarkerIcon getLineMarkerIconByIndex(int index) {
        // getStylePlot supplies the plot, so a series with no entry shows the default plot's icon.
        // Line style stays 0 and the marker stays null when that plot draws neither.
        CategoryPlot plot = getStylePlot(index);
        Color color = getDataSeriesCollection().getSeriesColor(index);
        int lineStyle = 0;
        com.fr.chart.marker.Marker marker = null;
        if (plot.showLine()) {
            lineStyle = plot.getDataSeriesCollection().getSeriesLineStyle(index);

        }
        if (plot.showMarker()) {
            marker = plot.getDataSeriesCollection().getMarker(index);
            // The marker's size is set to 0.6 of its current value before the icon is built.
            marker.setSize(marker.getSize() * 0.6);
        }

        LineMarkerIcon iconMarker = new LineMarkerIcon(color, lineStyle, marker);
        iconMarker.setAlpha(getDataSeriesCollection().getDefaultAlpha());
        return iconMarker;

    }

    public Map getPlotMap() {
        return plotMap;
    }

    public Map getSeriesAxisMap() {
        return seriesAxisMap;
    }


    public void readXML(XMLableReader reader) {
        // The parent reads its own nodes first, then this method handles the tags that belong to
        // this plot.
        super.readXML(reader);
        if (reader.isAttr()) {
            // An attribute pass empties plotMap before child entries are read, so entries from
            // earlier content do not pile up.
            getPlotMap().clear();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("SecondValueAxis".equals(tagName)) {
                String className = null;
                // The second axis is only read when the class attribute names a ValueAxis.
                // Otherwise the existing axis is kept.
                if((className = reader.getAttr("class")) != null && className.endsWith(".ValueAxis")){
                    secondValueAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
                }
            } else if ("Attr".equals(tagName)) {
                String value = reader.getAttr("value");
                if (value != null) {
                    hasSecondValueAxis = Boolean.valueOf(value).booleanValue();
                }
            } else if ("ValueAxisGlyph".equals(tagName)) {
                secondValueAxisGlyph = (ValueAxisGlyph) reader.readXMLObject(new ValueAxisGlyph());
            } else if ("Plot".equals(tagName)) {
                String className = null;
                if ((className = reader.getAttr("class")) != null) {
                    try {
                        // The default plot is created from its class name. If that fails, it falls
                        // back to Bar2DPlot, logs a warning and still reads the node's content
                        // into it.
                        defaultPlot = (CategoryPlot) FRCoreContext.classForName(className).newInstance();
                    } catch (Exception e) {
                        defaultPlot = new Bar2DPlot();
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                    reader.readXMLObject(defaultPlot);
                }
            } else if ("PlotMap".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String value = null;
                            int tmp = -1;
                            if ("Entry".equals(reader.getTagName())) {
                                if ((value = reader.getAttr("index")) != null) {
                                    // A non-numeric index makes Integer.parseInt throw. A missing
                                    // index leaves -1, and the entry is skipped.
                                    tmp = Integer.parseInt(value);
                                }
                            }
                            final int xmltmp = tmp;
                            if (xmltmp != -1) {
                                // The wrapping XMLObject carries the series index as obj, so the
                                // nested Plot node can be stored under that key.
                                reader.readXMLObject(new XMLObject(new Integer(xmltmp)) {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode() && "Plot".equals(reader.getTagName())) {
                                            String className = null;
                                            if ((className = reader.getAttr("class")) != null) {
                                                Plot plot;
                                                try {
                                                    // A plot class that fails to load falls back to
                                                    // Bar2DPlot, just as the default plot does.
                                                    plot = (Plot) FRCoreContext.classForName(className).newInstance();
                                                } catch (Exception e) {
                                                    plot = new Bar2DPlot();
                                                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                                                }
                                                reader.readXMLObject(plot);
                                                getPlotMap().put(this.obj, plot);
                                            }

                                        }
                                    }
                                });

                            }
                        }
                    }
                });
            } else if ("SeriesAxisMap".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("Entry".equals(tagName)) {
                                String value = null;
                                int seriesIndex = -1;
                                if ((value = reader.getAttr("index")) != null) {
                                    seriesIndex = Integer.parseInt(value);
                                }
                                String axisPos = null;
                                // An entry needs both an index and an axisPos. If either is
                                // missing, nothing is stored.
                                if (((axisPos = reader.getAttr("axisPos")) != null) &&
                                        seriesIndex != -1) {
                                    putAxisBySeriesIndex(seriesIndex, axisPos);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Everything is written inside one Plot tag. The child tag names here match the ones
        // readXML looks for.
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("Attr").attr("value", this.hasSecondValueAxis).end();
        if (this.secondValueAxis != null) {
            secondValueAxis.writeXML(writer, "SecondValueAxis");
        }
        if (getSecondValueAxisGlyph() != null) {
            getSecondValueAxisGlyph().writeXML(writer);
        }
        if (defaultPlot != null) {
            // The class name is written so readXML can rebuild the same plot type through
            // classForName.
            writer.startTAG("Plot").attr("class", defaultPlot.getClass().getName());
            defaultPlot.writeXML(writer);
            writer.end();
        }
        // The PlotMap tag is left out when the map is empty. When read back, the map is then
        // simply left cleared.
        if (getPlotMap() != null && getPlotMap().size() > 0) {
            writer.startTAG("PlotMap");
            Iterator it = getPlotMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                int seriesIndex = ((Integer) entry.getKey()).intValue();
                Plot plot = (Plot) entry.getValue();
                // Each entry nests its plot under Entry with the series index, which is the layout
                // the inner readers in readXML expect.
                writer.startTAG("Entry").attr("index", seriesIndex);
                writer.startTAG("Plot").attr("class", plot.getClass().getName());
                plot.writeXML(writer);
                writer.end();
                writer.end();
            }
            writer.end();
        }
        if (getSeriesAxisMap() != null && getSeriesAxisMap().size() > 0) {
            writer.startTAG("SeriesAxisMap");
            Iterator it = getSeriesAxisMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                int seriesIndex = ((Integer) entry.getKey()).intValue();
                String axisPos = (String) entry.getValue();

                // Axis entries are empty Entry tags with the index and axis name as attributes.
                writer.startTAG("Entry").attr("index",
                        seriesIndex).attr("axisPos",
                        axisPos).end();
            }
            writer.end();

        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CustomPlot)) {
            return false;
        }
        CustomPlot plot = (CustomPlot) o;
        if (!super.equals(plot)) {
            return false;
        }
        // Flags, the second axis, its glyph and the default plot are compared first. Equals.equals
        // is used for the fields that may be null.
        if (plot.hasSecondValueAxis() != hasSecondValueAxis()) {
            return false;
        }
        if (!Equals.equals(plot.getSecValueAxis(), getSecValueAxis())) {
            return false;
        }
        if (!Equals.equals(plot.getSecondValueAxisGlyph(), getSecondValueAxisGlyph())) {
            return false;
        }
        if (!Equals.equals(plot.getDefaultPlot(), getDefaultPlot())) {
            return false;
        }
        if (plot.getPlotMap().size() != getPlotMap().size()) {
            return false;
        }
        // The maps are compared by walking indices 0 to size minus 1 through the lookup methods,
        // so missing keys compare by their defaults (defaultPlot or Axis_LEFT).
        for (int i = 0; i < plot.getPlotMap().size(); i++) {
            if (!Equals.equals(plot.getStylePlot(i), getStylePlot(i))) {
                return false;
            }
        }
        if (plot.getSeriesAxisMap().size() != getSeriesAxisMap().size()) {
            return false;
        }
        for (int i = 0; i < plot.getSeriesAxisMap().size(); i++) {
            if (!Equals.equals(plot.getAxisBySeriesIndex(i), getAxisBySeriesIndex(i))) {
                return false;
            }
        }
        return true;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields. The second axis, the default plot and each plotMap value
        // are then cloned again so the copy can be changed on its own. secondValueAxisGlyph keeps
        // the same reference, and createAxisChildren replaces it on the next layout.
        CustomPlot cloned = (CustomPlot) super.clone();
        if (secondValueAxis != null) {
            cloned.secondValueAxis = (ValueAxis) secondValueAxis.clone();
        }
        if (defaultPlot != null) {
            cloned.defaultPlot = (CategoryPlot) defaultPlot.clone();
        }
        cloned.plotMap = new HashMap();
        Iterator it = plotMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Plot p = (Plot) entry.getValue();
            cloned.plotMap.put(entry.getKey(), p == null ? null : p.clone());
        }
        // Only a new map is needed for axis names: the keys and values are immutable Integer and
        // String objects.
        cloned.seriesAxisMap = new HashMap(seriesAxisMap);
        return cloned;
    }
}
