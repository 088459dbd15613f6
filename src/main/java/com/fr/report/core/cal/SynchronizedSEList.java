package com.fr.report.core.cal;

import java.util.Hashtable;
import java.util.Map;

/**
 * The sheet executer running on each thread, so that code reached during execution (such as
 * table data) can find it.
 */
public class SynchronizedSEList {
    /**
     * Hashtable locks each call, so threads can register and look up concurrently; it throws on a
     * null thread or executer.
     */
    private static final Map executerMap = new Hashtable();

    private SynchronizedSEList() {
    }

    public static void put(Thread thread, SheetExecuter executer) {
        executerMap.put(thread, executer);
    }

    /**
     * The executer registered for the thread, or null when none runs on it.
     */
    public static SheetExecuter getSheetExecuter(Thread thread) {
        return (SheetExecuter) executerMap.get(thread);
    }

    /**
     * Entries stay until removed here, keeping both thread and executer reachable.
     */
    public static void removeSheetExecuter(Thread thread) {
        executerMap.remove(thread);
    }
}
