/*
 * Turns an xls workbook read through POI HSSF into a WorkBook with one WorkSheet per sheet. Each
 * sheet's print setup, margins, row heights, column widths and cells are copied over. Each cell
 * keeps its merge span and a style built from its format, font, fill, alignment and borders. The
 * static importExcel runs a template for writing and fills its widget cells from an Excel stream
 * through importExcel2Book. It submits only when every FormReport verifier reports type 0.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Margin;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.core.FormReport;
import com.fr.report.io.core.ExcelUtils;
import com.fr.report.write.ValueVerifier;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.awt.Color;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 将Excel(xls)文件导入为报表模版
 */
public class ExcelImporter extends AbstractImporter {
	/**
	 * The whole stream is read into a POIFSFileSystem, and the stream is closed after all sheets
	 * are copied.
	 */
	public ReportTemplate generate(InputStream in) throws Exception {
		POIFSFileSystem fs = new POIFSFileSystem(in);
		HSSFWorkbook wb = new HSSFWorkbook(fs);

		WorkBook ret = new WorkBook();

		int sheetCount = wb.getNumberOfSheets();
		for (int i = 0; i < sheetCount; i++) {
			HSSFSheet sh = wb.getSheetAt(i);

			WorkSheet ws = new WorkSheet();
			// The sheet's name becomes the report name, and the report is added before its
			// contents are filled.
			ret.addReport(wb.getSheetName(i), ws);

			ReportSettings rs = ws.getReportSettings();

			HSSFPrintSetup ps = sh.getPrintSetup();

			rs.setHeaderHeight(ps.getHeaderMargin());
			rs.setFooterHeight(ps.getFooterMargin());

			// 纸张方向：1为横向，0为纵向
			if (ps.getLandscape()) {
				rs.setOrientation(1);
			} else {
				rs.setOrientation(0);
			}
			// Page order is 1 when the print setup says left to right, otherwise 0.
			if (ps.getLeftToRight()) {
				rs.setPageOrder(1);
			} else {
				rs.setPageOrder(0);
			}

			Margin margin = rs.getMargin();
			// POI margin indexes 0 to 3 are left, right, top and bottom, and they are mapped onto
			// the report margin here.
			margin.setTop(sh.getMargin((short)2));
			margin.setLeft(sh.getMargin((short)0));
			margin.setBottom(sh.getMargin((short)3));
			margin.setRight(sh.getMargin((short)1));

			int i0 = sh.getLastRowNum();
			for (int j = sh.getFirstRowNum(); j <= i0; j++) {
				HSSFRow row = sh.getRow(j);
				// Rows missing from the sheet are skipped. A present row's height is divided by
				// 15.207675… and truncated, so 300 becomes 19.
				if (row == null)
					continue;
				// 设置行高
				ws.setRowHeight(j, (int) (row.getHeight() / 15.207675329298683));
				short k0 = row.getLastCellNum();
				// The cell loop includes getLastCellNum. The first index is clamped at 0 so a
				// negative value never reaches getCell.
				for (int k = Math.max(0, row.getFirstCellNum()); k <= k0; k++) {
					// 设置列宽
					if (sh.getColumnWidth((short) k) != 8) {
						ws.setColumnWidth(k,
								(int) (sh.getColumnWidth((short) k) / 34.742));
					}
					HSSFCell cell = row.getCell((short) k);
					// Skipping empty cells and non-top-left merged positions makes a merged block
					// produce a single element.
					if (cell == null || isHiddenMergedCell(sh, k, j))
						continue;

					// 处理单元格合并
					int[] column_row_span = getMergetColumnRow(sh, k, j);

					// Without a merge the element spans 1 column and 1 row. The value comes from
					// ExcelUtils.getHSSFCellValue.
					CellElement ce = new DefaultCellElement(k, j,
							column_row_span == null ? 1
									: column_row_span[0],
							column_row_span == null ? 1
									: column_row_span[1], ExcelUtils.getHSSFCellValue(cell));
					ws.addCellElement(ce, false);

					ce.setStyle(createStyle(wb, cell));
				}
			}
		}

		in.close();
		return ret;
	}

