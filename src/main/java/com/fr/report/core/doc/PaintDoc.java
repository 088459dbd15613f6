/*
 * Paints one report page onto a Graphics2D. convert first scales the graphics for print or fills
 * the paper white for preview, then paints the header and footer. It replaces g2d with a child
 * graphics translated into the content area, optionally centred, and passes itself to the page's
 * prepareDoc. prepareCell and prepareFloat position cells and float elements inside that space
 * using the column width and row height lists, then convert disposes the child graphics. Positions
 * come in two rectangles per element: where the whole element lies on the page, and which part of
 * it to draw.
 */
package com.fr.report.core.doc;

import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.FT;
import com.fr.base.core.GraphHelper;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.core.PaintUtils;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.sql.Blob;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JEditorPane;

public class PaintDoc extends AbstractDoc {
	
	/**
	 * Starts as the caller's graphics; prepareContentArea swaps in a translated copy, so all cell
	 * painting and the dispose in convert act on that copy and leave the caller's graphics
	 * undisposed.
	 */
	private Graphics2D g2d;
	/**
	 * Chooses between the print and the preview flags of the page and of each cell for background,
	 * border and content.
	 */
	private boolean isPrint;
	public PaintDoc(ReportPage page, Graphics2D g2d, boolean isPrint) {
		super(page);
		this.g2d = g2d;
		this.isPrint = isPrint; 
	}

	/**
	 * preparePaint must run first so g2d is already scaled and translated when the page lays out
	 * cells through super.convert.
	 */
	public void convert(){
		preparePaint();
		super.convert();
		g2d.dispose();
	}
	
	private void preparePaint(){
		
		if (isPrint) {
			// scale from the page resolution to 72 dpi
			double resolution = 72.0 / reportPage.getResolution();
			// Example: a page resolution of 96 gives a factor of 0.75, so page units map to 72-dpi
			// units; preview draws unscaled on a white sheet of paper size.
			g2d.scale(resolution, resolution);
		} else {
		    Background bg = ColorBackground.getInstance(java.awt.Color.white);
		    bg.paint(g2d, new Rectangle2D.Double(0, 0, reportPage.getPaperWidth(), reportPage.getPaperHeight()));
		}
        // Example: paper width 800 with margins 50 and 50 gives a view width of 700, shared by the
        // header, footer and content area.
        int viewWidth = reportPage.getPaperWidth() - reportPage.getMarginLeft() - reportPage.getMarginRight();
        prepareHF(viewWidth);
        // The content area starts below the top margin and the header, and its height leaves out
        // both margins, the header and the footer.
        Rectangle2D rec2 = new Rectangle2D.Double(reportPage.getMarginLeft(), reportPage.getMarginTop() + reportPage.getHeaderHeight(), viewWidth, reportPage.getPaperHeight() - reportPage.getMarginTop() - reportPage.getMarginBottom() - reportPage.getHeaderHeight() - reportPage.getFooterHeight());
		prepareContentArea(g2d, rec2, isPrint);
	}
	
    /**
     * The header sits at the top margin and the footer ends at the bottom margin, each as wide as
     * the view width; either is skipped when the page has none.
     */
    protected void prepareHF(int viewWidth){
        ReportHF rhf = reportPage.getHeader();
        if(rhf != null) {
        	Rectangle2D rec = new Rectangle2D.Double(reportPage.getMarginLeft(), reportPage.getMarginTop(), viewWidth, reportPage.getHeaderHeight());
            rhf.paint(g2d, rec, viewWidth, reportPage.getHeaderHeight(), reportPage.getCurrentPageNumber(), reportPage.getTotalPages(), isPrint);
        }
        
        rhf = reportPage.getFooter();
        if(rhf != null) {
            Rectangle2D rec = new Rectangle2D.Double(reportPage.getMarginLeft(), reportPage.getPaperHeight() - reportPage.getMarginBottom()- reportPage.getFooterHeight(), viewWidth, reportPage.getFooterHeight());
            rhf.paint(g2d, rec, viewWidth, reportPage.getFooterHeight(), reportPage.getCurrentPageNumber(), reportPage.getTotalPages(), isPrint);
        }
    }
    
