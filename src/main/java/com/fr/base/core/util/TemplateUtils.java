package com.fr.base.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small text template: "${name}" is replaced by the value's text ("" for none), and
 * "&lt;if name&gt;...&lt;/if&gt;" keeps its content only when the value is set (not null, not
 * empty, not false). Blocks may nest.
 */
public class TemplateUtils {
    /**
     * Matches only blocks whose content holds no "<if", that is the innermost ones. "<if a>x<if
     * b>y</if></if>" needs two passes: b first, then a. Names may contain word characters, dots
     * and hyphens.
     */
    private static final Pattern IF_BLOCK = Pattern.compile("<if\\s+([\\w.\\-]+)\\s*>((?:(?!<if[\\s>]).)*?)</if>", Pattern.DOTALL);
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    private TemplateUtils() {
    }

    public static String render(String template, String[] names, String[] values) {
        Map map = new HashMap();
        for (int i = 0; names != null && i < names.length; i++) {
            // Names without a value map to null, which counts as unset and renders as "".
            map.put(names[i], values != null && i < values.length ? values[i] : null);
        }
        return render(template, map);
    }

    public static String render(String template, Map params) {
        if (template == null) {
            return null;
        }
        Map map = params == null ? new HashMap() : params;
        String text = template;
        // innermost blocks first, until none is left
        while (true) {
            Matcher m = IF_BLOCK.matcher(text);
            if (!m.find()) {
                break;
            }
            StringBuffer sb = new StringBuffer();
            do {
                String kept = isSet(map.get(m.group(1))) ? m.group(2) : "";
                // quoteReplacement keeps "$" and "\" in the content literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(kept));
            } while (m.find());
            m.appendTail(sb);
            text = sb.toString();
        }
        // Variables are replaced after the blocks, so a value containing "<if" is not treated as a
        // block.
        Matcher m = VARIABLE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The name inside "${ }" is trimmed, but map keys are used as given.
            Object value = map.get(m.group(1).trim());
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static boolean isSet(Object value) {
        if (value == null || Boolean.FALSE.equals(value)) {
            return false;
        }
        String s = value.toString();
        // Empty text and "false" in any case count as unset.
        return s.length() > 0 && !"false".equalsIgnoreCase(s);
    }
}
