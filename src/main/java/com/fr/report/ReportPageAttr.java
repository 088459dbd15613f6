/*
 * Holds the four repeat ranges of a report for printing — header rows, footer rows, header columns
 * and footer columns — as FT entries of repeatFTS indexed by the constants below, with -1 meaning
 * unset. readXML handles one child tag per call (HR, FR, HC or FC) and sets its F and T
 * attributes; writeXML always writes all four tags, leaving out negative values, so an unset range
 * comes back as -1 when read into a new instance. clone copies the array and each FT so copies do
 * not share ranges.
 */
package com.fr.report;

import com.fr.base.core.FT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * ReportPageAttr is a describer of the Report Print.
 *
 */
public class ReportPageAttr implements XMLReadable, Serializable, Cloneable {
    private static final long serialVersionUID = -4674402126987186258L;
    
    /**
     * Slots in repeatFTS; the getters, setters, XML code and clone all index through these four
     * constants.
     */
    private static final int HEAD_ROW = 0;
    private static final int FOOT_ROW = 1;
    private static final int HEAD_COL = 2;
    private static final int FOOT_COL = 3;
    private FT[] repeatFTS = new FT[4];

    /**
     * 构造函数
     */
    public ReportPageAttr() {
        // Every slot starts as FT(-1, -1), so getters never hit null and writeXML treats any
        // negative value as unset.
        repeatFTS[HEAD_ROW] = new FT(-1, -1);
        repeatFTS[FOOT_ROW] = new FT(-1, -1);
        repeatFTS[HEAD_COL] = new FT(-1, -1);
        repeatFTS[FOOT_COL] = new FT(-1, -1);
    }
    
    /**
     * 返回重复表头行从
     * @return 重复表头行从
     */
    public int getRepeatHeaderRowFrom() {
        return repeatFTS[HEAD_ROW].from;
    }

    /**
     * 设置重复表头行从
     * @param from 重复表头行从
     */
    public void setRepeatHeaderRowFrom(int from) {
        // Setters change the FT held in the slot in place; the FT objects live as long as this
        // object.
        repeatFTS[HEAD_ROW].from = from;
    }

    /**
     * 返回重复表头行至
     * @return 重复表头行至
     */
    public int getRepeatHeaderRowTo() {
        return repeatFTS[HEAD_ROW].to;
    }

    /**
     * 设置重复表头行至
     * @param to 重复表头行至
     */
    public void setRepeatHeaderRowTo(int to) {
        repeatFTS[HEAD_ROW].to = to;
    }
    
    /**
     * 返回重复表尾行从
     * @return 重复表尾行从
     */
    public int getRepeatFooterRowFrom() {
        return repeatFTS[FOOT_ROW].from;
    }
    
    /**
     * 设置重复表尾行从
     * @param from 重复表尾行从
     */
    public void setRepeatFooterRowFrom(int from) {
        repeatFTS[FOOT_ROW].from = from;
    }
    
    /**
     * 返回重复表尾行至 
     * @return 重复表尾行至 
     */
    public int getRepeatFooterRowTo() {
        return repeatFTS[FOOT_ROW].to;
    }
    
    /**
     * 设置重复表尾行至 
     * @param to 重复表尾行至 
     */
    public void setRepeatFooterRowTo(int to) {
        repeatFTS[FOOT_ROW].to = to;
    }
    
    /**
     * 返回重复表头列从
     * @return 重复表头列从
     */
    public int getRepeatHeaderColumnFrom() {
        return repeatFTS[HEAD_COL].from;
    }
    /**
     * 设置重复表头列从
     * @param from 重复表头列从
     */
    public void setRepeatHeaderColumnFrom(int from) {
        repeatFTS[HEAD_COL].from = from;
    }
    /**
     * 返回重复表头列至
     * @return 重复表头列至
     */
    public int getRepeatHeaderColumnTo() {
        return repeatFTS[HEAD_COL].to;
    }
    /**
     * 设置重复表头列至
     * @param to 重复表头列至
     */
    public void setRepeatHeaderColumnTo(int to) {
        repeatFTS[HEAD_COL].to = to;
    }
    
    /**
     * 返回重复表尾列从
     * @return 重复表尾列从
     */
    public int getRepeatFooterColumnFrom() {
        return repeatFTS[FOOT_COL].from;
    }
    /**
     * 设置重复表尾列从
     * @param from 重复表尾列从
     */
    public void setRepeatFooterColumnFrom(int from) {
        repeatFTS[FOOT_COL].from = from;
    }

