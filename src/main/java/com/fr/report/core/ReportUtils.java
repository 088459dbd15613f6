package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.background.Background;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.AbstractCellElement;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.core.EM;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.core.doc.TotalReportDoc;
import com.fr.report.web.EmailManager;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebForm;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebWrite;
import com.fr.report.web.ui.Widget;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

/**
 * This class Coverage of a large number of tools class.
 */
public class ReportUtils
{
	/**
	 * Keys are widget Class objects and values are Icon instances. Entries are only added, never
	 * removed.
	 */
	public static Map widgetIconMap	 			        = new HashMap();	// map for widget's icon

	/**
	 * These stay null until initIconMap first resolves them.
	 */
	static Class formSubmitButtonClass        			= null;
	static Class buttonClass        					= null;
	static Class dateEditorClass         				= null;
	static Class dateTimeEditorClass         			= null;
	static Class treeEditorClass        				= null;
	static Class treeComboBoxEditorClass        		= null;
	static Class checkBoxGroupClass        				= null;
	static Class radioGroupClass        				= null;
	static Class numberEditorClass        				= null;
	static Class labelClass        						= null;
	static Class fileEditorClass        				= null;
	static Class comboBoxClass        				    = null;
	static Class comboCheckBoxClass        				= null;
	static Class checkBoxClass        					= null;
	static Class listEditorClass        				= null;
	static Class radioClass        						= null;
	static Class textEditorClass        				= null;
	static Class submitClass        				    = null;
	static Class flashPrintClass        				= null;
	static Class appletPrintClass        				= null;
	static Class pdfClass        						= null;
	static Class pdfPrintClass        					= null;
	static Class serverPrintClass        				= null;
	static Class emailClass        				        = null;
	static Class excelClass        				        = null;
	static Class excelOClass        				    = null;
	static Class excelSClass        				    = null;
	static Class excelLClass        				    = null;
	static Class wordClass        						= null;
	static Class pageSetupClass        				    = null;
	static Class exportClass        				    = null;
	static Class pageNaviClass        				    = null;
	static Class firstClass        						= null;
	static Class lastClass        						= null;
	static Class previousClass        				    = null;
	static Class nextClass        				        = null;
	static Class scaleClass        				        = null;
	static Class printClass        				        = null;
	static Class appendColumnRowClass        			= null;
	static Class deleteColumnRowClass        			= null;
	static Class verifyClass        				    = null;
	static Class submitForciblyClass        			= null;
	static Class showCellValueClass        				= null;
	static Class importExcelDataClass        			= null;

	/**
	 * Tool class constructor
	 */
	private ReportUtils()
	{
	}

