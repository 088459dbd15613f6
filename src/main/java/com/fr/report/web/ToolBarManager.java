package com.fr.report.web;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.impl.Email;
import com.fr.report.web.ui.impl.Export;
import com.fr.report.web.ui.impl.Print;
import com.fr.report.web.ui.impl.page.First;
import com.fr.report.web.ui.impl.page.Last;
import com.fr.report.web.ui.impl.page.Next;
import com.fr.report.web.ui.impl.page.PageNavi;
import com.fr.report.web.ui.impl.page.Previous;
import com.fr.report.web.ui.impl.write.AppendColumnRow;
import com.fr.report.web.ui.impl.write.DeleteColumnRow;
import com.fr.report.web.ui.impl.write.ImportExcelData;
import com.fr.report.web.ui.impl.write.Submit;
import com.fr.report.web.ui.impl.write.Verify;
import com.fr.web.Repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A toolbar of a web report: its position (top or bottom) and its widgets.
 * XML: &lt;ToolBarManager position=".."&gt;&lt;Widget class=".."&gt;..&lt;/Widget&gt;..&lt;/ToolBarManager&gt;
 */
public class ToolBarManager implements XMLable, Serializable {

    public static final String XML_TAG = "ToolBarManager";
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";

    /**
     * Defaults to TOP. setPosition does not check the value against TOP or BOTTOM.
     */
    private String position = TOP;
    private List widgets = new ArrayList();

    public ToolBarManager() {
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getWidgetCount() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return (Widget) widgets.get(index);
    }

    public void addWidget(Widget widget) {
        widgets.add(widget);
    }

    public void clearWidgets() {
        widgets.clear();
    }

    /**
     * The toolbar of page mode: page navigation, export, print and mail.
     */
    public static ToolBarManager createDefaultToolBar() {
        // Each call builds new widget instances, so toolbars made here never share widgets.
        return create(new Widget[]{new First(), new Previous(), new PageNavi(), new Next(), new Last(), new Export(),
                new Print(), new Email()});
    }

    /**
     * The toolbar of form mode.
     */
    public static ToolBarManager createDefaultFormToolBar() {
        return create(new Widget[]{new Submit(), new Verify(), new Export(), new Print()});
    }

    /**
     * The toolbar of write mode.
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        return create(new Widget[]{new Submit(), new Verify(), new AppendColumnRow(), new DeleteColumnRow(),
                new ImportExcelData(), new Export(), new Print()});
    }

    private static ToolBarManager create(Widget[] items) {
        ToolBarManager tb = new ToolBarManager();
        // Widgets are kept in array order.
        for (int i = 0; i < items.length; i++) {
            tb.addWidget(items[i]);
        }
        return tb;
    }

    /**
     * {"position": .., "items": [widget configs]}.
     */
    public JSONObject toJSONConfig(Repository repo) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("position", position);
            JSONArray items = new JSONArray();
            for (int i = 0; i < widgets.size(); i++) {
                items.put(getWidget(i).createJSONConfig(null, repo));
            }
            jo.put("items", items);
        } catch (JSONException e) {
            // Turned into an unchecked exception so callers need not declare JSONException. Only
            // the message is carried over, not the cause.
            throw new IllegalStateException(e.getMessage());
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Unlike the wizard reports, the list is not cleared here. Reading into a toolbar that
        // already has widgets appends to them.
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("position")) != null) {
                this.position = tmp;
            }
        }
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            Widget widget = ReportXMLUtils.readFieldEditor(reader);
            // A Widget element that reads back as null is skipped.
            if (widget != null) {
                widgets.add(widget);
            }
        }
    }

    /**
     * Writes the position attribute and the widgets into the tag the caller opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes no tag of its own; the caller opens and closes it.
        writer.attr("position", position);
        for (int i = 0; i < widgets.size(); i++) {
            ReportXMLUtils.writeXMLable(writer, getWidget(i), Widget.XML_TAG);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBarManager cloned = (ToolBarManager) super.clone();
        cloned.widgets = new ArrayList();
        for (int i = 0; i < widgets.size(); i++) {
            // Clones each widget so the two toolbars can change their widgets independently.
            cloned.widgets.add(getWidget(i).clone());
        }
        return cloned;
    }
}
