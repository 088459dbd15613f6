/*
 * Holds a chart's plot area as a rectangular glyph with two lists: child glyphs (the axes, which a
 * Plot creates through createAxisChildren) and data series (which refreshSeriesChildren asks the
 * Plot to build). draw shifts the Graphics origin to the glyph's top-left corner and paints in
 * this order: child glyphs, then every series shape, then every series label, so labels always lie
 * above all shapes. The lists are also filled from XML by readXML, and writeXML emits the same
 * tags that readXML reads.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.IteratorChain;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.Plot;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlotGlyph extends RectangleGlyph {

    private static final long   serialVersionUID = -2464599809725765353L;
    public static final String  XML_TAG          = "PlotGlyph";

    /**
     * 逆序绘制系列的图形.
     */
    private boolean             reverseSeriesPaintOrder = false; 
    //是否是3D图.
    private boolean isPlot3D=false;

    /**
     * Child glyphs, painted before any series. equals ignores them, and createAxisChildren empties
     * them before rebuilding.
     */
    private List                glyphs                  = new ArrayList();

    /**
     * DataSeries objects in paint order. selectableChildren and equals use them, and draw walks
     * them forwards or backwards depending on reverseSeriesPaintOrder.
     */
    private List                seriesList              = new ArrayList();

    public boolean isReverseSeriesPaintOrder() {
        return reverseSeriesPaintOrder;
    }

    public void setReverseSeriesPaintOrder(boolean reverseSeriesPaintOrder) {
        this.reverseSeriesPaintOrder = reverseSeriesPaintOrder;
    }
    
    
    public void setPlot3D(boolean isPlot3D) {
        this.isPlot3D = isPlot3D;
    }
    
    public boolean isPlot3D(){
        return this.isPlot3D;
    }

    public void addGlyph(Glyph glyph) {
        this.glyphs.add(glyph);
    }

    public int getGlyphSize() {
        return this.glyphs.size();
    }

    public Glyph getGlyph(int index) {
        return (Glyph)this.glyphs.get(index);
    }

    public void addSeries(DataSeries series) {
        this.seriesList.add(series);
    }

    public int getSeriesSize() {
        return this.seriesList.size();
    }

    public DataSeries getSeries(int index) {
        return (DataSeries)this.seriesList.get(index);
    }
    
    /**
     * Yields all series first and then all child glyphs, chained into one iterator.
     */
    public Iterator selectableChildren() {
        return new IteratorChain(new Iterator[]{this.seriesList.iterator(),this.glyphs.iterator()});
    }

    public void draw(Graphics graphics) {
        // In 3D mode the inherited rectangle drawing is skipped, and only children and series are
        // painted.
        if(!isPlot3D){
            super.draw(graphics);
        }
        Graphics2D g2d = (Graphics2D)graphics;

        // graphics and g2d are the same object, so every child below draws in coordinates relative
        // to the plot's top-left corner. The matching negative translate at the end must stay, or
        // later drawing on this Graphics would be offset.
        g2d.translate(getBounds().getX(), getBounds().getY());

        // 首先是向量的各种glyph.

        int count = getGlyphSize();

        for (int i = 0; i < count; i++) {
           getGlyph(i).draw(graphics);
        }

        // 序列的绘制也应该按照一定的顺序,比如象柱状图.

        if (isReverseSeriesPaintOrder() == false) {
            // With series A, B and C, this branch paints shapes A, B, C and then labels A, B, C.
            // The reversed branch paints C, B, A and then labels C, B, A.
            count = getSeriesSize();
            for (int i = 0; i < count; i++) {
                getSeries(i).draw(graphics);
            }
            count = getSeriesSize();
            for (int i = 0; i < count; i++) {
                getSeries(i).drawLabel(graphics);
            }
        } else {
            for (int i = getSeriesSize() - 1; i >= 0; i--) {
                getSeries(i).draw(graphics);
            }
            for (int i = getSeriesSize() - 1; i >= 0; i--) {
                getSeries(i).drawLabel(graphics);
            }
        }
        
        // Undoes the translation above so that the caller's Graphics is left as it was received.
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * 根据plot创建图表的坐标轴.
     * 
     * @param plot
     *            plot
     */
    public void createAxisChildren(Plot plot) {
        // Clearing first keeps repeated calls from piling up stale axis glyphs before the Plot
        // adds them again to this glyph.
        this.glyphs.clear();
        plot.createAxisChildren(this);
    }

    /**
     * 这个方法只处理坐标轴部分的刷新.
     * 
     * @param plot
     *            plot
     */
    public void refreshAxisBounds(Plot plot) {
        // Passes this glyph to the Plot, which owns the axis bounds logic.
        plot.createAxisBounds(this);
    }

    /**
     * 这个方法只处理系列部分的刷新.
     * 
     * @param plot
     *            plot
     */
    public void refreshSeriesChildren(Plot plot) {
        // Series building is delegated to the Plot in the same way.
        plot.createSeriesGlyph(this);
    }

    /**
     * Called once per child node. Each tag is handled on its own, so the tags may appear in any
     * order.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            
            if (tagName.equals("SeriesList")) {
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("DataSeries")) {
                                
                                // Series are appended, so a second SeriesList tag adds to the
                                // series already read.
                                addSeries((DataSeries)reader.readXMLObject(new DataSeries()));
                            }
                        }
                    }

                });
            }
            if (tagName.equals("GlyphsList")) {
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            // Every child node under GlyphsList is read as a glyph, whatever its
                            // tag name.
                            addGlyph(ReportXMLUtils.readGlyph(reader));
                        }
                    }

                });
            }
            if (tagName.equals("Plot3D")) {
                String value = reader.getAttr("value");
                if (value != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case, so any other
                    // value turns 3D off.
                    this.isPlot3D = Boolean.valueOf(value).booleanValue(); 
                }                
            }
            
            if (tagName.equals("Order")) {
                String value = reader.getAttr("value");
                if (value != null) {
                    this.reverseSeriesPaintOrder = Boolean.valueOf(value).booleanValue(); 
                }                
            }
            
        }

    }

    /**
     * Empty lists are not written, and reading such output leaves the lists as they were. Plot3D
     * and Order are always written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        if(this.seriesList != null && seriesList.size() > 0){
            writer.startTAG("SeriesList");
            for (int i = 0; i < seriesList.size(); i++) {
                ((DataSeries)seriesList.get(i)).writeXML(writer);
            }
            writer.end();
        }
        if(this.glyphs != null && glyphs.size() > 0){
            writer.startTAG("GlyphsList");
            for (int i = 0; i < glyphs.size(); i++) {
                ((Glyph)glyphs.get(i)).writeXML(writer);
            }
            writer.end();
        }
       
        writer.startTAG("Plot3D").attr("value", this.isPlot3D).end();
        
        writer.startTAG("Order").attr("value", this.reverseSeriesPaintOrder).end();
        writer.end();
    }
    
    public boolean equals(Object object){
		if(!(object instanceof PlotGlyph)){
			return false;
		}
		PlotGlyph plotGlyph = (PlotGlyph)object;
		// Equality requires the inherited state, both flags and the series list to match.
		if(!super.equals(plotGlyph)){
			return false;
		}
		if(plotGlyph.isPlot3D() != this.isPlot3D()){
			return false;
		}
		if(plotGlyph.isReverseSeriesPaintOrder() != this.isReverseSeriesPaintOrder()){
			return false;
		}
		// Glyphs are not compared. Series are compared by position, and only when either object
		// has at least one.
		if((plotGlyph.seriesList != null && plotGlyph.seriesList.size() > 0) || (this.seriesList != null && this.seriesList.size() > 0)){			
			if(this.seriesList == null || plotGlyph.seriesList == null || plotGlyph.seriesList.size() != this.seriesList.size()){
				return false;
			}
			for(int i = 0; i < plotGlyph.seriesList.size(); i++){
				if(!Equals.equals(plotGlyph.seriesList.get(i), this.seriesList.get(i))){
					return false;
				}
			}
		}
		return true;
	}

}