	/**
	 * Initialize the widgetIconMap.
	 */
	public static void initIconMap() {
		// The lookups reuse the cached static Class when it is set. classForName throws
		// NoClassDefFoundError for a missing class, which stops the map from being filled past
		// that entry.
		widgetIconMap.put(formSubmitButtonClass == null ? (formSubmitButtonClass = classForName("com.fr.report.web.ui.impl.form.FormSubmitButton")) : formSubmitButtonClass, BaseUtils.readIcon("/com/fr/web/images/preview.png"));
		widgetIconMap.put(buttonClass == null ? (buttonClass = classForName("com.fr.report.web.ui.Button")) : buttonClass, BaseUtils.readIcon("/com/fr/web/images/button.png"));
		widgetIconMap.put(dateEditorClass == null ? (dateEditorClass = classForName("com.fr.report.web.ui.DateEditor")) : dateEditorClass, BaseUtils.readIcon("/com/fr/web/images/date.png"));
		widgetIconMap.put(dateTimeEditorClass == null ? (dateTimeEditorClass = classForName("com.fr.report.web.ui.DateTimeEditor")) : dateTimeEditorClass, BaseUtils.readIcon("/com/fr/web/images/date.png"));
		widgetIconMap.put(treeEditorClass == null ? (treeEditorClass = classForName("com.fr.report.web.ui.TreeEditor")) : treeEditorClass, BaseUtils.readIcon("com/fr/design/images/data/arrow_branch.png"));
		widgetIconMap.put(treeComboBoxEditorClass == null ? (treeComboBoxEditorClass = classForName("com.fr.report.web.ui.TreeComboBoxEditor")) : treeComboBoxEditorClass, BaseUtils.readIcon("com/fr/design/images/data/arrow_branch.png"));
		widgetIconMap.put(checkBoxGroupClass == null ? (checkBoxGroupClass = classForName("com.fr.report.web.ui.CheckBoxGroup")) : checkBoxGroupClass, BaseUtils.readIcon("/com/fr/web/images/checkbox.png"));
		widgetIconMap.put(radioGroupClass == null ? (radioGroupClass = classForName("com.fr.report.web.ui.RadioGroup")) : radioGroupClass, BaseUtils.readIcon("/com/fr/web/images/radioon.gif"));
		widgetIconMap.put(numberEditorClass == null ? (numberEditorClass = classForName("com.fr.report.web.ui.NumberEditor")) : numberEditorClass, BaseUtils.readIcon("/com/fr/web/images/number.png"));
		widgetIconMap.put(labelClass == null ? (labelClass = classForName("com.fr.report.web.ui.Label")) : labelClass, BaseUtils.readIcon("/com/fr/web/images/label.png"));
		widgetIconMap.put(fileEditorClass == null ? (fileEditorClass = classForName("com.fr.report.web.ui.FileEditor")) : fileEditorClass, BaseUtils.readIcon("/com/fr/web/images/file.png"));
		widgetIconMap.put(comboBoxClass == null ? (comboBoxClass = classForName("com.fr.report.web.ui.ComboBox")) : comboBoxClass, BaseUtils.readIcon("/com/fr/web/images/combobox.png"));
		widgetIconMap.put(comboCheckBoxClass == null ? (comboCheckBoxClass = classForName("com.fr.report.web.ui.ComboCheckBox")) : comboCheckBoxClass, BaseUtils.readIcon("/com/fr/web/images/combobox.png"));
		widgetIconMap.put(checkBoxClass == null ? (checkBoxClass = classForName("com.fr.report.web.ui.CheckBox")) : checkBoxClass, BaseUtils.readIcon("/com/fr/web/images/checkbox.png"));
		widgetIconMap.put(listEditorClass == null ? (listEditorClass = classForName("com.fr.report.web.ui.ListEditor")) : listEditorClass, BaseUtils.readIcon("/com/fr/web/images/list.png"));
		widgetIconMap.put(radioClass == null ? (radioClass = classForName("com.fr.report.web.ui.Radio")) : radioClass, BaseUtils.readIcon("/com/fr/web/images/radioon.gif"));
		widgetIconMap.put(textEditorClass == null ? (textEditorClass = classForName("com.fr.report.web.ui.TextEditor")) : textEditorClass, BaseUtils.readIcon("/com/fr/web/images/text.png"));
		widgetIconMap.put(submitClass == null ? (submitClass = classForName("com.fr.report.web.ui.impl.write.Submit")) : submitClass, BaseUtils.readIcon("/com/fr/web/images/preview.png"));
		widgetIconMap.put(flashPrintClass == null ? (flashPrintClass = classForName("com.fr.report.web.ui.impl.FlashPrint")) : flashPrintClass, BaseUtils.readIcon("/com/fr/web/images/flashPrint.png"));
		widgetIconMap.put(appletPrintClass == null ? (appletPrintClass = classForName("com.fr.report.web.ui.impl.AppletPrint")) : appletPrintClass, BaseUtils.readIcon("/com/fr/web/images/appletPrint.png"));
		widgetIconMap.put(pdfClass == null ? (pdfClass = classForName("com.fr.report.web.ui.impl.PDF")) : pdfClass, BaseUtils.readIcon("/com/fr/web/images/pdf.png"));
		widgetIconMap.put(pdfPrintClass == null ? (pdfPrintClass = classForName("com.fr.report.web.ui.impl.PDFPrint")) : pdfPrintClass, BaseUtils.readIcon("/com/fr/web/images/pdfPrint.png"));
		widgetIconMap.put(serverPrintClass == null ? (serverPrintClass = classForName("com.fr.report.web.ui.impl.ServerPrint")) : serverPrintClass, BaseUtils.readIcon("/com/fr/web/images/serverPrint.png"));
		widgetIconMap.put(emailClass == null ? (emailClass = classForName("com.fr.report.web.ui.impl.Email")) : emailClass, BaseUtils.readIcon("/com/fr/web/images/email.png"));
		widgetIconMap.put(excelClass == null ? (excelClass = classForName("com.fr.report.web.ui.impl.Excel")) : excelClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(excelOClass == null ? (excelOClass = classForName("com.fr.report.web.ui.impl.ExcelO")) : excelOClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(excelSClass == null ? (excelSClass = classForName("com.fr.report.web.ui.impl.ExcelS")) : excelSClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(excelLClass == null ? (excelLClass = classForName("com.fr.report.web.ui.impl.ExcelL")) : excelLClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(wordClass == null ? (wordClass = classForName("com.fr.report.web.ui.impl.Word")) : wordClass, BaseUtils.readIcon("/com/fr/web/images/word.png"));
		widgetIconMap.put(pageSetupClass == null ? (pageSetupClass = classForName("com.fr.report.web.ui.impl.PageSetup")) : pageSetupClass, BaseUtils.readIcon("/com/fr/web/images/pageSetup.png"));
		widgetIconMap.put(exportClass == null ? (exportClass = classForName("com.fr.report.web.ui.impl.Export")) : exportClass, BaseUtils.readIcon("/com/fr/web/images/export.png"));
		widgetIconMap.put(pageNaviClass == null ? (pageNaviClass = classForName("com.fr.report.web.ui.impl.page.PageNavi")) : pageNaviClass, BaseUtils.readIcon("/com/fr/web/images/pageNumber.png"));
		widgetIconMap.put(firstClass == null ? (firstClass = classForName("com.fr.report.web.ui.impl.page.First")) : firstClass, BaseUtils.readIcon("/com/fr/web/images/first.png"));
		widgetIconMap.put(lastClass == null ? (lastClass = classForName("com.fr.report.web.ui.impl.page.Last")) : lastClass, BaseUtils.readIcon("/com/fr/web/images/last.png"));
		widgetIconMap.put(previousClass == null ? (previousClass = classForName("com.fr.report.web.ui.impl.page.Previous")) : previousClass, BaseUtils.readIcon("/com/fr/web/images/previous.png"));
		widgetIconMap.put(nextClass == null ? (nextClass = classForName("com.fr.report.web.ui.impl.page.Next")) : nextClass, BaseUtils.readIcon("/com/fr/web/images/next.png"));
		widgetIconMap.put(scaleClass == null ? (scaleClass = classForName("com.fr.report.web.ui.impl.Scale")) : scaleClass, BaseUtils.readIcon("/com/fr/web/images/scale.png"));
		widgetIconMap.put(printClass == null ? (printClass = classForName("com.fr.report.web.ui.impl.Print")) : printClass, BaseUtils.readIcon("/com/fr/web/images/print.png"));
		widgetIconMap.put(appendColumnRowClass == null ? (appendColumnRowClass = classForName("com.fr.report.web.ui.impl.write.AppendColumnRow")) : appendColumnRowClass, BaseUtils.readIcon("/com/fr/web/images/appendRow.png"));
		widgetIconMap.put(deleteColumnRowClass == null ? (deleteColumnRowClass = classForName("com.fr.report.web.ui.impl.write.DeleteColumnRow")) : deleteColumnRowClass, BaseUtils.readIcon("/com/fr/web/images/deleteRow.png"));
		widgetIconMap.put(verifyClass == null ? (verifyClass = classForName("com.fr.report.web.ui.impl.write.Verify")) : verifyClass, BaseUtils.readIcon("/com/fr/web/images/verify.gif"));
		widgetIconMap.put(submitForciblyClass == null ? (submitForciblyClass = classForName("com.fr.report.web.ui.impl.write.SubmitForcibly")) : submitForciblyClass, BaseUtils.readIcon("/com/fr/web/images/save2.png"));
		widgetIconMap.put(showCellValueClass == null ? (showCellValueClass = classForName("com.fr.report.web.ui.impl.write.ShowCellValue")) : showCellValueClass, BaseUtils.readIcon("/com/fr/web/images/showValue.png"));
		widgetIconMap.put(importExcelDataClass == null ? (importExcelDataClass = classForName("com.fr.report.web.ui.impl.write.ImportExcelData")) : importExcelDataClass, BaseUtils.readIcon("/com/fr/web/images/excel.png"));
	}

	/**
	 * Create an icon from a widget.
	 * @param widget a widget
	 * @return the icon of widget
	 */
	public static Icon createWidgetIcon(Widget widget) {
		// Each call rebuilds every map entry and reads the icons again. Only the class lookups are
		// cached, in the static fields.
		initIconMap();

		// Lookup is by the exact runtime class, so a subclass of a mapped widget falls back to the
		// custom widget icon.
		Icon icon = (Icon)widgetIconMap.get(widget.getClass());
		if (icon == null) {
			icon = BaseUtils.readIcon("com/fr/web/images/custom_widget.png");
		}
		return icon;
	}

	/**
	 * Judges where the coordinate dx and dy in rectangle x,y,
	 * @param x rectangle x
	 * @param y rectangle y
	 * @param width width of rectangle
	 * @param height height of rectangle
	 * @param dx Coordinate x
	 * @param dy Coordinate y
	 * @return true If dx and dy in x,y, false others.
	 */
	public static boolean contains(int x, int y, int width, int height, int dx, int dy) {
		if ((width | height) < 0) {
			return false;
		}
		if (dx < x || dy < y) {
			return false;
		}

		// The right and bottom edges are exclusive, and the sums may wrap: a wrapped end (width <
		// x) counts as reaching past dx. For example, x=0, width=10 contains dx=9 but not dx=10,
		// and a zero width contains nothing.
		width += x;
		height += y;
		return (width < x || width > dx) &&
			(height < y || height > dy);
	}

	/**
	 * Judges where rect dx dy dw dh in rect x y width height
	 * @param x x of rect
	 * @param y y of rect
	 * @param width width of rect
	 * @param height height of rect
	 * @param dx x of rect
	 * @param dy y of rect
	 * @param dw width of rect
	 * @param dh height of rect
	 * @return true If rect dx dy dw dh in rect x y width height, false others.
	 */
	public static boolean contains(int x, int y, int width, int height,
								   int dx, int dy, int dw, int dh) {
		if ((width | height | dw | dh) < 0) {
			return false;
		}
		if (dx < x || dy < y) {
			return false;
		}
		// the end points may overflow, so both wrapped and unwrapped cases are checked
		width += x; dw += dx;
		// dw <= dx means the inner right edge wrapped past Integer.MAX_VALUE. In that case it is
		// contained only if the outer edge also wrapped and ends no earlier. For example, x=0,
		// width=10, dx=2, dw=3 gives 10 and 5, which passes.
		if (dw <= dx) {
			if (width >= x || dw > width) return false;
		} else {
			if (width >= x && dw > width) return false;
		}
		height += y; dh += dy;
		if (dh <= dy) {
			if (height >= y || dh > height) return false;
		} else {
			if (height >= y && dh > height) return false;
		}
		return true;
	}

	/**
	 * Judges a rectangle is overlap with another one.
	 * @param x x of rect
	 * @param y y of rect
	 * @param width width of rect
	 * @param height height of rect
	 * @param dx x of rect
	 * @param dy y of rect
	 * @param dw width of rect
	 * @param dh height of rect
	 * @return true overlapped, false isn't overlapped.
	 */
	public static boolean intersects(int x, int y, int width, int height, int dx, int dy, int dw, int dh) {
		// All four sizes must be positive, and touching edges do not count. For example, x=0,
		// width=10 and dx=10 do not intersect, because w2 > dx fails.
		if (width > 0 && height > 0 && dw > 0 && dh > 0) {
			int w2 = x + width;
			int h2 = y + height;
			int dw2 = dx + dw;
			int dh2 = dy + dh;
			return (dw2 < dx || dw2 > x) && (dh2 < dy || dh2 > y)
				&& (w2 < x || w2 > dx) && (h2 < y || h2 > dy);
		}
		return false;
	}

	/**
	 * Gets intersection of two rectangles given by their edges.
	 * @param x1 left of first rect
	 * @param x2 right of first rect
	 * @param y1 top of first rect
	 * @param y2 bottom of first rect
	 * @param tx1 left of second rect
	 * @param tx2 right of second rect
	 * @param ty1 top of second rect
	 * @param ty2 bottom of second rect
	 * @return intersection rectangle
	 */
	public static Rectangle intersection(int x1, int x2, int y1, int y2,
										 int tx1, int tx2, int ty1, int ty2) {
		// The arguments are edges, not sizes: the result clips the first rectangle to the second.
		// Disjoint inputs give a negative size. For example, x1=0, x2=5, tx1=8, tx2=12 gives x=8,
		// w=-3.
		if (x1 < tx1) {
			x1 = tx1;
		}
		if (y1 < ty1) {
			y1 = ty1;
		}
		if (x2 > tx2) {
			x2 = tx2;
		}
		if (y2 > ty2) {
			y2 = ty2;
		}
		int w = x2 - x1;
		int h = y2 - y1;
		if (w < Integer.MIN_VALUE) {
			w = Integer.MIN_VALUE;
		}
		if (h < Integer.MIN_VALUE) {
			h = Integer.MIN_VALUE;
		}
		return new Rectangle(x1, y1, w, h);
	}

	/**
	 * Judges a cell across another one
	 *
	 * @param r1  row expressed in cell 1
	 * @param rs1  row span of cell 1
	 * @param r2  row expressed in cell 2
	 * @param rs2  row span of cell 2
	 * @return  if the coordinate of the row is a across
	 */
	public static boolean cellRCAcross(int r1, int rs1, int r2, int rs2) {
		if (rs1 <= 0 || rs2 <= 0) {
			return false;
		}

		// Spans are inclusive row ranges, and any span of zero or less never crosses. For example,
		// r1=2, rs1=3 covers rows 2..4 and crosses r2=4, rs2=1.
		int end1 = r1 + rs1 - 1;
		int end2 = r2 + rs2 - 1;
		return Math.min(r1, end1) <= Math.max(r2, end2) && Math.max(r1, end1) >= Math.min(r2, end2);
	}

   /**
	 * Judges a line contains the other one.
	 * @param x1 the start of line
	 * @param w1 the length of line
	 * @param x2 the start of line what wants to test
	 * @param w2 the length of line what wants to test
	 * @return return true is the first line contains the other one , if not false
	 * */
	public static boolean lineContains(int x1, int w1, int x2, int w2) {
		if ((w1 | w2) < 0) {
			return false;
		}
		if (x2 < x1) {
			return false;
		}

		// This is the one-dimensional form of the eight-argument contains, with the same wrap
		// handling. For example, x1=0, w1=10, x2=3, w2=7 gives ends 10 and 10, which is contained.
		// A zero-length inner segment takes the first branch and is contained only if the outer
		// end wrapped.
		w1 += x1;
		w2 += x2;
		if (w2 <= x2) {
			if (w1 >= x1 || w2 > w1) return false;
		} else {
			if (w1 >= x1 && w2 > w1) return false;
		}
		return true;
	}

	/**
	 * Gets Report parameter attribute from work book.
	 * For all other options, only one option is a special level that report level (WORKBOOK-> REPORT-> CELL), and the parameters of the setting is a peculiar system is not advisable to use at each level have different settings.
	 * @param wb the book
	 * @return Report parameter attribute of this book
	 */
	public static ReportParameterAttr getReportParameterAttrFromWorkBook(WorkBook wb) {
		// Never returns null, but the default built here is not stored in wb.
		ReportParameterAttr ra = (wb.getReportParameterAttr());
		if (ra == null) {
			ra = new ReportParameterAttr();
		}
		return ra;
	}

	/**
	 * Gets Tool bar managers from work book.
	 * For all other options, only one option is a special level that report level (WORKBOOK-> REPORT-> CELL), and the parameters of the setting is a peculiar system is not advisable to use at each level have different settings.
	 * @param wb the book
	 * @param viewType view type
	 * @return Tool bar managers of work book
	 */
	public static ToolBarManager[] getToolBarFromWorkBook(WorkBook wb, int viewType) {
		ToolBarManager[] ts = null;
		if (wb != null) {
			int count = wb.getReportCount();
			// The first report, in index order, that has a tool bar array for the requested view
			// wins. View type 1 reads the form view, 2 the write view, and any other value the
			// page view. The result is null if no report supplies one or if wb is null.
			for (int j = 0; ts == null && j < count; j++) {
				Report r = wb.getReport(j);
				if (r != null) {
					ReportWebAttr rwa = r.getReportWebAttr();
					if (rwa != null) {
						switch (viewType) {
							case 1: // form view
								WebForm form = rwa.getWebForm();
								if (form != null) {
							  		ts = form.getToolBarManagers();
								}
								break;
							case 2: // write view
								WebWrite write = rwa.getWebWrite();
								if (write != null) {
								ts = write.getToolBarManagers();
								}
								break;
							default:
								WebPage webPage = rwa.getWebPage();
								if (webPage != null) {
								ts = webPage.getToolBarManagers();
								}
						}
					}
				}
			}
		}
		return ts;
	}

	/**
	 * Gets EmailManager from work book.
	 * For all other options, only one option is a special level that report level (WORKBOOK-> REPORT-> CELL), and the parameters of the setting is a peculiar system is not advisable to use at each level have different settings.
	 * @param wb the book
	 * @return EmailManager of work book
	 */
	public static EmailManager getEmailManagerFromWorkBook(WorkBook wb) {
		EmailManager em = null;
		if (wb != null) {
			int count = wb.getReportCount();
			// Returns the first non-null manager found in report order, or null.
			for (int j = 0; em == null && j < count; j++) {
				Report r = wb.getReport(j);
				if (r != null) {
					ReportWebAttr rwa = r.getReportWebAttr();
					if (rwa != null) {
						em = rwa.getEmailManager();
					}
				}
			}
		}
		return em;
	}

	/**
	 * Gets browser BackGround from work book.
	 * For all other options, only one option is a special level that report level (WORKBOOK-> REPORT-> CELL), and the parameters of the setting is a peculiar system is not advisable to use at each level have different settings.
	 * @param wb the book
	 * @return browser BackGround from of work book
	 */
	public static Background getBrowserBackgroundFromWorkBook(WorkBook wb) {
		Background b = null;
		if (wb != null) {
			int count = wb.getReportCount();
			for (int j = 0; b == null && j < count; j++) {
				Report rot = wb.getReport(j);
				if (rot != null) {
					ReportWebAttr rwa = rot.getReportWebAttr();
					if (rwa != null) {
						b = rwa.getBackground();
					}
				}
			}
		}
		return b;
	}

	/**
	 * Gets printer from work book.
	 * For all other options, only one option is a special level that report level (WORKBOOK-> REPORT-> CELL), and the parameters of the setting is a peculiar system is not advisable to use at each level have different settings.
	 * @param wb the book
	 * @return printer of work book
	 */
	public static Printer getPrinterFromWorkBook(WorkBook wb) {
		Printer p = null;
		if (wb != null) {
			int count = wb.getReportCount();
			for (int j = 0; p == null && j < count; j++) {
				Report r = wb.getReport(j);
				if (r != null) {
					ReportWebAttr rwa = r.getReportWebAttr();
					if (rwa != null) {
						p = rwa.getPrinter();
					}
				}
			}
		}
		return p;
	}

	/**
	 * Gets css from work book.
	 * For all other options, only one option is a special level that report level (WORKBOOK-> REPORT-> CELL), and the parameters of the setting is a peculiar system is not advisable to use at each level have different settings.
	 * @param wb the book
	 * @return css from work book.
	 */
	public static String[] getImportedCssFromWorkBook(WorkBook wb) {
		// The set merges the imports of all reports and drops duplicates. The order of the
		// returned array is not that of the reports.
		Set list = new HashSet();
		if (wb != null) {
			int count = wb.getReportCount();
			for (int j = 0; j < count; j++) {
				Report r = wb.getReport(j);
				if (r != null) {
					ReportWebAttr rwa = r.getReportWebAttr();
					if (rwa != null) {
						int importCount = rwa.getCSSImportCount();
						String path = null;
						for (int k = 0; k < importCount; k++) {
							path = rwa.getCSSImport(k);
							list.add(path);
						}
					}
				}
			}
		}
		return (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * Gets js from work book.
	 * For all other options, only one option is a special level that report level (WORKBOOK-> REPORT-> CELL), and the parameters of the setting is a peculiar system is not advisable to use at each level have different settings.
	 * @param wb the book
	 * @return js from work book.
	 */
	public static String[] getImportedJsFromWorkBook(WorkBook wb) {
		Set list = new HashSet();
		if (wb != null) {
			int count = wb.getReportCount();
			for (int j = 0; j < count; j++) {
				Report r = wb.getReport(j);
				if (r != null) {
					ReportWebAttr rwa = r.getReportWebAttr();
					if (rwa != null) {
						int importCount = rwa.getJSImportCount();
						for (int k = 0; k < importCount; k++) {
							String path = rwa.getJSImport(k);
							list.add(path);
						}
					}
				}
			}
		}
		return (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * Gets ReportSettings from work book.
	 * @param wb the book
	 * @return  ReportSettings of work book
	 */
	public static ReportSettings getReportSettingsFromWorkBook(WorkBook wb) {
		ReportSettings rs = null;
		if (wb != null) {
			rs = wb.getReportSettings();
			// The workbook settings take precedence. The per-report search runs only when the book
			// has none, and may still end with null.
			if (rs == null) {
			  // 取第一个有reportsettings的report的设置作为rs。
			  int count = wb.getReportCount();
	 		  for (int i = 0; i < count; i++) {
				  Report report = wb.getReport(i);
				  rs = report.getReportSettings();
				  if (rs != null) {
					break;
				  }
			  }
			}
		}
		return rs;
	}

	/**
	 * Gets ReportSettings from report.
	 * Takes the settings of the report's work book if it has some, otherwise the report's own; if there are none, an empty one is built.
	 *
	 * @param report the report
	 *
	 * @return  ReportSettings of work book
	 */
	public static ReportSettings getReportSettings(Report report) {
		ReportSettings reportSettings = null;
		// Workbook settings win over the report's own. The result is never null, but a freshly
		// built ReportSettings is not stored on the report.
		if (report.getWorkBook() != null) {
			if (report.getWorkBook().getReportSettings() != null) {
				reportSettings = report.getWorkBook().getReportSettings();
			} else {
				reportSettings = report.getReportSettings();
			}
		} else {
			reportSettings = report.getReportSettings();
		}
		if (reportSettings == null) {
			reportSettings = new ReportSettings();
		}
		return reportSettings;
	}

	/**
	 * 填充页面设置
	 *
	 * @param report init ReportSettings to report.
	 * @param reportSettings the ReportSettings
	 */
	public static void setReportSettings(Report report, ReportSettings reportSettings) {
		// Writes to both the workbook and the report, so later reads through getReportSettings see
		// the same object either way.
		if (report.getWorkBook() != null) {
			report.getWorkBook().setReportSettings(reportSettings);
		}
		report.setReportSettings(reportSettings);
	}

	/**
	 * Processing template.
	 * @param templateStr the template in string representation
	 * @param writer java.io.PrintWriter to output contents
	 * @param params parameter map
	 * @throws IOException  Exception IO
	 */
	public static void dealWithTemplate(String templateStr, PrintWriter writer, Map params) throws IOException{
		// Get Java IO input stream to the template
		InputStream iis = BaseUtils.readResource(templateStr);
		if (iis == null) {
			throw new IOException("Not found template: " + templateStr);
		}
		ReportUtils.dealWithTemplate(iis, writer, params);
		iis.close();
	}

	/**
	 * Processing template.
	 * @param templateInputStream the template in Java IO input stream
	 * @param writer java.io.PrintWriter to output contents
	 * @param params parameter map
	 * @throws IOException  Exception IO
	 */
	public static void dealWithTemplate(InputStream templateInputStream, PrintWriter writer,
		Map params) throws IOException
	{
		BufferedReader br = new BufferedReader( new InputStreamReader( templateInputStream ) );
		dealWithTemplate(br, writer, params);
		br.close();
	}

	/**
	 * Processing template.
	 * @param templateReader java.io.Reader the template in java.io.Reader
	 * @param writer java.io.PrintWriter to output contents
	 * @param params parameter map
	 * @throws IOException  Exception IO
	 */
	public static void dealWithTemplate(Reader templateReader, PrintWriter writer, Map params) throws IOException
	{
		BufferedReader br = new BufferedReader(templateReader);
		StringBuffer templateSB = new StringBuffer();
		String s = "";
		// Lines are joined with '\n' and no trailing newline is kept, so "\r\n" endings come out
		// as '\n'.
		while ((s = br.readLine()) != null) {
			if (templateSB.length() > 0) {
				templateSB.append('\n');
			}
			templateSB.append(s);
		}
		String result = "";
		// If rendering throws, the trace is printed and an empty string is written.
		try {
			result = TemplateUtils.render(templateSB.toString(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		writer.write(result);
	}

	/**
	 * Check if this workbook has layer report
	 * @param wb the book
	 * @return true if this workbook has layer report
	 */
	public static boolean hasLayerReport(WorkBook wb){
		if(wb == null){
			return false;
		}
		Report rt = null;
		for(int i = 0, count = wb.getReportCount(); i < count; i++) {
		   // Each report is unwrapped through its packees, looking for a LayerReport.
		   for(rt = wb.getReport(i); (rt instanceof PackedReport); rt = ((PackedReport)rt).getPackee())   {
			   if(rt instanceof LayerReport){
				   return true;
			   }
		   }
		 }
		return false;
	}

	/**
	 * Build a report from layer report pages
	 * @param pi report page iterator
	 * @param limitRows limit rows to be merged
	 * @param wb workbook they belong to
	 * @return generated report
	 * @throws CloneNotSupportedException if certain objects inside are clone-unsupported
	 */
	public static Report createReportFromReportPages(PageIterator pi, int limitRows, WorkBook wb) throws CloneNotSupportedException{
		// Pages are stitched into one new sheet. Each page is converted into its own WorkSheet,
		// and its cells and float elements are then moved into the result at the offset in pos.
		// When wb is given, the sheet is added to it before any settings are applied, so
		// setReportSettings below also writes to wb when the sheet reports wb as its workbook.
		Report report = new WorkSheet();
		if(wb != null){
			wb.addReport(report);
		}
		Point pos = new Point(0, 0);
		int pageOrder = 0;
		Report prevR = null;
		int prevX = 1;
		Map cellMap = new HashMap();
		ReportPage page = null;
		int lastBreak = -1;
		while(pi.hasNext()){
			page = pi.next();
			Report curR = new WorkSheet();
			new TotalReportDoc(page, curR).convert();
			// pos is (0, 0) only for the first page, so the source report's settings and page
			// order are read once and taken for the whole result.
			if(pos.x == 0 && pos.y == 0){
				Report sourceReport = page.getSourceReport();
				ReportSettings settings = ReportUtils.getReportSettings(sourceReport);
				pageOrder = settings.getPageOrder();
				ReportUtils.setReportSettings(report, settings);
				report.setReportExportAttr(sourceReport.getReportExportAttr());
			}
			if(prevR != null){
				// With page order 0, pages run down a column strip. Page coordinates start at 1,
				// so a page with y == 1 starts a new strip to the right, shifted by the previous
				// page's column count. Any other page is stacked below the previous one.
				if(pageOrder == 0){
					int curY = page.getXY()[1];
					if(curY == 1){
						pos.y = 0;
						pos.x += prevR.getColumnCount();
					}
					else{
						pos.y += prevR.getRowCount();
					}
				}
				else{
					int curX = page.getXY()[0];
					// Otherwise pages run across a row strip, and x == 1 starts a new strip below.
					// For example, if the previous page had 20 rows and pos.y was 0, the new strip
					// starts at row 20.
					if(curX == 1){
						pos.x = 0;
						pos.y += prevR.getRowCount();
						// lastBreak keeps the x of the last page in the row that just ended, i.e.
						// how many pages wide a row strip is. The stop test below compares it with
						// prevX to tell when the current row strip is complete.
						lastBreak = prevX;
					}
					else{
						pos.x += prevR.getColumnCount();
					}
					prevX  = curX;	
				}
			}
			// Row heights and column widths are only written for the first page or where the
			// result does not yet reach that far. Where strips overlap, the sizes already set stay
			// in place.
			for(int i = 0; i < curR.getRowCount(); i++){
				if((pos.x == 0 && pos.y == 0) || report.getRowCount() <= pos.y + i){
					report.setRowHeight(pos.y + i, curR.getRowHeight(i));
				}
			}
			for(int i = 0; i < curR.getColumnCount(); i++){
				if((pos.x == 0 && pos.y == 0) || report.getColumnCount() <= pos.x + i){
					report.setColumnWidth(pos.x + i, curR.getColumnWidth(i));
				}
			}
			// Each cell is moved by the page offset and added to the result. The same cell objects
			// move from curR into the result.
			Iterator i = curR.cellIterator();
			CellElement maxValueCell = null;
			int maxCellX = 0;
			int maxCellY = 0;
			int xEnd = 0;
			int yEnd = 0;
			while(i.hasNext()){
				CellElement cellElement = (CellElement)i.next();
				cellElement.setRow(cellElement.getRow() + pos.y);
				cellElement.setColumn(cellElement.getColumn() + pos.x);
				report.addCellElement(cellElement, false);
				yEnd = cellElement.getRow() + cellElement.getRowSpan() -1;
				xEnd = cellElement.getColumn() + cellElement.getColumnSpan() -1;
				// Keeps the cell whose bottom-right end is at or past both current maxima. The
				// result is the bottom-right-most cell of the page, which later carries the page
				// break flags for that page.
				if(maxCellY <= yEnd && maxCellX <= xEnd){
					maxValueCell = cellElement;
					maxCellX = xEnd;
					maxCellY = yEnd;
				}
			}
			if(maxValueCell != null){
				if((maxValueCell.getRowSpan() > 1 || maxValueCell.getColumnSpan() > 1) 
						&& maxValueCell instanceof AbstractCellElement){
					EM optionalAttributes = ((AbstractCellElement)maxValueCell).getOptionalAttributes();
					// give the spanning cell its own copy of the optional attributes
					((AbstractCellElement)maxValueCell).setOptionalAttributes((EM)optionalAttributes.clone());
				}
				if(maxValueCell.getCellPageAttr() == null){
					maxValueCell.setCellPageAttr(new CellPageAttr());
				}
				// Keyed by the page's own (x, y) coordinates, not by its offset in the result. A
				// page with no cells gets no entry and so gets no break flags.
				cellMap.put(new Point(page.getXY()[0], page.getXY()[1]), maxValueCell);
			}
			Iterator j = curR.floatIterator();
			while(j.hasNext()){
				FloatElement floatElement = (FloatElement)j.next();
				floatElement.setRow(floatElement.getRow() + pos.y);
				floatElement.setColumn(floatElement.getColumn() + pos.x);
				report.addFloatElement(floatElement);
			}
			prevR = curR;
			//never break until the end of one row
			if(pageOrder == 1
					&& limitRows != -1 
					&& report.getRowCount() > limitRows
					&& prevX == lastBreak
			){
				// Stops only for page order 1 with a row limit (-1 means no limit), once the rows
				// exceed the limit and the page just placed is the last one of its row strip.
				break;
			}
		}
		if(page == null){
			return report;
		}
		final int lastPageX = page.getXY()[0];
		final int lastPageY = page.getXY()[1];
		Iterator k = cellMap.keySet().iterator();
		while(k.hasNext()){
			Point key = (Point)k.next();
			// The last page placed gets no break. A page in the last page's column gets only a row
			// break, and a page in the last page's row gets only a column break. All other pages
			// get both.
			if(key.x == lastPageX && key.y == lastPageY){
				continue;
			}
			if(key.x == lastPageX){
				((CellElement)cellMap.get(key)).getCellPageAttr().setPageAfterRow(true);
			}
			else if(key.y == lastPageY){
				((CellElement)cellMap.get(key)).getCellPageAttr().setPageAfterColumn(true);
			}
			else{
				((CellElement)cellMap.get(key)).getCellPageAttr().setPageAfterRow(true);
				((CellElement)cellMap.get(key)).getCellPageAttr().setPageAfterColumn(true);
			}
		}

		return report;
	}

	/**
	 * Build a workbook from layer report pages
	 * @param pi report page iterator
	 * @return generated work book
	 */
	public static WorkBook createReportToSheetsFromReportPages(PageIterator pi){
		// Each page becomes its own sheet, named "page1", "page2" and so on in iteration order.
		// Only the first sheet receives the source report settings, and those are applied after
		// the sheet is added to the book.
		WorkBook book = new WorkBook();
		ReportPage page = null;
		int pageCount = 1;
		while(pi.hasNext()){
			page = pi.next();
			Report curR = new WorkSheet();
			new TotalReportDoc(page, curR).convert();
			Report sourceReport = page.getSourceReport();
			book.addReport("page" + pageCount, curR);
			if(pageCount == 1){
				ReportSettings settings = ReportUtils.getReportSettings(sourceReport);
				ReportUtils.setReportSettings(curR, settings);
			}
			// Every sheet takes the export attributes of its own page's source report.
			curR.setReportExportAttr(sourceReport.getReportExportAttr());
			pageCount++;
		}

		return book;
	}

	/**
	 * 按类全名加载类
	 * @param className 类全名
	 * @return 加载到的类
	 */
	static Class classForName(String className)  {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is turned into an unchecked error so callers need no throws
			// clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
