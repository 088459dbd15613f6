package com.fr.report.core.cal;

import com.fr.base.ColumnRow;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.util.function.SumFunction;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.DeathCycleException;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.ValueHighlightAction;
import com.fr.report.parameter.Parameter;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Executes templates over an H2 table: groups, lists, summaries, conditions, parents, formulas and
 * highlights.
 */
public class SEExecuteTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the table after this setup closes its connection.
     */
    private static final String URL = "jdbc:h2:mem:setest;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void createTable() throws Exception {
        File home = new File(System.getProperty("buildDir", "target"), "se-home");
        home.mkdirs();
        System.setProperty("fr.home", home.getAbsolutePath());
        // Registers the H2 driver with DriverManager before the first getConnection.
        Class.forName("org.h2.Driver");
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        Statement st = conn.createStatement();
        st.execute("create table sales(id int, region varchar(10), yr int, amount int)");
        // Amounts 10, 20, 30, 5. With the default min of 0 every row passes the query; with min 15
        // only West 20 and East 30 are left.
        st.execute("insert into sales values (1,'East',2020,10),(2,'West',2020,20),(3,'East',2021,30),(4,'North',2021,5)");
        st.close();
        conn.close();
    }

    private static DSColumn column(String name, int groupType) {
        DSColumn ds = new DSColumn();
        ds.setDSName("sales");
        ds.setColumn(TableDataColumn.createColumn(name));
        ds.setGroupType(groupType);
        return ds;
    }

    /**
     * leftParent may be null, which sets no left parent.
     */
    private static CellElement cell(int c, int r, Object value, byte dir, ColumnRow leftParent) {
        DefaultCellElement ce = new DefaultCellElement(c, r, value);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(dir);
        attr.setLeftParentColumnRow(leftParent);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    private static WorkBook book(WorkSheet sheet) {
        WorkBook book = new WorkBook(sheet);
        DBTableData td = new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""),
                "select region, yr, amount from sales where amount > [?min|0?] order by id");
        td.setParameters(new Parameter[]{new Parameter("min", new Integer(0))});
        book.putTableData("sales", td);
        return book;
    }

    /**
     * A1 groups the regions down, B1 lists their amounts (highlighted above 25), B2 sums each
     * group, C3 totals everything. The North row is filtered out by the conditions on A1 (on another column of the row).
     */
    @Test
    public void groupListSumAndHighlight() {
        WorkSheet sheet = new WorkSheet();
        DSColumn region = column("region", DSColumn.GROUP);
        ListCondition both = new ListCondition();
        both.addJoinCondition(ListCondition.AND, new CommonCondition("yr", new Compare(Compare.GREATER, new Integer(2000))));
        // North's amount 5 fails amount > 6, so only East and West form groups.
        both.addJoinCondition(ListCondition.AND, new FormulaCondition("amount > 6 && LEN($$$) > 3"));
        region.setCondition(both);
        sheet.addCellElement(cell(0, 0, region, CellExpandAttr.DIRECTION_TOP_TO_BOTTOM, null));
        CellElement amount = cell(1, 0, column("amount", DSColumn.LIST), CellExpandAttr.DIRECTION_TOP_TO_BOTTOM, null);
        DefaultHighlight high = new DefaultHighlight();
        high.setCondition(new ObjectCondition(new Compare(Compare.GREATER, new Integer(25))));
        high.addHighlightAction(new ValueHighlightAction("HIGH"));
        // East's 30 is above 25 and is shown as "HIGH". The East sum still counts it: 10 + 30 =
        // 40.
        amount.setHighlightGroup(new HighlightGroup(new com.fr.report.highlight.Highlight[]{high}));
        sheet.addCellElement(amount);
        // With A1 as left parent the sum repeats for each region and covers that region's amounts
        // only.
        sheet.addCellElement(cell(1, 1, new Formula("=SUM(B1)"), CellExpandAttr.DIRECTION_NONE, ColumnRow.valueOf(0, 0)));
        // With no parent this sum covers all rows left after the conditions: 10 + 30 + 20 = 60.
        sheet.addCellElement(cell(2, 2, new Formula("=SUM(B1)"), CellExpandAttr.DIRECTION_NONE, null));
        // The height of template row 1 follows the East sum row down to row 2.
        sheet.setRowHeight(1, 33);

        WorkBook result = (WorkBook) book(sheet).execute(new HashMap());
        Report r = result.getReport(0);
        Assert.assertEquals("East", r.getCellValue(0, 0));
        Assert.assertEquals(10, ((Number) r.getCellValue(1, 0)).intValue());
        Assert.assertEquals("HIGH", r.getCellValue(1, 1));
        Assert.assertEquals(40, number(r.getCellValue(1, 2)), 0);
        Assert.assertEquals(33, r.getRowHeight(2));
        Assert.assertEquals("West", r.getCellValue(0, 3));
        Assert.assertEquals(20, ((Number) r.getCellValue(1, 3)).intValue());
        Assert.assertEquals(20, number(r.getCellValue(1, 4)), 0);
        Assert.assertEquals(60, number(r.getCellValue(2, 5)), 0);
        // East's two rows and sum, West's row and sum, then the total: 6 rows.
        Assert.assertEquals(6, r.getRowCount());
        // the template is left as it was
        Assert.assertTrue(sheet.getCellValue(0, 0) instanceof DSColumn);
    }

    /**
     * A cross table with the query's parameter: years expand right over the total column, regions
     * down, each cross cell sums its region and year, a row formula sums its row; a formula that
     * refers to itself through another is a death cycle.
     */
    @Test
    public void crossTableParameterAndCycle() {
        WorkSheet sheet = new WorkSheet();
        DSColumn total = column("amount", DSColumn.SUMMARY);
        total.setFunction(new SumFunction());
        sheet.addCellElement(cell(0, 0, total, CellExpandAttr.DIRECTION_NONE, null));
        // Years expand rightward from B1, so "Total" moves from column 2 to column 3.
        sheet.addCellElement(cell(1, 0, column("yr", DSColumn.GROUP), CellExpandAttr.DIRECTION_LEFT_TO_RIGHT, null));
        sheet.addCellElement(cell(2, 0, "Total", CellExpandAttr.DIRECTION_NONE, null));
        sheet.addCellElement(cell(0, 1, column("region", DSColumn.GROUP), CellExpandAttr.DIRECTION_TOP_TO_BOTTOM, null));
        DSColumn sum = column("amount", DSColumn.SUMMARY);
        sum.setFunction(new SumFunction());
        sheet.addCellElement(cell(1, 1, sum, CellExpandAttr.DIRECTION_NONE, null));
        sheet.addCellElement(cell(2, 1, new Formula("=SUM(B2)"), CellExpandAttr.DIRECTION_NONE, null));
        Map parameters = new HashMap();
        // With min 15 only West/2020/20 and East/2021/30 remain. The grand total is 50, and West
        // comes first by id.
        parameters.put("min", new Integer(15));
        Report r = ((WorkBook) book(sheet).execute(parameters)).getReport(0);
        Assert.assertEquals(50, number(r.getCellValue(0, 0)), 0);
        Assert.assertEquals(2020, number(r.getCellValue(1, 0)), 0);
        Assert.assertEquals(2021, number(r.getCellValue(2, 0)), 0);
        Assert.assertEquals("Total", r.getCellValue(3, 0));
        Assert.assertEquals("West", r.getCellValue(0, 1));
        Assert.assertEquals("East", r.getCellValue(0, 2));
        Assert.assertEquals(20, number(r.getCellValue(1, 1)), 0);
        // A region-year pair with no rows sums to 0.
        Assert.assertEquals(0, number(r.getCellValue(2, 1)), 0);
        Assert.assertEquals(30, number(r.getCellValue(2, 2)), 0);
        Assert.assertEquals(20, number(r.getCellValue(3, 1)), 0);
        Assert.assertEquals(30, number(r.getCellValue(3, 2)), 0);
        Assert.assertEquals(4, r.getColumnCount());
        Assert.assertEquals(3, r.getRowCount());

        // E5 and F5 each refer to the other, so execution must throw DeathCycleException.
        sheet.addCellElement(cell(4, 4, new Formula("=F5+1"), CellExpandAttr.DIRECTION_NONE, null));
        sheet.addCellElement(cell(5, 4, new Formula("=E5+1"), CellExpandAttr.DIRECTION_NONE, null));
        try {
            book(sheet).execute(parameters);
            Assert.fail("cycle not found");
        } catch (DeathCycleException e) {
            // expected
        }
    }

    /**
     * Formula cells hold their value as a result. Any other value must be a Number, or the cast
     * fails.
     */
    private static double number(Object value) {
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        return ((Number) value).doubleValue();
    }
}
