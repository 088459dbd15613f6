/*
 * Loads a template from the current environment by the path given at construction, logging any
 * failure and rethrowing it as a ReportletException that carries only the message.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.report.ReportTemplate;

import java.util.logging.Level;

/**
 * 模板
 */
public class TemplateReportlet implements Reportlet {
    private String bookPath;

    public TemplateReportlet(String bookPath) {
        this.bookPath = bookPath;
    }

    public ReportTemplate createReport(ReportletRequest req) throws ReportletException {
        try {
            return FRContext.getCurrentEnv().readTemplate(bookPath);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            throw new ReportletException(e.getMessage());
        }
    }
}
