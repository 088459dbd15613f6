package com.fr.web.schedule;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.impl.CustomDictionary;
import com.fr.report.DefaultCellElement;
import com.fr.report.WorkSheet;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.web.ui.DateEditor;
import com.fr.report.web.ui.Widget;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * How often a schedule task runs: every day, week, month or year at a time of day.
 * It gives the Quartz cron expression and the layout of the saved results below
 * schedule/task/action: day/yyyy-MM-dd, week/year-week, month/year-month, year/year.
 * XML: &lt;Frequency type="" hour="" minute="" second="" dayOfWeek="" dayOfMonth="" month="" cron=""/&gt;
 */
public class Frequency implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "Frequency";

    public static final int DAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;
    public static final int YEAR = 3;

    private static final String[] DIR_NAMES = {"day", "week", "month", "year"};

    private int type = DAY;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    // 1 (Sunday) to 7 (Saturday), as in Quartz and Calendar
    private int dayOfWeek = 2;
    private int dayOfMonth = 1;
    // 1 to 12
    private int month = 1;
    // when set, used instead of the expression built from the fields above
    private String cronExpression;

    public Frequency() {
    }

    public Frequency(int type) {
        setType(type);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // type indexes DIR_NAMES, so only 0 to 3 are allowed.
        if (type < DAY || type > YEAR) {
            throw new IllegalArgumentException("Frequency type: " + type);
        }
        this.type = type;
    }

    /**
     * There is no range check; the values go into the cron expression as given.
     */
    public void setTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * The Quartz cron expression (seconds minutes hours day-of-month month day-of-week).
     */
    public String getCronExpression() {
        // A blank custom expression is ignored; a set one is used trimmed.
        if (cronExpression != null && cronExpression.trim().length() > 0) {
            return cronExpression.trim();
        }
        StringBuffer sb = new StringBuffer();
        // At 8:30:00 this gives "0 30 8 * * ?" for DAY, "0 30 8 ? * 2" for WEEK on Monday, "0 30 8
        // 1 * ?" for MONTH on the 1st and "0 30 8 1 1 ?" for YEAR on 1 January. Quartz needs "?"
        // in one of the two day fields.
        sb.append(second).append(' ').append(minute).append(' ').append(hour).append(' ');
        switch (type) {
            case WEEK:
                sb.append("? * ").append(dayOfWeek);
                break;
            case MONTH:
                sb.append(dayOfMonth).append(" * ?");
                break;
            case YEAR:
                sb.append(dayOfMonth).append(' ').append(month).append(" ?");
                break;
            default:
                sb.append("* * ?");
        }
        return sb.toString();
    }

    /**
     * The folder below taskDirectory that holds the results of the run at the date.
     */
    public File createSaveDirectory(File taskDirectory, Date date) {
        // WEEK gives taskDirectory/week/<week year>-<week>, with no zero padding, so week 5 ends
        // in "-5".
        return new File(new File(taskDirectory, DIR_NAMES[type]), periodName(date));
    }

    private String periodName(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        switch (type) {
            case WEEK:
                // The week year is used, not YEAR, because days at the end of December can fall in
                // week 1 of the next year. The week rules come from the default locale.
                return cal.getWeekYear() + "-" + cal.get(Calendar.WEEK_OF_YEAR);
            case MONTH:
                // Calendar.MONTH counts from 0, so 1 is added to get 1 to 12.
                return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
            case YEAR:
                return String.valueOf(cal.get(Calendar.YEAR));
            default:
                return new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
    }

    /**
     * The date of the period the request asks for: fdate (yyyy-MM-dd) for daily tasks,
     * fyear with fweek or fmonth for weekly or monthly ones, fyear for yearly ones.
     */
    public Date getDateByRequest(Map parameterMap) {
        // without the form's date (the page's first open) the current period, as the form shows
        if (parameterMap == null || !parameterMap.containsKey(type == DAY ? ScheduleUtils.F_DAY : ScheduleUtils.F_YEAR)) {
            return new Date();
        }
        Calendar cal = Calendar.getInstance();
        // Clearing keeps the current time from leaking in, so the result is midnight at the start
        // of the period.
        cal.clear();
        switch (type) {
            case WEEK:
                // The week date uses the same locale week rules as periodName, so the date maps
                // back to the folder it came from.
                cal.setWeekDate(intParameter(parameterMap, ScheduleUtils.F_YEAR),
                        intParameter(parameterMap, ScheduleUtils.F_WEEK), cal.getFirstDayOfWeek());
                return cal.getTime();
            case MONTH:
                cal.set(intParameter(parameterMap, ScheduleUtils.F_YEAR),
                        intParameter(parameterMap, ScheduleUtils.F_MONTH) - 1, 1);
                return cal.getTime();
            case YEAR:
                cal.set(intParameter(parameterMap, ScheduleUtils.F_YEAR), Calendar.JANUARY, 1);
                return cal.getTime();
            default:
                String text = stringParameter(parameterMap, ScheduleUtils.F_DAY);
                try {
                    // SimpleDateFormat is lenient by default, so out-of-range fields roll over
                    // rather than fail.
                    return new SimpleDateFormat("yyyy-MM-dd").parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("Frequency: bad date \"" + text + "\".");
                }
        }
    }

    private static String stringParameter(Map map, String name) {
        Object v = map == null ? null : map.get(name);
        // A missing or blank value throws IllegalArgumentException.
        if (v == null || v.toString().trim().length() == 0) {
            throw new IllegalArgumentException("Frequency: missing parameter " + name + ".");
        }
        return v.toString().trim();
    }

    private static int intParameter(Map map, String name) {
        String text = stringParameter(map, name);
        try {
            // The value is parsed as a double and truncated, so "5.0" gives 5.
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Frequency: bad number " + name + "=\"" + text + "\".");
        }
    }

    /**
     * The parameter form (date, or year with week or month) of the saved results.
     */
    public WorkSheet createParameterForm(String taskName, String actionName) {
        WorkSheet sheet = new WorkSheet();
        Calendar cal = Calendar.getInstance();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        switch (type) {
            case WEEK:
                // Each field takes two columns, label at c and widget at c+1. The date fields use
                // columns 0 to 3, and saved parameters start at 4.
                addField(sheet, 0, "Year", yearBox(taskName, actionName), year);
                addField(sheet, 2, "Week", numberBox(ScheduleUtils.F_WEEK, 53),
                        String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)));
                break;
            case MONTH:
                addField(sheet, 0, "Year", yearBox(taskName, actionName), year);
                addField(sheet, 2, "Month", numberBox(ScheduleUtils.F_MONTH, 12),
                        String.valueOf(cal.get(Calendar.MONTH) + 1));
                break;
            case YEAR:
                addField(sheet, 0, "Year", yearBox(taskName, actionName), year);
                break;
            default:
                DateEditor date = new DateEditor(DateEditor.DEFAULT_FORMAT);
                date.setWidgetName(ScheduleUtils.F_DAY);
                addField(sheet, 0, "Date", date, new SimpleDateFormat(DateEditor.DEFAULT_FORMAT).format(cal.getTime()));
        }
        // the parameters of the latest saved run, each a list of its saved values
        ViewScheduleSavedInfo info = latestSavedInfo(ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName));
        // Without saved info the form holds only the date fields.
        String[] names = info == null ? new String[0] : info.getParameterNames();
        for (int i = 0; i < names.length; i++) {
            List values = new ArrayList();
            Object[] saved = info.getParameterValues(names[i]);
            for (int j = 0; j < saved.length; j++) {
                // Null and repeated values are dropped and first-seen order is kept; the first
                // value becomes the default.
                if (saved[j] != null && !values.contains(saved[j])) {
                    values.add(saved[j]);
                }
            }
            Object[] keys = values.toArray();
            ComboBox box = new ComboBox();
            box.setWidgetName(names[i]);
            box.setDictionary(new CustomDictionary(keys, keys));
            addField(sheet, 2 * i + 4, names[i], box, keys.length > 0 ? keys[0] : null);
        }
        return sheet;
    }

    private static void addField(WorkSheet sheet, int column, String label, Widget widget, Object value) {
        sheet.addCellElement(new DefaultCellElement(column, 0, label + ":"));
        DefaultCellElement editor = new DefaultCellElement(column + 1, 0, value);
        editor.setWidget(widget);
        sheet.addCellElement(editor);
    }

    // the years that have saved results in this frequency's folder
    private ComboBox yearBox(String taskName, String actionName) {
        List years = ScheduleUtils.week_task_list_year(taskName, actionName, DIR_NAMES[type]);
        Object[] keys = years.toArray();
        ComboBox box = new ComboBox();
        box.setWidgetName(ScheduleUtils.F_YEAR);
        box.setDictionary(new CustomDictionary(keys, keys));
        return box;
    }

    private static ComboBox numberBox(String name, int max) {
        Object[] keys = new Object[max];
        for (int i = 0; i < max; i++) {
            keys[i] = String.valueOf(i + 1);
        }
        ComboBox box = new ComboBox();
        box.setWidgetName(name);
        box.setDictionary(new CustomDictionary(keys, keys));
        return box;
    }

    // info.xml of the most recently saved period, or null
    private ViewScheduleSavedInfo latestSavedInfo(File actionDirectory) {
        // listFiles gives null when the folder does not exist; the loop condition handles that.
        File[] periods = new File(actionDirectory, DIR_NAMES[type]).listFiles();
        File latest = null;
        for (int i = 0; periods != null && i < periods.length; i++) {
            File f = new File(periods[i], "info.xml");
            // The newest info.xml is chosen by modification time, not by folder name.
            if (f.isFile() && (latest == null || f.lastModified() > latest.lastModified())) {
                latest = f;
            }
        }
        if (latest == null) {
            return null;
        }
        try {
            return (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(latest), new ViewScheduleSavedInfo());
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            type = intAttr(reader, "type", type);
            // An out-of-range type from XML falls back to DAY instead of throwing, so DIR_NAMES
            // stays indexable.
            if (type < DAY || type > YEAR) {
                type = DAY;
            }
            hour = intAttr(reader, "hour", hour);
            minute = intAttr(reader, "minute", minute);
            second = intAttr(reader, "second", second);
            dayOfWeek = intAttr(reader, "dayOfWeek", dayOfWeek);
            dayOfMonth = intAttr(reader, "dayOfMonth", dayOfMonth);
            month = intAttr(reader, "month", month);
            String cron = reader.getAttr("cron");
            // An absent cron attribute keeps the current expression.
            if (cron != null) {
                cronExpression = cron;
            }
        }
    }

    private static int intAttr(XMLableReader reader, String name, int defaultValue) {
        String v = reader.getAttr(name);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            // A value that is not a number keeps the default.
            return defaultValue;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("type", String.valueOf(type))
                .attr("hour", String.valueOf(hour)).attr("minute", String.valueOf(minute))
                .attr("second", String.valueOf(second)).attr("dayOfWeek", String.valueOf(dayOfWeek))
                .attr("dayOfMonth", String.valueOf(dayOfMonth)).attr("month", String.valueOf(month));
        // cron is written only when set, so reading it back leaves it null.
        if (cronExpression != null) {
            writer.attr("cron", cronExpression);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, because every field is a primitive or a String.
        return super.clone();
    }
}
