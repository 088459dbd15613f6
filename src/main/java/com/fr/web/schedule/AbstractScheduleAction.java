package com.fr.web.schedule;

import java.io.Serializable;

/**
 * A named schedule action that works on one reportlet.
 */
public abstract class AbstractScheduleAction implements ScheduleAction, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String name;
    private ReportletInfo reportletInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReportletInfo getReportletInfo() {
        return reportletInfo;
    }

    public void setReportletInfo(ReportletInfo reportletInfo) {
        this.reportletInfo = reportletInfo;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly. The ReportletInfo is cloned so the copy does
        // not share its parameter list; a null one stays null.
        AbstractScheduleAction cloned = (AbstractScheduleAction) super.clone();
        if (reportletInfo != null) {
            cloned.reportletInfo = (ReportletInfo) reportletInfo.clone();
        }
        return cloned;
    }
}
