/*
 * Describes the text label drawn next to one chart data point and builds it. createDataLabel asks
 * createLabelText for the text, which renders the seriesLabel template through a Calculator fed
 * with the point's category, series, value and percent. It then sizes a TextGlyph and places it
 * around the point's shape according to position. readXML and writeXML move the template,
 * position, legend-item flag, separator, text attributes and format to and from a DataLabel
 * element, and readXML can also assemble a template from the boolean attributes cateName,
 * seriesName and showValue.
 */
package com.fr.chart.axis;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.plot.DataPoint;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.util.Utils;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;

public class DataLabelInfo implements XMLable {

    /**
     * Serial
     */
    private static final long serialVersionUID = 1945411573328281811L;

    public static final String XML_TAG = "DataLabel";

    /**
     * Template placeholders; readXML concatenates them into seriesLabel, and PieDataLabelInfo
     * appends percentPara the same way.
     */
    public static final String valuePara = "${Value}";
    public static final String categoryPara = "${Category}";
    public static final String seriesPara = "${Series}";
    public static final String percentPara = "${Percent}";

    // 标签显示的文字模板{@link Calculator} 如 {value};
    protected String seriesLabel = null;
    // 标签位置{上/下/左/右}
    private int position = 1;
    // 是否显示标签前的小图标
    private boolean showLegendItem = false;
    // 多项显示时的分隔符
    private String separation = ",";

    // 标签对应的文字属性
    private TextAttr textAttr = null;
    // 标签数据格式
    private Format format = new DecimalFormat("0");

    /**
     * 设置标签计算模板
     *
     * @param seriesLabel 标签计算模板
     */
    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    /**
     * 数据标签显示的文字
     *
     * @return 数据标签显示的文字
     */
    public String getSeriesLabel() {
        return seriesLabel;
    }

