/*
 * Starts and stops the Quartz scheduler and registers one cron-triggered ScheduleExeJob for each
 * action of every schedule task that has a frequency. It also resolves the folders where scheduled
 * output is saved. Saved results live under the environment path in schedule/task/action, with
 * subfolders that the task's frequency chooses for a given date. The task and action names put
 * into each job's data map are the keys ScheduleExeJob uses to find its action when it fires.
 */
package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import com.fr.base.file.ScheduleManager;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.util.Utils;
import com.fr.web.schedule.Frequency;
import com.fr.web.schedule.ScheduleAction;
import com.fr.web.schedule.ScheduleTask;
import com.fr.web.schedule.ViewReportScheduleAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public abstract class ScheduleUtils {
	private ScheduleUtils() {
	}
	public static final String F_DAY = "fdate";
	public static final String F_WEEK = "fweek";
	public static final String F_MONTH = "fmonth";
	public static final String F_YEAR = "fyear";
	
	/**
	 * All tasks are registered before start(), so every trigger exists when firing begins. A
	 * SchedulerException is printed and rethrown. Other exceptions from registerTasks propagate
	 * to the caller.
	 */
	public static void startSchedule() throws Exception {
		SchedulerFactory schedFact = new StdSchedulerFactory();
		Scheduler sched;
		try {
			sched = schedFact.getScheduler();
			/**初始化已经配置好的调度*/
			registerTasks(sched);
			FRContext.getLogger().log(Level.INFO, "Scheduler Starting...");
    		sched.start();
		} catch (SchedulerException e) {
			e.printStackTrace();
			throw e;
		}		
	}

	/**
	 * Shuts down the scheduler that startSchedule started.
	 */
	public static void stopSchedule() throws SchedulerException {
		new StdSchedulerFactory().getScheduler().shutdown();
	}
	
	/**
	 * Does nothing when no schedule manager exists, and skips tasks whose frequency is null, so
	 * those tasks never fire.
	 */
	private static void registerTasks(Scheduler sched) throws Exception {
		ScheduleManager manager = FRContext.getScheduleManager();
		if(manager == null){
			return;
		}else{
			int tcount = manager.getScheduleTaskCount();
			for(int i=0;i<tcount;i++){
				ScheduleTask st = manager.getScheduleTask(i);
				Frequency fre = st.getFrequency();
				if(fre != null){
					FRContext.getLogger().log(Level.INFO, new StringBuffer().append("Schedule register task:").append(st.getName()).toString());
					int acount = st.getScheduleActionCount();
		            for(int m=0;m<acount;m++){
		               ScheduleAction action = st.getScheduleAction(m);    
		               // Each job is named after the action and runs ScheduleExeJob, whose class
		               // is loaded once and cached in scheduleExeJobClass; the trigger uses the
		               // same action and task names and the frequency's cron expression.
		               JobDetail job = new JobDetail(action.getName(),
		            		   	new StringBuffer()
		            		   		.append(st.getName())
		            		   		.append(",").append(st.getName())
		            		   		.toString(), scheduleExeJobClass == null ? (scheduleExeJobClass = loadClass("com.fr.web.schedule.core.ScheduleExeJob")) : scheduleExeJobClass);
		               CronTrigger trigger = new CronTrigger(action.getName(), st.getName(), fre.getCronExpression());		               
		               job.getJobDataMap().put("Frequency", fre);
		               // These keys must match the ones read in ScheduleExeJob.execute, or the job
		               // cannot find its action when it fires.
		               job.getJobDataMap().put("TaskName", st.getName());
		               job.getJobDataMap().put("ActionName", action.getName());		               
		               FRContext.getLogger().log(Level.INFO, new StringBuffer().append("Schedule register action:").append(action.getName()).toString());
		               // Quartz throws when a job key already exists, for example two actions with
		               // the same name in one task. That action is logged and skipped; the others
		               // are still registered and the scheduler starts.
		               try {
		                   sched.scheduleJob(job, trigger);
		               } catch (SchedulerException e) {
		                   FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		               }
		            }
				}				
			}
		}
	}
	
	/**
	 * Lists the distinct entries of the year subfolder in the action's save folder, sorted as
	 * strings. When year is the literal "year", whole file names are listed; otherwise only names
	 * with exactly one hyphen count, and their part before the hyphen is kept, so 12-1, 12-2 and
	 * 13-1 give [12, 13]. A missing folder gives an empty list.
	 */
	public static List week_task_list_year(String taskName,String actionName,String year){
		File task_directory = createDirectoryFromTaskNameAndActionName(taskName,actionName);
		File saveDirectory = new File(task_directory,year);
		List list = new ArrayList();
		if(saveDirectory.exists()){
			File[] fileArray = saveDirectory.listFiles();
			for(int i=0;i<fileArray.length;i++){
				if("year".equals(year)){
					if(!list.contains(fileArray[i].getName())){
						list.add(fileArray[i].getName());
					}
				}else{
					String[] strs = fileArray[i].getName().split("-");
					if(strs != null && strs.length==2){
						if(!list.contains(strs[0])){
							list.add(strs[0]);
						}
					}
				}				
			}
			Collections.sort(list);
		}
		return list;
	}
	
	public static File getSaveDiractoryFromTaskAction(String taskName,String actionName,Date savedDate){
		return getSaveDirectory(createDirectoryFromTaskNameAndActionName(taskName, actionName), taskName, actionName, savedDate);
	}
	
	/**
	 * Returns the subfolder the task's frequency picks for savedDate, creating it when missing. An
	 * action that is not a ViewReportScheduleAction only draws a warning; the folder is still made
	 * and returned.
	 */
	public static File getSaveDirectory(File task_directory, String taskName, String actionName, Date savedDate) {
		ScheduleTask st = FRContext.getScheduleManager().getScheduleTask(taskName);
		ScheduleAction action = st.getScheduleAction(actionName);
		if (!(action instanceof ViewReportScheduleAction)) {
			FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("ScheduleAction named: \"").append(actionName).append("\" cannot be viewed.").toString());
		}
		File save_directory = st.getFrequency().createSaveDirectory(task_directory, savedDate);
		if (!save_directory.exists()) {
			Utils.mkdirs(save_directory);
		}
		
		return save_directory;
	}
	
	/**
	 * 根据task + action 生成目录
	 * @param taskName
	 * @param actionName
	 * @return
	 */
	public static File createDirectoryFromTaskNameAndActionName(String taskName,String actionName){
		// With environment path /env, task daily and action export, this gives
		// /env/schedule/daily/export where / is the separator.
		return new File(new StringBuffer().append(FRContext.getCurrentEnv().getPath())
								.append(File.separator).append("schedule")
								.append(File.separator).append(taskName)
								.append(File.separator).append(actionName)
								.toString());
	}


    /**
     * Filled on first use in registerTasks and reused after that.
     */
    static Class scheduleExeJobClass;

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an error instead of a checked exception, so callers need no
            // catch clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
        
    }
}
