/*
 * Renders cells for paged preview. After the base class builds the td, it nests a fixed-height div
 * holding a one-cell table. The inner td receives the value as a painted tag or as text, then
 * border, background and the remaining style are applied. Cells with zero height or with content
 * preview off are returned as the bare td.
 */
package com.fr.web.core.chwriter;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import org.json.JSONException;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.PaintUtils;
import com.fr.report.io.core.IOHelper;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportBackgroundDimension;

import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Blob;
import java.sql.Clob;
import java.util.logging.Level;

/**
 * 为分页预览定制
 */
public class PageCellWriter extends CellHtmlWriter {

    public PageCellWriter(Repository repo) {
        super(repo);
    }

    public Tag cell2Tag(CellElement ce, Report report, Rectangle span) {
        Tag resTag = null;
        try {
            resTag = super.cell2Tag(ce, report, span);
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        // This returns the field this.resTag rather than the tag the base returned, so the result
        // is always the outer td.
        if (this.cellHeight == 0) {
            //高度为零时直接返回
            return this.resTag;
        }
        if (!cellGUIAttr.isPreviewContent()) {
            return this.resTag;
        }
        // 减去上下边框宽度之和的一半
        int height = this.cellHeight - (IOHelper.getBorderWidth(ce.getStyle().getBorderTop()) +
                IOHelper.getBorderWidth(ce.getStyle().getBorderBottom()) + 1) / 2;
        // The height above is cellHeight minus half the summed top and bottom border widths,
        // rounded up. For example, 30 with borders 1 and 2 gives 30 - (1+2+1)/2 = 28. The div
        // clamps a negative height to 0; the inner td does not.
        Tag cf = new Tag("div").cls("fx")
                .css("height", (height > 0 ? height : 0) + "px");
        //先将cf放到单元格中，然后放到表格，tbody和tr下面
        resTag.sub(cf);
        Tag td = new Tag("td").css("height", height + "px").css("width", cellWidth + "px");
        cf.sub(new Tag("table").sub(new Tag("tbody").sub(new Tag("tr").sub(td))));

        // Formula results are unwrapped first, so a formula that yields a Blob or Clob is
        // converted by the next checks too.
        Object value = ce.getValue();
        if (value instanceof Formula) {
            value = dealWithValue4Formula(value);
        }
        if (value instanceof Blob) {
            value = dealWithValue4Blob(value);
        }
        if (value instanceof Clob) {
            value = dealClobValue(value);
        }

        Style ss = ce.getStyle();
        boolean hasVeriticalText = false;
        // Painter, Image or show-as-image values are drawn into the inner td. The flag then strips
        // padding and vertical text from the style, since the picture is already laid out.
        if ((value instanceof Painter) || (value instanceof Image) || cellGUIAttr.isShowAsImage()) {
            HTMLWriterUtils.value2PaintableTag(value, ce.getStyle(), cellWidth, height, td, repo);
            //已经组织成图片了。
            hasVeriticalText = true;
        } else if (value != null) {
            if (cellGUIAttr.isShowAsHTML()) {
                td.sub(new TextHtml(Utils.objectToString(value)));
            } else {
                String result = PaintUtils.valueToText(value, ce.getStyle().getFormat());
                // For plain text, the style may be altered to fit the text into the cell size
                // before the escaped text is added.
                ss = PaintUtils.modCellStyleString(cellWidth, height, result, ss);
                td.sub(new TextHtml(CodeUtils.htmlEncode(result)));
            }
        }
        //处理竖排 已经格式好了
        if (hasVeriticalText) {
            ss = ss.derivePadding(0, 0).deriveVerticalText(0);
        }
        if (cellGUIAttr.isPreviewBorder()) {
            HTMLWriterUtils.border2Class(ss, this.resTag);
        }
        // The background uses the full cellHeight, not the border-reduced height. style2css gets
        // the style with border and background removed, since those go on the outer td.
        ReportBackgroundDimension dimension = new ReportBackgroundDimension(cellWidth, this.cellHeight);
        if (cellGUIAttr.isPreviewBackground()){
            HTMLWriterUtils.writeBackground(this.resTag, ss.getBackground(), dimension, false, repo);
        }
        HTMLWriterUtils.style2css(ss.deriveBorderBackgroundNone(), td, cellGUIAttr, dimension, repo);
        return this.resTag;
    }
}
