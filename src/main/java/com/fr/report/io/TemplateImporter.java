package com.fr.report.io;

import com.fr.report.ReportTemplate;
import com.fr.report.io.core.IOHelper;

import java.io.InputStream;

/**
 * Report template importer.
 */
public class TemplateImporter extends AbstractImporter {

	/**
	 * 构造方法.
	 */
	public TemplateImporter() {
		super();
	}

	/**
	 * 按照这里的方式，一股脑先得到一个ReportTemplate.
	 * @param in 输入流
	 * @return 报表模板
	 * @throws Exception 异常
	 */
	public ReportTemplate generate(InputStream in) throws Exception {
		// Parses the whole stream as one template, decoding its text as UTF-8.
		return IOHelper.generateTemplate(in, "UTF-8");
	}

}
