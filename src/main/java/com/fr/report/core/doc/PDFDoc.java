/*
 * Paints a page like PaintDoc, but leaves out headers, footers and float elements, and draws cell
 * content only when the value is an Image or a SubReport. Cell backgrounds and borders still come
 * from the inherited prepareCell.
 */
package com.fr.report.core.doc;

import com.fr.report.CellElement;
import com.fr.report.ReportPage;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.core.SubReport;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;

public class PDFDoc extends PaintDoc{
	public PDFDoc(ReportPage reportPage, Graphics2D g2d, boolean isPrint){
		super(reportPage, g2d, isPrint);
	}
	
    protected void prepareHF(int viewWidth){}
    
    /**
     * Only images and sub reports are painted.
     */
    protected void paintCellContent(CellGUIAttr attr, boolean isPrint, CellElement currentCell, Rectangle bounds, Rectangle objBounds){
    	// The check looks at the raw value, so a Formula whose result is an image is skipped as
    	// well.
    	if(!(currentCell.getValue() instanceof Image) && !(currentCell.getValue() instanceof SubReport)){
    		return;
    	}
    	super.paintCellContent(attr, isPrint, currentCell, bounds, objBounds);
    }

    public void prepareFloat(Iterator ranger, Rectangle currentResolution, Point zeroPoint, Point pageZeroPoint){
    }
}