	/**
	 * The first merged region containing the position decides. For a region spanning columns 1–3
	 * and rows 0–1, (1,0) gives false and (2,1) gives true.
	 */
	private boolean isHiddenMergedCell(HSSFSheet sh,
			int columnIndex, int rowIndex) {
		for (int i = 0; i < sh.getNumMergedRegions(); i++) {
			Region region = sh.getMergedRegionAt(i);
			if (region.getColumnFrom() <= columnIndex
					&& region.getColumnTo() >= columnIndex
					&& region.getRowFrom() <= rowIndex
					&& region.getRowTo() >= rowIndex) {
				return (region.getColumnFrom() != columnIndex || region
						.getRowFrom() != rowIndex);
			}
		}

		return false;
	}

	/**
	 * This returns {columns, rows} of the first region containing the position, so columns 1–3 and
	 * rows 0–1 give {3,2}. It returns null when the position is in no region.
	 */
	private int[] getMergetColumnRow(HSSFSheet sh, int columnIndex,
			int rowIndex) {
		for (int i = 0; i < sh.getNumMergedRegions(); i++) {
			Region region = sh.getMergedRegionAt(i);
			if (region.getColumnFrom() <= columnIndex
					&& region.getColumnTo() >= columnIndex
					&& region.getRowFrom() <= rowIndex
					&& region.getRowTo() >= rowIndex)
				return new int[] {
						region.getColumnTo() - region.getColumnFrom() + 1,
						region.getRowTo() - region.getRowFrom() + 1 };
		}

		return null;
	}

