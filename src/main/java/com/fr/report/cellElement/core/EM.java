package com.fr.report.cellElement.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The optional attributes of a cell element, by key. Kept apart so that plain cells carry none.
 */
public class EM implements Cloneable, Serializable {
    /**
     * Never holds a null value (put removes on null), so get returning null always means the key
     * is absent.
     */
    private HashMap map = new HashMap();

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * Sets the attribute; a null value removes it.
     */
    public void put(Object key, Object value) {
        // A null value removes the key instead of storing null, so isEmpty and size count only
        // real attributes.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public Iterator keyIterator() {
        return map.keySet().iterator();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    /**
     * Copies the map; attribute values that can be cloned are cloned.
     */
    public Object clone() throws CloneNotSupportedException {
        EM em = (EM) super.clone();
        // A fresh map, so putting into or removing from the copy leaves this one unchanged. Keys
        // are shared.
        em.map = new HashMap();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            em.map.put(entry.getKey(), cloneValue(entry.getValue()));
        }
        return em;
    }

    private static Object cloneValue(Object value) throws CloneNotSupportedException {
        // Object.clone is protected, so a public clone is looked up by reflection. getMethod finds
        // only public methods.
        if (value instanceof Cloneable) {
            try {
                return value.getClass().getMethod("clone", new Class[0]).invoke(value, new Object[0]);
            } catch (NoSuchMethodException e) {
                return value;
            } catch (IllegalAccessException e) {
                return value;
            } catch (java.lang.reflect.InvocationTargetException e) {
                // CloneNotSupportedException is rethrown as is. Any other failure inside clone
                // becomes an unchecked exception.
                if (e.getTargetException() instanceof CloneNotSupportedException) {
                    throw (CloneNotSupportedException) e.getTargetException();
                }
                throw new RuntimeException(e.getTargetException());
            }
        }
        return value;
    }
}
