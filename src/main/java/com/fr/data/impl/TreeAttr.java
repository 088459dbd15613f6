package com.fr.data.impl;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 * Holds settings for a tree control: multiple selection, returning values as an array or with a
 * delimiter and start and end symbols, an async flag, and width and height. The values are written
 * as attributes of a single self-closing XML element, and each attribute is emitted only when its
 * value differs from the default. readXML restores a non-default flag from the mere presence of
 * its attribute.
 */
public class TreeAttr implements XMLable, Serializable {

    public static final String XML_TAG = "TreeAttr";

    /**
     * Compares all eight settings. The three strings are compared through ComparatorUtils.
     */
    public boolean equals(Object obj) {
        return obj instanceof TreeAttr
                && multipleSelection == ((TreeAttr) obj).multipleSelection
                && this.useAjax == ((TreeAttr) obj).useAjax
                && ComparatorUtils.equals(delimiter, ((TreeAttr) obj).delimiter)
                && ComparatorUtils.equals(startSymbol, ((TreeAttr) obj).startSymbol)
                && ComparatorUtils.equals(endSymbol, ((TreeAttr) obj).endSymbol)
                && returnArray == ((TreeAttr) obj).returnArray
                && width == ((TreeAttr) obj).width
                && height == ((TreeAttr) obj).height;
    }

    /**
     * 树控件的属性
     */
    public TreeAttr() {
        super();
    }

    /**
     * 树控件的属性
     *
     * @param multiSelect
     */
    public TreeAttr(boolean multiSelect) {
        // The one flag sets both multipleSelection and returnArray. Width and height stay 0, which
        // writeXML leaves out.
        this(multiSelect, multiSelect, 0, 0);
    }

    /**
     * 树控件的属性
     *
     * @param multipleSelection
     * @param returnArray
     * @param width
     * @param height
     */
    public TreeAttr(boolean multipleSelection, boolean returnArray, int width, int height) {
        super();
        this.multipleSelection = multipleSelection;
        this.returnArray = returnArray;
        this.width = width;
        this.height = height;
    }

    private boolean multipleSelection = false;
    /**
     * Written to XML only when multiple selection is on and returnArray is off. The default "," is
     * never written.
     */
    private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";
    private boolean returnArray = true;
    private boolean useAjax = true;
    /**
     * Width and height default to 0. Only positive values are written.
     */
    private int width;
    private int height;

    /**
     * Returns if it is multiple selection.
     *
     * @return if it is multiple selection.
     */
    public boolean isMultipleSelection() {
        return this.multipleSelection;
    }

    /**
     * Set if it is multiple selection.
     *
     * @param multi if is multiple selection.
     */
    public void setMultipleSelection(boolean multi) {
        this.multipleSelection = multi;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getStartSymbol() {
        return startSymbol;
    }

    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    public String getEndSymbol() {
        return endSymbol;
    }

    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

    public boolean isReturnArray() {
        return returnArray;
    }

    public void setReturnArray(boolean returnArray){
        this.returnArray = returnArray;
    }
    
    public int getWidth() {
        return width;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 是否 ajax
     * @return 是则true
     */
    public boolean isAjax(){
        return useAjax;
    }

    /**
     * 设置 ajax
     * @param ajax 是则true
     */
    public void setAjax(boolean ajax){
        this.useAjax = ajax;
    }

    /**
     * read the xml.
     *
     * @param reader The xml reader.
     */
    public void readXML(XMLableReader reader) {
        // Acts only on the attribute pass of this class's own tag.
        if(reader.isAttr() && reader.getTagName().equals(XML_TAG)) {
            // Only the presence of the attribute is checked, never its value. writeXML emits async
            // only when it is false, so presence means false.
            String ajax = reader.getAttr("async");
            if (ajax != null) {
                setAjax(false);
            }

            // Presence means true, matching writeXML, which writes mutiSelect only when it is on.
            String mutiSelect = reader.getAttr("mutiSelect");
            if (mutiSelect != null) {
                setMultipleSelection(true);
            }

            // Presence means false, because writeXML writes ra only when returnArray is off.
            String ra = reader.getAttr("ra");
            if (ra != null) {
                setReturnArray(false);
            }

            // Read without the multiple-selection condition the writer uses, so any value present
            // replaces the default.
            if (reader.getAttr("delimiter") != null) {
                this.delimiter = reader.getAttr("delimiter");
            }

            if (reader.getAttr("start") != null) {
                this.startSymbol = reader.getAttr("start");
            }

            if (reader.getAttr("end") != null) {
                this.endSymbol = reader.getAttr("end");
            }

            // A non-numeric width or height makes Integer.parseInt throw NumberFormatException.
            String width = reader.getAttr("width");
            if (width != null) {
                setWidth(Integer.parseInt(width));
            }
            String height = reader.getAttr("height");
            if (height != null) {
                setHeight(Integer.parseInt(height));
            }
        }

    }

    /**
     * write the xml.
     *
     * @param writer The xml writer.
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<" + XML_TAG);
        // Left out when it has the default value true.
        if(this.useAjax == false){
            writer.print(" async=\"" + useAjax + "\"");
        }
        if (this.multipleSelection) {
            writer.print(" mutiSelect=\"" + isMultipleSelection() + "\"");
            // Example: multiple selection on, returnArray off and delimiter ";" gives
            // mutiSelect="true" ra="false" delimiter=";". With returnArray on, the delimiter and
            // symbols are not written at all.
            if (!returnArray) {
                writer.print(" ra=\"" + isReturnArray() + "\"");
                if (!",".equals(delimiter)) {
                    // The delimiter and symbols go through xmlAttrEncode before being placed
                    // inside the quotes.
                    writer.print(" delimiter=\"" + BaseXMLUtils.xmlAttrEncode(delimiter) + "\"");
                }
                if (!StringUtils.isEmpty(startSymbol)) {
                    writer.print(" start=\"" + BaseXMLUtils.xmlAttrEncode(startSymbol) + "\"");
                }
                if (!StringUtils.isEmpty(endSymbol)) {
                    writer.print(" end=\"" + BaseXMLUtils.xmlAttrEncode(endSymbol) + "\"");
                }
            }
        }
        if(this.width > 0) {
            writer.print(" width=\"" + width + "\"");
        }
        if(this.height > 0) {
            writer.print(" height=\"" + height + "\"");
        }
        
        // The element is self-closing and has no children.
        writer.print("/>");
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void writeXML(XMLPrintWriter writer) {
    }

}
