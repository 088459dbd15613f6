/*
 * Pie-chart variant of the data label settings. It adds a guide-line flag, starts at position 6,
 * and extends writing and equality to cover that flag. readXML lets the parent handle each child
 * first, then reads guidLine and piePercent from the same Attr element.
 */
package com.fr.chart.axis;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class PieDataLabelInfo extends DataLabelInfo{
    /**
     * 序列号
     */
    private static final long serialVersionUID = 6087296835796545999L;

    public static final String XML_TAG = "PieDataLabelInfo";

    //是否显示标注线
    private boolean showGuidLine = false;

    /**
     * 构造函数
     */
     public PieDataLabelInfo(){
          super();
          // Position 6 makes createDataLabel centre the label above the shape, the same placement
          // as the parent's default 1.
          this.setPosition(6);
     }

    /**
     * 设置饼图是否显示标注线
     * @param lineToData 是否显示标注线
     */
    public void setShowGuidLine(boolean lineToData) {
        this.showGuidLine = lineToData;
    }

    public boolean isShowGuidLine(){
        return this.showGuidLine;
    }

     /**
     * 把对象用XML流的形式写入
     * @param writer XML写入流
     */
    public void writeXML(XMLPrintWriter writer){
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The parent's DataLabel element is nested inside PieDataLabelInfo and followed by a
        // second Attr element holding only guidLine.
        writer.startTAG("Attr").attr("guidLine",this.showGuidLine).end();
        writer.end();
    }

    /**
     * 从XML文件中读取对象
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader){
        super.readXML(reader);
        if (reader.isChildNode()){
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")){
                String value;
                if ((value=reader.getAttr("guidLine"))!= null){
                    this.showGuidLine = Boolean.valueOf(value).booleanValue();
                }

                 // piePercent appends the percent placeholder to whatever template the parent
                 // built from the same Attr, so showValue and piePercent both true give
                 // ${Value}${Percent}.
                 if ((value=reader.getAttr("piePercent"))!= null){
                     if (Boolean.valueOf(value).booleanValue()){
                         if (seriesLabel != null){
                             seriesLabel = this.seriesLabel + DataLabelInfo.percentPara;
                         } else {
                             seriesLabel = DataLabelInfo.percentPara;
                         }
                     }
                }
            }
        }
    }

    public boolean equals(Object o){
        if (!(o instanceof PieDataLabelInfo)){
            return false;
        }

        PieDataLabelInfo pieDataLabelInfo = (PieDataLabelInfo) o;
        // Beyond the parent's checks, the guide-line flags must match.
        if (!super.equals(pieDataLabelInfo)) {
          return false;
        }
        if (pieDataLabelInfo.showGuidLine != this.showGuidLine){
            return false;
        }

        return true;
    }
}
