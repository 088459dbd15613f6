package com.fr.report.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.core.db.dml.Table;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.FormException;
import com.fr.report.core.WriteSheet;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.InsertConfig;
import com.fr.report.write.config.UpdateConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * Submitting an executed write sheet: which cells make a record, unchanged cells, the named
 * datasource, and rows appended or deleted in a block.
 */
public class WriteSubmitterTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections; each helper opens
     * and closes its own connection, so without it the tables would vanish.
     */
    private static final String URL = "jdbc:h2:mem:write10unit;DB_CLOSE_DELAY=-1";

    @Before
    public void tables() throws Exception {
        System.setProperty("fr.home", new File(System.getProperty("java.io.tmpdir"), "write10-unit").getAbsolutePath());
        // The tables are dropped and refilled before every test, so each test starts from the same
        // three employees.
        sql("drop table if exists emp");
        sql("drop table if exists roster");
        sql("create table emp(dept varchar(5), name varchar(10) primary key, age int)");
        sql("create table roster(dept varchar(5), name varchar(10))");
        sql("insert into emp values ('A','Ann',30),('A','Al',31),('B','Bob',40)");
    }

    private static void sql(String sql) throws Exception {
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        Statement st = conn.createStatement();
        st.execute(sql);
        st.close();
        conn.close();
    }

    private static String query(String sql) throws Exception {
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        ResultSet rs = conn.createStatement().executeQuery(sql);
        StringBuffer sb = new StringBuffer();
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // Columns are joined with ":" and rows with a space, giving for example "A:Ann
                // A:Al B:Bob".
                sb.append(i > 1 ? ":" : sb.length() > 0 ? " " : "").append(rs.getString(i));
            }
        }
        conn.close();
        return sb.toString();
    }

    /**
     * Every data column sits in the second row and expands downwards; the left parent makes a cell
     * expand once for each value of its parent.
     */
    private static DefaultCellElement column(int c, String name, int groupType, ColumnRow leftParent) {
        DSColumn ds = new DSColumn();
        ds.setDSName("emp");
        ds.setColumn(TableDataColumn.createColumn(name));
        ds.setGroupType(groupType);
        DefaultCellElement ce = new DefaultCellElement(c, 1, ds);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(CellExpandAttr.DIRECTION_TOP_TO_BOTTOM);
        attr.setLeftParentColumnRow(leftParent);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    /** A2 groups the departments, B2 lists their names (with an editor), C2 the ages. */
    private static WorkBook book(ReportWriteAttr attr) {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultCellElement(0, 0, "Dept"));
        sheet.addCellElement(column(0, "dept", DSColumn.GROUP, null));
        // B2 follows A2 and C2 follows B2, so each age stays on the row of its name and each name
        // under its department.
        DefaultCellElement name = column(1, "name", DSColumn.LIST, ColumnRow.valueOf(0, 1));
        name.setWidget(new ComboBox());
        sheet.addCellElement(name);
        sheet.addCellElement(column(2, "age", DSColumn.LIST, ColumnRow.valueOf(1, 1)));
        sheet.setReportWriteAttr(attr);
        WorkBook book = new WorkBook(sheet);
        book.putTableData("emp", new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""),
                "select dept, name, age from emp order by dept, name desc"));
        return book;
    }

    private static WorkBook executed(ReportWriteAttr attr) {
        return (WorkBook) book(attr).execute4Write(new HashMap());
    }

    private static void edit(WorkBook shown, int column, int row, Object value) {
        CellElement ce = shown.getReport(0).getCellElement(column, row);
        // The old value is stored as ORIGINAL before the new one is set; this is how the edit is
        // recorded on the cell.
        ce.setAttribute(CellElementAttribute.ORIGINAL, ce.getValue());
        ce.setValue(value);
    }

    @Test
    public void groupCellsGoToEachRecordOfTheirGroup() throws Exception {
        ReportWriteAttr attr = new ReportWriteAttr();
        InsertConfig insert = new InsertConfig();
        insert.setTable(new Table("ROSTER"));
        // A2 is a group cell shown once per department, yet its value goes into every record below
        // it; Ann and Al both get "A".
        insert.addColumnConfig(new ColumnConfig("DEPT", ColumnRow.valueOf(0, 1), false, false));
        insert.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf(1, 1), false, false));
        attr.addDMLConfig(insert);
        WorkBook shown = executed(attr);
        assertTrue(shown.getReport(0) instanceof WriteSheet);
        // One record is inserted for each of the three name rows.
        assertEquals(3, shown.submit());
        assertEquals("A:Ann A:Al B:Bob", query("select dept, name from roster"));
    }

    @Test
    public void unchangedCellsAreSkippedAndTheNamedDatasourceIsUsed() throws Exception {
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.setDsName("hr");
        UpdateConfig update = new UpdateConfig();
        update.setTable(new Table("EMP"));
        update.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf(1, 1), true, false));
        update.addColumnConfig(new ColumnConfig("AGE", ColumnRow.valueOf(2, 1), false, true));
        attr.addDMLConfig(update);

        WorkBook shown = executed(attr);
        try {
            // The sheet is set to write through a datasource named "hr", which does not exist yet;
            // the book's own connection is not used in its place.
            shown.submit();
            fail("no datasource named hr yet");
        } catch (FormException e) {
            assertEquals("No database connection named hr", e.getMessage());
        }
        // The connection is registered on the global datasource manager and stays there for later
        // tests.
        FRContext.getDatasourceManager().putConnection("hr", new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""));
        // rows: Ann (A), Al (A), Bob (B); Ann's age is edited, Bob's changed meanwhile in the database
        edit(shown, 2, 1, new Integer(35));
        // Bob's age changes in the database after the sheet was executed; because Bob's cells are
        // not edited, submitting leaves 99 in place.
        sql("update emp set age = 99 where name = 'Bob'");
        shown.submit();
        assertEquals("Al:31 Ann:35 Bob:99", query("select name, age from emp order by name"));
    }

    @Test
    public void appendBeforeABlockAndDeleteRows() throws Exception {
        ReportWriteAttr attr = new ReportWriteAttr();
        UpdateConfig update = new UpdateConfig();
        update.setTable(new Table("EMP"));
        update.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf(1, 1), true, false));
        update.addColumnConfig(new ColumnConfig("DEPT", ColumnRow.valueOf(0, 1), false, false));
        update.addColumnConfig(new ColumnConfig("AGE", ColumnRow.valueOf(2, 1), false, false));
        attr.addDMLConfig(update);
        WorkBook shown = executed(attr);
        WriteSheet sheet = (WriteSheet) shown.getReport(0);

        // two copies of the block of rows 2-3 (Ann, Al) before it: the copies' editors are empty
        ColumnRow at = sheet.appendData(ColumnRow.valueOf(1, 1), ColumnRow.valueOf(2, 2), true, 2);
        assertEquals(ColumnRow.valueOf(1, 1), at);
        assertEquals(8, sheet.getRowCount());
        assertEquals(null, sheet.getCellValue(1, 1));
        assertEquals(null, sheet.getCellValue(1, 4));
        assertEquals("Ann", sheet.getCellValue(1, 5));
        assertTrue(sheet.isAppendedRow(4) && !sheet.isAppendedRow(5));
        // Row 4 (zero-based) starts the second copy, which was copied from row 1.
        assertEquals(1, sheet.getRowOrigin(3));

        // an appended row deleted again writes nothing; a deleted record is deleted by its key
        sheet.simpleDeleteData(ColumnRow.valueOf(1, 2));
        // Al is deleted and then restored, so his record stays; Bob's row is then deleted by its
        // key.
        sheet.deleteData(ColumnRow.valueOf(1, 6), ColumnRow.valueOf(2, 6));
        sheet.unDeleteData(ColumnRow.valueOf(1, 6));
        sheet.simpleDeleteData(ColumnRow.valueOf(1, 7));
        edit(shown, 2, 5, new Integer(36));
        shown.submit();
        // The empty appended rows add no records, as the expected table shows.
        assertEquals("A:Al:31 A:Ann:36", query("select dept, name, age from emp order by name"));
        try {
            // Row 50 is zero-based, so the message names B51.
            sheet.simpleDeleteData(ColumnRow.valueOf(1, 50));
            fail("no row 51");
        } catch (FormException e) {
            assertTrue(e.getMessage().indexOf("B51") >= 0);
        }
    }
}
