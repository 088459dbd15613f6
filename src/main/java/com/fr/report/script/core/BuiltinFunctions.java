package com.fr.report.script.core;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The functions every formula can call; names are compared ignoring case. Arrays and ranges
 * given as arguments are spread.
 */
public class BuiltinFunctions {
    /**
     * Each id is the index of its name in the array below, so both lists must stay in the same
     * order.
     */
    private static final int SUM = 0, COUNT = 1, AVERAGE = 2, MAX = 3, MIN = 4, IF = 5, LEN = 6,
            TODAY = 7, ROW = 8, COL = 9;
    private static final Map FUNCTIONS = new HashMap();

    static {
        String[] names = {"SUM", "COUNT", "AVERAGE", "MAX", "MIN", "IF", "LEN", "TODAY", "ROW", "COL"};
        for (int i = 0; i < names.length; i++) {
            FUNCTIONS.put(names[i], new Builtin(i));
        }
    }

    private BuiltinFunctions() {
    }

    /**
     * The built-in function of that name, or null.
     */
    public static Function get(Object name) {
        // Names are stored in upper case, so sum and Sum both find SUM. An unknown name gives
        // null.
        return name == null ? null : (Function) FUNCTIONS.get(name.toString().toUpperCase());
    }

    private static List flatten(Object[] args) {
        List list = new ArrayList();
        // Arrays and lists nested at any depth are spread into one flat list.
        for (int i = 0; i < args.length; i++) {
            FormulaUtils.flatten(args[i], list);
        }
        return list;
    }

    private static class Builtin implements Function {
        private final int id;

        Builtin(int id) {
            this.id = id;
        }

        public Object run(Object[] args, Calculator calculator) {
            switch (id) {
                case SUM:
                case AVERAGE: {
                    // Starting from Integer 0 keeps a sum of whole numbers whole. SUM with no
                    // numbers gives 0.
                    Object sum = new Integer(0);
                    int count = 0;
                    List values = flatten(args);
                    for (int i = 0; i < values.size(); i++) {
                        Object value = values.get(i);
                        // An error anywhere among the arguments makes the whole result an error.
                        if (value == Primitive.ERROR) {
                            return Primitive.ERROR;
                        }
                        // Empty values and text that is not a number are skipped and not counted.
                        Number number = FormulaUtils.isNull(value) ? null : FormulaUtils.toNumber(value);
                        if (number != null) {
                            sum = FormulaUtils.arithmetic("+", sum, number);
                            count++;
                        }
                    }
                    if (id == SUM) {
                        return sum;
                    }
                    // AVERAGE with no numbers is an error. For example, 1, "2" and an empty value
                    // give 3 / 2 = 1.5.
                    return count == 0 ? (Object) Primitive.ERROR : new Double(((Number) sum).doubleValue() / count);
                }
                case COUNT: {
                    int count = 0;
                    List values = flatten(args);
                    for (int i = 0; i < values.size(); i++) {
                        if (!FormulaUtils.isNull(values.get(i))) {
                            count++;
                        }
                    }
                    return new Integer(count);
                }
                case MAX:
                case MIN: {
                    Object best = null;
                    List values = flatten(args);
                    for (int i = 0; i < values.size(); i++) {
                        Object value = values.get(i);
                        // Dates are kept as they are. Other values become numbers, and values that
                        // are not numbers are skipped.
                        if (!(value instanceof Date)) {
                            value = FormulaUtils.isNull(value) ? null : FormulaUtils.toNumber(value);
                        }
                        if (value != null && (best == null
                                || (id == MAX ? 1 : -1) * FormulaUtils.compare(value, best) > 0)) {
                            best = value;
                        }
                    }
                    // If no usable value is found the result is 0, not an error.
                    return best == null ? new Integer(0) : best;
                }
                case IF:
                    // reached only with a wrong number of arguments
                    throw new IllegalArgumentException("IF takes 2 or 3 arguments");
                case LEN:
                    if (args.length != 1) {
                        throw new IllegalArgumentException("LEN takes 1 argument");
                    }
                    // Counts the text as toText prints it, so LEN(2.0) counts "2" and gives 1, and
                    // an empty value gives 0.
                    return new Integer(FormulaUtils.toText(args[0]).length());
                case TODAY: {
                    // Midnight of today in the default time zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    return calendar.getTime();
                }
                default: {
                    // ROW() and COL(): 1-based position of the cell being calculated
                    ColumnRow current = calculator.getCurrentColumnRow();
                    if (current == null) {
                        // Thrown as a RuntimeException, so Call reports it as an error in ROW or
                        // COL.
                        throw new IllegalStateException("No current cell");
                    }
                    return new Integer((id == ROW ? current.getRow() : current.getColumn()) + 1);
                }
            }
        }
    }
}
