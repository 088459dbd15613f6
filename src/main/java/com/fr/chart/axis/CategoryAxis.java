/*
 * Concrete axis with no settings of its own: reading is left to Axis, writing wraps the inherited
 * children in an Axis element, and equality also requires the other object to be a CategoryAxis.
 */
package com.fr.chart.axis;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 分类轴
 */
public class CategoryAxis extends Axis  {

    /**
     * Serial
     */
    private static final long serialVersionUID = 1L;

    /**
     * 从XML文件中读取对象
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
    }

    /**
     * 把对象用XML流的形式写入
     * @param writer XML写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records getClass().getName(), so a subclass writes its own runtime
        // class name.
        writer.startTAG("Axis").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.end();
    }


    /**
     * 判断是不是相等
     * @param o 对象
     * @return 是否相等
     */
    public boolean equals(Object o) {
        if (!(o instanceof CategoryAxis)) return false;
        CategoryAxis axis = (CategoryAxis) o;

        if (!(super.equals(axis))) return false;

        return true;
    }
}
