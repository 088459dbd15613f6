package com.fr.web.schedule.core;

import com.fr.web.schedule.ScheduleExecutionContext;
import org.quartz.JobExecutionContext;

import java.util.Date;
import java.util.Map;

/**
 * The execution context of a Quartz job firing.
 */
public class ScheduleExecutionContextImpl implements ScheduleExecutionContext {
    private JobExecutionContext context;

    public ScheduleExecutionContextImpl(JobExecutionContext context) {
        this.context = context;
    }

    public Date getScheduledFireTime() {
        return context.getScheduledFireTime();
    }

    public Map getJobMap() {
        // Quartz merges the trigger's data over the job's, so a key set on both takes the
        // trigger's value.
        return context.getMergedJobDataMap();
    }
}
