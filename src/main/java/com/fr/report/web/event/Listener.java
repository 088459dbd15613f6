package com.fr.report.web.event;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.Repository;

import java.io.Serializable;

/**
 * A JavaScript action run in the browser when the named event of a report panel happens.
 */
public class Listener implements XMLable, Serializable {

    public static final String XML_TAG = "Listener";

    private String eventName;
    private String javaScript = "";

    public Listener() {
    }

    public Listener(String eventName, String javaScript) {
        this.eventName = eventName;
        this.javaScript = javaScript;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(String javaScript) {
        this.javaScript = javaScript;
    }

    /**
     * {"eventName": NAME, "action": "function(){ SCRIPT }"}.
     */
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("eventName", eventName);
        // The script becomes the body of a function, e.g. "alert(1)" becomes
        // "function(){alert(1)}". A null script gives "function(){}".
        jo.put("action", new StringBuffer().append("function(){").append(javaScript == null ? "" : javaScript).append("}").toString());
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // The event name comes from an attribute of the Listener tag itself, and the script from
        // its JavaScript child.
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("event")) != null) {
                this.eventName = tmp;
            }
        }
        if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
            String tmp = reader.getElementValue();
            // Missing text keeps the current script, which starts as "".
            if (tmp != null) {
                this.javaScript = tmp;
            }
        }
    }

    /**
     * Writes the event attribute and the script child into the tag the caller opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (eventName != null) {
            writer.attr("event", eventName);
        }
        // A null script is written as empty text, so it reads back as "" rather than null.
        writer.startTAG("JavaScript").textNode(javaScript == null ? "" : javaScript).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy suffices because both fields are immutable Strings.
        return super.clone();
    }
}
