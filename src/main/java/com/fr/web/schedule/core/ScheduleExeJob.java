/*
 * Quartz job that runs one configured schedule action each time its trigger fires. It looks up the
 * task and action by the names in the job data map, logs start and stop, and runs the action.
 */
package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import com.fr.base.core.DateUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleExecutionException;
import com.fr.web.schedule.ScheduleTask;

import java.util.Date;
import java.util.logging.Level;

public class ScheduleExeJob implements Job {

	public ScheduleExeJob() {		
	}
	
	public void execute(JobExecutionContext context) throws JobExecutionException {		
		JobDataMap datas = context.getJobDetail().getJobDataMap();
		String taskName = datas.getString("TaskName");
		String actionName = datas.getString("ActionName");
		
		// Task and action are looked up again when the trigger fires, so the job runs whatever the
		// manager holds at that moment.
		ScheduleTask task = FRContext.getScheduleManager().getScheduleTask(taskName);
		ScheduleAction action = task.getScheduleAction(actionName);
		
		// An action name the task no longer has ends the run quietly.
		if (action == null) {
			return;
		}
		
		try {
			FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" start.");
			FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" start at time:" + DateUtils.getDate2LStr(new Date()));
			action.execute(new ScheduleExecutionContextImpl(context));
			FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" stop.");
			FRContext.getLogger().log(Level.INFO, "Action \"" + actionName + "\" stop at time:" + DateUtils.getDate2LStr(new Date()));		
		} catch (ScheduleExecutionException e) {
			// Only ScheduleExecutionException is wrapped for Quartz. Other exceptions from the
			// action pass through unwrapped, and the stop lines are not logged.
			throw new JobExecutionException(e);
		}

	}
}
