/*
 * Writes a report or workbook as a template in which each collected data source becomes embedded
 * table data and each non-custom cell dictionary becomes a custom one. Each export clones its
 * argument, converts the clone and hands it to TemplateExporter, so the conversion steps run on
 * the clone rather than on the caller's object. A conversion first gathers the named table data
 * into a map. It then lets convertCellElement add the sources that cell values refer to and swap
 * dictionaries. Finally it writes every map entry back through EmbeddedTableData.embedify.
 */
package com.fr.report.io.core;

import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.ParameterHelper;
import com.fr.report.io.AbstractExporter;
import com.fr.report.io.TemplateExporter;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Exporter writing a template whose table data and dictionaries are embedded.
 * 
 */
public class EmbeddedTableDataExporter extends AbstractExporter {
	
	/**
	 * constructor
	 */
	public EmbeddedTableDataExporter(){
	}
	
	/**
	 * 导出到一个文件中
	 * @param out	输出流
	 * @param report	导出的report对象
	 * @throws Exception 生成过程中发生的错误
	 */
	public void export(OutputStream out, Report report) throws Exception {
		// The convert methods call putTableData and setDictionary, so working on the clone keeps
		// those changes off the report passed in.
		Report cloneReport = (Report)report.clone();//不能改原来的,不然这报表就废了
		convertReportWithoutBook(cloneReport);
		new TemplateExporter().export(out, cloneReport);
	}
	
	/**
	 * 导出到一个文件中
	 * @param out	输出流
	 * @param book	导出的workbook对象
	 * @throws Exception 生成过程中发生的错误
	 */
	public void export(OutputStream out, WorkBook book) throws Exception {
		WorkBook cloneBook = (WorkBook)book.clone();//不能改原来的,不然这工作簿就废了
		convertWorkBook(cloneBook);
		
		new TemplateExporter().export(out, cloneBook);
	}
	
	/*
	 * 处理workBook对象
	 */
	private void convertWorkBook(WorkBook book) throws Exception{
				
		Map<String, TableData> table_Datas = new HashMap<String, TableData>();
		Iterator<?> it = book.getTableDataNameIterator();
		String key;
		// Seeds the map with every table data name the workbook declares; the cell pass below can
		// add more entries to the same map.
		while(it.hasNext()){//收集所有数据源
			key = (String)it.next();
			table_Datas.put(key, book.getTableData(key));
		}
		
		Report report;
		int size = book.getReportCount();
		for(int i= 0; i<size; i++){//内嵌所有单元格里面引用的数据源
			report = book.getReport(i);
			convertCellElement(report, table_Datas);
		}
		
		// Runs only after all sheets are processed, so sources added to the map by the cell pass
		// are embedified and stored as well.
		for (Map.Entry<String, TableData> table_Data : table_Datas.entrySet()) {//每个数据源都换成内置数据集
			book.putTableData(table_Data.getKey(), EmbeddedTableData.embedify(table_Data.getValue()));
		}
	}
	
	/*
	 * 处理report对象
	 */
	private void convertReportWithoutBook(Report report) throws Exception{
		// report.getWorkBook()可能为null,要进行非null判断.
		Map<String, TableData> table_Datas = new HashMap<String, TableData>(); // key是name,value是TableData
		Iterator<?> it = report.getTableDataNameIterator();
		String key;
		while(it.hasNext()){//收集所有数据源
			key = (String)it.next();
			// Names come from the report's own iterator, but when the report belongs to a workbook
			// the table data itself is fetched from that workbook.
			table_Datas.put(key,report.getWorkBook() == null ? 
					report.getTableData(key) : report.getWorkBook().getTableData(key));
		}
		
		convertCellElement(report, table_Datas);
		
		// Entries found in cell values during convertCellElement are written into the report here
		// along with the declared ones.
		for (Map.Entry<String, TableData> table_Data : table_Datas.entrySet()) {//每个数据源都换成内置数据集
		    report.putTableData(table_Data.getKey(),EmbeddedTableData.embedify(table_Data.getValue()));
		}
	}
	
	
	/**
	 * 收集单元格引用的数据源,并将单元格的词典转为自定义词典
	 *
	 */
	private void convertCellElement(Report report, Map table_Datas) {
		Iterator<?> it = report.cellIterator(); 
		CellElement cellElement;
		while (it.hasNext()) {
			cellElement = (CellElement)it.next();
			// Adds the table data referenced by this cell's value to the shared map that the
			// caller later embedifies.
			ParameterHelper.collectValueTableData(cellElement.getValue(), table_Datas);
		    	
		    // 将词典转为自定义词典
		    Dictionary dictionary = CellUtils.getDictionary(cellElement);
			    
		    /*
		     * 词典如果不是自定义的话,将它转为自定义字典
		     */
		    if(dictionary != null && 
		       (dictionary instanceof CustomDictionary) == false){
		        // Only a present dictionary that is not already a CustomDictionary is replaced;
		        // null dictionaries and custom ones stay untouched.
		        dictionary = CustomDictionary.customify(dictionary);
		    	CellUtils.setDictionary(cellElement, dictionary);
		    }
		}
	}
}
