/*
 * Answers schedule toolbar requests with HTML parameter selectors read from saved schedule output.
 * The lower-cased op picks a day, week, month or year handler, and each handler resolves a
 * directory beneath the task and action folder given by ScheduleUtils. dealWithParameter reads
 * info.xml in that directory and writes either label and select markup for its parameters, or -1
 * when the file is absent. The week, month and year handlers also write -1 when the date segment
 * built from the request is not a single plain file name. Each handler opens, flushes and closes
 * its own writer.
 */
package com.fr.web.core;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ScheduleDealWith {
    
    /**
     * The private constructor leaves the abstract class usable only through its static methods.
     */
    private ScheduleDealWith() {
    }
    
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String op = req.getParameter("op");
        // A request without op gets no response body.
        if (op == null){
            return;
        }
        // Lower-casing lets mixed-case op values match; any op not listed below, like "schedule",
        // writes nothing.
        op = op.toLowerCase();
        if ("schedule".equals(op)){
            //op为 schedule表示在tree面板上单击了某个任务, 此处不做处理
        } else if("schedule_d_date".equals(op)){
            //schedule_d_date表示在工具栏选择了按天选择, 之后改变了时间
            dateParameter(req, res);
        } else if("schedule_w_listparameter".equals(op)){
            //schedule_w_listparameter表示在工具栏选择了按周选择, 之后改变了年或周
            weekParameter(req, res);
        }else if("schedule_m_listparameter".equals(op)){   
            //schedule_m_listparameter表示在工具栏选择了按月选择, 之后改变了年或月
            monthParameter(req, res);
        }else if("schedule_y_listparameter".equals(op)){   
            //schedule_y_listparameter表示在工具栏选择了按年选择，之后改变了年
            yearParameter(req, res);
        }
    }
    
    /**
     * fdate must follow yyyy-MM-dd. A missing or malformed value makes parse throw, and the
     * exception propagates before any writer is opened.
     */
    private static void dateParameter(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String dateString = WebUtils.getHTTPRequestParameter(req, "fdate");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = sdf.parse(dateString);
        File dir = ScheduleUtils.getSaveDiractoryFromTaskAction(WebUtils.getHTTPRequestParameter(req, "task"), 
                                                WebUtils.getHTTPRequestParameter(req, "action"), 
                                                date);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        dealWithParameter(dir, writer);
        writer.flush();
        writer.close();
    }
    
    private static void weekParameter(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String actionName = WebUtils.getHTTPRequestParameter(req, "action");
        String year = WebUtils.getHTTPRequestParameter(req, "fyear");
        String week = WebUtils.getHTTPRequestParameter(req, "fweek");
        File taskDir = ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName);
        File weekDir = new File(taskDir, "week");
        // The year and week are joined with a hyphen, so fyear 10 and fweek 3 name the folder
        // week/10-3. A missing parameter is appended as the text null.
        String date = new StringBuffer().append(year).append("-").append(week).toString();
        File dateDir = new File(weekDir, date);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The joined name is checked before the directory is read. A week value like ../x yields
        // 10-../x, whose getName differs, so -1 is written instead.
        if (isPlainName(date)) {
            dealWithParameter(dateDir, writer);
        } else {
            writer.println("-1");
        }
        writer.flush();
        writer.close();
    }
    
    private static void monthParameter(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String actionName = WebUtils.getHTTPRequestParameter(req, "action");
        String year = WebUtils.getHTTPRequestParameter(req, "fyear");
        String month = WebUtils.getHTTPRequestParameter(req, "fmonth");
        File taskDir = ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName);
        File monthDir = new File(taskDir, "month");
        
        // The name is built like the week case, so fyear 10 and fmonth 4 select month/10-4.
        String date = new StringBuffer().append(year).append("-").append(month).toString();
        File dateDir = new File(monthDir, date);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        if (isPlainName(date)) {
            dealWithParameter(dateDir, writer);
        } else {
            writer.println("-1");
        }
        writer.flush();
        writer.close();
    }
    
    private static void yearParameter(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String actionName = WebUtils.getHTTPRequestParameter(req, "action");
        String year = WebUtils.getHTTPRequestParameter(req, "fyear");
        File taskDir = ScheduleUtils.createDirectoryFromTaskNameAndActionName(taskName, actionName);
        File yearDir = new File(taskDir, "year");
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // A null or path-like year fails the check and answers -1; otherwise the year alone names
        // the folder under year.
        if (isPlainName(year)) {
            File dateDir = new File(yearDir, year);
            dealWithParameter(dateDir, writer);
        } else {
            writer.println("-1");
        }
        writer.flush();
        writer.close();
    }
    
    /**
     * True only when the name is non-null, has no parent part (it equals its own getName), and is
     * neither "." nor "..". For example, "a/b" has getName "b" and fails; ".." passes the getName
     * test but is excluded explicitly.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.equals(new File(name).getName())
                && !".".equals(name) && !"..".equals(name);
    }
    
    
    /**
     * The markup is collected in a buffer and printed once with println, so the client receives a
     * single line.
     */
    private static void dealWithParameter(File dir,  PrintWriter writer) throws Exception{
        StringBuffer sb = new StringBuffer();
        File fn = new File(dir, "info.xml");
        if (fn.exists()){
            ViewScheduleSavedInfo configuration = new ViewScheduleSavedInfo();
            try {
                // On IOException only the stack trace is printed, and the fresh instance created
                // above is used for the output that follows.
                configuration = (ViewScheduleSavedInfo)BaseXMLUtils.readXMLFile(new FileInputStream(fn), configuration);
            } catch (IOException  e) {
                e.printStackTrace();
            }
            String[] paraNames = configuration.getParameterNames();
            // Each parameter becomes a label followed by a select named after it, with one option
            // per saved value. For example, region with values A and B produces
            // <label>&nbsp;region:</label><select name="region"><option
            // value="A">A</option><option value="B">B</option></select>.
            for (int i = 0; i < paraNames.length; i ++){
                sb.append("<label>&nbsp;");
                sb.append(new StringBuffer().append(paraNames[i]).append(":").toString());
                sb.append("</label>");
                sb.append(new StringBuffer().append("<select name=\"").append(paraNames[i]).append("\">").toString());
                Object[] paraValues = configuration.getParameterValues(paraNames[i]);
                for (int j = 0; j < paraValues.length; j ++){
                    sb.append(new StringBuffer().append("<option value=\"").append(paraValues[j]).append("\">").append(paraValues[j]).append("</option>").toString());
                }
                sb.append("</select>");
            }
            
        }else{
            //不存在
            //-1，让客户端知道这个时间点没有做任务调度，以免下拉框值为空
            sb.append("-1");
        }
        writer.println(sb.toString());
    }
    
}
