package com.fr.web.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.file.ScheduleManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.web.schedule.core.ScheduleUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.quartz.CronExpression;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * ScheduleExeJob as Quartz runs it, and the Frequency rules the saved folders rest on.
 */
public class ScheduleJobTest {

    /** An action that fails as an action does when its work cannot be done. */
    public static class BrokenAction extends AbstractScheduleAction {
        public void execute(ScheduleExecutionContext context) throws ScheduleExecutionException {
            // The message carries the scheduled fire time, so the test can tell the failure came
            // from this execute.
            throw new ScheduleExecutionException("broken at " + context.getScheduledFireTime());
        }

        public void readXML(com.fr.base.xml.XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }
    }

    @Test
    public void aFailingActionEndsAsJobExecutionExceptionAndAMissingOneQuietly() throws Exception {
        // Set before any schedule class reads the home folder.
        System.setProperty("fr.home", new File(System.getProperty("java.io.tmpdir"), "sched12-home").getAbsolutePath());
        ScheduleTask task = new ScheduleTask("every");
        Frequency frequency = new Frequency();
        // Fires every second, so both jobs run within the wait below.
        frequency.setCronExpression("* * * * * ?");
        task.setFrequency(frequency);
        BrokenAction broken = new BrokenAction();
        broken.setName("broken");
        task.addScheduleAction(broken);
        BrokenAction gone = new BrokenAction();
        gone.setName("gone");
        task.addScheduleAction(gone);
        ScheduleManager manager = new ScheduleManager();
        manager.addScheduleTask(task);
        FRContext.setScheduleManager(manager);

        // Synchronized because the listener runs on Quartz's worker threads. Keyed by job name,
        // i.e. the action name.
        final Map outcomes = Collections.synchronizedMap(new HashMap());
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        scheduler.addGlobalJobListener(new JobListener() {
            public String getName() {
                return "outcomes";
            }

            public void jobToBeExecuted(JobExecutionContext context) {
            }

            public void jobExecutionVetoed(JobExecutionContext context) {
            }

            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                // The cast gives the conditional the type Object, so "none" and the exception
                // share one map.
                outcomes.put(context.getJobDetail().getName(), e == null ? "none" : (Object) e);
            }
        });
        // "gone" is registered, then leaves the task before it fires
        ScheduleUtils.startSchedule();
        // Quartz already holds a job for "gone". When it fires it finds no action in the task and
        // ends without an exception.
        task.clearScheduleActions();
        task.addScheduleAction(broken);
        try {
            // Waits at most 50 × 100 ms = 5 s for both outcomes.
            for (int i = 0; i < 50 && outcomes.size() < 2; i++) {
                Thread.sleep(100);
            }
            assertEquals("every,every", scheduler.getJobDetail("broken", "every,every").getGroup());
            JobExecutionException failed = (JobExecutionException) outcomes.get("broken");
            assertTrue(failed.getCause() instanceof ScheduleExecutionException);
            assertTrue(failed.getCause().getMessage().startsWith("broken at "));
            assertEquals("none", outcomes.get("gone"));
        } finally {
            // Waits for running jobs, so none runs on into the next test.
            scheduler.shutdown(true);
        }
    }

    @Test
    public void frequencyCronAndSaveFoldersMatchTheRequestsOfTheOps() throws Exception {
        File base = new File("actionDir");
        String[][] cases = {
                // type, cron, request, folder
                {"0", "5 30 8 * * ?", "fdate=2026-03-09", "day/2026-03-09"},
                {"1", "5 30 8 ? * 2", "fyear=2026&fweek=11", "week/2026-11"},
                {"2", "5 30 8 15 * ?", "fyear=2026&fmonth=3", "month/2026-3"},
                {"3", "5 30 8 15 3 ?", "fyear=2026", "year/2026"}};
        for (int i = 0; i < cases.length; i++) {
            // Type 0 is day, 1 week, 2 month, 3 year. setTime(8, 30, 5) gives the cron fields "5
            // 30 8" (seconds first).
            Frequency f = new Frequency(Integer.parseInt(cases[i][0]));
            f.setTime(8, 30, 5);
            f.setDayOfMonth(15);
            f.setMonth(3);
            assertEquals(cases[i][1], f.getCronExpression());
            assertTrue(CronExpression.isValidExpression(f.getCronExpression()));
            Map request = new HashMap();
            String[] pairs = cases[i][2].split("&");
            for (int j = 0; j < pairs.length; j++) {
                request.put(pairs[j].split("=")[0], pairs[j].split("=")[1]);
            }
            // the folder a run saves into is the one a request for its period reads
            Date asked = f.getDateByRequest(request);
            assertEquals(new File(base, cases[i][3]), f.createSaveDirectory(base, asked));
            Calendar fired = Calendar.getInstance();
            fired.setTime(asked);
            // A firing eight hours after the asked date still falls in the same period, so it
            // saves into the same folder.
            fired.add(Calendar.HOUR_OF_DAY, 8);
            assertEquals(new File(base, cases[i][3]), f.createSaveDirectory(base, fired.getTime()));
        }
        try {
            // a blank date (without one, the page opens on the current period)
            new Frequency(Frequency.DAY).getDateByRequest(Collections.singletonMap("fdate", ""));
            // Reached only when no exception was thrown.
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().indexOf("fdate") >= 0);
        }
    }
}
