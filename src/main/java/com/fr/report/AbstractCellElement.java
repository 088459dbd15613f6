package com.fr.report;

import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.EM;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.web.ui.Widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The common part of cell elements: place, spans, value, style, and the optional attributes
 * (expansion, display, paging, insert policy, widget, highlights, present, hyperlinks, script)
 * that are kept in an EM only when set.
 */
public abstract class AbstractCellElement implements CellElement {
    /**
     * These keys are both the EM keys and the XML tag names in readXML and writeXML, so renaming
     * one changes the file format.
     */
    private static final String KEY_EXPAND = "Expand";
    private static final String KEY_GUI = "CellGUIAttr";
    private static final String KEY_PAGE = "CellPageAttr";
    private static final String KEY_INSERT = "CellInsertPolicy";
    private static final String KEY_WIDGET = "Widget";
    private static final String KEY_HIGHLIGHT = "HighlightGroup";
    private static final String KEY_PRESENT = "Present";
    private static final String KEY_HYPERLINK = "NameJavaScriptGroup";
    private static final String KEY_SCRIPT = "Script";

    private int column;
    private int row;
    /**
     * Spans are always at least 1; the setters clamp.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private Style style = null;
    private EM optionalAttributes = null;
    // run-time attributes (CellElementAttribute keys), not saved
    private transient Map attributeMap = null;

    protected AbstractCellElement() {
        this(0, 0);
    }

    protected AbstractCellElement(int column, int row) {
        this(column, row, 1, 1);
    }

    /**
     * The spans go through the setters, so 0 or negative values become 1.
     */
    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan) {
        this.column = column;
        this.row = row;
        this.setColumnSpan(columnSpan);
        this.setRowSpan(rowSpan);
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        // Example: 0 or -3 becomes 1, and a span of 1 means a single cell.
        this.columnSpan = Math.max(1, columnSpan);
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = Math.max(1, rowSpan);
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    /**
     * Never null: a cell without a style has the default style.
     */
    public Style getStyle() {
        // The field itself stays null, and writeXML then writes no s attribute.
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public EM getOptionalAttributes() {
        return optionalAttributes;
    }

    public void setOptionalAttributes(EM optionalAttributes) {
        this.optionalAttributes = optionalAttributes;
    }

    /**
     * A null EM means no optional attribute is set.
     */
    private Object getOptional(String key) {
        return optionalAttributes == null ? null : optionalAttributes.get(key);
    }

    /**
     * Setting null while no EM exists allocates nothing. Once an EM exists, null is passed to put
     * like any other value.
     */
    private void setOptional(String key, Object value) {
        if (optionalAttributes == null) {
            if (value == null) {
                return;
            }
            optionalAttributes = new EM();
        }
        optionalAttributes.put(key, value);
    }

    public CellExpandAttr getCellExpandAttr() {
        return (CellExpandAttr) getOptional(KEY_EXPAND);
    }

    public void setCellExpandAttr(CellExpandAttr attr) {
        setOptional(KEY_EXPAND, attr);
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) getOptional(KEY_GUI);
    }

    public void setCellGUIAttr(CellGUIAttr attr) {
        setOptional(KEY_GUI, attr);
    }

    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) getOptional(KEY_PAGE);
    }

    public void setCellPageAttr(CellPageAttr attr) {
        setOptional(KEY_PAGE, attr);
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return (CellInsertPolicyAttr) getOptional(KEY_INSERT);
    }

    public void setCellInsertPolicyAttr(CellInsertPolicyAttr attr) {
        setOptional(KEY_INSERT, attr);
    }

    public Widget getWidget() {
        return (Widget) getOptional(KEY_WIDGET);
    }

    public void setWidget(Widget widget) {
        setOptional(KEY_WIDGET, widget);
    }

    public HighlightGroup getHighlightGroup() {
        return (HighlightGroup) getOptional(KEY_HIGHLIGHT);
    }

    public void setHighlightGroup(HighlightGroup group) {
        setOptional(KEY_HIGHLIGHT, group);
    }

    public Present getPresent() {
        return (Present) getOptional(KEY_PRESENT);
    }

    public void setPresent(Present present) {
        setOptional(KEY_PRESENT, present);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) getOptional(KEY_HYPERLINK);
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        setOptional(KEY_HYPERLINK, nameHyperlinkGroup);
    }

    public String getScript() {
        return (String) getOptional(KEY_SCRIPT);
    }

    public void setScript(String script) {
        setOptional(KEY_SCRIPT, script);
    }

    public Object getAttribute(Object key) {
        return attributeMap == null ? null : attributeMap.get(key);
    }

    /**
     * The run-time map is transient, so it is lost on serialization. A clone gets its own map
     * holding the same values.
     */
    public void setAttribute(Object key, Object value) {
        if (attributeMap == null) {
            attributeMap = new HashMap();
        }
        attributeMap.put(key, value);
    }

    public Object removeAttribute(Object key) {
        return attributeMap == null ? null : attributeMap.remove(key);
    }

    /**
     * The map is created only so that an iterator can be returned. Removing through the iterator
     * changes this cell's map.
     */
    public Iterator attributeKeyIterator() {
        if (attributeMap == null) {
            attributeMap = new HashMap();
        }
        return attributeMap.keySet().iterator();
    }

    public CellElement deriveCellElement(int column, int row) {
        return deriveCellElement(column, row, this.columnSpan, this.rowSpan);
    }

    /**
     * Wraps the checked CloneNotSupportedException so callers need no try.
     */
    public CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan) {
        try {
            return clone(column, row, columnSpan, rowSpan);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This cell is copied through clone() and then moved. Spans below 1 are clamped to 1.
     */
    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        AbstractCellElement cell = (AbstractCellElement) this.clone();
        cell.setColumn(column);
        cell.setRow(row);
        cell.setColumnSpan(columnSpan);
        cell.setRowSpan(rowSpan);
        return cell;
    }

    /**
     * Reads the C tag of a cell: place and spans as attributes, then the value, style and
     * optional attributes as children.
     */
    public void readXML(XMLableReader reader) {
        // Attributes and children arrive in separate calls. Numbers that do not parse as int throw
        // NumberFormatException.
        if (reader.isAttr()) {
            String attr;
            if ((attr = reader.getAttr("c")) != null) {
                this.column = Integer.parseInt(attr);
            }
            if ((attr = reader.getAttr("r")) != null) {
                this.row = Integer.parseInt(attr);
            }
            if ((attr = reader.getAttr("cs")) != null) {
                this.setColumnSpan(Integer.parseInt(attr));
            }
            if ((attr = reader.getAttr("rs")) != null) {
                this.setRowSpan(Integer.parseInt(attr));
            }
            if ((attr = reader.getAttr("s")) != null) {
                // The style is not set here. The cell is handed, with its index, to the current
                // thread's SynchronizedStyleList, so reading must run on the thread that holds
                // that list.
                SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).put(Integer.parseInt(attr), this);
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both "O" and "Object" hold the cell value.
            if ("O".equals(tagName) || "Object".equals(tagName)) {
                this.setValue(ReportXMLUtils.readObject(reader));
            } else if ("Style".equals(tagName)) {
                // A Style child with an index attribute works like the s attribute.
                String attr = reader.getAttr("index");
                if (attr != null) {
                    SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).put(Integer.parseInt(attr), this);
                }
            } else if (KEY_EXPAND.equals(tagName)) {
                CellExpandAttr attr = new CellExpandAttr();
                reader.readXMLObject(attr);
                this.setCellExpandAttr(attr);
            } else if (KEY_GUI.equals(tagName)) {
                CellGUIAttr attr = new CellGUIAttr();
                reader.readXMLObject(attr);
                this.setCellGUIAttr(attr);
            } else if (KEY_PAGE.equals(tagName)) {
                CellPageAttr attr = new CellPageAttr();
                reader.readXMLObject(attr);
                this.setCellPageAttr(attr);
            } else if (KEY_INSERT.equals(tagName)) {
                CellInsertPolicyAttr attr = new CellInsertPolicyAttr();
                reader.readXMLObject(attr);
                this.setCellInsertPolicyAttr(attr);
            } else if (KEY_WIDGET.equals(tagName)) {
                // Widget, highlight group and present are read through ReportXMLUtils.readXMLable
                // rather than as a fixed class.
                this.setWidget((Widget) ReportXMLUtils.readXMLable(reader));
            } else if (KEY_HIGHLIGHT.equals(tagName)) {
                this.setHighlightGroup((HighlightGroup) ReportXMLUtils.readXMLable(reader));
            } else if (KEY_PRESENT.equals(tagName)) {
                this.setPresent((Present) ReportXMLUtils.readXMLable(reader));
            } else if (KEY_HYPERLINK.equals(tagName)) {
                NameJavaScriptGroup group = new NameJavaScriptGroup();
                reader.readXMLObject(group);
                this.setNameHyperlinkGroup(group);
            } else if (KEY_SCRIPT.equals(tagName)) {
                // The script is the element's text.
                this.setScript(reader.getElementValue());
            }
        }
    }

    /**
     * Writes the attributes and children of the C tag; the caller opens and closes the tag.
     */
    public void writeXML(XMLPrintWriter writer) {
        // c and r are always written. Spans are written only when not 1, and a missing cs or rs
        // leaves the span as it is, which is 1 on a fresh cell.
        writer.attr("c", column).attr("r", row);
        if (columnSpan != 1) {
            writer.attr("cs", columnSpan);
        }
        if (rowSpan != 1) {
            writer.attr("rs", rowSpan);
        }
        // A style equal to the default is written like no style at all.
        if (style != null && !ComparatorUtils.equals(style, Style.DEFAULT_STYLE)) {
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread()).indexOfStyle(style));
        }
        Object value = getValue();
        // a calculated formula is written as its result, as the exporters do, unless it is kept
        if (value instanceof com.fr.report.cellElement.Formula
                && !((com.fr.report.cellElement.Formula) value).isReserveExecute()
                && ((com.fr.report.cellElement.Formula) value).getResult() != null) {
            // Only the file gets the result; the cell keeps its formula. Formulas marked
            // reserveExecute, or with no result yet, are written as formulas.
            value = ((com.fr.report.cellElement.Formula) value).getResult();
        }
        ReportXMLUtils.writeObject(writer, value);
        // Children are written as value, the four wrapped attributes, widget, highlights, present,
        // hyperlinks, script; readXML accepts them in any order.
        writeAttr(writer, KEY_EXPAND, getCellExpandAttr());
        writeAttr(writer, KEY_GUI, getCellGUIAttr());
        writeAttr(writer, KEY_PAGE, getCellPageAttr());
        writeAttr(writer, KEY_INSERT, getCellInsertPolicyAttr());
        ReportXMLUtils.writeXMLable(writer, getWidget(), KEY_WIDGET);
        ReportXMLUtils.writeXMLable(writer, getHighlightGroup(), KEY_HIGHLIGHT);
        ReportXMLUtils.writeXMLable(writer, getPresent(), KEY_PRESENT);
        // The hyperlink group gets no wrapping tag here, so its own writeXML must open the
        // NameJavaScriptGroup tag that readXML matches.
        if (getNameHyperlinkGroup() != null) {
            getNameHyperlinkGroup().writeXML(writer);
        }
        if (getScript() != null) {
            writer.startTAG(KEY_SCRIPT).textNode(getScript()).end();
        }
    }

    /**
     * The attribute's content is wrapped in a tag named by the key, which is the tag readXML
     * matches.
     */
    private static void writeAttr(XMLPrintWriter writer, String tagName, com.fr.base.XMLable attr) {
        if (attr != null) {
            writer.startTAG(tagName);
            attr.writeXML(writer);
            writer.end();
        }
    }

    /**
     * The EM is cloned and the run-time map copied, so setting an optional attribute on the copy
     * leaves this cell alone. The style and other fields are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement cloned = (AbstractCellElement) super.clone();
        if (optionalAttributes != null) {
            cloned.optionalAttributes = (EM) optionalAttributes.clone();
        }
        if (attributeMap != null) {
            cloned.attributeMap = new HashMap(attributeMap);
        }
        return cloned;
    }

    public String toString() {
        return "Cell[" + column + "," + row + "," + columnSpan + "," + rowSpan + "]:" + getValue();
    }
}
