package com.fr.report.io;

import com.fr.base.ColumnRow;
import com.fr.base.Style;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellInsertPolicyAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.ValueHighlightAction;
import com.fr.report.parameter.Parameter;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.junit.Assert;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Templates written and read again (plain and zipped), and an .xls file read into a workbook.
 */
public class TemplateIOTest {

    private static WorkBook createWorkBook() {
        WorkSheet sheet = new WorkSheet();
        DSColumn ds = new DSColumn();
        ds.setDSName("sales");
        ds.setColumn(TableDataColumn.createColumn("region"));
        ds.setGroupType(DSColumn.LIST);
        ds.setCondition(new FormulaCondition("amount > $min"));
        DefaultCellElement a1 = new DefaultCellElement(0, 0, 2, 1, ds,
                Style.getInstance().deriveHorizontalAlignment(2));
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection(CellExpandAttr.DIRECTION_TOP_TO_BOTTOM);
        expand.setUpParentColumnRow(ColumnRow.valueOf(3, 4));
        a1.setCellExpandAttr(expand);
        CellPageAttr page = new CellPageAttr();
        page.setPageAfterRow(true);
        a1.setCellPageAttr(page);
        CellGUIAttr gui = new CellGUIAttr();
        gui.setTooltipText("tip");
        gui.setPrintBackground(false);
        a1.setCellGUIAttr(gui);
        CellInsertPolicyAttr insert = new CellInsertPolicyAttr();
        insert.setInsertPolicy(1);
        insert.setDefaultInsertValue("none");
        a1.setCellInsertPolicyAttr(insert);
        DefaultHighlight highlight = new DefaultHighlight();
        highlight.setCondition(new FormulaCondition("$$$ > 10"));
        highlight.addHighlightAction(new ValueHighlightAction("big"));
        a1.setHighlightGroup(new HighlightGroup(new Highlight[]{highlight}));
        sheet.addCellElement(a1);
        sheet.addCellElement(new DefaultCellElement(1, 2, new Formula("=SUM(A1)")));
        sheet.addCellElement(new DefaultCellElement(2, 3, new Integer(7)));
        sheet.setColumnWidth(1, 120);
        sheet.setRowHeight(2, 40);
        sheet.addFloatElement(new FloatElement(1, 1, 5, 6, "float text"));

        ReportSettings settings = new ReportSettings();
        settings.setPaperSize(new PaperSize(8, 11));
        settings.setMargin(new Margin(0.5, 0.6, 0.7, 0.8));
        settings.setHeaderHeight(0.3);
        sheet.setReportSettings(settings);
        ReportHF header = new ReportHF();
        header.getCenterList().add(new TextHFElement("Title", null));
        sheet.setHeader(0, header);

        WorkBook book = new WorkBook();
        book.addReport("first", sheet);
        ReportWebAttr web = new ReportWebAttr();
        web.setTitle("web title");
        book.setReportWebAttr(web);
        ReportParameterAttr pa = new ReportParameterAttr();
        pa.addParameter(new Parameter("min", new Integer(3)));
        pa.setShowWindow(true);
        book.setReportParameterAttr(pa);
        book.putTableData("sales", new DBTableData(new JDBCDatabaseConnection("org.h2.Driver",
                "jdbc:h2:mem:x", "sa", ""), "select * from sales"));
        return book;
    }

    private static String write(WorkBook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TemplateExporter().export(out, book);
        return out.toString("UTF-8");
    }

