/*
 * Writes a sequence of report pages into one PDF document using iText. For each page it converts
 * report units to points (72 divided by the page resolution) and paints the page through a
 * Graphics2D on the under-content layer. It then lays the cells out as a PdfPTable: each cell is a
 * text paragraph or a rendered image, with header and footer images around the table. Floating
 * elements go on top as absolutely positioned images. The unitScale field is reset for each page
 * in export and read by every helper, and an occupation grid tracks which table slots still need
 * an empty filler cell.
 */
package com.fr.report.io;

import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.doc.PDFDoc;
import com.fr.report.core.doc.ReportDoc;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Iterator;

public class PDFExporter2 extends PDFExporter {

    /**
     * the mark which indicate is printing or not
     */
    private boolean isPrint = false;
    /**
     * Points per report unit for the current page; it is overwritten at the start of each page and
     * used by every size conversion below. For example, a resolution of 96 gives 0.75, so a
     * 100-unit column becomes 75 points.
     */
    private float unitScale = 1.0f;

    public PDFExporter2() {
        this(false);
    }

    /**
     * In print mode the background graphics are not scaled, and cells use the print-content flag
     * instead of the preview-content flag; the flag is also passed to PDFDoc and to header/footer
     * painting.
     */
    public PDFExporter2(boolean isPrint) {
        this.isPrint = isPrint;
    }

    /**
     * Export to PDF
     *
     * @throws Exception
     */
    public void export(OutputStream os, Report report) throws Exception {
        // Both the Report and WorkBook overloads generate a page iterator and share the
        // page-by-page export below.
        this.export(os, report.generateReportPageIterator());
    }

    /**
     * Export to PDF
     *
     * @throws Exception
     */
    public void export(OutputStream os, WorkBook reportBook) throws Exception {
        this.export(os, reportBook.generateReportPageIterator());
    }

