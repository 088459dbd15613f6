/*
 * Resolves a table-data name to a TableData for the report being calculated, and releases the
 * report's table data afterwards. __name2TableData first evaluates a "=" formula with the shared
 * calculator. It then looks the name up in the current report, its workbook and the global
 * datasource manager, in that order, and caches a workbook or global hit in the report. Each newly
 * cached table data gets its parameters filled from parameterMap through __setParameterValues, so
 * parameterMap must be set before a lookup reaches those sources.
 */
package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.data.TableData;
import com.fr.report.Report;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public abstract class SheetExecuter {

    /**
     * Parameter values keyed by parameter name, read by __setParameterValues; a missing key or a
     * null value leaves that parameter unchanged.
     */
    protected Map parameterMap;

    protected Calculator calculator;

    protected TableData __name2TableData(String tableDataName) {

        // a leading "=" marks a formula that yields the table data or its name
        if (tableDataName.startsWith("=")) {
            try {
                // The text after "=" is evaluated. A TableData result is returned directly, a null
                // result yields the empty table data, and any other result is used by its string
                // form as the name. If evaluation fails, the warning is logged and the lookup
                // below goes on with the original string, "=" included.
                Object name = calculator.eval(tableDataName.substring(1));
                if (name == null) {
                    return TableData.EMPTY_TABLEDATA;
                }
                if (name instanceof TableData) {
                    return (TableData) name;
                } else {
                    tableDataName = name.toString();
                }
            } catch (UtilEvalError e) {
                FRContext.getLogger().log(
                        Level.WARNING,
                        "error happens at resovle TableData\nformula expression is " + tableDataName + "\nerror message is "
                                + e.getMessage(), e);
            }
        }

        Report report = calculator.getCurrentReport();
        TableData tableData = report.getTableData(tableDataName);
        // A report-level hit is returned as is, without reapplying parameters; only a workbook or
        // global hit is copied into the report and given parameter values.
        if (tableData == null && report.getWorkBook() != null) {
            tableData = report.getWorkBook().getTableData(tableDataName);
            if (tableData != null) {
                report.putTableData(tableDataName, tableData);
                __setParameterValues(tableData.getParameters());
            }
        }

        if (tableData == null) {
            tableData = FRContext.getDatasourceManager().getTableData(tableDataName);

            // A name found nowhere still has the empty table data cached in the report under that
            // name, like any other global hit, and the miss is logged at INFO level.
            if (tableData == null) {
                tableData = TableData.EMPTY_TABLEDATA;
                FRContext.getLogger().log(Level.INFO,
                        tableDataName + ":" + Inter.getLocText("Utils-Can_not_find_the_corresponding_TableData"));
            }
            report.putTableData(tableDataName, tableData);
            __setParameterValues(tableData.getParameters());
        }
        return tableData;
    }

    protected void __setParameterValues(Parameter[] parameters) {
        // A null array is a no-op, so table data without parameters needs no check by the caller.
        if (parameters == null) {
            return;
        }

        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            Object param = parameterMap.get(parameter.getName());
            if (param != null) {
                parameter.setValue(param);
            }
        }
    }

    protected void releaseTableData(Report report) {

        // collect all names first, then release the table data
    	Iterator notReleaseTableNames = report.getTableDataNameIterator();
    	List notReleaseTableList = new ArrayList();
    	while(notReleaseTableNames.hasNext()) {
    		notReleaseTableList.add(notReleaseTableNames.next());
    	}
    	
        // Names from the report and its workbook go into one list, so a name present in both is
        // visited twice.
        if (report.getWorkBook() != null) {
        	Iterator it = report.getWorkBook().getTableDataNameIterator();
        	while(it.hasNext()){
        		notReleaseTableList.add(it.next());
        	}
        }

        Iterator iter = notReleaseTableList.iterator();
        while (iter.hasNext()) {
            String tbn = (String) iter.next();
            // Each name is resolved in the report first and then in the workbook; any exception
            // from release is logged and the loop moves on to the next name.
            TableData td = report.getTableData(tbn);
            if (td == null && report.getWorkBook() != null) {
                td = report.getWorkBook().getTableData(tbn);
            }
            if (tbn == null) {
                continue;
            } else {
                try {
                    td.release();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }
}
