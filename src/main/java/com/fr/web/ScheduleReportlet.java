package com.fr.web;

import com.fr.report.ReportTemplate;

/*
 * 根据参数表单界面上给出的参数，到定时任务的保存目录下，
 * 读取相应的报表，并以此输出
 */

public class ScheduleReportlet implements Reportlet {

	/**
	 * 创建report
	 * @param req 请求
	 * @throws ReportletException 执行异常
	 * @return 报表
	 */
	public ReportTemplate createReport(ReportletRequest req) throws ReportletException {
		// Both values are read straight from request parameters. A missing one reaches
		// ScheduleReport as null.
		String taskName = (String) req.getParameter("task");
		String actionName = (String) req.getParameter("action");
		return new ScheduleReport(taskName, actionName);
	}
}
