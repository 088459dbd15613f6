package com.fr.report.web.ui;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.Repository;

/**
 * A widget that edits a value, bound to a field (parameter) name.
 */
public abstract class FieldEditor extends Widget {

    private String fieldName = null;
    /**
     * Defaults to true; only false is written to the JSON and XML, so an absent value means true.
     */
    private boolean allowBlank = true;

    public FieldEditor() {
    }

    public FieldEditor(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * Every subclass edits its cell's value.
     */
    public boolean isEditor() {
        return true;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    public JSONObject createJSONConfig(Object value, Repository repo) throws JSONException {
        JSONObject jo = super.createJSONConfig(value, repo);
        if (fieldName != null) {
            jo.put("fieldName", fieldName);
        }
        if (!allowBlank) {
            jo.put("allowBlank", false);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FieldAttr".equals(reader.getTagName())) {
            String tmp;
            if ((tmp = reader.getAttr("fieldName")) != null) {
                this.fieldName = tmp;
            }
            if ((tmp = reader.getAttr("allowBlank")) != null) {
                this.allowBlank = Boolean.valueOf(tmp).booleanValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // FieldAttr is omitted when both values are at their defaults; reading then leaves the
        // defaults in place.
        if (fieldName != null || !allowBlank) {
            writer.startTAG("FieldAttr");
            if (fieldName != null) {
                writer.attr("fieldName", fieldName);
            }
            if (!allowBlank) {
                writer.attr("allowBlank", allowBlank);
            }
            writer.end();
        }
    }
}
