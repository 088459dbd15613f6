package com.fr.web;

import com.fr.report.ReportTemplate;

/**
 * <p/>
 * 根据请求得到ReportTemplate
 * <p/>
 */
public interface Reportlet {

    /**
     * 创建报表模板。
     * @param req Report request.
     */
    public ReportTemplate createReport(ReportletRequest req) throws ReportletException;
}
