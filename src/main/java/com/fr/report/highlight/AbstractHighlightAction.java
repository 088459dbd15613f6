package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * What a highlight does to a cell whose condition holds.
 */
public abstract class AbstractHighlightAction implements XMLable, Serializable, Cloneable {
    /**
     * Tag written around each action, whose class attribute lets readXML recreate it by
     * reflection.
     */
    public static final String XML_TAG = "HighlightAction";

    public abstract void action(CellElement cellElement, Calculator calculator);

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
