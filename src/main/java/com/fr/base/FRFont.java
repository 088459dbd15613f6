/*
 * Immutable font that adds foreground colour, underline, strikethrough, shadow, superscript and
 * subscript to java.awt.Font and hands out shared instances. Every getInstance overload ends in
 * the nine-argument one, which looks up an FK key built from all nine attributes in a synchronized
 * WeakHashMap and creates and registers a font only on a miss. The apply methods derive a changed
 * copy through the same lookup, clone returns this, and readResolve routes deserialized fonts into
 * the same map.
 */
package com.fr.base;

import com.fr.base.core.ComparatorUtils;

import java.awt.Color;
import java.awt.Font;
import java.io.InvalidObjectException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 字体.
 * @see: java.awt.Font
 * 
 */
public class FRFont extends Font implements Cloneable {
	
    private static final long serialVersionUID = -4341538101804628719L;
    private static final String DEFAULT_FONTNAME = "SimSun";
    
    /**
     * Keys are weakly held and no FK is kept anywhere else, so an entry can vanish after garbage
     * collection; a later request then builds a new, equal font, so compare fonts with equals
     * rather than ==.
     */
    private static Map initializeFRFont = Collections.synchronizedMap(new WeakHashMap());
    

	private Color foreground = Color.black;
	private byte underline = 0;
	private boolean strikethrough = false;
	private boolean shadow = false;
	private boolean superscript = false;
	private boolean subscript = false;
	
	public static FRFont getInstance() {
		// Defaults are SimSun, plain, size 11, black, no underline, and all flags false.
		return getInstance(DEFAULT_FONTNAME, Font.PLAIN, 11);
	}
	
	public static FRFont getInstance(Font original) {
		// Only name, style and size are copied, so passing an FRFont drops its colour and other
		// extras and yields a black font.
		return getInstance(original.getName(), original.getStyle(), original.getSize());
	}
	
	public static FRFont getInstance(String name, int style, int size) {
		return getInstance(name, style, size, Color.black, 0, false, false, false, false);
	}
	
	public static FRFont getInstance(String name, int style, int size, Color foreground) {
		return getInstance(name, style, size, foreground, 0, false, false, false, false);
	}

	public static FRFont getInstance(String name, int style, int size, Color foreground, 
			int underline) {
		return getInstance(name, style, size, foreground, underline, false, false, false, false);
	}
	
	public static FRFont getInstance(String name, int style, int size, Color foreground, 
			int underline, boolean strikethrough, boolean shadow, boolean superscript, 
			boolean subscript) {
		// FK compares all nine attributes, so fonts that differ only in, say, shadow get separate
		// entries.
		FK fk = new FK(name, style, size, foreground, underline, strikethrough, shadow, superscript, 
				subscript);
		Object temp = initializeFRFont.get(fk);
		if (temp != null) {
			return (FRFont) temp;
		}
		FRFont fontObj = new FRFont(name, style, size, foreground, underline, strikethrough, shadow, superscript, 
				subscript);
		
		initializeFRFont.put(fk, fontObj);
		return fontObj;
	}

	private FRFont(String name, int style, int size, Color foreground, 
			int underline, boolean strikethrough, boolean shadow, boolean superscript, 
			boolean subscript) {
		super(name, style, size);
		this.foreground = foreground;
		// The cast keeps the low eight bits: 256 is stored as 0 and 300 as 44, while the FK key
		// built from the argument keeps the full int.
		this.underline = (byte)underline;
		this.strikethrough = strikethrough;
		this.shadow = shadow;
		this.superscript = superscript;
		this.subscript = subscript;
	}
	
	public String getStyleName() {
		int style = getStyle();
		// Style is compared as a whole value: BOLD 1, ITALIC 2 and their sum 3 map to their own
		// texts, and anything else reads as plain.
		if (style == Font.BOLD) {
			return Inter.getLocText("FRFont-bold");
		} else if (style == Font.ITALIC) {
			return Inter.getLocText("FRFont-italic");
		} else if (style == Font.BOLD + Font.ITALIC) {
			return Inter.getLocText("FRFont-bolditalic");
		} else {
			return Inter.getLocText("FRFont-plain");
		}
	}
	
	
	/**
	 * name, style and size are Font's protected fields, so each apply method passes every current
	 * attribute, replaces one, and gets a cached instance back.
	 */
	public FRFont applyName(String name) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public FRFont applyStyle(int style) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public FRFont applySize(int size) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public FRFont applyForeground(Color foreground) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public FRFont applyUnderline(int underline) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public FRFont applyStrikethrough(boolean strikethrough) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public FRFont applyShadow(boolean shadow) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public FRFont applySuperscript(boolean superscript) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public FRFont applySubscript(boolean subscript) {
		return FRFont.getInstance(name, style, size, foreground, underline, strikethrough, 
				shadow, superscript, subscript);
	}
	
