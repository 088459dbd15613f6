package com.fr.data.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.Compare;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.Group;
import com.fr.report.script.Calculator;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Job 5: conditions, as a template keeps them on a data column, accept or reject the rows of an
 * H2 query as Compare says.
 */
public class ConditionTest {

    /** The values of the column "name" in the rows the column's condition keeps. */
    private static List filter(Condition condition) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after conn.close(), so the
        // DBTableData below still finds the table.
        JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:condtest;DB_CLOSE_DELAY=-1", "sa", "");
        Connection conn = db.createConnection();
        // "if not exists" plus the delete let every call start from the same four rows, whichever
        // test runs first.
        conn.createStatement().execute("create table if not exists staff(name varchar(10), age int, city varchar(10))");
        conn.createStatement().execute("delete from staff");
        // di has a null age, which the tests on empty operands rely on.
        conn.createStatement().execute("insert into staff values ('ann',30,'Rome'),('bob',45,'Oslo'),('cy',22,'Rome'),('di',null,'Lima')");
        conn.close();

        // write and read the column as the template does
        DSColumn column = new DSColumn();
        // The name is in capitals because H2 reports unquoted column names in upper case.
        column.setColumn(TableDataColumn.createColumn("NAME"));
        column.setGroupType(DSColumn.LIST);
        column.setCondition(condition);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("DSColumn");
        column.writeXML(writer);
        writer.end();
        writer.flush();
        writer.close();
        DSColumn read = new DSColumn();
        XMLableReader.createXMLableReader(new StringReader(out.toString("UTF-8"))).readXMLObject(read);
        // Filtering below uses the read copy, so the result also shows that the condition survived
        // the XML.
        assertEquals(condition, read.getCondition());

        // Sorting by name fixes the order of the expected lists.
        DBTableData td = new DBTableData(db, "select name, age, city from staff order by name");
        List names = new ArrayList();
        for (Iterator it = read.dataIterator(td, 0, null, Calculator.createCalculator()); it.hasNext();) {
            names.add(((Group) it.next()).getValue());
        }
        td.release();
        return names;
    }

    @Test
    public void commonAndListConditionsFilterRows() throws Exception {
        assertEquals("[ann, cy]", filter(new CommonCondition("CITY", new Compare(Compare.EQUALS, "Rome"))).toString());
        // GREATER is strict, so ann (30) is left out. di's null age does not pass either.
        assertEquals("[bob]", filter(new CommonCondition("AGE", new Compare(Compare.GREATER, "30"))).toString());
        // a missing age equals only the empty operand
        assertEquals("[di]", filter(new CommonCondition("AGE", new Compare(Compare.EQUALS, ""))).toString());
        assertEquals("[ann, bob, cy]", filter(new CommonCondition("AGE", new Compare(Compare.NOT_EQUAL, ""))).toString());

        // left to right without precedence: (city = Rome OR age >= 45) AND name does not start with "a"
        ListCondition list = new ListCondition();
        list.addJoinCondition(ListCondition.AND, new CommonCondition("CITY", new Compare(Compare.EQUALS, "Rome")));
        list.addJoinCondition(ListCondition.OR, new CommonCondition("AGE", new Compare(Compare.GREATER_OR_EQUAL, new Integer(45))));
        list.addJoinCondition(ListCondition.AND, new ObjectCondition(new Compare(Compare.NOT_BEGIN_WITH, "a")));
        // Rome gives ann and cy, OR age >= 45 adds bob, and AND not "a..." drops ann. With AND
        // binding first, ann would stay.
        assertEquals("[bob, cy]", filter(list).toString());
        // An empty list keeps every row.
        assertEquals("[ann, bob, cy, di]", filter(new ListCondition()).toString());
    }

    @Test
    public void compareOperators() throws Exception {
        assertTrue(new ObjectCondition(new Compare(Compare.LESS, "10")).eval(new Integer(9), null));
        assertFalse(new ObjectCondition(new Compare(Compare.LESS, "10")).eval("9x", null)); // as texts: "9x" > "10"
        // 3,200,000,000,000 ms after the epoch is decades past the operand date.
        assertTrue(new ObjectCondition(new Compare(Compare.GREATER, "2020-01-01")).eval(new Date(1600000000000L * 2), null));
        assertTrue(new ObjectCondition(new Compare(Compare.CONTAINS, "om")).eval("Rome", null));
        assertTrue(new ObjectCondition(new Compare(Compare.END_WITH, "lo")).eval("Oslo", null));
        // A condition with no Compare rejects every value.
        assertFalse(new ObjectCondition().eval("x", null));
        // an operand given as a formula is evaluated
        assertTrue(new ObjectCondition(new Compare(Compare.EQUALS, new Formula("=2*3"))).eval(new Integer(6),
                Calculator.createCalculator()));
    }

    @Test
    public void formulaConditionTestsTheValue() throws Exception {
        assertEquals("[bob]", filter(new FormulaCondition("=$$$ = \"bob\" || AGE > 40")).toString());
        // Without a leading "=" the text still filters as a formula on the row's columns.
        assertEquals("[ann, cy]", filter(new FormulaCondition("CITY = \"Rome\"")).toString());
        // A formula that fails to parse yields false instead of throwing.
        assertFalse(new FormulaCondition("=no_such_function(").eval("x", Calculator.createCalculator()));
    }
}
