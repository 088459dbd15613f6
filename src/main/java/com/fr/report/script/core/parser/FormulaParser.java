package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.core.DeathCycleException;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FormulaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a formula's text into a tree that a Calculator evaluates.
 * Precedence, from the loosest: || ; && ; = == <> != < > <= >= ; & ; + - ; * / % ; unary - + ! ;
 * ^ (right to left). Names: A1 (cell, or a variable of that name), A1:B3 (range), $name
 * (parameter), $$$ (current value), NAME(...) (function), [a, b] (array), true/false.
 */
public class FormulaParser {
    private final String text;
    /**
     * Index of the next character to read. The current token starts at tokenStart.
     */
    private int pos;
    // current token
    private int type;
    private String token;
    private int tokenStart;

    private static final int EOF = 0, NUMBER = 1, STRING = 2, NAME = 3, OP = 4;

    private FormulaParser(String text) {
        this.text = text;
    }

    /**
     * The tree of the formula; a syntax error raises UtilEvalError.
     */
    public static Node parse(String text) throws UtilEvalError {
        // Blank text is refused before lexing, so a parsed tree is never empty.
        if (text == null || text.trim().length() == 0) {
            throw new UtilEvalError("Empty formula");
        }
        FormulaParser parser = new FormulaParser(text);
        // Loads the first token. Each parse method expects the current token on entry and leaves
        // the token after what it consumed.
        parser.next();
        Node node = parser.parseOr();
        // Tokens left over after a whole expression, as in "1 2", are a syntax error.
        if (parser.type != EOF) {
            throw parser.error("Unexpected '" + parser.token + "'");
        }
        return node;
    }

    // ------------------------------------------------------------------ lexer

    private UtilEvalError error(String message) {
        // tokenStart is the 0-based offset of the token the error is about.
        return new UtilEvalError(message + " at " + tokenStart + " in: " + text);
    }

