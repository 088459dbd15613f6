/*
 * Base for turning a report cell into an HTML td tag. cell2Tag sets spans and visibility, sums the
 * pixel size of the merged area, and returns the tag that subclasses write content into. The td,
 * the size and the GUI attributes are kept in fields that subclasses read after calling
 * super.cell2Tag. An instance therefore holds the state of the last cell converted, so one
 * instance must not convert two cells at once. Helpers unwrap formula, Blob and Clob values and
 * build a widget's JSON config.
 */
package com.fr.web.core.chwriter;

import com.fr.base.ColumnRow;
import com.fr.base.core.html.Tag;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.web.ui.Widget;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;

import java.awt.Rectangle;
import java.sql.Blob;
import java.sql.Clob;

/**
 *  将Cell转换为Tag
 */
public abstract class CellHtmlWriter {

    protected Repository repo;

    /**
     * The td built by the last cell2Tag call. It differs from the returned tag when a hyperlink
     * span wraps the content.
     */
    protected Tag resTag;

    protected int cellWidth;

    protected int cellHeight;

    protected CellGUIAttr cellGUIAttr;


    public CellHtmlWriter(Repository repo) {
        this.repo = repo;
    }


    /**
     * 将单元格转换为td标签
     *
     * @param ce     单元格
     * @param report 报表
     * @param span   合并单元格
     * @return 返回格子
     */
    public Tag cell2Tag(CellElement ce, Report report, Rectangle span) throws JSONException {
        resTag = new Tag("td");
        if (span.width > 1) {
            resTag.attr("colSpan", span.width + "");
        }
        if (span.height > 1) {
            resTag.attr("rowSpan", span.height + "");
        }
        // Only the first column of the span is tested; a zero-width first column hides the whole
        // cell.
        if (report.getColumnWidth(ce.getColumn()) == 0) {
            resTag.css("display", "none");
        }

        this.cellHeight = 0;
        int cy = span.y;
        // The loop counts span.height rows that contribute. For browsers other than 0 and 1,
        // zero-height rows are skipped and later rows fill in. For example, with y=2, height 2 and
        // row heights 20, 0, 30, browser 2 gives 20+30=50, while browser 0 gives 20+0=20.
        for (int i = 0; i < span.height; cy++) {
            int ch = report.getRowHeight(cy);
            if (repo.getClientBrowser() != 0 &&
                    repo.getClientBrowser() != 1 && ch == 0) {
                //其他浏览器跳过高度为零的行
            } else {
                this.cellHeight += ch;
                i++;
            }
        }

        this.cellWidth = 0;
        int cx = span.x;
        // Zero-width columns are skipped for every browser, so the width sums span.width non-zero
        // columns counted from span.x, reaching past the span if needed.
        for (int i = 0; i < span.width; cx++) {
            int cw = report.getColumnWidth(cx);
            if (cw == 0) {
                //跳过宽度为零的列
            } else {
                this.cellWidth += cw;
                i++;
            }
        }

        // Cells without their own GUI attributes fall back to the shared default, so subclasses
        // use cellGUIAttr without null checks.
        cellGUIAttr = ce.getCellGUIAttr();
        if (cellGUIAttr == null) {
            cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        String tipText = cellGUIAttr.getTooltipText();
        if (tipText != null) {
            resTag.attr("title", "&#10" + tipText + "&#10");
        }
        Tag spanTag = resTag;
        NameJavaScriptGroup njg = ce.getNameHyperlinkGroup();
        // With hyperlinks, content goes into an inner clickable span and that span is returned.
        // Otherwise the td itself is returned.
        if (njg != null && njg.size() > 0) {
            spanTag = new Tag("span");
            spanTag.css("cursor", "pointer");
            spanTag.attr("onclick", "FR.doHyperlink(event||window.event, " + HTMLWriterUtils.writeJSLinkContent(njg, repo) + ", true)");
            resTag.sub(spanTag);
            //先包含一个span
            spanTag.cls("linkspan");
            resTag.cls("celink");
        }
        return spanTag;
    }

    public void dealWithEmptyHeight(Tag tag) {
            tag.css("display", "none");


    }


    /**
     * Returns the widget's own config plus what the client needs to address the cell: a widget URL
     * built from report index, column and row, the session ID, the location and the report index.
     * The dependence map is added only when the cell carries one.
     */
    protected String widget2Config(Widget widget, Object value, ColumnRow cr, CellElement ce, int reportIndex, String onStart) throws JSONException {
        JSONObject jo = widget.createJSONConfig(value, repo);
        jo.put("widgetUrl", repo.checkoutWidgetUrl(new JSONObject().put("reportIndex", reportIndex)
                .put("column", cr.getColumn()).put("row", cr.getRow()), onStart));
        jo.put("sessionID", repo.getSessionIDInfor().getSessionID());
        jo.put("location", ColumnRow.valueOf(cr.getColumn(), cr.getRow()));
        jo.put("reportIndex", reportIndex);
        if(ce.getAttribute(CellElementAttribute.WIDGET_DEPENDENCE) != null){
        	jo.put("dependenceMap", ce.getAttribute(CellElementAttribute.WIDGET_DEPENDENCE));
        }

        return jo.toString();
    }

    protected Object dealWithValue4Formula(Object value) {
        return ((Formula) value).getResult();
    }

    protected Object dealWithValue4Blob(Object value) {
        // This reads cellGUIAttr, so it is valid only after cell2Tag has set it for the current
        // cell.
        return Utils.blob2Object((Blob) value, cellGUIAttr.isShowAsImage());
    }

    protected String dealClobValue(Object value) {
        return Utils.clob2String((Clob) value);
    }
}