    @Test
    public void templateRoundTrip() throws Exception {
        String xml = write(createWorkBook());
        WorkBook read = (WorkBook) new TemplateImporter().generate(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Assert.assertEquals(xml, write(read));

        Report sheet = read.getReport(0);
        Assert.assertEquals("first", read.getReportName(0));
        CellElement a1 = sheet.getCellElement(1, 0);
        Assert.assertEquals(2, a1.getColumnSpan());
        Assert.assertEquals(DSColumn.LIST, ((DSColumn) a1.getValue()).getGroupType());
        Assert.assertEquals(ColumnRow.valueOf(3, 4), a1.getCellExpandAttr().getUpParentColumnRow());
        Assert.assertTrue(a1.getCellPageAttr().isPageAfterRow());
        Assert.assertEquals("tip", a1.getCellGUIAttr().getTooltipText());
        Assert.assertEquals("none", a1.getCellInsertPolicyAttr().getDefaultInsertValue());
        Assert.assertEquals(1, a1.getHighlightGroup().size());
        Assert.assertEquals(2, a1.getStyle().getHorizontalAlignment());
        Assert.assertEquals("=SUM(A1)", ((Formula) sheet.getCellValue(1, 2)).getContent());
        Assert.assertEquals(120, sheet.getColumnWidth(1));
        Assert.assertEquals(40, sheet.getRowHeight(2));
        Assert.assertEquals("float text", ((FloatElement) sheet.floatIterator().next()).getValue());
        Assert.assertEquals(0.6, sheet.getReportSettings().getMargin().getLeft(), 1e-9);
        Assert.assertEquals(8, sheet.getReportSettings().getPaperSize().getWidth(), 1e-9);
        Assert.assertEquals("Title", ((TextHFElement) sheet.getHeader(0).getCenterList().get(0)).getText());
        Assert.assertEquals("web title", read.getReportWebAttr().getTitle());
        Assert.assertEquals(new Integer(3), read.getParameters()[0].getValue());
        Assert.assertEquals("select * from sales", ((DBTableData) read.getTableData("sales")).getQuery());
    }

    @Test
    public void floatElementKeepsTheDefaultStyle() throws Exception {
        WorkSheet sheet = new WorkSheet();
        FloatElement plain = new FloatElement(1, 1, 5, 6, "plain");
        plain.setStyle(Style.DEFAULT_STYLE);
        sheet.addFloatElement(plain);
        WorkBook read = (WorkBook) new TemplateImporter().generate(
                new ByteArrayInputStream(write(new WorkBook(sheet)).getBytes("UTF-8")));
        Assert.assertEquals(Style.DEFAULT_STYLE, ((FloatElement) read.getReport(0).floatIterator().next()).getStyle());
    }

    @Test
    public void failedReadLeavesNoStylesForTheNextRead() throws Exception {
        String bad = "<WorkBook><StyleList><Style horizontal_alignment=\"4\"/></StyleList>"
                + "<Report name=\"s\"><FloatElementList><FloatElement><Location width=\"x\"/>"
                + "</FloatElement></FloatElementList></Report></WorkBook>";
        try {
            new TemplateImporter().generate(new ByteArrayInputStream(bad.getBytes("UTF-8")));
            Assert.fail();
        } catch (NumberFormatException expected) {
        }
        String good = "<WorkBook><Report name=\"s\"><CellElementList><C c=\"0\" r=\"0\" s=\"0\"><O>x</O></C>"
                + "</CellElementList></Report><StyleList><Style horizontal_alignment=\"0\"/></StyleList></WorkBook>";
        WorkBook read = (WorkBook) new TemplateImporter().generate(new ByteArrayInputStream(good.getBytes("UTF-8")));
        Assert.assertEquals(0, read.getReport(0).getCellElement(0, 0).getStyle().getHorizontalAlignment());
    }

    @Test
    public void zipRoundTrip() throws Exception {
        WorkBook book = createWorkBook();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ZipTemplateExporter().export(out, book);
        byte[] zipped = out.toByteArray();
        Assert.assertEquals('P', zipped[0]);
        WorkBook read = (WorkBook) new ZipTemplateImporter().generate(new ByteArrayInputStream(zipped));
        Assert.assertEquals(write(book), write(read));
    }

    @Test
    public void excelImport() throws Exception {
        HSSFWorkbook xls = new HSSFWorkbook();
        HSSFSheet s = xls.createSheet("data");
        HSSFRow row = s.createRow(0);
        row.setHeight((short) (30 * 20));
        HSSFCell cell = row.createCell((short) 0);
        cell.setCellValue(new HSSFRichTextString("Name"));
        HSSFCellStyle style = xls.createCellStyle();
        HSSFFont font = xls.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        style.setFont(font);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        cell.setCellStyle(style);
        s.createRow(1).createCell((short) 1).setCellValue(12.5);
        s.addMergedRegion(new Region(0, (short) 0, 0, (short) 1));
        s.setColumnWidth((short) 2, (short) (20 * 256));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xls.write(out);

        Object read = new ExcelImporter().generate(new ByteArrayInputStream(out.toByteArray()));
        Report sheet = read instanceof WorkBook ? ((WorkBook) read).getReport(0) : (Report) read;
        CellElement name = sheet.getCellElement(0, 0);
        Assert.assertEquals("Name", name.getValue());
        Assert.assertEquals(2, name.getColumnSpan());
        Assert.assertTrue(name.getStyle().getFRFont().isBold());
        Assert.assertEquals(12.5, ((Number) sheet.getCellValue(1, 1)).doubleValue(), 1e-9);
        Assert.assertEquals(39, sheet.getRowHeight(0));
        Assert.assertTrue(sheet.getColumnWidth(2) > sheet.getColumnWidth(0));
    }
}
