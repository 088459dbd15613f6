package com.fr.base;

import com.fr.base.background.Background;

import java.awt.Color;
import java.io.Serializable;
import java.text.Format;

/**
 * The look of a cell: font, background, format, border lines, alignment, text layout, padding and
 * spacing. A Style is immutable: every derive method returns a changed copy and leaves this one as
 * it is, so instances may be shared freely.
 * <p>
 * Alignments use the SwingConstants values (0 centre, 1 top, 2 left, 3 bottom, 4 right). Text
 * style 0 wraps, 1 keeps a single line (clipped), 2 a single line that may overflow, 3 a single
 * line with the font shrunk to fit. Border values are line styles (0 none, 1 thin, ...). Image
 * layout: 0 tiled, 1 centred, 2 stretched, 3 at its own size.
 */
public class Style implements Serializable, Cloneable {
    /**
     * Fixed so serialized styles stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final int TEXTSTYLE_WRAPTEXT = 0;
    public static final int TEXTSTYLE_SINGLELINE = 1;
    public static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 3;

    public static final int VERTICALTEXT = 1;
    public static final int HORIZONTALTEXT = 0;

    public static final int LEFT_TO_RIGHT = 0;
    public static final int RIGHT_TO_LEFT = 1;

    public static final int DEFAULT_PADDING = 2;

    /**
     * Shared by every getInstance() caller. It is never changed, because derive methods work on
     * copies.
     */
    public static final Style DEFAULT_STYLE = new Style();

    /**
     * New styles start with this font; derived copies share the font object with their source.
     */
    private FRFont frFont = FRFont.getInstance();
    private Background background = null;
    private Format format = null;

    private int borderTop = 0;
    private Color borderTopColor = Color.black;
    private int borderLeft = 0;
    private Color borderLeftColor = Color.black;
    private int borderBottom = 0;
    private Color borderBottomColor = Color.black;
    private int borderRight = 0;
    private Color borderRightColor = Color.black;

    /**
     * Defaults: left (2), centred vertically (0), image centred (1), as listed in the class
     * comment.
     */
    private int horizontalAlignment = 2;
    private int verticalAlignment = 0;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    private int verticalText = HORIZONTALTEXT;
    private int textDirection = LEFT_TO_RIGHT;
    private int rotation = 0;
    private int imageLayout = 1;

    private int paddingLeft = DEFAULT_PADDING;
    private int paddingRight = DEFAULT_PADDING;
    private int lineSpacing = 0;
    private int spacingBefore = 0;
    private int spacingAfter = 0;

    /**
     * Protected: outside code gets styles from getInstance and the derive methods.
     */
    protected Style() {
    }

    /**
     * Returns the shared default, not a new instance.
     */
    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    /**
     * A copy of the default that differs only in its font.
     */
    public static Style getInstance(FRFont frFont) {
        return DEFAULT_STYLE.deriveFRFont(frFont);
    }

