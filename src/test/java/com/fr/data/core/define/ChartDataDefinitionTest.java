package com.fr.data.core.define;

import com.fr.chart.Chart;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartPainter;
import com.fr.chart.Title;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.DataSeries;
import com.fr.data.ChartData;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.NoneFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.DefaultCellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Chart data worked out from table data and from report cells, as a computed chart collection
 * hands it to its plots.
 */
public class ChartDataDefinitionTest {

    /**
     * East/A appears twice (10 and 5), so summing and taking a single value give different
     * results. West has no A and North has no B.
     */
    private static final Object[][] ROWS = {{"East", "A", 10}, {"East", "A", 5}, {"West", "B", 7},
            {"East", "B", 3}, {"North", "A", 4}};

    /** The series of the shown chart as "name: v1 v2 ..." over its data points. */
    private static String series(ChartCollection cc, int index) {
        ChartPainter painter = cc.createChartPainter(Calculator.createCalculator());
        PlotGlyph plot = painter.getGlyph(0).getPlotGlyph();
        DataSeries s = plot.getSeries(index);
        StringBuffer sb = new StringBuffer(s.getSeriesName()).append(':');
        for (int m = 0; m < s.getDataPointCount(); m++) {
            sb.append(' ').append(s.getDataPoint(m).getCategoryName()).append('=').append(s.getDataPoint(m).getValue());
        }
        return sb.toString();
    }

    private static ChartCollection collection(FilterDefinition definition) {
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(new Bar2DPlot()));
        cc.setFilterDefinition(definition);
        return cc;
    }

    @Test
    public void seriesColumnFromDatabaseSummedOrTakenAsTheyAre() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:chartdata;DB_CLOSE_DELAY=-1", "sa", "");
        conn.createStatement().execute("create table sales(region varchar(10), product varchar(10), amount int)");
        for (int i = 0; i < ROWS.length; i++) {
            conn.createStatement().execute("insert into sales values('" + ROWS[i][0] + "','" + ROWS[i][1] + "'," + ROWS[i][2] + ")");
        }
        OneValueCDDefinition def = new OneValueCDDefinition();
        // The URL has no delay flag. It still reaches the same named in-memory database because
        // conn stays open until the end of the test.
        def.setTableData(new DBTableData("org.h2.Driver", "jdbc:h2:mem:chartdata", "sa", "", "select * from sales"));
        // H2 gives the column names in capitals
        def.setCategoryName("region");
        def.setSeriesColumnName("product");
        def.setValueColumnName("amount");
        def.setDataFunction(new SumFunction());
        ChartCollection cc = collection(def);
        // East A is 10 + 5 = 15. West has no A row and is painted as 0.0.
        assertEquals("A: East=15.0 West=0.0 North=4.0", series(cc, 0));
        assertEquals("B: East=3.0 West=7.0 North=0.0", series(cc, 1));
        ChartData data = def.createChartData(null);
        // The chart data keeps the missing value as null. The 0.0 appears only in the painted
        // series.
        assertNull("no row of series A in West", data.getValueAt(0, 1));

        def.setDataFunction(new NoneFunction());
        // NoneFunction takes a single value, 10 here (the first East A row), not the sum of 15.
        assertEquals("A: East=10.0 West=0.0 North=4.0", series(cc, 0));
        conn.close();
    }

    @Test
    public void summaryColumnsAsSeriesFoldedByTop() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("region", String.class);
        td.addColumn("product", String.class);
        td.addColumn("amount", Integer.class);
        for (int i = 0; i < ROWS.length; i++) {
            td.addRow(Arrays.asList(ROWS[i]));
        }
        ChartSummaryColumn total = new ChartSummaryColumn("amount", new SumFunction());
        // The custom name replaces the column name as the series name.
        total.setCustomName("Total");
        MoreNameCDDefinition def = new MoreNameCDDefinition();
        def.setTableData(td);
        def.setCategoryName("region");
        def.setChartSummaryColumn(new ChartSummaryColumn[]{total, new ChartSummaryColumn("amount", new NoneFunction())});
        ChartCollection cc = collection(def);
        assertEquals("Total: East=18.0 West=7.0 North=4.0", series(cc, 0));
        // With NoneFunction, East takes 10, the first of its rows (10, 5 and 3).
        assertEquals("amount: East=10.0 West=7.0 North=4.0", series(cc, 1));

        // categories from index 1 on fold into "Other"; then the series from index 0 on as well
        def.setTopCate(1);
        // Other is West + North, 7 + 4 = 11.
        assertEquals("Total: East=18.0 Other=11.0", series(cc, 0));
        def.setTopValue(0);
        // Both series fold into one. East is 18 + 10 = 28, and Other is (7 + 4) + (7 + 4) = 22.
        assertEquals("Other: East=28.0 Other=22.0", series(cc, 0));
    }

    @Test
    public void reportCellsThroughFormulas() {
        // needs Calculator.eval of cell ranges (the formula engine)
        WorkSheet sheet = new WorkSheet();
        String[] names = {"Jan", "Feb", "Mar"};
        for (int r = 0; r < 3; r++) {
            // Cells are added by column then row, so column 0 holds A1:A3 and column 1 holds
            // B1:B3.
            sheet.addCellElement(new DefaultCellElement(0, r, names[r]));
            sheet.addCellElement(new DefaultCellElement(1, r, new Integer(10 * (r + 1))));
        }
        ReportDataDefinition def = new ReportDataDefinition();
        def.setCategory(new Formula("=A1:A3"));
        def.addSeries("Sales", new Formula("=B1:B3"));
        Calculator calculator = Calculator.createCalculator();
        // The calculator needs the sheet to resolve the cell references in the formulas.
        calculator.setCurrentReport(sheet);
        ChartData data = def.createChartData(calculator);
        assertEquals(3, data.getCategoryLabelCount());
        assertEquals("Mar", data.getCategoryLabel(2));
        assertEquals("Sales", data.getSeriesLabel(0));
        // getValueAt(0, 1) is series 0 at category 1 (Feb), which is 2 * 10 = 20.
        assertEquals(20, data.getValueAt(0, 1).intValue());

        // the computed chart: data and a formula title
        ChartCollection cc = collection(def);
        Title title = new Title();
        title.setTextObject(new Formula("=A1 + \" to \" + A3"));
        cc.getChart(0).setTitle(title);
        // The same calculator works out both the title formula and the data.
        ChartPainter painter = cc.createChartPainter(calculator);
        assertEquals("Jan to Mar", painter.getGlyph(0).getTitleGlyph().getText());
        // Point 2 is Mar, which is 3 * 10 = 30.
        assertEquals(30.0, painter.getGlyph(0).getPlotGlyph().getSeries(0).getDataPoint(2).getValue(), 0);
    }
}
