/*
 * Gathers static helpers shared by import and export, and the private constructor keeps the class
 * from being instantiated. innerExportReport writes a report's cells as text lines padded with a
 * separator character. createCSSFont and createCSSBorder build inline CSS declarations, and
 * getBorderWidth gives the pixel width that goes with each border style. generateTemplate reads a
 * WorkBook or a single Report from an XML stream and, in its finally block, clears the per-thread
 * reading state and closes the reader.
 */
package com.fr.report.io.core;

import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaintUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedNameWidget;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * 导入导出公用的一些方法.
 * 
 */
public class IOHelper {

	private IOHelper() {}

	
	/**
	 * Rows become lines and each column gap becomes one nullStr character per column index
	 * skipped. The layout is right only when cellIterator yields cells row by row with columns
	 * ascending; a cell whose row is lower than the current one is simply appended to the current
	 * line.
	 */
	public static void innerExportReport(Report report, OutputStream os, char nullStr, String encoding) {
		PrintWriter writer = null;
		
		try {
			writer = new PrintWriter(new OutputStreamWriter(os, encoding));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Without the requested encoding, the PrintWriter falls back to the platform default
			// charset.
			writer = new PrintWriter(os);
		}
		
		//text of the current line
		StringBuffer currentLineStr = null;
		
		int currentRow = 0;
		int currentColumn = 0;
		CellElement cellElement;
		
		Iterator it = report.cellIterator(); 
		while(it.hasNext()){
			cellElement = (CellElement)it.next();
			
			//get the value
			Object value = cellElement.getValue();
			if(value == null) value = "";
			
			//得到Text
			String text = PaintUtils.valueToText(value, cellElement.getStyle().getFormat());
			
			//get the column, row, value
			int column = cellElement.getColumn();
			int row = cellElement.getRow();
			
			// Moving to a later row prints the finished line and then one line break per row
			// advanced; going from row 0 to row 3 prints three, so skipped rows appear as empty
			// lines.
			if(row > currentRow){
				if(currentLineStr != null){
					writer.print(currentLineStr.toString());
				}
				
				for(int i = currentRow; i < row; i++) writer.println();
			
				currentLineStr = new StringBuffer();
				currentRow = row;
				
				//put the nullStr
				for(int j = 0; j < column; j++) {
					currentLineStr.append(nullStr);
				}
				
				//put the value
 				currentLineStr.append(text);
				currentColumn = column;
 			}
			else{
				if(currentLineStr == null){
					currentLineStr = new StringBuffer();
				}
				
				//put the nullStr
				for(int j = currentColumn; j < column; j++) {
					currentLineStr.append(nullStr);
				}

				//put the value
				currentLineStr.append(text);
				currentColumn = column;
			}
		}
		
 		// The last line is printed without a trailing line break.
 		if(currentLineStr != null){
			writer.print(currentLineStr.toString());
		}	
		
		writer.flush();
		// Closing the PrintWriter also closes the caller's OutputStream.
		writer.close();
	}
	
	
	public static String createCSSFont(Font font){
		// A null font gives an empty declaration string.
		if(font == null){
			return "";
		}
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("font-family:").append(font.getName()).append(";");
		
		// The point size is written with no unit appended.
		buffer.append("font-size:").append(font.getSize()).append(";");
		
		if(font.isBold()){
			buffer.append("font-weight:").append("bold").append(";");
		} 
		
		if(font.isItalic()){
			buffer.append("font-style:").append("italic").append(";");
		}
		
		
		if(font instanceof FRFont){
			FRFont frFont = (FRFont)font;
			buffer.append("color:").append(Utils.javaColorToCSSColor(frFont.getForeground())).append(";");
			
			
			buffer.append("text-decoration:");
			
			// none is written only when the font has neither strikethrough nor underline;
			// otherwise both keywords can appear together.
			if((!frFont.isStrikethrough()) && frFont.getUnderline() == 0){
				buffer.append(" none");		
			} else {
				if(frFont.isStrikethrough()){
					buffer.append(" line-through ");
				}
				
				if(frFont.getUnderline() != 0){
					buffer.append(" underline");
				}	
			}
			
			buffer.append(";");
			
			// Both subscript and superscript are rendered as small-caps, since no vertical shift
			// is emitted.
			if(frFont.isSubscript() || frFont.isSuperscript()){
				buffer.append("font-variant:").append("small-caps").append(";");
			}	
			
		}
		
		
		return buffer.toString();
	}
	
	public static String createCSSBorder(int position, int style, Color color){
		// Converts the AWT colour to CSS text and delegates to the string overload.
		return createCSSBorder(position, style, Utils.javaColorToCSSColor(color));
	}
	
