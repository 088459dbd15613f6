/*
 * Converts a report workbook into an Excel binary workbook with Apache POI's HSSF API and writes
 * it to a stream. export unwraps each report and cuts it into tiles of at most 256 columns by
 * 65536 rows, giving each tile its own sheet. iterateReport fills one tile with print setup,
 * column widths, row heights, cell values, merged regions, pictures and floating shapes. Formula
 * cells are only collected during that pass and get their formulas after every sheet exists.
 * Styles, fonts, the data format and the next free palette slot are cached in instance fields tied
 * to one workbook, so export resets them before each run.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartPainter;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.painter.shape.LineShapePainter;
import com.fr.report.painter.shape.OvalShapePainter;
import com.fr.report.painter.shape.ShapePainter;
import org.apache.poi.hssf.usermodel.EscherGraphics;
import org.apache.poi.hssf.usermodel.EscherGraphics2d;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 报表导出Excel
 */
public class ExcelExporter extends AbstractExporter {

    public static final String TYPE_SIMPLE = "simple";
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_PAGETOSHETT = "sheet";
    public static final String TYPE_LARGEDATA_PAGE = "ldpage";

    /**
     * Shared cell style for every cell whose Style is null; createHSSFCellStyle creates it on
     * first need and export clears it.
     */
    private HSSFCellStyle defaultHSSFCellStyle = null;
    // Font和Style到HSSFFont、HSSFCellStyle的缓存
    private Hashtable hssfFontHash = new Hashtable();
    /**
     * Keys are platform Style objects found by an equals scan; values are the HSSFCellStyle made
     * for that style in the current workbook.
     */
    private Hashtable hssfCellStyleHash = new Hashtable();
    /**
     * Created lazily by getHSSFDataFormat, so one data-format table serves all patterns in a
     * workbook.
     */
    private HSSFDataFormat format = null;
    /**
     * Highest palette index handed out so far; getNearestColor increments it before writing a new
     * color, so the first custom color lands at index 9.
     */
    private short colorIndex = 8;

    // 单个sheet的最大列数和行数，超出部分导出到新的sheet
    private static int EXCELCOLS = 256;
    private static int EXCELROWS = 65536;

    /**
     * 生成HSSFWorkbook
     *
     * @param f      流
     * @param report 表格报表
     * @throws Exception
     */
    public void export(OutputStream f, Report report) throws Exception {
        // A null report is rejected before wrapping; otherwise the report becomes a one-sheet
        // WorkBook carrying its own settings and goes through the workbook overload.
        if (report == null) {
            throw new Exception("Report can not be null!");
        }
        WorkBook workBook = new WorkBook(report);
        workBook.setReportSettings(report.getReportSettings());
        export(f, workBook);
    }

    /**
     * 生成HSSFWorkbook
     *
     * @param f        流
     * @param workBook 报表数组
     * @throws Exception
     */
    public void export(OutputStream f, WorkBook workBook) throws Exception {
        if (workBook == null) {
            throw new Exception("Report can not be null!");
        }
        //把可能出现的PackedReport先换成真实的Report
        List reportList = new ArrayList();
        // Each PackedReport is unwrapped repeatedly until a non-packed report remains. That
        // innermost report replaces the list entry at the same index, so later passes see only
        // real reports.
        for (int i=0; i<workBook.getReportCount(); i++) {
            Report report = workBook.getReport(i);
            reportList.add(report);
            while (report instanceof PackedReport) {
                report = ((PackedReport)report).getPackee();
                reportList.set(i, report);
            }
        }

        // Cached styles, fonts and palette slots belong to the previous HSSFWorkbook and cannot be
        // reused in the new one, so all per-workbook state is reset here.
        defaultHSSFCellStyle = null;
        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        format = null;
        colorIndex = 8;

        HSSFWorkbook wb = new HSSFWorkbook();
        // The two lists run in parallel: entry i of formulaCellList is the cell, and entry i of
        // formulaList is its formula text without the leading equals sign.
        List formulaCellList = new ArrayList();
        List formulaList = new ArrayList();

        for (int i=0; i<workBook.getReportCount(); i++) {
            Report report = (Report) reportList.get(i);
            // A report with no cell elements is replaced by a fresh WorkSheet holding one empty
            // cell at (0,0), so it still yields a sheet under its name.
            if (!report.cellIterator().hasNext()) {
                report = new WorkSheet();
                report.addCellElement(new DefaultCellElement(0, 0, ""));
            }
            innerExportReport(report, workBook.getReportName(i), wb, formulaCellList, formulaList);
        }
        // 公式在所有sheet都生成之后再写入
        if (formulaCellList.size() > 0) {
            // Formulas are set only once all sheets are created, so a formula can refer to a sheet
            // made after its own.
            for (int index = 0; index < formulaCellList.size(); index++) {
                HSSFCell formulaCell = (HSSFCell) formulaCellList.get(index);
                String formulaText = (String) formulaList.get(index);
                try {
                    formulaCell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
                    formulaCell.setCellFormula(formulaText);
                    // If POI renders the parsed formula differently from the input (ignoring case)
                    // and the text does not look like a sheet-qualified reference, the cell falls
                    // back to a string holding the original text with an equals sign. For example
                    // Sheet2!B3+1 matches the pattern, because B3 is non-digit word characters
                    // then digits after the exclamation mark, so it stays a formula even if its
                    // rendering differs.
                    if (!formulaText.equalsIgnoreCase(formulaCell.getCellFormula())
                            && !formulaText.matches(".+![\\w&&[\\D]]+\\d+.*")) {
                        formulaCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        formulaCell.setCellValue(new HSSFRichTextString("="
                                + formulaText));
                    }
                } catch (Exception e) {
                    // Any failure while setting the formula keeps the content visible as plain
                    // text prefixed with an equals sign, and the export continues.
                    formulaCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                    formulaCell.setCellValue(new HSSFRichTextString("="
                            + formulaText));
                }
            }
        }
        String password = null;
        // Each report with an Excel export attribute overwrites password in workbook order. The
        // value from the last such report is the one applied, even when it is null.
        int workBookCount = workBook.getReportCount();
        for (int i=0; i<workBookCount; i++) {
            ReportExportAttr rea = ((Report) reportList.get(i)).getReportExportAttr();
            if (rea != null && rea.getExcelExportAttr() != null) {
                password = rea.getExcelExportAttr().getPassword();
            }
        }
        // A non-blank password write-protects the workbook before write; the file itself is not
        // encrypted (POI 3.2 cannot encrypt a workbook).
        if (StringUtils.isNotBlank(password)) {
            wb.writeProtectWorkbook(password, "");
        }
        // The stream is flushed but not closed; the caller keeps ownership of it.
        wb.write(f);
        f.flush();
    }

