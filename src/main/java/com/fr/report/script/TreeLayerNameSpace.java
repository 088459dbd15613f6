package com.fr.report.script;

import com.fr.report.script.core.parser.Ambiguity;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the levels of a tree being built, under 1-based level keys ("1" for the top level).
 * A formula names a level as $1, $2, ...; the plain key is found too.
 */
public class TreeLayerNameSpace extends AbstractNameSpace {
    private Map layerMap;

    public TreeLayerNameSpace(Map layerMap) {
        // A null map becomes an empty one.
        this.layerMap = layerMap == null ? new HashMap() : layerMap;
    }

    public Object getVariable(Object var, Calculator calculator) {
        if (var instanceof String || var instanceof Ambiguity) {
            String name = var.toString();
            // The key without "$" is tried before the name as written, so "$1" finds level "1"
            // even if a key "$1" also exists.
            if (name.startsWith("$") && layerMap.containsKey(name.substring(1))) {
                return layerMap.get(name.substring(1));
            }
            if (layerMap.containsKey(name)) {
                return layerMap.get(name);
            }
        }
        return super.getVariable(var, calculator);
    }
}