	/**
	 * Every derive call returns a new Style, so each step reassigns style. A format failure is
	 * caught and printed, and the font, fill, alignment and borders are still applied.
	 */
	private Style createStyle(HSSFWorkbook wb, HSSFCell cell) {
		Style style = Style.DEFAULT_STYLE;
		HSSFCellStyle cs = cell.getCellStyle();
		try {
			short i0 = cs.getDataFormat();
			//得到数据格式
			String style0 = (wb.createDataFormat()).getFormat(i0);
			if (style0 != null) {
				Format fmt = null;
				// "@" maps to TextFormat. "General", in any case, leaves fmt null, and that null
				// is passed to deriveFormat.
				if (style0.equals("@")) {
					//String format
					fmt = TextFormat.getInstance();
				} else {
					if (!style0.toUpperCase().equals("GENERAL")) {
						// number
						String s = style0.trim();
						// Padding is stripped in steps. For example, "_(* #,##0.00_);…" is cut at
						// "_);" and loses "_(*", and the later check then reduces it to
						// "#,##0.00".
						if (s.endsWith("_")) {
							s = s.substring(0, s.length() - 1);
						} else {
							int i1 = s.indexOf("_);");
							if (i1 != -1) {
								s = s.substring(0, i1);
							}
							if (s.startsWith("_(*")) {
								s = s.substring(3);
							}
						}
						// The #,##0.00 check runs second, so it wins when both patterns match.
						if (s.indexOf("#,##0_") != -1) {
							s = "#,##0";
						}
						if (s.indexOf("#,##0.00") != -1) {
							s = "#,##0.00";
						}
						int i2 = -1;
						// Only the first '+' is removed, so "0.00E+00" becomes "0.00E00".
						if ((i2 = s.indexOf("+")) != -1) {
							s = s.substring(0, i2) + s.substring(i2 + 1);
						}
						DecimalFormat df = new DecimalFormat();
						// applyPattern throws for patterns DecimalFormat rejects. The catch below
						// then leaves the style without a derived format.
						df.applyPattern(s);
						fmt = df;
					}
				}
				style = style.deriveFormat(fmt);
			}
		} catch (Exception ex) {
			System.err.println("Excel format pattern not supported by java: ");
			ex.printStackTrace();                       
		}
		// 设置字体
		HSSFFont font = wb.getFontAt(cs.getFontIndex());
		// The bits add up as bold 1 and italic 2, so a bold italic font gets 3.
		int style0 = 0;
		if (font.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
			style0 = style0 + 1;//加粗
		}
		if (font.getItalic()) {
			style0 = style0 + 2;//斜体
		}
		// Integer arithmetic applies here, so 10 points become 13 and 12 points become 16.
		int size = (font.getFontHeightInPoints() * 4) / 3;
		FRFont fontFR = FRFont.getInstance(font.getFontName(),
				style0, size);
		// In the China locale, a font that cannot display the probe character is replaced, keeping
		// the same style bits and size.
		if (FRContext.getLocale().equals(Locale.CHINA)) {
			if (!fontFR.canDisplay('\u5b8b')) {
				fontFR = FRFont.getInstance("宋体", style0,
						size);
			}
		}
		// createColor returns null for an unknown index or the automatic color, and then the font
		// keeps its default foreground.
		Color color = createColor(wb, font.getColor());
		if (color != null) {
			fontFR = fontFR.applyForeground(color);
		}
		if (font.getStrikeout()) {
			fontFR = fontFR.applyStrikethrough(true);//删除线
		}

		// None maps to 0, single and single accounting map to 1, and double and double accounting
		// map to 6. Any other underline value leaves the font unchanged.
		if (font.getUnderline() == HSSFFont.U_NONE) {
			fontFR = fontFR.applyUnderline(0);//无下划线
		} else if (font.getUnderline() == HSSFFont.U_SINGLE
				|| font.getUnderline() == HSSFFont.U_SINGLE_ACCOUNTING) {
			fontFR = fontFR.applyUnderline(1);//单下划线
		} else if (font.getUnderline() == HSSFFont.U_DOUBLE
				|| font.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING) {
			fontFR = fontFR.applyUnderline(6);//双下划线
		}
		style = style.deriveFRFont(fontFR);

		// The background comes from the fill foreground color. A missing or automatic color adds
		// no background.
		color = createColor(wb, cs.getFillForegroundColor());
		if (color != null) {
			style = style
					.deriveBackground(ColorBackground.getInstance(color));
		}
		// Center maps to 0 and right to 4. Every other Excel alignment, such as general, fill or
		// justify, becomes 2.
		short k0 = cs.getAlignment();
		if (k0 == HSSFCellStyle.ALIGN_CENTER) {
			//水平居中
			style = style
					.deriveHorizontalAlignment(0);
		} else if (k0 == HSSFCellStyle.ALIGN_RIGHT) {
			//水平居右
			style = style.deriveHorizontalAlignment(4);
		} else {
			//水平居左
			style = style.deriveHorizontalAlignment(2);
		}
		k0 = cs.getVerticalAlignment();
		// Top maps to 1 and bottom to 3. Center, justify and anything else become 0.
		if (k0 == HSSFCellStyle.VERTICAL_TOP) {
			//垂直居上
			style = style.deriveVerticalAlignment(1);
		} else if (k0 == HSSFCellStyle.VERTICAL_BOTTOM) {
			//垂直居下
			style = style.deriveVerticalAlignment(3);
		} else {
			//垂直居中
			style = style.deriveVerticalAlignment(0);
		}

		if (cs.getWrapText()) {
			//自动换行
			style = style.deriveTextStyle(0);
		} else {
			style = style.deriveTextStyle(1);
		}

		// Excel's rotation value is passed through without conversion.
		style = style.deriveRotation(cs.getRotation());

		// A null border color keeps the color already on the style.
		Color topColor = createColor(wb, cs.getTopBorderColor());
		Color leftColor = createColor(wb, cs.getLeftBorderColor());
		Color bottomColor = createColor(wb, cs.getBottomBorderColor());
		Color rightColor = createColor(wb, cs.getRightBorderColor());

		// deriveBorder takes its arguments as top, bottom, left, right, each as a line style
		// followed by a color.
		style = style.deriveBorder(getBorderStyle(cs.getBorderTop()),
				topColor == null ? style.getBorderTopColor() : topColor, getBorderStyle(cs
						.getBorderBottom()), bottomColor == null ? style
						.getBorderBottomColor() : bottomColor, getBorderStyle(cs.getBorderLeft()),
				leftColor == null ? style.getBorderLeftColor() : leftColor, getBorderStyle(cs.getBorderRight()),
				rightColor == null ? style.getBorderRightColor() : rightColor);

		return style;
	}

	private Color createColor(HSSFWorkbook wb, short index) {
		// The color is looked up in the workbook's custom palette, and its RGB triplet becomes the
		// AWT color.
		HSSFColor color = wb.getCustomPalette().getColor(index);
		if (color == null)
			return null;

		// 自动颜色视为未设置颜色
		if(color instanceof HSSFColor.AUTOMATIC){
			return null;
		}

		short triplet[] = color.getTriplet();
		return new Color(triplet[0], triplet[1], triplet[2]);
	}

