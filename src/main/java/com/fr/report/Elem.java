package com.fr.report;

import com.fr.base.Style;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Present;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.web.ui.Widget;

import java.util.Iterator;

/**
 * An element of a report placed at a column and row: cells and float elements.
 */
public interface Elem {
    /**
     * Column and row locate the element's top-left corner; CellElementCase selects cells by this
     * corner in getColumn and getRow.
     */
    public int getColumn();

    public void setColumn(int column);

    public int getRow();

    public void setRow(int row);

    /**
     * DefaultCellElement keeps the value as given and wraps an Image only while serializing.
     */
    public Object getValue();

    public void setValue(Object value);

    public Style getStyle();

    public void setStyle(Style style);

    public NameJavaScriptGroup getNameHyperlinkGroup();

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup);

    public Object getAttribute(Object key);

    public void setAttribute(Object key, Object value);

    public Object removeAttribute(Object key);

    public Iterator attributeKeyIterator();

    public CellExpandAttr getCellExpandAttr();

    public void setCellExpandAttr(CellExpandAttr attr);

    public CellGUIAttr getCellGUIAttr();

    public void setCellGUIAttr(CellGUIAttr attr);

    public CellPageAttr getCellPageAttr();

    public void setCellPageAttr(CellPageAttr attr);

    public CellInsertPolicyAttr getCellInsertPolicyAttr();

    public void setCellInsertPolicyAttr(CellInsertPolicyAttr attr);

    public Widget getWidget();

    public void setWidget(Widget widget);

    public HighlightGroup getHighlightGroup();

    public void setHighlightGroup(HighlightGroup group);

    public Present getPresent();

    public void setPresent(Present present);

    public String getScript();

    public void setScript(String script);

    /**
     * Redeclared public so callers can clone through the interface without knowing the class;
     * DefaultCellElement copies Formula and Painter values and shares others.
     */
    public Object clone() throws CloneNotSupportedException;
}
