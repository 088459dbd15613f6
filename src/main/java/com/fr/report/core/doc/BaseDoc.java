/*
 * Holds a doc and an exporter that walk pages without painting. CustomExporter turns report and
 * workbook export into a page iterator and gives each page a fresh CustomDoc through the page's
 * prepareDoc. CustomDoc has no page or graphics and an empty convert, so nothing is drawn.
 */
package com.fr.report.core.doc;

import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.io.AbstractExporter;

import java.io.OutputStream;

public class BaseDoc {
	private static class CustomDoc extends PaintDoc{
		public CustomDoc(){
			super(null,null,false);
		}
		
		public void convert(){}
	}
	
	private class CustomExporter extends AbstractExporter{

		@Override
		public void export(OutputStream out, Report report)
			throws Exception {
			export(out,report.generateReportPageIterator());
			
		}

		@Override
		public void export(OutputStream out, WorkBook workBook)
			throws Exception {
			export(out,workBook.generateReportPageIterator());
		}

		@Override
		public void export(OutputStream out, PageIterator iterator)
			throws Exception {
			while(iterator.hasNext()){
				ReportPage page = iterator.next();
				Doc doc = new CustomDoc();
				page.prepareDoc(doc);
				doc.convert();
			}
			
		}
		
	};
	
	
	
}
