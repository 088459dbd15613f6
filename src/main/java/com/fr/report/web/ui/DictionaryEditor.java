package com.fr.report.web.ui;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.Repository;

/**
 * An editor whose choices come from a dictionary; the browser loads them with op=widget.
 */
public abstract class DictionaryEditor extends FieldEditor {

    private Dictionary dictionary = null;
    private boolean removeRepeat = false;

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * True when repeated choices are shown once.
     */
    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public JSONObject createJSONConfig(Object value, Repository repo) throws JSONException {
        JSONObject jo = super.createJSONConfig(value, repo);
        // Dependences are joined with commas, e.g. {"A1","B2"} becomes "A1,B2". With no dictionary
        // or no dependence the key is left out; an empty array gives "".
        if (dictionary != null && dictionary.getDependence() != null) {
            String[] dep = dictionary.getDependence();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < dep.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(dep[i]);
            }
            jo.put("dependence", sb.toString());
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both tag names are read as a dictionary, but writeXML always uses "Dictionary".
            if ("Dictionary".equals(tagName) || "MVList".equals(tagName)) {
                this.dictionary = DataXMLUtils.readXMLDictionary(reader);
            } else if ("DictAttr".equals(tagName)) {
                String tmp;
                if ((tmp = reader.getAttr("removeRepeat")) != null) {
                    this.removeRepeat = Boolean.valueOf(tmp).booleanValue();
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written only when true; an absent DictAttr reads back as the default false.
        if (removeRepeat) {
            writer.startTAG("DictAttr").attr("removeRepeat", removeRepeat).end();
        }
        if (dictionary != null) {
            ReportXMLUtils.writeXMLable(writer, dictionary, "Dictionary");
        }
    }
}
