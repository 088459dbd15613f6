package com.fr.web.schedule;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * A named schedule: its frequency and the actions run at each firing.
 * XML: &lt;ScheduleTask name=""&gt;&lt;Frequency .../&gt;&lt;ScheduleAction class=""&gt;...&lt;/ScheduleAction&gt;&lt;/ScheduleTask&gt;
 */
public class ScheduleTask implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "ScheduleTask";

    private String name;
    private Frequency frequency;
    /**
     * Holds ScheduleAction objects only, since getScheduleAction(int) casts each entry without a
     * check.
     */
    private List actionList = new ArrayList();

    public ScheduleTask() {
    }

    public ScheduleTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public int getScheduleActionCount() {
        return actionList.size();
    }

    public ScheduleAction getScheduleAction(int index) {
        return (ScheduleAction) actionList.get(index);
    }

    /**
     * The action of this name, or null.
     */
    public ScheduleAction getScheduleAction(String actionName) {
        // A null name never matches, and an action whose own name is null is never found by name.
        if (actionName == null) {
            return null;
        }
        for (int i = 0; i < actionList.size(); i++) {
            ScheduleAction action = getScheduleAction(i);
            // With duplicate names, the first in list order wins.
            if (actionName.equals(action.getName())) {
                return action;
            }
        }
        return null;
    }

    public void addScheduleAction(ScheduleAction action) {
        actionList.add(action);
    }

    public void clearScheduleActions() {
        actionList.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass begins a read, so actions from an earlier read are dropped rather
            // than appended to. The name and frequency are kept unless this element gives new
            // ones.
            clearScheduleActions();
            String tmp = reader.getAttr("name");
            if (tmp != null) {
                this.name = tmp;
            }
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (Frequency.XML_TAG.equals(tagName)) {
                Frequency f = new Frequency();
                reader.readXMLObject(f);
                this.frequency = f;
            } else if ("ScheduleAction".equals(tagName)) {
                String className = reader.getAttr("class");
                ScheduleAction action = null;
                try {
                    // Without a class attribute the action reads as a ViewReportScheduleAction. A
                    // class that cannot be loaded, made or cast is logged and its element skipped,
                    // so the rest of the task still loads.
                    action = className == null ? new ViewReportScheduleAction()
                            : (ScheduleAction) Class.forName(className).newInstance();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                if (action != null) {
                    reader.readXMLObject(action);
                    addScheduleAction(action);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        if (frequency != null) {
            frequency.writeXML(writer);
        }
        for (int i = 0; i < actionList.size(); i++) {
            ScheduleAction action = getScheduleAction(i);
            // readXML makes the action again from this class name, so every action class needs a
            // public no-argument constructor.
            writer.startTAG("ScheduleAction").attr("class", action.getClass().getName());
            action.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ScheduleTask cloned = (ScheduleTask) super.clone();
        if (frequency != null) {
            cloned.frequency = (Frequency) frequency.clone();
        }
        // super.clone shares the list with the original; a new list of cloned actions keeps edits
        // to the copy away from it.
        cloned.actionList = new ArrayList();
        for (int i = 0; i < actionList.size(); i++) {
            cloned.actionList.add(getScheduleAction(i).clone());
        }
        return cloned;
    }
}
