package com.fr.web.core.chwriter;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import org.json.JSONException;
import com.fr.data.impl.NameWidget;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.Widget;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.CellBackgroundDimension;
import com.fr.web.core.HTMLWriterUtils;

import java.awt.Rectangle;
import java.util.logging.Level;

/**
 * Writes the cells of a form (a parameter panel or a form-mode sheet): a cell with a widget,
 * or whose value is a widget, gets the widget's configuration; a cell holding a Parameter an
 * input; other cells their text.
 */
public class FormCellWriter extends CellHtmlWriter {

    private int reportIndex;
    private String ftype;

    public FormCellWriter(Repository repo, int reportIndex) {
        this(repo, reportIndex, null);
    }

    /**
     * @param ftype the form type sent with widget requests ("parameter" for the parameter panel)
     */
    public FormCellWriter(Repository repo, int reportIndex, String ftype) {
        super(repo);
        this.reportIndex = reportIndex;
        this.ftype = ftype;
    }

    public Tag cell2Tag(CellElement ce, Report report, Rectangle span) {
        Tag tag = null;
        try {
            // A JSON failure in the base writer is only logged; the cell is still written from
            // resTag.
            tag = super.cell2Tag(ce, report, span);
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        if (tag == null) {
            tag = this.resTag;
        }
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // The id joins the cell position and the report index, so cells of different reports get
        // different ids.
        this.resTag.attr("id", cr + "-" + this.reportIndex);

        Object value = ce.getValue();
        if (value instanceof Formula) {
            value = dealWithValue4Formula(value);
        }
        Widget widget = ce.getWidget();
        // A widget set on the cell wins over one held as its value; a value widget is not also
        // shown as text.
        if (widget == null && value instanceof Widget) {
            widget = (Widget) value;
            value = null;
        }

        if (widget != null) {
            try {
                // A NameWidget only names a shared config, and the widget shown is built from that
                // config.
                if (widget instanceof NameWidget) {
                    widget = FRContext.getWidgetManager().getWidgetConfig(((NameWidget) widget).getName()).toWidget();
                }
                // without a session (a form outside any report) the widget has no data url
                String config = repo.getSessionIDInfor() == null
                        ? widget.createJSONConfig(value, repo).toString()
                        : widget2Config(widget, value, cr, ce, this.reportIndex, this.ftype);
                // Editors and other widgets are told apart by the attribute name.
                this.resTag.attr(widget.isEditor() ? "editor" : "widget", config);
            } catch (JSONException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        } else if (value instanceof Parameter) {
            // an input named after the parameter, holding the value given to the session or the default
            Parameter parameter = (Parameter) value;
            // A value given to the session wins; without a session, only the parameter's default
            // applies.
            Object given = repo.getSessionIDInfor() == null ? null : repo.getSessionIDInfor().getParameterValue(parameter.getName());
            if (given == null && parameter.getValue() instanceof Formula) {
                // a formula default shows its result, as the calculation takes it (SE.withDefaults)
                given = ScriptUtils.executeFormula(Calculator.createCalculator(), new Formula(parameter.valueToString()));
            }
            tag.sub(new Tag("input").attr("name", parameter.getName())
                    .attr("value", given == null ? parameter.valueToString() : Utils.objectToString(given)));
        } else if (value != null && cellGUIAttr.isPreviewContent() && this.cellWidth > 0 && this.cellHeight > 0) {
            // Text is written only when content is previewed and the cell has a positive size. It
            // is HTML-encoded unless the cell is set to show HTML.
            String text = Utils.objectToString(value);
            tag.sub(new TextHtml(cellGUIAttr.isShowAsHTML() ? text : CodeUtils.htmlEncode(text)));
        }

        HTMLWriterUtils.style2css(ce.getStyle(), this.resTag, cellGUIAttr, new CellBackgroundDimension(ce, report), repo);
        return this.resTag;
    }
}
