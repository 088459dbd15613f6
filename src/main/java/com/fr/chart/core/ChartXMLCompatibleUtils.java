/*
 * Converts chart XML in the layout handled by the read62 methods into the current model of a
 * ChartCollection holding one Chart with a Plot. read62ChartCollection is the entry point: its
 * reader callback sends each child element to helpers for the data definition, title, legend and
 * ChartDescriptor. The descriptor calls read62ChartStyle, which picks a plot reader from the Style
 * class attribute, and the plot readers share read62CategoryChartStyle and
 * read62AbstractChartStyle for Values, Plot and CategoryStyle children. Several plot readers build
 * the plot inside an XMLObject whose obj is created on the attribute callback and may be replaced
 * by a 3D subclass while a style child is read. Element order matters: a Legend, Color or Marker
 * only takes effect once a Style has already produced a plot.
 */
package com.fr.chart.core;

import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Chart;
import com.fr.chart.ChartCollection;
import com.fr.chart.Title;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.axis.PieDataLabelInfo;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.legend.Legend;
import com.fr.chart.marker.Marker;
import com.fr.chart.plot.AreaPlot;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.Bar3DPlot;
import com.fr.chart.plot.BarPlot;
import com.fr.chart.plot.CategoryPlot;
import com.fr.chart.plot.Line3DPlot;
import com.fr.chart.plot.LinePlot;
import com.fr.chart.plot.Pie3DPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.plot.StockPlot;
import com.fr.chart.plot.XYScatterPlot;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.ChartSummaryColumn;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.MoreNameCDDefinition;
import com.fr.data.core.define.OneValueCDDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.core.define.SortColumn;
import com.fr.data.core.define.TopDefinition;
import com.fr.data.util.function.NoneFunction;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.js.NameJavaScriptGroup;

import java.awt.Color;

/**
 * 为以前旧版本的报表数据集数据兼容.
 *
 */
public abstract class ChartXMLCompatibleUtils {
	/**
	 * Tag name compared against each child of the collection element to find the descriptor that
	 * carries plot type, colours, markers and hyperlink.
	 */
	public static final String CHART_DESCRIPTOR_XML_TAG = "ChartDescriptor";
	
