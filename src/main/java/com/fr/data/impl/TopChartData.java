/*
 * Wraps another ChartData and merges the series from index topValue onward, and the categories
 * from index topCate onward, into one "other" series or category. A value of -1 turns either merge
 * off. Counts are cut to the merge index plus one when that index lies within the wrapped count.
 * The label at that index becomes localized text, and a cell there holds the sum of every wrapped
 * value it covers. The two indices and the wrapped data are written to and read from XML.
 */
package com.fr.data.impl;

import com.fr.base.Inter;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.ChartData;
import com.fr.data.util.function.SumFunction;

public class TopChartData implements ChartData, XMLable {

    private static final long serialVersionUID = -897581037476181780L;

    public static final String XML_TAG = "TopChartData";
    /**
     * Null only after the no-argument constructor, until readXML reads a child chart data element.
     */
    private ChartData topChartData;
    /**
     * Series index at which the merged "other" series starts, or -1 for none.
     */
    private int topValue = -1;
    /**
     * Category index at which the merged "other" category starts, or -1 for none.
     */
    private int topCate = -1;

    /**
     * 构造函数
     */
    public TopChartData() {

    }

    /**
     * 构造函数
     *
     * @param topChartData ChartData类型
     * @param topCate      其他分类的序号
     * @param topValue     其他序列的序号
     */
    public TopChartData(ChartData topChartData, int topCate, int topValue) {
        this.topChartData = topChartData;
        this.topValue = topValue;
        this.topCate = topCate;
    }

    /**
     * 分类的数组
     *
     * @param categoryIndex 序列
     * @return 分类的数组
     */
    public Object getCategoryLabel(int categoryIndex) {
        // The topCate != -1 test stops a call with index -1 from getting the "other" label when
        // merging is off.
        if ((categoryIndex == topCate) && (topCate != -1)) {
            return Inter.getLocText("ParameterD-The_Other");
        } else {
            return topChartData.getCategoryLabel(categoryIndex);
        }
    }

    /**
     * 分类数组的长度
     */
    public int getCategoryLabelCount() {
        if (topChartData == null) {
            return 0;
        } else {
            int categoryLabelCount = topChartData.getCategoryLabelCount();
            //如果取的分类值的序列号，大于等于总的分类值的数目，则返回实际值
            if ((topCate < categoryLabelCount) && (topCate != -1)) {
                // Example: with 10 wrapped categories and topCate 3, this returns 4, meaning
                // categories 0 to 2 plus the merged one. With topCate 12, the wrapped count 10 is
                // returned.
                return topCate + 1;
            } else {
                return categoryLabelCount;
            }
        }
    }

    /**
     * 得到序列的数目
     *
     * @return 序列的数目
     */
    public int getSeriesCount() {
        int seriesCount = topChartData.getSeriesCount();
        //如果取的序列的序列号，大于等于总的序列的数目，则返回实际值
        if ((topValue < seriesCount) && (topValue != -1)) {
            // Example: with 5 wrapped series and topValue 2, this returns 3.
            return topValue + 1;
        } else {
            return seriesCount;
        }
    }

    /**
     * 得到序列的的名称
     *
     * @param seriesIndex 序列号
     * @return 序列的名称
     */
    public Object getSeriesLabel(int seriesIndex) {
        if (seriesIndex == topValue) {
            //该序列号是其他序列
            return Inter.getLocText("ParameterD-The_Other");
        } else {
            return topChartData.getSeriesLabel(seriesIndex);
        }
    }

