package com.fr.web.schedule;

import java.util.Date;
import java.util.Map;

/**
 * What a schedule action knows about the firing that runs it.
 */
public interface ScheduleExecutionContext {

    /**
     * The time the trigger was scheduled to fire.
     */
    Date getScheduledFireTime();

    /**
     * The job's data: "TaskName", "ActionName" and "Frequency".
     */
    Map getJobMap();
}
