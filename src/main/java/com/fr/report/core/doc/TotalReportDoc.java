package com.fr.report.core.doc;

import com.fr.base.core.FT;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * A ReportDoc that makes sure the bottom-right corner of each converted region
 * is filled with a cell.
 */
public class TotalReportDoc extends ReportDoc {
	/**
     * Creates a doc converting the given ReportPage into the given Report.
     */
    public TotalReportDoc(ReportPage page,Report report){
    	  super(page,report);
    }
    
    /**
     * <p>Converts the cells of the region and adds an empty cell at its bottom-right
     * corner when the source report has none there.
     */
    public void prepareCell(Iterator it,Rectangle r0,Point leftup,Point pt, FT[] excolsmap, FT[] exrowsmap){
    	// The base cells are handled first so the filler cell is added after them.
    	super.prepareCell(it,r0,leftup,pt,excolsmap,exrowsmap);
    	
    	// 区域右下角没有格子时，自己建立一个空格子
    	CellElement ce = new DefaultCellElement();
    	ce.setRow(r0.y+r0.height-1);
    	ce.setColumn(r0.x+r0.width-1);
    	// The filler is added only when the source report has no cell at the bottom-right corner.
    	// It goes through the normal intersect path, so it lands at the matching target position.
    	if(reportPage.getSourceReport().getCellElement( r0.x+r0.width-1, r0.y+r0.height-1)==null)
    		intersectCell4Cell(ce,r0,leftup,pt,excolsmap,exrowsmap);
    }
    
    
}
