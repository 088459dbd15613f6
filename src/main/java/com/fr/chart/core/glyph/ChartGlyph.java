/*
 * Lays out and paints a whole chart built from a Chart model: refreshGlyphElement turns the
 * model's title, plot and legend into child glyphs, and doLayout then places them inside this
 * glyph's bounds. The layout order is title, then legend (which carves its strip out of the
 * content area), then the plot, which is shrunk further by the plot's outer insets and by the
 * space its axis labels take. resize and toImage set new bounds and re-run the layout before
 * anything is drawn. draw paints the children relative to this glyph's origin, and
 * readXML/writeXML persist the model together with its built children.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Chart;
import com.fr.chart.Title;
import com.fr.chart.axis.Axis;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.legend.Legend;
import com.fr.chart.math.Plot3D;
import com.fr.chart.plot.CategoryPlot;
import com.fr.chart.plot.CustomPlot;
import com.fr.chart.plot.Plot;
import com.fr.report.js.NameJavaScriptGroup;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Glyph 图表元素，包含图表的PlotGlyph、LegendGlyph和标题。
 */
public class ChartGlyph extends RectangleGlyph
{
	private static final long serialVersionUID = -4023596592305921803L;

	public static final String XML_TAG = "ChartGlyph";
	/**
	 * The model every child glyph is built from; refreshGlyphElement and doLayout dereference it
	 * and its plot without null checks, so it must be set before either runs.
	 */
	private Chart chart;
	/**
	 * Each of these three children may be null; drawing, selection and XML output skip a null
	 * child rather than failing.
	 */
	private PlotGlyph plotGlyph;
	private LegendGlyph legendGlyph;
	private TextGlyph titleGlyph;

	/**
	 * 图表元素。
	 */
	public ChartGlyph()
	{
	}

	/**
	 * 图表元素。
	 * 
	 * @param chart
	 *            图表
	 */
	public ChartGlyph(Chart chart)
	{
		setChart(chart);
	}

	/**
	 * 设置Plot Element，图表内容及轴
	 * 
	 * @param plotGlyph
	 *            Plot Element
	 */
	public void setPlotGlyph(PlotGlyph plotGlyph)
	{
		this.plotGlyph = plotGlyph;
	}

	/**
	 * 获得Plot Element，图表内容及轴
	 * 
	 * @return Plot Element
	 */
	public PlotGlyph getPlotGlyph()
	{
		return plotGlyph;
	}

	/**
	 * 设置图表Legend
	 * 
	 * @param legendGlyph
	 *            图表Legend
	 */
	public void setLegendGlyph(LegendGlyph legendGlyph)
	{
		this.legendGlyph = legendGlyph;
	}

	/**
	 * 获得图表Legend
	 * 
	 * @return the legend Glyph
	 */
	public LegendGlyph getLegendGlyph()
	{
		return legendGlyph;
	}

	/**
	 * 设置图表Title
	 * 
	 * @param titleGlyph
	 *            图表Title
	 */
	public void setTitleGlyph(TextGlyph titleGlyph)
	{
		this.titleGlyph = titleGlyph;
	}

	/**
	 * the chart Title Element.
	 * 
	 * @return the chart Title Element.
	 */
	public TextGlyph getTitleGlyph()
	{
		return this.titleGlyph;
	}

	/**
	 * 设置图表Model
	 * 
	 * @param chart
	 *            图表Model
	 */
	public void setChart(Chart chart)
	{
		this.chart = chart;
	}

	/**
	 * 获得图表Model
	 * 
	 * @return 图表Model
	 */
	public Chart getChart()
	{
		return chart;
	}

	/**
	 * Yields null when no chart is attached; otherwise delegates to the chart's hyperlink group.
	 */
	public NameJavaScriptGroup getHotHyperlink()
	{
		return this.getChart() == null ? null : getChart().getHotHyperlink();
	}

	/**
	 * 获得子图表
	 * 
	 * @return 子图元
	 */
	public Iterator selectableChildren()
	{
		// Only children that exist are listed, always in the order plot, legend, title, which is
		// also the order they are drawn in.
		List list = new ArrayList();
		if (plotGlyph != null)
			list.add(plotGlyph);
		if (legendGlyph != null)
			list.add(legendGlyph);
		if (titleGlyph != null)
		{
			list.add(titleGlyph);
        }

		return list.iterator();
	}

