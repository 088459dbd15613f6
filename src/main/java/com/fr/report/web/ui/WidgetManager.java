package com.fr.report.web.ui;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The named widgets of the server (widgets.xml):
 * &lt;WidgetManager&gt;&lt;WidgetConfig name=".."&gt;&lt;Widget class=".."&gt;..&lt;/Widget&gt;&lt;/WidgetConfig&gt;..
 */
public class WidgetManager extends XMLFileManager {

    /**
     * Insertion order is kept, so the names and writeXML follow the order read. Putting an
     * existing name again keeps its place.
     */
    private Map widgetConfigMap = new LinkedHashMap();

    public WidgetManager() {
    }

    public WidgetConfig getWidgetConfig(String name) {
        return (WidgetConfig) widgetConfigMap.get(name);
    }

    public void putWidgetConfig(String name, Widget widget) {
        // Replaces any config under that name. A null widget is stored as well.
        widgetConfigMap.put(name, new WidgetConfig(name, widget));
    }

    public void removeWidgetConfig(String name) {
        widgetConfigMap.remove(name);
    }

    public String[] getWidgetConfigNames() {
        List names = new ArrayList(widgetConfigMap.keySet());
        return (String[]) names.toArray(new String[names.size()]);
    }

    public void clearAllWidgetConfig() {
        widgetConfigMap.clear();
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("XMLVersion".equals(tagName)) {
            readXMLVersion(reader);
        } else if ("WidgetConfig".equals(tagName)) {
            final String name = reader.getAttr("name");
            // A WidgetConfig without a name is not read.
            if (name == null) {
                return;
            }
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && Widget.XML_TAG.equals(r.getTagName())) {
                        // With several Widget children, the last one read replaces the others.
                        putWidgetConfig(name, ReportXMLUtils.readFieldEditor(r));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WidgetManager");
        String[] names = getWidgetConfigNames();
        for (int i = 0; i < names.length; i++) {
            WidgetConfig config = getWidgetConfig(names[i]);
            writer.startTAG("WidgetConfig").attr("name", names[i]);
            // A null widget is written as an empty WidgetConfig tag.
            if (config.getWidget() != null) {
                ReportXMLUtils.writeXMLable(writer, config.getWidget(), Widget.XML_TAG);
            }
            writer.end();
        }
        writer.end();
    }
}
