package com.fr.report.io.xml;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Per-thread default values of named widgets met while a template is read.
 */
public class SynchronizedNameWidget {
    /**
     * Keyed by Thread. A thread's entries stay until removeCurrent is called, so a thread that
     * reads another template still sees earlier values until then.
     */
    private static final Map threadMap = new Hashtable();

    private SynchronizedNameWidget() {
    }

    private static Map currentMap() {
        Map map = (Map) threadMap.get(Thread.currentThread());
        if (map == null) {
            map = new HashMap();
            threadMap.put(Thread.currentThread(), map);
        }
        return map;
    }

    public static void put(String name, Object defaultValue) {
        currentMap().put(name, defaultValue);
    }

    /**
     * Unlike put, this never creates a map for the thread.
     */
    public static Object getDefaultValue(String name) {
        Map map = (Map) threadMap.get(Thread.currentThread());
        return map == null ? null : map.get(name);
    }

    public static void removeCurrent() {
        threadMap.remove(Thread.currentThread());
    }
}
