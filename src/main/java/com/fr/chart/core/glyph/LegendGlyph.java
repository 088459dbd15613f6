/*
 * Holds a legend's items and font, and computes both the legend's preferred size and the position
 * of each item inside its bounds. The chart layout first asks for a preferred size for a given
 * position, sets the bounds, and then calls refreshItemBounds so items are spread across that area
 * in one row or in a grid. draw then clips to the bounds and paints the items in legend-local
 * coordinates. The items and font round-trip through XML.
 */
package com.fr.chart.core.glyph;

import com.fr.base.ArrayUtils;
import com.fr.base.FRFont;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.legend.LegendItem;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 
 * LegendGlyph
 */
public class LegendGlyph extends RectangleGlyph
{
	private static final long serialVersionUID = 8315404889874481890L;

	/**
	 * The padding in pixels added per item in the size calculations.
	 */
	public static final int MARGIN = 2;

	public static final String XML_TAG = "LegendGlyph";

	/** Legend */
	private LegendItem[] items;

	/**
	 * Passed to each item for measuring and drawing, and used for the line height in item
	 * placement.
	 */
	private FRFont font;

	/**
	 * legend的Glyph
	 */
	public LegendGlyph()
	{
	}

	/**
	 * Constructor。
	 * 
	 * @param items
	 *            items
	 */
	public LegendGlyph(LegendItem[] items)
	{
		this.setItems(items);
	}

	/**
	 * 设置Items
	 * 
	 * @param items
	 *            items
	 */
	public void setItems(LegendItem[] items)
	{
		this.items = items;
	}

	/**
	 * 获得LEGEND的ITEMS
	 * 
	 * @return items items
	 */
	public LegendItem[] getItems()
	{
		return items;
	}

	/**
	 *图例字体
	 * 
	 * @param font
	 *            字体
	 */
	public void setFont(FRFont font)
	{
		this.font = font;
	}

	/**
	 * 图例字体
	 * 
	 * @return 字体
	 */
	public FRFont getFont()
	{
		return font;
	}

