package com.fr.report.web.ui;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.Repository;

/**
 * A date editor; the format text is a SimpleDateFormat pattern.
 */
public class DateEditor extends FieldEditor {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private String formatText = DEFAULT_FORMAT;

    public DateEditor() {
    }

    public DateEditor(String formatText) {
        setFormatText(formatText);
    }

    public String getXType() {
        return "datetime";
    }

    public String getFormatText() {
        return formatText;
    }

    public void setFormatText(String formatText) {
        // Null falls back to DEFAULT_FORMAT, so formatText is never null and the JSON always
        // carries a format.
        this.formatText = formatText == null ? DEFAULT_FORMAT : formatText;
    }

    public JSONObject createJSONConfig(Object value, Repository repo) throws JSONException {
        JSONObject jo = super.createJSONConfig(value, repo);
        jo.put("format", formatText);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "DateAttr".equals(reader.getTagName())) {
            String tmp;
            if ((tmp = reader.getAttr("format")) != null) {
                // Goes through the setter so the null rule stays in one place.
                setFormatText(tmp);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // DateAttr is always written, even with the default pattern.
        writer.startTAG("DateAttr").attr("format", formatText).end();
    }
}
