package com.fr.base;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.fr.report.script.core.FArray;

/**
 * Encodings used in URLs, HTML, JavaScript and JSON.
 */
public class CodeUtils {
    /**
     * Characters that encodeURIComponent leaves as they are; every other byte is percent-encoded,
     * so a space gives "%20", not "+".
     */
    private static final String URI_UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.!~*'()";
    /**
     * Upper-case digits for %XX escapes.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private CodeUtils() {
    }

    /**
     * Writes every character above 127, and '[' and ']', as "[hex]", so that the text passes
     * through URLs in any page encoding. cjkDecode reverses it.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Brackets are encoded too, so literal brackets in the text are never read back as
            // groups by cjkDecode.
            if (c >= 128 || c == '[' || c == ']') {
                // toHexString gives lower-case hex without leading zeros, e.g. 'é' (0xE9) becomes
                // "[e9]". A character above ffff is a UTF-16 pair and is written as two groups.
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reverses cjkEncode; a bracket group may hold several codes separated by commas.
     */
    public static String cjkDecode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '[') {
                // A '[' with no ']' after it is kept as text.
                int end = text.indexOf(']', i + 1);
                if (end > i) {
                    String group = text.substring(i + 1, end);
                    StringBuffer chars = new StringBuffer();
                    // "[]" is not a valid group and stays as text.
                    boolean valid = group.length() > 0;
                    // "[4e2d,56fd]" decodes to two characters. split drops trailing empty parts,
                    // so "[41,]" still gives "A", while "[,41]" has an empty first code and is
                    // invalid.
                    String[] codes = group.split(",");
                    for (int k = 0; valid && k < codes.length; k++) {
                        try {
                            // The cast keeps only the low 16 bits of the parsed value.
                            chars.append((char) Integer.parseInt(codes[k].trim(), 16));
                        } catch (NumberFormatException e) {
                            // On any bad code the '[' is copied as text and scanning resumes right
                            // after it, so "[[41]" gives "[A".
                            valid = false;
                        }
                    }
                    if (valid) {
                        sb.append(chars);
                        i = end + 1;
                        continue;
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Percent-encodes the UTF-8 bytes of the text like JavaScript's encodeURIComponent.
     */
    public static String encodeURIComponent(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes;
        try {
            // UTF-8 is a charset every JVM must support, so the exception is only rethrown
            // unchecked.
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // & 0xFF turns the signed byte into 0..255 so it can index HEX, e.g. 'é' gives bytes
            // C3 A9, written as "%C3%A9".
            int b = bytes[i] & 0xFF;
            if (b < 128 && URI_UNRESERVED.indexOf(b) >= 0) {
                sb.append((char) b);
            } else {
                sb.append('%').append(HEX[b >> 4]).append(HEX[b & 0xF]);
            }
        }
        return sb.toString();
    }

    /**
     * Reverses JavaScript's escape: %XX and %uXXXX.
     */
    public static String unescape(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '%') {
                // %u needs exactly four hex digits. "%u41" fails here and also fails the two-digit
                // test below ('u' is not hex), so it stays as text.
                if (i + 1 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2, 4)) {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } else if (isHex(text, i + 1, 2)) {
                    sb.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    i += 3;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int start, int count) {
        // The bound check comes first so charAt never reads past the end.
        if (start + count > s.length()) {
            return false;
        }
        for (int i = start; i < start + count; i++) {
            // Character.digit accepts upper- and lower-case hex digits.
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Escapes the text for use inside a JavaScript string literal.
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only these seven characters are escaped; all others are copied as they are.
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                // Both quote kinds are escaped, so the result fits inside a single- or
                // double-quoted literal.
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '<':
                    // keeps "</script>" out of inline scripts
                    sb.append("\\x3C");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes &amp; &lt; &gt; &quot; and &#39;, turns line breaks into &lt;br&gt; and keeps runs of
     * spaces.
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                case '\r':
                    // "\r\n" counts as one break and gives a single "<br>"; a lone '\r' gives one
                    // as well.
                    if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                        i++;
                    }
                    sb.append("<br>");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                case ' ':
                    // Every space of a run but the last becomes &nbsp;, so "a   b" gives
                    // "a&nbsp;&nbsp; b" and a single space stays breakable.
                    if (i + 1 < text.length() && text.charAt(i + 1) == ' ') {
                        sb.append("&nbsp;");
                    } else {
                        sb.append(' ');
                    }
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The JSON text of the value (object, array, string, number, boolean or null).
     */
    public static String jsonEncode(Object value) throws JSONException {
        // Java null and JSONObject.NULL both give "null".
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        // JSON objects and arrays already write their own JSON text.
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        // Converting first means collections, maps and dates come out as JSON, not as their
        // toString.
        return JSONObject.valueToString(object2JSONable(value));
    }

    /**
     * Parses JSON text into a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL.
     */
    public static Object jsonDecode(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        // nextValue reads only the first value of the text; text after it is not checked.
        return new JSONTokener(text).nextValue();
    }

    /**
     * Turns a value into one that JSON can hold: arrays and collections become JSONArrays, maps
     * JSONObjects, dates their time in milliseconds, null JSONObject.NULL; numbers, strings,
     * booleans and JSON values stay; anything else becomes its text.
     */
    public static Object object2JSONable(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
            return value;
        }
        if (value instanceof Date) {
            // Milliseconds since the epoch, e.g. new Date(0) gives 0.
            return new Long(((Date) value).getTime());
        }
        // FArray elements are read by index through length and elementAt, and converted in turn.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            JSONArray ja = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                ja.put(object2JSONable(array.elementAt(i)));
            }
            return ja;
        }
        // Matches arrays of any reference type, such as String[]; primitive arrays like int[] fall
        // through to toString.
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            JSONArray ja = new JSONArray();
            for (int i = 0; i < array.length; i++) {
                ja.put(object2JSONable(array[i]));
            }
            return ja;
        }
        if (value instanceof Collection) {
            JSONArray ja = new JSONArray();
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                ja.put(object2JSONable(it.next()));
            }
            return ja;
        }
        if (value instanceof Map) {
            JSONObject jo = new JSONObject();
            for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Keys become text through String.valueOf, so a null key becomes "null". Two keys
                // with the same text leave only the value put last.
                jo.put(String.valueOf(entry.getKey()), object2JSONable(entry.getValue()));
            }
            return jo;
        }
        // Any other value becomes its toString.
        return value.toString();
    }
}
