/*
 * Converts report pages into an RTF document through iText's RtfWriter2. Report and workbook
 * inputs are first turned into a page iterator. For each page, the document's page size and
 * margins are set with a 0.75 scale, ReportDoc converts the page into a temporary WorkSheet, and
 * one iText Table is built on a grid taken from the page's column and row arrays. Each cell
 * element becomes an RtfCell holding either an image, with Painters rendered to an image first, or
 * formatted text, and is styled and placed at its own row and column. Zero-width columns, surplus
 * rows and zero-height rows are then removed before the table is added.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.report.CellElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.doc.ReportDoc;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * Word (RTF) exporter.
 */
public class WordExporter extends AbstractExporter {

    /**
     * 导出报表.
     * @param os 输出流
     * @param wb 报表模板
     * @throws Exception 异常
     */
	public void export(OutputStream os, Report wb) throws Exception {
		export(os, wb.generateReportPageIterator());
	}

	/**
	 * 导出工作簿.
	 * @param os 输出流
	 * @param wb 报表模板
	 * @throws Exception 异常
	 */
	public void export(OutputStream os, WorkBook wb) throws Exception {
		export(os, wb.generateReportPageIterator());
	}

	/**
     * 输出word文档
     * @param os 输出流
     * @param iterator 页
     * @throws Exception 异常
     */
	public void export(OutputStream os, PageIterator iterator) throws Exception {
		Document document = new Document();
		
		// Paper size, margins, column widths, font sizes and images are all multiplied by this
		// factor; a page 1000 units wide becomes 750.
		float deta = 0.75f;	//压缩率		
		// The writer is attached before open so that everything the document receives is written
		// as RTF to os.
		RtfWriter2.getInstance(document, os);
		document.open();
		
		while (iterator.hasNext()) {
            ReportPage p = iterator.next(); //主要参数是paper
            
			if (p != null) {
				// Example: a 1000 x 1400 paper becomes a 750 x 1050 page.
				float width = p.getPaperWidth() * deta;
				float height = p.getPaperHeight() * deta;
				document.setPageSize(new Rectangle(width, height));
				document.setMargins(p.getMarginLeft() * deta, p.getMarginRight() * deta, p.getMarginTop() * deta,
						        p.getMarginBottom() * deta);

				Report wb = new WorkSheet();
				ReportDoc rd = new ReportDoc(p, wb); //Convert to Doc
				rd.convert();
				if (wb != null) {
					// The grid comes from the page's width and height arrays, not from the
					// converted sheet; the sheet's own counts are used later to delete columns and
					// rows.
					int cols = p.getColumnWidthArray().length, rows = p.getRowHeightArray().length;
					Table table = new Table(cols, rows);
					table.setBorder(0);
					
					Color bkColor = Color.white;
					// Only a plain colour background is carried over; any other kind leaves the
					// table background unset and empty cells white.
					if (p.getBackground() != null) {
						Background p2 = p.getBackground(); //NOTE 只识别一个颜色背景其他无所谓了
						if (p2 instanceof ColorBackground) {
							bkColor = ((ColorBackground)p2).getColor();
							table.setBackgroundColor(bkColor);
						}
					}
					table.setAlignment(Table.ALIGN_TOP);

					Style bfs = Style.DEFAULT_STYLE;
					// Because auto-fill is on, empty grid positions take this default cell, whose
					// borders match the background so no grid lines show.
					Cell defaultDc = createDefaultCell(bkColor, bfs);
					table.setDefaultCell(defaultDc);

					table.setAutoFillEmptyCells(true);
					table.setPadding(0);
					table.setSpacing(0);

					int[] oWidths = p.getColumnWidthArray(); //NOTE column widths
					float[] rtfWidths = new float[cols];
					float totalWidth = 0.0f;
					
					for (int i = 0, len = rtfWidths.length; i < len; i++) {
						rtfWidths[i] = oWidths[i] * deta;
						totalWidth += rtfWidths[i];
					}
					// The width is given as a percentage of the printable width. Example: columns
					// summing to 300 after scaling, on a 600-wide page with margins of 50 and 50,
					// give 300 / 500 * 100 = 60.
					table.setWidth(totalWidth / (document.getPageSize().getWidth() - document.leftMargin()
						- document.rightMargin()) * 100);
					
					table.setWidths(rtfWidths);
					Iterator iter = wb.cellIterator();
					// These lists supply the pixel size of the range a Painter cell covers when it
					// is rendered to an image.
					DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(wb);
					DynamicValueList rowHeightList = ReportHelper.getRowHeightList(wb);
					while (iter.hasNext()) {
						CellElement ce = (CellElement) iter.next();
						int row = ce.getRow(), col = ce.getColumn();
						
						Cell cont = createCellFromCellElement(ce, columnWidthList, rowHeightList);
						Style style = ce.getStyle();
						
						// 合并区域的最后一列或最后一行被隐藏时不添加
						if (cont!=null && wb.getColumnWidth(col + ce.getColumnSpan() - 1) != 0 && wb.getRowHeight(row + ce.getRowSpan() - 1) != 0) {
							// The cell is added only if the last column and last row of its span
							// have a non-zero size; it is placed at its own row and column rather
							// than appended.
							table.addCell(cont, row, col); //NOTE 加到指定位置
						}
						
						// 下边框和右边框同时设置到相邻单元格上
						if(style!=null){
							// RTF borders are kept per cell, so a bottom border is also drawn as
							// the top border of the cell below. This only affects a cell already
							// placed there, and that cell is restyled from the default style with
							// just this top border.
							if (style.getBorderBottom() != 0 && row + 1 < rows) {
								Object o = table.getElement(row + 1, col);
								if (o instanceof RtfCell) {
									applyStyleToRtfCell((RtfCell)o, bfs.deriveBorderTop(style.getBorderBottom(), 
											style.getBorderBottomColor()));
								}
							}
							// A right border is likewise drawn as the left border of the cell to
							// the right, under the same conditions.
							if (style.getBorderRight() != 0 && col + 1 < cols) {
								Object o = table.getElement(row, col + 1);
								if (o instanceof RtfCell) {
									applyStyleToRtfCell((RtfCell)o, bfs.deriveBorderLeft(style.getBorderRight(), style.getBorderRightColor()));
								}
							}
						}
					}

					//NOTE 从后往前删除宽度为0的列、多余的行和高度为0的行
					for (int i = wb.getColumnCount() - 1; i >= 0; i--) {
						// Columns are checked from the right, so deleting one does not shift the
						// indices of the columns still to be checked.
						if (wb.getColumnWidth(i) == 0) {
							table.deleteColumn(i);
						}
					}
					// Rows the table holds beyond the sheet's row count are removed first, from
					// the bottom up.
					for (int i = table.size() - 1; i >= wb.getRowCount(); i--) {
						table.deleteRow(i);
					}
					// Zero-height rows are removed in reverse order for the same reason as the
					// columns.
					for (int i = wb.getRowCount() - 1; i >= 0; i--) {
						if (wb.getRowHeight(i) == 0) {
							table.deleteRow(i);
						} else {
							// Heights are negated and scaled. For example, a height of 20 gives
							// (int)(20 * -1 * 15 * 0.98) = -294.
							// iText 2.1.7's Row has no height: the row takes the height of its content.
							// table.getRow(i).setHeight(
							//	(int)(wb.getRowHeight(i) * -1 * 15 * 0.98));
						}
					}
					document.add(table);
				}
			}

			// A page break is added only between pages, so the document does not end with an empty
			// page.
			if (iterator.hasNext()) {
				document.newPage();
			}
		}
		if (document != null) {
			document.close(); //关闭Document
		}
	}
	
