package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportTemplate;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.TemplateImporter;
import com.fr.report.parameter.AbstractParameterUI;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/*
 * 根据参数表单界面上给出的参数，到定时任务的保存目录下，
 * 读取相应的报表，并以此输出
 */

public class ScheduleReport extends AbstractParameterUI implements Report {

    private static final long serialVersionUID = 1L;
    private ReportParameterAttr rpa = null;
    private String taskName;
    private String actionName;

    /**
     * Registers this object as the parameter UI of its own rpa. taskName and actionName are kept
     * as given; execute and createParameterPanel look the task up by that name.
     */
    public ScheduleReport(String taskName, String actionName) {
        this.taskName = taskName;
        this.actionName = actionName;
        rpa = new ReportParameterAttr();
        rpa.setParameterUI(this);
        // the page shows the date form
        rpa.setShowWindow(true);
    }


    /**
     * Parameters select a date through the task frequency, and the date selects the save
     * directory. info.xml in that directory maps the parameters to a saved template file. A
     * missing info.xml or file yields a one-cell placeholder sheet.
     */
    public ReportTemplate execute(Map parameterMap) {

        ReportTemplate pageAttr = null;

        // taskName must name an existing schedule task; the lookup result is used without a check.
        Date date = FRContext.getScheduleManager().getScheduleTask(taskName).getFrequency().getDateByRequest(parameterMap);

        File scheduleDirectory = ScheduleUtils.getSaveDiractoryFromTaskAction(taskName, actionName, date);

        //info.xml文件
        File infoxml = new File(scheduleDirectory, "info.xml");
        if (infoxml.exists()) {
            ViewScheduleSavedInfo viewScheduleInfo = new ViewScheduleSavedInfo();
            // If reading info.xml fails, the trace is printed and the freshly created
            // ViewScheduleSavedInfo is still used for the template lookup below.
            try {
                viewScheduleInfo = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(infoxml), viewScheduleInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String templatePath = viewScheduleInfo.getTemplateFileName(parameterMap);
            // The template name is joined under the save directory, e.g. directory "d" and name
            // "r.cpt" give "d" + separator + "r.cpt".
            File file = new File(BaseCoreUtils.pathJoin(new String[]{scheduleDirectory.getPath(), templatePath}));
            // isFile rejects directories as well as missing paths, so both fall to the
            // placeholder.
            if (file.isFile()) {

                try {
                    //模板文件存在,读取要输出的文件，生成模板report

                    pageAttr = new TemplateImporter().generate(file);
                } catch (Exception e) {
                    // On an import failure pageAttr stays null, and null is what execute returns.
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } else {
                // Placeholder: column 0 is widened to 200 so the message in cell (0,0) is
                // readable.
                pageAttr = new WorkSheet();
                ((WorkSheet) pageAttr).setColumnWidth(0, 200);
                ((WorkSheet) pageAttr).addCellElement(new DefaultCellElement(0, 0, "The Report doesn't exist!"));

            }
        } else {
            // Same placeholder as above, used when the save directory holds no info.xml.
            pageAttr = new WorkSheet();
            ((WorkSheet) pageAttr).setColumnWidth(0, 200);
            ((WorkSheet) pageAttr).addCellElement(new DefaultCellElement(0, 0, "The Report doesn't exist!"));

        }
        return pageAttr;
    }

    /**
     * 创建参数面板
     *
     * @return 参数面板布局
     */
    public WorkSheet createParameterPanel(WorkBook workBook) {
        // The form comes from the task frequency; the workBook argument is ignored.
        return FRContext.getScheduleManager().getScheduleTask(taskName).getFrequency().createParameterForm(taskName, actionName);
    }

    /**
     * 克隆
     *
     * @return 克隆对象
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Nothing here replaces rpa, taskName or actionName, so the copy holds them exactly as
        // super.clone leaves them.
        return (ScheduleReport) super.clone();
    }

    /**
     * 增加单元格元素
     *
     * @param cellElement 单元格元素
     */
    public void addCellElement(CellElement cellElement) {

    }

    /**
     * 增加浮动元素
     *
     * @param floatElement 浮动元素
     */
    public void addFloatElement(FloatElement floatElement) {

    }

    /**
     * 前置
     *
     * @param floatElement 浮动元素
     */
    public void bringFloatElementForward(FloatElement floatElement) {

    }

    /**
     * 放到最前
     *
     * @param floatElement 浮动元素
     */
    public void bringFloatElementToFront(FloatElement floatElement) {

    }

    /**
     * 浮动元素的遍历器
     *
     * @return 浮动元素的遍历器
     */
    public Iterator floatIterator() {
        // Like every Report method in this class apart from execute and the rpa accessors, this
        // holds no content: mutators do nothing, and getters return null, 0 or false. Callers must
        // check for null.
        return null;
    }

    /**
     * 列宽
     *
     * @param columnIndex 第几列
     * @return 列宽
     */
    public int getColumnWidth(int columnIndex) {
        // Every column index reports width 0.
        return 0;
    }

    /**
     * 得到某个浮动元素
     *
     * @param name 浮动元素名称
     * @return 浮动元素
     */
    public FloatElement getFloatElement(String name) {
        return null;
    }

    /**
     * 命名空间
     *
     * @return 命名空间
     */
    public NameSpace getNameSpace() {
        return null;
    }

    /**
     * 写入属性
     *
     * @return 写入属性
     */
    public ReportWriteAttr getReportWriteAttr() {
        return null;
    }

    /**
     * 行高
     *
     * @param rowIndex 第几行
     * @return 行高
     */
    public int getRowHeight(int rowIndex) {
        // Every row index reports height 0.
        return 0;
    }

    /**
     * 工作簿
     *
     * @return 工作簿
     */
    public WorkBook getWorkBook() {
        return null;
    }

    /**
     * 当表名改时
     *
     * @param oldName 原名字
     * @param newName 新名字
     */
    public void onRenameTableData(String oldName, String newName) {

    }

    /**
     * 移除所有浮动元素
     */
    public void removeAllFloatElements() {

    }

    /**
     * 移除浮动元素
     *
     * @param floatElement 浮动元素
     * @return 移除成功
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        return false;
    }

    /**
     * 根据名字移除浮动元素
     *
     * @param name 浮动元素名称
     * @return 浮动元素
     */
    public FloatElement removeFloatElement(String name) {
        return null;
    }

    /**
     * 全部重置
     */
    public void reset() {

    }

    /**
     * 后置
     *
     * @param floatElement 浮动元素
     */
    public void sendFloatElementBackward(FloatElement floatElement) {

    }

    /**
     * 放到最后
     *
     * @param floatElement 浮动元素
     */
    public void sendFloatElementToBack(FloatElement floatElement) {

    }

    /**
     * 设置列宽
     *
     * @param columnIndex 第几列
     * @param width       列宽
     */
    public void setColumnWidth(int columnIndex, int width) {

    }

    /**
     * 命名空间
     *
     * @param nameSpace 命名空间
     */
    public void setNameSpace(NameSpace nameSpace) {

    }

    /**
     * 写入属性
     *
     * @param writeAttr 写入属性
     */
    public void setReportWriteAttr(ReportWriteAttr writeAttr) {

    }

    /**
     * 改变行高
     *
     * @param rowIndex 第几行
     * @param height   行高
     */
    public void setRowHeight(int rowIndex, int height) {

    }

    /**
     * 工作簿
     *
     * @param workBook 工作簿
     */
    public void setWorkBook(WorkBook workBook) {

    }

    /**
     * 增加单元格元素
     *
     * @param cellElement 单元格元素
     * @param headExpand  展开
     */
    public void addCellElement(CellElement cellElement, boolean headExpand) {

    }

    /**
     * 遍历迭代器
     *
     * @return Iterator
     */
    public Iterator cellIterator() {
        return null;
    }

    /**
     * 根据坐标返回该位置的单元格
     *
     * @param row    坐标行
     * @param column 列
     * @return 单元格元素
     */
    public CellElement getCellElement(int row, int column) {
        return null;
    }

    /**
     * 模板某一位置的值
     *
     * @param row    坐标行
     * @param column 列
     * @return 值
     */
    public Object getCellValue(int row, int column) {
        return null;
    }

    /**
     * 得到列
     *
     * @param columnIndex 第几列
     * @return 迭代器
     */
    public Iterator getColumn(int columnIndex) {
        return null;
    }

    /**
     * 列数
     *
     * @return 列数
     */
    public int getColumnCount() {
        return 0;
    }

    /**
     * 得到行
     *
     * @param rowIndex 第几行
     * @return 迭代器
     */
    public Iterator getRow(int rowIndex) {
        return null;
    }

    /**
     * 行数
     *
     * @return 行数
     */
    public int getRowCount() {
        return 0;
    }

    /**
     * 插入列
     *
     * @param columnIndex 第几列
     */
    public void insertColumn(int columnIndex) {
    }

    /**
     * 插入行
     *
     * @param rowIndex 第几行
     */
    public void insertRow(int rowIndex) {
    }

    /**
     * 得到覆盖区域的迭代器
     *
     * @param tlr  左上
     * @param tlc  左上
     * @param brr  右下
     * @param brc  右下
     * @return 迭代器
     */
    public Iterator intersect(
            int tlr, int tlc, int brr, int brc) {
        return null;
    }

    /**
     * 合并单元格
     *
     * @param tlr tlr
     * @param tlc tlc
     * @param brr brr
     * @param brc brc
     */
    public void merge(int tlr, int tlc, int brr, int brc) {
    }

    /**
     * 移除所有单元格元素
     */
    public void removeAllCellElements() {

    }

    /**
     * 移除元素
     *
     * @param cellElement 单元格元素
     * @return 移除成功
     */
    public boolean removeCellElement(CellElement cellElement) {
        return false;
    }

    /**
     * 移除单元格元素
     *
     * @param row    坐标行
     * @param column 列
     * @return 单元格对象
     */
    public CellElement removeCellElement(int row, int column) {
        return null;
    }

    /**
     * 删除列
     *
     * @param columnIndex 第几列
     */
    public void removeColumn(int columnIndex) {

    }

    /**
     * 删除行
     *
     * @param rowIndex 第几行
     */
    public void removeRow(int rowIndex) {
    }

    /**
     * 改变某一位置的值
     *
     * @param row    坐标行
     * @param column 列
     * @param value  值
     */
    public void setCellValue(int row, int column, Object value) {
    }

    /**
     * 清空表数据
     */
    public void clearAllTableData() {

    }

    /**
     * 创建报表页面
     *
     * @param parameterMap 参数集合
     * @return 报表模板
     */
    public ReportTemplate execute4Write(Map parameterMap) {
        // Only execute produces a template; the write path gets null.
        return null;
    }

    /**
     * 创建报表的页面遍历器
     *
     * @return 报表页面生成器
     */
    public PageIterator generateReportPageIterator() {
        return null;
    }

    /**
     * 页脚
     *
     * @param scope 第几个
     * @return 页脚
     */
    public ReportHF getFooter(int scope) {
        return null;
    }

    /**
     * 页眉
     *
     * @param scope 指定的计数
     * @return 页眉
     */
    public ReportHF getHeader(int scope) {
        return null;
    }

    /**
     * 报表参数
     *
     * @return 报表参数
     */
    public Parameter[] getParameters() {
        return null;
    }

    /**
     * 导出属性
     *
     * @return 导出属性
     */
    public ReportExportAttr getReportExportAttr() {
        return null;
    }

    /**
     * 报表打印
     *
     * @return 得到分页信息
     */
    public ReportPageAttr getReportPageAttr() {
        return null;
    }

    /**
     * 报表参数
     *
     * @return 参数
     */
    public ReportParameterAttr getReportParameterAttr() {
        // Returns the attr built in the constructor, or whatever setReportParameterAttr last
        // stored.
        return this.rpa;
    }

    /**
     * 报表设置
     *
     * @return 报表设置
     */
    public ReportSettings getReportSettings() {
        return null;
    }

    /**
     * 报表WEB属性
     *
     * @return WEB属性
     */
    public ReportWebAttr getReportWebAttr() {
        return null;
    }

    /**
     * 根据表名获取表数据
     *
     * @param tableName  表名
     * @return 表数据
     */
    public TableData getTableData(String tableName) {
        return null;
    }

    /**
     * 获取表名集合
     *
     * @return 表名集合
     */
    public Iterator getTableDataNameIterator() {
        // Unlike the other getters, this returns an empty non-null iterator, so callers can loop
        // over table-data names directly.
        return new ArrayList().iterator();
    }

    /**
     * 计算器
     *
     * @param parameterMap 参数集合
     * @return 计算器
     */
    public Calculator prepare4Recalculate(Map parameterMap) {
        return null;
    }

    /**
     * 增加表数据
     *
     * @param tableName    表名
     * @param tableData    表数据
     */
    public void putTableData(String tableName,
                             TableData tableData) {
    }

    /**
     * 表数据计算
     *
     * @param calculator 计算器
     */
    public void recalculate(Calculator calculator) {

    }

    /**
     * 移除表数据
     *
     * @param tableName 表名
     */
    public void removeTableData(String tableName) {
    }

    /**
     * 重命名表数据
     *
     * @param tableName    表名
     * @param newTableName 新表名
     * @return 是否成功
     */
    public boolean renameTableData(String tableName,
                                   String newTableName) {
        return false;
    }

    /**
     * 页脚
     *
     * @param scope           scope
     * @param reportFooter reportFooter
     */
    public void setFooter(int scope, ReportHF reportFooter) {
    }

    /**
     * 页眉
     *
     * @param scope           scope
     * @param reportHeader reportHeader
     */
    public void setHeader(int scope, ReportHF reportHeader) {
    }

    /**
     * 导出属性
     *
     * @param reportExportAttr 导出属性
     */
    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
    }

    /**
     * 报表打印
     *
     * @param reportPrintAttr 打印属性
     */
    public void setReportPageAttr(ReportPageAttr reportPrintAttr) {
    }

    /**
     * 报表参数
     *
     * @param reportParameterAttr 属性
     */
    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        // The new attr is stored as given; setParameterUI(this) is not called on it.
        this.rpa = reportParameterAttr;
    }

    /**
     * 报表设置
     *
     * @param settings 设置属性
     */
    public void setReportSettings(ReportSettings settings) {
    }

    /**
     * 报表WEB属性
     *
     * @param attr 设置属性
     */
    public void setReportWebAttr(ReportWebAttr attr) {
    }

    /**
     * 读取XMLable对象
     *
     * @param reader XMLableReader对象
     */
    public void readXML(XMLableReader reader) {
    }

    /**
     * 将XMLable对象写入XMLPrintWriter对象
     *
     * @param writer XMLPrintWriter用来包含XML数据
     */
    public void writeXML(XMLPrintWriter writer) {
    }

}
