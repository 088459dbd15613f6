package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.parameter.Parameter;
import org.junit.Assert;
import org.junit.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Env lists a stored template's parameters and executes it with a parameter map; a sub-report
 * cell runs its linked template with the parameter it passes.
 */
public class TemplateParameterTest {

    @Test
    public void parametersAndExecute() throws Exception {
        // Falls back to "target" when no buildDir property is set.
        File home = new File(System.getProperty("buildDir", "target"), "param-env");
        new File(home, "reportlets").mkdirs();
        System.setProperty("fr.home", home.getAbsolutePath());
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database until the JVM exits instead of
        // dropping it when its last connection closes.
        String url = "jdbc:h2:mem:params;DB_CLOSE_DELAY=-1";
        Class.forName("org.h2.Driver");
        Connection conn = DriverManager.getConnection(url, "sa", "");
        // With limit 4 only 5 and 9 qualify; the default 0 would list all three.
        conn.createStatement().execute("create table t(n int); insert into t values (1),(5),(9)");
        Env env = new LocalEnv(home.getAbsolutePath());
        FRContext.setCurrentEnv(env);

        // sub.cpt lists the n above $limit, its parameter of the query
        WorkSheet sub = new WorkSheet();
        DSColumn ds = new DSColumn();
        ds.setDSName("t");
        ds.setColumn(TableDataColumn.createColumn("n"));
        ds.setGroupType(DSColumn.LIST);
        DefaultCellElement list = new DefaultCellElement(0, 0, ds);
        list.setCellExpandAttr(new com.fr.report.cellElement.CellExpandAttr());
        list.getCellExpandAttr().setDirection(com.fr.report.cellElement.CellExpandAttr.DIRECTION_TOP_TO_BOTTOM);
        sub.addCellElement(list);
        DBTableData td = new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", url, "sa", ""),
                "select n from t where n > [?limit|0?] order by n");
        td.setParameters(new Parameter[]{new Parameter("limit", new Integer(0))});
        sub.putTableData("t", td);
        env.writeTemplate(new WorkBook(sub), "sub.cpt");

        // main.cpt declares $title, shows it and embeds sub.cpt with limit = 4
        WorkSheet main = new WorkSheet();
        main.addCellElement(new DefaultCellElement(0, 0, new Formula("=$title")));
        SubReport subReport = new SubReport();
        subReport.setTemplatePath("sub.cpt");
        // The passed formula evaluates to 4, which filters out 1.
        subReport.addParameter(new Parameter("limit", new Formula("=2*2")));
        main.addCellElement(new DefaultCellElement(0, 1, subReport));
        WorkBook book = new WorkBook(main);
        ReportParameterAttr attr = new ReportParameterAttr();
        // "none" is used whenever the map has no title (checked at the end).
        attr.addParameter(new Parameter("title", "none"));
        book.setReportParameterAttr(attr);
        env.writeTemplate(book, "main.cpt");

        Parameter[] subParameters = env.getTemplateParameters(env.readTemplate("sub.cpt"));
        Assert.assertEquals(1, subParameters.length);
        Assert.assertEquals("limit", subParameters[0].getName());
        ReportTemplate tpl = env.readTemplate("main.cpt");
        Parameter[] parameters = env.getTemplateParameters(tpl);
        Assert.assertEquals("title", parameters[0].getName());
        Assert.assertEquals("none", parameters[0].getValue());

        Map map = new HashMap();
        map.put("title", "Sales");
        // A value in the map overrides the declared default.
        Report result = ((WorkBook) env.executeTemplate(tpl, map)).getReport(0);
        Assert.assertEquals("Sales", ((Formula) result.getCellValue(0, 0)).getResult());
        Report subResult = ((WorkBook) ((SubReport) result.getCellValue(0, 1)).getExecutedReport()).getReport(0);
        Assert.assertEquals(new Integer(5), subResult.getCellValue(0, 0));
        Assert.assertEquals(new Integer(9), subResult.getCellValue(0, 1));
        // Only two rows expand, so row 2 holds nothing.
        Assert.assertNull(subResult.getCellValue(0, 2));
        // a declared parameter missing from the map takes its default
        result = ((WorkBook) env.executeTemplate(tpl, new HashMap())).getReport(0);
        Assert.assertEquals("none", ((Formula) result.getCellValue(0, 0)).getResult());
        conn.close();
    }
}
