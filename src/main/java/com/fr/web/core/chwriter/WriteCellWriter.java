/*
 * Renders cells for the fill-in page, adding client data to each td. This covers an id of
 * column-row plus report index, a widget or editor config the current user is granted, the value
 * as JSON in cv, a reserved formula in fm and a format code in fmt. Deleted cells and cells with a
 * non-ColumnRow HTML id stop early. Otherwise content goes into the tag the base returned, and
 * style is applied only when the cell's row and column both have size.
 */
package com.fr.web.core.chwriter;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.DateUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import org.json.JSONException;
import com.fr.chart.ChartPainter;
import com.fr.data.impl.NameWidget;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.vote.VoteManager;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.report.web.ui.DateEditor;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;
import com.fr.web.core.CellBackgroundDimension;
import com.fr.web.core.HTMLWriterUtils;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Blob;
import java.sql.Clob;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * Cell输出定制转化
 */
public class WriteCellWriter extends CellHtmlWriter {

    /**
     * This index is appended to each td id, so cells from different sheets of one page get
     * distinct ids. For example, sheet 2 gives the string of cr, a dash, then 2.
     */
    private int reportIndex;

    public WriteCellWriter(int reportIndex, Repository repo) {
        super(repo);
        this.reportIndex = reportIndex;
    }

    @Override
    public Tag cell2Tag(CellElement ce, Report report, Rectangle span) {
        Tag tag = null;
        try {
            tag = super.cell2Tag(ce, report, span);
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // A ColumnRow stored as HTML_ID replaces the cell's own position in the id and widget
        // config. Any other HTML_ID value returns the td with no id or content.
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        Object userId = ce.getAttribute(CellElementAttribute.HTML_ID);
        if (userId != null) {
            if (!(userId instanceof ColumnRow)) {
                //不响应重复加了userId
                return this.resTag;
            }
            cr = (ColumnRow) userId;
        }

        //复合报表需要加上index
        resTag.attr("id", cr + "-" + this.reportIndex);

        // Cells flagged DEL get only the del class and no widget, value or style.
        if (Boolean.TRUE.equals(ce.getAttribute(CellElementAttribute.DEL))) {

            // 给灰色删除线。这样左边number受到删除的影响没有问题。
            resTag.cls("del");
            return this.resTag;
        }
        Authentication authentication = repo.getCurrentAuthentication();
        Widget widget = ce.getWidget();

        // Widgets are emitted only when VoteManager grants them to the current authentication; the
        // td then carries explicit width and height.
        if (widget != null && VoteManager.vote(authentication, widget)) {
            resTag.attr("width", this.cellWidth + "");
            resTag.attr("height", this.cellHeight + "");
            try {
                // The config comes from the cell's own widget before a NameWidget is replaced by
                // its named configuration. The resolved widget chooses between the editor and
                // widget attributes, and it is also what the DateEditor check below sees.
                String config = widget2Config(widget, ce.getValue(), cr, ce, this.reportIndex, null);
                if (widget instanceof NameWidget) {
                    String widgetName = ((NameWidget) widget).getName();
                    widget = FRContext.getWidgetManager().getWidgetConfig(widgetName).toWidget();
                }
                if (widget.isEditor()) {
                    resTag.attr("editor", config);
                } else {
                    resTag.attr("widget", config);
                }

            } catch (JSONException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        Style ss = ce.getStyle();
        Format fmt = ss.getFormat();
        // A style format wins; only without one does a DateEditor's format text supply a date
        // format.
        if (fmt == null && widget instanceof DateEditor){
            String format = ((DateEditor)widget).getFormatText();
            fmt = new SimpleDateFormat(format);
        }

        if (ce.getPresent() != null) {
            //表示是地派的单元格
            resTag.cls("presentable");
        }

        Object value = ce.getValue();
        if (value instanceof Formula) {
            // fm gets the formula content minus its first character. The value then continues as
            // the formula's result.
            if (((Formula) value).isReserveInWeb()) {
                //去掉=
                resTag.attr("fm", ((Formula) value).getContent().substring(1));
            }
            value = dealWithValue4Formula(value);
        }
        if (value != null) {
            // These are the default formats. A Date without a format uses DateUtils.DATEFORMAT1. A
            // non-empty String uses TextFormat, while an empty string keeps no format.
            if (value instanceof Date && fmt == null) {
                //没有参考格式  日期默认表格式
                fmt = DateUtils.DATEFORMAT1;
            } else if (fmt == null && value instanceof String && value.toString().length() > 0) {
                //没有格式   字符串格式化为前置,为了单引号
                //但是值为空的时候不需要 
                fmt = TextFormat.getInstance();
            }

            if (value instanceof Blob) {
                value = dealWithValue4Blob(value);
            }
            if (value instanceof Clob) {
                value = dealClobValue(value);
            }
            try {
                // cv holds the value after Blob/Clob conversion, JSON-encoded, independent of the
                // display format.
                resTag.attr("cv", CodeUtils.jsonEncode(CodeUtils.object2JSONable(value)));
            } catch (JSONException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }


            // Charts paint into the content tag and drop padding and vertical text. Images and
            // painters become the tag background, and the style's background is set to null. Other
            // values are written as text only when width and height are both non-zero, escaped
            // unless show-as-HTML is set.
            if (cellGUIAttr.isPreviewContent()) {
                if (value instanceof ChartPainter) {
                    // 将图表输出为Tag
                    HTMLWriterUtils.value2PaintableTag(value, ce.getStyle(), this.cellWidth, this.cellHeight, tag, repo);
                    ss = ss.derivePadding(0, 0).deriveVerticalText(0);
                } else if ((value instanceof Image) || (value instanceof Painter)) {
                    repo.writeTagBackground(tag, CellUtils.value2Image(value, ss, this.cellWidth, this.cellHeight));
                    ss = ss.deriveBackground(null);
                } else {
                    if (this.cellHeight > 0 && this.cellWidth > 0) {
                        String result = PaintUtils.valueToText(value, fmt);
                        if (!cellGUIAttr.isShowAsHTML()) {
                            //是否转义
                            result = CodeUtils.htmlEncode(result);
                        }
                        tag.sub(new TextHtml(result));
                    }

                }

            }
        }

        // 不管writerContent为什么，只要当前单元格是这个，格式还是要输出的。
        if (fmt instanceof SimpleDateFormat) {
            // The fmt code is "D" plus the date pattern, the bare decimal pattern, or "T" for
            // TextFormat. For example, yyyy-MM-dd becomes Dyyyy-MM-dd. It is emitted even for a
            // null value, and other format types emit none.
            resTag.attr("fmt", "D" + ((SimpleDateFormat)fmt).toPattern().trim());
        } else if (fmt instanceof DecimalFormat) {
            resTag.attr("fmt", ((DecimalFormat)fmt).toPattern().trim());
        } else if (fmt == TextFormat.getInstance()) {
            resTag.attr("fmt", "T");
        }
        // Cells with hidden content still carry id, widget, cv and fmt, but get the cehide class
        // and no style.
        if (!cellGUIAttr.isPreviewContent()) {
            resTag.cls("cehide");
            return this.resTag;
        }

        // Style is applied only when the cell's own row and column are both non-zero in size.
        if (report.getRowHeight(ce.getRow()) != 0 && report.getColumnWidth(ce.getColumn()) != 0) {
            HTMLWriterUtils.style2css(ss, this.resTag, cellGUIAttr, new CellBackgroundDimension(ce, report), repo);
        }
        return this.resTag;
    }
}