	public Color getForeground() {
		return foreground;
	}
	
	public int getUnderline() {
		return underline;
	}
	
	public boolean isStrikethrough() {
		return strikethrough;
	}
	
	public boolean isShadow() {
		return shadow;
	}
	
	public boolean isSuperscript() {
		return superscript;
	}
	
	public boolean isSubscript() {
		return subscript;
	}
	
	public int hashCode() {
		// Adds the colour's hash to Font's; the other extras are left out, which equals allows
		// because equal fonts still hash alike.
		int temp = super.hashCode();
		if (foreground != null)
			temp += foreground.hashCode();
		return temp;
	}
	
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Font.equals settles name, style and size; the rest compares each extra, using
		// ComparatorUtils for the colour.
		if (obj == null || !(obj instanceof FRFont)) {
			return false;
		}
		FRFont ref = (FRFont)obj;
		return super.equals(obj) && 
			ComparatorUtils.equals(ref.getForeground(), getForeground()) && 
			ref.getUnderline() == getUnderline() && 
			ref.isStrikethrough() == isStrikethrough() && 
			ref.isShadow() == isShadow() && 
			ref.isSuperscript() == isSuperscript() && 
			ref.isSubscript() == isSubscript();
	}

	/**
	 * 字体实例不可变且被缓存共享，直接返回自身.
	 */
	public Object clone() throws CloneNotSupportedException {
		return this;
	}
	
	protected Object readResolve() throws InvalidObjectException {
        // frFontClass is loaded once, on first use; the exact-class check makes a subclass that
        // inherits this readResolve fail with InvalidObjectException.
        if (getClass() != (frFontClass == null ? (frFontClass = loadClass("com.fr.base.FRFont")) : frFontClass)) {
            throw new InvalidObjectException("subclass didn't correctly implement readResolve");
        }
        FK fk = new FK(this);
        Object temp = initializeFRFont.get(fk);
        
        // A miss registers the deserialized object itself, so the first copy read from a stream
        // becomes the shared instance for that key.
        if (temp == null) {
        	temp = this;
        	initializeFRFont.put(fk, temp);
        } 
        return temp;
	} 
	
    static Class frFontClass;
	
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an error, so readResolve callers do not need to
            // handle it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static class FK {
    	String name;
    	int style;
    	int size;
    	Color foreground;
    	int underline;
    	boolean strikethrough;
    	boolean shadow;
    	boolean superscript;
    	boolean subscript;
    	FK(FRFont font) {
    		this(font.name, font.style, font.size, font.foreground, font.underline, 
    				font.strikethrough, font.shadow, font.superscript, font.subscript);
    	}
    	FK(String name, int style, int size, Color foreground, int underline,  
    			boolean strikethrough, boolean shadow, boolean superscript, 
    			boolean subscript) {
    		this.name = name;
    		this.style = style;
    		this.size = size;
    		this.foreground = foreground;
    		this.underline = underline;
    		this.strikethrough = strikethrough;
    		this.shadow = shadow;
    		this.superscript = superscript;
    		this.subscript = subscript;
    	}

		public int hashCode() {
			// Only name, style, size and colour feed the hash; underline and the flags are settled
			// in equals, so fonts differing only in those share a bucket.
			return (name != null ? name.hashCode() : 0) ^ style ^ size ^ 
				(foreground != null ? foreground.hashCode() : 0);
		}

		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof FK)) {
				return false;
			}
			FK fk = (FK)obj;
			// Rejects a null name paired with a non-null one before name.equals is reached.
			if ((name == null && fk.name != null) || (fk.name == null && name != null)) {
				return false;
			}
			return (name == null || name.equals(fk.name)) && style == fk.style && size == fk.size 
				&& ComparatorUtils.equals(foreground, fk.foreground) && underline == fk.underline 
				&& strikethrough == fk.strikethrough && shadow == fk.shadow 
				&& superscript == fk.superscript && subscript == fk.subscript;
		}
    }

}
