package com.fr.base.dav;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.data.TableData;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.ReportTemplate;
import com.fr.report.parameter.Parameter;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * WebDAVServer WebapplicationContext 接口，用于抽象出对文件的操作，从而能支持远程的web report server
 * 
 * 
 */
public interface Env extends XMLReadable, XMLWriter, Cloneable {
	public String getPath();

	public boolean isTemplateExist(String fileName) throws Exception;

	/**
	 * 根据名字读出报表模版，fileName写上文件名字
	 * 
	 * @param fileName
	 * @return
	 * @throws Exception 
	 */
	public ReportTemplate readTemplate(String fileName) throws Exception;

	public boolean writeTemplate(ReportTemplate tpl, String fileName)
			throws Exception;

	/**
	 * 返回文件的inputstream
	 * 
	 * @param fileName
	 * @return
	 * @throws Exception 
	 */
	public InputStream readResource(String fileName) throws Exception;

	public boolean writeResource(XMLFileManager xmlFileManager, String fileName)
			throws Exception;

	/**
	 * 创建目录
	 * @param path
	 * @throws Exception 
	 * @return true if successful, otherwise false
	 */
	public boolean createFolder(String path) throws Exception;
	
	/**
	 * 创建文件
	 * @param path
	 * @return true if successful, otherwise false
	 * @throws Exception 
	 */
	public boolean createFile(String path) throws Exception;

	/**
	 * 列出路径下所有文件。如果是服务器，可以将服务器上的文件返回
	 * 
	 * @param path
	 * @return 文件列表
	 * @throws Exception 
	 *             注意不递归地列出子目录
	 */
	public FileNode[] listFile(String path) throws Exception;
	
	public boolean fileExists(String path) throws Exception;
	
	public InputStream fileInputStream(String fileName) throws Exception;

	/**
	 * 测试数据库连接是否可用
	 * 
	 * @param dbcp
	 * @return
	 * @throws Exception 
	 */
	public boolean testConnection(DatabaseConnection dbcp) throws Exception;

	/**
	 * 给SQL语句生成后的新列重新取列名
	 * 
	 * @return
	 * @throws Exception 
	 */
	public List getTableColumnNames(TableData td) throws Exception;

	/**
	 * 给列重新取名
	 * 
	 * @param tabledata
	 * @throws Exception 
	 */
	public void setTableColumnNames(TableData tabledata) throws Exception;

	/**
	 * 根据数据库连接测试输入的url和password的正确性，并取出该连接下得所有表名。不是table的存储的过程
	 * 
	 * @param dc
	 * @return
	 * @throws Exception 
	 */
	public String[] getTableSchema(DatabaseConnection dc) throws Exception;

	/**
	 * 根据指定的表名（存储过程）从DatabaseConnection中取得，返回为TableProcedure数组
	 * 
	 * @param dc
	 * @param tablename
	 * @return
	 * @throws Exception 
	 */
	public TableProcedure[] getSQLTablesProcedure(DatabaseConnection dc,
			String tablename) throws Exception;

	/**
	 * 取存储过程名，字段名及数据类型
	 * 
	 * @param dc
	 * @param tableName
	 * @param procedureName
	 * @return
	 * @throws Exception 
	 */
	public TableProcedure[] getTableProcedure(DatabaseConnection dc,
			String tableName, String procedureName) throws Exception;

	/**
	 * 取得数据集定义时所需要的参数
	 * 
	 * @return
	 * @throws Exception 
	 */
	public Parameter[] getTableDataParameters(TableData tableData) throws Exception;

	/**
	 * 在WebReport中，如果是远程的数据集，就得在远程机上计算，本地只需要给一个Interface的外
	 * 
	 * @param tableData
	 * @param parameterMap
	 * @param rowLimit
	 * @return
	 * @throws Exception 
	 */
	public TableData previewTableData(TableData tableData, Map parameterMap, int rowLimit) throws Exception;

	/**
	 * 取得报表执行时需要的参数
	 * 
	 * @return
	 * @throws Exception 
	 */
	public Parameter[] getTemplateParameters(ReportTemplate rt) throws Exception;

	/**
	 * 执行报表，返回执行后的结果报表
	 * 
	 * @param tpl
	 * @return
	 * @throws Exception 
	 */
	public ReportTemplate executeTemplate(ReportTemplate tpl, Map parameterMap) throws Exception;


}
