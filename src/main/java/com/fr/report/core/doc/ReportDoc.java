package com.fr.report.core.doc;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.cellElement.core.SubReport;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * <em>ReportDoc</em> deals with report changes.
 * 
 * <p>For any ReportPage object, if it is exported to another Report you should
 * make use of <em>ReportDoc</em>.
 */
public class ReportDoc extends AbstractDoc {
    protected Report dest_report;
    
    /**
     * Creates a doc that converts the given original ReportPage into the given
     * destination Report.
     */
    public ReportDoc(ReportPage page,Report report){
        super(page);
        dest_report = report;
    }
    
    /**
     * Convert original reportPage object into a Report.
     */
    public void convert(){
        // Widths and heights must be copied into the destination before the base conversion runs,
        // so cells and floats added later land on the same grid.
        prepareReport();
        
        super.convert();
    }
    
    /**
     * Initialize the report and fill in basic parameters.
     */
    private void prepareReport(){
        int[] wArray = reportPage.getColumnWidthArray();
        int[] hArray = reportPage.getRowHeightArray();
        
        // Only indexes present in the source arrays are set; columns or rows beyond their lengths
        // keep whatever size the destination already has.
        for(int i = 0 ; i < wArray.length ; i++){
            dest_report.setColumnWidth(i,wArray[i]);
        }
        
        for(int i = 0 ; i < hArray.length ; i++){
            dest_report.setRowHeight(i,hArray[i]);
        }    
    }

    /**
     * For one region specified in parameter, find and deal all cells intersecting with this region.
     * @param it The CellElements in found region.
     * @param r0  The region for converting. 
     * @param leftup  The left_up point of selected Region.
     * @param pt  The point of target.
     * @param excolsmap  The columns which cannot be divided.
     * @param exrowsmap  The rows which cannot be divided.
     */
    public void prepareCell(Iterator it,Rectangle r0,Point leftup,Point pt, FT[] excolsmap, FT[] exrowsmap) {
        while(it.hasNext()){
           CellElement elem = (CellElement)it.next();
            
           intersectCell4Cell(elem,r0,leftup,pt,excolsmap,exrowsmap);
        }
    }
    
    /**
     * It is to deal CellElement intersecting with specified region by area given.
     * @param srcElem
     * @param r0
     * @param leftup
     * @param pt
     * @param excolsmap
     * @param exrowsmap
     */
    protected void intersectCell4Cell(CellElement srcElem,Rectangle r0,Point leftup,Point pt,FT[] excolsmap,FT[] exrowsmap){
        CellElement cellEle;
        // The cell becomes a rectangle in grid units (column, row, spans), so intersecting it with
        // r0 yields the covered columns and rows, not pixels.
        Rectangle cellRect = new Rectangle((int)srcElem.getColumn(),
                                           (int)srcElem.getRow(),
                                           (int)srcElem.getColumnSpan(),
                                           (int)srcElem.getRowSpan());
            
        Rectangle interRect = cellRect.intersection(r0);
            
        // 切分的单元格，此单元格被区域切断.
        if(!interRect.equals(cellRect)){
            // 已处理过则返回.
            if(mergedCellList.contains(srcElem))
                return;
                
            // Count the unbreakable column and row ranges this cell overlaps and add up the
            // overlapped lengths. Example: a cell at column 2 with span 4 against a range from 3
            // to 5 adds 5 - 3 = 2 to wW.
            int count = 0;
            int wW = 0;
            int wH = 0;
            for(int i = 0;i < excolsmap.length; i++){
                FT ft = excolsmap[i];
                if(cellRect.x < ft.to && ft.from < cellRect.x + cellRect.width){
                    count++;
                    wW += Math.min(ft.to, cellRect.x + cellRect.width) - Math.max(cellRect.x, ft.from);
                }
            }
            for(int i = 0;i < exrowsmap.length; i++){
                FT ft = exrowsmap[i];
                if(cellRect.y < ft.to && ft.from < cellRect.y + cellRect.height){
                    count++;
                    wH += Math.min(ft.to, cellRect.y + cellRect.height) - Math.max(cellRect.y, ft.from);
                }
            }
                
            // When the cell touches more than one unbreakable range it is emitted once with the
            // combined size and recorded in mergedCellList, so later regions cutting the same cell
            // return early instead of emitting it again.
            if(count > 1){
                mergedCellList.add(srcElem);
				// A zero total means no overlap on that axis, so the size falls back to the
				// clipped size on that axis.
				if(wW == 0)
					wW =(int)interRect.getWidth();
				if(wH == 0)
					wH =(int)interRect.getHeight();
                cellEle = srcElem.deriveCellElement(pt.x + interRect.x - r0.x, pt.y + interRect.y - r0.y, (int)wW, (int)wH);
            }
            else {
                cellEle = srcElem.deriveCellElement(pt.x + interRect.x - r0.x, pt.y + interRect.y - r0.y, (int)interRect.getWidth(), (int)interRect.getHeight());
            }
        }
            
        else {
            // A cell lying wholly inside r0 keeps its full span; only its position is shifted from
            // r0 to pt.
            cellEle = srcElem.deriveCellElement(pt.x + interRect.x - r0.x, pt.y + interRect.y - r0.y, (int)interRect.getWidth(), (int)interRect.getHeight());
        }
        
        // 公式已计算,用公式结果替换公式.
        Object obj = cellEle.getValue();
        // Formulas are swapped for their computed result so the destination holds a fixed value;
        // the later checks test that result.
        if(obj instanceof Formula){
            obj = ((Formula)obj).getResult();    
            cellEle.setValue(obj);
        }
            
        // 处理嵌入报表
        if(obj instanceof SubReport){
            // A subreport is drawn as an image. cellbounds holds the full cell size in pixels, and
            // interbounds holds the offset and size of the part inside r0, so only the visible
            // part is shown.
            Rectangle cellbounds = new Rectangle(columnWidthList.getRangeValue(interRect.x,cellRect.x),
                                                rowHeightList.getRangeValue(interRect.y,cellRect.y),
                                                columnWidthList.getRangeValue(srcElem.getColumn(),srcElem.getColumn()+srcElem.getColumnSpan()),
                                                rowHeightList.getRangeValue(srcElem.getRow(),srcElem.getRow()+srcElem.getRowSpan()));
            Rectangle interbounds = new Rectangle(columnWidthList.getRangeValue(cellRect.x,interRect.x),
                                                rowHeightList.getRangeValue(cellRect.y,interRect.y),
                                                columnWidthList.getRangeValue(interRect.x,interRect.x+interRect.width),
                                                rowHeightList.getRangeValue(interRect.y,interRect.y+interRect.height));
            cellEle.setValue(CellUtils.value2Image(obj,cellEle.getStyle(),cellbounds,interbounds));
        }
            
        // 处理%n
        if(obj instanceof String){
            String str = (String)obj;
            Object obj1 = applyPageNumber2String(str);
            if(!str.equals(obj1))
                cellEle.setValue(obj1);
        }
            
        //加入报表
        dest_report.addCellElement(cellEle);
    }
    