	/**
	 * 根据边框位置和线型生成CSS边框样式
	 * position: 1上, 2左, 3下, 4右
	 */
	public static String createCSSBorder(int position, int style, String color){
		StringBuffer buffer = new StringBuffer();
		
		String border = "border";
		
		// A position other than 1 to 4 leaves the plain border prefix, so the declarations apply
		// to all four sides.
		if(position == 1)
			border += "-top";
		else if(position == 4)
			border += "-right";
		else if(position == 3)
			border += "-bottom";
		else if(position == 2)
			border += "-left";
		
		
		buffer.append(border).append("-color:").append(color).append(";");
		
		// Style 0 still writes a solid style but with 0px width. A style not listed below produces
		// only the colour declaration.
		if(style == 0){
			buffer.append(border).append("-style:").append("solid").append(";");
			buffer.append(border).append("-width:").append("0px").append(";");
		} else if(style == 1){
			buffer.append(border).append("-style:").append("solid").append(";");
			buffer.append(border).append("-width:").append("1px").append(";");
		} else if(style == 2){
			buffer.append(border).append("-style:").append("solid").append(";");
			buffer.append(border).append("-width:").append("2px").append(";");			
		}else if(style == 6){
			buffer.append(border).append("-style:").append("double").append(";");
			buffer.append(border).append("-width:").append("2px").append(";");			
		}else if(style == 3 || style == 4 || style == 14){
			buffer.append(border).append("-style:").append("dashed").append(";");
			buffer.append(border).append("-width:").append("1px").append(";");
		}else if(style == 5){
			buffer.append(border).append("-style:").append("solid").append(";");
			buffer.append(border).append("-width:").append("3px").append(";");			
		}else if(style == 7){
		    buffer.append(border).append("-style:").append("dotted").append(";");
			buffer.append(border).append("-width:").append("1px").append(";");
		}else if(style == 8 || style == 10 || style == 12 || style == 13){
			buffer.append(border).append("-style:").append("dashed").append(";");
			buffer.append(border).append("-width:").append("2px").append(";");
		}else if(style == 9 || style == 11){
			buffer.append(border).append("-style:").append("dotted").append(";");
			buffer.append(border).append("-width:").append("2px").append(";");	
		}
		
		return buffer.toString();
	}
	
	/**
	 * 边框线型对应的像素宽度
	 * @param style
	 * @return
	 */
	public static int getBorderWidth(int style){
		// The widths agree with those written by createCSSBorder. The default of 2 covers styles
		// 2, 6 and 8 to 13, and also any unknown style, for which createCSSBorder writes no width.
		switch (style) {
		case 0:
			return 0;
		case 1:
		    return 1;
		case 3:
		    return 1;
		case 4:
			return 1;
		case 5:
			return 3;
		case 7:
			return 1;
		case 14:
			return 1;
		default:
			return 2;
		}
	}
	
	public static ReportTemplate generateTemplate(InputStream is, String encoding) throws Exception{
		// A null stream is rejected up front with the localised message.
		if (is == null)
			throw new Exception(Inter.getLocText("Cannot_Found_Template_File")
					+ ".");
		XMLableReader rs = XMLableReader.createXMLableReader(new InputStreamReader(
								is, encoding));
		try {
			String tag = rs.getTagName();
			// A document with no root tag is rejected with the localised message.
			if (tag == null)
				throw new Exception(
						Inter.getLocText("Error_Template_File") + ".");
		
			//单独使用report
			ReportTemplate report = null;
			// Only the root tags WorkBook and Report are handled; any other tag returns null.
			if (tag.equals("WorkBook")) {
				report = new WorkBook();
				rs.readXMLObject((WorkBook) report);
			} else if (tag.equals("Report")) {
				Report tempReport = null;
				String classNameStr = null;
				//new instance the class from the class-Name
	 			if ((classNameStr = rs.getAttr("class")) != null) {
					tempReport = ReportXMLUtils.readReportFromClassName(classNameStr);
				}
				if(tempReport == null) {
					tempReport = new WorkSheet();
				}
			
				report = (ReportTemplate) tempReport;
			
				rs.readXMLObject(tempReport);
			}
			return (ReportTemplate)report;
		} finally {
			// This per-thread style, widget and version state is cleared when reading ends, also after
			// a failure, so the next template read on this thread starts empty.
			SynchronizedStyleList.flush_current_thread_styles(); //清空当前线程的缓存style列表
			SynchronizedStyleList.removeSynchronizedCellStyleList(Thread.currentThread()); //删除当前线程的style列表
			SynchronizedNameWidget.removeCurrent();
			SynchronizedVersion.removeSynchronizedVersion(Thread.currentThread());  // Clear the version in thread. 
			// The reader is closed in the finally block, so it is released whether reading
			// succeeds or throws.
			rs.close();
		}
	}	
}
