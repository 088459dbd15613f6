package com.fr.web.semantic;

import com.fr.report.ReportTemplate;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;

/**
 * 展示 展示报表
 */
public class ViewReportlet implements Reportlet{

    public ReportTemplate createReport(ReportletRequest request) {
        return SemanticDealWith.createReport((String)request.getParameter("semanticRpt"));
    }

}
