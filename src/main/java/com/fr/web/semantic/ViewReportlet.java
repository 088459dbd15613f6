package com.fr.web.semantic;

import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;

/**
 * 展示 展示报表
 */
public class ViewReportlet implements Reportlet{

    /**
     * Builds the report straight from wizard XML in the request, without reading or storing
     * fr_semantic.
     */
    public ReportTemplate createReport(ReportletRequest request) {
        try {
            // A missing parameter is appended as the text "null". That fails to parse and falls
            // back to the empty report below.
            return SemanticDealWith.createReport((String)request.getParameter("semanticRpt"));
        } catch (RuntimeException e) {
            // a wizard that cannot be read shows an empty report
            return new WorkBook(new WorkSheet());
        }
    }

}
