/*
 * Holds a header or footer text and its font, and measures the text. getSize splits the text into
 * lines and returns the width of the widest line and the font's line height times the line count.
 * clone gives the copy its own font object.
 */
package com.fr.report.core.headerfooter;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.core.GraphHelper;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.geom.Dimension2D;
import java.util.StringTokenizer;

public class TextHFElement extends AbstractHFElement {
	private String text = null;
	private FRFont frFont = null;
	
	public TextHFElement() {
		this("", null);
	}
	
	public TextHFElement(String text, FRFont frFont) {
		setText(text);
		// A null font is replaced by the default font from FRContext.
		if(frFont == null){
			frFont = FRContext.getDefaultValues().getFRFont();
		}
		setFRFont(frFont);
	}
	
    public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public FRFont getFRFont() {
		return frFont;
	}
	
	public void setFRFont(FRFont frFont) {
		this.frFont = frFont;
	}
	
	public Dimension2D getSize() {
		String text = getText();
		StringTokenizer st = new StringTokenizer(text, "\n");

		// The separator comes from the first line break found. "\r\n" makes both characters
		// delimiters, a lone '\r' makes only '\r' one, and '\n' or no break keeps "\n".
		int len = text.length();
        for(int i = 0; i < len; i++){
    	    char ch = text.charAt(i);
    	    if(ch == '\r'){
				if(i < len - 1 && text.charAt(i + 1) == '\n'){
            	   st = new StringTokenizer(text, "\r\n");
				} else{
            	   st = new StringTokenizer(text, "\r");
  				}
				break;
    	    } else if(ch == '\n'){
    		    break;
    	    }
        }
        // StringTokenizer skips empty tokens, so blank lines add no height. "ab\r\ncd" gives 2
        // lines, and "" gives 0 lines and a 0x0 size.
        int lineNum = st.countTokens();

        int w=0;
		FontMetrics fm = GraphHelper.getFontMetrics(getFRFont());
        while(st.hasMoreElements()){
		    String key = st.nextToken();
		    if (key == null) {
				key = "";
		    }
			w=Math.max(fm.stringWidth(key), w);
		}

		return new Dimension(w, fm.getHeight()*lineNum);
	}
	
	public Object clone() throws CloneNotSupportedException {
		TextHFElement tHF = (TextHFElement)super.clone();
		if(getFRFont()!=null){
			tHF.setFRFont((FRFont)getFRFont().clone());
		}
		
		return tHF;
	}
}
