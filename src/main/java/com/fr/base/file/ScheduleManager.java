/*
 * Holds an ordered list of ScheduleTask objects, looks them up by index or by name, and reads and
 * writes them as XML. readXML is fed attribute and child events; each ScheduleTask child is read
 * into a new task and appended. writeXML writes every task in list order inside a ScheduleManager
 * element.
 */
package com.fr.base.file;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleTask;
import com.fr.web.schedule.ViewReportScheduleAction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * ScheduleManager
 */
public class ScheduleManager extends XMLFileManager {
    // 任务列表
    private List scheduleTaskList = new ArrayList();

    public ScheduleManager() {
    }

    /**
     * 得到任务数目
     *
     * @return 任务数目
     */
    public int getScheduleTaskCount() {
        return scheduleTaskList.size();
    }

    /**
     * Return the i-th ScheduleTask.
     * @param i The index of the wanted ScheduleTask.
     * @return The i-th ScheduleTask.
     */
    public ScheduleTask getScheduleTask(int i) {
        return (ScheduleTask) scheduleTaskList.get(i);
    }

    /**
     * Add a ScheduleTask to manager.
     * @param scheduleTask The ScheduleTask .
     */
    public void addScheduleTask(ScheduleTask scheduleTask) {
        scheduleTaskList.add(scheduleTask);
    }

    public void clearScheduleTasks() {
        scheduleTaskList.clear();
    }

    /**
     * Return the ScheduleTask whose name is the taskName.
     * @param name The name.
     * @return The needed ScheduleTask.
     */
    public ScheduleTask getScheduleTask(String name) {
        // A null name is logged and answered with null without scanning the list.
        if (name == null) {
            FRContext.getLogger().log(Level.WARNING, "No such scheduleTask named: \"" + name + "\" .");
            return null;
        }
        // Scans in list order and returns the first task whose name is equal, so with duplicate
        // names the later tasks are never found this way.
        for (int i = 0; i < getScheduleTaskCount(); i++) {
            ScheduleTask task = getScheduleTask(i);
            if (ComparatorUtils.equals(name, task.getName())) {
                return task;
            }
        }
        // When nothing matches, a warning is logged and null is returned, so callers must check
        // for null.
        FRContext.getLogger().log(Level.WARNING, "No such scheduleTask named: \"" + name + "\" .");
        return null;
    }

    /**
     * 读XML.
     * @param reader 读入xml.
     */
    public void readXML(XMLableReader reader) {
        // The list is cleared when the reader reports the element's attributes, so tasks read
        // afterwards replace the ones already held instead of joining them.
        if (reader.isAttr()) {
            clearScheduleTasks();
        }
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("XMLVersion")) {
                String xmlVersion = "";
                if ((xmlVersion = reader.getElementValue()) != null) {
        			// Stores the file's XML version against the current thread.
        			SynchronizedVersion.getSynchronizedVersion(
        			    Thread.currentThread()).setXmlVersionByString(xmlVersion);
                }
            } else if ("ScheduleTask".equals(tag)) {
                // The task is appended only after it has been read in full, so an exception while
                // reading leaves it out of the list.
                ScheduleTask task = new ScheduleTask();
                reader.readXMLObject(task);
                addScheduleTask(task);
            } else if ("Attributes".equals(tag)) {
                String savePath = "";
                if ((savePath = reader.getAttr("savedDirectoryPath")) != null) {
                    for (int i = 0, count = getScheduleTaskCount(); i < count; i++) {
                        ScheduleTask task = getScheduleTask(i);
                        for (int j = 0, jcount = task.getScheduleActionCount(); j < jcount; j++) {
                            ScheduleAction action = task.getScheduleAction(j);
                            if (action instanceof ViewReportScheduleAction) {
                                ViewReportScheduleAction viewReportAction = (ViewReportScheduleAction) action;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes to a XMLPrintWriter.
     * @param writer The XMLPrintWriter to write to.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ScheduleManager");
        // count is taken once before the loop, so the list must not change while writing.
        for (int i = 0, count = getScheduleTaskCount(); i < count; i++) {
            ScheduleTask task = getScheduleTask(i);
            task.writeXML(writer);
        }
        // Each task writes its own element, so this method adds only the enclosing ScheduleManager
        // tag.
        writer.end();
    }
}