    /**
     * 得到某点的值
     *
     * @param series   序列号
     * @param category 分类号
     * @return 某点的值
     */
    public Number getValueAt(int series, int category) {
        // SumFunction collects values through addData. Its result is turned into a Double through
        // its string form.
        SumFunction bf = new SumFunction();
        Object result = null;
        //如果只输入了其他的序列号，且序列号输入正确
        if ((this.topCate == -1) && (this.topValue != -1)) {
            // Only the merged series is summed. Example: with topValue 2 and 5 series, series 2 at
            // category c is the sum of wrapped series 2, 3 and 4 at c.
            if (series == this.topValue) {
                for (int i = this.topValue; i < (topChartData.getSeriesCount()); i++) {
                    bf.addData(topChartData.getValueAt(i, category));
                }
                result = bf.getResult();
                return Double.valueOf(result.toString());
            }
        } else if ((this.topCate != -1) && (this.topValue == -1)) {//如果只输入了其他的分类序列号，且序列号输入正确
            if (category == this.topCate) {
                for (int i = this.topCate; i < (topChartData.getCategoryLabelCount()); i++) {
                    bf.addData(topChartData.getValueAt(series, i));
                }
                result = bf.getResult();
                return Double.valueOf(result.toString());
            }
        } else if ((this.topCate != -1) && (this.topValue != -1)) {
            //如果同时输入了其他的都有
            bf.reset();
            // The corner cell sums a rectangle. Example: with 4 series, topValue 2, 3 categories
            // and topCate 1, it adds series 2 and 3 across categories 1 and 2, four values in all.
            if ((series == this.topValue) && (category == this.topCate)) {
                //都在其他范围内
                for (int i = this.topValue; i < (topChartData.getSeriesCount()); i++) {
                    for (int j = this.topCate; j < (topChartData.getCategoryLabelCount()); j++) {
                        bf.addData(topChartData.getValueAt(i, j));
                    }
                }
                result = bf.getResult();
                return Double.valueOf(result.toString());
            } else if ((series == this.topValue) && (category < this.topCate)) {
                //仅序列值在其他范围内
                for (int i = this.topValue; i < (topChartData.getSeriesCount()); i++) {
                    bf.addData(topChartData.getValueAt(i, category));
                }
                result = bf.getResult();
                return Double.valueOf(result.toString());
            } else if ((series < this.topValue) && (category == this.topCate)) {
                //仅分类值在其他范围内
                for (int i = this.topCate; i < (topChartData
                        .getCategoryLabelCount()); i++) {
                    bf.addData(topChartData.getValueAt(series, i));
                }
                result = bf.getResult();
                return Double.valueOf(result.toString());
            }
        }
        // Cells outside every merged range, and combinations no branch above handles, are read
        // straight from the wrapped data.
        return topChartData.getValueAt(series, category);
    }


    public void readXML(XMLableReader reader) {

        //是子节点
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // A missing attribute keeps the current value, -1 by default. A non-numeric one makes
            // Integer.parseInt throw NumberFormatException.
            if (tagName.equals("Top")) {
                String topCate = null;
                if ((topCate = reader.getAttr("topCate")) != null) {
                    this.topCate = Integer.parseInt(topCate);
                }

                String topValue = null;
                if ((topValue = reader.getAttr("topValue")) != null) {
                    this.topValue = Integer.parseInt(topValue);
                }

                //报表的图表数据
            } else if (tagName.equals("ReportChartData")) {
                // The child tag decides which ChartData implementation is created. Other tags are
                // ignored.
                topChartData = (ChartData) reader
                        .readXMLObject(new ReportChartData());

                //表的统计图表数据
            } else if (tagName.equals("TableChartData")) {
                topChartData = (ChartData) reader
                        .readXMLObject(new TableChartData());
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {

        // Both indices are always written, -1 included, and the wrapped data's XML goes inside the
        // TopChartData element.
        writer.startTAG(XML_TAG);
        writer.startTAG("Top")
                .attr("topCate", topCate)
                .attr("topValue", topValue)
                .end();
        if (topChartData != null) {

            topChartData.writeXML(writer);
        }


        writer.end();
    }

    /**
     * 比较对象是否是该类型或该类型的子类
     *
     * @param object 比较对象
     * @return true 如果该对象和要比较的对象值相等
     */
    public boolean equals(Object object) {
        // instanceof accepts subclasses as well as this class.
        if (object instanceof TopChartData == false) {
            return false;
        }
        TopChartData td = (TopChartData) object;
        if (td.topCate != this.topCate) {
            return false;
        }
        if (td.topValue != this.topValue) {
            return false;
        }
        if (td.topChartData.equals(this.topChartData) == false) {
            return false;
        }
        return true;
    }

    /**
     * The returned copy keeps topCate, topValue and the same wrapped data.
     */
    public Object clone() throws CloneNotSupportedException {
        TopChartData tc = new TopChartData(this.topChartData, this.topCate, this.topValue);
        return tc;
    }
}
