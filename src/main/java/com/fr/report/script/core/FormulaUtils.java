package com.fr.report.script.core;

import com.fr.report.script.Primitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Value rules of the formula engine: conversions, arithmetic and comparison.
 */
public class FormulaUtils {
    /**
     * Milliseconds in one day. Used to turn day counts into time shifts and back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private FormulaUtils() {
    }

    public static boolean isNull(Object value) {
        // Java null and Primitive.NULL both count as empty.
        return value == null || value == Primitive.NULL;
    }

    /**
     * The number a value stands for (numbers, numeric text, booleans as 1/0); null otherwise.
     */
    public static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof String) {
            // Text is trimmed first, and blank text is no number.
            String text = ((String) value).trim();
            if (text.length() == 0) {
                return null;
            }
            try {
                // Text without '.', 'e' or 'E' parses as a Long, so " 12 " gives 12L. "1.5" gives
                // a Double, and text that does not parse gives null.
                return text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0
                        ? (Number) new Long(text) : (Number) new Double(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static boolean isTrue(Object value) {
        // Errors and empty values are false.
        if (isNull(value) || value == Primitive.ERROR) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        // Only "false", in any case, is false among texts. Any other non-empty text, including
        // "0", is true.
        if (value instanceof String && "false".equalsIgnoreCase((String) value)) {
            return false;
        }
        return value.toString().length() > 0;
    }

    public static String toText(Object value) {
        if (isNull(value)) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // A whole double prints without a fraction, so 3.0 gives "3". From 1e15 upward the
            // plain toString is kept.
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return value.toString();
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte
                || n instanceof BigInteger;
    }

    /**
     * A whole result of whole operands stays whole (Integer, or Long when it does not fit);
     * anything else is a Double.
     */
    private static Number number(double d, boolean integral) {
        // With whole operands, 7.0 gives Integer 7, 3e9 gives Long 3000000000, and 2.5 stays a
        // Double.
        if (integral && d == Math.rint(d) && Math.abs(d) <= Long.MAX_VALUE) {
            if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                return new Integer((int) d);
            }
            return new Long((long) d);
        }
        return new Double(d);
    }

    /**
     * Applies + - * / % ^ or & to two values. Arrays are handled element by element; a null
     * operand counts as 0 (or "" for text); "+" joins text that is not a number. A division by zero
     * or a non-numeric operand gives Primitive.ERROR.
     */
    public static Object arithmetic(String op, Object left, Object right) {
        if (left instanceof FArray || right instanceof FArray) {
            // Two arrays pair up only to the shorter length, so [1,2,3]+[10,20] gives [11,22]. A
            // single value meets every element, so [1,2]*3 gives [2,4].
            int len = left instanceof FArray ? ((FArray) left).length() : ((FArray) right).length();
            if (right instanceof FArray) {
                len = Math.min(len, ((FArray) right).length());
            }
            FArray result = new FArray();
            for (int i = 0; i < len; i++) {
                result.add(arithmetic(op,
                        left instanceof FArray ? ((FArray) left).elementAt(i) : left,
                        right instanceof FArray ? ((FArray) right).elementAt(i) : right));
            }
            return result;
        }
        // & is checked before errors, so an error operand is joined as its text "#ERROR".
        if ("&".equals(op)) {
            return toText(left) + toText(right);
        }
        if (left == Primitive.ERROR || right == Primitive.ERROR) {
            return Primitive.ERROR;
        }
        if (left instanceof Date || right instanceof Date) {
            return dateArithmetic(op, left, right);
        }
        // Empty counts as 0, so an empty value + 5 gives 5.
        Number a = isNull(left) ? new Integer(0) : toNumber(left);
        Number b = isNull(right) ? new Integer(0) : toNumber(right);
        if (a == null || b == null) {
            // + falls back to joining text, so "a" + 1 gives "a1". Other operators give ERROR.
            if ("+".equals(op)) {
                return toText(left) + toText(right);
            }
            return Primitive.ERROR;
        }
        // BigDecimal operands keep + - * exact. Other operators fall through to double arithmetic.
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            Object exact = decimalArithmetic(op, a, b);
            if (exact != null) {
                return exact;
            }
        }
        // Whole only when both operand types are whole, so 2 + 2.0 gives Double 4.0.
        boolean integral = isIntegral(a) && isIntegral(b);
        double x = a.doubleValue();
        double y = b.doubleValue();
        if ("+".equals(op)) {
            return number(x + y, integral);
        } else if ("-".equals(op)) {
            return number(x - y, integral);
        } else if ("*".equals(op)) {
            return number(x * y, integral);
        } else if ("/".equals(op)) {
            // Whole operands stay whole only when the quotient is exact: 6 / 3 gives Integer 2,
            // but 7 / 2 gives 3.5.
            return y == 0 ? (Object) Primitive.ERROR : number(x / y, integral);
        } else if ("%".equals(op)) {
            // The result takes the sign of the left operand, so -7 % 3 gives -1.
            return y == 0 ? (Object) Primitive.ERROR : number(x % y, integral);
        } else if ("^".equals(op)) {
            // A negative exponent gives a Double, so 2 ^ -1 gives 0.5 while 2 ^ 3 gives Integer 8.
            return number(Math.pow(x, y), integral && y >= 0);
        }
        throw new IllegalArgumentException("Unknown operator: " + op);
    }

    private static Object decimalArithmetic(String op, Number a, Number b) {
        // Built from the printed text, so Double 0.1 becomes exactly 0.1.
        BigDecimal x = new BigDecimal(a.toString());
        BigDecimal y = new BigDecimal(b.toString());
        if ("+".equals(op)) {
            return x.add(y);
        } else if ("-".equals(op)) {
            return x.subtract(y);
        } else if ("*".equals(op)) {
            return x.multiply(y);
        }
        // Null tells the caller to use double arithmetic instead.
        return null;
    }

    // date + days, date - days, date - date (days between)
    private static Object dateArithmetic(String op, Object left, Object right) {
        if (left instanceof Date && right instanceof Date && "-".equals(op)) {
            // Gives the days between as a Double with a fraction, so two dates 36 hours apart give
            // 1.5.
            return number((((Date) left).getTime() - ((Date) right).getTime()) / (double) DAY, false);
        }
        Date date = left instanceof Date ? (Date) left : (Date) right;
        Object other = left instanceof Date ? right : left;
        Number days = isNull(other) ? new Integer(0) : toNumber(other);
        // Only date + days, days + date and date - days are allowed. days - date and date * n give
        // ERROR.
        if (days == null || !("+".equals(op) || "-".equals(op) && left instanceof Date)) {
            return Primitive.ERROR;
        }
        // Fractional days shift by the rounded millisecond count, so 0.5 becomes 43200000 ms.
        long shift = Math.round(days.doubleValue() * DAY);
        return new Date(date.getTime() + ("-".equals(op) ? -shift : shift));
    }

    /**
     * Orders two values: a number and a number (or numeric text) by value, dates by time, booleans false before
     * true, anything else by its text. A null value is the empty text.
     */
    public static int compare(Object left, Object right) {
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof Boolean && right instanceof Boolean) {
            // false sorts before true.
            return (((Boolean) left).booleanValue() ? 1 : 0) - (((Boolean) right).booleanValue() ? 1 : 0);
        }
        if (!isNull(left) && !isNull(right)) {
            Number a = toNumber(left);
            Number b = toNumber(right);
            // Numeric order needs at least one operand that is a real Number. Two numeric texts
            // such as "10" and "9" compare as text, so "10" sorts first.
            if (a != null && b != null && (left instanceof Number || right instanceof Number)) {
                return Double.compare(a.doubleValue(), b.doubleValue());
            }
        }
        // Empty becomes "", which sorts before any non-empty text. A number met with non-numeric
        // text is compared by its printed text, so 2.0 compares as "2".
        return toText(left).compareTo(toText(right));
    }

    /**
     * Adds the values to the list, spreading arrays and lists.
     */
    public static void flatten(Object value, List list) {
        if (value instanceof FArray) {
            for (Iterator it = ((FArray) value).iterator(); it.hasNext();) {
                flatten(it.next(), list);
            }
        } else if (value instanceof List) {
            for (Iterator it = ((List) value).iterator(); it.hasNext();) {
                flatten(it.next(), list);
            }
        } else {
            list.add(value);
        }
    }
}
