package com.fr.report.script;

import com.fr.report.parameter.Parameter;
import com.fr.report.script.core.parser.Ambiguity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parameters by name. A formula names a parameter with a leading "$" ($name); both spellings are
 * found, and a name that differs only in case when no exact one is there.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {
    private Map parameterMap;

    private ParameterMapNameSpace(Map parameterMap) {
        // A null map becomes an empty one, so lookups never need a null check.
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public static ParameterMapNameSpace create(Map parameterMap) {
        return new ParameterMapNameSpace(parameterMap);
    }

    public static ParameterMapNameSpace create(Parameter[] parameters) {
        Map map = new HashMap();
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != null) {
                    // A later parameter with the same name replaces an earlier one. Null entries
                    // are skipped.
                    map.put(parameters[i].getName(), parameters[i].getValue());
                }
            }
        }
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object var, Calculator calculator) {
        if (var instanceof String || var instanceof Ambiguity) {
            String name = var.toString();
            // Lookup order is: the exact key, then the key without its leading "$", then a
            // case-insensitive scan. In the scan the first match wins, so among keys that differ
            // only in case the map's iteration order decides.
            if (parameterMap.containsKey(name)) {
                return parameterMap.get(name);
            }
            if (name.startsWith("$") && parameterMap.containsKey(name.substring(1))) {
                return parameterMap.get(name.substring(1));
            }
            String bare = name.startsWith("$") ? name.substring(1) : name;
            for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Null keys are skipped so the case-insensitive scan cannot fail on them.
                if (entry.getKey() != null && bare.equalsIgnoreCase(entry.getKey().toString())) {
                    return entry.getValue();
                }
            }
        }
        return super.getVariable(var, calculator);
    }
}
