package com.fr.base.core;

import java.util.List;

/**
 * Maps an element of a list to another value; see BaseCoreUtils.map.
 */
public interface Mapper {
    /**
     * Gets the position and the whole list, so a result may depend on both.
     */
    public Object map(int index, Object element, List source);
}
