/*
 * Runs one scheduled report export: on each fire it expands the stored reportlet parameters into
 * one map per combination of table-column rows, evaluates formula values against the fire time,
 * executes the report once per map and writes the chosen formats into a save directory. It then
 * records which file came from which parameter map in info.xml and, if a recipient is set, mails
 * the xls, pdf and doc files. The mail settings are read once, when the action is constructed.
 * readXML and writeXML store the action name and its ReportletInfo.
 */
package com.fr.web.schedule;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.MailHelper;
import com.fr.base.core.DateUtils;
import com.fr.base.core.util.ListMap;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.TableColumn;
import com.fr.report.ReportTemplate;
import com.fr.report.ReportWebAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.web.EmailManager;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.core.WebUtils;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;

/**
 * The schedule Action.
 */
public class ViewReportScheduleAction extends AbstractScheduleAction {
    private static final long serialVersionUID = -8348110946977348786L;

    // mail properties
    private String fromAddress = null;
    /**
     * These mail settings keep their null values when the config has no web attributes or no email
     * manager.
     */
    private String mailHost = null;
    private String user = null;
    private String password = null;

    /**
     * main Constructor！
     */
    public ViewReportScheduleAction() {
        ReportWebAttr reportWebAttr = FRContext.getConfigManager().getReportWebAttr();
        if (reportWebAttr != null) {
            EmailManager emailManager = reportWebAttr.getEmailManager();
            if (emailManager != null) {
                // The sender address and the login user are both taken from getUser, so mail is
                // sent from the login account.
                this.fromAddress = emailManager.getUser();
                this.mailHost = emailManager.getMailHost();
                this.user = emailManager.getUser();
                this.password = emailManager.getPassword();
            }
        }
    }

