package com.fr.report.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.DefaultCellElement;
import com.fr.report.PageIterator;
import com.fr.report.ReportConstants;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.FlashUtils;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.io.core.EmbeddedTableDataExporter;
import com.fr.report.io.core.IOHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.freehep.graphicsio.swf.SWFHeader;
import org.freehep.graphicsio.swf.SWFInputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;

/**
 * Every exporter writes a book of 60 rows (two A4 pages) and the file is read back with the
 * reader of its format.
 */
public class ExportTest {

    @BeforeClass
    public static void home() throws Exception {
        File home = File.createTempFile("paint", "home");
        home.delete();
        home.mkdirs();
        System.setProperty("fr.home", home.getAbsolutePath());
    }

    /** "Name"/"Qty" then "Item i"/i*10; B1:C1 merged; an image in D2; a page-numbered header. */
    static WorkBook book() {
        WorkSheet ws = new WorkSheet();
        Style bold = Style.getInstance(FRFont.getInstance("Dialog", Font.BOLD, 12, Color.black));
        ws.addCellElement(new DefaultCellElement(0, 0, 1, 1, "Name", bold));
        ws.addCellElement(new DefaultCellElement(1, 0, 2, 1, "Qty", bold));
        for (int r = 1; r < 60; r++) {
            ws.addCellElement(new DefaultCellElement(0, r, "Item " + r));
            ws.addCellElement(new DefaultCellElement(1, r, new Integer(r * 10)));
        }
        ws.addCellElement(new DefaultCellElement(3, 1, new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)));
        ws.setColumnWidth(0, 144);
        ReportSettings rs = new ReportSettings();
        rs.setHeaderHeight(0.3);
        ws.setReportSettings(rs);
        ReportHF header = new ReportHF();
        header.getCenterList().add(new TextHFElement("Page $$page_number of $$totalPage_number", null));
        ws.setHeader(ReportConstants.REPORTPAGE_DEFAULT, header);
        WorkBook book = new WorkBook();
        book.addReport("Goods", ws);
        return book;
    }

    /** Exports the book as the server does: executed first. */
    static byte[] export(Exporter exporter) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, book().execute(new HashMap()));
        return out.toByteArray();
    }

    static String text(HSSFSheet sheet, int c, int r) {
        HSSFCell cell = sheet.getRow(r).getCell((short) c);
        return cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC ? String.valueOf((int) cell.getNumericCellValue())
                : cell.getRichStringCellValue().getString();
    }

    @Test
    public void excelExportersWriteWorkbooksThatPoiReads() throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(export(new ExcelExporter())));
        assertEquals(1, wb.getNumberOfSheets());
        assertEquals("Goods", wb.getSheetName(0));
        HSSFSheet sheet = wb.getSheetAt(0);
        assertEquals("Name", text(sheet, 0, 0));
        assertEquals("Item 59", text(sheet, 0, 59));
        assertEquals("590", text(sheet, 1, 59));
        assertEquals(HSSFCell.CELL_TYPE_NUMERIC, sheet.getRow(5).getCell((short) 1).getCellType());
        assertEquals(1, sheet.getNumMergedRegions());
        assertEquals(9, sheet.getPrintSetup().getPaperSize());
        assertEquals(144 * 34.742, sheet.getColumnWidth((short) 0), 1);
        assertTrue(sheet.getHeader().getCenter().indexOf("Page $$page_number") >= 0);
        assertEquals(1, wb.getAllPictures().size());
        assertTrue(wb.getFontAt(sheet.getRow(0).getCell((short) 0).getCellStyle().getFontIndex()).getBoldweight() > 400);

        // page by page into one sheet, and one sheet a page
        sheet = new HSSFWorkbook(new ByteArrayInputStream(export(new PageExcelExporter()))).getSheetAt(0);
        assertEquals("Item 59", text(sheet, 0, 59));
        wb = new HSSFWorkbook(new ByteArrayInputStream(export(new PageToSheetExcelExporter())));
        assertEquals(2, wb.getNumberOfSheets());
        assertEquals("page2", wb.getSheetName(1));
        int firstRowOfPage2 = Integer.parseInt(text(wb.getSheetAt(1), 0, 0).substring(5));
        assertEquals(firstRowOfPage2 * 10, Integer.parseInt(text(wb.getSheetAt(1), 1, 0)));
        assertEquals(firstRowOfPage2 - 1, wb.getSheetAt(0).getLastRowNum());

        // a zip holding a workbook for each sheet
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(export(new LargeDataPageExcelExporter())));
        ZipEntry entry = zip.getNextEntry();
        assertEquals("Goods_1.xls", entry.getName());
        assertEquals("Item 59", text(new HSSFWorkbook(zip).getSheetAt(0), 0, 59));

        // more background colours than the workbook's palette holds
        WorkSheet colours = new WorkSheet();
        for (int r = 0; r < 80; r++) {
            colours.addCellElement(new DefaultCellElement(0, r, 1, 1, "c" + r,
                    Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(new Color(r * 3, 0, 255 - r * 3)))));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelExporter().export(out, new WorkBook(colours));
        assertEquals("c79", text(new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0), 0, 79));
    }

    @Test
    public void pdfExportersWriteTheTextOfEveryPage() throws Exception {
        PdfReader reader = new PdfReader(export(new PDFExporter()));
        assertEquals(2, reader.getNumberOfPages());
        String page1 = new PdfTextExtractor(reader).getTextFromPage(1);
        String page2 = new PdfTextExtractor(reader).getTextFromPage(2);
        assertTrue(page1.indexOf("Item 7") >= 0 && page1.indexOf("70") >= 0 && page1.indexOf("Page 1 of 2") >= 0);
        assertTrue(page2.indexOf("Item 59") >= 0 && page2.indexOf("Page 2 of 2") >= 0);
        assertEquals(595, reader.getPageSize(1).getWidth(), 1);

        reader = new PdfReader(export(new PDFExporter2()));
        assertEquals(2, reader.getNumberOfPages());
        page2 = new PdfTextExtractor(reader).getTextFromPage(2);
        assertTrue(page2.indexOf("Item 59") >= 0 && page2.indexOf("590") >= 0);
    }

    @Test
    public void textFormatsHoldTheCellValues() throws Exception {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        new RTFEditorKit().read(new ByteArrayInputStream(export(new WordExporter())), doc, 0);
        String rtf = doc.getText(0, doc.getLength());
        assertTrue(rtf.indexOf("Item 59") >= 0 && rtf.indexOf("590") >= 0 && rtf.indexOf("Qty") >= 0);

        String[] csv = new String(export(new CSVExporter())).split("\r?\n");
        assertEquals(60, csv.length);
        assertEquals("Name,Qty,,", csv[0]);
        assertEquals("Item 7,70,,", csv[7]);
        // a value holding the separator or a quote is quoted
        WorkSheet quoted = new WorkSheet();
        quoted.addCellElement(new DefaultCellElement(0, 0, "a,b"));
        quoted.addCellElement(new DefaultCellElement(1, 0, "say \"hi\""));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new CSVExporter().export(out, new WorkBook(quoted));
        assertEquals("\"a,b\",\"say \"\"hi\"\"\"", new String(out.toByteArray()).trim());

        String[] txt = new String(export(new TextExporter())).split("\r?\n");
        assertEquals("Item 7\t70", txt[7]);
        assertEquals("Item 59\t590", txt[59]);
    }

    @Test
    public void ioHelperTextHasOneLinePerRow() throws Exception {
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultCellElement(0, 0, "a"));
        ws.addCellElement(new DefaultCellElement(0, 1, "b"));
        ws.addCellElement(new DefaultCellElement(1, 3, "c"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOHelper.innerExportReport(ws, out, ',', "UTF-8");
        assertEquals("a\nb\n\n,c", new String(out.toByteArray(), "UTF-8").replaceAll("\r", ""));
    }

    @Test
    public void ioHelperCssFontKeepsEachDecoration() {
        assertTrue(IOHelper.createCSSFont(FRFont.getInstance("Dialog", Font.PLAIN, 12, Color.black, 1))
                .indexOf("text-decoration: underline;") >= 0);
        assertTrue(IOHelper.createCSSFont(FRFont.getInstance("Dialog", Font.PLAIN, 12, Color.black, 0,
                true, false, false, false)).indexOf("text-decoration: line-through ;") >= 0);
        assertTrue(IOHelper.createCSSFont(FRFont.getInstance("Dialog", Font.PLAIN, 12, Color.black))
                .indexOf("text-decoration: none;") >= 0);
    }

    @Test
    public void drawingFormatsHoldThePages() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        NodeList texts = factory.newDocumentBuilder().parse(new ByteArrayInputStream(export(new SVGExporter())))
                .getElementsByTagName("text");
        List values = new ArrayList();
        for (int i = 0; i < texts.getLength(); i++) {
            values.add(texts.item(i).getTextContent().trim());
        }
        assertTrue(values.contains("Item 59") && values.contains("590") && values.contains("Page 2 of 2"));

        BufferedImage png = ImageIO.read(new ByteArrayInputStream(export(new ImageExporter("png"))));
        assertEquals(793, png.getWidth());
        assertEquals(2 * 1122, png.getHeight());

        // the whole book as one movie of both pages, in pixels
        SWFHeader header = swf(export(new SWFExporter()));
        assertEquals(793, header.getSize().width);
        assertEquals(2 * 1122, header.getSize().height);

        // one page for the flash print: the paper in points
        PageIterator pi = book().generateReportPageIterator();
        pi.hasNext();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FlashUtils.reportPage2Flash((ReportPage) pi.next(), out, true);
        header = swf(out.toByteArray());
        assertEquals(595, header.getSize().width);
        assertEquals(842, header.getSize().height);
        assertTrue(header.getLength() > 1000);
    }

    static SWFHeader swf(byte[] bytes) throws Exception {
        assertTrue(new String(bytes, 0, 3, "ISO-8859-1").matches("[CF]WS"));
        return new SWFInputStream(new ByteArrayInputStream(bytes)).readHeader();
    }

    @Test
    public void embeddedTableDataExporterWritesTheRowsIntoTheTemplate() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:paint;DB_CLOSE_DELAY=-1", "sa", "");
        Statement st = con.createStatement();
        st.execute("create table GOODS(NAME varchar(20), QTY int)");
        st.execute("insert into GOODS values('pen', 3), ('ink', 5)");
        WorkBook book = book();
        book.putTableData("goods", new DBTableData("org.h2.Driver", "jdbc:h2:mem:paint;DB_CLOSE_DELAY=-1", "sa", "", "select * from GOODS"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new EmbeddedTableDataExporter().export(out, book);
        con.close();
        assertTrue(book.getTableData("goods") instanceof DBTableData);

        WorkBook read = (WorkBook) new TemplateImporter().generate(new ByteArrayInputStream(out.toByteArray()));
        EmbeddedTableData data = (EmbeddedTableData) read.getTableData("goods");
        assertEquals(2, data.getRowCount());
        assertEquals("ink", data.getValueAt(1, 0));
        assertEquals("Item 7", read.getReport(0).getCellValue(0, 7));
    }
}
