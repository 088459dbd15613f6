/*
 * Holds the settings of a report's parameter panel: whether it is shown, delayed loading, popup or
 * embedded position, alignment, title, background, the panel UI, a parameter processor and the
 * list of Parameters. readXML handles one child tag per call and writeXML writes the attributes,
 * title, UI, parameters, processor and a background that differs from the default grey. The
 * WorkSheet tag rebuilds a custom panel by turning parameter and widget cell values into plain
 * values and widgets, which only takes effect if the UI is already a CustomParameterUI. clone
 * gives the copy its own UI, processor and parameter list.
 */
package com.fr.report;

import com.fr.base.Inter;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedNameWidget;
import com.fr.report.parameter.CustomParameterUI;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterProcessor;
import com.fr.report.parameter.ParameterUI;
import com.fr.report.web.ui.FieldEditor;
import com.fr.report.web.ui.Widget;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 参数属性
 *
 */
public class ReportParameterAttr implements XMLable {
    
    /**
     * Values for windowPosition; new instances start as EMBED.
     */
    public static final int POPUP = 0;
    public static final int EMBED = 1;
    
    /**
     * Default true; readXML and writeXML carry it under the attribute name delayPlaying.
     */
    private boolean delayPlaying = true;//控制参数面板隐藏的时候是否延迟加载
    private boolean showWindow = false;
    private int windowPosition = EMBED;
    
    /**
     * Alignment values are private, while setAlign and readXML accept any int without checking it
     * against these.
     */
    private static final int LEFTPOSITION = 0;
    private static final int CENTERPOSITION = 1;
    private static final int RIGHTPOSITION = 2;
    private int align = CENTERPOSITION;
    /**
     * Default light grey; writeXML compares against an equal instance and skips writing when they
     * match.
     */
    private Background background = ColorBackground.getInstance(new Color(238, 238, 238));

    private ParameterUI parameterUI = null;
    private ParameterProcessor parameterProcessor = null;
    private List parameters = new ArrayList();

    private String parameterWindowTitle = Inter.getLocText("Parameter");
    
    /**
     * 返回参数面板的标题
     * @return 标题
     */
    public String getParameterWindowTitle() {
		return parameterWindowTitle;
	}
    
    /**
     * 设置参数面板的标题
     * @param parameterWindowTitle 参数面板的标题
     */
    public void setParameterWindowTitle(String parameterWindowTitle) {
		this.parameterWindowTitle = parameterWindowTitle;
	}
	/**
	 * 是否显示参数面板
	 * @return true为显示
	 */
	public boolean isShowWindow() {
        return showWindow;
    }
    /**
     * 设置是否显示参数面板
     * @param showWindow true为显示
     */
    public void setShowWindow(boolean showWindow) {
        this.showWindow = showWindow;
    }
    /**
     * 参数是否打开时自动执行查询任务
     * @return true为自动执行查询
     */
    public boolean isDelayPlaying() {
        return delayPlaying;
    }
    /**
     * 设置参数是否打开时自动执行查询任务
     * @param delayPlaying true为自动执行查询
     */
    public void setDelayPlaying(boolean delayPlaying) {
        this.delayPlaying = delayPlaying;
    }
    /**
     * 返回参数面板的位置, 详见常量说明
     * @return 参数面板的位置, 详见常量说明
     */
    public int getWindowPosition() {
        return windowPosition;
    }
    /**
     * 设置参数面板的位置, 详见常量说明
     * @param windowPosition 参数面板的位置, 详见常量说明
     */
    public void setWindowPosition(int windowPosition) {
        this.windowPosition = windowPosition;
    }
    /**
     * 设置对齐方式
     * @param align 对齐方式
     */
    public void setAlign(int align) {
        this.align = align;
    }
    /**
     * 返回对齐方式
     * @return 对齐方式
     */
    public int getAlign() {
        return align;
    }
    
    /**
     * 设置参数面板
     * @param ui 参数面板
     */
    public void setParameterUI(ParameterUI ui){
    	this.parameterUI = ui;
    }
    
    /**
     * 返回参数面板
     * @return 参数面板
     */
    public ParameterUI getParameterUI(){
    	return this.parameterUI;
    }

    /**
     * 设置参数处理器
     * @param reportParameterProcessor 参数处理器
     */
    public void setParameterProcessor(ParameterProcessor reportParameterProcessor) {
        this.parameterProcessor = reportParameterProcessor;
    }

    /**
     * 返回参数处理器
     * @return 参数处理器
     */
    public ParameterProcessor getParameterProcessor() {
        return this.parameterProcessor;
    }

    /**
     * 新增参数
     * @param parameter 参数
     */
    public void addParameter(Parameter parameter) {
        // No duplicate check, so the same parameter can be added more than once.
        this.parameters.add(parameter);
    }
    
    /**
     * 清掉全部参数
     */
    public void clearParameters() {
        this.parameters.clear();
    }
    
    /**
     * 清掉该参数
     * @param parameter 参数
     */
    public void clearParameter(Parameter parameter) {
        // List.remove drops only the first element equal to the argument.
        this.parameters.remove(parameter);
    }

    /**
     * 返回参数列表
     * @return 参数列表
     */
    public Parameter[] getParameters() {
        // A new array is built on each call, but it holds the same Parameter objects as the list.
        return (Parameter[]) parameters.toArray(new Parameter[parameters.size()]);
    }

    /**
     * 返回背景
     * @return 背景
     */
	public Background getBackground() {
		return background;
	}

	/**
	 * 设置背景
	 * @param background 背景
	 */
	public void setBackground(Background background) {
		this.background = background;
	}

