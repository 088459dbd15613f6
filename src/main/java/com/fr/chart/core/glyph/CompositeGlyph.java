package com.fr.chart.core.glyph;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.FoldLine;
import com.fr.chart.core.Glyph;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Composite Glyph.
 */
public class CompositeGlyph implements Glyph
{
	/**
	 * Children are drawn in list order, so later children paint over earlier ones.
	 */
	private static final long serialVersionUID = -8132349394753019294L;

	public static final String XML_TAG = "CompositeGlyph";

	/** a list of the child glyphs */
	private List children;

	/**
	 * composite glyph
	 */
	public CompositeGlyph()
	{
		// Starts with an empty list. draw, getShape and size need a non-null list; writeXML and
		// equals also accept null.
		children = new ArrayList();
	}

	/**
	 * 画
	 * 
	 * @param g
	 *            graphics
	 */
	public void draw(Graphics g)
	{
		// for all childs, draw yourself
		for (int i = 0; i < this.size(); i++)
		{
			Glyph glyph = get(i);
			glyph.draw(g);
		}
	}

	/**
	 * get shape
	 * 
	 * @return the shape
	 */
	public Shape getShape()
	{
		// The shape is the union of the children's shapes. With no children it is an empty Area.
		Area area = new Area();
		for (int i = 0; i < this.size(); i++)
		{
			Glyph glyph = get(i);
			area.add(new Area(glyph.getShape()));
		}
		return area;
	}

	/**
	 * 获得子图表
	 * 
	 * @return 子图元
	 */
	public Iterator selectableChildren()
	{
		return getChildren().iterator();
	}

	/**
	 * @return 返回图元
	 */
	public Glyph get(int i)
	{
		return (Glyph) this.getChildren().get(i);
	}

	/**
	 * 添加图元
	 * 
	 * @param glyph
	 *            图元
	 */
	public void add(Glyph glyph)
	{
		this.getChildren().add(glyph);
	}

	/**
	 * 移除图元
	 * 
	 * @param i
	 *            第几个元素
	 * @return 图元
	 */
	public Glyph remove(int i)
	{
		return (Glyph) this.getChildren().remove(i);
	}

	/**
	 * 移除图元
	 * 
	 * @param glyph
	 *            图元
	 * @return true if success
	 */
	public boolean remove(Glyph glyph)
	{
		return this.getChildren().remove(glyph);
	}

	/**
	 * 设置子靠图元
	 * 
	 * @param children
	 *            子图元
	 */
	public void setChildren(List children)
	{
		this.children = children;
	}

	/**
	 * 获得子图元
	 * 
	 * @return the children
	 */
	public List getChildren()
	{
		return children;
	}

	/**
	 * 获得实际图元Size
	 * 
	 * @return 子图元个数
	 */
	public int size()
	{
		return this.getChildren().size();
	}

	/**
	 * 克隆
	 * 
	 * @return object the cloned object
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies fields shallowly, so the children list is copied here for the clone.
		CompositeGlyph cloned = (CompositeGlyph) super.clone();
		if (children != null)
		{
			cloned.children = new ArrayList(children);
		}
		return cloned;
	}

	/**
	 * 读xml
	 * 
	 * @param reader
	 *            读
	 */
	public void readXML(XMLableReader reader)
	{
		// Only FoldLine and ShapeGlyph children are read back. Any other child tag is skipped.
		if (reader.isChildNode())
		{
			String tagName = reader.getTagName();
			if (tagName.equals("FoldLine"))
			{
				this.add((FoldLine) reader.readXMLObject(new FoldLine()));
			} else if (tagName.equals("ShapeGlyph"))
			{
				this.add((ShapeGlyph) reader.readXMLObject(new ShapeGlyph()));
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

		if (children != null && this.getChildren().size() > 0)
		{
			for (int i = 0; i < children.size(); i++)
			{
				((Glyph) children.get(i)).writeXML(writer);
			}
		}
		writer.end();
	}

	/**
	 * 判断两个CompositeGlyph对象是否是相同的
	 * 
	 * @param obj
	 *            需要判断的另一个对象
	 * @return 两个CompositeGlyph对象是否是相同的
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CompositeGlyph))
		{
			return false;
		}
		CompositeGlyph compositeGlyph = (CompositeGlyph) obj;
		// Children are compared pairwise in order, so the same glyphs in a different order are not
		// equal.
		if (compositeGlyph.getChildren() == null)
		{
			if (this.getChildren() != null)
			{
				return false;
			}
		} else
		{
			if (this.getChildren() != null)
			{
				if (compositeGlyph.getChildren().size() != this.getChildren().size())
				{
					return false;
				} else
				{
					for (int i = 0; i < compositeGlyph.getChildren().size(); i++)
					{
						if (!compositeGlyph.get(i).equals(this.get(i)))
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}
}