    // 表报
    private void innerExportReport(Report report,
                            String sheetName,
                            HSSFWorkbook wb,
                            List formulaCellList,
                            List formulaList) throws Exception {
        // exportAttr may be null; iterateReport then exports hidden rows and columns.
        ReportExportAttr rea = report.getReportExportAttr();
        ExcelExportAttr exportAttr = rea == null ? null : rea.getExcelExportAttr();
        Point anchor = new Point(0, 0);
        int totalcols = report.getColumnCount();
        int totalrows = report.getRowCount();
        // Tiles are visited one column band at a time: for each block of 256 columns, every block
        // of 65536 rows gets a sheet. A report of 300 columns and 70000 rows gives four sheets,
        // named name, name_2, name_3 and name_4, for anchors (0,0), (0,65536), (256,0) and
        // (256,65536).
        int sheetIndex = 1;
        while (anchor.x < totalcols) {
            // The row anchor restarts for each column band because the same Point is mutated
            // across iterations and passed into iterateReport.
            anchor.y = 0;
            while (anchor.y < totalrows) {
                HSSFSheet sheet = wb.createSheet();
                // The sheet was just appended, so setSheetName renames the last sheet in the
                // workbook.
                setSheetName(wb, sheetIndex == 1 ? sheetName : (sheetName + "_" + sheetIndex));
                iterateReport(report, sheet, wb, formulaCellList, formulaList, anchor, exportAttr);
                anchor.y += EXCELROWS;
                sheetIndex++;
            }
            anchor.x += EXCELCOLS;
        }
    }

    private void setSheetName(HSSFWorkbook wb, String sheetName) {
        // Name clashes are resolved by appending suffixes cumulatively: if A is taken the method
        // tries A_1, then A_1_2, and so on until no existing sheet has the name.
        int index = 1;
        while (wb.getSheet(sheetName) != null) {
            sheetName = sheetName + "_" + index;
            index++;
        }
        wb.setSheetName(wb.getNumberOfSheets() - 1, sheetName);
    }

