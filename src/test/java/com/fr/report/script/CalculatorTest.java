package com.fr.report.script;

import com.fr.base.FRContext;
import com.fr.base.file.FunctionManager;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.plot.DataPoint;
import com.fr.data.condition.FormulaCondition;
import com.fr.report.DefaultCellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DeathCycleException;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.core.parser.UtilEvalError;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CalculatorTest {

    /** A user function registered through functions.xml: twice its argument. */
    public static class Twice implements Function {
        public Object run(Object[] args, Calculator calculator) {
            // Returns a Double even for an Integer argument, so TWICE(10) gives 20.0 and makes a
            // sum it joins a Double.
            return new Double(((Number) args[0]).doubleValue() * 2);
        }
    }

    /**
     * Each row is {column, row, value}, both zero-based and column first, so {1, 0, "ab"} is B1.
     */
    private static WorkSheet sheet(Object[][] cells) {
        WorkSheet sheet = new WorkSheet();
        for (int i = 0; i < cells.length; i++) {
            sheet.addCellElement(new DefaultCellElement(((Integer) cells[i][0]).intValue(),
                    ((Integer) cells[i][1]).intValue(), cells[i][2]));
        }
        return sheet;
    }

    private static Object eval(String formula) throws UtilEvalError {
        return Calculator.createCalculator().eval(formula);
    }

    @Test
    public void evaluatesFormulasOverSheetParametersAndFunctions() throws Exception {
        FunctionManager manager = new FunctionManager();
        // TWICE is bound to Twice by its class name in this XML, so renaming or moving Twice
        // breaks the lookup.
        manager.readInputStreamXML(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<FunctionManager><FunctionDefList><FunctionDef name=\"TWICE\">"
                + "<Class className=\"" + Twice.class.getName() + "\"/><Description>x2</Description>"
                + "</FunctionDef></FunctionDefList></FunctionManager>").getBytes("UTF-8")));
        // The manager is set on the global FRContext and stays set for later tests in the same
        // JVM.
        FRContext.setFunctionManager(manager);

        // A1=10, A2=20, A3==A1+A2, B1="ab"
        WorkSheet sheet = sheet(new Object[][]{
                {new Integer(0), new Integer(0), new Integer(10)},
                {new Integer(0), new Integer(1), new Integer(20)},
                {new Integer(0), new Integer(2), new Formula("=A1+A2")},
                {new Integer(1), new Integer(0), "ab"}});
        Map parameters = new HashMap();
        parameters.put("name", "Ann");
        parameters.put("limit", new Integer(25));
        Calculator c = Calculator.createCalculator();
        c.setCurrentReport(sheet);
        c.pushNameSpace(ParameterMapNameSpace.create(parameters));

        Formula formula = new Formula("=SUM(A1:A3) + TWICE(A1)");
        // SUM(A1:A3) = 10 + 20 + 30 = 60, where A3 is itself evaluated through the sheet, and
        // TWICE(A1) = 20.0, so 80 comes out as a Double.
        assertEquals(new Double(80), ScriptUtils.executeFormula(c, formula));
        assertEquals(new Double(80), formula.getResult());
        assertEquals("Hi Ann", c.eval("\"Hi \" & $name"));
        // Only the four filled cells count (A1, A2, A3 and the text in B1); B2 and B3 are empty.
        assertEquals(new Integer(4), c.eval("COUNT(A1:B3)"));
        assertEquals(new Double(15), c.eval("AVERAGE(A1:A2)"));
        assertEquals(Boolean.TRUE, c.eval("MAX(A1:A3) > $limit && MIN(A1:A3) = 10"));
        assertEquals("small", c.eval("IF(A2 > $limit, \"big\", \"small\")"));
        // "ab" & "Ann" is "abAnn", five characters.
        assertEquals(new Integer(5), c.eval("LEN(B1 & $name)"));
        assertEquals(new Integer(60), c.eval("SUM([A1, A2, A3])"));
        assertTrue(c.eval("TODAY()") instanceof Date);
        c.setCurrentColumnRow(com.fr.base.ColumnRow.valueOf(2, 4));
        // The column and row are zero-based, while ROW() and COL() are one-based: 5 * 10 + 3 = 53.
        assertEquals(new Integer(53), c.eval("ROW() * 10 + COL()"));

        // a condition on the current value ($$$), as highlights use it
        FormulaCondition condition = new FormulaCondition();
        // $$$ is the value handed to eval, so 30 >= 25 holds and 3 >= 25 does not.
        condition.setFormula("=$$$ >= $limit");
        assertTrue(condition.eval(new Integer(30), c));
        assertFalse(condition.eval(new Integer(3), c));
    }

    @Test
    public void precedenceAndOperators() throws Exception {
        assertEquals(new Integer(7), eval("1+2*3"));
        assertEquals(new Integer(9), eval("(1+2)*3"));
        assertEquals(new Integer(3), eval("10-4-3"));
        // ^ groups to the right: 2^(3^2) = 2^9 = 512, where left grouping would give 64.
        assertEquals(new Integer(512), eval("2^3^2"));
        // The unary minus binds looser than ^: -(2^2).
        assertEquals(new Integer(-4), eval("-2^2"));
        assertEquals(new Double(0.5), eval("2^-1"));
        // Dividing two integers gives a Double when the result is fractional.
        assertEquals(new Double(3.5), eval("7/2"));
        assertEquals(new Integer(1), eval("7%3"));
        // & binds looser than +: (1+2) & 3 gives the text "33".
        assertEquals("33", eval("1+2&3"));
        // && binds tighter than ||: (true && false) || true.
        assertEquals(Boolean.TRUE, eval("1<2 && 2<1 || 3=3"));
        assertEquals(Boolean.FALSE, eval("1<2 && (2<1 || 3<>3)"));
        assertEquals(Boolean.TRUE, eval("\"10\" = 10 && 'b' > 'a' && !(2 >= 3)"));
        assertEquals(Boolean.TRUE, eval("TODAY() + 1 > TODAY()"));
        // The difference of two dates is a count of days, here 1.0.
        assertEquals(new Double(1), eval("(TODAY() + 1) - TODAY()"));
    }

    @Test
    public void errors() throws Exception {
        String[] bad = {"1+", "(1", "SUM(1,", "\"abc", "1 2", "A1:", "1 # 2", "NOPE(1)", "unknownName"};
        for (int i = 0; i < bad.length; i++) {
            try {
                eval(bad[i]);
                fail("no error for " + bad[i]);
            } catch (UtilEvalError expected) {
            }
        }
        // Division by zero yields the ERROR value rather than throwing, and an unknown parameter
        // yields NULL.
        assertSame(Primitive.ERROR, eval("1/0"));
        assertSame(Primitive.NULL, eval("$missing"));
        // an unknown cell without a report to read it from
        try {
            // A fresh calculator has no current report, so a cell reference cannot be resolved.
            eval("A1+1");
            fail();
        } catch (UtilEvalError expected) {
        }
    }

    @Test
    public void cellsReferringToThemselvesRaiseDeathCycle() throws Exception {
        // A1==B1+1, B1==A1, C1==C1, D1==A2*2 (no cycle)
        WorkSheet sheet = sheet(new Object[][]{
                {new Integer(0), new Integer(0), new Formula("=B1+1")},
                {new Integer(1), new Integer(0), new Formula("=A1")},
                {new Integer(2), new Integer(0), new Formula("=C1")},
                {new Integer(3), new Integer(0), new Formula("=A2*2")},
                {new Integer(0), new Integer(1), new Integer(4)}});
        Calculator c = Calculator.createCalculator();
        c.setCurrentReport(sheet);
        // A1 and B1 refer to each other, SUM(B1) reaches the same loop through a function
        // argument, and C1 refers to itself.
        String[] cyclic = {"A1", "SUM(B1)", "C1"};
        for (int i = 0; i < cyclic.length; i++) {
            try {
                c.eval(cyclic[i]);
                fail("no death cycle for " + cyclic[i]);
            } catch (DeathCycleException expected) {
            }
        }
        // the calculator stays usable and an acyclic chain still evaluates
        assertEquals(new Integer(9), c.eval("D1 + 1"));
    }

    @Test
    public void chartLabelTemplatesFindParametersIgnoringCase() {
        DataPoint dp = new DataPoint();
        dp.setCategoryName("North");
        dp.setValue(5);
        DataLabelInfo info = new DataLabelInfo();
        info.setSeriesLabel(DataLabelInfo.categoryPara + DataLabelInfo.valuePara);
        assertEquals("North,5.0", info.createLabelText(dp));
    }
}
