package com.fr.report.web.ui;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.Repository;

/**
 * A button with a text.
 */
public class Button extends Widget {

    private String text = "";

    public Button() {
    }

    public Button(String text) {
        // Null becomes "", so the JSON and XML never carry a null text.
        this.text = text == null ? "" : text;
    }

    public String getXType() {
        return "button";
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public JSONObject createJSONConfig(Object value, Repository repo) throws JSONException {
        JSONObject jo = super.createJSONConfig(value, repo);
        jo.put("text", text);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // The parent reads WidgetAttr and FieldAttr-like tags; the Text child is handled here.
        super.readXML(reader);
        if (reader.isChildNode() && "Text".equals(reader.getTagName())) {
            String tmp = reader.getElementValue();
            if (tmp != null) {
                this.text = tmp;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Text is always written, even when empty.
        writer.startTAG("Text").textNode(text).end();
    }
}
