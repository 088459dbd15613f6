package com.fr.data.core.db.dml;

/**
 * Comparison types of where conditions (the same numbers as com.fr.data.core.Compare) and their
 * SQL operators.
 */
public class SQLUtils {

	/**
	 * isLike tests a range, so the like types must stay together as 6 to 11.
	 */
	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int GREATER = 2;
	public static final int GREATER_EQUAL = 3;
	public static final int LESS = 4;
	public static final int LESS_EQUAL = 5;
	public static final int BEGIN_WITH = 6;
	public static final int END_WITH = 7;
	public static final int CONTAINS = 8;
	public static final int NOT_CONTAIN = 9;
	public static final int NOT_BEGIN_WITH = 10;
	public static final int NOT_END_WITH = 11;

	private SQLUtils() {
	}

	/**
	 * The operator and value text of a comparison: {op, value}. A bind mark "?" stays "?" (the
	 * bound value takes the like pattern, see {@link #likeValue}); any other value text gets the
	 * like pattern.
	 */
	public static String[] refreshOPAndValueString(int compareType, String opStr, String valueStr) {
		String op = operator(compareType);
		if (op == null) {
			// An unknown comparison type keeps the operator text the caller passed.
			op = opStr;
		}
		String value = valueStr;
		// A bare "?" is left as it is because the pattern goes on the bound value. Wrapping the
		// mark would give the text "%?%", which is no longer a bind mark.
		if (isLike(compareType) && valueStr != null && !"?".equals(valueStr)) {
			value = String.valueOf(likeValue(compareType, valueStr));
		}
		return new String[] { op, value };
	}

	/**
	 * The SQL operator of the comparison type, spaced where it is a word; null for an unknown type.
	 */
	public static String operator(int compareType) {
		switch (compareType) {
		case EQUAL:
			return "=";
		case NOT_EQUAL:
			return "<>";
		case GREATER:
			return ">";
		case GREATER_EQUAL:
			return ">=";
		case LESS:
			return "<";
		case LESS_EQUAL:
			return "<=";
		case BEGIN_WITH:
		case END_WITH:
		case CONTAINS:
			return " like ";
		case NOT_CONTAIN:
		case NOT_BEGIN_WITH:
		case NOT_END_WITH:
			return " not like ";
		default:
			return null;
		}
	}

	public static boolean isLike(int compareType) {
		// This is true only while BEGIN_WITH through NOT_END_WITH have consecutive numbers.
		return compareType >= BEGIN_WITH && compareType <= NOT_END_WITH;
	}

	/**
	 * The like pattern for the value: "v%", "%v" or "%v%"; other types return the value unchanged.
	 */
	public static Object likeValue(int compareType, Object value) {
		// A null value stays null and is not turned into a pattern.
		if (value == null || !isLike(compareType)) {
			return value;
		}
		String v = value.toString();
		switch (compareType) {
		// With the value "ab", BEGIN_WITH gives "ab%", END_WITH gives "%ab", and CONTAINS or
		// NOT_CONTAIN give "%ab%".
		case BEGIN_WITH:
		case NOT_BEGIN_WITH:
			return v + "%";
		case END_WITH:
		case NOT_END_WITH:
			return "%" + v;
		default:
			return "%" + v + "%";
		}
	}
}
