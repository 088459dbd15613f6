package com.fr.report.core.cal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.chart.Chart;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartPainter;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.doc.PaintDoc;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.web.core.ShowWorkBookPolicy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The layered executer over an H2 table (its template copy emptied by reset, its pages made in
 * the background; the page view's way to a usable sheet on request), and charts of a template computed from the expanded cells.
 */
public class LayerReportAndChartTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database and its table alive after connections close,
     * so the report's own JDBC connection sees the rows created here.
     */
    private static final String URL = "jdbc:h2:mem:layerchart;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void table() throws Exception {
        // fr.home points at a directory under the build dir (default "target"), created first so
        // the path exists before any report is built.
        File home = new File(System.getProperty("buildDir", "target"), "layer-home");
        home.mkdirs();
        System.setProperty("fr.home", home.getAbsolutePath());
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        conn.createStatement().execute("create table t(name varchar(10), n int)");
        // Makes 100 rows, n0..n99 with n equal to the index, so a full sum of N is 0+1+...+99 =
        // 4950.
        for (int i = 0; i < 100; i++) {
            conn.createStatement().execute("insert into t values('n" + i + "', " + i + ")");
        }
    }

    /** A header row, then NAME and N of t listed down from row 2, below them a chart row. */
    private static WorkSheet sheet(int rows) {
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultCellElement(0, 0, "Name"));
        ws.addCellElement(new DefaultCellElement(1, 0, "N"));
        String[] columns = {"NAME", "N"};
        for (int c = 0; c < 2; c++) {
            DSColumn ds = new DSColumn();
            ds.setDSName("t");
            ds.setColumn(TableDataColumn.createColumn(columns[c]));
            CellElement ce = new DefaultCellElement(c, 1, ds);
            CellExpandAttr attr = new CellExpandAttr();
            attr.setDirection(CellExpandAttr.DIRECTION_TOP_TO_BOTTOM);
            ce.setCellExpandAttr(attr);
            ws.addCellElement(ce);
        }
        // The book wraps ws and holds the table data; callers reach it through ws.getWorkBook().
        WorkBook book = new WorkBook(ws);
        // Only rows with n < rows, in n order, are listed, so sheet(3) yields n0, n1, n2 and
        // sheet(100) yields all 100.
        book.putTableData("t", new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""),
                "select name, n from t where n < " + rows + " order by n"));
        return ws;
    }

    @Test(timeout = 30000)
    public void layerReportPagesAndExportsTheRowsOfItsDataColumn() throws Exception {
        WorkSheet ws = sheet(100);
        // B3 sums the expanded B2. After expansion it lands on row 101: header row 0, data rows
        // 1..100.
        ws.addCellElement(new DefaultCellElement(1, 2, new Formula("=SUM(B2)")));
        assertTrue(LayerReport.isLayerReportUsable(ws));

        PageIterator pi = new LayerReport(ws, new HashMap()).generateReportPageIterator();
        // A layered iterator gives no page count up front, so the loop below runs until hasNext is
        // false.
        assertFalse(pi.sizePredictable());
        int pages = 0;
        Report filled = null;
        while (pi.hasNext()) {
            ReportPage page = pi.next();
            // Only the last page's source report is kept; the assertions after the loop read it.
            filled = page.getSourceReport();
            pages++;
        }
        // 102 rows of 19 pixels do not fit one page of the default paper
        assertEquals(2, pages);
        // 1 header row + 100 data rows + 1 sum row = 102.
        assertEquals(102, filled.getRowCount());
        assertEquals("n0", filled.getCellValue(0, 1));
        assertEquals("n99", filled.getCellValue(0, 100));
        assertEquals(4950, ((Number) filled.getCellValue(1, 101)).intValue());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new LayerReport over the same template is exported, not the one whose pages were
        // iterated above.
        new CSVExporter().export(out, new LayerReport(ws, new HashMap()));
        // Splitting on \r?\n accepts either line ending.
        String[] lines = new String(out.toByteArray(), "UTF-8").split("\r?\n");
        assertEquals(102, lines.length);
        assertEquals("Name,N", lines[0]);
        assertEquals("n57,57", lines[58]);
        // The sum row has no name, so the line starts with an empty field.
        assertEquals(",4950", lines[101]);
    }

    @Test(timeout = 30000)
    public void aPageBreakBeforeTheRowsOfOneColumnKeepsEveryRow() throws Exception {
        WorkSheet ws = sheet(3);
        CellPageAttr breakBefore = new CellPageAttr();
        // The break sits on B2 only. The CSV must still hold the header and all three data rows,
        // none lost or doubled.
        breakBefore.setPageBeforeRow(true);
        ws.getCellElement(1, 1).setCellPageAttr(breakBefore);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CSVExporter().export(out, new LayerReport(ws, new HashMap()));
        // trim drops the final line ending, and the lines are joined with "|" for one comparison.
        assertEquals("Name,N|n0,0|n1,1|n2,2", new String(out.toByteArray(), "UTF-8").trim().replaceAll("\r?\n", "|"));
    }

    @Test(timeout = 30000)
    public void theLayeredViewShowsAUsableSheetThroughALayerReport() throws Exception {
        HashMap layer = new HashMap();
        // The "__layer__" parameter asks the show policy for layered execution.
        layer.put("__layer__", "true");
        WorkBook shown = new ShowWorkBookPolicy.Execute().show("layer", sheet(100).getWorkBook(), layer);
        assertTrue(ReportUtils.hasLayerReport(shown));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CSVExporter().export(out, shown.getReport(0));
        String[] lines = new String(out.toByteArray(), "UTF-8").split("\r?\n");
        // The header plus 100 data rows. This sheet has no sum row.
        assertEquals(101, lines.length);
        assertEquals("n99,99", lines[100]);

        // a float element keeps the sheet to the whole execution
        WorkSheet floating = sheet(3);
        floating.addFloatElement(new FloatElement(2, 0, 0, 0, new Dimension(20, 20), "x"));
        shown = new ShowWorkBookPolicy.Execute().show("whole", floating.getWorkBook(), layer);
        assertFalse(ReportUtils.hasLayerReport(shown));
        // A full execution: header row 0, then n0, n1, n2 on rows 1..3.
        assertEquals("n2", shown.getReport(0).getCellValue(0, 3));
    }

    @Test(timeout = 30000)
    public void aCachedBookThatFailsToRunLeavesTheNextCallerRunningIt() throws Exception {
        HashMap cached = new HashMap();
        cached.put("__cache__", "true");
        // execute always throws, so the show call for this name fails.
        WorkBook failing = new WorkBook(new WorkSheet()) {
            public ReportTemplate execute(Map parameterMap) {
                throw new IllegalStateException("no data");
            }
        };
        try {
            // The failure must reach the caller; fail() runs if show returns normally.
            new ShowWorkBookPolicy.Execute().show("cached", failing, cached);
            fail();
        } catch (IllegalStateException expected) {
        }
        // The same name with a working book must now run, so the failed run leaves nothing that
        // blocks a later caller.
        assertNotNull(new ShowWorkBookPolicy.Execute().show("cached", sheet(3).getWorkBook(), cached));
    }

    /**
     * Bars take categories from A2 and values from B2. Series 0 gets its own colour so its pixels
     * can be counted.
     */
    private static ChartCollection chart(Color color) {
        ReportDataDefinition data = new ReportDataDefinition();
        data.setCategory(new Formula("=A2"));
        data.addSeries("N", new Formula("=B2"));
        Bar2DPlot plot = new Bar2DPlot();
        plot.setLegend(null);
        plot.getDataSeriesCollection().putSeriesColor(0, color);
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        cc.setFilterDefinition(data);
        return cc;
    }

    /**
     * Only exact RGB matches count. Alpha is masked off because the image is ARGB.
     */
    private static int count(BufferedImage image, Color color) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                n += (image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff) ? 1 : 0;
            }
        }
        return n;
    }

    @Test(timeout = 30000)
    public void chartsOfCellsAndFloatsAreDrawnFromTheExpandedCells() throws Exception {
        WorkSheet ws = sheet(3);
        // The chart spans A3:B3. The row height and column widths below give it 400x150 pixels to
        // draw in.
        ws.addCellElement(new DefaultCellElement(0, 2, 2, 1, chart(Color.red)));
        ws.setRowHeight(2, 150);
        ws.setColumnWidth(0, 200);
        ws.setColumnWidth(1, 200);
        ws.addFloatElement(new FloatElement(2, 0, 10, 0, new Dimension(200, 150), chart(Color.blue)));
        // execute returns a ReportTemplate, so it is cast to WorkBook here.
        WorkBook executed = (WorkBook) ws.getWorkBook().execute(new HashMap());
        Report r = executed.getReport(0);

        // Three data rows push the template's row 2 down to row 4.
        ChartPainter inCell = (ChartPainter) r.getCellValue(0, 4);
        // Data point 2 is the third expanded row, n2 with value 2, so the chart reads every
        // expanded cell, not the one template cell.
        assertEquals("n2", inCell.getGlyph(0).getPlotGlyph().getSeries(0).getDataPoint(2).getCategoryName());
        assertEquals(2.0, inCell.getGlyph(0).getPlotGlyph().getSeries(0).getDataPoint(2).getValue(), 0);
        // After execution the float's value is a ChartPainter, not the ChartCollection it was
        // given.
        assertTrue(((FloatElement) r.floatIterator().next()).getValue() instanceof ChartPainter);

        PageIterator pi = r.generateReportPageIterator();
        assertTrue(pi.hasNext());
        ReportPage page = pi.next();
        // The image is sized to the page's paper.
        BufferedImage image = new BufferedImage(page.getPaperWidth(), page.getPaperHeight(), BufferedImage.TYPE_INT_ARGB);
        new PaintDoc(page, image.createGraphics(), false).convert();
        // More than 100 pixels of each colour shows that both the cell chart and the float chart
        // drew their bars.
        assertTrue(count(image, Color.red) > 100);
        assertTrue(count(image, Color.blue) > 100);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().export(out, executed);
        // Both charts, the cell chart and the float chart, are written to the workbook as
        // pictures.
        assertEquals(2, new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getAllPictures().size());
    }
}