	// Excel边框线型1到13直接对应报表线型，其余为无边框
	private int getBorderStyle(short style) {
		switch (style) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		case 7:
			return 7;
		case 8:
			return 8;
		case 9:
			return 9;
		case 10:
			return 10;
		case 11:
			return 11;
		case 12:
			return 12;
		case 13:
			return 13;
		}
		return 0;
	}
	/**
	 * 将目标Excel文件的内容导入已存在的报表模版中，并在值都通过校验后提交。
	 * @param rt 本地报表模版，存在填报属性和值的报表模版
	 * @param elementCaseParams  参数列表 
	 * @param in 导入的Excel文件的输入流
	 * @return 导入并提交成功返回true
	 */
	public static boolean importExcel(ReportTemplate rt, java.util.Map elementCaseParams,
			InputStream in) {

		WorkBook wb = null;
		// If rt is null or neither type, wb stays null. The first call inside the try then fails,
		// and the method returns false.
		if (rt instanceof WorkBook) {
			wb = (WorkBook) rt;
		} else if (rt instanceof Report) {
			wb = WorkBook.createWorkBook((Report) rt);
		}


		try {
			WorkBook writeBook = (WorkBook) wb.execute4Write(elementCaseParams);
			//获取工作簿中每个报表的名字
			for (int i = 0; i < wb.getReportCount(); i++) {
				// The written book's report names are set by index from the template.
				writeBook.setReportName(i, wb.getReportName(i));
			}

			//获取Excel报表模版，将数据导入到填报工作簿中
			importExcel2Book(writeBook, in, elementCaseParams);

			//验证每个填报报表中的值是否符合约束。
			//只有所有的值都满足约束才可以真正的提交到数据库中。
			int reportCount = writeBook.getReportCount();
			// Only FormReport instances are verified. One verifier with a type other than 0
			// returns false before submit, so nothing is submitted.
			for (int i = 0; i < reportCount; i++) {
				Report r = writeBook.getReport(i);
				if (r instanceof FormReport) {
					FormReport fr = (FormReport) r;
					ValueVerifier[] vvs = fr.checkValueVerifiers();
					// 只接受类型为0的校验结果，其余均视为导入失败
					for (int j = 0; j < vvs.length; j++) {
						if (vvs[j].getType() != 0) {
							return false;
						}
					}
				}
			}
			// 导入数据的过程中，会将导入的值加到缓存的值中。
			writeBook.submit();
		} catch (Exception ex) {
			// Any failure in executing, importing, verifying or submitting becomes a plain false.
			return false;
		}

		return true;
	}

	/**
	 * 将Excel中的值加入到报表中
	 * @param book 目标工作簿，存在填报属性和值的报表模版
	 * @param in Excel文件的输入流
	 * @param elementCaseParams 参数列表
	 */
	public static void importExcel2Book(WorkBook book, InputStream in,
			java.util.Map elementCaseParams) throws Exception{

		//创建一个该Excel文件的报表模版，分为workbook和worksheet两种
		ReportTemplate dan = (new ExcelImporter()).generate(in);
		if (dan == null)
			return;
		WorkBook importExcelBook = null;
		if (dan instanceof WorkSheet) {
			importExcelBook = new WorkBook();
			importExcelBook.addReport((WorkSheet) dan);
		} else if (dan instanceof WorkBook) {
			importExcelBook = (WorkBook) dan;
		}

		if (importExcelBook == null || book == null) {
			return;
		}
		// Sheets are paired by index, so a 3-sheet Excel file against a 2-report book imports only
		// the first two.
		int minReportCount = Math.min(importExcelBook.getReportCount(), book
				.getReportCount());

		//按序号逐一将值导入对应的报表
		for (int i = 0; i < minReportCount; i++) {
			Report r0 = importExcelBook.getReport(i);//Excel中对应的报表
			Report r1 = book.getReport(i);//目标文件的报表
			if (r0 == null || r1 == null) {
				continue;
			}
			//取目标文件的填报属性单元格，来进行导入
			for (Iterator iterator = r1.cellIterator(); iterator.hasNext();) {
				CellElement e = (CellElement) iterator.next();
				if (e.getWidget() != null) {
					Object value = r0.getCellValue(e.getColumn(),
							e.getRow());
					if (value != null) {
						e.setValue(value);
					}
				}
			}
			// 导入值后重新计算目标报表
			r1.recalculate(r1.prepare4Recalculate(elementCaseParams));
		}
	}

}
