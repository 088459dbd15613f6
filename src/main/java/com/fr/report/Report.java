package com.fr.report;

import com.fr.report.script.NameSpace;

import java.util.Iterator;

/**
 * 报表接口，继承{@link com.fr.report.ReportTemplate}而来，增加一些参加运算的信息。
 * 
 * @see com.fr.report.ReportTemplate
 */
public interface Report extends CellElementCase, ReportTemplate {
	
    /**
     * 返回WorkBook
     *
     * @return WorkBook
     */
    public WorkBook getWorkBook();

    /**
     * 设置WorkBook
     *
     * @param workbook WorkBook
     */
    public void setWorkBook(WorkBook workbook);
	
    /**
     * 获取写模板属性<br>
     * 写模板的属性。
     * 
     * @return 写模板属性
     */
    public ReportWriteAttr getReportWriteAttr();
    
    /**
     * 设置写模板属性<br>
     * 写模板的属性。
     * 
     * @param reportWriteAttr 写模板属性
     */
    public void setReportWriteAttr(ReportWriteAttr reportWriteAttr);
    
    /**
     * 返回特定列的宽度(像素)
     * @param column 列
     * @return 宽度(像素)
     */
    public int getColumnWidth(int column);
    
    /**
     * 设置特定列的宽度(像素)
     * @param column 列
     * @param width 宽度
     */
    public void setColumnWidth(int column, int width);
    
    /**
     * 返回特定行的高度(像素)
     * @param row 行
     * @return 高度(像素)
     */
    public int getRowHeight(int row);
    
    /**
     * 设置特定行的高度(像素)
     * @param row 行
     * @param height 高度
     */
    public void setRowHeight(int row, int height);
    
	/**
	 * 返回名字空间
	 * @return NameSpace
	 * @see com.fr.report.script.NameSpace
	 */
    public NameSpace getNameSpace();
    
	/**
	 * 设置名字空间
	 * @param nameSpace 名字空间
	 */
    public void setNameSpace(NameSpace nameSpace);
    
    /**
     * 通知tableData的名称已经改变。
     * @param oldName 旧名称
     * @param newName 新名称
     */
    public void onRenameTableData(String oldName, String newName);

    /**
     * 加入一个单元格
     * @param ce 单元格
     */
    public void addCellElement(CellElement ce);
    
    /**
     * 加入浮动对象
     * @param fe 浮动对象
     */
	public void addFloatElement(FloatElement fe);
	
    /**
     * 获取浮动对象
     * @param name 浮动对象名
     * @return 浮动对象
     */
	public FloatElement getFloatElement(String name);
	
    /**
     * 移去浮动对象
     * @param fe 浮动元素
     * @return 移去 -> true
     */
	public boolean removeFloatElement(FloatElement fe);
	
    /**
     * 移去浮动对象
     * @param name 名
     * @return 浮动元素
     */
	public FloatElement removeFloatElement(String name);
	
    /**
     * 移去所有浮动对象
     */
	public void removeAllFloatElements();
	
    /**
     * 浮动对象重叠--最上
     * @param fe 浮动对象
     */
    public void bringFloatElementToFront(FloatElement fe);
    /**
     * 浮动对象重叠--最下
     * @param fe 浮动对象
     */
    public void sendFloatElementToBack(FloatElement fe);
    /**
     * 浮动对象重叠--上
     * @param fe 浮动对象
     */
    public void bringFloatElementForward(FloatElement fe);
    /**
     * 浮动对象重叠--下
     * @param fe 浮动对象
     */
    public void sendFloatElementBackward(FloatElement fe);
	
	/**
	 * 对报表整体的浮动元素迭代
	 * @return Iterator迭代器
	 */
	public Iterator floatIterator();
	
    /**
     * 重置
     */
    public void reset();
    
    
}
