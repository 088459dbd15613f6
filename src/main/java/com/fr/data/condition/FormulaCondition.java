package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;
import com.fr.report.script.core.FormulaUtils;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * A formula that decides; the tested value is $$$ in it. Its result is true as the formulas
 * take it (FormulaUtils.isTrue). A formula that fails to evaluate is false.
 */
public class FormulaCondition implements Condition, Serializable, Cloneable {
    private String formula;

    public FormulaCondition() {
    }

    public FormulaCondition(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean eval(Object value, Calculator calculator) {
        // A null or blank formula is false, never an error.
        if (formula == null || formula.trim().length() == 0) {
            return false;
        }
        // A leading = only marks a formula and is not part of the expression.
        String expression = formula.startsWith("=") ? formula.substring(1) : formula;
        // Binds the tested value as $$$ for the duration of this evaluation.
        CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(ns);
        try {
            return FormulaUtils.isTrue(calculator.eval(expression));
        } catch (UtilEvalError e) {
            // Only evaluation errors become false. Other exceptions propagate once the finally
            // block has run.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        } finally {
            // Removed in finally so that a failing formula never leaves $$$ bound on the shared
            // calculator.
            calculator.removeNameSpace(ns);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            String text = reader.getElementValue();
            if (text != null) {
                this.formula = text;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            writer.startTAG("Formula").textNode(formula).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because the only field is an immutable String.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof FormulaCondition
                && (formula == null ? ((FormulaCondition) obj).formula == null : formula.equals(((FormulaCondition) obj).formula));
    }

    public int hashCode() {
        return formula == null ? 0 : formula.hashCode();
    }

    public String toString() {
        return formula;
    }
}
