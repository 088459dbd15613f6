package com.fr.chart.core.glyph;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.base.equals.Equals;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Category axis: each category takes one unit of the axis, and its label sits in the middle of
 * the unit (label offset 0.5).
 */
public class CategoryAxisGlyph extends AxisGlyph {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "CategoryAxisGlyph";

    private CategoryAxis categoryAxis;
    private List categoryLabelList = new ArrayList();
    private int categoryCount = 0;
    private double labelOffset = 0.5;

    public CategoryAxisGlyph() {
    }

    public CategoryAxisGlyph(CategoryAxis axis) {
        super(axis);
    }

    public void setAxis(Axis axis) {
        // Other axis types are rejected, so getAxis yields a CategoryAxis or null.
        if (!(axis instanceof CategoryAxis)) {
            throw new IllegalArgumentException();
        }
        this.categoryAxis = (CategoryAxis) axis;
    }

    public Axis getAxis() {
        return categoryAxis;
    }

    public List getCategoryLabelList() {
        return categoryLabelList;
    }

    public void addCategoryLabel(Object label) {
        // Null is stored as "" so that String.valueOf and writeXML never produce the text "null".
        categoryLabelList.add(label == null ? "" : label);
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public double getLabelOffset() {
        return labelOffset;
    }

    public double getCrossValue() {
        return 0;
    }

    /**
     * One unit per category: 4 categories over 200 pixels give unitLen 50.
     */
    public void calculateUnit() {
        // Uses the larger of the set count and the label count, so labels beyond categoryCount
        // still get a unit. With no categories at all, unitLen is the whole axis length, avoiding
        // a division by zero.
        int count = Math.max(categoryCount, categoryLabelList.size());
        // The value step is one per category.
        unit = 1;
        smallunit = 1;
        unitLen = count > 0 ? axisLength / count : axisLength;
    }

    /**
     * Must match the count in calculateUnit, or grid lines, ticks and units fall out of step.
     */
    private int count() {
        return Math.max(categoryCount, categoryLabelList.size());
    }

    protected Line2D[] getGridLine(double value) {
        Point2D p = getPoint2DForSelf(value);
        int position = getAxis().getPosition();
        double len = getAxisGridLength();
        // The grid line starts at the category point and runs getAxisGridLength along +x for
        // position 2, -x for 4 and +y for 1. Every other position runs along -y.
        if (position == 2) {
            return new Line2D[]{new Line2D.Double(p.getX(), p.getY(), p.getX() + len, p.getY())};
        } else if (position == 4) {
            return new Line2D[]{new Line2D.Double(p.getX() - len, p.getY(), p.getX(), p.getY())};
        } else if (position == 1) {
            return new Line2D[]{new Line2D.Double(p.getX(), p.getY(), p.getX(), p.getY() + len)};
        }
        return new Line2D[]{new Line2D.Double(p.getX(), p.getY() - len, p.getX(), p.getY())};
    }

    protected void drawAxisGrid(Graphics g) {
        // Grid style 0 draws no grid.
        if (getAxis().getMainGridStyle() == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setStroke(GraphHelper.getStroke(getAxis().getMainGridStyle()));
        // Without a grid color the grid is drawn in the current paint.
        if (getAxis().getMainGridColor() != null) {
            g2d.setPaint(getAxis().getMainGridColor());
        }
        // Starts at 1, so no grid line is drawn at the axis start. With 3 categories, lines fall
        // at 1, 2 and 3.
        for (int i = 1; i <= count(); i++) {
            Line2D[] lines = getGridLine(i);
            for (int j = 0; j < lines.length; j++) {
                g2d.draw(lines[j]);
            }
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    protected void drawAxisLine(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        // The axis line is drawn only when a color is set; ticks are drawn either way.
        if (getAxis().getLineColor() != null) {
            g2d.setPaint(getAxis().getLineColor());
            // Spans value 0 to count, the full axis.
            GraphHelper.draw(g2d, new Line2D.Double(getPoint2DForSelf(0), getPoint2DForSelf(count())),
                    getAxis().getLineStyle());
        }
        drawTicks(g2d);
        g2d.setPaint(oldPaint);
    }

    /**
     * Tick marks at the category borders, labels in the category middles; with a label number n
     * only every n-th label is drawn.
     */
    public void drawTicks(Graphics g) {
        BasicStroke stroke = new BasicStroke(getAxis().getMainStroke());
        // count+1 ticks mark the category borders. For 3 categories, ticks fall at 0, 1, 2 and 3.
        for (int i = 0; i <= count(); i++) {
            drawTickLine(g, getTickLine(i, getAxis().getTickLength(), getAxis().getTickMarkType()), stroke);
        }
        // A label number of 0 or less means every label. With step 2, labels 0, 2, 4 are drawn.
        int step = getAxis().getLabelNumber() > 0 ? getAxis().getLabelNumber() : 1;
        for (int i = 0; i < categoryLabelList.size(); i += step) {
            String text = String.valueOf(categoryLabelList.get(i));
            if (getAxis().isStagger()) {
                // i / step numbers only the drawn labels consecutively, so with step 2 the labels
                // 0, 2 and 4 get 0, 1 and 2.
                drawBGLabel(g, i, labelOffset, text, i / step);
            } else {
                drawLabel(g, i, labelOffset, text);
            }
        }
    }

    protected void drawAxisTitle(Graphics g) {
        TextGlyph title = getTitleGlyph();
        if (title != null) {
            // Title bounds are recomputed on each draw from the current layout.
            title.setBounds(calculatorTitleBounds(title));
            title.draw(g);
        }
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads its shared child elements first; the tags below belong to this
        // class.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("CategoryAttr".equals(tag)) {
                categoryCount = XMLAttrs.i(reader, "count", categoryCount);
                labelOffset = XMLAttrs.d(reader, "labelOffset", labelOffset);
            } else if ("Labels".equals(tag)) {
                // Cleared first so reading again does not append to the old labels.
                categoryLabelList.clear();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Label".equals(reader.getTagName())) {
                            // A missing value gives null, which addCategoryLabel stores as "".
                            String v = reader.getAttr("value");
                            addCategoryLabel(v);
                        }
                    }
                });
            } else if ("Axis".equals(tag)) {
                categoryAxis = (CategoryAxis) reader.readXMLObject(new CategoryAxis());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The count is written apart from the labels because it may exceed the number of labels.
        writer.startTAG("CategoryAttr").attr("count", categoryCount).attr("labelOffset", labelOffset).end();
        writer.startTAG("Labels");
        for (int i = 0; i < categoryLabelList.size(); i++) {
            writer.startTAG("Label").attr("value", String.valueOf(categoryLabelList.get(i))).end();
        }
        writer.end();
        if (categoryAxis != null) {
            categoryAxis.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        // Superclass state must match before the category fields are compared.
        if (!(o instanceof CategoryAxisGlyph) || !super.equals(o)) {
            return false;
        }
        CategoryAxisGlyph c = (CategoryAxisGlyph) o;
        return c.categoryCount == categoryCount && c.labelOffset == labelOffset
                && c.categoryLabelList.equals(categoryLabelList) && Equals.equals(c.categoryAxis, categoryAxis);
    }

    public Object clone() throws CloneNotSupportedException {
        CategoryAxisGlyph c = (CategoryAxisGlyph) super.clone();
        // The label list is copied, so labels added to the clone do not appear in this glyph.
        c.categoryLabelList = new ArrayList(categoryLabelList);
        return c;
    }
}
