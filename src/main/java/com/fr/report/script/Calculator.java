package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.file.FunctionManager;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DeathCycleException;
import com.fr.report.script.core.BuiltinFunctions;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.Ambiguity;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.FormulaParser;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
    /** Formula cells of the current report being evaluated, to find cycles. */
    private Set evaluatingCells = new HashSet();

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
        // lastIndexOf with equals: a name space pushed twice loses only its latest push.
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
        // A value bound here, even null, hides the same name in every name space.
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
     * first, then the current report's name space; a cell reference (ColumnRowRange) that none of
     * them knows is read from the current report's cells. Null when no one knows it.
     */
    public Object resolveVariable(Object var) {
        // Only names (String or Ambiguity) are checked against the bound variables; cell
        // references skip the map.
        if (var instanceof String || var instanceof Ambiguity) {
            String name = var.toString();
            // containsKey rather than get: a name bound to null still stops the lookup and returns
            // null.
            if (variableMap.containsKey(name)) {
                return variableMap.get(name);
            }
        }
        for (int i = nameSpaceList.size() - 1; i >= 0; i--) {
            Object value = ((NameSpace) nameSpaceList.get(i)).getVariable(var, this);
            // A name space answers "unknown" with null, so null can never be returned from a name
            // space to end the search.
            if (value != null) {
                return value;
            }
        }
        if (currentReport != null && currentReport.getNameSpace() != null) {
            Object value = currentReport.getNameSpace().getVariable(var, this);
            if (value != null) {
                return value;
            }
        }
        // Cells are read only when no name space answered the reference.
        if (var instanceof ColumnRowRange && currentReport != null) {
            return resolveCells((ColumnRowRange) var);
        }
        return null;
    }

    /**
     * Values of the current report's cells in the range; a formula cell is evaluated (a cell met
     * again while its own formula is evaluated raises DeathCycleException). Empty cells are
     * skipped: no value gives Primitive.NULL, one value is returned alone, more an FArray.
     */
    private Object resolveCells(ColumnRowRange range) {
        ColumnRow from = range.getFrom();
        ColumnRow to = range.getTo() == null ? from : range.getTo();
        // A single-cell reference to a position covered by a merge gets the merged cell's value.
        boolean single = from.equals(to);
        List values = new ArrayList();
        // Rows outer, columns inner, so values come in row order. A 2x2 range gives (c1, r1), (c2,
        // r1), (c1, r2), (c2, r2).
        for (int row = Math.min(from.row, to.row); row <= Math.max(from.row, to.row); row++) {
            for (int column = Math.min(from.column, to.column); column <= Math.max(from.column, to.column); column++) {
                CellElement cell = currentReport.getCellElement(column, row);
                // a merged cell counts once, at its own corner
                if (cell == null || !single && (cell.getColumn() != column || cell.getRow() != row)) {
                    continue;
                }
                Object value = cell.getValue();
                if (value instanceof Formula) {
                    value = evalCellFormula(cell, (Formula) value);
                }
                // Null and Primitive.NULL are skipped; Primitive.ERROR is kept as a value.
                if (value != null && value != Primitive.NULL) {
                    values.add(value);
                }
            }
        }
        if (values.isEmpty()) {
            return Primitive.NULL;
        }
        // One value is returned unwrapped, not as a one-element FArray.
        return values.size() == 1 ? values.get(0) : new FArray(values);
    }

    private Object evalCellFormula(CellElement cell, Formula formula) {
        // Keyed by the cell's own corner, so a merged cell reached from any covered position
        // counts as the same cell.
        ColumnRow key = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
        // add returns false when this cell's formula is already being evaluated further up, which
        // means the formula refers back to itself.
        if (!evaluatingCells.add(key)) {
            throw new DeathCycleException("Death cycle exists in formula of cell " + key);
        }
        ColumnRow oldColumnRow = currentColumnRow;
        // The current cell becomes the formula's own cell while it runs; finally restores it even
        // on failure.
        currentColumnRow = key;
        try {
            String content = formula.getContent();
            // The leading "=" is stripped because eval expects the formula without it.
            Object result = eval(content != null && content.startsWith("=") ? content.substring(1) : content);
            // The result is stored on the formula as well as returned.
            formula.setResult(result);
            return result;
        } catch (UtilEvalError e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            // An evaluation error becomes the value Primitive.ERROR instead of ending the lookup.
            return Primitive.ERROR;
        } finally {
            currentColumnRow = oldColumnRow;
            // Removed in finally so a cell whose formula failed can be evaluated again later
            // without a false cycle.
            evaluatingCells.remove(key);
        }
    }

    /**
     * Looks a function up in the name spaces (last pushed first), the current report's name space,
     * the user functions of the FunctionManager and then the built-in functions (names compared
     * ignoring case).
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
                // User function names are matched ignoring case; the first match whose class loads
                // wins.
                if (def != null && name.toString().equalsIgnoreCase(def.getName())) {
                    try {
                        // A new instance is made on every lookup. A class that cannot be loaded or
                        // created is logged, and the search goes on.
                        return (Function) Class.forName(def.getClassName()).newInstance();
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
        }
        return BuiltinFunctions.get(name);
    }

    /**
     * Evaluates a formula (without its leading "="). A syntax error, an unknown name or function
     * raises UtilEvalError.
     */
    public Object eval(String expression) throws UtilEvalError {
        return FormulaParser.parse(expression).eval(this);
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
            // The first "}" after "${" closes the expression.
            int end = start < 0 ? -1 : tpl.indexOf('}', start + 2);
            if (start < 0 || end < 0) {
                // The rest of the text is copied as is, including an unclosed "${".
                sb.append(tpl.substring(pos));
                break;
            }
            sb.append(tpl.substring(pos, start));
            String expression = tpl.substring(start + 2, end).trim();
            // A plain name that is not bound renders as nothing, while any other expression goes
            // to eval and may raise UtilEvalError. With a bound to 5, "x=${a}" gives "x=5".
            Object value = isName(expression) ? resolveVariable(expression) : eval(expression);
            // Null and Primitive.NULL render as nothing.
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
            // A name is letters, digits, "_" and "$" and does not start with a digit. So text such
            // as A1 is looked up as a plain name, not parsed as a cell reference.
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
        // Everything but the static flag is cleared, so the same calculator can be used again from
        // scratch.
        nameSpaceList.clear();
        variableMap.clear();
        attributeMap.clear();
        currentReport = null;
        currentColumnRow = null;
        evaluatingCells.clear();
    }
}
