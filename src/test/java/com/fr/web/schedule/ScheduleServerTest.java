package com.fr.web.schedule;

import static com.fr.web.WebappServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.ScheduleManager;
import com.fr.report.DefaultCellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.web.WebappServer;
import com.icegreen.greenmail.util.GreenMail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Schedule tasks from the server's start: schedule.xml in WEB-INF/resources holds a daily task
 * due a few seconds after the start; ReportServlet.init starts Quartz, the trigger runs the
 * template, saves its files and mails them; the schedule ops and reportlet=schedule show them.
 */
public class ScheduleServerTest {

    private static GreenMail greenMail;
    private static File webInf;
    private static File scheduleXML;
    private static Date due;

    @BeforeClass
    public static void start() throws Exception {
        webInf = new File(WebappServer.layout("sched12-webapp", new String[0]), "WEB-INF");
        delete(new File(webInf, "schedule"));
        File resources = new File(webInf, "resources");
        greenMail = WebappServer.mailServer("localhost", "report@localhost", "report@localhost", "secret");

        // the mail settings, as config.xml holds them
        ConfigManager config = new ConfigManager();
        config.setReportWebAttr(WebappServer.mailSettings(greenMail, "report@localhost"));
        OutputStream out = new FileOutputStream(new File(resources, "config.xml"));
        config.writeOutputStreamXML(out);
        out.close();

        // the template shows its two parameters
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultCellElement(0, 0, new Formula("=$region")));
        sheet.addCellElement(new DefaultCellElement(0, 1, new Formula("=$stamp")));
        WebappServer.write("sales.cpt", WebappServer.book(sheet));

        // a daily task due in a few seconds
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 6);
        due = cal.getTime();
        Frequency frequency = new Frequency(Frequency.DAY);
        frequency.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        ReportletInfo info = new ReportletInfo("sales.cpt");
        info.addParameter(new Parameter("region", "North"));
        // a date formula: the day before the firing
        info.addParameter(new Parameter("stamp", new Formula("=$date - 1")));
        info.setConvertToCpt(true);
        info.setConvertToExcel(true);
        info.setConvertToPdf(true);
        info.setMailToAdd("boss@localhost");
        ViewReportScheduleAction action = new ViewReportScheduleAction();
        action.setName("view");
        action.setReportletInfo(info);
        // a second action keeps the plain value only, for the browser
        ViewReportScheduleAction plain = new ViewReportScheduleAction();
        plain.setName("plain");
        ReportletInfo plainInfo = new ReportletInfo("sales.cpt");
        plainInfo.addParameter(new Parameter("region", "North"));
        plainInfo.setConvertToCpt(true);
        plain.setReportletInfo(plainInfo);
        ScheduleTask task = new ScheduleTask("daily");
        task.setFrequency(frequency);
        task.addScheduleAction(action);
        task.addScheduleAction(plain);
        ScheduleManager manager = new ScheduleManager();
        manager.addScheduleTask(task);
        scheduleXML = new File(resources, "schedule.xml");
        out = new FileOutputStream(scheduleXML);
        manager.writeOutputStreamXML(out);
        out.close();

        WebappServer.start();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    @AfterClass
    public static void stop() throws Exception {
        // the scheduler that the servlet started stops with it
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        WebappServer.stop();
        greenMail.stop();
        assertTrue(scheduler.isShutdown());
    }

    /** The folder of the run's files, once its info.xml is written (at most 30 s). */
    private static File awaitRun() throws Exception {
        String day = "/day/" + new SimpleDateFormat("yyyy-MM-dd").format(due);
        File dir = new File(webInf, "schedule/daily/view" + day);
        File plain = new File(webInf, "schedule/daily/plain" + day + "/info.xml");
        for (int i = 0; i < 300 && !(new File(dir, "info.xml").exists() && plain.exists() && greenMail.getReceivedMessages().length > 0); i++) {
            Thread.sleep(100);
        }
        return dir;
    }

    @Test
    public void tasksAreReadFromScheduleXMLAndWrittenBackTheSame() throws Exception {
        ScheduleManager manager = FRContext.getScheduleManager();
        assertEquals(1, manager.getScheduleTaskCount());
        ScheduleTask task = manager.getScheduleTask("daily");
        ViewReportScheduleAction action = (ViewReportScheduleAction) task.getScheduleAction("view");
        assertEquals("sales.cpt", action.getReportletInfo().getReporletPath());
        assertTrue(action.getReportletInfo().getParameter(1).getValue() instanceof Formula);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        manager.writeOutputStreamXML(written);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        InputStream in = new java.io.FileInputStream(scheduleXML);
        for (int b; (b = in.read()) >= 0;) {
            file.write(b);
        }
        in.close();
        assertEquals(file.toString("UTF-8"), written.toString("UTF-8"));
    }

    @Test
    public void theTriggerRunsTheTemplateSavesAndMailsItsFiles() throws Exception {
        File dir = awaitRun();
        String[] names = dir.list();
        assertTrue(dir.toString(), names != null && names.length == 4);
        MimeMessage[] got = greenMail.getReceivedMessages();
        assertEquals(1, got.length);
        assertEquals("view", got[0].getSubject());
        Multipart parts = (Multipart) got[0].getContent();
        // text, xls and pdf: the cpt is kept but not mailed
        assertEquals(3, parts.getCount());
        assertTrue(parts.getBodyPart(1).getFileName().matches("sales\\d+\\.xls"));
    }

    @Test
    public void savedResultsInTheBrowser() throws Exception {
        awaitRun();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(due);
        String list = get("?op=schedule_d_date&task=daily&action=view&fdate=" + day);
        // one entry per saved file; the formula took the firing time
        assertTrue(list, list.indexOf("<select name=\"region\"><option value=\"North\">North</option><option value=\"North\">") >= 0);
        Date dayBefore = new Date(due.getTime() / 1000 * 1000 - 24 * 3600 * 1000L);
        assertTrue(list, list.indexOf("<select name=\"stamp\"><option value=\"" + dayBefore + "\">") >= 0);
        assertEquals("-1", get("?op=schedule_d_date&task=daily&action=view&fdate=2001-01-01").trim());
        assertEquals("-1", get("?op=schedule_w_listparameter&task=daily&action=view&fyear=2001&fweek=1").trim());

        String page = get("?reportlet=schedule&task=daily&action=plain&fdate=" + day + "&region=North&__isjmeter__=true");
        assertTrue(page, page.indexOf("North<") >= 0);
        String none = get("?reportlet=schedule&task=daily&action=plain&fdate=" + day + "&region=South&__isjmeter__=true");
        assertTrue(none, none.indexOf("The Report doesn") >= 0);

        // without fdate the page opens with the form: the date and the saved values
        Matcher m = Pattern.compile("sessionID=(\\w+)&__rtype__=page").matcher(get("?reportlet=schedule&task=daily&action=plain"));
        assertTrue(m.find());
        String loading = get("?sessionID=" + m.group(1) + "&__rtype__=page");
        m = Pattern.compile("var param = (.*);").matcher(loading);
        assertTrue(loading, m.find());
        String form = new JSONObject(m.group(1)).getString("html");
        assertTrue(form, form.indexOf("&quot;widgetName&quot;:&quot;fdate&quot;") >= 0);
        assertTrue(form, form.indexOf("&quot;widgetName&quot;:&quot;region&quot;") >= 0 && form.indexOf("&quot;value&quot;:&quot;North&quot;") >= 0);
    }
}