    /**
     * The copy is shallow: font, background, format and colours are the same objects as in the
     * original; only fields of the copy are then reassigned.
     */
    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            // Style implements Cloneable, so super.clone does not throw here.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public Style deriveFRFont(FRFont frFont) {
        Style s = copy();
        s.frFont = frFont;
        return s;
    }

    public Background getBackground() {
        return background;
    }

    public Style deriveBackground(Background background) {
        Style s = copy();
        s.background = background;
        return s;
    }

    public Format getFormat() {
        return format;
    }

    public Style deriveFormat(Format format) {
        Style s = copy();
        s.format = format;
        return s;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    /**
     * The arguments run top, bottom, left, right, unlike the field and getter order top, left,
     * bottom, right.
     */
    public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
                              int left, Color leftColor, int right, Color rightColor) {
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    public Style deriveBorderTop(int top, Color topColor) {
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        return s;
    }

    public Style deriveBorderLeft(int left, Color leftColor) {
        Style s = copy();
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        return s;
    }

    public Style deriveBorderBottom(int bottom, Color bottomColor) {
        Style s = copy();
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        return s;
    }

    public Style deriveBorderRight(int right, Color rightColor) {
        Style s = copy();
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    /**
     * The same style with no border lines and no background (border colours are kept).
     */
    public Style deriveBorderBackgroundNone() {
        Style s = copy();
        s.borderTop = 0;
        s.borderLeft = 0;
        s.borderBottom = 0;
        s.borderRight = 0;
        s.background = null;
        return s;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public Style deriveHorizontalAlignment(int horizontalAlignment) {
        Style s = copy();
        s.horizontalAlignment = horizontalAlignment;
        return s;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Style deriveVerticalAlignment(int verticalAlignment) {
        Style s = copy();
        s.verticalAlignment = verticalAlignment;
        return s;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public Style deriveTextStyle(int textStyle) {
        Style s = copy();
        s.textStyle = textStyle;
        return s;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public Style deriveVerticalText(int verticalText) {
        Style s = copy();
        s.verticalText = verticalText;
        return s;
    }

    public int getTextDirection() {
        return textDirection;
    }

    public Style deriveTextDirection(int textDirection) {
        Style s = copy();
        s.textDirection = textDirection;
        return s;
    }

    public int getRotation() {
        return rotation;
    }

    public Style deriveRotation(int rotation) {
        Style s = copy();
        s.rotation = rotation;
        return s;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    public Style deriveImageLayout(int imageLayout) {
        Style s = copy();
        s.imageLayout = imageLayout;
        return s;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public Style derivePadding(int paddingLeft, int paddingRight) {
        Style s = copy();
        s.paddingLeft = paddingLeft;
        s.paddingRight = paddingRight;
        return s;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public Style deriveLineSpacing(int lineSpacing) {
        Style s = copy();
        s.lineSpacing = lineSpacing;
        return s;
    }

    public int getSpacingBefore() {
        return spacingBefore;
    }

    public Style deriveSpacingBefore(int spacingBefore) {
        Style s = copy();
        s.spacingBefore = spacingBefore;
        return s;
    }

    public int getSpacingAfter() {
        return spacingAfter;
    }

    public Style deriveSpacingAfter(int spacingAfter) {
        Style s = copy();
        s.spacingAfter = spacingAfter;
        return s;
    }

    /**
     * A shallow copy, field for field, that equals this style.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private static boolean eq(Object a, Object b) {
        // Null-safe: two nulls are equal, null and non-null are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Compares every field; a new field has to be added here and, to keep equal styles hashing
     * alike, only equality-compared fields may feed hashCode.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Style)) {
            return false;
        }
        Style o = (Style) obj;
        return eq(frFont, o.frFont) && eq(background, o.background) && eq(format, o.format)
                && borderTop == o.borderTop && eq(borderTopColor, o.borderTopColor)
                && borderLeft == o.borderLeft && eq(borderLeftColor, o.borderLeftColor)
                && borderBottom == o.borderBottom && eq(borderBottomColor, o.borderBottomColor)
                && borderRight == o.borderRight && eq(borderRightColor, o.borderRightColor)
                && horizontalAlignment == o.horizontalAlignment && verticalAlignment == o.verticalAlignment
                && textStyle == o.textStyle && verticalText == o.verticalText
                && textDirection == o.textDirection && rotation == o.rotation
                && imageLayout == o.imageLayout && paddingLeft == o.paddingLeft
                && paddingRight == o.paddingRight && lineSpacing == o.lineSpacing
                && spacingBefore == o.spacingBefore && spacingAfter == o.spacingAfter;
    }

    public int hashCode() {
        // Only some fields are hashed. Colours, text direction, padding and spacing are left out,
        // so styles differing only there share a hash but stay unequal.
        int h = frFont == null ? 0 : frFont.hashCode();
        h = h * 31 + (background == null ? 0 : background.hashCode());
        h = h * 31 + (format == null ? 0 : format.hashCode());
        // Border styles weigh as decimal places, e.g. 1/1/1/1 adds 1111; values above 9 overlap
        // the next place and only cause collisions.
        h = h * 31 + borderTop * 1000 + borderLeft * 100 + borderBottom * 10 + borderRight;
        h = h * 31 + horizontalAlignment * 10 + verticalAlignment;
        h = h * 31 + textStyle * 100 + rotation;
        return h;
    }

    /**
     * Lists font, background, format, borders and alignments only; two styles with the same text
     * may still be unequal.
     */
    public String toString() {
        return "Style[font=" + frFont + ",background=" + background + ",format=" + format
                + ",border=" + borderTop + "/" + borderLeft + "/" + borderBottom + "/" + borderRight
                + ",align=" + horizontalAlignment + "/" + verticalAlignment + "]";
    }
}
