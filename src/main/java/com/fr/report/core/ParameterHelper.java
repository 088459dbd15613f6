package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.parameter.Parameter;

import java.util.Map;
import java.util.logging.Level;

/**
 * Parameters of queries and templates.
 */
public class ParameterHelper {
    private ParameterHelper() {
    }

    /**
     * Fills the parameter marks of a query template: [?name?] or [?name|default?] becomes the
     * value of the parameter called name, or the default ("" without one) when there is no such
     * parameter or its value is null. Text outside the marks is kept as it is.
     */
    public static String analyze4Templatee(String query, Parameter[] parameters) {
        // Marks are found left to right and never nest. For example "a[?x?]b[?y|0?]" with x set to
        // 1 and no y gives "a1b0".
        if (query == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (true) {
            int start = query.indexOf("[?", pos);
            // The search for "?]" starts after "[?", so the '?' of the opening cannot also close
            // the mark, and "[?]" alone stays open.
            int end = start < 0 ? -1 : query.indexOf("?]", start + 2);
            // An opening with no closing after it is kept as literal text, together with
            // everything that follows it.
            if (start < 0 || end < 0) {
                sb.append(query.substring(pos));
                break;
            }
            sb.append(query.substring(pos, start));
            String mark = query.substring(start + 2, end);
            int bar = mark.indexOf('|');
            // Only the name is trimmed. The default is kept as written, so "[? id | 5?]" looks up
            // "id" and falls back to " 5".
            String name = (bar < 0 ? mark : mark.substring(0, bar)).trim();
            String defaultValue = bar < 0 ? "" : mark.substring(bar + 1);
            Parameter parameter = findParameter(parameters, name);
            // A parameter whose value is null counts as missing and gives the default.
            sb.append(parameter != null && parameter.getValue() != null ? parameter.valueToString() : defaultValue);
            pos = end + 2;
        }
        return sb.toString();
    }

    private static Parameter findParameter(Parameter[] parameters, String name) {
        if (parameters == null) {
            return null;
        }
        for (int i = 0; i < parameters.length; i++) {
            // Null entries are skipped. When two parameters share a name, the first one in the
            // array wins.
            if (parameters[i] != null && name.equals(parameters[i].getName())) {
                return parameters[i];
            }
        }
        return null;
    }

    /**
     * A new array of cloned parameters; null for null.
     */
    public static Parameter[] cloneParameters(Parameter[] parameters) {
        if (parameters == null) {
            return null;
        }
        Parameter[] cloned = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            try {
                cloned[i] = parameters[i] == null ? null : (Parameter) parameters[i].clone();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                // When cloning fails, the same parameter instance ends up in both arrays.
                cloned[i] = parameters[i];
            }
        }
        return cloned;
    }

    /**
     * Adds to tableDatas (name to TableData) the server data set that a cell value refers to,
     * when it is not there yet and the datasource manager knows it.
     */
    public static void collectValueTableData(Object value, Map tableDatas) {
        if (!(value instanceof DSColumn)) {
            return;
        }
        String name = ((DSColumn) value).getDSName();
        // An entry already in the map is never replaced, and a cell without a data set name adds
        // nothing.
        if (name == null || tableDatas.containsKey(name)) {
            return;
        }
        TableData tableData = FRContext.getDatasourceManager().getTableData(name);
        if (tableData != null) {
            tableDatas.put(name, tableData);
        }
    }
}