    /**
     * read from XML.
     *
     * @param reader the XML reader
     */
    public void readXML(XMLableReader reader) {
        // Called once per child node while parsing; only the Action and ReportletInfo tags are
        // handled, and any other tag is ignored.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Action".equals(tag)) {
                String name = null;
                if ((name = reader.getAttr("name")) != null) {
                    setName(name);
                }
            } else if ("ReportletInfo".equals(tag)) {
                ReportletInfo info = new ReportletInfo();
                reader.readXMLObject(info);
                setReportletInfo(info);
            }
        }
    }

    /**
     * write xml file.
     *
     * @param writer a xml writer.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The output matches what readXML reads back: an Action tag with the name, followed by the
        // reportlet info when one is set.
        writer.startTAG("Action").attr("name", this.getName()).end();
        ReportletInfo info = this.getReportletInfo();
        if (info != null) {
            info.writeXML(writer);
        }
    }

    public void execute(ScheduleExecutionContext context) throws ScheduleExecutionException {
        // The scheduled fire time, not the current time, drives both the save directory and the
        // value bound to $date in formulas.
        Date fireTime = context.getScheduledFireTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(fireTime.getTime());

        // The task name comes from the job map and is used to build the save directory.
        String taskName = (String) context.getJobMap().get("TaskName");
        /** reportletInfo. */
        ReportletInfo reportletInfo = this.getReportletInfo();
        /** reportlet path. */
        String reportletPath = reportletInfo.getReporletPath();
        // A reportlet without a path is skipped silently: nothing is exported or mailed.
        if (reportletPath == null) {
            return;
        }
        // Collects only the xls, pdf and doc files, which are later sent as mail attachments; the
        // cpt file is never attached.
        List attachList = new ArrayList();
        try {
            // check the reportlet is exist.
            if (WebUtils.initReportletFromPath(reportletPath) == null) {
                // A missing reportlet only logs a warning here; the run stops later, when no
                // template can be built from the path.
                FRContext.getLogger().log(Level.WARNING, "Not found reportlet: " + reportletPath);
            }

            // Each entry is one parameter map; each map yields one execution of the report and one
            // set of export files.
            List reportParaList = replaceTableColumnParameter(reportletInfo.getParametersToArray());

            for (int i = 0; i < reportParaList.size(); i++) {
                // Formulas are evaluated in place before any export, so every map holds plain
                // values when it is passed to the template.
                dealWithFormula((Map) reportParaList.get(i), cal);
            }
            File saveDirectory = null;
            // 判断要保存到的路径是不是为空
            if ((reportletInfo.getSaveAsPath() == null) || (reportletInfo.getSaveAsPath().trim().equals(""))) {
                // default directory
                saveDirectory = ScheduleUtils.getSaveDiractoryFromTaskAction(taskName, this.getName(), fireTime);
            } else {
                // from setted
                File saveAsDir = new File(reportletInfo.getSaveAsPath());
                // get the save directory.
                saveDirectory = ScheduleUtils.getSaveDirectory(saveAsDir, taskName, getName(), fireTime);
            }
            //记录导出结果与导出文件之间的对应关系
            ViewScheduleSavedInfo info = new ViewScheduleSavedInfo();
            for (int i = 0; i < reportParaList.size(); i++) {
                // Each pass executes the report with one parameter map and writes every selected
                // format for that map.
                Map reportPara = (Map) reportParaList.get(i);
                FRContext.getLogger().log(Level.WARNING,
                        Inter.getLocText("Not_Found_Reportlet") + ": " + reportletPath);
                // transform reportlet to report template.
                ReportTemplate template = null;
                try {
                    // The request wrapper only answers parameter lookups from this map.
                    template = WebUtils.reportlet2ReportTemplate(reportletPath, new ScheduleReportletRequestImpl(
                            reportPara));
                } catch (ReportletException re) {
                    FRContext.getLogger().log(Level.WARNING,
                            Inter.getLocText("Not_Found_Reportlet") + ": " + reportletPath);
                }
                if (template == null) {
                    // If any map fails to produce a template, the whole run ends here, so info.xml
                    // is not written and no mail is sent.
                    return;
                }
                // execute the template with request parameters.
                template = template.execute(reportPara);

                String tempName = reportletInfo.getReporletPath();
                // Takes the name between the last slash and the last dot; for example
                // "/demo/sales.cpt" gives "sales".
                String fileNamePerfix = tempName.substring(tempName.lastIndexOf("/") + 1, tempName.lastIndexOf("."));
                if (reportletInfo.isConvertToCpt()) {
                    //生成模板文件名
                    String templateFileName = fileNamePerfix + DateUtils.getDate2AllIncludeSSS(new Date()) + ".cpt";
                    // Waits 10 ms and builds a new timestamp until the name is not already
                    // recorded in info, so no file overwrites another from this run.
                    while (info.containTemplateFileName(templateFileName)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                        templateFileName = fileNamePerfix + DateUtils.getDate2AllIncludeSSS(new Date()) + ".cpt";
                    }
                    // Records the name against this parameter map before writing, so later loops
                    // see it as taken.
                    info.addMapTemplateFileName(reportPara, templateFileName);
                    OutputStream cptFos = new FileOutputStream(new File(saveDirectory, templateFileName));
                    TemplateExporter exporter = new TemplateExporter();
                    exporter.export(cptFos, template);
                    cptFos.flush();
                    cptFos.close();
                }
                if (reportletInfo.isConvertToExcel()) {
                    // Same naming and retry scheme as the cpt file, with an .xls extension.
                    String excelFileName = fileNamePerfix + DateUtils.getDate2AllIncludeSSS(new Date()) + ".xls";
                    while (info.containTemplateFileName(excelFileName)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                        excelFileName = fileNamePerfix + DateUtils.getDate2AllIncludeSSS(new Date()) + ".xls";
                    }
                    info.addMapTemplateFileName(reportPara, excelFileName);
                    OutputStream excelFos = new FileOutputStream(new File(saveDirectory, excelFileName));
                    ExcelExporter exporter = new ExcelExporter();
                    exporter.export(excelFos, template);
                    excelFos.flush();
                    excelFos.close();
                    // The Excel file is also attached to the mail.
                    attachList.add(new File(saveDirectory, excelFileName));
                }
                if (reportletInfo.isConvertToPdf()) {
                    // Same naming and retry scheme, with a .pdf extension; the file is attached to
                    // the mail.
                    String pdfFileName = fileNamePerfix + DateUtils.getDate2AllIncludeSSS(new Date()) + ".pdf";
                    while (info.containTemplateFileName(pdfFileName)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                        pdfFileName = fileNamePerfix + DateUtils.getDate2AllIncludeSSS(new Date()) + ".pdf";
                    }
                    info.addMapTemplateFileName(reportPara, pdfFileName);
                    OutputStream pdfFos = new FileOutputStream(new File(saveDirectory, pdfFileName));
                    PDFExporter exporter = new PDFExporter();
                    exporter.export(pdfFos, template);
                    pdfFos.flush();
                    pdfFos.close();
                    attachList.add(new File(saveDirectory, pdfFileName));
                }
                if (reportletInfo.isConvertToWord()) {
                    // Same naming and retry scheme, with a .doc extension; the file is attached to
                    // the mail.
                    String wordFileName = fileNamePerfix + DateUtils.getDate2AllIncludeSSS(new Date()) + ".doc";
                    while (info.containTemplateFileName(wordFileName)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                        wordFileName = fileNamePerfix + DateUtils.getDate2AllIncludeSSS(new Date()) + ".doc";
                    }
                    info.addMapTemplateFileName(reportPara, wordFileName);
                    OutputStream wordFos = new FileOutputStream(new File(saveDirectory, wordFileName));
                    WordExporter exporter = new WordExporter();
                    exporter.export(wordFos, template);
                    wordFos.flush();
                    wordFos.close();
                    attachList.add(new File(saveDirectory, wordFileName));
                }
            }
            // Written after all maps are exported, so it lists every file produced in this run.
            BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(saveDirectory, "info.xml")), info);
        } catch (Exception e) {
            // Any export or I/O failure is logged and ends the run before the mail step.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return;
        }

        // E-mail is sent out.
        if ((reportletInfo.getMailToAdd() != null) && !((reportletInfo.getMailToAdd().trim().equals("")))) {
            try {
                // The SMTP host and login are set just before each send, using the values read in
                // the constructor.
                MailHelper.setSMTPHost(this.mailHost, this.user, this.password);
                File[] attachment = (File[]) (attachList.toArray(new File[attachList.size()]));
                // Sends the attachments with the action's name and an empty string as the
                // remaining text arguments.
                MailHelper.send(reportletInfo.getMailToAdd(), reportletInfo.getMailCccAddress(),
                        reportletInfo.getMailBccAddress(), this.fromAddress, this.getName(), "", attachment);
            } catch (MessagingException e) {
                // Mail failures are only logged, because the exported files are already on disk.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * 通过这个Methond，我们可以把对于表格的参数放到一个List里面，也就是针对于从一个表字段的参数放入一个表格里面
     * 如果这个表格的数据只有一条数据的话那么这个表格就只有一行
     *
     * @param array Parameter array
     * @return parameter map list of the report
     */
    private List replaceTableColumnParameter(Parameter[] array) {

        // Plain parameters go into one map by name; table-column parameters are grouped by the
        // name of their table data.
        Map normalParams = new ListMap();
        Map tableColumnParams = new ListMap();
        for (int i = 0; i < array.length; i++) {
            Parameter para = array[i];
            Object value = para.getValue();
            //把参数分两种，一种是基本TableColumn（类型）
            if (value instanceof TableColumn) {
                TableColumn tc = (TableColumn) value;
                // Parameters bound to columns of the same table data share one list, so their
                // values are always taken from the same row.
                if (tableColumnParams.containsKey(tc.getTableDataName())) {
                    ((List) (tableColumnParams.get(tc.getTableDataName()))).add(para);
                } else {
                    List paraList = new ArrayList();
                    tableColumnParams.put(tc.getTableDataName(), paraList);
                    paraList.add(para);
                }
            } else {
                normalParams.put(array[i].getName(), array[i].getValue());
            }
        }
        List pushInParameterList = new ArrayList();
        //设置基本类型
        pushInParameterList.add(normalParams);

        DatasourceManager dm = FRContext.getDatasourceManager();
        //通过迭代器迭代其中的表数据
        for (Iterator it = tableColumnParams.keySet().iterator(); it.hasNext(); ) {


            try {
                String datasourceName = (String) it.next();
                // Copies the maps built so far, then rebuilds the list as the cross product of
                // those maps with this source's rows. For example, one base map with sources of 3
                // and 2 rows gives 3 maps, then 6.
                List oldList = new ArrayList(pushInParameterList);
                pushInParameterList.clear();
                // A cloned table data is read, so row access here does not share state with other
                // users of the data source.
                TableData tableData = DataUtils.getClonedTableData(dm, datasourceName);

                // A source with zero rows leaves the list empty, and then the report is not
                // exported at all.
                for (int i = 0; i < tableData.getRowCount(); i++) {
                    Map paraMapTmp = new ListMap();
                    List parameterList = (List) (tableColumnParams.get(datasourceName));
                    for (int k = 0; k < parameterList.size(); k++) {
                        Parameter para = (Parameter) parameterList.get(k);
                        // Each parameter reads its row value from the column index stored in its
                        // TableColumn.
                        int pos = ((TableColumn) para.getValue()).getColumnIndex();
                        paraMapTmp.put(para.getName(), tableData.getValueAt(i, pos));
                    }
                    // each row gets its own copy of every earlier parameter map
                    for (int k = 0; k < oldList.size(); k++) {
                        Map map = new ListMap();
                        map.putAll((Map) oldList.get(k));
                        // Row values are put last, so they replace a same-named plain parameter.
                        map.putAll(paraMapTmp);
                        pushInParameterList.add(map);
                    }
                }
                try {
                    // Release failures are logged separately so that the rows already built are
                    // kept.
                    tableData.release();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Returns at least one map unless a table data source had no rows or failed after the list
        // was cleared.
        return pushInParameterList;
    }

    /**
     * Evaluates the formula values of the parameter map in place, with $date bound to the given time.
     */
    private void dealWithFormula(Map parameterMap, Calendar cal) {
        if (parameterMap == null) {
            return;
        }
        // One calculator serves every formula in the map and is released at the end.
        Calculator c = Calculator.createCalculator();
        // calculate the formula
        for (Object key : parameterMap.keySet()) {
            Object v = parameterMap.get(key);
            if (v instanceof Formula) {
                Formula f = (Formula) v;
                try {
                    // Bind the system objects.
                    c.set("$date", cal.getTime());
                    String formula = f.getContent();
                    if (formula.startsWith("=")) {
                        // A leading "=" is stripped before evaluation; for example "=$date" is
                        // evaluated as "$date".
                        formula = formula.substring(1);
                    }
                    // The formula is replaced by its result under the same key; a formula that
                    // fails keeps its Formula object and only logs.
                    parameterMap.put(key, c.eval(formula));
                } catch (Exception e) {
                	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        c.release();
    }
    
    /**
     * get reportlet request implementation
     */
    class ScheduleReportletRequestImpl implements ReportletRequest {

        /**
         * Holds the parameter map of one report execution; the wrapper does not copy it.
         */
        private Map parameterMap = null;

        public ScheduleReportletRequestImpl(Map parameterMap) {
            this.parameterMap = parameterMap;
        }

        public Object getParameter(String name) {
            // Returns whatever the map holds for the name, so names absent from the map give no
            // value.
            return parameterMap.get(name);
        }

    }
}