	/**
	 * 输出一个默认的单元格
	 * @param bkColor 背景色
	 * @param bfs 格式
	 * @return 报表单元格
	 * @throws Exception 异常
	 */
	private Cell createDefaultCell(Color bkColor, Style bfs) throws Exception {
		// The empty paragraph still carries the default style's font. The border width of 1 in the
		// background colour makes empty cells look borderless.
		Cell defaultDc = new RtfCell(new Paragraph("", frFont2RTFFont(bfs.getFRFont())));
		defaultDc.setBackgroundColor(bkColor);
		// 边框颜色与背景色一致, 线型为 1
		RtfBorderGroup defaultBorder = new RtfBorderGroup();
		defaultBorder.addBorder(Rectangle.TOP, 1, 1f, bkColor);
		defaultBorder.addBorder(Rectangle.RIGHT, 1, 1f, bkColor);
		defaultBorder.addBorder(Rectangle.BOTTOM, 1, 1f, bkColor);
		defaultBorder.addBorder(Rectangle.LEFT, 1, 1f, bkColor);
		((RtfCell)defaultDc).setBorders(defaultBorder);
		return defaultDc;
	}
	
	private Cell createCellFromCellElement(CellElement ce, DynamicValueList columnWidthList, DynamicValueList rowHeightList) throws Exception {
		Cell dc = null;
		Style style = ce.getStyle();
		Object o = ce.getValue();
		
		if (o instanceof Painter) {
			// Width and height cover the column and row ranges the cell spans, from its first
			// index up to first index plus span.
			int width = columnWidthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan());
			int height = rowHeightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan());
			// The width is narrowed to 96.5 %: 200 becomes (int)193.0 = 193.
			width = (int) (width * 9.65 / 10);
			BufferedImage bufImage = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = bufImage.createGraphics();
				
