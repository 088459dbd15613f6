package com.fr.report.core.cal;

import com.fr.report.Report;
import com.fr.report.script.Calculator;

import java.util.Map;

/**
 * The executer of a whole sheet (as opposed to the layered one of LayerReport).
 */
public class SE extends SheetExecuter {
    protected Report report;

    public SE(Report report, Map parameterMap) {
        this.report = report;
        this.parameterMap = parameterMap;
        this.calculator = Calculator.createCalculator();
        this.calculator.setCurrentReport(report);
    }

    public Report getReport() {
        return report;
    }
}
