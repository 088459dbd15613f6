package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.logging.Level;

/**
 * Runs formulas of cells.
 */
public class ScriptUtils {
    private ScriptUtils() {
    }

    /**
     * Evaluates the formula (its leading "=" dropped), stores the result in it and returns the
     * result. When evaluation fails the error is logged and the formula itself is returned.
     */
    public static Object executeFormula(Calculator calculator, Formula formula) {
        // The formula is changed in place, so callers that must keep a formula untouched pass a
        // clone.
        String content = formula.getContent();
        // With no content, nothing is evaluated and the stored result is left as it was.
        if (content == null) {
            return formula;
        }
        // Only one leading "=" is dropped, so "==1" evaluates "=1".
        if (content.startsWith("=")) {
            content = content.substring(1);
        }
        try {
            Object result = calculator.eval(content);
            formula.setResult(result);
            return result;
        } catch (UtilEvalError e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            // Callers get the Formula object itself and not a value, and the stored result is not
            // updated.
            return formula;
        }
    }
}