    /**
     * 设置标签位置
     *
     * @param position 标签位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * 设置是否显示标签前的小图标
     *
     * @param showLegendItem 是否显示标签前的小图标
     */
    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }

    public boolean isShowLegendItem() {
        return showLegendItem;
    }

    /**
     * 设置多个项显示在一个标签里时的分隔符
     *
     * @param separation 分隔符
     */
    public void setSeparation(String separation) {
        this.separation = separation;
    }

    public String getSeparation() {
        return separation;
    }

    /**
     * 设置标签文字属性，默认为null
     *
     * @param textAttr 标签文字属性，默认为null
     */
    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * 设置数据标签数据的格式
     *
     * @param format 数据标签数据格式
     */
    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * 产生一个DataLabel
     *
     * @param dp DataPoint
     * @return DataLabel
     */
    public Glyph createDataLabel(DataPoint dp) {
        // Size comes from the glyph's preferred dimension and placement from the point's shape
        // bounds; every branch gives the label a width of text width plus LINE_LABEL_GAP and the
        // text's height.
        String text = createLabelText(dp);
        TextGlyph result = new TextGlyph(text, textAttr);
        Dimension2D d = result.preferredDimension();

        Rectangle2D bounds = dp.getShape().getBounds2D();
        // Position 4 puts the label right of the shape, vertically centred: for shape bounds (10,
        // 20, 40, 30) and a 20 × 10 text, the bounds become (50, 30, 24, 10).
        if (position == 4) {
            result.setBounds(new Rectangle2D.Double(
                bounds.getX() + bounds.getWidth(),
                bounds.getY() + (bounds.getHeight() - d.getHeight()) / 2,
                d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
        } else if (position == 1) {
            // Position 1 centres the label horizontally with its bottom on the shape's top edge:
            // the same shape and text give (20, 10, 24, 10).
            result.setBounds(new Rectangle2D.Double(bounds.getX() +
                (bounds.getWidth() - d.getWidth()) / 2,
                bounds.getY() - d.getHeight(),
                d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
        } else if (position == 2) {
            // Position 2 starts the label one text width left of the shape, vertically centred.
            result.setBounds(new Rectangle2D.Double(bounds.getX() -
                d.getWidth(),
                bounds.getY() + (bounds.getHeight() - d.getHeight()) / 2,
                d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
        } else if (position == 3) {
            // Position 3 centres the label horizontally with its top on the shape's bottom edge.
            result.setBounds(new Rectangle2D.Double(
                bounds.getX() + (bounds.getWidth() - d.getWidth()) / 2,
                bounds.getY() + bounds.getHeight(),
                d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
        } else if (position == 0) {
            // Position 0 centres the label on the centre of the shape.
            result.setBounds(new Rectangle2D.Double(
                bounds.getX() + (bounds.getWidth() - d.getWidth()) / 2,
                bounds.getY() + (bounds.getHeight() - d.getHeight()) / 2,
                d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
        }else if (position == 7) {
        // Position 7 keeps the label inside the shape, horizontally centred, with its bottom on
        // the shape's bottom edge.
        result.setBounds(new Rectangle2D.Double(
            bounds.getX() + (bounds.getWidth() - d.getWidth()) / 2,
            bounds.getY() + (bounds.getHeight() - d.getHeight()),
            d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
    } else if (position == 5) {
        // Position 5 keeps the label inside the shape, horizontally centred, with its top on the
        // shape's top edge.
        result.setBounds(new Rectangle2D.Double(
            bounds.getX() + (bounds.getWidth() - d.getWidth()) / 2,
            bounds.getY(),
            d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
    } else if (position == 6) {
        // Position 6 gives the same placement as position 1, centred above the shape.
        result.setBounds(new Rectangle2D.Double(
            bounds.getX() + (bounds.getWidth() - d.getWidth()) / 2,
            bounds.getY() - d.getHeight(),
            d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
    } else {
            // Any other value falls back to the placement of position 1, above the shape.
            result.setBounds(new Rectangle2D.Double(
                bounds.getX() + (bounds.getWidth() - d.getWidth()) / 2,
                bounds.getY() - d.getHeight(),
                d.getWidth() + Axis.LINE_LABEL_GAP, d.getHeight()));
        }

        return result;
    }

    /**
     * 返回生成的标签的文字内容
     * @param dp 数据点
     * @return 标签的文字内容
     */
    public String createLabelText(DataPoint dp){
        // Stays empty when seriesLabel is null, so a label without a template has no text.
        String result = "";
        if (seriesLabel != null) {
            try {
                // A new Calculator is made per call and given one namespace of four parameters,
                // each value starting with the separator.
                Calculator calculator = Calculator.createCalculator();
                // The pattern 00% multiplies by 100 and keeps at least two integer digits, so 0.25
                // shows as 25% and 0.05 as 05%.
                DecimalFormat decimalFormat = new DecimalFormat("00%");
                String percentValue = decimalFormat.format(Double.valueOf(Utils.doubleToString(dp.getPercentValue())));
                // For example, with separator "," a template that inserts CATEGORY then VALUE, for
                // category A and value 5, renders ",A,5.0", and the strip step below turns it into
                // "A,5.0".
                calculator.pushNameSpace(ParameterMapNameSpace.create(new Parameter[]{
                    new Parameter("CATEGORY", getSeparation()+ dp.getCategoryName()),
                    new Parameter("SERIES", getSeparation()+ dp.getSeriesName()),
                    new Parameter("VALUE", getSeparation()+new Double(dp.getValue())),
                    new Parameter("PERCENT", getSeparation()+ percentValue)}));
                // If any step in this block throws, the exception is dropped and result stays the
                // empty string, which the strip step leaves unchanged.
                result = calculator.renderTpl(seriesLabel);
            } catch (Exception ex) {

            }
            // 每项前都带分隔符，去掉开头多余的那一个
            if (result.startsWith(this.getSeparation())) {
                // Only one leading separator is removed.
                result = result.substring(this.getSeparation().length());
            }
        }

        return result;
    }




    /**
     * 从XML文件中读取对象
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        // Handles one child element per call; unknown tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                String value = null;
                // cateName assigns the category placeholder and discards any earlier template,
                // then seriesName and showValue append theirs, so all three true give
                // ${Category}${Series}${Value}.
                if ((value = reader.getAttr("cateName")) != null) {
                    if (Boolean.valueOf(value).booleanValue()) {
                        seriesLabel = categoryPara;
                    }
                }

                if ((value = reader.getAttr("seriesName")) != null) {
                    if (Boolean.valueOf(value).booleanValue()) {
                        if (seriesLabel != null) {
                            seriesLabel = seriesLabel + seriesPara;
                        } else {
                            seriesLabel = seriesPara;
                        }
                    }
                }

                if ((value = reader.getAttr("showValue")) != null) {
                    if (Boolean.valueOf(value).booleanValue()) {
                        if (seriesLabel != null) {
                            seriesLabel = seriesLabel + valuePara;
                        } else {
                            seriesLabel = valuePara;
                        }
                    }
                }

                if ((value = reader.getAttr("position")) != null) {
                    // Byte.parseByte limits position to -128 to 127 and throws
                    // NumberFormatException outside that range.
                    position = Byte.parseByte(value);
                }

                if ((value = reader.getAttr("showItem")) != null) {
                    showLegendItem = Boolean.valueOf(value).booleanValue();
                }

                // Read after the boolean flags, an explicit seriesLabel attribute replaces
                // whatever template they built.
                if ((value = reader.getAttr("seriesLabel")) != null) {
                    seriesLabel = value;
                }
            }else if("Separation".equals(tagName)) {
                // The separator is taken from the element's text content.
                separation = reader.getElementValue();
            }else if ("TextAttr".equals(tagName)) {
                textAttr = (TextAttr)reader.readXMLObject(new TextAttr());
            }else if ("Format".equals(tagName)){
                format = ReportXMLUtils.readFormat(reader);
            }
        }
    }

    /**
     * 把对象用XML流的形式写入
     * @param writer XML写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Everything is wrapped in a DataLabel element; the template is written whole as
        // seriesLabel, so the cateName, seriesName and showValue flags are never emitted.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("position", position).attr("showItem", showLegendItem);
        if (seriesLabel != null) {
            writer.attr("seriesLabel", seriesLabel);
        }
        writer.end();

        // A Separation element is written only when StringUtils.isNotEmpty accepts the separator;
        // with no such element, readXML keeps the separator the object already has.
        if ( StringUtils.isNotEmpty(separation) ){
            writer.startTAG("Separation").textNode(separation).end();
        }

        if ( textAttr != null ){
            textAttr.writeXML(writer);
        }
        if ( format != null ){
            ReportXMLUtils.writeFormat(writer, format);
        }
        writer.end();
    }

    /**
     * Clone的实现
     * @return 复制的对象
     * @exception CloneNotSupportedException 复制失败返回异常
     */
    public Object clone() throws CloneNotSupportedException {
         // Text attributes and format get their own clones; the template and separator are
         // immutable Strings and stay shared.
         DataLabelInfo dli = (DataLabelInfo)super.clone();

         if (this.textAttr != null){
             dli.textAttr = (TextAttr)this.textAttr.clone();
         }
         if (this.format != null){
             dli.format = (Format)this.format.clone();
         }

         return dli;
    }

    /**
     * 判断是不是相等
     * @param o 对象
     * @return 是否相等
     */
    public boolean equals(Object o){
        if ( !( o instanceof DataLabelInfo) ){
            return false;
        }

        DataLabelInfo dli = (DataLabelInfo) o;

        // Template, format, separator and text attributes go through Equals.equals and position
        // through !=, returning false at the first difference.
        if ( !Equals.equals(dli.getSeriesLabel(), this.getSeriesLabel()) ){
            return false;
        }
        if ( dli.getPosition() != this.getPosition() ){
            return false;
        }
        if ( !Equals.equals(dli.getFormat(), this.getFormat())){
            return false;
        }
        if ( !Equals.equals(dli.getSeparation(), this.getSeparation())){
            return false;
        }
        if ( !Equals.equals(dli.getTextAttr(), this.getTextAttr())){
            return false;
        }
        return true;
    }

}
