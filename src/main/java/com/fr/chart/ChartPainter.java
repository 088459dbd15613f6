package com.fr.chart;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.core.html.Tag;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.report.FloatElement;
import com.fr.web.Repository;

import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * The computed chart value: the chart glyphs of a chart collection, ready to be painted. The
 * first glyph is the one shown.
 */
public class ChartPainter implements Painter, XMLable {

    private static final long serialVersionUID = 1L;

    /**
     * Index 0 is the chart that is shown. ChartCollection puts the selected chart there.
     */
    private List glyphs = new ArrayList();

    public ChartPainter() {
    }

    public ChartPainter(ChartGlyph[] glyphs) {
        for (int i = 0; i < glyphs.length; i++) {
            this.glyphs.add(glyphs[i]);
        }
    }

    public int getGlyphSize() {
        return glyphs.size();
    }

    public ChartGlyph getGlyph(int index) {
        return (ChartGlyph) glyphs.get(index);
    }

    /**
     * Paints the shown chart into a width x height area.
     */
    public void paint(Graphics g, int width, int height, Style style) {
        if (glyphs.isEmpty()) {
            return;
        }
        ChartGlyph glyph = getGlyph(0);
        // Resized on every paint, so the same glyph is laid out again for each area it is drawn
        // into.
        glyph.resize(width, height);
        glyph.draw(g);
    }

    /**
     * An image of the given glyph at the float element's size.
     */
    public Image paint4Float(FloatElement floatElement, ChartGlyph glyph, int width, int height) {
        // The float element is not used. The image size comes from width and height only.
        return glyph.toImage(width, height);
    }

    /**
     * Adds the image of the shown chart to the tag.
     */
    public void paintTag(Repository repo, int width, int height, Style style, Tag tag) {
        // No glyphs or an empty area adds nothing, and the tag is left as it was.
        if (glyphs.isEmpty() || width <= 0 || height <= 0) {
            return;
        }
        tag.sub(repo.checkoutImageTag(getGlyph(0).toImage(width, height), width, height));
    }

    public void paintTag(Repository repo, int width, int height, Style style, Tag tag, FloatElement floatElement) {
        // Float elements get the same image as cells.
        paintTag(repo, width, height, style, tag);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass clears the glyphs, so rereading replaces them instead of
            // appending.
            glyphs.clear();
        } else if (reader.isChildNode() && ChartGlyph.XML_TAG.equals(reader.getTagName())) {
            // Child tags other than ChartGlyph are ignored.
            glyphs.add(reader.readXMLObject(new ChartGlyph()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < glyphs.size(); i++) {
            getGlyph(i).writeXML(writer);
        }
    }

    public boolean equals(Object o) {
        // Glyph order counts, since the first glyph is the one shown.
        return o instanceof ChartPainter && ((ChartPainter) o).glyphs.equals(glyphs);
    }

    public Object clone() throws CloneNotSupportedException {
        ChartPainter cp = (ChartPainter) super.clone();
        // Cloned glyphs in a new list, so resizing the copy's glyphs leaves these alone.
        cp.glyphs = new ArrayList();
        for (int i = 0; i < glyphs.size(); i++) {
            cp.glyphs.add(getGlyph(i).clone());
        }
        return cp;
    }
}