	/**
	 * 读旧版本的图表.
	 *
	 */
	public static ChartCollection read62ChartCollection(XMLableReader reader){
		// The returned collection wraps exactly one chart, and every element read below is applied
		// either to cc (data filtering) or to this chart.
		final ChartCollection cc = new ChartCollection();
		final Chart chart = new Chart();
		cc.addChart(chart);
		//新图表的结构是图表集合cc中包含一个图表chart，以前的图表就是一个图表集合.
		reader.readXMLObject(new XMLObject(null) {
			
			// Called by the reader for the element's attributes and then for each child element;
			// attributes are ignored and children are matched by tag name.
			public void readXML(XMLableReader reader) {
				if (reader.isAttr());
				else if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					// Only the two exact tag names are converted; any other tag ending in
					// DataDefinition is skipped. Each match replaces the filter definition, so the
					// last one wins.
					if (tagName.endsWith("DataDefinition")){
						if (tagName.equals("ChartDataDefinition")) {
							FilterDefinition filterDefinition = read62ChartDataDefinition(reader);
		    				cc.setFilterDefinition(filterDefinition);
						} else if (tagName.equals("ReportDataDefinition")) {
		    				FilterDefinition filterDefinition = read62ReportDataDefinition(reader);
		    				cc.setFilterDefinition(filterDefinition);
		    			}
					} else if (tagName.equals("Top")){
						//top是属于数据筛选中TopDefinition的topCate与topValue两个属性值
						//因为旧版本的只有一个top属性,所以认为topCate与topValue一样.
		    			String tv = reader.getAttr("top");
		    			// The old single top value is written to both topCate and topValue, but
		    			// only when the filter definition set earlier is a TopDefinition. If Top
		    			// comes before the data definition, or no definition was set, the value is
		    			// dropped. A non-numeric value makes Integer.valueOf throw
		    			// NumberFormatException.
		    			if (tv != null){
		    				FilterDefinition filterDefinition = cc.getFilterDefinition();
		    				if (filterDefinition instanceof TopDefinition){
		    					((TopDefinition)filterDefinition).setTopCate(Integer.valueOf(tv));
		    					((TopDefinition)filterDefinition).setTopValue(Integer.valueOf(tv));
		    				}
		    			}
					}else if (tagName.equals("Background")) {
		    			chart.setBackground(BaseXMLUtils.readBackground(reader));
		    		} else if (tagName.equals("Title")) {
	    				Title title = read62Title(reader);
	    				chart.setTitle(title);
		    		} else if (tagName.equals("Legend")) {
		    			Legend legend = read62Legend(reader);
		    			// The legend belongs to the plot, which only exists after a
		    			// ChartDescriptor with a Style has been read; without a plot the parsed
		    			// legend is discarded.
		    			if (chart.getPlot() != null){
		    				chart.getPlot().setLegend(legend);
		    			}
		    		} else if (tagName.equals(CHART_DESCRIPTOR_XML_TAG)) {
		    			read62ChartDescriptor(chart, reader);
		    		}else if (tagName.equals("Border")){
		    			String bs = reader.getAttr("style");
		    			if (bs!=null){
		    				// Style is parsed as a plain int. Color is parsed as a signed ARGB int
		    				// with the alpha byte kept, so "-16777216" (0xFF000000) gives opaque
		    				// black.
		    				chart.setBorderStyle(Integer.parseInt(bs));
		    			}
		    			String bc = reader.getAttr("color");
		    			if (bc !=null){
		    				chart.setBorderColor(new Color(Integer.parseInt(bc), true));
		    			}
		    		}
				}		
			}
			
		});
		return cc;
	}
	
	/**
	 * 读6.2版本的数据定义.
	 *
	 */
	protected static FilterDefinition read62ChartDataDefinition(XMLableReader reader){
		// Reads the element into a ChartDataDefinition, then converts it by the number of
		// on-change columns: one column gives a MoreNameCDDefinition, two give a
		// OneValueCDDefinition, and any other count gives an empty OneValueCDDefinition.
		ChartDataDefinition cdd = (ChartDataDefinition)reader.readXMLObject(new ChartDataDefinition());
		
		TableData tableData = cdd.getTableData();
		SortColumn[] onChangeColumns = cdd.getOnChangeColumnArray();
		ChartSummaryColumn[] summaryColumns = cdd.getChartSummaryColumnArray();
		
		/**
		 * 以前的版本只支持最底层2种类型....分类表,和系列分类表.通过切换数据情况可能有3种,多分类表,分类表,系列分类表.
		 */
		if (onChangeColumns.length == 1){//分类表
			MoreNameCDDefinition mdd = new MoreNameCDDefinition();
			if (tableData != null){
				mdd.setTableData(tableData);
			}
			
			if (onChangeColumns != null && onChangeColumns[0] != null){
				mdd.setCategoryName(onChangeColumns[0].getName());
			}
			
			if (summaryColumns != null){
				for (ChartSummaryColumn c : summaryColumns) {
					// Custom names keep the raw column name when no function applies. Otherwise
					// the function's display name prefixes it: display name S on column amount
					// gives "S[amount]".
					if (c.getFunction() instanceof NoneFunction) {
						c.setCustomName(c.getName());
					}
					else {
						String functionName = DataUtils.getFunctionDisplayName(c.getFunction());
						c.setCustomName(functionName + '[' + c.getName()+ ']');
					}
				}
				// The summary column objects are renamed in place and the same array is then
				// handed to the new definition.
				mdd.setChartSummaryColumn(summaryColumns);
			}
			return mdd;
		} else if (onChangeColumns.length == 2){//系列分类表
			OneValueCDDefinition ovdd = new OneValueCDDefinition();
			if (tableData != null){
				ovdd.setTableData(tableData);
			}
			
			if (onChangeColumns != null){
				if (onChangeColumns[0] != null) {
					ovdd.setCategoryName(onChangeColumns[0].getName());
				}
				
				if (onChangeColumns[1] != null) {
					ovdd.setSeriesColumnName(onChangeColumns[1].getName());
				}
			}
			
			// Only the first summary column is carried over; its name becomes the value column and
			// its function the data function, and any further summary columns are ignored.
			if (summaryColumns != null && summaryColumns[0] != null){
				ovdd.setValueColumnName(summaryColumns[0].getName());
				ovdd.setDataFunction(summaryColumns[0].getFunction());
			}
			return ovdd;
		}
		// Reached for zero or three or more on-change columns; the result has no table data or
		// column names.
		return new OneValueCDDefinition();
	}
	
	/**
	 * 读6.2版本模板数据集定义.
	 *
	 */
	protected static ReportDataDefinition read62ReportDataDefinition(XMLableReader reader){
		// The element is read straight into a ReportDataDefinition, which the caller stores as the
		// collection's filter definition without conversion.
		return (ReportDataDefinition)reader.readXMLObject(new ReportDataDefinition());
	}
	
	/**
	 * 读6.2版本图表标题.
	 *
	 */
	protected static Title read62Title(XMLableReader reader){
		// The title is filled from two kinds of child. Text holds a Formula or an object written
		// as Object or O, with the last one read winning. TextAttributes holds text direction,
		// rotation, border, background and font.
		final Title title = new Title();
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (reader.isAttr());
				else if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if (tagName.equals("Text")) {
						reader.readXMLObject(new XMLReadable() {

							public void readXML(XMLableReader reader) {
								if (reader.isChildNode()) {
									String tagName = reader.getTagName();
									// A Formula child is read into its own Formula instance, which
									// becomes the title's text object instead of a plain value.
									if (tagName.equals("Formula")) {
										Formula formula = new Formula();
										reader.readXMLObject(formula);
										title.setTextObject(formula);
									} else if ("Object".equals(tagName) || "O".equals(tagName)) {
										Object obj = ReportXMLUtils.readObject(reader);
										title.setTextObject(obj);
									}
								}
							}
							
						});
					} else if (tagName.equals("TextAttributes")) {
						// The TextAttributes element is read on its own: its attributes give the
						// text direction and rotation, its children the border, background and font.
						reader.readXMLObject(new XMLReadable() {

							public void readXML(XMLableReader reader) {
						if (reader.isAttr()) {
				        	String tmp = reader.getAttr("isVerticalText");
				            if (tmp != null) {
				            	// isVerticalText is parsed as a byte and passed to setAlignText. A
				            	// value outside -128..127 or a non-numeric one throws
				            	// NumberFormatException and stops the read.
				            	title.getTextAttr().setAlignText(Byte.parseByte(tmp));
				            }
				            tmp = reader.getAttr("textDirection");
				            if (tmp != null) {
				            	title.getTextAttr().setDirection(Integer.parseInt(tmp));
				            }
				            tmp = reader.getAttr("rotation");
				            if (tmp != null) {
				            	title.getTextAttr().setRotation(Integer.parseInt(tmp));
				            }
				        } else if (reader.isChildNode()) {
				        	String tmpTagName = reader.getTagName();
				        	if ("Border".equals(tmpTagName)){
				    			String bs = reader.getAttr("style");
				    			if (bs!=null){
				    				title.setBorderStyle(Integer.parseInt(bs));
				    			}
				    			String bc = reader.getAttr("color");
				    			if (bc !=null){
				    				title.setBorderColor(new Color(Integer.parseInt(bc), true));
				    			}
				    		}else if ("Background".equals(tmpTagName)) {
				    			title.setBackground(BaseXMLUtils.readBackground(reader));
				    		} else if (BaseXMLUtils.isFRFontTagName(tmpTagName)) {
				                title.getTextAttr().setFRFont(BaseXMLUtils.readFRFont(reader));
				            }
				        }
							}
							
						});
					}
				}			
			}
			
		});
		
		return title;
	}
	
	/**
	 * 读6.2版本图表图例.
	 *
	 */
	protected static Legend read62Legend(XMLableReader reader){
		// Legend settings are taken from the attributes of the legend element's child elements,
		// not from its own attributes, so each child can overwrite position, count and icon border
		// colour.
		final Legend legend = new Legend();
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (reader.isAttr()){
					
				}else if (reader.isChildNode()){
					String isv = reader.getAttr("isVisible");
					if (isv != null){
					}
					String pos = reader.getAttr("position");
					if (pos != null){
						// Position is parsed as an int and passed on unchanged; a non-numeric
						// value throws NumberFormatException.
						legend.setPosition(Integer.parseInt(pos));
					}
					String num = reader.getAttr("legendNum");
					if (num != null){
						int legNum = -1;
						try{
							int temNum = Integer.parseInt(num);
							// legendNum is clamped so that a negative or unparsable value becomes
							// -1: "5" gives 5, "-3" gives -1 and "abc" gives -1.
							legNum = temNum >= 0 ? temNum : -1;
						} catch(NumberFormatException e){
							legNum = -1;
						}
						
						legend.setLegendNum(legNum);
					}
					String borderCol = reader.getAttr("iconBorderColor");
					if (borderCol != null){
						legend.setBorderColor(new Color(Integer.parseInt(borderCol), true));
					}
				}
			}
			
		});
		return legend;
	}
	
	/**
	 * 读取旧版本的ChartDescriptor，给图表设置了使图表可以显示的一些样式，类型，和颜色等信息.
	 *
	 */
	protected static void read62ChartDescriptor(final Chart chart, XMLableReader reader){
		// Reads the descriptor's children in document order. HotHyperlink sets the chart's hot
		// hyperlink and Style creates the plot. Color and Marker put per-series settings into the
		// plot's data series collection, so they only apply after Style.
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if (tagName.equals("HotHyperlink")){
						reader.readXMLObject(new XMLReadable() {

							public void readXML(XMLableReader reader) {
								if (reader.isChildNode() && ("Hyperlink".equals(reader.getTagName()) || "JavaScript".equals(reader.getTagName()))){
									// Each Hyperlink or JavaScript child replaces the whole group
									// with a new one that wraps a single script, so only the last
									// such child survives.
									chart.setHotHyperlink(new NameJavaScriptGroup(ReportXMLUtils.readJavaScript(reader)));
								}
							}
							
						});
					}else if ("Style".equals(tagName)){
						Plot plotTmp = read62ChartStyle(reader);
						chart.setPlot(plotTmp);
					} else if ("Color".equals(tagName) && chart.getPlot() != null) {
						Color color = null;
						String cl = reader.getAttr("color");
				        if (cl != null) {
				        	color = new Color(Integer.parseInt(cl), true);
				        }
				        
				        // -1 marks an absent index, so an explicit index of -1 is ignored as well;
				        // a colour is stored only when both the colour and the index are present.
				        int index = -1;
				        String idx = reader.getAttr("index");
				        if (idx != null) {
				        	index = Integer.parseInt(idx);
				        }
				        
				        if (color != null && index != -1) {
				        	chart.getPlot().getDataSeriesCollection().putSeriesColor(index, color);
				        }
					} else if ("Marker".equals(tagName)){
						Marker marker = null;
						String cls = reader.getAttr("class");
				        if (cls != null) {
				        	// replaceFirst takes a regex, so the first character followed by
				        	// "style" is removed along with it: "com.fr.chart.style.X" becomes
				        	// "com.fr.chart.X".
				        	cls = cls.replaceFirst(".style", "");
				        	try {
								// The marker is instantiated even when no plot exists. A class
								// that cannot be loaded or instantiated aborts the whole read with
								// a RuntimeException.
								marker = (Marker)FRCoreContext.classForName(cls).newInstance();
							} catch (Exception e) {
								throw new RuntimeException(e.getMessage(), e);
							}
				        }
				        
				        int index = -1;
				        String idx = reader.getAttr("index");
				        if (idx != null) {
				        	index = Integer.parseInt(idx);
				        }
				        
				        // The marker is stored by series index only when an index was given and a
				        // plot already exists.
				        if (marker != null && index != -1 && chart.getPlot() != null) {
				        	chart.getPlot().getDataSeriesCollection().putMarker(index, marker);
				        }
					}
				}
			}
			
		});
	}
	
	/**
	 * 读旧版本图表的类型，<Style class="com.fr.chart.style.BarStyle"></Style>这样的.
	 *
	 */
	protected static Plot read62ChartStyle(XMLableReader reader){
		// Maps the class attribute to a plot reader; each plot type is accepted under two class
		// names. A missing or unknown class falls through to a plain Bar2DPlot that reads none of
		// the element's children.
		Plot plot = null;
		String cls = reader.getAttr("class");
		if (cls != null){
			if (cls.equals("com.fr.chart.style.BarStyle") || cls.equals("com.fr.chart.style.BarChartStyle")){
				plot = read62BarChartStyle(reader);
			} else if (cls.equals("com.fr.chart.style.HBarStyle") || cls.equals("com.fr.chart.style.HBarChartStyle")){
				// The bar reader creates its plot with isHorizontal true, and a CategoryStyle
				// child may change that. For these class names the flag is then forced to false,
				// overriding both.
				BarPlot barPlot = read62BarChartStyle(reader);
				//水平条形图是旧版本的条形图.
				barPlot.setIsHorizontal(false);
				plot = barPlot;
			} else if (cls.equals("com.fr.chart.style.LineStyle") || cls.equals("com.fr.chart.style.LineChartStyle")){
				plot = read62LineChartStyle(reader);
			} else if (cls.equals("com.fr.chart.style.AreaStyle") || cls.equals("com.fr.chart.style.AreaChartStyle")){
				plot = read62AreaChartStyle(reader);
			} else if (cls.equals("com.fr.chart.style.PieStyle") || cls.equals("com.fr.chart.style.PieChartStyle")){
				plot = read62PieChartStyle(reader);
			} else if (cls.equals("com.fr.chart.style.XYScatterStyle") || cls.equals("com.fr.chart.style.XYScatterChartStyle")){
				plot = read62XYScatterChartStyle(reader);
			} else if (cls.equals("com.fr.chart.style.RadarStyle")|| cls.equals("com.fr.chart.style.RadarChartStyle")){
				plot = read62RadarChartStyle(reader);
			} else if (cls.equals("com.fr.chart.style.StockStyle") || cls.equals("com.fr.chart.style.StockChartStyle")){
				// Stock plots are created with defaults only; their child elements are not read.
				plot = new StockPlot();
			}
		}
		
		// Guarantees a non-null plot, so read62ChartDescriptor can always call setPlot and later
		// Color and Marker elements find a plot.
		if (plot == null){
			plot = new Bar2DPlot();
		}
		return plot;
	}
	
	/**
	 * 读旧版本的雷达图.
	 *
	 */
	protected static Plot read62RadarChartStyle(XMLableReader reader){
		// Radar children: Values go to the shared label reader, Plot supplies border, background
		// and the radar axis grid, and RadarStyle supplies fill, alpha, line and marker flags.
		final RadarPlot ac = new RadarPlot();
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("Values".equals(tagName)){
						read62AbstractChartStyle(ac, reader);
					} else if ("Plot".equals(tagName)){
						reader.readXMLObject(new XMLReadable() {

							public void readXML(XMLableReader reader) {
								if (reader.isChildNode()){
									String tagName = reader.getTagName();
									if (tagName.equals("Border")){
										String bs = reader.getAttr("style");
										if (bs != null){
											ac.setBorderStyle(Integer.parseInt(bs));
										}
										String bc = reader.getAttr("color");
										if (bc != null){
											ac.setBorderColor(new Color(Integer.parseInt(bc), true));
										}
									} else if (tagName.equals("Background")){
										ac.setBackground(BaseXMLUtils.readBackground(reader));
									}  else if (tagName.equals("GridLine")){
										String bs = reader.getAttr("style");
										if (bs != null){
											ac.getRadarAxis().setMainGridStyle(Integer.parseInt(bs));
										}
										String bc = reader.getAttr("color");
										if (bc != null){
											ac.getRadarAxis().setMainGridColor(new Color(Integer.parseInt(bc), true));
										}
									}
								}
							}
							
						});
					} else if ("RadarStyle".equals(tagName)){
						String bs = reader.getAttr("isFilled");
		    			if (bs != null){
		    				// Boolean.valueOf yields true only for "true" in any case, so any
		    				// other text turns the option off.
		    				ac.setIsFilled(Boolean.valueOf(bs));
		    			}
		    			String bc = reader.getAttr("alpha");
		    			if (bc != null){
		    				// Alpha is parsed as a float; a non-numeric value throws
		    				// NumberFormatException.
		    				ac.setAlpha(Float.parseFloat(bc));
		    			}
		    			bs = reader.getAttr("isShowLine");
		    			if (bs != null){
		    				ac.setShowLine(Boolean.valueOf(bs));
		    			}
		    			bc = reader.getAttr("isShowMarker");
		    			if (bc != null){
		    				ac.setShowMarker(Boolean.valueOf(bc));
		    			}
		    			bs = reader.getAttr("markerSize");
		    			if (bs != null){
		    			}
					}
				}
			}
			
		});
		return ac;
	}
	
	/**
	 * 读旧版本的散点图.
	 *
	 */
	protected static Plot read62XYScatterChartStyle(XMLableReader reader){
		// Scatter children are handled like the radar's, except that one GridLine style and colour
		// are applied to both the X and Y axes.
		final XYScatterPlot ac = new XYScatterPlot();
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("Values".equals(tagName)){
						read62AbstractChartStyle(ac, reader);
					} else if ("Plot".equals(tagName)){
						reader.readXMLObject(new XMLReadable() {

							public void readXML(XMLableReader reader) {
								if (reader.isChildNode()){
									String tagName = reader.getTagName();
									if (tagName.equals("Border")){
										String bs = reader.getAttr("style");
										if (bs != null){
											ac.setBorderStyle(Integer.parseInt(bs));
										}
										String bc = reader.getAttr("color");
										if (bc != null){
											ac.setBorderColor(new Color(Integer.parseInt(bc), true));
										}
									} else if (tagName.equals("Background")){
										ac.setBackground(BaseXMLUtils.readBackground(reader));
									}  else if (tagName.equals("GridLine")){
										String bs = reader.getAttr("style");
										if (bs != null){
											ac.getXAxis().setMainGridStyle(Integer.parseInt(bs));
											ac.getYAxis().setMainGridStyle(Integer.parseInt(bs));
										}
										String bc = reader.getAttr("color");
										if (bc != null){
											ac.getXAxis().setMainGridColor(new Color(Integer.parseInt(bc), true));
											ac.getYAxis().setMainGridColor(new Color(Integer.parseInt(bc), true));
										}
									}
								}
							}
							
						});
					} else if ("XYScatterStyle".equals(tagName)){
						String bs = reader.getAttr("isShowLine");
		    			if (bs != null){
		    				// The line flag uses the same Boolean.valueOf rule, so any text other
		    				// than "true" in any case hides the lines.
		    				boolean isOL = Boolean.valueOf(bs);
		    				ac.setShowLine(isOL);
		    			}
		    			bs = reader.getAttr("isShowMarker");
		    			if (bs != null){
		    				ac.setShowMarker(Boolean.valueOf(bs));
		    			}
		    			bs = reader.getAttr("markerSize");
		    			if (bs != null){
		    			}
					}
				}
			}
			
		});
		return ac;
	}
	
	/**
	 * 读取旧版本的饼图结构.
	 *
	 */
	protected static Plot read62PieChartStyle(XMLableReader reader){
		// The label info is created before the plot exists, so that the percent placeholder from
		// PieStyle and the value placeholder from Values build up in one object whichever plot
		// instance ends up being returned.
		final PieDataLabelInfo labelTmp = new PieDataLabelInfo();
		XMLObject xmlObj = new XMLObject(null){

			public void readXML(XMLableReader reader) {
				if (reader.isAttr()){
					// The attribute callback runs first and creates a PiePlot. A PieStyle with
					// is3D true replaces it with a Pie3DPlot, which loses anything set earlier on
					// the discarded plot, such as a preceding Plot element's border.
					obj = new PiePlot();
				} else if (reader.isChildNode()){
					String tagName = reader.getTagName();
					if ("PieStyle".equals(tagName)){
						String bs = reader.getAttr("is3D");
		    			if (bs!=null){
		    				boolean is3D = Boolean.valueOf(bs);
		    				if (is3D){
		    					obj = new Pie3DPlot();
		    				}
		    			}
		    			bs = reader.getAttr("isShowPercentages");
		    			if(bs!=null){
		    				boolean isShowPercentages = Boolean.valueOf(bs);
		    				if(isShowPercentages){
		    					// As with values, the percent placeholder is appended to any label
		    					// already set.
		    					String label = labelTmp.getSeriesLabel();
		    					// Appends to any existing label: with Values read first and
		    					// isShowValues true, the label goes from "${Value}" to
		    					// "${Value}${Percent}".
		    					labelTmp.setSeriesLabel(label != null ? label + "${Percent}" : "${Percent}");
		    				}
		    			}
		    			bs = reader.getAttr("isShowLabels");
		    			bs = reader.getAttr("isDrawBorder");
		    			if (bs!=null){
		    				// A true isDrawBorder sets border style 1; false or an absent
		    				// attribute leaves the plot's default border style.
		    				if(Boolean.valueOf(bs)){
		    					((PiePlot)obj).setBorderStyle(1);
		    				}
		    			}
		    			bs = reader.getAttr("borderLineColor");
		    			if (bs!=null){
		    				((PiePlot)obj).setBorderColor(new Color(Integer.parseInt(bs),true));
		    			}
					} else if ("Plot".equals(tagName)){
						// Plot children are applied to the plot that exists at this point, so they
						// must follow any PieStyle that switches to 3D.
						final PiePlot piePlot = (PiePlot)(obj);
						reader.readXMLObject(new XMLReadable() {
							
							public void readXML(XMLableReader reader) {
								if (reader.isChildNode()){
									String tagName = reader.getTagName();
									if (tagName.equals("Border")){
										String bs = reader.getAttr("style");
										if (bs != null){
											piePlot.setBorderStyle(Integer.parseInt(bs));
										}
										String bc = reader.getAttr("color");
										if (bc != null){
											piePlot.setBorderColor(new Color(Integer.parseInt(bc), true));
										}
									} else if (tagName.equals("Background")){
										piePlot.setBackground(BaseXMLUtils.readBackground(reader));
									}
								}
							}
						});
					} else{
						((Plot)obj).getDataSeriesCollection().setDefaultDataLabelInfo(labelTmp);
						// Any child other than PieStyle and Plot goes to the shared reader. That
						// reader finds labelTmp, installed as the default on the line above, and
						// appends to it rather than creating a new label info.
						read62AbstractChartStyle(((Plot)obj), reader);
					}
				}
			}
			
		};
		// Running the reader fires the callbacks in document order; afterwards getObject returns
		// the plot that obj holds last.
		reader.readXMLObject(xmlObj);
		// The plot is whatever the attribute step or a true is3D created; any other subclass makes
		// this cast throw ClassCastException. The pie label info, which a nested Values element
		// fills through read62AbstractChartStyle, is installed again on the final plot.
		PiePlot plot = (PiePlot)xmlObj.getObject();
		plot.getDataSeriesCollection().setDefaultDataLabelInfo(labelTmp);
		return plot;
	}
	
	/**
	 * 读旧版本的区域图.
	 *
	 */
	protected static Plot read62AreaChartStyle(XMLableReader reader){
		// The area plot is created on the attribute callback. AreaStyle supplies alpha and border,
		// and every other child goes to the shared category reader with the same AreaPlot.
		XMLObject xmlObj = new XMLObject(null){

			public void readXML(XMLableReader reader) {
				if (reader.isAttr()){
					obj = new AreaPlot();
				} else if (reader.isChildNode()){
					String tagName = reader.getTagName();
					if ("AreaStyle".equals(tagName)){
						String bs = reader.getAttr("alpha");
		    			if (bs!=null){
		    				((AreaPlot)obj).setAlpha(Float.parseFloat(bs));
		    			}
		    			bs = reader.getAttr("isDrawBorder");
		    			// Unlike the bar reader, a border is set only when isDrawBorder is present
		    			// and true.
		    			if (bs!=null && Boolean.valueOf(bs)){
		    				((AreaPlot)obj).setBorderStyle(1);
		    			}
		    			bs = reader.getAttr("borderLineColor");
		    			if (bs!=null){
		    				((AreaPlot)obj).setBorderColor(new Color(Integer.parseInt(bs),true));
		    			}
					}else {
						read62CategoryChartStyle((CategoryPlot)obj, reader);
					}
				}
			}
			
		};
		reader.readXMLObject(xmlObj);
		// Returns whatever obj held after the whole element was read.
		return (Plot)xmlObj.getObject();
	}
	
	/**
	 * 读旧版本的折线图.
	 *
	 */
	protected static Plot read62LineChartStyle(XMLableReader reader){
		// Builds a LinePlot, or a Line3DPlot when LineStyle has is3D true; other children go to
		// the category reader with the plot current at that time.
		XMLObject xmlObj = new XMLObject(null){

			public void readXML(XMLableReader reader) {
				if (reader.isAttr()){
					obj = new LinePlot();
				} else if (reader.isChildNode()) {
					String tagName = reader.getTagName();
					if ("LineStyle".equals(tagName)){
						String bs = reader.getAttr("is3D");
		    			if (bs!=null){
		    				boolean is3D = Boolean.valueOf(bs);
		    				if (is3D){
		    					obj = new Line3DPlot();
		    				}
		    			}
		    			bs = reader.getAttr("isShowLine");
		    			if (bs!=null){
		    				// The line and marker flags are set only when the current plot is a
		    				// LinePlot, which keeps the casts from failing.
		    				if(obj instanceof LinePlot)
		    				((LinePlot)obj).setIsShowLine(Boolean.valueOf(bs));
		    			}
		    			bs = reader.getAttr("isShowHotMap");
		    			if (bs!=null){
		    			}
		    			bs = reader.getAttr("lineStroke");
		    			if (bs!=null){
		    			}
		    			bs = reader.getAttr("isShowMarker");
		    			if (bs!=null){
		    				if(obj instanceof LinePlot)
		    					((LinePlot)obj).setIsShowMarker(Boolean.valueOf(bs));
		    			}
		    			bs = reader.getAttr("markerSize");
		    			if (bs!=null){
		    			}
		    			bs = reader.getAttr("startFromZero");
		    			if (bs!=null){
		    			}
					}else {
						read62CategoryChartStyle((CategoryPlot)obj, reader);
					}
				}
			}
			
		};
		reader.readXMLObject(xmlObj);
		return (Plot)xmlObj.getObject();
	}
	
	/**
	 * 读取旧版本的条形图.
	 *
	 */
	protected static BarPlot read62BarChartStyle(XMLableReader reader){
		// Builds a Bar2DPlot, or a Bar3DPlot when BarStyle has is3D true, both starting with
		// isHorizontal true. The instanceof checks below run after the possible 3D swap, so they
		// see the final type.
		XMLObject xmlObj = new XMLObject(null){

			public void readXML(XMLableReader reader) {
				if (reader.isAttr()){
					obj = new Bar2DPlot();
					((BarPlot)obj).setIsHorizontal(true);
				} else if (reader.isChildNode()){
					String tagName = reader.getTagName();
					if ("BarStyle".equals(tagName)){
						String bs = reader.getAttr("is3D");
		    			if (bs!=null){
		    				boolean is3D = Boolean.valueOf(bs);
		    				if (is3D){
		    					obj = new Bar3DPlot();
		    					((BarPlot)obj).setIsHorizontal(true);
		    				}
		    			}
		    			bs = reader.getAttr("isDrawBorder");
		    			// Any isDrawBorder attribute, even "false", sets border style 1.
		    			if (bs!=null){
		    				((BarPlot)obj).setBorderStyle(1);
		    			}
		    			bs = reader.getAttr("borderLineColor");
		    			if (bs!=null){
		    				((BarPlot)obj).setBorderColor(new Color(Integer.parseInt(bs),true));
		    			}
		    			bs = reader.getAttr("isCubic3D");
		    			if (bs!=null && obj instanceof Bar3DPlot){
		    				((Bar3DPlot)obj).setIsCubic3D(Boolean.valueOf(bs));
		    			}
		    			bs = reader.getAttr("is3DSimulation");
		    			if (bs!=null && obj instanceof Bar2DPlot){
		    				((Bar2DPlot)obj).setIs3DSimulation(Boolean.valueOf(bs));
		    			}
		    			bs = reader.getAttr("isTransparency");
		    			// Any isTransparency attribute, whatever its value, sets alpha to a fixed
		    			// 0.5.
		    			if (bs!=null){
		    				((BarPlot)obj).setAlpha(0.5f);
		    			}
		    			bs = reader.getAttr("isCascade");
		    			if (bs!=null && obj instanceof Bar3DPlot){
		    				((Bar3DPlot)obj).setIsCascade(Boolean.valueOf(bs));
		    			}
		    			bs = reader.getAttr("barSpacePecent");
		    			// The percentage is parsed with Double.valueOf and stored as given: "20"
		    			// gives 20.0.
		    			if (bs!=null){
		    				((BarPlot)obj).setCategoryIntervalPercent(Double.valueOf(bs));
		    			}
		    			bs = reader.getAttr("offSetPecent");
		    			if (bs!=null){
		    			}
					}
					else {
						read62CategoryChartStyle((CategoryPlot)obj, reader);
					}
					
				}
			}
			
		};
		reader.readXMLObject(xmlObj);
		// The plot is always a Bar2DPlot or Bar3DPlot here, so the cast holds.
		return (BarPlot)xmlObj.getObject();
	}
	
	/**
	 * '分类'型的图，如：条形图，折线图，区域图.
	 *
	 */
	protected static void read62CategoryChartStyle(final CategoryPlot categoryPlot, XMLableReader reader){
		// Called from a parent callback while the reader is on a child element, so it dispatches
		// on that child's tag. Values goes to the shared label reader, Plot sets border,
		// background and the grid on both axes, and CategoryStyle sets stacking, background
		// stagger and, for bar plots, orientation.
		String tagName = reader.getTagName();
		if ("Values".equals(tagName)) {
			read62AbstractChartStyle(categoryPlot, reader);
		} else if ("Plot".equals(tagName)) {
			reader.readXMLObject(new XMLReadable() {

				public void readXML(XMLableReader reader) {
					if (reader.isChildNode()){
						String tagName = reader.getTagName();
						String bs=null, bc=null;
						if ("Border".equals(tagName)){
							bs = reader.getAttr("style");
							if (bs != null){
								categoryPlot.setBorderStyle(Integer.parseInt(bs));
							}
							bc = reader.getAttr("color");
							if (bc != null){
								categoryPlot.setBorderColor(new Color(Integer.parseInt(bc), true));
							}
						} else if ("Background".equals(tagName)){
							categoryPlot.setBackground(BaseXMLUtils.readBackground(reader));
						} else if ("GridLine".equals(tagName)){
							bs = reader.getAttr("style");
							if (bs != null){
								categoryPlot.getCategoryAxis().setMainGridStyle(Integer.parseInt(bs));
								categoryPlot.getValueAxis().setMainGridStyle(Integer.parseInt(bs));
							}
							bc = reader.getAttr("color");
							if (bc != null){
								categoryPlot.getCategoryAxis().setMainGridColor(new Color(Integer.parseInt(bc), true));
								categoryPlot.getValueAxis().setMainGridColor(new Color(Integer.parseInt(bc), true));
							}
						}
					}
				}
				
			});
		} else if ("CategoryStyle".equals(tagName)){
			String bs = reader.getAttr("isStacked");
			if (bs != null){
				categoryPlot.setIsStacked(Boolean.valueOf(bs));
			}
			bs = reader.getAttr("bgStagger");
			if (bs != null){
				categoryPlot.setBgStagger(Boolean.valueOf(bs));
			}
			bs = reader.getAttr("isHorizontal");
			// Orientation is applied only to bar plots and can overwrite the isHorizontal true
			// that read62BarChartStyle set at creation.
			if (bs != null && (categoryPlot instanceof BarPlot)){
				((BarPlot)categoryPlot).setIsHorizontal(Boolean.valueOf(bs));
			}
			
			// The CategoryStyle children are read through so the reader moves past them; no
			// setting is taken from them.
			reader.readXMLObject(new XMLReadable() {

				public void readXML(XMLableReader reader) {
					if (reader.isChildNode() && reader.getAttr("class") != null) {
					}
				}
				
			});
		}
	}
	
	/**
	 * 读旧版本的图表的抽象类样式，主要是isShowValues，数据标签的格式和文本属性等.
	 *
	 */
	protected static void read62AbstractChartStyle(final Plot plot, XMLableReader reader){
		// Reuses the plot's existing default label info, as in the pie reader, so placeholders
		// accumulate; otherwise a new one is created and installed before any attribute is read.
		final DataLabelInfo labelTmp = plot.getDataSeriesCollection().getDefaultDataLabelInfo() != null
				? plot.getDataSeriesCollection().getDefaultDataLabelInfo() : new DataLabelInfo();
		// The label info the plot already has (a pie's) is filled in; otherwise a new one is
		// installed.
		plot.getDataSeriesCollection().setDefaultDataLabelInfo(labelTmp);
		
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (reader.isAttr()){
					String bs = reader.getAttr("isShowValues");
					if (bs!=null){
						boolean isShowValues = Boolean.valueOf(bs);
						if(isShowValues){
							// The value placeholder is appended to any label already set.
							String label = labelTmp.getSeriesLabel();
							// Starting from no label the result is "${Value}"; starting from a
							// pie's "${Percent}" it becomes "${Percent}${Value}".
							labelTmp.setSeriesLabel(label != null ? label + "${Value}":"${Value}");
						}
					}
					bs = reader.getAttr("shownShallow");
					if(bs!=null){
					}
				}else if(reader.isChildNode()){
					if("Format".equals(reader.getTagName())){
						// The number format is read with ReportXMLUtils.readFormat and replaces
						// any format already on the label info.
						labelTmp.setFormat(ReportXMLUtils.readFormat(reader));
					} else if("TextAttributes".equals(reader.getTagName())){
						// A new label info has no text attributes; the element is read on its own.
						labelTmp.setTextAttr(new TextAttr());
						reader.readXMLObject(new XMLReadable() {

							public void readXML(XMLableReader reader) {
						if (reader.isAttr()) {
				        	String tmp = reader.getAttr("isVerticalText");
				            if (tmp != null) {
				            	// The same parsing as for the title's TextAttributes applies to
				            	// the new TextAttr; child elements such as fonts are not read
				            	// here.
				            	labelTmp.getTextAttr().setAlignText(Byte.parseByte(tmp));
				            }
				            tmp = reader.getAttr("textDirection");
				            if (tmp != null) {
				            	labelTmp.getTextAttr().setDirection(Integer.parseInt(tmp));
				            }
				            tmp = reader.getAttr("rotation");
				            if (tmp != null) {
				            	labelTmp.getTextAttr().setRotation(Integer.parseInt(tmp));
				            }
				        } else if (reader.isChildNode()) {
				        }
							}
							
						});
					}
				}
			}
			
		});
	}
}
