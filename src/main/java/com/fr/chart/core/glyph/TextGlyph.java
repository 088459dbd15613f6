/*
 * Holds a string and an optional TextAttr and paints them inside the rectangle bounds it inherits.
 * draw paints the parent rectangle first, then the text at the glyph's alpha, and restores paint
 * and composite afterwards. The static helpers drawLabel and calculateTextDimension are also used
 * by RangeAxisGlyph to measure and place axis labels. XML stores the string as a Text element's
 * attribute, plus a TextAttr element when one is set.
 */
package com.fr.chart.core.glyph;

import com.fr.base.FRFont;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.RectangleGlyph;
import com.fr.report.core.PaintUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * A RectangleGlyph that draws a piece of text with a TextAttr.
 * <pre>
 *
 *	TextGlyph textGlyph = new TextGlyph("intellisense",null);
 *
 *	textGlyph.setBounds(new Rectangle(-50,20,100,20));
 *
 *	textGlyph.draw(g);
 *
 * </pre>
 */
public class TextGlyph extends RectangleGlyph {
        
	private static final long serialVersionUID = -3597929707303851528L;
	public static final String XML_TAG = "TextGlyph";
		private String text;
        /**
         * A null textAttr is allowed; the static helpers replace it with a default TextAttr when
         * drawing or measuring.
         */
        private TextAttr textAttr;

		public TextGlyph() {
	        //do nothing
		}

		/**
		 * @param text String
		 * @param textAttr TextAttr
		 */
		public TextGlyph(String text, TextAttr textAttr) {
			super();
            this.text = text;
            this.textAttr = textAttr;
		}

		/**
		 * @param text String
		 */
		public void setText(String text) {
	        this.text = text;
		}

		/**
		 * @return String
		 */
		public String getText() {
	        return this.text;
		}
        
        /**
         * Typical Getter method.
         */
        public TextAttr getTextAttr() {
            return this.textAttr;
        }

        /**
         * Typical Setter method.
         */
        public void setTextAttr(TextAttr attr) {
            this.textAttr = attr;
        }

		/**
		 * @return an empty Iterator
		 */
		public Iterator selectableChildren() {
	        return Collections.EMPTY_LIST.iterator();
		}     

		/**
		 * @param g Graphics
		 */
		public void draw(Graphics g) {
	        // The parent rectangle is painted first, so the text lands on top of it.
	        super.draw(g);
	        
			Graphics2D g2d = (Graphics2D) g;
	        Paint oPaint = g2d.getPaint();
	        Composite old = g2d.getComposite();
	        
		    // SRC_OVER with the glyph's alpha makes the text as transparent as the glyph info
		    // specifies. The original composite is saved first so it can be restored afterwards.
		    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
		                                                    this.getInfo().getAlpha()));
		    
	        final TextAttr attr = this.getTextAttr();
	      
	        TextGlyph.drawLabel(g2d,getText(),attr,getBounds() );
	        g2d.setPaint(oPaint);
	        g2d.setComposite(old);
		}
        
        public static void drawLabel(Graphics g,String label,TextAttr sa,Rectangle2D bound) {
        	Graphics2D g2d = (Graphics2D) g;
        	// An empty label returns before bound is used, so nothing is translated or painted.
        	if (StringUtils.isEmpty(label)) {
        		return;
        	}
        	if (sa == null) {
        		sa = new TextAttr();
        	}
        	// Painting happens in coordinates local to the bound's corner. The matching negative
        	// translate at the end puts the Graphics back where it was.
        	g2d.translate(bound.getX(),bound.getY());
            Style defaultStyle = null;
            
            // The style uses the TextAttr font when one is set, otherwise the default style.
            // Direction, rotation, both alignments and vertical-text settings are then layered on
            // from the TextAttr.
            if(sa.getFRFont() != null) {
               defaultStyle = Style.getInstance(sa.getFRFont());
            }else{
               defaultStyle = Style.getInstance();
            }        
        	// The width passed is the bound width plus 6, so a 50-wide bound paints into 56. The
        	// height is passed unchanged.
        	PaintUtils.paintContent(
        		g2d,
        		label,
                defaultStyle.deriveTextDirection(sa.getDirection())
                    .deriveRotation(sa.getRotation())
                    .deriveHorizontalAlignment(sa.getHorizontalAlignment())
                    .deriveVerticalAlignment(sa.getVerticalAlignment())
                    .deriveVerticalText(sa.getAlignText()),    
        		(int) bound.getWidth() + 2 + 4,
        		(int) bound.getHeight());   	
        	g2d.translate(-bound.getX(),-bound.getY());
        }
		
		/**
		 * @return Dimension2D
		 */
		public Dimension2D preferredDimension() { 
	        return calculateTextDimension(this.text,this.textAttr);
		}   
        
        public static Dimension2D calculateTextDimension(String label,TextAttr sa) {
            // Empty text measures 0×0. A missing font falls back to FRFont.getInstance(), and
            // rotation is taken into account when sizing the string.
            if (StringUtils.isEmpty(label)) {
                return new Dimension(0, 0);
            }
            FRFont font = (sa == null) ? null : sa.getFRFont();
            if (font == null) {
                font = FRFont.getInstance();
            }
            if (sa == null) {
                sa = new TextAttr();
            }
			Dimension2D textDimension = GraphHelper.stringDimension(
					label,
					font,
					sa.getRotation(),
					BaseCoreConstants.DEFAULT_FRC
			);

    	    // Two units of padding are added to each side of the measured size, so 40×12 becomes
    	    // 42×14.
    	    textDimension.setSize(textDimension.getWidth() + 2, 
    	                          textDimension.getHeight() + 2);
    	    return textDimension;            
        }


		/**
		 * @param obj Object
		 * @return Boolean
		 */
		public boolean equals(Object obj){
			if(!(obj instanceof TextGlyph)){
				return false;
			}
			TextGlyph oSelectableDemoGlyph = (TextGlyph)obj;
			// Parent state is checked before the text and the TextAttr.
			if (!super.equals(oSelectableDemoGlyph)){
				return false;
			}				
			if (!Equals.equals(oSelectableDemoGlyph.getText(),getText())) 	{
				return false;
			} 
            if (!Equals.equals(oSelectableDemoGlyph.getTextAttr(),getTextAttr())) {
                return false;
            }             
			return true;
		}

		/**
		 * Read.
		 *
		 * @param reader the reader
		 */
		public void readXML(XMLableReader reader) {
			super.readXML(reader);
			if (reader.isChildNode()){
				String name = reader.getTagName(), temp;
				if(name.equals("Text")){
					if((temp = reader.getAttr("text")) != null){
						this.setText(temp);
					}
				}
				if(name.equals("TextAttr")) {
	                // A TextAttr element replaces any existing textAttr with a newly parsed
	                // object.
	                textAttr = (TextAttr)reader.readXMLObject(new TextAttr());
	            }
			}
		}

		/**
		 * Write.
		 *
		 * @param writer the writer
		 */
		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG("TextGlyph");
			super.writeXML(writer);
			writer.startTAG("Text").attr("text" ,this.getText()).end();
	        // A null TextAttr writes no element, so reading the result back leaves textAttr null.
	        if(this.getTextAttr() != null) {
	            textAttr.writeXML(writer);
	        }
			writer.end();
		}
}