	public void readXML(XMLableReader reader) {
        CellElement cell = null;
	    if (reader.isChildNode()) {
	        String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                String attr;
                if ((attr = reader.getAttr("showWindow")) != null ) {
                    this.setShowWindow(Boolean.valueOf(attr).booleanValue());
                }
                if ((attr = reader.getAttr("delayPlaying")) != null) {
                    this.setDelayPlaying(Boolean.valueOf(attr).booleanValue());
                }
                if ((attr = reader.getAttr("windowPosition")) != null) {
                    this.setWindowPosition(Integer.parseInt(attr));
                }
                if ((attr = reader.getAttr("align")) != null) {
                    this.setAlign(Integer.parseInt(attr));
                }
                // userDefineWindow true creates an empty CustomParameterUI, false the default UI;
                // when the attribute is absent the UI is left as it is.
                if ((attr = reader.getAttr("userDefineWindow")) != null) {
                    if (Boolean.valueOf(attr).booleanValue()) {
                    	this.parameterUI = new CustomParameterUI();
                    }else{
                    	this.parameterUI = CustomParameterUI.createDefaultParameterUI();
                    }
                }

            }else if("ParameterInterface".equals(tagName) || "ParameterUI".equals(tagName)){
            	// The named default interface class only hides the window and keeps the current
            	// UI; any other class is read as the panel UI.
            	if (ComparatorUtils.equals(reader.getAttr("class"), "com.fr.report.parameter.DefaultParameterInterface")){
            		this.setShowWindow(false);
            	}else{
            		this.setParameterUI(ReportXMLUtils.readParameterUI(reader));
            	}
            } else if ("PP".equals(tagName)) {
                this.parameterProcessor = ReportXMLUtils.readParameterProcessor(reader);
            }else if("PWTitle".equals(tagName)){
     	        this.setParameterWindowTitle(reader.getElementValue());
     	        
	        } else if ("Parameter".equals(tagName)) {
                this.parameters.add(ReportXMLUtils.readParameter(reader));
            } else if ("WorkSheet".equals(tagName)) {
            	// The sheet's cells hold parameters and widgets as values; the loop turns each
            	// into a plain value plus, for widgets, a cell widget.
            	WorkSheet sheet = new WorkSheet();
            	reader.readXMLObject(sheet);
				for (Iterator it = sheet.cellIterator(); it.hasNext();) {
					cell = (CellElement) it.next();
                    // A Parameter cell is replaced by its current value.
                    if(cell.getValue() instanceof Parameter) {
                        Parameter par=(Parameter)cell.getValue();
                        Object value = par.getValue();
                        cell.setValue(value);
                    }else if(cell.getValue() instanceof FieldEditor) {
                    	// Checked before the plain Widget branch, so a field editor becomes the
                    	// cell widget and the cell gets the default value for its field name
                    	// rather than null.
                    	FieldEditor editor = (FieldEditor)cell.getValue();
                    	Object value = SynchronizedNameWidget.getDefaultValue(editor.getFieldName());
                        cell.setWidget((Widget)cell.getValue());
                        cell.setValue(value);
                    }else if(cell.getValue() instanceof Widget) {
                    	cell.setWidget((Widget)cell.getValue());
                        cell.setValue(null);
                    }
                }
				// The sheet only replaces the UI when a CustomParameterUI is already set, so an
				// Attributes tag with userDefineWindow true must be read before WorkSheet or the
				// sheet is dropped.
				if(sheet != null && this.getParameterUI() instanceof CustomParameterUI) {
                    this.setParameterUI( new CustomParameterUI(sheet) );
                }

	        } else if ("Parameters".equals(tagName)) {
	            // Parameters read here are appended to any already in the list, not swapped in.
	            this.parameters.addAll(Arrays.asList(ReportXMLUtils.readParameters(reader)));
	        }else if("Background".equals(tagName)) {
        		this.setBackground(BaseXMLUtils.readBackground(reader));
        	}
        }
	}

	public void writeXML(XMLPrintWriter writer) {
	    // userDefineWindow is not written; the UI is written under the ParameterUI tag, which
	    // readXML also accepts.
	    writer.startTAG("Attributes")
            .attr("showWindow", this.showWindow)
            .attr("delayPlaying", this.delayPlaying)
            .attr("windowPosition", this.windowPosition)
            .attr("align", this.align)
            .end();
	    
	    writer.startTAG("PWTitle").textNode(this.getParameterWindowTitle()).end();
	    
	    ReportXMLUtils.writeXMLable(writer, parameterUI, "ParameterUI");
	    
	    // Each parameter is written on its own, and readXML reads such entries through its
	    // Parameter tag.
	    for (int i = 0, len = parameters.size(); i < len; i++) {
	            ReportXMLUtils.writeParameter(writer, (Parameter)parameters.get(i));
        }
	    
	    if(parameterProcessor != null){
	        ReportXMLUtils.writeParameterProcessor(writer, parameterProcessor);
	    }

		// The background is written only when it differs from the default grey, so a missing
		// Background tag on read leaves the default.
		if(!ColorBackground.getInstance(new Color(238, 238, 238)).equals(background)){
			BaseXMLUtils.writeBackground(writer, background);
		}
	    
	}
	
	public Object clone() throws CloneNotSupportedException {
		ReportParameterAttr attr = (ReportParameterAttr) super.clone();
		if(parameterUI != null){
			attr.parameterUI = (ParameterUI) parameterUI.clone();
		}
		if(parameterProcessor != null){
			attr.parameterProcessor = (ParameterProcessor) parameterProcessor.clone();
		}
		
		// A new list of cloned parameters, so adding or removing on the copy does not touch the
		// original's list.
		attr.parameters = new ArrayList();
		for(int i = 0, len = parameters.size(); i < len; i++) {
			attr.parameters.add(((Parameter)parameters.get(i)).clone());
		}
		return attr;
	}
}