	/**
	 * 改变图表大小
	 * 
	 * @param width
	 *            width for rezise.
	 * @param height
	 *            height for resize.
	 */
	public void resize(int width, int height)
	{
		// The origin is reset to (0,0), so any earlier position is discarded; the layout is then
		// redone for the new size.
		setBounds(new Rectangle2D.Double(0, 0, width, height));
		doLayout();
	}

	/*
	 * 转换成图片
	 */
	public Image toImage(int width, int height)
	{
		// The glyph is resized to the image dimensions before drawing so the layout matches the
		// canvas exactly; note that this changes this glyph's own bounds as a side effect.
		BufferedImage image = GraphHelper.createBufferedImage(width, height, 6);
		Graphics2D g2d = image.createGraphics();
		this.resize(width, height);
		this.draw(g2d);
		image.flush();
		g2d.dispose();

		return image;
	}

	/*
	 * 画chartGylph
	 */
	public void draw(Graphics g)
	{
		// The inherited rectangle drawing runs first, so the children paint on top of it.
		super.draw(g);
		Graphics2D g2d = (Graphics2D) g;
		// The caller's antialiasing hint is saved here so it can be restored at the end, leaving
		// the Graphics as it was received.
		Object antiObj = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Child bounds are relative to this glyph, so the origin is shifted to this glyph's
		// top-left corner before the children paint.
		g2d.translate(getBounds().getX(), getBounds().getY());

		if (plotGlyph != null)
			plotGlyph.draw(g2d);
		if (this.legendGlyph != null)
			legendGlyph.draw(g2d);
		if (titleGlyph != null)
			titleGlyph.draw(g2d);

		// Undoes the translation exactly; without it the caller's later drawing would be offset by
		// this glyph's position.
		g2d.translate(-getBounds().getX(), -getBounds().getY());
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiObj);
	}

	/**
	 * Rebuilds the title, plot and legend glyphs from the current chart model and then lays them
	 * out; call this after the model changes.
	 */
	public void refreshGlyphElement()
	{
		// set title
		if (this.getChart().getTitle() != null)
		{
			// A title glyph is created only when the model has a title; otherwise the existing
			// titleGlyph field is left as it is.
			this.setTitleGlyph(this.getChart().getTitle().createGlyph());
		}

		// set plot
		Plot plot = getChart().getPlot();
		if (plot instanceof CustomPlot)
		{
			CustomPlot customPlot = (CustomPlot) plot;
			// The default plot of a custom plot is assumed to be a CategoryPlot; its stacked and
			// percentage flags are copied onto the custom plot.
			CategoryPlot defaultPlot = (CategoryPlot) customPlot.getDefaultPlot();

			// update some properties
			customPlot.setIsStacked(defaultPlot.isStacked());
			customPlot.setIsPercentage(defaultPlot.isPercentage());
			// In percentage mode the value axis and the default data labels both get the "0%"
			// format, so 0.25 is shown as 25%.
			if (defaultPlot.isPercentage())
			{
				customPlot.getValueAxis().setFormat(new DecimalFormat("0%"));

				// 设置生成的CustomPlot的默认数据标签的Format,使其百分比显示
				DataLabelInfo dl = new DataLabelInfo();
				dl.setFormat(new DecimalFormat("0%"));
				customPlot.getDataSeriesCollection().setDefaultDataLabelInfo(dl);
			}

			plot = customPlot;
		}

		// make plotGlyph
		PlotGlyph plotGlyph = new PlotGlyph();
		// A fresh PlotGlyph replaces the old one each time; the plot fills it with series glyphs,
		// and then its info, its paint order and its 3D flag are set.
		plot.addSeries2Plot(plotGlyph);
		plotGlyph.setInfo(plot.getInfo());
		plotGlyph.setReverseSeriesPaintOrder(plot.isReserverSeriesPaintOrder());

		if (plot instanceof Plot3D)
		{
			plotGlyph.setPlot3D(true);
		}
		this.setPlotGlyph(plotGlyph);

		// make legend if exists.
		if (plot.getLegend() != null)
		{
			// The legend items are derived from the newly built plotGlyph, so this step must come
			// after the plot glyph is filled.
			this.setLegendGlyph(plot.getLegend().createLegendGlyph(plot.createLegendItems(plotGlyph)));
		}

		// Layout runs last, because it needs all children in place.
		doLayout();
	}

	/*
	 * 布局标题、图例和plotGlyph的位置大小
	 */
	private void doLayout()
	{
		// Positions the title, legend and plot inside the current bounds; a 1% margin of width and
		// height is kept on every side.
		Plot plot = getChart().getPlot();

		// The ChartGlyph's size
		Rectangle2D borderOfChart = getBounds();

		double fullWidth = borderOfChart.getWidth();
		double fullHeight = borderOfChart.getHeight();

		// calculate the scale.
		double scaleX = fullWidth / 100;
		// For example, bounds of 500x300 give scaleX=5 and scaleY=3, so the initial content area
		// is (5,3,490,294).
		double scaleY = fullHeight / 100;

		// the ChartGlyph's area in order to relize a nice layout
		// the area contains all above three areas
		Rectangle2D outLineOfAllContents = new Rectangle2D.Double(scaleX, scaleY, fullWidth - 2 * scaleX, fullHeight - 2 * scaleY);

		Title title = getChart().getTitle();
		if (title != null && titleGlyph != null)
		{
			if (title.getPredefinedBounds() != null)
			{
				this.getTitleGlyph().setBounds(title.getPredefinedBounds());
			} else
			{
				Dimension2D size = this.getTitleGlyph().preferredDimension();
				// Centred horizontally: a 200-wide title in a 500-wide chart gets x=150; y is one
				// hundredth of the title's own height.
				this.getTitleGlyph().setBounds(
						new Rectangle2D.Double((fullWidth - size.getWidth()) / 2, size.getHeight() / 100, size.getWidth(), size.getHeight()));
			}
		}

		Legend legend = plot.getLegend();
		if (legend != null && legendGlyph != null)
		{
			// the area for rendering legend,it is a part of whole the
			// ChartGlyph's area
			Rectangle2D lengedOutLine;
			// With predefined legend bounds, the content area is not reduced for the legend.
			if (legend.getPredefinedBounds() != null)
			{
				this.legendGlyph.setBounds(legend.getPredefinedBounds());
			} else
			{
				final int position = legend.getPosition();
				// 图例的大小
				Dimension2D prefferedSize = this.legendGlyph.prefferedSizeByItems(position);

				// Legend centred along the top edge; the content area starts below it and loses
				// the legend's height.
				if (position == 1)
				{
					lengedOutLine = new Rectangle2D.Double((fullWidth - prefferedSize.getWidth()) / 2, scaleY, prefferedSize.getWidth(),
							prefferedSize.getHeight());
					// the rect for rendering the chartGlyphContent
					outLineOfAllContents = new Rectangle2D.Double(scaleX, scaleY + prefferedSize.getHeight(), fullWidth - 2 * scaleX, fullHeight
							- 2 * scaleY - prefferedSize.getHeight());
				} else if (position == 4)
				{
					// Legend at the right, vertically centred. With 500x300 and an 80x60 legend it
					// sits at (415,120), and the content area becomes (5,3,410,294).
					lengedOutLine = new Rectangle2D.Double(fullWidth - scaleX - prefferedSize.getWidth(), (fullHeight - prefferedSize.getHeight()) / 2,
							prefferedSize.getWidth(), prefferedSize.getHeight());
					// the rect for rendering chartGlyphContent,which is
					// depended on legendOutLine
					outLineOfAllContents = new Rectangle2D.Double(scaleX, scaleY, fullWidth - 2 * scaleX - prefferedSize.getWidth(), fullHeight - 2
							* scaleY);
				} else if (position == 3)
				{
					// Legend centred along the bottom edge; the content area keeps its top and
					// loses the legend's height.
					lengedOutLine = new Rectangle2D.Double((fullWidth - prefferedSize.getWidth()) / 2, fullHeight - scaleY - prefferedSize.getHeight(),
							prefferedSize.getWidth(), prefferedSize.getHeight());
					// the rect for rendering the chartGlyphContent
					outLineOfAllContents = new Rectangle2D.Double(scaleX, scaleY, fullWidth - 2 * scaleX, fullHeight - 2 * scaleY - prefferedSize.getHeight());
				} else
				{
					// Every other position value places the legend at the left, vertically
					// centred, and pushes the content area right by the legend's width.
					lengedOutLine = new Rectangle2D.Double(scaleX, (fullHeight - prefferedSize.getHeight()) / 2, prefferedSize.getWidth(), prefferedSize
							.getHeight());
					// the rect for rendering chartGlyphContent,which is
					// depended on legendOutLine
					outLineOfAllContents = new Rectangle2D.Double(scaleX + prefferedSize.getWidth(), scaleY, fullWidth - 2 * scaleX
							- prefferedSize.getWidth(), fullHeight - 2 * scaleY);
				}

				this.legendGlyph.setBounds(lengedOutLine);
			}
			// Item placement depends on the final legend bounds, so it runs after they are set.
			this.legendGlyph.refreshItemBounds();
		}

		// settle down the chartGlyphContent, leaving the plot's outer insets
		Insets insets = plot.createOuterIntsets();
		// The plot's outer insets are removed from every side of the remaining area to give the
		// region for the plot and its axes.
		Rectangle2D.Double chartCompnentsOutLine = new Rectangle2D.Double(outLineOfAllContents.getX() + insets.left, outLineOfAllContents.getY()
				+ insets.top, outLineOfAllContents.getWidth() - insets.left - insets.right, outLineOfAllContents.getHeight() - insets.top
				- insets.bottom);

		// set chart 容器的Bounds
		if (plot.getPredefinedBounds() != null)
		{
			// Predefined plot bounds win over the computed area, both here and again after the
			// axis labels are trimmed.
			this.plotGlyph.setBounds(plot.getPredefinedBounds());
		} else
		{
			this.plotGlyph.setBounds(chartCompnentsOutLine);
		}

		// make the axes
		plotGlyph.createAxisChildren(plot);

		// 去掉轴标签占用的空间
		this.refreshPlotGlyphBounds(chartCompnentsOutLine);

		// The axes are created against the untrimmed bounds, the bounds are trimmed by the label
		// widths, and only then are axis bounds and series children refreshed against the final
		// bounds.
		plotGlyph.refreshAxisBounds(plot);

		plotGlyph.refreshSeriesChildren(plot);
	}

	/**
	 * 更改plotGlyph的Bounds
	 * 
	 * 根据各轴的位置和轴标签位置，去掉轴标签占用的宽度
	 * 
	 */
	private void refreshPlotGlyphBounds(Rectangle2D content)
	{
		// Walks every axis child of the plot glyph and shrinks the rectangle by that axis's label
		// width, on the side chosen by the axis position and the label position. The trims
		// accumulate across axes.
		Plot plot = getChart().getPlot();

		for (int i = 0; i < plotGlyph.getGlyphSize(); i++)
		{
			// 除去轴想占用的位置
			Glyph glyph = plotGlyph.getGlyph(i);
			if (glyph instanceof AxisGlyph)
			{
				// 轴上标串占用的宽度
				double width = ((AxisGlyph) glyph).getAxisLabelWidth();

				Axis axis = ((AxisGlyph) glyph).getAxis();

				// For example, with position 2, label position 3 or 1 and a label width of 30, the
				// area (10,10,400,300) becomes (40,10,370,300); with label position 2 it becomes
				// (10,10,370,300). Any other combination leaves the area unchanged.
				if (axis.getPosition() == 2)
				{
					if (axis.getAxisLabelPosition() == 3 || axis.getAxisLabelPosition() == 1)
					{
						content = new Rectangle2D.Double(content.getX() + width, content.getY(), content.getWidth() - width, content.getHeight());
					} else if (axis.getAxisLabelPosition() == 2)
					{
						content = new Rectangle2D.Double(content.getX(), content.getY(), content.getWidth() - width, content.getHeight());
					}
				} else if (axis.getPosition() == 3)
				{
					if (axis.getAxisLabelPosition() == 3 || axis.getAxisLabelPosition() == 1)
					{
						content = new Rectangle2D.Double(content.getX(), content.getY(), content.getWidth(), content.getHeight() - width);
					} else if (axis.getAxisLabelPosition() == 2)
					{
						content = new Rectangle2D.Double(content.getX(), content.getY() + width, content.getWidth(), content.getHeight() - width);
					}
				} else if (axis.getPosition() == 1)
				{
					if (axis.getAxisLabelPosition() == 3 || axis.getAxisLabelPosition() == 2)
					{
						content = new Rectangle2D.Double(content.getX(), content.getY() + width, content.getWidth(), content.getHeight() - width);
					} else if (axis.getAxisLabelPosition() == 1)
					{
						content = new Rectangle2D.Double(content.getX(), content.getY(), content.getWidth(), content.getHeight() - width);
					}
				} else if (axis.getPosition() == 4)
				{
					if (axis.getAxisLabelPosition() == 3 || axis.getAxisLabelPosition() == 2)
					{
						content = new Rectangle2D.Double(content.getX(), content.getY(), content.getWidth() - width, content.getHeight());
					} else if (axis.getAxisLabelPosition() == 1)
					{
						content = new Rectangle2D.Double(content.getX() + width, content.getY(), content.getWidth() - width, content.getHeight());
					}
				}
			}
		}

		// set chart 容器的Bounds
		if (plot.getPredefinedBounds() != null)
		{
			// The trimmed area is discarded when the plot has predefined bounds.
			this.plotGlyph.setBounds(plot.getPredefinedBounds());
		} else
		{
			this.plotGlyph.setBounds(content);
		}
	}

	/**
	 * 读xml
	 * 
	 * @param reader
	 *            读
	 */
	public void readXML(XMLableReader reader)
	{
		// Called once per child node; each recognised tag replaces the matching field with a newly
		// read object, and unknown tags are ignored.
		super.readXML(reader);
		if (reader.isChildNode())
		{
			String tagName = reader.getTagName();
			if ("Chart".equals(tagName))
			{
				// A new Chart is created, so any model attached before reading is replaced rather
				// than merged.
				this.setChart(new Chart());
				reader.readXMLObject(this.getChart());
			}
			if ("LegendGlyph".equals(tagName))
			{
				this.legendGlyph = (LegendGlyph) reader.readXMLObject(new LegendGlyph());
			}
			if ("PlotGlyph".equals(tagName))
			{
				this.plotGlyph = (PlotGlyph) reader.readXMLObject(new PlotGlyph());
			}
			if ("TextGlyph".equals(tagName))
			{
				this.titleGlyph = (TextGlyph) reader.readXMLObject(new TextGlyph());
			}
		}
	}

	/**
	 * 写xml
	 * 
	 * @param writer
	 *            写
	 */
	public void writeXML(XMLPrintWriter writer)
	{
		// Children are written in the order chart, plot, legend, title; readXML matches them by
		// tag name, not by position.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		if (getChart() != null)
		{
			getChart().writeXML(writer);
		}
		if (plotGlyph != null)
		{
			plotGlyph.writeXML(writer);
		}
		if (this.legendGlyph != null)
		{
			this.legendGlyph.writeXML(writer);
		}
		if (titleGlyph != null)
		{
			titleGlyph.writeXML(writer);
		}
		writer.end();
	}

	/**
	 * 判断是否相等。
	 * 
	 */
	public boolean equals(Object obj)
	{
		// Besides the inherited rectangle state, the chart model and all three children must
		// match.
		if (!(obj instanceof ChartGlyph))
		{
			return false;
		}
		ChartGlyph chartGlyph = (ChartGlyph) obj;
		if (!super.equals(chartGlyph))
		{
			return false;
		}

		if (!Equals.equals(chartGlyph.getChart(), this.getChart()))
		{
			return false;
		}
		if (!Equals.equals(chartGlyph.getPlotGlyph(), this.getPlotGlyph()))
		{
			return false;
		}
		if (!Equals.equals(chartGlyph.getTitleGlyph(), this.getTitleGlyph()))
		{
			return false;
		}
		if (!Equals.equals(chartGlyph.getLegendGlyph(), this.getLegendGlyph()))
		{
			return false;
		}

		return true;
	}
}