	/*
	 * 没有子图元
	 */
	public Iterator selectableChildren()
	{
		// Items are not exposed as selectable children.
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * 画图。
	 * 
	 * @param g
	 *            graphics
	 */
	public void draw(Graphics g)
	{
		super.draw(g);
		Graphics2D g2d = (Graphics2D) g;
		// The clip is saved, then narrowed to the legend bounds so items cannot paint outside
		// them; it is restored after drawing.
		Shape clip = g2d.getClip();
		g2d.clip(getBounds());

		// Item bounds are relative to the legend's top-left corner, so the origin is shifted
		// before the items draw.
		g2d.translate(bounds.getX(), bounds.getY());

		if (getItems() != null)
		{// 画所有legend元素
			for (int i = 0; i < getItems().length; i++)
			{
				getItems()[i].draw(g2d, font);
			}
		}

		g2d.translate(-bounds.getX(), -bounds.getY());
		g2d.setClip(clip);
	}

	/*
	 * 计算在给定方向上legend应有的大小，考虑边框和标示上的文字
	 */
	public Dimension2D prefferedSizeByItems(int position)
	{
		// A null or empty item array gives a 0x0 size.
		if (ArrayUtils.isEmpty(getItems()))
		{
			return new Dimension();
		}

		int legendMarginWidth = 0;

		double width;
		double height;
		int size = GraphHelper.getLineStyleSize(getBorderStyle());
		// For position 1 or 3 the items form one row. For example, widths 40, 50 and 30, height 12
		// and a border size of 1 give a width of 120+2+3*4=134 and a height of max(12,11)+4=16.
		if (position == 1 || position == 3)
		{// 上面，下面
			// width 为所有legend ITEM的总宽度， height为legend ITEM中最高的高度
			width = 0;
			legendMarginWidth += size * 2;
			height = 0;
			for (int i = 0; i < getItems().length; i++)
			{
				Dimension2D itemDim = ((LegendItem) getItems()[i]).prefferedSize(font);
				width += itemDim.getWidth();
				height = Math.max(height, itemDim.getHeight());
				legendMarginWidth += MARGIN * 2;
			}
			width += legendMarginWidth;
			height = Math.max(height, 11);
			height += MARGIN * 2;
		} else
		{// 左边，右边
			// width 为最宽的legend ITEM的宽度，height为所有的高度总和
			width = 0;
			height = 0;
			for (int i = 0; i < getItems().length; i++)
			{
				Dimension2D itemDim = ((LegendItem) getItems()[i]).prefferedSize(font);
				height += itemDim.getHeight();
				width = Math.max(width, itemDim.getWidth());
			}
			// For any other position the items form one column: width is the widest item plus 4
			// plus twice the border, and height is the sum of heights plus twice the border plus 4
			// per item.
			width += MARGIN * 2;
			width += size * 2;

			height += size * 2 + MARGIN * 2 * getItems().length;
		}
		// Both sizes are truncated to whole pixels.
		Dimension dim = new Dimension((int) (width), (int) height);
		return dim;
	}

	
	/**
	 * 刷新
	 */
	public void refreshItemBounds()
	{
		// Nothing is placed when there are no items.
		if (this.getItems() == null || this.getItems().length <= 0)
		{
            return;
        }

		// legend的一行的高度，按照标示块的高度为准
		int lineTextHeight = GraphHelper.getFontMetrics(font).getHeight();

		// 用于边框和背景留出的空间
		int lineStyleSize = GraphHelper.getLineStyleSize(getBorderStyle());

		// item占用空间，不包括边框和空留出的空白
		double availableRecWidth = bounds.getWidth() - lineStyleSize * 2;
		double availableRecHeight = bounds.getHeight() - lineStyleSize * 2;

		// Row height is at least 11, even for small fonts.
		double itemHeight = Math.max(lineTextHeight, 11);
		double itemWidth = 0;
		for (int i = 0; i < getItems().length; i++)
		{
			Dimension2D itemDim = ((LegendItem) getItems()[i]).prefferedSize(font);
			itemWidth += itemDim.getWidth();
		}
		// One row is used when the items' total width fits. The spare width is split evenly, and
		// each item gets half a share before it plus a full share after each earlier item.
		if (itemWidth < availableRecWidth)
		{// item的width在available之内，说明可以放在一行
			// 剩余空间
			double spaceWidthOfLeft = availableRecWidth - itemWidth;
			// 平均解释空间
			double averageSpaceWidthOfLeft = spaceWidthOfLeft / getItems().length;
			double historyWidth = 0;

			double spaceHeightOfLeft = availableRecHeight - itemHeight;
			// 一个形象块应该放的位置，事实上都是基本上上下居中，左右的话按照平均解释空间来算左右值
			double ss = Math.max(0, spaceHeightOfLeft);
			double x = (ss / 2);
			// For example, an available width of 200 and widths 40, 50 and 30 leave 80 spare,
			// about 26.7 per item, so x is about 13, 80 and 157 before adding the border size;
			// every item is vertically centred and gets an 11x11 rectangle.
			for (int i = 0; i < getItems().length; i++)
			{
				// 上下居中，左右按照平均剩余空间和序号计算
				getItems()[i].setBounds(new Rectangle((int) ((averageSpaceWidthOfLeft / 2) + historyWidth + averageSpaceWidthOfLeft * i + lineStyleSize), (int) (x + lineStyleSize), 11, 11));
				historyWidth += ((LegendItem) getItems()[i]).prefferedSize(font).getWidth();
			}
		} else
		{// item的width大于available了
			double maxWidth = 0;
			for (int i = 0; i < getItems().length; i++)
			{
				Dimension2D itemDim = ((LegendItem) getItems()[i]).prefferedSize(font);
				maxWidth = Math.max(itemDim.getWidth(), maxWidth);
			}
			// When every item width is near zero, layout stops here, because dividing by maxWidth
			// would give a meaningless column count.
			if (maxWidth < 0.1)
			{
                return;
            }

			// 一行筛几个
			int chartLineNum = Math.max(1, (int) (availableRecWidth / maxWidth));
			// 几行
			int lineNum = (getItems().length + chartLineNum - 1) / chartLineNum;
			// 每行除去文字高度后留出的空白高度
			double h = (availableRecHeight / lineNum - Math.max(lineTextHeight, 11));
			h = Math.max(h, 0);

			// A grid is used instead. With an available width of 150, maxWidth 60 and 5 items
			// there are 2 columns and 3 rows; each cell is 75 wide, and an item starts
			// (75-60)/2=7.5 into its cell.
			double lengedItemStartX = (availableRecWidth / chartLineNum);
			for (int i = 0; i < getItems().length; i++)
			{// 从左到右，从上到下
				// Items fill the grid left to right, then top to bottom; rows are separated by the
				// row height plus the spare height h, with h/2 above the first row.
				int linePosition = i % chartLineNum;
				int subLineNum = i / chartLineNum;
				getItems()[i].setBounds(new Rectangle(
						(int) (lengedItemStartX * linePosition + (lengedItemStartX - maxWidth) / 2 + lineStyleSize),
						(int) (h / 2 + subLineNum * itemHeight + subLineNum * h + lineStyleSize),
						11, 11));
			}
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
		// The font and the items are read from their own child tags; other tags go only to the
		// inherited reader.
		super.readXML(reader);
		if (reader.isChildNode())
		{
			String tagName = reader.getTagName();
			if (tagName.equals("FRFont"))
			{
				font = BaseXMLUtils.readFRFont(reader);
			} else if (tagName.equals("Items"))
			{
				reader.readXMLObject(new XMLReadable()
				{
					public void readXML(XMLableReader reader)
					{
						if (reader.isChildNode() && reader.getTagName().equals("LegendItem"))
						{
							LegendItem item = (LegendItem) reader.readXMLObject(new LegendItem());
							// Each LegendItem read grows the array by one and copies it,
							// preserving the order of the file and appending to any items already
							// present.
							if (items == null)
							{
								items = new LegendItem[] { item };
							} else
							{
								LegendItem[] tempList = items;
								items = new LegendItem[tempList.length + 1];
								System.arraycopy(tempList, 0, items, 0, tempList.length);
								items[tempList.length] = item;
							}
						}
					}
				});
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
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		if (this.getFont() != null)
		{
			BaseXMLUtils.writeFRFont(writer, this.getFont());
		}

		// The Items wrapper is written only when there is at least one item.
		if (this.getItems() != null && this.getItems().length > 0)
		{
			writer.startTAG("Items");
			for (int i = 0; i < this.getItems().length; i++)
			{
				this.getItems()[i].writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}

	/**
	 * 判断两个LegendGlyph对象是否是相同的
	 * 
	 * @param obj
	 *            需要判断的另一个对象
	 * @return 两个LegendGlyph对象是否是相同的
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof LegendGlyph))
		{
			return false;
		}
		LegendGlyph legendGlyph = (LegendGlyph) obj;
		if (!super.equals(legendGlyph))
		{
			return false;
		}
		// The fonts must both be null or equal, and the item arrays must both be null or match
		// element by element, where null elements match only null.
		if (legendGlyph.getFont() != null)
		{
			if (!legendGlyph.getFont().equals(this.getFont()))
			{
				return false;
			}
		} else if (this.getFont() != null)
		{
			return false;
		}
		if (legendGlyph.getItems() == null || this.getItems() == null)
		{
			if (legendGlyph.getItems() != null || this.getItems() != null)
			{
				return false;
			}
		} else
		{
			if (legendGlyph.getItems().length != this.getItems().length)
			{
				return false;
			} else
			{
				for (int i = 0; i < legendGlyph.getItems().length; i++)
				{
					if (legendGlyph.getItems()[i] != null)
					{
						if (!legendGlyph.getItems()[i].equals(this.getItems()[i]))
						{
							return false;
						}
					} else if (this.getItems()[i] != null)
					{
						return false;
					}
				}
			}
		}
		return true;
	}

}
