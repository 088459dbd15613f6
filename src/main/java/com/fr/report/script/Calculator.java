package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.file.FunctionManager;
import com.fr.report.Report;
import com.fr.report.script.core.parser.Ambiguity;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Entry of the formula engine: holds the current report and cell, the chain of name spaces,
 * variables set by the caller and an attribute map for the evaluator, and evaluates formula
 * strings against them.
 */
public class Calculator {
    private final boolean staticCalculator;
    /** Name spaces in push order; the last pushed is asked first. */
    private List nameSpaceList = new ArrayList();
    private Map variableMap = new HashMap();
    private Map attributeMap = new HashMap();
    private Report currentReport;
    private ColumnRow currentColumnRow;

    private Calculator(boolean staticCalculator) {
        this.staticCalculator = staticCalculator;
    }

    /**
     * A fresh calculator for evaluation inside report execution.
     */
    public static Calculator createCalculator() {
        return new Calculator(false);
    }

    /**
     * A fresh calculator for one-off evaluation outside report execution (web requests, trees).
     */
    public static Calculator createStaticCalculator() {
        return new Calculator(true);
    }

    public boolean isStaticCalculator() {
        return staticCalculator;
    }

    public Report getCurrentReport() {
        return currentReport;
    }

    public void setCurrentReport(Report currentReport) {
        this.currentReport = currentReport;
    }

    public ColumnRow getCurrentColumnRow() {
        return currentColumnRow;
    }

    public void setCurrentColumnRow(ColumnRow currentColumnRow) {
        this.currentColumnRow = currentColumnRow;
    }

    public void pushNameSpace(NameSpace nameSpace) {
        if (nameSpace != null) {
            nameSpaceList.add(nameSpace);
        }
    }

    /**
     * Removes the last push of this name space; false when it is not in the chain.
     */
    public boolean removeNameSpace(NameSpace nameSpace) {
        int index = nameSpaceList.lastIndexOf(nameSpace);
        if (index < 0) {
            return false;
        }
        nameSpaceList.remove(index);
        return true;
    }

    /**
     * Binds a variable by name; it is found before any name space.
     */
    public void set(String name, Object value) {
        variableMap.put(name, value);
    }

    public Object get(String name) {
        return variableMap.get(name);
    }

    public void setAttribute(Object key, Object value) {
        attributeMap.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributeMap.get(key);
    }

    public Object removeAttribute(Object key) {
        return attributeMap.remove(key);
    }

    /**
     * Looks a variable up: bound variables, then the name spaces from the last pushed to the
     * first, then the current report's name space. Null when no one knows it.
     */
    public Object resolveVariable(Object var) {
        if (var instanceof String || var instanceof Ambiguity) {
            String name = var.toString();
            if (variableMap.containsKey(name)) {
                return variableMap.get(name);
            }
        }
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object value = ((NameSpace) nameSpaceList.get(i)).getVariable(var, this);
            if (value != null) {
                return value;
            }
        }
        if (currentReport != null && currentReport.getNameSpace() != null) {
            return currentReport.getNameSpace().getVariable(var, this);
        }
        return null;
    }

    /**
     * Looks a function up in the name spaces (last pushed first), the current report's name space
     * and then the user functions of the FunctionManager (name compared ignoring case).
     */
    public Function resolveMethod(Object name) {
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Function function = ((NameSpace) nameSpaceList.get(i)).getMethod(name, this);
            if (function != null) {
                return function;
            }
        }
        if (currentReport != null && currentReport.getNameSpace() != null) {
            Function function = currentReport.getNameSpace().getMethod(name, this);
            if (function != null) {
                return function;
            }
        }
        FunctionManager manager = FRContext.getFunctionManager();
        if (manager != null && name != null) {
            for (int i = 0, len = manager.getFunctionDefCount(); i < len; i++) {
                FunctionDef def = manager.getFunctionDef(i);
                if (def != null && name.toString().equalsIgnoreCase(def.getName())) {
                    try {
                        return (Function) Class.forName(def.getClassName()).newInstance();
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Evaluates a formula (without its leading "=").
     */
    public Object eval(String expression) throws UtilEvalError {
        throw new UnsupportedOperationException("Calculator.eval");
    }

    /**
     * Fills a text template: each ${expression} is replaced by its value. A plain name is looked
     * up as a variable, anything else is evaluated. "${" without a closing "}" stays as it is.
     */
    public String renderTpl(String tpl) throws UtilEvalError {
        if (tpl == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (true) {
            int start = tpl.indexOf("${", pos);
            int end = start < 0 ? -1 : tpl.indexOf('}', start + 2);
            if (start < 0 || end < 0) {
                sb.append(tpl.substring(pos));
                break;
            }
            sb.append(tpl.substring(pos, start));
            String expression = tpl.substring(start + 2, end).trim();
            Object value = isName(expression) ? resolveVariable(expression) : eval(expression);
            if (value != null && value != Primitive.NULL) {
                sb.append(value);
            }
            pos = end + 1;
        }
        return sb.toString();
    }

    private static boolean isName(String text) {
        if (text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$') || (i == 0 && Character.isDigit(c))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops name spaces, variables, attributes and the current report and cell.
     */
    public void release() {
        nameSpaceList.clear();
        variableMap.clear();
        attributeMap.clear();
        currentReport = null;
        currentColumnRow = null;
    }
}
