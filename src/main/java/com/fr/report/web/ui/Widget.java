package com.fr.report.web.ui;

import com.fr.base.CodeUtils;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.Repository;

import java.io.Serializable;

/**
 * A web control of a cell or a toolbar. Written inside a "Widget" tag carrying the class name;
 * the common attributes are in a "WidgetAttr" child.
 */
public abstract class Widget implements XMLable, Serializable {

    public static final String XML_TAG = "Widget";

    private String widgetName = null;
    private boolean disabled = false;
    private boolean invisible = false;

    /**
     * The control type the browser builds for this widget.
     */
    public abstract String getXType();

    /**
     * True when the widget edits the value of its cell.
     */
    public boolean isEditor() {
        // FieldEditor overrides this to true.
        return false;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * The configuration of the browser control, with the cell value.
     */
    public JSONObject createJSONConfig(Object value, Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        // The type key is always present, so the browser can build the control even when no other
        // setting is set.
        jo.put("type", getXType());
        if (widgetName != null) {
            jo.put("widgetName", widgetName);
        }
        if (disabled) {
            jo.put("disabled", true);
        }
        if (invisible) {
            jo.put("invisible", true);
        }
        // A null value leaves the key out. Other values go through CodeUtils.object2JSONable
        // before being put.
        if (value != null) {
            jo.put("value", CodeUtils.object2JSONable(value));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Only WidgetAttr is read here; subclasses read their own child tags after this call.
        if (reader.isChildNode()) {
            if ("WidgetAttr".equals(reader.getTagName())) {
                String tmp;
                if ((tmp = reader.getAttr("name")) != null) {
                    this.widgetName = tmp;
                }
                if ((tmp = reader.getAttr("disabled")) != null) {
                    this.disabled = Boolean.valueOf(tmp).booleanValue();
                }
                if ((tmp = reader.getAttr("invisible")) != null) {
                    this.invisible = Boolean.valueOf(tmp).booleanValue();
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written when all three are at their defaults; reading then leaves null and
        // false.
        if (widgetName == null && !disabled && !invisible) {
            return;
        }
        writer.startTAG("WidgetAttr");
        if (widgetName != null) {
            writer.attr("name", widgetName);
        }
        if (disabled) {
            writer.attr("disabled", disabled);
        }
        if (invisible) {
            writer.attr("invisible", invisible);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough for these String and boolean fields. Subclasses holding arrays
        // or mutable objects deepen it, as TreeEditor does.
        return super.clone();
    }
}