    private static boolean isNameChar(char c) {
        // '$' counts as a name character, so $name, $A$1 and $$$ each lex as one name.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private void next() throws UtilEvalError {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        tokenStart = pos;
        if (pos >= text.length()) {
            type = EOF;
            token = "end";
            return;
        }
        char c = text.charAt(pos);
        // A '.' followed by a digit starts a number, as in ".5". A lone '.' is an unexpected
        // character.
        if (Character.isDigit(c) || c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
            // Dots are taken as they come, so "1.2.3" lexes as one token and is rejected in
            // parsePrimary.
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            // An exponent is taken only if digits follow, as in "2e5" or "2E-3". In "2ex" the
            // number ends at "2".
            if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                int p = pos + 1;
                if (p < text.length() && (text.charAt(p) == '+' || text.charAt(p) == '-')) {
                    p++;
                }
                if (p < text.length() && Character.isDigit(text.charAt(p))) {
                    pos = p;
                    while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                        pos++;
                    }
                }
            }
            type = NUMBER;
            token = text.substring(tokenStart, pos);
        } else if (c == '"' || c == '\'') {
            StringBuffer sb = new StringBuffer();
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    throw error("Unclosed string");
                }
                char ch = text.charAt(pos++);
                if (ch == c) {
                    // a doubled quote stands for itself
                    if (pos < text.length() && text.charAt(pos) == c) {
                        // For example, 'it''s' gives it's.
                        sb.append(c);
                        pos++;
                        continue;
                    }
                    break;
                }
                // \n and \t become newline and tab. Any other escaped character is taken
                // literally, so \" gives a quote.
                if (ch == '\\' && pos < text.length()) {
                    char esc = text.charAt(pos++);
                    sb.append(esc == 'n' ? '\n' : esc == 't' ? '\t' : esc);
                    continue;
                }
                sb.append(ch);
            }
            type = STRING;
            token = sb.toString();
        } else if (isNameChar(c)) {
            while (pos < text.length() && isNameChar(text.charAt(pos))) {
                pos++;
            }
            type = NAME;
            token = text.substring(tokenStart, pos);
        } else {
            // Two-character operators are tried first so that "<=" is not read as "<" followed by
            // "=".
            String two = pos + 1 < text.length() ? text.substring(pos, pos + 2) : "";
            if ("<>".equals(two) || "<=".equals(two) || ">=".equals(two) || "==".equals(two)
                    || "!=".equals(two) || "&&".equals(two) || "||".equals(two)) {
                pos += 2;
                token = two;
            } else if ("+-*/%^&=<>!(),:[]".indexOf(c) >= 0) {
                pos++;
                token = String.valueOf(c);
            } else {
                throw error("Unexpected character '" + c + "'");
            }
            type = OP;
        }
    }

    private boolean isOp(String op) {
        // Only operator tokens match, so a string literal "+" is never taken for an operator.
        return type == OP && op.equals(token);
    }

    private void expect(String op) throws UtilEvalError {
        if (!isOp(op)) {
            throw error("Expected '" + op + "' but found '" + token + "'");
        }
        next();
    }

    // ------------------------------------------------------------------ grammar

    private Node parseOr() throws UtilEvalError {
        Node left = parseAnd();
        // Each loop folds to the left, so a || b || c is (a || b) || c.
        while (isOp("||")) {
            next();
            left = new Binary("||", left, parseAnd());
        }
        return left;
    }

    private Node parseAnd() throws UtilEvalError {
        Node left = parseCompare();
        while (isOp("&&")) {
            next();
            left = new Binary("&&", left, parseCompare());
        }
        return left;
    }

    private Node parseCompare() throws UtilEvalError {
        Node left = parseConcat();
        // Comparisons chain to the left: 1 < 2 < 3 compares true, taken as 1, with 3.
        while (isOp("=") || isOp("==") || isOp("<>") || isOp("!=") || isOp("<") || isOp(">")
                || isOp("<=") || isOp(">=")) {
            String op = token;
            next();
            left = new Binary(op, left, parseConcat());
        }
        return left;
    }

    private Node parseConcat() throws UtilEvalError {
        Node left = parseAdd();
        // & binds looser than +, so 1+2 & 3 gives "33".
        while (isOp("&")) {
            next();
            left = new Binary("&", left, parseAdd());
        }
        return left;
    }

    private Node parseAdd() throws UtilEvalError {
        Node left = parseMul();
        while (isOp("+") || isOp("-")) {
            String op = token;
            next();
            left = new Binary(op, left, parseMul());
        }
        return left;
    }

    private Node parseMul() throws UtilEvalError {
        Node left = parseUnary();
        while (isOp("*") || isOp("/") || isOp("%")) {
            String op = token;
            next();
            left = new Binary(op, left, parseUnary());
        }
        return left;
    }

    private Node parseUnary() throws UtilEvalError {
        // Unary operators bind tighter than * but looser than ^, so -2^2 is -(2^2) = -4.
        if (isOp("-") || isOp("+") || isOp("!")) {
            String op = token;
            next();
            return new Unary(op, parseUnary());
        }
        Node base = parsePrimary();
        if (isOp("^")) {
            next();
            // The right side goes back through parseUnary, so ^ groups right to left: 2^3^2 is 2^9
            // = 512, and 2^-1 parses.
            return new Binary("^", base, parseUnary());
        }
        return base;
    }

    private Node parsePrimary() throws UtilEvalError {
        if (type == NUMBER) {
            String number = token;
            next();
            try {
                // Whole literals become Integer, or Long past the int range, so 3000000000 is a
                // Long. 1.0 and 1e3 are Doubles.
                if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
                    long l = Long.parseLong(number);
                    return new Literal(l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE
                            ? (Object) new Integer((int) l) : new Long(l));
                }
                return new Literal(new Double(number));
            } catch (NumberFormatException e) {
                // Raised for literals such as "1.2.3" or whole numbers beyond the long range.
                throw new UtilEvalError("Bad number '" + number + "' in: " + text);
            }
        }
        if (type == STRING) {
            Node node = new Literal(token);
            next();
            return node;
        }
        if (isOp("(")) {
            next();
            Node node = parseOr();
            expect(")");
            return node;
        }
        if (isOp("[")) {
            next();
            List items = new ArrayList();
            // [] gives an empty array.
            if (!isOp("]")) {
                items.add(parseOr());
                while (isOp(",")) {
                    next();
                    items.add(parseOr());
                }
            }
            expect("]");
            return new ArrayNode((Node[]) items.toArray(new Node[items.size()]));
        }
        if (type == NAME) {
            String name = token;
            next();
            // A name followed by "(" is a call, whatever the name is, even true or false.
            if (isOp("(")) {
                next();
                List args = new ArrayList();
                if (!isOp(")")) {
                    args.add(parseOr());
                    while (isOp(",")) {
                        next();
                        args.add(parseOr());
                    }
                }
                expect(")");
                return new Call(name, (Node[]) args.toArray(new Node[args.size()]));
            }
            if ("true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name)) {
                return new Literal(Boolean.valueOf(name.toLowerCase()));
            }
            // Cell-shaped names become references. Anything else, including $name and $$$, is a
            // variable name.
            ColumnRow from = cell(name);
            if (from != null) {
                if (isOp(":")) {
                    next();
                    // The end of a block must also be a cell, so A1:B3 and A1:$B$3 parse but A1:x
                    // is an error.
                    ColumnRow to = type == NAME ? cell(token) : null;
                    if (to == null) {
                        throw error("Expected a cell after ':'");
                    }
                    next();
                    return new CellRef(name, new ColumnRowRange(from, to));
                }
                return new CellRef(name, new ColumnRowRange(from, null));
            }
            return new Name(name);
        }
        throw error(type == EOF ? "Unexpected end" : "Unexpected '" + token + "'");
    }

    // A1, or with absolute marks $A$1 / A$1; "$A1" stays a parameter name
    private static ColumnRow cell(String name) {
        if (!name.matches("[A-Za-z]+\\d+|\\$[A-Za-z]+\\$\\d+|[A-Za-z]+\\$\\d+")) {
            return null;
        }
        // Absolute marks carry no meaning here, so $A$1 and A1 give the same cell.
        ColumnRow cr = ColumnRow.valueOf(name.replaceAll("\\$", ""));
        // A cell that fails validation is treated as a plain name.
        return ColumnRow.validate(cr) ? cr : null;
    }

    // ------------------------------------------------------------------ tree

    /**
     * A part of a parsed formula.
     */
    public static abstract class Node {
        /**
         * The nodes shown keep only final parse results, so a tree can be evaluated again with
         * another calculator.
         */
        public abstract Object eval(Calculator calculator) throws UtilEvalError;
    }

    private static class Literal extends Node {
        private final Object value;

        Literal(Object value) {
            this.value = value;
        }

        public Object eval(Calculator calculator) {
            return value;
        }
    }

    private static class ArrayNode extends Node {
        private final Node[] items;

        ArrayNode(Node[] items) {
            this.items = items;
        }

        public Object eval(Calculator calculator) throws UtilEvalError {
            FArray array = new FArray();
            for (int i = 0; i < items.length; i++) {
                // Elements are evaluated in order and kept as they are, nested arrays included.
                array.add(items[i].eval(calculator));
            }
            return array;
        }
    }

    private static class Name extends Node {
        private final String name;

        Name(String name) {
            this.name = name;
        }

        public Object eval(Calculator calculator) throws UtilEvalError {
            Object value = calculator.resolveVariable(name);
            // Only null means unresolved. Primitive.NULL is a found empty value.
            if (value == null) {
                // a parameter that was not given is empty
                if (name.startsWith("$")) {
                    return Primitive.NULL;
                }
                throw new UtilEvalError("Unknown name: " + name);
            }
            return value;
        }
    }

    private static class CellRef extends Node {
        private final String name;
        private final ColumnRowRange range;

        CellRef(String name, ColumnRowRange range) {
            this.name = name;
            this.range = range;
        }

        public Object eval(Calculator calculator) throws UtilEvalError {
            Object value = null;
            if (range.getTo() == null) {
                // A1 may also be the name of a variable
                value = calculator.resolveVariable(new Ambiguity(name));
            }
            // A variable named like the cell wins over the cell. The range is looked up only when
            // no such variable is found.
            if (value == null) {
                value = calculator.resolveVariable(range);
            }
            if (value == null) {
                throw new UtilEvalError("Cannot resolve " + range);
            }
            return value;
        }
    }

    private static class Unary extends Node {
        private final String op;
        private final Node operand;

        Unary(String op, Node operand) {
            this.op = op;
            this.operand = operand;
        }

        public Object eval(Calculator calculator) throws UtilEvalError {
            Object value = operand.eval(calculator);
            if ("!".equals(op)) {
                // Gives a Boolean by isTrue, so !"0" is false because non-empty text is true.
                return Boolean.valueOf(!FormulaUtils.isTrue(value));
            }
            if ("-".equals(op)) {
                // Negation is 0 - value, so it works on arrays element by element, turns empty
                // into 0 and keeps whole numbers whole. Unary + returns the value untouched, even
                // text.
                return FormulaUtils.arithmetic("-", new Integer(0), value);
            }
            return value;
        }
    }

    private static class Binary extends Node {
        private final String op;
        private final Node left;
        private final Node right;

        Binary(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        public Object eval(Calculator calculator) throws UtilEvalError {
            Object a = left.eval(calculator);
            // && and || evaluate the right side only when needed and always return a Boolean,
            // never an operand.
            if ("&&".equals(op)) {
                return Boolean.valueOf(FormulaUtils.isTrue(a) && FormulaUtils.isTrue(right.eval(calculator)));
            }
            if ("||".equals(op)) {
                return Boolean.valueOf(FormulaUtils.isTrue(a) || FormulaUtils.isTrue(right.eval(calculator)));
            }
            Object b = right.eval(calculator);
            // = equals ==, and <> equals !=. All go through compare, so 1 = "1" is true but "1" =
            // "1.0" is false.
            if ("=".equals(op) || "==".equals(op)) {
                return Boolean.valueOf(FormulaUtils.compare(a, b) == 0);
            } else if ("<>".equals(op) || "!=".equals(op)) {
                return Boolean.valueOf(FormulaUtils.compare(a, b) != 0);
            } else if ("<".equals(op)) {
                return Boolean.valueOf(FormulaUtils.compare(a, b) < 0);
            } else if (">".equals(op)) {
                return Boolean.valueOf(FormulaUtils.compare(a, b) > 0);
            } else if ("<=".equals(op)) {
                return Boolean.valueOf(FormulaUtils.compare(a, b) <= 0);
            } else if (">=".equals(op)) {
                return Boolean.valueOf(FormulaUtils.compare(a, b) >= 0);
            }
            // Only + - * / % ^ and & remain at this point.
            return FormulaUtils.arithmetic(op, a, b);
        }
    }

    private static class Call extends Node {
        private final String name;
        private final Node[] args;

        Call(String name, Node[] args) {
            this.name = name;
            this.args = args;
        }

        public Object eval(Calculator calculator) throws UtilEvalError {
            // The name must resolve even for IF, although run is not called for IF with 2 or 3
            // arguments.
            Function function = calculator.resolveMethod(name);
            if (function == null) {
                throw new UtilEvalError("Unknown function: " + name);
            }
            // IF evaluates only the branch it takes
            if ("IF".equalsIgnoreCase(name) && args.length >= 2 && args.length <= 3) {
                if (FormulaUtils.isTrue(args[0].eval(calculator))) {
                    return args[1].eval(calculator);
                }
                // IF with two arguments gives false when the condition fails. Any other argument
                // count falls through to run.
                return args.length == 3 ? args[2].eval(calculator) : Boolean.FALSE;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // All arguments are evaluated left to right before the call, so an error in any
                // argument surfaces before the function runs.
                values[i] = args[i].eval(calculator);
            }
            try {
                Object result = function.run(values, calculator);
                // A null result becomes the empty value Primitive.NULL.
                return result == null ? Primitive.NULL : result;
            } catch (DeathCycleException e) {
                // Rethrown unwrapped, ahead of the wrap below, so callers still see the cycle as
                // its own type.
                throw e;
            } catch (RuntimeException e) {
                // Other runtime errors, e.g. LEN with two arguments, become a UtilEvalError that
                // carries the function name and keeps the cause.
                throw new UtilEvalError("Error in " + name + ": " + e.getMessage(), e);
            }
        }
    }
}
