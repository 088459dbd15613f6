package com.fr.report.web;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.event.Listener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The web settings of one view of a report: its toolbars and its event listeners.
 * XML children: &lt;ToolBars&gt;&lt;ToolBarManager ../&gt;..&lt;/ToolBars&gt; and &lt;Listener ../&gt;.
 */
public abstract class WebContent implements XMLable, Serializable {

    /**
     * Null, not an empty array, means no toolbars were set; an empty array is kept as a distinct
     * state.
     */
    private ToolBarManager[] toolBarManagers = null;
    private List listeners = new ArrayList();

    /**
     * The toolbars; null when none are set, so the defaults are used.
     */
    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.toolBarManagers = toolBarManagers;
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return (Listener) listeners.get(index);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void readXML(XMLableReader reader) {
        // Only child tags carry content here; the attributes of the view's own tag are not read.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ToolBars".equals(tagName)) {
            // Each ToolBars tag replaces the whole toolbar array, while each Listener tag appends
            // to the list.
            final List list = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && ToolBarManager.XML_TAG.equals(r.getTagName())) {
                        ToolBarManager tb = new ToolBarManager();
                        r.readXMLObject(tb);
                        list.add(tb);
                    }
                }
            });
            this.toolBarManagers = (ToolBarManager[]) list.toArray(new ToolBarManager[list.size()]);
        } else if (Listener.XML_TAG.equals(tagName)) {
            Listener listener = new Listener();
            reader.readXMLObject(listener);
            listeners.add(listener);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Null writes no ToolBars tag, so it reads back as null; an empty array writes an empty
        // tag and reads back as an empty array.
        if (toolBarManagers != null) {
            writer.startTAG("ToolBars");
            for (int i = 0; i < toolBarManagers.length; i++) {
                ReportXMLUtils.writeXMLable(writer, toolBarManagers[i], ToolBarManager.XML_TAG);
            }
            writer.end();
        }
        for (int i = 0; i < listeners.size(); i++) {
            ReportXMLUtils.writeXMLable(writer, getListener(i), Listener.XML_TAG);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WebContent cloned = (WebContent) super.clone();
        if (toolBarManagers != null) {
            cloned.toolBarManagers = new ToolBarManager[toolBarManagers.length];
            for (int i = 0; i < toolBarManagers.length; i++) {
                cloned.toolBarManagers[i] = (ToolBarManager) toolBarManagers[i].clone();
            }
        }
        // super.clone shares the list, so the clone needs its own list or adding a listener to it
        // would change this one.
        cloned.listeners = new ArrayList();
        for (int i = 0; i < listeners.size(); i++) {
            cloned.listeners.add(getListener(i).clone());
        }
        return cloned;
    }
}
