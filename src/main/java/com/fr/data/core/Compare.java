package com.fr.data.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.DBUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.UtilEvalError;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An operator and an operand: eval tells whether a value stands in that relation to the operand
 * (numbers numerically, dates by time, anything else as text). A formula operand is evaluated.
 */
public class Compare implements XMLable, Serializable {

	public static final int EQUALS = 0;
	public static final int NOT_EQUAL = 1;
	public static final int GREATER = 2;
	public static final int GREATER_OR_EQUAL = 3;
	public static final int LESS = 4;
	public static final int LESS_OR_EQUAL = 5;
	public static final int BEGIN_WITH = 6;
	public static final int END_WITH = 7;
	public static final int CONTAINS = 8;
	public static final int NOT_CONTAIN = 9;
	public static final int NOT_BEGIN_WITH = 10;
	public static final int NOT_END_WITH = 11;

	/**
	 * Indexed by op, so it must stay in the order of the constants above.
	 */
	private static final String[] OP_TEXTS = new String[] { "=", "<>", ">", ">=", "<", "<=", "starts with", "ends with",
			"contains", "does not contain", "does not start with", "does not end with" };

	private int op;

	private Object value;

	public Compare(int op, Object value) {
		this.op = op;
		this.value = value;
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Whether the value relates to the operand by the operator; the calculator evaluates a
	 * formula operand and may be null.
	 */
	public boolean eval(Object obj, Calculator calculator) {
		// The operand is resolved on every call, so a formula operand follows the calculator's
		// current state.
		Object operand = resolveOperand(calculator);
		switch (op) {
		case EQUALS:
			return equalValues(obj, operand);
		case NOT_EQUAL:
			return !equalValues(obj, operand);
		case GREATER:
			// If either side is null, every ordering operator returns false.
			return !isNull(obj) && !isNull(operand) && compareValues(obj, operand) > 0;
		case GREATER_OR_EQUAL:
			return !isNull(obj) && !isNull(operand) && compareValues(obj, operand) >= 0;
		case LESS:
			return !isNull(obj) && !isNull(operand) && compareValues(obj, operand) < 0;
		case LESS_OR_EQUAL:
			return !isNull(obj) && !isNull(operand) && compareValues(obj, operand) <= 0;
		case BEGIN_WITH:
			// The text operators read null as empty text, so a null operand is started with, ended
			// with and contained by every value.
			return text(obj).startsWith(text(operand));
		case NOT_BEGIN_WITH:
			return !text(obj).startsWith(text(operand));
		case END_WITH:
			return text(obj).endsWith(text(operand));
		case NOT_END_WITH:
			return !text(obj).endsWith(text(operand));
		case CONTAINS:
			return text(obj).indexOf(text(operand)) >= 0;
		case NOT_CONTAIN:
			return text(obj).indexOf(text(operand)) < 0;
		default:
			// An op outside 0 to 11 throws here, while toString prints it as a number.
			throw new IllegalArgumentException("Unknown compare operator: " + op);
		}
	}

	private Object resolveOperand(Calculator calculator) {
		if (value instanceof Formula) {
			Formula formula = (Formula) value;
			if (calculator == null) {
				// Without a calculator, the formula's stored result is used and the formula is not
				// evaluated again.
				return formula.getResult();
			}
			String content = formula.getContent();
			if (content == null) {
				return null;
			}
			try {
				return calculator.eval(content.startsWith("=") ? content.substring(1) : content);
			} catch (UtilEvalError e) {
				// An evaluation failure leaves eval as an unchecked exception.
				throw new IllegalStateException("Cannot evaluate " + content + ": " + e.getMessage());
			}
		}
		return value;
	}

	private static boolean isNull(Object obj) {
		// Primitive.NULL is the formula engine's null and counts as null here.
		return obj == null || obj == Primitive.NULL;
	}

	private static String text(Object obj) {
		return isNull(obj) ? "" : obj.toString();
	}

	private static boolean equalValues(Object a, Object b) {
		if (isNull(a) || isNull(b)) {
			// Null equals null and empty text. null = "" is true, but null = 0 is false.
			return text(a).length() == 0 && text(b).length() == 0;
		}
		return compareValues(a, b) == 0;
	}

	/**
	 * Orders two non-null values: as numbers when both are numbers (or number texts), as dates
	 * when one is a date and the other a date or date text, otherwise as texts.
	 */
	public static int compareValues(Object a, Object b) {
		BigDecimal na = toNumber(a);
		BigDecimal nb = toNumber(b);
		// Numbers and numeric texts compare by value. "10" against 9 gives 1, and 2.50 equals
		// "2.5" because BigDecimal.compareTo ignores scale.
		if (na != null && nb != null) {
			return na.compareTo(nb);
		}
		if (a instanceof Date || b instanceof Date) {
			Date da = DBUtils.toDate(a);
			Date db = DBUtils.toDate(b);
			// Dates compare by time only when both sides convert. Otherwise the comparison falls
			// through to the later cases.
			if (da != null && db != null) {
				return da.compareTo(db);
			}
		}
		if (a instanceof Boolean && b instanceof Boolean) {
			// false orders before true.
			return a.equals(b) ? 0 : (((Boolean) a).booleanValue() ? 1 : -1);
		}
		// The fallback is case-sensitive String order, so "B" sorts before "a".
		return a.toString().compareTo(b.toString());
	}

	private static BigDecimal toNumber(Object obj) {
		if (obj instanceof BigDecimal) {
			return (BigDecimal) obj;
		}
		if (obj instanceof Number) {
			double d = ((Number) obj).doubleValue();
			// NaN and infinities have no BigDecimal form, so they end up compared as text.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return null;
			}
			// Built from toString rather than from the double, so 0.1 stays exactly 0.1.
			return new BigDecimal(obj.toString());
		}
		if (obj instanceof String) {
			// Surrounding spaces are allowed, so " 42 " counts as 42.
			String s = ((String) obj).trim();
			if (s.length() == 0) {
				return null;
			}
			try {
				return new BigDecimal(s);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Reads the op attribute and the operand (an O tag) of the Compare tag.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String v = reader.getAttr("op");
			if (v != null) {
				// A non-numeric op throws NumberFormatException.
				op = Integer.parseInt(v.trim());
			}
		} else if (reader.isChildNode()) {
			String tag = reader.getTagName();
			// Both O and Object are accepted as the operand tag.
			if ("O".equals(tag) || "Object".equals(tag)) {
				value = ReportXMLUtils.readObject(reader);
			}
		}
	}

	/**
	 * Writes the op attribute and the operand inside the Compare tag the caller opened.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.attr("op", op);
		ReportXMLUtils.writeObject(writer, value);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Compare)) {
			return false;
		}
		Compare other = (Compare) obj;
		return op == other.op && (value == null ? other.value == null : value.equals(other.value));
	}

	public int hashCode() {
		return op * 31 + (value == null ? 0 : value.hashCode());
	}

	public Object clone() throws CloneNotSupportedException {
		Compare cloned = (Compare) super.clone();
		// Only a Formula operand is cloned. Any other operand is shared with the clone.
		if (value instanceof Formula) {
			cloned.value = ((Formula) value).clone();
		}
		return cloned;
	}

	public String toString() {
		String opText = op >= 0 && op < OP_TEXTS.length ? OP_TEXTS[op] : String.valueOf(op);
		return opText + " " + value;
	}
}