    /**
     * Export to PDF
     *
     * @param pageBook Iterator
     *
     * @throws Exception
     */
    public void export(OutputStream os, PageIterator pageBook) throws Exception {
        // The document starts with iText's default page size; the real size and margins are set
        // for each page before newPage is called.
        Document outPutPDF = new Document();
        PdfWriter writer = PdfWriter.getInstance(outPutPDF, os);
        outPutPDF.open();
        prepareFontMapper();

        //for report in book to initialize
        while (pageBook.hasNext()) {
            ReportPage reportPage = pageBook.next();
            // Example: a page at 144 dpi gives 0.5, so a paper width of 1190 units becomes 595
            // points.
            unitScale = 72f / reportPage.getResolution();

            float paperWidth = reportPage.getPaperWidth() * unitScale;
            float paperHeight = reportPage.getPaperHeight() * unitScale;
            float paperLM = reportPage.getMarginLeft() * unitScale;
            float paperRM = reportPage.getMarginRight() * unitScale;
            float paperTM = reportPage.getMarginTop() * unitScale;
            float paperBM = reportPage.getMarginBottom() * unitScale;

            float headerH = reportPage.getHeaderHeight() * unitScale;
            float footerH = reportPage.getFooterHeight() * unitScale;

            // In iText, page size and margins set here apply to the page opened by the following
            // newPage call, so they must be set before it.
            outPutPDF.setPageSize(new Rectangle(paperWidth, paperHeight));
            outPutPDF.setMargins(paperLM, paperRM, paperTM, paperBM);
            //for page to initialize
            Report paper = new WorkSheet();
            (new ReportDoc(reportPage, paper)).convert();
            if (paper != null) {
                outPutPDF.newPage();
                // for set background
                PdfContentByte cb = writer.getDirectContentUnder();
                Graphics2D g2d = cb.createGraphics(paperWidth, paperHeight, prepareFontMapper());
                // Preview output is scaled here from report units to points; in print mode PDFDoc
                // receives isPrint and the graphics stay unscaled.
                if(!isPrint) {
                    g2d.scale(unitScale, unitScale);
                }
                // For a lonely page, the drawing shrinks so that the whole table plus margins fits
                // the paper. Each axis is scaled separately, and factors above 1 are clamped so it
                // never enlarges. Example: paper width 1000, margins 50 + 50 and table width 1200
                // give 1000 / 1300 ≈ 0.77.
                if(ReportUtils.getReportSettings(reportPage.getSourceReport()).isLonelyPage()){
                    Report sourceReport = reportPage.getSourceReport();
                    DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(sourceReport);
                    DynamicValueList rowHeightList = ReportHelper.getRowHeightList(sourceReport);
                    int columnCount = sourceReport.getColumnCount();
                    int rowCount = sourceReport.getRowCount();
                    int reportTableWidth = 0;
                    int reportTableHeight = 0;
                    for (int i = 0; i < columnCount; i ++) {
                        reportTableWidth += columnWidthList.get(i);
                    }
                    for (int i = 0; i < rowCount; i ++) {
                        reportTableHeight += rowHeightList.get(i);
                    }
                    double scaleX = (reportPage.getPaperWidth() / (double) (reportPage.getMarginLeft() + reportPage.getMarginRight() + reportTableWidth));
                    double scaleY = (reportPage.getPaperHeight() / (double) (reportPage.getMarginTop() + reportPage.getMarginBottom() + reportTableHeight));
                    g2d.scale(scaleX < 1.0 ? scaleX : 1.0, scaleY < 1.0 ? scaleY : 1.0);
                }
                (new PDFDoc(reportPage, g2d, isPrint)).convert();
                g2d.dispose();

                //set the dimension of table
                int colCount = paper.getColumnCount(),
                    rowCount = paper.getRowCount();
                DynamicValueList widthList = ReportHelper.getColumnWidthList(paper);
                DynamicValueList heightList = ReportHelper.getRowHeightList(paper);
                // x[c] is the left edge of column c in points, and the last entry is the total
                // width; y works the same way for rows.
                float[] x = sumDynamicValueList2Float(colCount, widthList);
                float tableWidth = x[x.length - 1];
                float[] y = sumDynamicValueList2Float(rowCount, heightList);
                float tableHeight = y[y.length - 1];

                //----set title
                ReportHF rh = reportPage.getHeader();
                if (headerH > 0 && rh != null) {
                    // The header image spans the width inside the left and right margins and is
                    // added before the table, so it sits above it in the flow.
                    outPutPDF.add(createImageFromHFElement(rh, reportPage, (paperWidth - paperLM - paperRM), headerH, isPrint));
                }

                //----set body
                float[] colWidth = DynamicValueList2FloatArray(colCount, widthList);
                PdfPTable table = new PdfPTable(colWidth);
                table.setSpacingBefore(0);
                // The spacing after the table is the page height left after the table, header,
                // footer and both margins. This pushes the footer, which is added next, down to
                // the bottom margin. Example: 842 − 600 − 20 − 20 − 72 − 72 leaves 58 points.
                table.setSpacingAfter(paperHeight - tableHeight - headerH - footerH - paperTM - paperBM);
                table.setTotalWidth(tableWidth);  //set the table width
                // With the width locked, the column widths at 155 are used as absolute points
                // rather than relative shares.
                table.setLockedWidth(true);      //lock the table width
                table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);  //the position is left

                // These default-cell settings are the template for the empty filler cells that
                // fillBlankCell adds with addCell(String).
                Color bgc = Color.white;
                table.getDefaultCell().setBackgroundColor(bgc);
                table.getDefaultCell().setBorderWidth(0);

                //fill cells one by one
                Iterator cellsIterator = paper.cellIterator();
                // prevI and prevJ start at −1, so the first fill scans from slot (0,0).
                int prevI = -1, prevJ = -1, i = 0, j = 0;
                // The grid is indexed by row, then column. A slot becomes 1 once a real cell, a
                // span it covers, or a filler occupies it.
                byte[][] occupation = new byte[paper.getRowCount()][paper.getColumnCount()];  //0 means void, over else means occupied
                CellElement cell;
                while (cellsIterator.hasNext()) {
                    cell = (CellElement) cellsIterator.next();
                    //judge the cell going to be filled is first blank one
                    i = cell.getRow();
                    j = cell.getColumn();
                    // fillBlankCell fills the free slots between the previous cell and this one,
                    // because PdfPTable places cells strictly left to right, row by row. This
                    // relies on the iterator yielding cells in that order; the cell at (0,0) has
                    // nothing before it.
                    if (i != 0 || j != 0) {
                        fillBlankCell(table, occupation, prevI, prevJ, i, j, heightList);
                    }
                    //the baseline of next cell
                    float currentSideBaseline = y[cell.getRow()];
                    // PDF coordinates grow upward from the bottom, so the top of the row is the
                    // page height minus the top margin, the header height and the row's offset.
                    float myTopBaseline = paperHeight - paperTM - headerH - currentSideBaseline;
                    table.addCell(createCellFromCellElement(writer, (paperLM + x[cell.getColumn()]),
                                                            myTopBaseline, cell, widthList, heightList, isPrint));
                    // fill occupied
                    for (int i2 = 0; i2 < cell.getRowSpan(); i2 ++) {
                        for (int j2 = 0; j2 < cell.getColumnSpan(); j2 ++) {
                            occupation[i + i2][j + j2] = 1;
                        }
                    }
                    prevI = i;
                    prevJ = j;
                }
                // fill for last one
                fillBlankCell(table, occupation, prevI, prevJ, -1, -1, heightList);
                outPutPDF.add(table);

                //----set footer
                ReportHF rf = reportPage.getFooter();
                if (footerH > 0 && rf != null) {
                    outPutPDF.add(createImageFromHFElement(rf, reportPage, (paperWidth - paperLM - paperRM), footerH, isPrint));
                }


                //----float element

                for (Iterator it = paper.floatIterator(); it.hasNext(); ) {
                    FloatElement fe = (FloatElement) it.next();
                    float feX = paperLM + x[fe.getColumn()] + fe.getLeftDistance() * unitScale;
                    float feY = paperHeight - paperTM - headerH - y[fe.getRow()] - fe.getTopDistance() * unitScale;
                    float feWidth = ((float)fe.getSize().getWidth() * unitScale);
                    float feHeight = ((float)fe.getSize().getHeight() * unitScale);
                    feY = feY - feHeight; //befor y is top side, now need to transform bottom side
                    // Width and height are truncated to whole points, and drawFloatImage returns
                    // null when either becomes 0, so such floats are skipped.
                    Image iFE = drawFloatImage(fe, (int)feWidth, (int)feHeight);
                    if (iFE != null) {
                        PdfContentByte pcb = writer.getDirectContent();
                        com.lowagie.text.Image imgFE = com.lowagie.text.Image.getInstance(iFE, null);
                        imgFE.setAbsolutePosition(feX, feY);
                        pcb.addImage(imgFE);
                    }
                }
            }
        }
        outPutPDF.close();
    }

    /**
     * fill the blank cell
     *
     * @param occupation  - 0 means void, over else means occupied
     */
    private void fillBlankCell(PdfPTable table,
                               byte[][] occupation,
                               int row,
                               int column,
                               int row2,
                               int column2,
                               DynamicValueList heightList) {
        // Scans the grid row by row, starting just after (row, column) and stopping before (row2,
        // column2). Each free slot gets an empty default cell with that row's height and is marked
        // occupied. Example: with 3 columns, previous (0,1) and next (1,0), only (0,2) is checked.
        for (int i = (row < 0 ? 0 : row); i < occupation.length; i ++) {
            for (int j = (i == row) ? column + 1 : 0; j < occupation[0].length; j ++) {
                if (i == row2 && j == column2) {
                    return;
                }
                if (occupation[i][j] == 0) {
                    // addCell(String) copies the default cell, so its fixed height must be set to
                    // the current row before each add.
                    table.getDefaultCell().setFixedHeight(heightList.get(i) * unitScale);
                    table.addCell("");
                    occupation[i][j] = 1;
                }
            }
        }
    }


    /**
     * create PdfPCell from CellElement
     *
     * @param isPrint - if is print
     */
    private PdfPCell createCellFromCellElement(PdfWriter writer,
                                               float x, float y,
                                               CellElement cell,
                                               DynamicValueList widthList,
                                               DynamicValueList heightList, 
                                               boolean isPrint) throws Exception {
        // Builds one table cell in one of two ways. It uses a text paragraph when the style can be
        // expressed natively, and otherwise a bitmap of the painted content. Either way the cell
        // takes the span and the fixed height of its covered rows.
        PdfPCell pdfCell = new PdfPCell();

        Style style = cell.getStyle();
        Object value = cell.getValue();

        // These are totals over the covered columns and rows in report units; they are then
        // converted to points and truncated to int.
        int _width = widthList.getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan());
        int _height = heightList.getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan());
        float wid = _width * unitScale;
        float hei = _height * unitScale;
        // The image path later divides these truncated points by unitScale, which can lose a unit.
        // Example: 101 units × 0.75 = 75.75, truncated to 75, gives 100 units again.
        int width = (int)wid;
        int height = (int)hei;

        pdfCell.setColspan(cell.getColumnSpan());
        pdfCell.setRowspan(cell.getRowSpan());
        boolean contentSuccess = false;
        CellGUIAttr cguiAttr = cell.getCellGUIAttr();
        // A cell without GUI attributes gets a default attribute object, so the visibility checks
        // below never see null.
        if (cguiAttr == null){
        	cguiAttr = new CellGUIAttr();
        }
        //如果没有设置 则打印预览时都显示
        if (!(value instanceof Image) && (!isPrint&&cguiAttr.isPreviewContent()|| isPrint&&cguiAttr.isPrintContent())) {
	        if (!(value instanceof Painter) && !(value instanceof SubReport) && !(value instanceof Image)) {
	                // The text path is used only for plain values whose style passes
	                // checkWriteable; a Formula contributes its computed result, formatted with
	                // the style's format.
	                if (checkWriteable(style)) {
	                    //对于公式要取计算后的值
	                    if (value instanceof Formula) {
	                        value = ((Formula)value).getResult();
	                    }
	                    String paraValue = PaintUtils.valueToText(value, style.getFormat());
	                    Paragraph paragraph = new Paragraph(paraValue, frFont2Font(style.getFRFont()));
	                    if (style.getRotation() % 90 == 0) {
	                        pdfCell.setRotation(style.getRotation());
	                    }
	                    paragraph.setSpacingAfter(style.getSpacingAfter() * unitScale); //set the spaing after paragraph
	                    paragraph.setSpacingBefore(style.getSpacingBefore() * unitScale);
	                    // iText leading is a fixed part plus a multiple of the font size; here the
	                    // fixed part is the scaled line spacing and the multiplier is 1.
	                    paragraph.setLeading(style.getLineSpacing() * unitScale, 1);
	                    pdfCell.addElement(paragraph);
	                    contentSuccess = true;
	                }
	        }
	        // The fallback paints the value into a bitmap measured in report units, for painters,
	        // sub reports and styles that checkWriteable rejects.
	        if (!contentSuccess) {
	            BufferedImage cellB = GraphHelper.createBufferedImage((int)(width/unitScale),
	                        (int)(height/unitScale), BufferedImage.TYPE_4BYTE_ABGR);
	            Graphics2D g2d = (Graphics2D)cellB.createGraphics();
	            g2d.setPaint(Color.WHITE);
	            if (!(value instanceof Painter) && !(value instanceof Image)) {//纯黑和纯白的字体颜色换成相近的颜色
	    			if (Color.BLACK.equals(style.getFRFont().getForeground())) {
	    				style = style.deriveFRFont(style.getFRFont().applyForeground(new Color(1, 0, 0)));
	    			} else if (Color.WHITE.equals(style.getFRFont().getForeground())) {
	    				style = style.deriveFRFont(style.getFRFont().applyForeground(new Color(255, 255, 254)));
	    			}
	    			PaintUtils.paintContent(g2d, value, style, (int)(width/unitScale), (int)(height/unitScale));
	            } else {
	                PaintUtils.paintContent(g2d, value, style, (int)(width/unitScale), (int)(height/unitScale));
	            }
	            cellB.flush();
	            g2d.dispose();
	            pdfCell.setImage(com.lowagie.text.Image.getInstance(cellB, null));
	        }
        }
        // The cell height is fixed to the span's height in points even when no content was added.
        pdfCell.setFixedHeight(hei);
        // Style padding and spacing are added only for text content; image cells get just the
        // border widths as padding.
        applyCellStyle(pdfCell, style, contentSuccess);
        return pdfCell;
    }

    /**
     * Judge the style can be transform to table cell directly
     */
    private boolean checkWriteable(Style style) {
        // Returns false for vertical text, shadow, subscript or superscript fonts, a non-zero text
        // style, or a rotation that is not a multiple of 90; these are drawn as images instead.
        if (style.getVerticalText() == 1) {
            return false;
        } else if (style.getFRFont() != null && (style.getFRFont().isShadow() ||
                                                 style.getFRFont().isSubscript() ||
                                                 style.getFRFont().isSuperscript())) {
            return false;
        } else if (style.getTextStyle() != 0) {
            return false;
        } else if(style.getRotation() % 90 != 0){
        	return false;
        }
        return true;
    }


    /**
     * Apply the style to PdfPCell
     */
    private void applyCellStyle(PdfPCell pdfCell, Style style, boolean content) {

        //Horizontal align
        switch (style.getHorizontalAlignment()) {
            // Style code 0 maps to center and 4 to right; any other code keeps the PdfPCell
            // default of left.
            case 0:
                pdfCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                break;
            case 4:
                pdfCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                break;
        }

        //Vertical align
        switch (style.getVerticalAlignment()) {
            // Style code 0 maps to middle and 3 to bottom; any other code keeps the PdfPCell
            // default of top.
            case 0:
                pdfCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                break;
            case 3:
                pdfCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
                break;
        }

        //Padding
        pdfCell.setPaddingLeft((GraphHelper.getLineStyleSize(style.getBorderLeft()) +
                (content ? style.getPaddingLeft() : 0)
                ) * unitScale);
        pdfCell.setPaddingRight((GraphHelper.getLineStyleSize(style.getBorderRight()) +
                (content ? style.getPaddingRight() : 0)
                ) * unitScale);
        pdfCell.setPaddingTop((GraphHelper.getLineStyleSize(style.getBorderTop()) +
                (content ? style.getSpacingBefore() : 0)
                ) * unitScale);
        pdfCell.setPaddingBottom((GraphHelper.getLineStyleSize(style.getBorderBottom()) +
                (content ? style.getSpacingAfter() : 0)
                ) * unitScale);
        // PDF cell borders are turned off, so borders come from the painted background and the
        // cell content only.
        pdfCell.setBorderWidth(0);
    }

    /**
     * @param isPrint  - if is print
     */
    private com.lowagie.text.Image createImageFromHFElement(ReportHF hf,
                                                                          ReportPage reportPage,
                                                                          float widthF,
                                                                          float heightF,
                                                                          boolean isPrint) throws Exception {
    	// Renders a header or footer as a white bitmap at its size in points, truncated to int,
    	// passing the current page number and total pages to the painter. The returned image is
    	// added to the document flow.
    	Rectangle2D bounds = new Rectangle2D.Double(0, 0, widthF, heightF);
        BufferedImage titleB = GraphHelper.createBufferedImage((int)widthF, (int)heightF, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D)titleB.createGraphics();
        g2d.setPaint(Color.white);
        GraphHelper.fill(g2d, bounds);

        hf.paint(g2d, bounds, (int) bounds.getWidth(), (int) bounds.getHeight(), reportPage.getCurrentPageNumber(), reportPage.getTotalPages(), isPrint);
        titleB.flush();
        g2d.dispose();
        return com.lowagie.text.Image.getInstance(titleB, null);
    }

    /**
     * transform FRFont to pdf Font
     */
    private com.lowagie.text.Font frFont2Font(FRFont font) {
        // Unmatched FRFont style values leave style at 0.
        int style = 0;

        //style
        switch (font.getStyle()) {
            case FRFont.PLAIN:
                style = Font.NORMAL;
                break;
            case FRFont.BOLD:
                style = Font.BOLD;
                break;
            case FRFont.ITALIC:
                style = Font.ITALIC;
                break;
            case FRFont.ITALIC | FRFont.BOLD:
                style = Font.BOLDITALIC;
                break;
        }

        //strikethrough
        if (font.isStrikethrough()) {
            // The iText style constants are separate bits, so adding strikethrough and underline
            // works like a bitwise OR on the base style.
            style += Font.STRIKETHRU;
        }

        //underline
        if (font.getUnderline() != 0) {
            style += Font.UNDERLINE;
        }

        //fontname
        com.lowagie.text.pdf.BaseFont fontname = fontMapper.awtToPdf(font);

        return new com.lowagie.text.Font(
                //base font
                fontname,
                //size
                font.getSize() * unitScale,
                //style
                style,
                //color
                font.getForeground());
    }

    /**
     * 将 DynamicValueList 转化为 float[] 数组
     */
    private float[] DynamicValueList2FloatArray(int count, DynamicValueList list) {
        // Gives each column's width in points. Because these sum to the locked table width, each
        // column gets exactly its own width.
        float[] floatValue = new float[count];
        for (int i = 0; i < floatValue.length; i ++) {
            floatValue[i] = list.get(i) * unitScale;
        }
        return floatValue;
    }

    /**
     * 将 DynamicValueList 累加转化为 float[] 数组
     */
    private float[] sumDynamicValueList2Float(int count, DynamicValueList list) {
        // Sums in integer report units before scaling, so rounding does not build up. Example:
        // widths 100 and 50 at scale 0.75 give [0, 75, 112.5], and a count of 0 gives [0].
        int sumValue = 0;
        float[] floatValue = new float[count + 1];
        for (int i = 0; i < floatValue.length - 1; i ++) {
            sumValue += list.get(i);
            floatValue[i + 1] = sumValue * unitScale;
        }
        return floatValue;
    }



    /**
     * 返回 FloatElement 的图片
     */
    private java.awt.Image drawFloatImage(FloatElement fe , int width, int height) {
        // Returns null for a missing element or a zero size, because a zero-sized image cannot be
        // created or placed.
        if (fe  == null || width == 0 || height == 0) {
            return null;
        }
        BufferedImage feImage = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = (Graphics2D) feImage.createGraphics();
        g2d.setPaint(Color.white);
        // Painting uses width − 1 and height − 1, so the last pixel row and column still fall
        // inside the bitmap.
        PaintUtils.paintFloatElement(g2d, fe, width - 1, height - 1);
        feImage.flush();
        g2d.dispose();
        return feImage;
    }
}