			((Painter) o).paint(g2, width, height, style);
				
			g2.dispose();
			// The rendered image then goes through the Image branch below like any other picture.
			o = bufImage;
		}
		if (o instanceof Image) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Image img = (Image) o;
			BaseUtils.writeImage(img, "png", baos);
			com.lowagie.text.Image tmpImg = com.lowagie.text.Image.getInstance(baos.toByteArray());

			// Example: a 200 x 100 image is placed at 150 x 75.
			tmpImg.scaleAbsolute(img.getWidth(null) * 0.75F, img.getHeight(null) * 0.75F);
			dc = new RtfCell(tmpImg);
		} else {
			if (o instanceof Formula) {
				// A formula cell shows its computed result, not the formula.
				o = ((Formula)o).getResult();
			}
			String value = PaintUtils.valueToText(o, style.getFormat());
			// Carriage returns are stripped and line feeds kept, so "a\r\nb" becomes "a\nb".
			value = value.replaceAll("\\r", "");
			
			Paragraph p = new Paragraph(value, frFont2RTFFont(style.getFRFont()));
			// The style's spacing before and after is halved, and its line spacing is doubled as
			// the leading.
			p.setSpacingBefore(style.getSpacingBefore() * 0.5f);
			p.setSpacingAfter(style.getSpacingAfter() * 0.5f);
			p.setLeading(style.getLineSpacing() * 2f);
			dc = new RtfCell(p);
		}
		if (dc != null) {
			// Copying the spans lets the RTF table reproduce merged regions.
			dc.setColspan(ce.getColumnSpan());
			dc.setRowspan(ce.getRowSpan());
			applyStyleToRtfCell((RtfCell)dc, style);
		}
		return dc;
	}

	/**
	 * Each side with a border uses the mapped line style, line width and border colour. A side
	 * with no border gets a 0.5 line in the background colour, which is white unless the style has
	 * a colour background. Alignment is set only for the horizontal codes 2, 0 and 4 and the
	 * vertical codes 1, 0 and 3; any other code leaves the cell's current alignment.
	 */
	private void applyStyleToRtfCell(RtfCell dc, Style style) {
		Background p = style.getBackground();
		Color bkColor = Color.white;
		
		if (p instanceof ColorBackground) {
			dc.setBackgroundColor(((ColorBackground)p).getColor());
			bkColor = ((ColorBackground)p).getColor();
		}

		RtfBorderGroup dcBorder = new RtfBorderGroup();
		if (style.getBorderTop() != 0) {
			dcBorder.addBorder(
				Rectangle.TOP,
				frBorder2RTFBorder(style.getBorderTop()),
				frBorderWidth2RTFBorderWidth(style.getBorderTop()),
				style.getBorderTopColor());
		}
		else {
			dcBorder.addBorder(
				Rectangle.TOP,
				1,
				0.5f,
				bkColor);
		}
		if (style.getBorderLeft() != 0) {
			dcBorder.addBorder(
				Rectangle.LEFT,
				frBorder2RTFBorder(style.getBorderLeft()),
				frBorderWidth2RTFBorderWidth(style.getBorderLeft()),
				style.getBorderLeftColor());
		}
		else {
			dcBorder.addBorder(
				Rectangle.LEFT,
				1,
				0.5f,
				bkColor);
		}
		if (style.getBorderBottom() != 0) {
			dcBorder.addBorder(
				Rectangle.BOTTOM,
				frBorder2RTFBorder(style.getBorderBottom()),
				frBorderWidth2RTFBorderWidth(style.getBorderBottom()),
				style.getBorderBottomColor());
		}
		else {
			dcBorder.addBorder(
				Rectangle.BOTTOM,
				1,
				0.5f,
				bkColor);
		}
		if (style.getBorderRight() != 0) {
			dcBorder.addBorder(
				Rectangle.RIGHT,
				frBorder2RTFBorder(style.getBorderRight()),
				frBorderWidth2RTFBorderWidth(style.getBorderRight()),
				style.getBorderRightColor());
		}
		else {
			dcBorder.addBorder(
				Rectangle.RIGHT,
				1,
				0.5f,
				bkColor);
		}
		dc.setBorders(dcBorder);

		// 水平对齐: 2 左, 0 居中, 4 右
    	if (style.getHorizontalAlignment() == 2) {
    		dc.setHorizontalAlignment(Table.ALIGN_LEFT);
    	} else if (style.getHorizontalAlignment() == 0) {
    		dc.setHorizontalAlignment(Table.ALIGN_CENTER);
    	} else if (style.getHorizontalAlignment() == 4) {
    		dc.setHorizontalAlignment(Table.ALIGN_RIGHT);
    	}
    	
    	// 垂直对齐: 1 顶端, 0 居中, 3 底端
    	if (style.getVerticalAlignment() == 1) {
    		dc.setVerticalAlignment(Table.ALIGN_TOP);
    	} else if (style.getVerticalAlignment() == 0) {
    		dc.setVerticalAlignment(Table.ALIGN_MIDDLE);
    	} else if (style.getVerticalAlignment() == 3) {
    		dc.setVerticalAlignment(Table.ALIGN_BOTTOM);
    	}
	}
	
	/**
	 * Maps the report's line-style codes to RTF border style numbers. 0 stays 0, 3 and 14 both
	 * give 5, and any code not listed falls back to 1.
	 */
	private int frBorder2RTFBorder(int style) {
		//NOTE 默认设置1
		switch (style) {
		  case 0:
			  return 0;
		  case 1: 
			  return 1;
		  case 3:
		  case 14:
			  return 5;
		  case 4:
			  return 4;
		  case 5:
			  return 1;
		  case 6:
			  return 7;
		  case 7:
			  return 4;
		  case 9:
			  return 8;
		  case 11:
			  return 9;
		  case 15:
			  return 7;
		  default:
			  return 1;
		}
	}
	
	private float frBorderWidth2RTFBorderWidth(int style) {
			// The RTF border width is GraphHelper's line size for the same style code.
			return GraphHelper.getLineStyleSize(style);
	}
	
	/**
	 * Builds an RtfFont whose style is the sum of the base style and flag values. Example: bold
	 * (1) with strikethrough (+8) and underline (+4) gives 13. Any base style outside 0 to 3
	 * counts as regular, and a size of 12 becomes 9.
	 */
	private Font frFont2RTFFont(FRFont frfont) {

		// 0 常规, 1 粗体, 2 斜体, 3 粗斜体; 阴影 +32, 删除线 +8, 下划线 +4
		int style = 0;
		switch (frfont.getStyle()) {
		  case 0: 
			  style = 0;
			  break;
		  case 1:
			  style = 1;
			  break;
		  case 2:
			  style = 2;
			  break;
		  case 3:
			  style = 3;
			  break;
		  default: 
			  style = 0;
		}
		if (frfont.isShadow()) {
			style += 32;
		}
		if (frfont.isStrikethrough()) {
			style += 8;
		}
		if (frfont.getUnderline() != 0) {
			style += 4;
		}

		return new RtfFont(frfont.getFamily(), frfont.getSize() * 0.75F, style, frfont.getForeground());
	}

}