    /**
     * Deal floatElements in specified region.
     * @param it The Iterator of FloatElement.
     * @param r0 The specified region.
     * @param leftup The point of left_up.
     * @param pt The point of target.
     */
    public void prepareFloat(Iterator it,Rectangle r0,Point leftup,Point pt) {
        // r0 is turned into pixel bounds so float elements, which are placed by pixel offsets, can
        // be clipped against it.
        Rectangle rect = new Rectangle(columnWidthList.getRangeValueFromZero(r0.x),
                                         rowHeightList.getRangeValueFromZero(r0.y),
                                         columnWidthList.getRangeValue(r0.x , r0.x + r0.width),
                                         rowHeightList.getRangeValue(r0.y , r0.y + r0.height)
                                         );
    
        while(it.hasNext()) {
            FloatElement floatEle = (FloatElement)it.next();
            int column = floatEle.getColumn();
            int row = floatEle.getRow();
            
            Rectangle floatRect = rect.intersection(new Rectangle(columnWidthList.getRangeValueFromZero(column)+floatEle.getLeftDistance(),
                                                                rowHeightList.getRangeValueFromZero(row)+floatEle.getTopDistance(),
                                                                floatEle.getSize().width,floatEle.getSize().height));
            // Floats with no visible area inside the region are skipped.
            if(floatRect.width <= 0 || floatRect.height <= 0)
                continue;
        
            try{
                // The source float is cloned before changes. If cloning fails, the warning is
                // logged and the original element itself is changed and added.
                floatEle = (FloatElement)floatEle.clone();
            }catch(java.lang.CloneNotSupportedException ex){
                FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            }
            
            int colpos = 0,rowpos = 0;
            int w = 0,h = 0;
            int w2,h2;
            // Walk the columns until the next width would pass floatRect.x. Example: with widths
            // 50, 60 and x = 70, the float lands in column 1 with a left distance of 20.
            while(w + (w2 = columnWidthList.get(colpos)) <= floatRect.x){
                w += w2;
                colpos++;
            }
            while(h + (h2 = rowHeightList.get(rowpos)) <= floatRect.y){
                h += h2;
                rowpos++;
            }
            // The row and column are shifted from r0 to pt, and the size is cut to the visible
            // part.
            floatEle.setColumn(pt.x + colpos-r0.x);
            floatEle.setRow(pt.y + rowpos-r0.y);
            floatEle.setLeftDistance(floatRect.x - w);
            floatEle.setTopDistance(floatRect.y - h);
            floatEle.setSize(new Dimension(floatRect.width,floatRect.height));

            dest_report.addFloatElement(floatEle);
        }
    }
}
