/*
 * Lays out and paints one chart axis beside a plot rectangle, and saves and restores its layout
 * numbers as XML. init picks a label strip for the axis position and sets bounds, origin, axis
 * length and grid length. Subclasses then fill unit, smallunit and unitLen, after which getPoint2D
 * turns data values into points measured from the origin. Tick lines, labels and title boxes are
 * all placed from those points. draw shifts the Graphics to the bounds corner, runs the grid, line
 * and title hooks in that order, and shifts it back. init (or readXML) must set origin before any
 * point is mapped, since getPoint2D reads it directly.
 */
package com.fr.chart.core.glyph;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.TextAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class AxisGlyph extends SoloGlyph {
	private static final long serialVersionUID = -1928073768268210599L;
	/**
	 * Point in this glyph's local coordinates where the crossing value sits; every mapped point is
	 * offset from it.
	 */
	protected Point2D origin;
	/**
	 * Pixels per data unit; getPoint2D multiplies the distance from the crossing value by it.
	 */
	protected double unitLen;
	/**
	 * Step between labelled values, set by subclasses; getMaxLabelWidth walks the value range with
	 * it.
	 */
	protected double unit;
	protected double smallunit;
	/**
	 * Length of the axis in pixels, along the plot side it follows.
	 */
	protected double axisLength;
	/**
	 * Extent of the plot across the axis, so grid lines and far-side labels reach the opposite
	 * edge.
	 */
	protected double axisGridLength;
	private TextGlyph titleGlyph = null;

	protected Rectangle2D bounds;
	/**
	 * Thickness of the label strip that init reserves for left, right and top axes; it defaults to
	 * 8.
	 */
	private double axisLabelWidth = 8;

	public AxisGlyph() {
	}

	public AxisGlyph(Axis axis) {
		setAxis(axis);

		if (axis.getTitle() != null) {
			setTitleGlyph(axis.getTitle().createGlyph());
		}
	}

	/**
	 * Example: a 400x300 plot with a left axis and label width 8 gives bounds (-8,0,8,300), origin
	 * (8,300), axis length 300 and grid length 400. A bottom axis gets a strip of fixed height 10
	 * below the plot, not the label width.
	 */
	public void init(Rectangle2D s) {
		double axisLabelW = this.axisLabelWidth;

		Rectangle2D rec;
		Point2D.Double o;
		double al;
		double ag;

		// axis positions: 1 top, 2 left, 3 bottom, 4 right
		switch (getAxis().getPosition()) {
		case 2:
			rec = new Rectangle2D.Double(-axisLabelW, 0, axisLabelW, s.getHeight());
			o = new Point2D.Double(rec.getWidth(), rec.getHeight());
			al = rec.getHeight();
			ag = s.getWidth();
			break;

		case 4:
			rec = new Rectangle2D.Double(s.getWidth(), 0, axisLabelW, s.getHeight());
			o = new Point2D.Double(0, s.getHeight());
			al = rec.getHeight();
			ag = s.getWidth();
			break;
		case 3:
			// Only this case ignores axisLabelWidth and uses a fixed 10-pixel strip.
			rec = new Rectangle2D.Double(0, s.getHeight(), s.getWidth(), 10);
			o = new Point2D.Double(0, 0);
			al = rec.getWidth();
			ag = s.getHeight();
			break;
		default:
			rec = new Rectangle2D.Double(0, -axisLabelW, s.getWidth(), axisLabelW);
			o = new Point2D.Double(0, rec.getHeight());
			al = rec.getWidth();
			ag = s.getHeight();
			break;
		}
		setBounds(rec);
		setOrigin(o);
		setAxisLength(al);
		setAxisGridLength(ag);
	}

	public abstract void setAxis(Axis axis);

	public abstract Axis getAxis();

	public Point2D getOrigin() {
		return origin;
	}

	public void setOrigin(Point2D origin) {
		this.origin = origin;
	}

	public abstract double getCrossValue();

	public double getAxisLength() {
		return axisLength;
	}

	public void setAxisLength(double axisLength) {
		this.axisLength = axisLength;
	}

	public abstract void calculateUnit();

	public double getUnitLen() {
		return unitLen;
	}

	public double getUnit() {
		return unit;
	}

	public double getSmallunit() {
		return smallunit;
	}

	public double getAxisGridLength() {
		return axisGridLength;
	}

	public void setAxisGridLength(double axisGridLength) {
		this.axisGridLength = axisGridLength;
	}

	public void setTitleGlyph(TextGlyph titleGlyph) {
		this.titleGlyph = titleGlyph;
	}

	public TextGlyph getTitleGlyph() {
		return titleGlyph;
	}

	public Rectangle2D getBounds() {
		return this.bounds;
	}

	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * Returns the widest label the axis would show, never less than 8. Category axes measure every
	 * category label. Value axes measure each value from min up to, but not including, max in
	 * steps of unit. Staggered labels need more room, so the result grows by half: a widest label
	 * of 20 becomes 30.
	 */
	public double getMaxLabelWidth(AxisGlyph axisGlyph) {
		double wid = 8;
		if (axisGlyph instanceof CategoryAxisGlyph) {
			CategoryAxisGlyph categoryAxisGlyph = (CategoryAxisGlyph) axisGlyph;
			Object[] array = categoryAxisGlyph.getCategoryLabelList().toArray();
			for (int i = 0; i < array.length; i++) {
				double temp = getAxisLabelWidth(categoryAxisGlyph, array[i].toString());
				wid = temp < wid ? wid : temp;
			}

		} else if (axisGlyph instanceof ValueAxisGlyph) {
			ValueAxisGlyph categoryAxisGlyph = (ValueAxisGlyph) axisGlyph;
			double min = categoryAxisGlyph.getMinValue();
			double max = categoryAxisGlyph.getMaxValue();
			double unit = categoryAxisGlyph.getUnit();
			for (double i = min; i < max; i += unit) {
				double temp = getAxisLabelWidth(categoryAxisGlyph, categoryAxisGlyph.value2String(i));
				wid = temp < wid ? wid : temp;
			}
		}

		if (axisGlyph.getAxis().isStagger()) {
			wid *= 1.5;
		}
		return wid;
	}

	/**
	 * Measures the room one label needs across the axis, using a default TextAttr when the axis
	 * has none. Top and bottom axes return the text height, or for alignText 1, where characters
	 * are stacked, height times (length + 0.2): 12 high and "abc" gives 12 * 3.2 = 38.4.
	 */
	public double getAxisLabelWidth(AxisGlyph axisGlyph, String text) {
		TextAttr r = axisGlyph.getAxis().getTextAttr();
		if (r == null)
			r = new TextAttr();

		Dimension2D s = TextGlyph.calculateTextDimension(text, r);
		// left and right axes only need the text width
		if (axisGlyph.getAxis().getPosition() != 1 && axisGlyph.getAxis().getPosition() != 3) {
			return s.getWidth();
		}
		if (r.getAlignText() == 1) {
			return s.getHeight() * (text.length() + 0.2);
		}
		return s.getHeight();
	}

	/**
	 * Maps a data value to a point by taking its distance from the crossing value and scaling it
	 * by unitLen. Left and right axes move up as the value rises, because screen y grows downward.
	 * Example: origin (8,300), unitLen 2, crossing 0 and value 50 give (8,200). Top, bottom and
	 * any other position move right along x.
	 */
	public Point2D getPoint2D(double value) {
		double w = (value - getCrossValue());
		if (getAxis().getPosition() == 2) {
			return new Point2D.Double(this.origin.getX(), this.origin.getY() - unitLen * w);
		}
		if (getAxis().getPosition() == 4) {
			return new Point2D.Double(origin.getX(), origin.getY() - unitLen * w);
		}
		if (getAxis().getPosition() == 1) {
			return new Point2D.Double(origin.getX() + unitLen * w, origin.getY());

		}
		return new Point2D.Double(origin.getX() + unitLen * w, origin.getY());
	}

	/**
	 * Hook that all tick and label placement goes through, so a subclass can move its own points
	 * without changing getPoint2D for outside callers.
	 */
	protected Point2D getPoint2DForSelf(double value) {
		return getPoint2D(value);
	}

	/**
	 * Builds four candidate ends, each half a tick away from the mapped point on one side. Style 3
	 * crosses the axis, horizontally for left and right axes and vertically otherwise. Style 1
	 * runs from the point toward +x on the left, +y on top, -x on the right and -y otherwise.
	 * Style 2 is the mirror image. Any other style gives a zero-length line at the point.
	 */
	protected Line2D getTickLine(double value, int tickSize, int tickMarkStyle) {
		Point2D p = getPoint2DForSelf(value);
		Point2D out = new Point2D.Double(p.getX() - tickSize / 2.0, p.getY());
		Point2D in = new Point2D.Double(p.getX() + tickSize / 2.0, p.getY());
		Point2D o = new Point2D.Double(p.getX(), p.getY() - tickSize / 2.0);
		Point2D i = new Point2D.Double(p.getX(), p.getY() + tickSize / 2.0);

		if (tickMarkStyle == 3) {

			if (getAxis().getPosition() == 2) {
				return new Line2D.Double(out, in);
			}
			if (getAxis().getPosition() == 4) {
				return new Line2D.Double(out, in);

			}
			if (getAxis().getPosition() == 1) {
				return new Line2D.Double(o, i);

			}
			return new Line2D.Double(o, i);

		} else {
			if (tickMarkStyle == 1) {
				if (getAxis().getPosition() == 2) {
					return new Line2D.Double(p, in);
				}
				if (getAxis().getPosition() == 1) {
					return new Line2D.Double(p, i);
				}
				if (getAxis().getPosition() == 4) {
					return new Line2D.Double(p, out);
				}
				return new Line2D.Double(p, o);
			} else if (tickMarkStyle == 2) {
				if (getAxis().getPosition() == 2) {
					return new Line2D.Double(p, out);
				}
				if (getAxis().getPosition() == 1) {
					return new Line2D.Double(p, o);
				}
				if (getAxis().getPosition() == 4) {
					return new Line2D.Double(p, in);

				}
				return new Line2D.Double(p, i);

			}
		}
		return new Line2D.Double(p, p);
	}

	/**
	 * Draws the value formatted by Utils.doubleToString as its own label.
	 */
	protected void drawLabel(Graphics g, double value, double oo) {
		drawLabel(g, value, oo, Utils.doubleToString(value));
	}

	/**
	 * Places a text box next to the point for value + oo and hands it to TextGlyph.drawLabel. A
	 * label position of 0 draws nothing. For alignText 1 the box is one character-height wide and
	 * height * (length + 0.2) tall, so a 3-character label 12 high needs 38.4. Labels placed on
	 * the far side of the plot are pushed out by getAxisGridLength, and a 4-pixel gap keeps text
	 * off the axis.
	 */
	protected void drawLabel(Graphics g, double value, double oo, String text) {
		Point2D p = getPoint2DForSelf(value + oo);
		TextAttr r = getAxis().getTextAttr();
		if (r == null)
			r = new TextAttr();

		Dimension2D s = TextGlyph.calculateTextDimension(text, r);
		Rectangle2D bounds = null;
		int position = getAxis().getPosition();
		int labelPos = getAxis().getAxisLabelPosition();
		if (labelPos == 0) {
			return;
		}
		double charHeight = 0;
		double wid = s.getHeight() * (text.length() + 0.2);
		// Only single-character labels get this extra shift, which the left-axis stacked layout
		// subtracts from x.
		if (text.length() == 1) {
			charHeight = s.getHeight();
		}

		if (position == 2) {
			if (labelPos == 1 || labelPos == 3) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() - 4 - s.getWidth() - charHeight, p.getY() - wid / 2, s.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() - 4 - s.getWidth(), p.getY() - s.getHeight() / 2, s.getWidth(), s.getHeight());
				}

			} else if (labelPos == 2) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() + 4 + getAxisGridLength() - charHeight, p.getY() - s.getHeight() / 2,
							8, wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() + 4 + getAxisGridLength(), p.getY() - s.getHeight() / 2, s.getWidth(), s.getHeight());
				}
			}

		} else if (position == 4) {
			if (labelPos == 3 || labelPos == 2) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() + 4, p.getY() - wid / 2, s.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() + 4, p.getY() - s.getHeight() / 2, s.getWidth(), s.getHeight());
				}
			} else if (labelPos == 1) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() - 4 - getAxisGridLength() - s.getWidth(), p.getY() - wid / 2, s.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() - 4 - getAxisGridLength() - s.getWidth(), p.getY() - s.getHeight() / 2, s.getWidth(),
							s.getHeight());
				}
			}

		} else if (position == 1) {
			if (labelPos == 3 || labelPos == 2) {
				bounds = new Rectangle2D.Double(p.getX() - s.getWidth() / 2, p.getY() - s.getHeight(), s.getWidth(), s.getHeight());
			} else if (labelPos == 1) {
				bounds = new Rectangle2D.Double(p.getX() - s.getWidth(), p.getY() + getAxisGridLength(), s.getWidth(), s.getHeight());
			}
		} else {
			if (labelPos == 3 || labelPos == 1) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() - s.getWidth() / 2, p.getY(), s.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() - s.getWidth() / 2, p.getY(), s.getWidth(), s.getHeight());
				}
			} else if (labelPos == 2) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() - s.getWidth() / 2, p.getY() - getAxisGridLength() - wid, s.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() - s.getWidth() / 2, p.getY() - getAxisGridLength() - s.getHeight() - 4, s.getWidth(),
							s.getHeight());
				}
			}
		}

		TextGlyph.drawLabel(g, text, r, bounds);
	}

	/**
	 * position is the label's index. Odd indices are drawn exactly as drawLabel draws them, and
	 * even ones use the boxes below, which sit farther from the axis so neighbouring labels do not
	 * overlap.
	 */
	protected void drawBGLabel(Graphics g, double value, double oo, String s, int position) {
		Point2D p = getPoint2DForSelf(value + oo);
		TextAttr r = getAxis().getTextAttr();
		if (r == null)
			r = new TextAttr();

		Dimension2D d = TextGlyph.calculateTextDimension(s, r);
		Rectangle2D bounds = null;
		int pos = getAxis().getPosition();
		int labelPos = getAxis().getAxisLabelPosition();
		if (labelPos == 0) {
			return;
		}

		// only every second label is shifted away from the axis
		boolean flag = position % 2 == 0;
		if (!flag) {
			drawLabel(g, value, oo, s);
			return;
		}
		// Distance factor for shifted labels. On a bottom axis with label position 2, text 12 high
		// and grid length 300, the box top is p.y - 300 - 18 - 4.
		double extra = 1.5;
		double wid = d.getHeight() * (s.length() + 0.2);
		if (pos == 2) {
			if (labelPos == 1 || labelPos == 3) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() - 4 - extra * d.getWidth(), p.getY() - d.getHeight() / 2, d.getHeight(), wid);
				} else {
					// Here the offset uses the strip's stored label width instead of this text's
					// width, so every shifted label lines up at the same x.
					bounds = new Rectangle2D.Double(p.getX() - 4 - getAxisLabelWidth(), p.getY() - d.getHeight() / 2,
							d.getWidth(), d.getHeight());
				}

			} else if (labelPos == 2) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() + 4 + getAxisGridLength() + 0.5 * d.getWidth(), p.getY() - d.getHeight() / 2,
							d.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() + 4 + getAxisGridLength() + 0.5 * d.getWidth(), p.getY() - d.getHeight() / 2,
							d.getWidth(), d.getHeight());
				}
			}
		} else if (pos == 4) {
			if (labelPos == 3 || labelPos == 2) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() + 4 + 0.5 * d.getWidth(), p.getY() - wid / 2, d.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() + 4 + 0.5 * d.getWidth(), p.getY() - d.getHeight() / 2, d.getWidth(), d.getHeight());
				}
			} else if (labelPos == 1) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() - 4 - getAxisGridLength() - d.getWidth(), p.getY() - wid / 2, d.getWidth(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() - 4 - getAxisGridLength() - d.getWidth() * 1.5, p.getY() - d.getHeight() / 2,
							d.getWidth(), d.getHeight());
				}
			}

		} else if (pos == 1) {
			if (labelPos == 3 || labelPos == 2) {
				if (!flag) {
					bounds = new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() - d.getHeight(), d.getWidth(), d.getHeight());
				} else {
					bounds = new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() - d.getHeight() * extra, d.getWidth(), d.getHeight());
				}
			} else if (labelPos == 1) {
				if (!flag) {
					bounds = new Rectangle2D.Double(p.getX() - d.getWidth(), p.getY() + getAxisGridLength(), d.getWidth(), d.getHeight());
				} else {
					bounds = new Rectangle2D.Double(p.getX() - d.getWidth(), p.getY() + getAxisGridLength() + 0.5 * d.getHeight(), d.getWidth(),
							d.getHeight());
				}
			}
		} else {
			if (labelPos == 3 || labelPos == 1) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() + 0.5 * wid, d.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() + 0.5 * d.getHeight(), d.getWidth(), d.getHeight());
				}
			} else if (labelPos == 2) {
				if (r.getAlignText() == 1) {
					bounds = new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() - getAxisGridLength() - wid * extra - 4, d.getHeight(), wid);
				} else {
					bounds = new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() - getAxisGridLength() - d.getHeight() * extra - 4, d.getWidth(),
							d.getHeight());
				}
			}
		}

		TextGlyph.drawLabel(g, s, r, bounds);
	}

	/**
	 * Draws in gray with the given stroke, then restores the caller's paint and stroke so later
	 * drawing keeps its own style.
	 */
	protected void drawTickLine(Graphics g, Line2D line, BasicStroke c) {
		Graphics2D g2 = (Graphics2D) g;
		Paint p = g2.getPaint();
		Stroke s = g2.getStroke();

		g2.setStroke(c);
		g2.setPaint(Color.gray);
		g2.draw(line);
		g2.setPaint(p);
		g2.setStroke(s);
	}

	public void draw(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// Translate to origin of this glyph
		g2.translate(this.getBounds().getX(), this.getBounds().getY());
		// The grid is painted first so the axis line and title are drawn over it.
		drawAxisGrid(g);
		drawAxisLine(g);
		drawAxisTitle(g);
		// reverse translation
		g2.translate(-this.getBounds().getX(), -this.getBounds().getY());
	}

	protected abstract void drawAxisGrid(Graphics g);

	protected abstract void drawAxisLine(Graphics g);

	protected abstract void drawAxisTitle(Graphics g);

	public abstract void drawTicks(Graphics g);

	protected abstract Line2D[] getGridLine(double value);

	/**
	 * The hit and clip shape is just the bounds rectangle set by init or readXML.
	 */
	public Shape getShape() {
		return this.getBounds();
	}

	public void setAxisLabelWidth(double axisLabelWidth) {
		this.axisLabelWidth = axisLabelWidth;
	}

	public double getAxisLabelWidth() {
		return this.axisLabelWidth;
	}

	/**
	 * Computes the title's box in the glyph's local coordinates, centred along the axis with
	 * (axisLength - size) / 2. For example, axis length 300 and horizontal text 12 high give y =
	 * 144. The result is null for a top axis and for label positions not listed in a branch.
	 */
	public Rectangle2D calculatorTitleBounds(TextGlyph tg) {
		TextAttr r = tg.getTextAttr();
		String s = tg.getText();
		Dimension2D d = TextGlyph.calculateTextDimension(s, r);
		Rectangle2D.Double bounds = null;
		// Length of the text when its characters are stacked, using the same height * (length +
		// 0.2) rule as the labels.
		double wid = d.getHeight() * (s.length() + 0.2);
		if (getAxis().getPosition() == 4) {
			if (r.getAlignText() == 1) {
				if (getAxis().getAxisLabelPosition() == 3 || getAxis().getAxisLabelPosition() == 2) {
					bounds = new Rectangle2D.Double(getAxisLabelWidth() + 4, (axisLength - wid) / 2, d.getHeight(), wid);
				} else if (getAxis().getAxisLabelPosition() == 1) {
					bounds = new Rectangle2D.Double(-getAxisLabelWidth() - 4, (axisLength - wid) / 2, d.getHeight(), wid);
				}
			} else {
				if (getAxis().getAxisLabelPosition() == 3
						|| getAxis().getAxisLabelPosition() == 2) {
					bounds = new Rectangle2D.Double(getAxisLabelWidth(), (axisLength - d.getHeight()) / 2, d.getWidth(), d.getHeight());
				} else if (getAxis().getAxisLabelPosition() == 1) {
					bounds = new Rectangle2D.Double(-getAxisLabelWidth() - d.getWidth(), (axisLength - d.getHeight()) / 2, d.getWidth(), d
							.getHeight());
				}
			}
		} else if (getAxis().getPosition() == 3) {
			if (r.getAlignText() == 1) {
				if (getAxis().getAxisLabelPosition() == 3
						|| getAxis().getAxisLabelPosition() == 1) {
					bounds = new Rectangle2D.Double(axisLength / 2, getAxisLabelWidth(), d.getHeight(), wid);
				} else if (getAxis().getAxisLabelPosition() == 2) {
					bounds = new Rectangle2D.Double(axisLength / 2, -wid, d.getHeight(), wid);
				}
			} else {
				if (getAxis().getAxisLabelPosition() == 3
						|| getAxis().getAxisLabelPosition() == 1) {
					bounds = new Rectangle2D.Double((axisLength - d.getWidth()) / 2, getAxisLabelWidth(), d.getWidth(), d.getHeight());
				} else if (getAxis().getAxisLabelPosition() == 2) {
					bounds = new Rectangle2D.Double((axisLength - d.getWidth()) / 2, -d.getHeight() - 4, d.getWidth(), d.getHeight());
				}
			}
		} else if (getAxis().getPosition() == 2) {
			if (r.getAlignText() == 1) {
				if (getAxis().getAxisLabelPosition() == 3
						|| getAxis().getAxisLabelPosition() == 1) {
					// The stacked title on a left axis uses a fixed -20 x offset instead of one
					// measured from the text.
					bounds = new Rectangle2D.Double(-20, (axisLength - wid) / 2, d.getHeight(), wid);
				} else if (getAxis().getAxisLabelPosition() == 2) {
					bounds = new Rectangle2D.Double(getAxisLabelWidth() + 4, (axisLength - wid) / 2, d.getHeight(), wid);
				}
			} else {
				if (getAxis().getAxisLabelPosition() == 3
						|| getAxis().getAxisLabelPosition() == 1) {
					bounds = new Rectangle2D.Double(-d.getWidth() - 4, (axisLength - d.getHeight()) / 2, d.getWidth(), d.getHeight());
				} else if (getAxis().getAxisLabelPosition() == 2) {
					bounds = new Rectangle2D.Double(getAxisLabelWidth() + 4, (axisLength - d.getHeight()) / 2, d.getWidth(), d.getHeight());
				}
			}
		}
		return bounds;
	}

	/**
	 * Two axis glyphs are equal when all six layout numbers match exactly and bounds, origin and
	 * title are equal or both null. The Axis itself is not compared, so glyphs for different axes
	 * with the same layout count as equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AxisGlyph))
			return false;

		AxisGlyph glyph = (AxisGlyph) obj;

		if (glyph.getUnit() != this.getUnit())
			return false;
		if (glyph.getUnitLen() != this.getUnitLen())
			return false;
		if (glyph.getAxisGridLength() != this.getAxisGridLength())
			return false;
		if (glyph.getAxisLabelWidth() != this.getAxisLabelWidth())
			return false;
		if (glyph.getAxisLength() != this.getAxisLength())
			return false;
		if (glyph.getSmallunit() != this.getSmallunit())
			return false;

		if (glyph.getBounds() != null) {
			if (!glyph.getBounds().equals(this.getBounds()))
				return false;
		}



		else if (glyph.getBounds() == null && this.getBounds() != null) {
			return false;
		}

		if (glyph.getOrigin() != null) {
			if (!glyph.getOrigin().equals(this.getOrigin()))
				return false;
		} else if (this.getOrigin() != null) {
			return false;
		}

		if (glyph.getTitleGlyph() != null) {
			if (!glyph.getTitleGlyph().equals(this.getTitleGlyph()))
				return false;
		} else if (this.getTitleGlyph() != null) {
			return false;
		}

		return true;
	}

	/**
	 * Called once for each child node. Each tag fills its own part: AxisGlyph sets the numbers,
	 * Point2D sets the origin, TextGlyph the title and Bounds the bounds. Missing attributes leave
	 * their fields as they were. Double.valueOf throws NumberFormatException on text that is not a
	 * number. The unit values are restored as stored, not recomputed by calculateUnit.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tag = reader.getTagName();

			if (tag.equals("AxisGlyph")) {
				String temp;
				if ((temp = reader.getAttr("unitLen")) != null) {
					this.unitLen = Double.valueOf(temp).doubleValue();
				}
				if ((temp = reader.getAttr("unit")) != null) {
					this.unit = Double.valueOf(temp).doubleValue();
				}
				// writeXML stores this value as "smaillUnit"
				if ((temp = reader.getAttr("smallUnit")) != null || (temp = reader.getAttr("smaillUnit")) != null) {
					this.smallunit = Double.valueOf(temp).doubleValue();
				}
				if ((temp = reader.getAttr("axisLength")) != null) {
					setAxisLength(Double.valueOf(temp).doubleValue());
				}
				if ((temp = reader.getAttr("axisGridLength")) != null) {
					setAxisGridLength(Double.valueOf(temp).doubleValue());
				}
				if ((temp = reader.getAttr("axisLabelWidth")) != null) {
					setAxisLabelWidth(Double.valueOf(temp).doubleValue());
				}

			} else if (tag.equals("Point2D")) {
				origin = new Point2D.Double(Utils.string2Number(reader.getAttr("x")).doubleValue(), Utils.string2Number(reader.getAttr("y"))
						.doubleValue());
			} else if ("TextGlyph".equals(tag)) {
				this.titleGlyph = (TextGlyph) reader.readXMLObject(new TextGlyph());
			} else if ("Bounds".equals(tag)) {
				this.bounds = ReportXMLUtils.readBounds(reader);
			}
		}
	}

	/**
	 * Writes the numbers as attributes of one AxisGlyph tag, then origin, title and bounds as
	 * separate children, each only when it is not null. This matches the tags readXML handles, so
	 * a null part stays null after reading back.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("AxisGlyph").attr("unitLen", getUnitLen()).attr("unit", getUnit()).attr("smaillUnit", getSmallunit()).attr(
				"axisLength", getAxisLength()).attr("axisGridLength", getAxisGridLength()).attr("axisLabelWidth", getAxisLabelWidth()).end();
		if (origin != null) {
			writer.startTAG("Point2D").attr("x", origin.getX()).attr("y", origin.getY()).end();
		}
		if (titleGlyph != null) {
			this.titleGlyph.writeXML(writer);
		}
		if (bounds != null) {
			ReportXMLUtils.writeBounds(writer, bounds);
		}
	}

}
