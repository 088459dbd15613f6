package com.fr.report.io.xml;

import com.fr.base.Style;
import com.fr.report.Elem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Per-thread list of the styles of a template being read or written. Writers add styles and
 * write their index; readers register elements under a style index and get their style once the
 * StyleList has been read (flush_current_thread_styles).
 */
public class SynchronizedStyleList {
    private static final Map threadMap = new Hashtable();

    private List styleList = new ArrayList();
    // pending elements: {Integer index, Object element}
    private List pendingList = new ArrayList();

    private SynchronizedStyleList() {
    }

    /**
     * The lookup and insert run under one lock, so concurrent first calls for the same thread get
     * the same list.
     */
    public static SynchronizedStyleList getSynchronizedStyleList(Thread thread) {
        synchronized (threadMap) {
            SynchronizedStyleList list = (SynchronizedStyleList) threadMap.get(thread);
            if (list == null) {
                list = new SynchronizedStyleList();
                threadMap.put(thread, list);
            }
            return list;
        }
    }

    public static void removeSynchronizedCellStyleList(Thread thread) {
        // Until this is called the thread keeps its styles and pending elements, and the next
        // template on that thread would see them.
        threadMap.remove(thread);
    }

    /**
     * Gives every element registered on the current thread the style of its index.
     */
    public static void flush_current_thread_styles() {
        SynchronizedStyleList list = (SynchronizedStyleList) threadMap.get(Thread.currentThread());
        if (list != null) {
            list.flush();
        }
    }

    /**
     * Registers an element whose style is the style at the index.
     */
    public void put(int index, Object elem) {
        // The style is not applied until flush, because the StyleList tag is read after the
        // content.
        pendingList.add(new Object[]{new Integer(index), elem});
    }

    public void flush() {
        for (int i = 0; i < pendingList.size(); i++) {
            Object[] pair = (Object[]) pendingList.get(i);
            int index = ((Integer) pair[0]).intValue();
            Style style = getStyle(index);
            // An index outside the list, or an entry that is not an Elem, leaves the element
            // unchanged.
            if (style != null && pair[1] instanceof Elem) {
                ((Elem) pair[1]).setStyle(style);
            }
        }
        // Cleared, so a second flush does not apply the styles again.
        pendingList.clear();
    }

    public int getStyleCount() {
        return styleList.size();
    }

    public Style getStyle(int index) {
        if (index < 0 || index >= styleList.size()) {
            return null;
        }
        return (Style) styleList.get(index);
    }

    public void addStyle(Style style) {
        styleList.add(style);
    }

    /**
     * Returns the index of the style, adding it when it is not in the list yet.
     */
    public int indexOfStyle(Style style) {
        // indexOf compares with Style.equals, so equal styles share one index.
        int index = styleList.indexOf(style);
        if (index < 0) {
            styleList.add(style);
            index = styleList.size() - 1;
        }
        return index;
    }
}