    /**
     * 返回重复表尾列至
     * @return 重复表尾列至
     */
    public int getRepeatFooterColumnTo() {
        return repeatFTS[FOOT_COL].to;
    }
    
    /**
     * 设置重复表尾列至
     * @param to 重复表尾列至
     */
    public void setRepeatFooterColumnTo(int to) {
        repeatFTS[FOOT_COL].to = to;
    }

    /**
     * 读入重复行列属性
     * @param reader xml读写器
     */
    public void readXML(XMLableReader reader){
        // Only child nodes are handled, one tag per call; an attribute that is absent leaves the
        // current value, and a non-numeric one makes Integer.parseInt throw NumberFormatException.
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            if("HR".equals(tagName)){
                String att;
                if ((att = reader.getAttr("F")) != null) {
                    this.setRepeatHeaderRowFrom(Integer.parseInt(att));
                }
                if ((att = reader.getAttr("T")) != null) {
                    this.setRepeatHeaderRowTo(Integer.parseInt(att));
                }
            }else if("FR".equals(tagName)){
                String att;
                if ((att = reader.getAttr("F")) != null) {
                    this.setRepeatFooterRowFrom(Integer.parseInt(att));
                }
                if ((att = reader.getAttr("T")) != null) {
                    this.setRepeatFooterRowTo(Integer.parseInt(att));
                }
            }else if("HC".equals(tagName)){
                String att;
                if ((att = reader.getAttr("F")) != null) {
                    this.setRepeatHeaderColumnFrom(Integer.parseInt(att));
                }
                if ((att = reader.getAttr("T")) != null) {
                    this.setRepeatHeaderColumnTo(Integer.parseInt(att));
                }
            }else if("FC".equals(tagName)){
                String att;
                if ((att = reader.getAttr("F")) != null) {
                    this.setRepeatFooterColumnFrom(Integer.parseInt(att));
                }
                if ((att = reader.getAttr("T")) != null) {
                    this.setRepeatFooterColumnTo(Integer.parseInt(att));
                }
            }
        }
    }

    /**
     * 输出重复行列属性
     * @param writer  XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // All four tags are always written, each with F and T only when non-negative; e.g. a
        // header row range 0 to 2 writes both attributes, while an unset range writes a bare tag.
        writer.startTAG("HR");
        if (repeatFTS[HEAD_ROW].from >= 0) {
            writer.attr("F", repeatFTS[HEAD_ROW].from);
        }
        if (repeatFTS[HEAD_ROW].to >= 0) {
            writer.attr("T", repeatFTS[HEAD_ROW].to);
        }
        writer.end();

        writer.startTAG("FR");
        if (repeatFTS[FOOT_ROW].from >= 0) {
            writer.attr("F", repeatFTS[FOOT_ROW].from);
        }
        if (repeatFTS[FOOT_ROW].to >= 0) {
            writer.attr("T", repeatFTS[FOOT_ROW].to);
        }
        writer.end();

        writer.startTAG("HC");
        if (repeatFTS[HEAD_COL].from >= 0) {
            writer.attr("F", repeatFTS[HEAD_COL].from);
        }
        if (repeatFTS[HEAD_COL].to >= 0) {
            writer.attr("T", repeatFTS[HEAD_COL].to);
        }
        writer.end();

        writer.startTAG("FC");
        if (repeatFTS[FOOT_COL].from >= 0) {
            writer.attr("F", repeatFTS[FOOT_COL].from);
        }
        if (repeatFTS[FOOT_COL].to >= 0) {
            writer.attr("T", repeatFTS[FOOT_COL].to);
        }
        writer.end();
    }
    
    /**
     * 返回复制对象 
     * @return 复制对象 
     * @throws CloneNotSupportedException 抛出异常
     */
    public Object clone() throws CloneNotSupportedException {
    	// super.clone copies only the array reference, so a new array with cloned FT entries is
    	// built; without it, setters on the copy would change the original.
    	ReportPageAttr reportPageAttr = (ReportPageAttr) super.clone();
    	// 数组和其中的元素都要深克隆
    	reportPageAttr.repeatFTS = new FT[4];
    	reportPageAttr.repeatFTS[HEAD_ROW] = (FT)this.repeatFTS[HEAD_ROW].clone();
    	reportPageAttr.repeatFTS[FOOT_ROW] = (FT)this.repeatFTS[FOOT_ROW].clone();
    	reportPageAttr.repeatFTS[HEAD_COL] = (FT)this.repeatFTS[HEAD_COL].clone();
    	reportPageAttr.repeatFTS[FOOT_COL] = (FT)this.repeatFTS[FOOT_COL].clone();
    	
    	return reportPageAttr;
    }
}
