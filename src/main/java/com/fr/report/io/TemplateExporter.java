/*
 * Writes a workbook or a single report as template XML to a stream. Both public methods wrap their
 * argument in an RXML adapter and pass it to the private static export, which checks for null,
 * opens the root tag, lets the adapter write the body, then writes a StyleList from the current
 * thread's SynchronizedStyleList and closes both tags. The two adapters differ only in the root
 * tag name; the report one also records the report's concrete class. Body and style output must
 * run on the same thread, because the style list is looked up by the calling thread.
 */
package com.fr.report.io;

import com.fr.base.Style;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Report template exporter.
 */
@SuppressWarnings("all")
public class TemplateExporter extends AbstractExporter {
	public TemplateExporter() {
		super();
	}

	/**
	 * 导出工作簿.
	 * @param out 输出流
	 * @param wbk 工作簿
	 * @throws Exception 异常
	 */
	public void export(OutputStream out, WorkBook wbk) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.writeTo(out);
		export(new WorkBookRXML(wbk), out);
		bos.flush();
		bos.close();

	}

	/**
	 * 导出去的东西是一个报表.
	 *
	 * @param out 输出流
	 * @param rpt 报表
	 * @throws Exception 异常
	 */
	public void export(OutputStream out, Report rpt) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.writeTo(out);
		export(new ReportRXML(rpt), out);
		bos.flush();
		bos.close();
	}
	
	
	/**
	 * 真正写入写入文件
	 * @param rxml RXML
	 * @param out 输出流
	 * @throws Exception 异常
	 */
	private static void export(RXML rxml, OutputStream out) throws Exception{
			// Fails before anything is written to out, so a null workbook or report produces no
			// partial XML.
			rxml.nullPointException();
	    	XMLPrintWriter writer = XMLPrintWriter.create(out);
	    	// The list is fetched before the body is written but read only after mainContent, so
	    	// its count includes whatever this thread added to it while the body was written.
	    	SynchronizedStyleList styleList = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
	    	
	    	rxml.openTag(writer);

			rxml.mainContent(writer);

	    	writer.startTAG("StyleList");
	        	int size = styleList.getStyleCount();
	        	for (int i = 0; i < size; i++) {
	            		Style style = styleList.getStyle(i);
	            		// Empty slots in the list are skipped rather than written as empty style
	            		// entries.
	            		if (style != null)
	                		ReportXMLUtils.writeStyle(writer, style);
	        	}
	    	writer.end();
	    	// The first end closes StyleList; this one closes the WorkBook or Report tag opened by
	    	// openTag.
	    	writer.end();

	    	writer.flush();
	    	writer.close();

	    	// Drops this thread's style list once the document is complete.
	    	SynchronizedStyleList.removeSynchronizedCellStyleList(Thread.currentThread());
	}
	
	/**
	 * WorkBookRXML
	 */
	private static class WorkBookRXML implements RXML{
		  private WorkBook wbk;
		   WorkBookRXML(WorkBook wbk){
			 this.wbk = wbk;  
		   }
		  
		   /**
		    * 不能为空
		    */
		   public void nullPointException() throws NullPointerException{
			  if (wbk == null) {
			      	throw new NullPointerException("WorkBook cannot be null");
			    }
		   }
		   
		   /**
		    * 打开标签
		    * @param writer 写出器
		    */
		   public void openTag(XMLPrintWriter writer){
			   writer.startTAG("WorkBook");
		   }
		   
		   /**
		    * 主要内容
		    * @param writer 写出器
		    */
		   public void mainContent(XMLPrintWriter writer){
		   	  wbk.writeXML(writer);
		   }
		   
		}
	
	/**
	 * ReportRXML
	 */
	private static class ReportRXML implements RXML{
		  private Report rpt;
		   ReportRXML(Report rpt){
			 this.rpt = rpt;  
		   }
		  
		   /**
		    * 不能为空
		    */
		   public void nullPointException() throws NullPointerException{
			  if (rpt == null) {
			      	throw new NullPointerException("Report cannot be null");
			    }
		   }
		   
		   /**
		    * 打开标签
		    * @param writer 写出器
		    */
		   public void openTag(XMLPrintWriter writer){
			   // The concrete class name is stored as an attribute alongside the Report tag.
			   writer.startTAG("Report").attr("class", rpt.getClass().getName());
		   }
		   
		   /**
		    * 主要内容
		    * @param writer 写出器
		    */
		   public void mainContent(XMLPrintWriter writer){
		   	  rpt.writeXML(writer);
		   }
		   
		}
	
    /**
     * 两个写出操作同一的接口RXML
     */
    private interface RXML{
    	 /**
		 * 不能为空
		 */
    	 void nullPointException();
		   
		   /**
		    * 打开标签
		    * @param writer 写出器
		    */
		  void openTag(XMLPrintWriter writer);
		   
		   /**
		    * 主要内容
		    * @param writer 写出器
		    */
		  void mainContent(XMLPrintWriter writer);
    }
}