    /**
     * Moves the graphics to the content area, paints the page background
     * and centers the content when the page asks for it.
     */
    private void prepareContentArea(Graphics2D graphics, Rectangle2D bounds, boolean isprinr) {
    	// Translations below affect only this copy, which convert disposes after layout.
    	this.g2d = (Graphics2D) graphics.create();
        g2d.translate(bounds.getX(), bounds.getY());
        Background bg = reportPage.getBackground();
        if (bg != null) {
        	if(isprinr) {
        		if(reportPage.isPrintBackground()) {
        			bg.paint(g2d, new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
        		}
        	} else {
        		if(reportPage.isPreviewBackground()){
        			bg.paint(g2d, new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
        		}
        	}
        }
        
        // The content size is the sum of all column widths and row heights, clamped to at least 1.
        int[] xInfo = reportPage.getColumnWidthArray();
        int[] yInfo = reportPage.getRowHeightArray();
        int viewWidth = 0;
        int viewHeight = 0;
        for(int i = 0; i < xInfo.length; ++i) {
        	viewWidth += xInfo[i];
        }
        for(int i = 0; i < yInfo.length; ++i) {
        	viewHeight += yInfo[i];
        }
        if (viewWidth <= 0) {
            viewWidth = 1;
        }
        if (viewHeight <= 0) {
            viewHeight = 1;
        }
        int xDeviation = 0;
        if(reportPage.isHorizontalCenterOnPage()) {
            // Example: area width 700 and columns totalling 500 give an offset of 100; content
            // wider than the area, say 900, gives -100 and shifts left.
            xDeviation = (int) (bounds.getWidth() - viewWidth) / 2;
        }
        int yDeviation = 0;
        if(reportPage.isVerticalCenterOnPage()) {
            yDeviation = (int) (bounds.getHeight() - viewHeight) / 2;
        }
        g2d.translate(xDeviation, yDeviation);
    }
    
	
	public void prepareCell(Iterator ranger, Rectangle currentResolution, Point zeroPoint, Point pageZeroPoint, FT[] columnFt, FT[] RowFt) {
 		// Parallel lists of cell, GUI attribute, target rectangle and visible-part rectangle; the
 		// same index links them for the border pass.
 		List gse = new ArrayList();
		List gsa = new ArrayList();
		List gdb = new ArrayList();
		List glb = new ArrayList();
		
		// backgrounds and contents first, borders afterwards
		while(ranger.hasNext()){
			CellElement currentCell = (CellElement)ranger.next();
			CellGUIAttr attr = currentCell.getCellGUIAttr();
			if(attr == null){
				attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			
			// dataArea and currentResolution are both in column and row units, as x, y, width and
			// height. Example: a cell at column 3 spanning 4 columns inside a range starting at
			// column 5 leaves columns 5 and 6 visible.
			Rectangle dataArea = new Rectangle(currentCell.getColumn(), currentCell.getRow(), currentCell.getColumnSpan(), currentCell.getRowSpan());
			// the part of the cell that lies inside the current range
			Rectangle visibleDataArea = dataArea.intersection(currentResolution);
			CellPageAttr cellPageAttr = currentCell.getCellPageAttr();
			if(cellPageAttr == null){
				cellPageAttr = CellPageAttr.DEFAULT_CELLPAGEATTR;
			}
			
			Rectangle toDrawEffect;
			Rectangle drawEffect;
			// Only non-subreport cells marked as repeating take the repeat branch below.
			boolean isRepeat = cellPageAttr.isRepeat() && !(currentCell.getValue() instanceof SubReport);
			
            if(!visibleDataArea.equals(dataArea)) {
                if(!isRepeat) {
                	// Not repeated: the whole cell is laid out as if it continued across the range
                	// edge, and drawEffect picks out the visible slice, so content is cut at the
                	// edge rather than redrawn.
                	toDrawEffect = new Rectangle(zeroPoint.x + columnWidthList.getRangeValue(currentResolution.x, dataArea.x), 
                			zeroPoint.y + rowHeightList.getRangeValue(currentResolution.y, dataArea.y), 
                			columnWidthList.getRangeValue(dataArea.x, dataArea.x + dataArea.width), 
                			rowHeightList.getRangeValue(dataArea.y, dataArea.y + dataArea.height));
                	int gsWidth1 = 0;
                	if(currentResolution.x > dataArea.x){
                		// Offset of the visible slice inside the cell. Example: columns 3 and 4 of
                		// the cell lie before the range and are 50 wide each, so the slice starts
                		// at x 100.
                		gsWidth1 = columnWidthList.getRangeValue(dataArea.x, currentResolution.x);
                	}
                	int gsWidth2 = columnWidthList.getRangeValue(visibleDataArea.x, visibleDataArea.x+visibleDataArea.width);
                	int gsHeight1 = 0;
                	if(currentResolution.y > dataArea.y){
                		gsHeight1 = rowHeightList.getRangeValue(dataArea.y,currentResolution.y);
                	}
                	int gsHeight2 = rowHeightList.getRangeValue(visibleDataArea.y, visibleDataArea.y + visibleDataArea.height);
                	drawEffect = new Rectangle(gsWidth1,gsHeight1,gsWidth2,gsHeight2);
                }else {
                	// A repeated cell already drawn as merged is skipped completely, including its
                	// border.
                	if(mergedCellList.contains(currentCell)) {
                		continue;
                	}
                	int gsValue = 0;
                	int gsWidth = 0;
                	int gsHeight = 0;
                	// Counts the entries of columnFt and RowFt whose from..to span overlaps the
                	// cell, and sums the widths and heights of the overlapping parts.
                	for(int j = 0; j < columnFt.length;++j){
                		FT currentColumnFt = columnFt[j];
                		if(dataArea.x < currentColumnFt.to && currentColumnFt.from < dataArea.x + dataArea.width){
                			gsValue++;
                			gsWidth += columnWidthList.getRangeValue(Math.max(dataArea.x, currentColumnFt.from), Math.min(currentColumnFt.to, dataArea.x + dataArea.width));
                		}
                	}
                	
                	for(int a = 0; a < RowFt.length; ++a){
                		FT currentRowFt = RowFt[a];
                		if(dataArea.y < currentRowFt.to && currentRowFt.from < dataArea.y + dataArea.height){
                			gsValue++;
                			gsHeight += rowHeightList.getRangeValue(Math.max(dataArea.y, currentRowFt.from), Math.min(currentRowFt.to, dataArea.y + dataArea.height));
                		}
                	}
                	// gsValue counts overlaps on both axes together, so one column overlap plus
                	// one row overlap already gives 2 and takes this branch.
                	if(gsValue > 1){
                		mergedCellList.add(currentCell);
                		// With no overlap on an axis, that axis falls back to the visible extent
                		// of the cell.
                		if(gsWidth == 0){
                			gsWidth = columnWidthList.getRangeValue(visibleDataArea.x, visibleDataArea.x + visibleDataArea.width);
                		}
                		
                		if(gsHeight == 0){
                			gsHeight = rowHeightList.getRangeValue(visibleDataArea.y, visibleDataArea.y + visibleDataArea.height);
                		}
                		toDrawEffect = new Rectangle(zeroPoint.x + columnWidthList.getRangeValue(currentResolution.x, visibleDataArea.x), zeroPoint.y + rowHeightList.getRangeValue(currentResolution.y, visibleDataArea.y), gsWidth, gsHeight);
                		drawEffect = new Rectangle(0,0,toDrawEffect.width, toDrawEffect.height);
                	}else{
                		// A single overlap: the cell is drawn whole, fitted into its visible part
                		// only.
                		toDrawEffect = new Rectangle(zeroPoint.x + columnWidthList.getRangeValue(currentResolution.x, visibleDataArea.x), zeroPoint.y + rowHeightList.getRangeValue(currentResolution.y, visibleDataArea.y),
                				columnWidthList.getRangeValue(visibleDataArea.x, visibleDataArea.x + visibleDataArea.width),
                				rowHeightList.getRangeValue(visibleDataArea.y, visibleDataArea.y + visibleDataArea.height));
                		drawEffect = new Rectangle(0,0,toDrawEffect.width, toDrawEffect.height);
                	}
                	
                }
        } else {
        	// Fully visible cell: its position is zeroPoint plus the width of the range columns
        	// before it. Example: range starts at column 2, cell at column 4, columns 2 and 3 are
        	// 60 wide, zeroPoint.x 10, giving x 130.
        	toDrawEffect = new Rectangle(zeroPoint.x + columnWidthList.getRangeValue(currentResolution.x, visibleDataArea.x), zeroPoint.y + rowHeightList.getRangeValue(currentResolution.y, visibleDataArea.y),
        			columnWidthList.getRangeValue(visibleDataArea.x, visibleDataArea.x + visibleDataArea.width),
        			rowHeightList.getRangeValue(visibleDataArea.y, visibleDataArea.y + visibleDataArea.height));
        	drawEffect = new Rectangle(0,0,toDrawEffect.width, toDrawEffect.height);
        }
        
        gse.add(currentCell);
        gsa.add(attr);
		gdb.add(toDrawEffect);
		glb.add(drawEffect);
		
		if( ( isPrint && attr.isPrintBackground()) || (!isPrint && attr.isPreviewBackground())){
			PaintUtils.paintBackground(g2d, currentCell.getStyle(), toDrawEffect, drawEffect);
		}
		paintCellContent(attr, isPrint, currentCell, toDrawEffect, drawEffect);
		}
		
		
		 // Borders are drawn after every background so that no later cell's background covers a
		 // border already painted.
		 int columnWidthLength = gse.size();
		 for(int i = 0; i < columnWidthLength; ++i){
			 CellElement currentCell = (CellElement)gse.get(i);
			 CellGUIAttr sga = (CellGUIAttr)gsa.get(i);
			 Rectangle toDrawEffect = (Rectangle)gdb.get(i);
			 Rectangle drawEffect = (Rectangle)glb.get(i);
			if( ( isPrint && sga.isPrintBorder()) || (!isPrint && sga.isPreviewBorder())){
                PaintUtils.paintBorder(g2d, currentCell.getStyle(), toDrawEffect, drawEffect);
            }
		}
	}

		protected void paintCellContent(CellGUIAttr attr, boolean isPrint, CellElement currentCell, Rectangle toDrawEffect, Rectangle drawEffect){
			// Formula results are unwrapped until a non-formula value remains, then Blob and Clob
			// values are read into objects or strings before placeholders are replaced.
			if( ( isPrint && attr.isPrintContent()) || (!isPrint && attr.isPreviewContent())){
                Object value = currentCell.getValue();
                while (value instanceof Formula) {
                    value = ((Formula) value).getResult();
                }
                if (value instanceof Blob) {
                    // With show-as-image set, the blob is read as an image rather than other data.
                    value = Utils.blob2Object((Blob) value, attr.isShowAsImage());
                }
                if (value instanceof Clob) {
                    value = Utils.clob2String((Clob) value);
                }
                if (value instanceof String) {
                    final Object obj = applyPageNumber2String((String) value);
                    if (!value.equals(obj)) {
                        value = obj;
                    }
                }
                
                
                // render the HTML text into an image
                if (value instanceof String && attr.isShowAsHTML()) {
                    // The HTML is drawn into a transparent image of the cell's target size, with
                    // the pane one pixel smaller each way; the image then replaces the value so
                    // paintContent draws it like any picture.
                    BufferedImage cache = GraphHelper.createBufferedImage((int) toDrawEffect.width, (int) toDrawEffect.height, BufferedImage.TYPE_4BYTE_ABGR);
                    Graphics2D cacheg = cache.createGraphics();
                    cacheg.setPaint(java.awt.Color.white);
                    final JEditorPane ep = new JEditorPane();
                    ep.setContentType("text/html");
                    ep.setSize((int) toDrawEffect.getWidth() - 1, (int) toDrawEffect.getHeight() - 1);
                    ep.setText((String) value);
                    ep.paint(cacheg);
                    // paint the first child of each embedded container at its own position
                    int mac = ep.getComponentCount();
                    for (int i = 0; i < mac; i++) {
                        Component c = ep.getComponent(i);
                        if (c instanceof Container) {
                            Container con = (Container) c;
                            c.doLayout();
                            int cc = con.getComponentCount();
                            if (cc > 0) {
                                Component _c = con.getComponent(0);
                                // The translation is undone after each child so the next container
                                // is placed from the original origin.
                                cacheg.translate(con.getX(), con.getY());
                                _c.paint(cacheg);
                                cacheg.translate(-con.getX(), -con.getY());
                            }
                        }
                    }
                    cache.flush();
                    cacheg.dispose();
                    value = cache;
                }
                PaintUtils.paintContent(g2d, value,  currentCell.getStyle(), toDrawEffect, drawEffect);
            }
		}
		
		public void prepareFloat(Iterator ranger, Rectangle currentResolution, Point zeroPoint, Point pageZeroPoint){
			// the current range in pixels
			Rectangle reportPageResolution = new Rectangle(columnWidthList.getRangeValueFromZero(currentResolution.x),rowHeightList.getRangeValueFromZero(currentResolution.y), columnWidthList.getRangeValue(currentResolution.x, currentResolution.x+currentResolution.width), rowHeightList.getRangeValue(currentResolution.y, currentResolution.y+currentResolution.height));
			while(ranger.hasNext()){
				FloatElement currentFloat = (FloatElement)ranger.next();
				int columnElement = currentFloat.getColumn();
				int rowElement = currentFloat.getRow();
				
				// The float element's pixel position is its anchor cell's offset plus its left and
				// top distance.
				Rectangle dataArea = new Rectangle(columnWidthList.getRangeValueFromZero(columnElement) + currentFloat.getLeftDistance(), rowHeightList.getRangeValueFromZero(rowElement) + currentFloat.getTopDistance(),currentFloat.getSize().width, currentFloat.getSize().height);
				Rectangle toDrawEffect = null;
				Rectangle drawEffect = null;
				Rectangle visibleDataArea = reportPageResolution.intersection(dataArea);
				if(visibleDataArea.equals(dataArea)){
					toDrawEffect = new Rectangle(zeroPoint.x + dataArea.x - reportPageResolution.x, zeroPoint.y + dataArea.y - reportPageResolution.y, dataArea.width, dataArea.height);
					drawEffect = new Rectangle(0,0, toDrawEffect.width, toDrawEffect.height);
				}else if(visibleDataArea.width > 0 && visibleDataArea.height > 0){
					// Partly visible: the whole element is placed relative to the range, and
					// drawEffect is the visible part in the element's own coordinates. Example:
					// range pixels from 1000, element at x 900 and width 200 gives drawEffect x
					// 100 and width 100.
					toDrawEffect = new Rectangle(zeroPoint.x + dataArea.x - reportPageResolution.x, zeroPoint.y + dataArea.y - reportPageResolution.y, dataArea.width, dataArea.height);
					drawEffect = new Rectangle(visibleDataArea.x - dataArea.x, visibleDataArea.y - dataArea.y, visibleDataArea.width, visibleDataArea.height);
				}
				// An element with no overlap leaves both rectangles null and is not drawn.
				if(toDrawEffect != null && drawEffect != null){
					PaintUtils.paintFloatElement(g2d, currentFloat, toDrawEffect, drawEffect);
				}
		    }
	    }
}
