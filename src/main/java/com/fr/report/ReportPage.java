/*
 * Represents one printable page cut out of a report: the row and column FT arrays hold the blocks
 * of report rows and columns that fall on this page, and x and y are the page's position, returned
 * by getXY. The page-setup getters read the report's settings through
 * ReportUtils.getReportSettings and turn sizes into pixels by multiplying them by the resolution.
 * print and toImage build a PaintDoc over this page and call convert, while prepareDoc walks every
 * column block and row block and hands cells and floating elements to a Doc. Header and footer
 * choice depends on currentPageNumber and pageInfo, so both must be set before getHeader or
 * getFooter is used.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.background.Background;
import com.fr.base.core.FT;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.doc.AbstractDoc;
import com.fr.report.core.doc.Doc;
import com.fr.report.core.doc.PaintDoc;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.Serializable;
import java.util.Iterator;

/**
 * ReportPage implements {@link Printable} Interface.
 *
 */
public class ReportPage implements Printable, Serializable {
    private static final long serialVersionUID = 4854581643677224811L;
    
    /**
     * Report this page was cut from; every size and setting getter below reads through it.
     */
    protected Report source_report;
    private int x, y;
    /**
     * Column blocks of this page; each FT covers report columns from 'from' up to but not
     * including 'to', as the loops below use it.
     */
    private FT[] column_line_array;
    private FT[] row_line_array;

    private int currentPageNumber;
    private PageInfo pageInfo;
    
    /**
     * 构造函数
     * @param report 报表
     * @param pageInfo 模型信息
     * @param row_line_array 行数组
     * @param column_line_array 列数组
     * @param x 横坐标
     * @param y 纵坐标
     */
    public ReportPage(Report report, PageInfo pageInfo, FT[] row_line_array, 
    		FT[] column_line_array, int x, int y) {
        // The arrays are kept by reference, so later changes made by the caller to them show
        // through in this page.
        this.setPageInfo(pageInfo);
        this.source_report = report;
        this.row_line_array = row_line_array;
        this.column_line_array = column_line_array;
        this.x = x;
        this.y = y;
    }

    /**
     * 返回资源报表
     * @return 资源报表
     */
    public Report getSourceReport() {
        return this.source_report;
    }
    
    /**
     * 返回页边距
     * @return  页边距
     */
	public String[] getWebMargin(){
		// Web page settings on the report itself take precedence; the global config is the
		// fallback, and an empty array is returned when neither has a web page.
		if (source_report.getReportWebAttr() != null && source_report.getReportWebAttr().getWebPage() != null){
			return source_report.getReportWebAttr().getWebPage().getMargin();
		}else{
			if(FRContext.getConfigManager().getReportWebAttr() == null || 
			   FRContext.getConfigManager().getReportWebAttr().getWebPage() == null){
				return new String [0];
			}
			return FRContext.getConfigManager().getReportWebAttr().getWebPage().getMargin();
		}
	}
	
	/**
	 * 模型信息
	 * @return 模型信息
	 */
	public boolean getWebPageModel(){
		// Same precedence as getWebMargin: report settings first, then global config, and false
		// when neither has a web page.
		if (source_report.getReportWebAttr() != null && source_report.getReportWebAttr().getWebPage() != null){
			return source_report.getReportWebAttr().getWebPage().getIsPage();
		}else {
			if(FRContext.getConfigManager().getReportWebAttr() == null || 
			   FRContext.getConfigManager().getReportWebAttr().getWebPage() == null){
				return false;
			}
			return FRContext.getConfigManager().getReportWebAttr().getWebPage().getIsPage();
		}
	}

    /**
     * 返回坐标
     * @return 坐标
     */
    public int[] getXY() {
        // A fresh two-element array is built on each call, so callers may change it freely.
        return new int[] { this.x, this.y };
    }

    /**
     * 返回列宽的数组
     * @return 列宽数组
     */
    public int[] getColumnWidthArray() {
        // Flattens the widths of all column blocks in order; for blocks [0,2) and [5,6) the result
        // holds the widths of columns 0, 1 and 5. An empty block array gives an empty result.
        IntList intlist = new IntList();
        for (int i = 0; i < column_line_array.length; i++) {
            FT ft = column_line_array[i];
            for (int j = ft.from; j < ft.to; j++) {
                int width = source_report.getColumnWidth(j);
                intlist.add(width);
            }

        }
        return intlist.toArray();
    }