    private void iterateReport(Report report,
                        HSSFSheet sheet,
                        HSSFWorkbook wb,
                        List formulaCellList,
                        List formulaList,
                        Point anchor,
                        ExcelExportAttr exportAttr) throws Exception {
        ReportSettings reportSettings = ReportUtils.getReportSettings(report);
        sheet.setDefaultColumnWidth((short) 9);
        sheet.setHorizontallyCenter(reportSettings.isHorizontalCenterOnPage());
        sheet.setVerticallyCenter(reportSettings.isVerticalCenterOnPage());
        HSSFPrintSetup printSetup = sheet.getPrintSetup();
        // PrintSetup
        PaperSize paperSize = reportSettings.getPaperSize();
        if (paperSize.equals(PaperSize.PAPERSIZE_LETTER)) {
            printSetup.setPaperSize((short) 1);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_HALFLETTER)) {
            printSetup.setPaperSize((short) 2);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_TABLOID)) {
            printSetup.setPaperSize((short) 3);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_LEDGER)) {
            printSetup.setPaperSize((short) 4);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_LEGAL)) {
            printSetup.setPaperSize((short) 5);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_A3)) {
            printSetup.setPaperSize((short) 8);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_A4)) {
            printSetup.setPaperSize((short) 9);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_A5)) {
            printSetup.setPaperSize((short) 11);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_A6)) {
            printSetup.setPaperSize((short) 70);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_B4)) {
            printSetup.setPaperSize((short) 12);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_B5)) {
            printSetup.setPaperSize((short) 13);
        }
        else if (paperSize.equals(PaperSize.PAPERSIZE_NOTE)) {
            printSetup.setPaperSize((short) 18);
        }
        else {
            printSetup.setPaperSize((short) 9);
        }
        //  PrintOrientation
        if (reportSettings.getOrientation() == 1) {
            printSetup.setLandscape(true);
        }
        else {
            printSetup.setLandscape(false);
        }
        // PrintOrder
        if (reportSettings.getPageOrder() == 1) {
            printSetup.setLeftToRight(true);
        }
        else {
            printSetup.setLeftToRight(false);
        }
        // Margins are passed unchanged from the report settings to the sheet.
        Margin margin = reportSettings.getMargin();
        sheet.setMargin(HSSFSheet.TopMargin, margin.getTop());
        sheet.setMargin(HSSFSheet.LeftMargin, margin.getLeft());
        sheet.setMargin(HSSFSheet.BottomMargin, margin.getBottom());
        sheet.setMargin(HSSFSheet.RightMargin, margin.getRight());

        printSetup.setHeaderMargin(reportSettings.getHeaderHeight());
        printSetup.setFooterMargin(reportSettings.getFooterHeight());
        // pages laid out as reports keep the heights but have no header or footer
        if (reportSettings.getHeaderHeight() > 0 && report.getHeader(0) != null) {
            // Only the first header and the first footer of the report are used for the whole
            // sheet, and only when their height is positive.
            ReportHF rh = report.getHeader(0);
            applyReportHFHeader(rh, sheet.getHeader());
        }
        if (reportSettings.getFooterHeight() > 0 && report.getFooter(0) != null) {
            applyReportHFFooter(report.getFooter(0), sheet.getFooter());
        }
        // These lists hold widths and heights indexed by report column and row. They are always
        // read with report indices, while sheet positions subtract the tile anchor.
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
        // 分配列宽
        int anchorC = anchor.x;
        // Last report column of this tile: with 300 columns and anchor 256, totalc is 299 and
        // sheet columns 0 to 43 are set.
        int totalc = Math.min(report.getColumnCount(), anchorC + EXCELCOLS) - 1;
        for (int i = anchorC; i <= totalc; i++) {
            // Columns of zero or negative width are hidden instead of sized. Otherwise the width
            // is scaled by a fixed factor and cast to short, so width 100 becomes 3474.
            if (columnWidthList.get(i) <= 0) {
                sheet.setColumnHidden((short) (i - anchorC), true);
            }
            else {
                sheet.setColumnWidth((short) (i - anchorC), (short) (columnWidthList.get(i) * 34.742));
            }
        }
        // 分配行高
        int anchorR = anchor.y;
        int totalr = Math.min(report.getRowCount(), anchorR + EXCELROWS) - 1;
        for (int i = anchorR; i <= totalr; i++) {
            // Every row of the tile is created here first, so the cell loop below fetches it
            // instead of creating it again.
            HSSFRow row = sheet.createRow(i - anchorR);
            if (rowHeightList.get(i) <= 0) {
                row.setZeroHeight(true);
            }
            else {
                // Heights are scaled the same way as widths: height 20 becomes 304 after scaling
                // and truncation.
                row.setHeight((short) (rowHeightList.get(i) * 15.207675329298683));
            }
        }
        // 写入单元格
        HSSFRow row = null;
        // One drawing patriarch per sheet receives all pictures, shapes and text boxes of the
        // tile.
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();

        // 是否导出隐藏行/列中的单元格
        boolean isExport2 = exportAttr == null ? true : exportAttr.isExportHidedRow();
        boolean isExport3 = exportAttr == null ? true : exportAttr.isExportHidedColumn();

        // The loops below clamp each element's span to this tile's window, so an element returned
        // here may extend past the tile's edges.
        for (Iterator it = report.intersect(anchor.x, anchor.y, EXCELCOLS, EXCELROWS); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            CellPageAttr cellPageAttr = ce.getCellPageAttr();
            if (cellPageAttr != null) {
                int aCol = ce.getColumn(), eCol = aCol + ce.getColumnSpan() - 1;
                int aRow = ce.getRow(), eRow = aRow + ce.getRowSpan() - 1;

                // Page breaks use the element's own indices. A break before the element goes after
                // column aCol - 1 or row aRow - 1. A break after it goes at its last column or
                // row, unless that is already the last index a sheet holds.
                if (cellPageAttr.isPageBeforeColumn()) {
                    sheet.setColumnBreak((short) (aCol - 1));
                }
                if (cellPageAttr.isPageAfterColumn() && eCol < EXCELCOLS - 1) {
                    sheet.setColumnBreak((short) eCol);
                }
                if (cellPageAttr.isPageBeforeRow()) {
                    sheet.setRowBreak(aRow - 1);
                }
                if (cellPageAttr.isPageAfterRow() && eRow < EXCELROWS - 1) {
                    sheet.setRowBreak(eRow);
                }
            }
            // Elements whose GUI attribute turns content preview off are skipped entirely, so they
            // get no value, no style and no merged region.
            CellGUIAttr ua = ce.getCellGUIAttr();
            if (ua == null) ua = CellGUIAttr.DEFAULT_CELLGUIATTR;
            if (!ua.isPreviewContent()) {
                continue;
            }
            Style style = ce.getStyle();
            int aColumn = ce.getColumn();
            int aRow = ce.getRow();
            int cwiden = ce.getColumnSpan();
            int rwiden = ce.getRowSpan();
            // x1..x2 and y1..y2 are the element's span clipped to the tile. An element at column
            // 250 with span 10 on anchor 0 is filled for x from 250 to 255.
            int x1 = Math.max(aColumn, anchor.x);
            int x2 = Math.min(aColumn + cwiden, anchor.x + EXCELCOLS);
            for (int x = x1; x < x2; x++) {
                int y1 = Math.max(aRow, anchor.y);
                int y2 = Math.min(aRow + rwiden, anchor.y + EXCELROWS);
                for (int y = y1; y < y2; y++) {
                    // The cached row is reused while the loop stays on the same sheet row;
                    // otherwise the row created earlier is fetched.
                    if (row == null || row.getRowNum() != y - anchor.y) {
                        // POI 3.2 fails to create a row twice: take the one made above
                        row = sheet.getRow(y - anchor.y) != null ? sheet.getRow(y - anchor.y) : sheet.createRow(y - anchor.y);
                    }
                    // The height lookup uses the report row index y, while the row itself sits at
                    // the tile-relative index y - anchor.y.
                    row.setHeight((short) (rowHeightList.get(y) * 15.207675329298683));

                    HSSFCell cell = row.createCell((short) (x - anchor.x));
                    // POI 3.2 writes Unicode text by itself (no setEncoding).
                    // Only the top-left visible cell of a span gets the value. The other covered
                    // cells receive just the style of the element at that position, so borders and
                    // fills still show across the merged area.
                    if (x == x1 && y == y1) {
                        // When hidden rows or columns are not exported, the top-left cell on a
                        // zero-height row or zero-width column keeps no value and no style.
                        if (isExport2 || report.getRowHeight(y) != 0) {
                            if (isExport3 || report.getColumnWidth(x) != 0) {
                                Object value = ce.getValue();
                                // A null value goes down the string path, so such a cell ends up
                                // with only its style.
                                if (value == null) {
                                    value = "";
                                }
                                // 单元格是公式
                                if (value instanceof Formula) {
                                    Formula formula = (Formula) value;
                                    // A computed result is exported as a plain value unless the
                                    // formula is marked for re-execution. In that case its content
                                    // is queued for the deferred formula pass with any leading
                                    // equals sign removed. Because value stays a Formula, none of
                                    // the type branches below write to the cell.
                                    if (!formula.isReserveExecute() && formula.getResult() != null) {
                                        value = formula.getResult();
                                    }
                                    else {
                                        String c = ((Formula) value).getContent();
                                        if (c != null) {
                                            if (c.startsWith("=")) {
                                                String ftext = c.substring(1);
                                                formulaCellList.add(cell);
                                                formulaList.add(ftext);
                                            }
                                            else {
                                                formulaCellList.add(cell);
                                                formulaList.add(c);
                                            }
                                        }
                                    }
                                }
                                Format format = ce.getStyle().getFormat();
                                if (!(value instanceof Formula)) {
                                    // Numbers and booleans are written natively; the style's data
                                    // format, set in createHSSFCellStyle, controls how they
                                    // display.
                                    if (value instanceof Number) {
                                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                                        cell.setCellValue(((Number) value).doubleValue());
                                    }
                                    else if (value instanceof Boolean) {
                                        cell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
                                        cell.setCellValue(((Boolean) value).booleanValue());
                                    }
                                    else if (value instanceof String || value instanceof Date) {
                                        // Strings and dates are first turned into text with the
                                        // style's format, so a date is written as its formatted
                                        // text.
                                        String c = PaintUtils.valueToText(value, style.getFormat());
                                        //总页数和页码的占位符不导出
                                        if (c.indexOf("$$totalPage_number") > -1
                                            || c.indexOf("$$page_number") > -1) {
                                            c = "";
                                        }
                                        // Literal backslash-n sequences become line breaks before
                                        // the equals check and the length test.
                                        c = replaceNewLineChar(c);
                                        if (c != null) {
                                            // Text starting with an equals sign is treated as a
                                            // formula and deferred like real formulas.
                                            if (c.startsWith("=")) {
                                                String ftext = c.substring(1);
                                                formulaCellList.add(cell);
                                                formulaList.add(ftext);
                                            }
                                            else if (c.length() > 0) {
                                                // Under a number format, text that parses as a
                                                // double becomes numeric: 12.5 is stored as a
                                                // number, while 1,234 fails to parse and stays a
                                                // string.
                                                if (format instanceof NumberFormat) {
                                                    try {
                                                        double dc = Double.parseDouble(c);
                                                        cell.setCellValue(dc);
                                                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                                                    } catch (NumberFormatException nfe) {
                                                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                                        cell.setCellValue(c);
                                                    }
                                                }
                                                else {
                                                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                                    cell.setCellValue(c);
                                                }
                                            }
                                        }
                                    }
                                    else if (value instanceof Painter || value instanceof Image) {
                                        if (value instanceof ChartCollection) {
                                        }
                                        // The picture anchor uses report coordinates shifted by
                                        // the tile anchor. Anchor type 2 lets the
                                        // picture move with cells without resizing.
                                        HSSFClientAnchor hca = new HSSFClientAnchor(0, 0, 0, 0,
                                            (short) (aColumn - anchor.x), aRow - anchor.y, (short) (aColumn + cwiden - anchor.x), aRow + rwiden - anchor.y);
                                        if (value != null) {
                                            // 把内容画成图片后插入
                                            hca.setAnchorType(2);
                                            // The image size is the summed width and height of the
                                            // spanned columns and rows. The canvas gets one extra
                                            // pixel each way, and PaintUtils paints the value into
                                            // it with the cell's style.
                                            int w = columnWidthList.getRangeValue(aColumn, aColumn + cwiden);
                                            int h = rowHeightList.getRangeValue(aRow, aRow + rwiden);
                                            BufferedImage m = GraphHelper.createBufferedImage(w + 1, h + 1, BufferedImage.TYPE_INT_ARGB);
                                            Graphics2D gr2d = m.createGraphics();
                                            PaintUtils.paintContent(gr2d, value, style, w, h);
                                            m.flush();
                                            gr2d.dispose();
                                            // loadPicture returns the workbook picture index that
                                            // createPicture links to the anchor.
                                            patriarch.createPicture(hca, loadPicture(m, wb));
                                        }
                                    }
                                    else if (value != null) {
                                        // Other values fall back to toString and follow the string
                                        // rules, except that the newline replacement comes after
                                        // the equals check.
                                        String c = value.toString();
                                        if (c != null) {
                                            if (c.startsWith("=")) {
                                                String ftext = c.substring(1);
                                                formulaCellList.add(cell);
                                                formulaList.add(ftext);
                                            }
                                            else if (c.length() > 0) {
                                                c = replaceNewLineChar(c);
                                                if (format instanceof NumberFormat) {
                                                    try {
                                                        double dc = Double.parseDouble(c);
                                                        cell.setCellValue(dc);
                                                        cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                                                    } catch (NumberFormatException nfe) {
                                                        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                                        cell.setCellValue(c);
                                                    }
                                                }
                                                else {
                                                    cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                                                    cell.setCellValue(c);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The style is applied to the top-left cell whatever its value
                                // type, including cells waiting for a deferred formula.
                                cell.setCellStyle(createHSSFCellStyle(wb, ce.getStyle()));
                            }
                        }
                    } else {
                        // Covered cells take the style of the report element at (x, y), looked up
                        // in the report, rather than the style of the spanning element ce.
                        cell.setCellStyle(createHSSFCellStyle(wb, report.getCellElement(x, y).getStyle()));
                    }
                }
            }
            // Merged regions are clipped to the tile. An element at row 65530 spanning 10 rows
            // merges rows 65530 to 65535 on the first row tile. If it is visited again on the next
            // row tile, it merges rows 0 to 3 there.
            if (rwiden > 1 || cwiden > 1) {
                sheet.addMergedRegion(new Region(
                    Math.max(0, aRow - anchor.y), (short) Math.max(0, aColumn - anchor.x),
                    Math.min(EXCELROWS - 1, aRow + rwiden - 1 - anchor.y), (short) Math.min(EXCELCOLS - 1, aColumn + cwiden - 1 - anchor.x)
                    )
                );
            }
        }

        // 悬浮元素
        for (Iterator fit = report.floatIterator(); fit.hasNext();) {
            FloatElement fe = (FloatElement) fit.next();
            // A floating element belongs to the tile that contains its anchor cell. One that
            // starts in another tile is skipped here, even if it reaches into this one.
            if (fe.getColumn() >= anchor.x && fe.getColumn() < anchor.x + EXCELCOLS && fe.getRow() >= anchor.y && fe.getRow() < anchor.y + EXCELROWS) {
                // eala[0] holds the column and row where the element ends, and eala[1] the offsets
                // inside that last column and row. Together they form the anchor's second corner.
                Point []eala = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, fe);
                Object value = fe.getValue();
                int columnShift = 0, rowShift = 0;
                int leftDistance = fe.getLeftDistance();
                int topDistance = fe.getTopDistance();

                // Offsets from the anchor cell may be negative or larger than that cell. These
                // loops walk left or up, and right or down, moving the start cell by rpc and rpr
                // until the offset fits inside one cell. With widths 100 and 100 and leftDistance
                // 150, one step gives rpc 1 and leftDistance 50.
                int rpc = 0, rpr = 0;
                for (int x = fe.getColumn(); leftDistance < 0 && x >= 0; x--) {
                    leftDistance += columnWidthList.get(x);
                    rpc--;
                }
                for (int x = fe.getColumn(); leftDistance > columnWidthList.get(x) && x <= totalc; x++) {
                    leftDistance -= columnWidthList.get(x);
                    rpc++;
                }
                for (int y = fe.getRow(); topDistance < 0 && y >= 0; y--) {
                    topDistance += rowHeightList.get(y);
                    rpr--;
                }
                for (int y = fe.getRow(); topDistance > rowHeightList.get(y) && y <= totalr; y++) {
                    topDistance -= rowHeightList.get(y);
                    rpr++;
                }
                // Offsets become fractions of the start and end cell sizes, scaled to 1023
                // horizontally and 255 vertically, the offset ranges of HSSFClientAnchor.
                // Continuing the example, 50 of 100 gives dx1 = 511.
                int dx1 = (int) (new Double(leftDistance) / columnWidthList.get(fe.getColumn() + rpc)*1023);
                int dy1 = (int) (new Double(topDistance) / rowHeightList.get(fe.getRow() + rpr)*255);
                int dx2 = (int) (new Double(eala[1].x) / columnWidthList.get((short)eala[0].x)*1023);
                int dy2 = (int) (new Double(eala[1].y) / rowHeightList.get(eala[0].y)*255);
                // Offsets above those ranges are clamped, and the anchor's cell positions are made
                // tile-relative by subtracting the tile anchor.
                HSSFClientAnchor hca = new HSSFClientAnchor(
                        dx1 < 1023 ? dx1 : 1023, dy1 < 255 ? dy1 : 255,
                        dx2 < 1023 ? dx2 : 1023, dy2 < 255 ? dy2 : 255,
                        (short) (fe.getColumn() - anchor.x + rpc) , fe.getRow() - anchor.y + rpr, (short) (eala[0].x - anchor.x), eala[0].y - anchor.y);
                if (value instanceof ShapePainter) {
                    ShapePainter gp = (ShapePainter) value;
                    Style style = fe.getStyle();
                    if (style == null) {
                        style = Style.DEFAULT_STYLE;
                    }
                    HSSFShapeGroup shape = patriarch.createGroup(hca);
                    // h_ratio relates the anchor's height in points to the group's vertical
                    // coordinate span; EscherGraphics uses it to scale drawing inside the group.
                    float h_ratio = hca.getAnchorHeightInPoints(sheet) / Math.abs(shape.getY2() - shape.getY1());
                    EscherGraphics escherG = new EscherGraphics(shape, wb, Color.black, h_ratio);
                    EscherGraphics2d g = new EscherGraphics2d(escherG);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    if (gp instanceof LineShapePainter) {
                        LineShapePainter lsp = (LineShapePainter)gp;
                        g.setPaint(style.getFRFont().getForeground());
                        // A positive-arrow line runs from the group's bottom-left to its top-right
                        // corner; otherwise it runs from top-left to bottom-right. Lines use the
                        // font's foreground color.
                        if (lsp.isPositiveArrow()) {
                            g.drawLine(shape.getX1(),shape.getY2(),shape.getX2(), shape.getY1());
                        } else {
                            g.drawLine(shape.getX1(),shape.getY1(),shape.getX2(), shape.getY2());
                        }
                    } else if (gp instanceof OvalShapePainter) {
                        // Ovals, and any other shape painter as rectangles, are filled with the
                        // background paint and then outlined in the font's foreground color.
                        applyBackgroundToGraphic2d(g, style.getBackground());
                        g.fillOval(shape.getX1(), shape.getY1(), shape.getX2() - shape.getX1(), shape.getY2() - shape.getY1());
                        g.setPaint(style.getFRFont().getForeground());
                        g.drawOval(shape.getX1(), shape.getY1(), shape.getX2() - shape.getX1(), shape.getY2() - shape.getY1());
                    } else {
                        applyBackgroundToGraphic2d(g, style.getBackground());
                        g.fillRect(shape.getX1(), shape.getY1(), shape.getX2() - shape.getX1(), shape.getY2() - shape.getY1());
                        g.setPaint(style.getFRFont().getForeground());
                        g.drawRect(shape.getX1(), shape.getY1(), shape.getX2() - shape.getX1(), shape.getY2() - shape.getY1());
                    }
                    g.dispose();
                } else if (value instanceof String) {
                    String str = (String) value;
                    Style style = fe.getStyle();
                    if (style == null) {
                        style = Style.DEFAULT_STYLE;
                    }
                    HSSFTextbox ww = patriarch.createTextbox(hca);
                    // The text box fill is white unless the style has a plain color background.
                    Color backColor = Color.white;
                    Background background = style.getBackground();
                    if (background != null && background instanceof ColorBackground) {
                        backColor = ((ColorBackground)background).getColor();
                    }
                    ww.setFillColor(backColor.getRed(), backColor.getGreen(), backColor.getBlue());
                    HSSFRichTextString rts = new HSSFRichTextString(str);
                    // The whole string gets one font, converted through the shared font cache.
                    rts.applyFont(createHSFFFont(wb, style.getFRFont()));
                    ww.setString(rts);
                } else if (value instanceof Image) {
                    Image aat = (Image) value;
                    if (aat != null) {
                        hca.setAnchorType(2);
                        patriarch.createPicture(hca, loadPicture(GraphHelper.createBufferedImageFromImage(aat), wb));
                    }
                } else if (value instanceof ChartPainter) {
                    ChartPainter aat = (ChartPainter) value;
                    if (aat != null) {
                        hca.setAnchorType(2);
                        Dimension2D d2 = fe.getSize();
                        int capacity = aat.getGlyphSize();
                        // Each glyph of the chart is painted separately at the float's size and
                        // added as its own picture on the same anchor, from the last glyph index
                        // down to the first.
                        for (int i = capacity - 1 ; i >= 0; i--) {
                        patriarch.createPicture(hca, loadPicture(
                            (BufferedImage) aat.paint4Float(fe, aat.getGlyph(i),(int)d2.getWidth(), (int)d2.getHeight()), wb));
                        }
                    }
                }
            }
        }

    }

    public short getNearestColor(HSSFWorkbook wb, Color color) {
        // Null colors count as white. An exact palette match at or below the highest slot handed
        // out so far is reused. Otherwise the slot after colorIndex is overwritten with this color
        // and looked up again, and findSimilarColor serves if that lookup still fails.
        if (color == null) {
            color = Color.WHITE;
        }
        HSSFPalette palette = wb.getCustomPalette();
        HSSFColor hssfColor = palette.findColor((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
        if (hssfColor == null || hssfColor.getIndex() > colorIndex) {
            colorIndex++;
            palette.setColorAtIndex(colorIndex, (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
            hssfColor = palette.findColor((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
            if (hssfColor == null) {
                hssfColor = palette.findSimilarColor((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
            }
        }
        return hssfColor.getIndex();
    }

    /**
     * Each of the three header sections is built from the matching element list, using
     * HSSFHeader's date, time, page and page-count codes.
     */
    private void applyReportHFHeader(ReportHF rhf, HSSFHeader header) {
        header.setLeft(
            createHFString(rhf.getLeftList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
        header.setCenter(
            createHFString(rhf.getCenterList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
        header.setRight(
            createHFString(rhf.getRightList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages()));
    }

    /**
     * Built the same way as the header, but with HSSFFooter's field codes.
     */
    private void applyReportHFFooter(ReportHF rhf, HSSFFooter footer) {
        footer.setLeft(
            createHFString(rhf.getLeftList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
        footer.setCenter(
            createHFString(rhf.getCenterList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
        footer.setRight(
            createHFString(rhf.getRightList(), HSSFFooter.date(), HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages()));
    }

    private String createHFString(List hhfList, String date, String time, String page, String toPages) {
        // Each accepted element contributes a font code, a size code and a space before its
        // content. A font style other than plain, bold, italic or bold italic leaves the style
        // name empty.
        StringBuffer hfString = new StringBuffer();
        for (int i = 0; i < hhfList.size(); i++) {
            HFElement hfElement = (HFElement) hhfList.get(i);
            if (hfElement instanceof TextHFElement) {
                FRFont frFont = ((TextHFElement) hfElement).getFRFont();
                String fontName = "";
                if (frFont.getStyle() == Font.PLAIN) {
                    fontName = "Plain";
                }
                else if (frFont.getStyle() == Font.BOLD) {
                    fontName = "Bold";
                }
                else if (frFont.getStyle() == Font.ITALIC) {
                    fontName = "Italic";
                }
                else if (frFont.getStyle() == Font.ITALIC + Font.BOLD) {
                    fontName = "Bold Italic";
                }
                hfString.append(HSSFHeader.font(frFont.getName(), fontName));
                hfString.append(HSSFHeader.fontSize((short) frFont.getSize()));
                hfString.append(" ");

                // Classes are resolved by name once and cached in static fields; exact-class tests
                // then choose between the element's text and a date, time, page or page-count
                // code. The outer instanceof admits only TextHFElement instances, so an element
                // matching none of the classes appends only its font prefix.
                if (hfElement.getClass().equals(
                        textHFElementClass == null ? (textHFElementClass = loadClass("com.fr.report.core.headerfooter.TextHFElement")) : textHFElementClass)) {
                    hfString.append(((TextHFElement) hfElement).getText());
                }
                else if (hfElement.getClass().equals(
                        dateHFElementClass == null ? (dateHFElementClass = loadClass("com.fr.report.core.headerfooter.DateHFElement")) : dateHFElementClass)) {
                    hfString.append(date);
                }
                else if (hfElement.getClass().equals(
                        timeHFElementClass == null ? (timeHFElementClass = loadClass("com.fr.report.core.headerfooter.TimeHFElement")) : timeHFElementClass)) {
                    hfString.append(time);
                }
                else if (hfElement.getClass().equals(
                        pageNumberHFElementClass == null ? (pageNumberHFElementClass = loadClass("com.fr.report.core.headerfooter.PageNumberHFElement")) : pageNumberHFElementClass)) {
                    hfString.append(page);
                }
                else if (hfElement.getClass().equals(
                        numberOfPageHFElementClass == null ? (numberOfPageHFElementClass = loadClass("com.fr.report.core.headerfooter.NumberOfPageHFElement")) : numberOfPageHFElementClass)) {
                    hfString.append(toPages);
                }
                else if (hfElement.getClass().equals(
                        newLineHFElementClass == null ? (newLineHFElementClass = loadClass("com.fr.report.core.headerfooter.NewLineHFElement")) : newLineHFElementClass)) {
                }
            }
        }
        return hfString.toString();
    }

    //
    // 把平台Style变成HSSFCellStyle并缓存
    //
    private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook wb, Style style) {
        // A null style maps to one shared cell style built from Style.DEFAULT_STYLE.
        if (style == null) {
            if (defaultHSSFCellStyle == null) {
                defaultHSSFCellStyle = wb.createCellStyle();
                executeHSSFCellStyle(wb, defaultHSSFCellStyle, Style.DEFAULT_STYLE);
            }
            return defaultHSSFCellStyle;
        }
        else {
            HSSFCellStyle result = null;
            // The cache is scanned linearly with equals, so each distinct style yields one
            // HSSFCellStyle per workbook, reused by every cell with an equal style.
            Enumeration enum_ = hssfCellStyleHash.keys();
            while (enum_.hasMoreElements()) {
                Object style_ = enum_.nextElement();
                if (style.equals(style_)) {
                    result = (HSSFCellStyle) hssfCellStyleHash.get(style_);
                    break;
                }
            }
            if (result == null) {
                result = wb.createCellStyle();
                executeHSSFCellStyle(wb, result, style);
                hssfCellStyleHash.put(style, result);
            }
            return result;
        }
    }

    //
    // 把平台的cellStyle的内容赋值给HSSFCellStyle
    //
    private void executeHSSFCellStyle(HSSFWorkbook wb,
                                      HSSFCellStyle hssfCellStyle,
                                      Style cellStyle) {
        // Only decimal and simple date formats pass a pattern on; any other Format type leaves the
        // data format unset.
        Format format = cellStyle.getFormat();
        if (format != null) {
            if (format instanceof DecimalFormat) {
                String formatCode = ((DecimalFormat) format).toPattern();
                hssfCellStyle.setDataFormat(getHSSFDataFormat(wb).getFormat(formatCode));
            }
            else if (format instanceof SimpleDateFormat) {
                String formatCode = ((SimpleDateFormat) format).toPattern();
                hssfCellStyle.setDataFormat(getHSSFDataFormat(wb).getFormat(formatCode));
            }
        }
        // A null font leaves the cell style's default font in place.
        HSSFFont hf = createHSFFFont(wb, cellStyle.getFRFont());
        if (hf != null) {
            hssfCellStyle.setFont(hf);
        }
        // border
        hssfCellStyle.setBorderTop(getMapHSSFBorder(cellStyle.getBorderTop()));
        hssfCellStyle.setTopBorderColor(getNearestColor(wb, cellStyle.getBorderTopColor()));

        hssfCellStyle.setBorderLeft(getMapHSSFBorder(cellStyle.getBorderLeft()));
        hssfCellStyle.setLeftBorderColor(getNearestColor(wb, cellStyle.getBorderLeftColor()));

        hssfCellStyle.setBorderBottom(getMapHSSFBorder(cellStyle.getBorderBottom()));
        hssfCellStyle.setBottomBorderColor(getNearestColor(wb, cellStyle.getBorderBottomColor()));

        hssfCellStyle.setBorderRight(getMapHSSFBorder(cellStyle.getBorderRight()));
        hssfCellStyle.setRightBorderColor(getNearestColor(wb, cellStyle.getBorderRightColor()));
        // Text style 0 turns wrapping on; any other value turns it off.
        hssfCellStyle.setWrapText(cellStyle.getTextStyle() == 0);
        // 旋转
        hssfCellStyle.setRotation((short) cellStyle.getRotation());
        // 水平排列
        if (cellStyle.getHorizontalAlignment() == 2) {
            hssfCellStyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        }
        else if (cellStyle.getHorizontalAlignment() == 0) {
            hssfCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        }
        else if (cellStyle.getHorizontalAlignment() == 4) {
            hssfCellStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        }
        else if (cellStyle.getHorizontalAlignment() == 6) {
        }
        // 垂直排列
        if (cellStyle.getVerticalAlignment() == 1) {
            hssfCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
        }
        else if (cellStyle.getVerticalAlignment() == 0) {
            hssfCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        }
        else if (cellStyle.getVerticalAlignment() == 3) {
            hssfCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
        }
        else if (cellStyle.getVerticalAlignment() == 6) {
        }
        Background background = cellStyle.getBackground();
        if (background != null) {
            if (background instanceof ColorBackground) {
                ColorBackground cb = (ColorBackground) background;
                // A color background becomes a solid fill with both fill colors set to that color.
                hssfCellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                hssfCellStyle.setFillForegroundColor(getNearestColor(wb, cb.getColor()));
                hssfCellStyle.setFillBackgroundColor(getNearestColor(wb, cb.getColor()));
            }
            else if (background instanceof PatternBackground) {
                PatternBackground pb = (PatternBackground) background;
                // A pattern background passes its background and foreground colors to the matching
                // fill colors under a fixed fill pattern.
                hssfCellStyle.setFillPattern((short) 16);
                hssfCellStyle.setFillBackgroundColor(getNearestColor(wb, pb.getBackground()));
                hssfCellStyle.setFillForegroundColor(getNearestColor(wb, pb.getForeground()));
            }
        }
    }

    private HSSFFont createHSFFFont(HSSFWorkbook wb, Font font) {
        // Returns null for a null font so callers can skip setting one.
        if (font == null) {
            return null;
        }
        HSSFFont result = null;
        // Fonts are cached by equals like styles. The properties below are written on every call,
        // including calls that return a cached font.
        Enumeration enum_ = hssfFontHash.keys();
        while (enum_.hasMoreElements()) {
            Object font_ = enum_.nextElement();
            if (font.equals(font_)) {
                result = (HSSFFont) hssfFontHash.get(font_);
                break;
            }
        }
        if (result == null) {
            result = wb.createFont();
            hssfFontHash.put(font, result);
        }
        // Height is in twentieths of a point after a 3/4 scaling in integer arithmetic: size 12
        // gives 12*20*3/4 = 180.
        result.setFontHeight((short) (font.getSize() * 20*3/4));
        result.setFontName(font.getName());
        if (font.isBold()) {
            result.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        }
        else {
            result.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
        }
        if (font.isItalic()) {
            result.setItalic(true);
        }
        else {
            result.setItalic(false);
        }

        // Color, strikeout and underline come only from an FRFont. Underline line sizes 0, 1 and 2
        // pick none, single and double; other sizes leave the underline as it was.
        if (font instanceof FRFont) {
            FRFont f = (FRFont) font;
            // 颜色
            result.setColor(getNearestColor(wb, f.getForeground()));
            if (f.isStrikethrough()) {
                result.setStrikeout(true);
            }
            int st = GraphHelper.getLineStyleSize(f.getUnderline());
            if (st == 0) {
                result.setUnderline(HSSFFont.U_NONE);
            }
            else if (st == 1) {
                result.setUnderline(HSSFFont.U_SINGLE);
            }
            else if (st == 2) {
                result.setUnderline(HSSFFont.U_DOUBLE);
            }
        }
        return result;
    }

    private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook wb) {
        // Created once per workbook on first use; export resets it to null.
        if (format == null) {
            format = wb.createDataFormat();
        }
        return format;
    }

    // 平台线型与Excel边框类型编号一一对应，未知类型视为无边框
    private short getMapHSSFBorder(int type) {
        if (type == 1) {
            return 1;
        }
        else if (type == 2) {
            return 2;
        }
        else if (type == 3) {
            return 3;
        }
        else if (type == 4) {
            return 4;
        }
        else if (type == 5) {
            return 5;
        }
        else if (type == 6) {
            return 6;
        }
        else if (type == 7) {
            return 7;
        }
        else if (type == 8) {
            return 8;
        }
        else if (type == 9) {
            return 9;
        }
        else if (type == 10) {
            return 10;
        }
        else if (type == 11) {
            return 11;
        }
        else if (type == 12) {
            return 12;
        }
        else if (type == 13) {
            return 13;
        }
        return 0;
    }

    private void applyBackgroundToGraphic2d(EscherGraphics2d g, Background bacground) {
        // A null background clears the paint; a non-color background paints white.
        if (bacground == null) {
            g.setPaint(null);
        }
        else {
            if (bacground instanceof ColorBackground) {
                g.setPaint(((ColorBackground)bacground).getColor());
            } else {
                g.setPaint(Color.white);
            }
        }
    }

    private int loadPicture(BufferedImage buffImg, HSSFWorkbook wb) throws IOException {
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // The image is encoded as PNG in memory and added to the workbook, and the returned
            // index identifies the picture for createPicture.
            BaseUtils.writeImage(buffImg, "png", baos);
            return wb.addPicture(baos.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);
        } finally {
            if (baos != null) {
                baos.flush();
                baos.close();
            }
        }
    }


    private String replaceNewLineChar(String str) {
        // The regex matches a literal backslash followed by n, so those two characters become a
        // real line break. Null and empty strings are returned unchanged.
        if (str != null && str.length() > 0) {
            return str.replaceAll("\\\\n", "\n");
        }
        return str;
    }

    static Class loadClass(String className) {
        try {
            // A missing class is rethrown as NoClassDefFoundError with the original message, so
            // createHFString fails with an Error rather than a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Filled by createHFString on first use and shared by all instances of the exporter.
     */
    static Class textHFElementClass;
    static Class dateHFElementClass;
    static Class timeHFElementClass;
    static Class pageNumberHFElementClass;
    static Class numberOfPageHFElementClass;
    static Class newLineHFElementClass;
}