    /**
     * 返回行高的数组
     * @return 行高数组
     */
    public int[] getRowHeightArray() {
        // Same flattening for row heights, one entry per report row in block order.
        IntList intlist = new IntList();
        for (int i = 0; i < row_line_array.length; i++) {
            FT ft = row_line_array[i];
            for (int j = ft.from; j < ft.to; j++) {
                int height = source_report.getRowHeight(j);
                intlist.add(height);
            }

        }
        return intlist.toArray();
    }

    /**
     * 设置当前页数
     * @param page_number 当前页数
     */
    public void setCurrentPageNumber(int page_number) {
        this.currentPageNumber = page_number;
    }

    /**
     * 返回当前页数
     * @return 当前页数
     */
    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }

    /**
     * 返回页数总数
     * @return 页数总数
     */
    public int getTotalPages() {
        // Needs pageInfo to be non-null; the constructor sets it from its argument.
        return this.getPageInfo().getTotalPages();
    }
	
    /**
     * 设置模型信息
     * @param pageInfo 模型信息
     */
    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

	/**
	 * 模型信息
	 * @return 模型信息
	 */
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * 返回当前纸张的页面方位
     * @return 纸张的页面方位
     */
    public int getOrientation() {
        return ReportUtils.getReportSettings(source_report).getOrientation();
    }
    /**
     * 返回分辨率
     * @return 分辨率
     */
    public int getResolution() {
        return ReportUtils.getReportSettings(source_report).getResolution();
    }

    /**
     * 返回当前纸张的页面宽度，单位为dpi
     * @return 纸张的页面宽度
     */
    public int getPaperWidth() {
        // Page Settings
        PaperSize paperSize = ReportUtils.getReportSettings(source_report).getPaperSize();
        // 1 为横向
        if (this.getOrientation() == 1) {
            // Orientation 1 is landscape, so the longer side becomes the width; paper 8.5 x 11 at
            // resolution 96 gives 1056 here and 816 for portrait. The cast truncates the fraction.
            return (int) (Math.max(paperSize.getHeight(), paperSize.getWidth()) 
            				* (double) ReportUtils.getReportSettings(source_report).getResolution());
        } else {
            return (int) (Math.min(paperSize.getHeight(), paperSize.getWidth()) 
							* (double) ReportUtils.getReportSettings(source_report).getResolution());
        }
    }

    /**
     * 返回当前纸张的页面高度，单位为dpi
     * @return 纸张的页面高度
     */
    public int getPaperHeight() {
        // Page Settings
        PaperSize paperSize = ReportUtils.getReportSettings(source_report).getPaperSize();
        // 1 为横向
        if (this.getOrientation() == 1) {
            // Mirror of getPaperWidth: landscape takes the shorter side as height.
            return (int) (Math.min(paperSize.getHeight(), paperSize.getWidth()) 
					* (double) ReportUtils.getReportSettings(source_report).getResolution());
        } else {
            return (int) (Math.max(paperSize.getHeight(), paperSize.getWidth()) 
							* (double) ReportUtils.getReportSettings(source_report).getResolution());
        }
    }

    /**
     * 返回上边距 单位为dpi
     * @return 上边距
     */
    public int getMarginTop() {
        // Each margin is its setting times the resolution, truncated; a top margin of 0.75 at
        // resolution 96 gives 72.
        return (int) (ReportUtils.getReportSettings(source_report).getMargin().getTop() * 
        		(double) ReportUtils.getReportSettings(source_report).getResolution());
    }

    /**
     * 返回下边距 单位为dpi
     * @return 下边距
     */
    public int getMarginBottom() {
        return (int) (ReportUtils.getReportSettings(source_report).getMargin().getBottom() * 
        		(double) ReportUtils.getReportSettings(source_report).getResolution());
    }

    /**
     * 返回左边距 单位为dpi
     * @return 左边距
     */
    public int getMarginLeft() {
        return (int) (ReportUtils.getReportSettings(source_report).getMargin().getLeft() *
        		(double) ReportUtils.getReportSettings(source_report).getResolution());
    }

    /**
     * 返回右边距 单位为dpi
     * @return 右边距
     */
    public int getMarginRight() {
        return (int) (ReportUtils.getReportSettings(source_report).getMargin().getRight() *
        		(double) ReportUtils.getReportSettings(source_report).getResolution());
    }

    /**
     * 返回页眉高度,单位为dpi
     * @return 页眉高度
     */
    public int getHeaderHeight() {
        return (int) (ReportUtils.getReportSettings(source_report).getHeaderHeight() * 
        		(double) ReportUtils.getReportSettings(source_report).getResolution());
    }
    
    /**
     * 返回页脚 高度,单位为dpi
     * @return 页脚高度
     */
    public int getFooterHeight() {
        return (int) (ReportUtils.getReportSettings(source_report).getFooterHeight() *
        		(double) ReportUtils.getReportSettings(source_report).getResolution());
    }

    /**
     * 是否水平居中
     * @return true为水平居中
     */
    public boolean isHorizontalCenterOnPage() {
        return ReportUtils.getReportSettings(source_report).isHorizontalCenterOnPage();
    }

    /**
     * 是否垂直居中
     * @return true为垂直居中
     */
    public boolean isVerticalCenterOnPage() {
        return ReportUtils.getReportSettings(source_report).isVerticalCenterOnPage();
    }

    /**
     * 是否预览背景图片
     * @return true为预览
     */
    public boolean isPreviewBackground(){
        return ReportUtils.getReportSettings(source_report).isPreviewBackground();
    }

    /**
     * 打印背景图片
     * @return true为打印
     */
    public boolean isPrintBackground(){
        return ReportUtils.getReportSettings(source_report).isPrintBackground();
    }

	/**
	 * 返回背景图片
	 * @return 背景图片
	 */
    public Background getBackground() {
        return ReportUtils.getReportSettings(source_report).getBackground();
    }

    //要显示的页眉页脚
    /**
     * 返回页眉
     * @return 页眉
     */
    public ReportHF getHeader() {
        // Header precedence: first page (key 1), then last page (2), then odd (3) or even (4),
        // then the default (0). Page 1 of 1 with no first-page header falls back to the last-page
        // header; page 3 of 5 tries only the odd header before the default.
        ReportHF reportHF = null;
        if (this.currentPageNumber == 1) { //首页
            reportHF = source_report.getHeader(1);
        }
        if (reportHF != null) {
            return reportHF;
        }
        if (this.currentPageNumber == this.getTotalPages()) { //末页
            reportHF = source_report.getHeader(2);
        }
        if(reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber % 2 != 0) { //奇数页
            reportHF = source_report.getHeader(3);
        }
        if(reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber % 2 == 0) { //偶数页
            reportHF = source_report.getHeader(4);
        }
        if(reportHF != null){
            return reportHF;
        }
        //其它
        return source_report.getHeader(0);
    }
    /**
     * 返回页脚
     * @return 页脚
     */
    public ReportHF getFooter() {
        // Footer choice follows the same order of keys as getHeader.
        ReportHF reportHF = null;
        if (this.currentPageNumber == 1) { //首页
            reportHF = source_report.getFooter(1);
        }
        if (reportHF != null) {
            return reportHF;
        }
        if (this.currentPageNumber == this.getTotalPages()) { //末页
            reportHF = source_report.getFooter(2);
        }
        if(reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber % 2 != 0) { //奇数页
            reportHF = source_report.getFooter(3);
        }
        if(reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber % 2 == 0) { //偶数页
            reportHF = source_report.getFooter(4);
        }
        if(reportHF != null){
            return reportHF;
        }
        //其它
        return source_report.getFooter(0);
    }
    
    //graphic
    /**
     * 画图形
     */
	public int print(Graphics graphics, PageFormat pageFormat, 
						int pageIndex) throws PrinterException {

		// convert to Graphics2D
		Graphics2D g2d = (Graphics2D) graphics.create();

		// Works on a copy from graphics.create(), so the translate and scale calls never change
		// the caller's Graphics; the origin moves to the printable area.
		g2d.translate(pageFormat.getImageableX(), 
						pageFormat.getImageableY());
						
		// For a lonely page the whole report, not only this page's blocks, is summed so the report
		// plus margins fits on the paper. Paper width 800 with content 900 and margins 50 + 50
		// gives xRatio 0.8; each axis is scaled on its own and never above 1.
		if (ReportUtils.getReportSettings(source_report).isLonelyPage()) {
			DynamicValueList cws = ReportHelper.getColumnWidthList(source_report);
			DynamicValueList hgs = ReportHelper.getRowHeightList(source_report);
			int width = 0;
			int height = 0;
			int column_num = source_report.getColumnCount();
			int row_num = source_report.getRowCount();
			for (int i = 0; i < column_num; i++) {
				width += cws.get(i);
			}
			for (int i = 0; i < row_num; i++) {
				height += hgs.get(i);
			}
			
			double xRatio = 1.0 * this.getPaperWidth() / (width + this.getMarginLeft() + this.getMarginRight());
			double yRatio = 1.0 * this.getPaperHeight() / (this.getMarginTop() + height + this.getMarginBottom());
			// 只缩小, 不放大
			g2d.scale(xRatio < 1 ? xRatio : 1, yRatio < 1 ? yRatio : 1);
		}
		
		// PageFormat measures in 1/72 inch, so resolution / 72 maps report pixels to print units;
		// that is then scaled by imageable size over paper size, taking the smaller axis.
		// Resolution 96, imageable width 468 and paper width 816 give about 0.765; a result of 1
		// or more is not applied.
		double ratio = (double) ReportUtils.getReportSettings(source_report).getResolution()/72.0;
		ratio = Math.min(ratio * ((double) pageFormat.getImageableWidth() / (double) this.getPaperWidth()), 
								ratio * ((double) pageFormat.getImageableHeight() / (double) this.getPaperHeight()));
		if (ratio < 1) {
			g2d.scale(ratio, ratio);
		}
		PaintDoc doc = new PaintDoc(this, g2d, true);
	    doc.convert();
	      
	    // pageIndex is not consulted; this page is painted and reported as existing for any index.
	    return Printable.PAGE_EXISTS;
	}
	
	/**
	 * 准备文件
	 * @param doc 文件
	 */
    public void prepareDoc(Doc doc) {
        // Widths and heights cover the whole report, so the offsets below are measured in pixels
        // over all report rows and columns.
        DynamicValueList cws = ReportHelper.getColumnWidthList(source_report);
        DynamicValueList hgs = ReportHelper.getRowHeightList(source_report);
                
        if (doc instanceof AbstractDoc) {
            ((AbstractDoc) doc).setWidthHeight(cws, hgs);
        }

        // 像素位置与行列位置
        Point point = new Point(0, 0);
        Point toPoint = new Point(0, 0);

        for (int i = 0;  i < column_line_array.length; i++) {
            FT column = column_line_array[i];
            for (int j = 0; j < row_line_array.length; j++) {
                FT row = row_line_array[j];
              
                // Rectangle in report cell coordinates: x is the first column, y the first row,
                // width and height are counts of columns and rows.
                Rectangle rect = new Rectangle(column.from, row.from, 
                                               column.to - column.from,
                                               row.to - row.from);

                doc.prepareCell(cellIterator(rect),
                                rect,
                                point, 
                                toPoint, 
                                column_line_array, 
                                row_line_array);
                // floatIterator ignores rect, so each block is given every floating element of the
                // report.
                doc.prepareFloat(floatIterator(rect),
                				 rect,
                				 point,
                				 toPoint);

                // Moves down by the pixel height of rows [from, to) and by their count; e.g. rows
                // [0,3) add three row heights and 3.
                point.y += hgs.getRangeValue(row.from, row.to);
                toPoint.y += row.to - row.from;
            }

            // After the last row block the column is done: y offsets go back to the top and x
            // moves right by this column block's width and count.
            point.y = 0;
            point.x += cws.getRangeValue(column.from, column.to);
            toPoint.y = 0;
            toPoint.x += column.to - column.from;
        }
    }

    
    private Iterator cellIterator(Rectangle rect) {
        // Delegates to the report's intersect with column, row, width and height taken from the
        // rectangle.
        return source_report.intersect(rect.x, rect.y, 
                rect.width, rect.height);
    }

    private Iterator floatIterator(Rectangle rect) {
    	return source_report.floatIterator();
    }

    /**
     * 报表转化成图片
     * @return 图片
     */
	public Image toImage() {
		// The image matches the paper size in pixels with an alpha channel; unlike print, no
		// translation or scaling is applied before painting.
		BufferedImage image = GraphHelper.createBufferedImage(getPaperWidth(), getPaperHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		
		//paint
		PaintDoc paintor = new PaintDoc(this, g2d, true);
		paintor.convert();
		
		return image;
	}
}
