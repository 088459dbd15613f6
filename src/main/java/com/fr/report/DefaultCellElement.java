package com.fr.report;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.report.cellElement.Formula;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The plain cell element: an AbstractCellElement holding its value.
 */
public class DefaultCellElement extends AbstractCellElement {
    /**
     * Transient because java.awt.Image is not serializable; writeObject and readObject carry the
     * value themselves, wrapping an Image in ImageSerializable.
     */
    private transient Object value;

    public DefaultCellElement() {
        super();
    }

    public DefaultCellElement(int column, int row) {
        super(column, row);
    }

    public DefaultCellElement(int column, int row, Object value) {
        super(column, row);
        this.value = value;
    }

    public DefaultCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan);
        this.value = value;
    }

    public DefaultCellElement(int column, int row, int columnSpan, int rowSpan, Object value, Style style) {
        this(column, row, columnSpan, rowSpan, value);
        setStyle(style);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Formula and Painter values are copied; other values are shared.
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultCellElement cloned = (DefaultCellElement) super.clone();
        // Copied so that editing a Formula or Painter on the clone leaves the original cell
        // unchanged; any other value stays shared between both.
        if (value instanceof Formula) {
            cloned.value = ((Formula) value).clone();
        } else if (value instanceof Painter) {
            cloned.value = ((Painter) value).clone();
        }
        return cloned;
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        // Read order must match writeObject: default fields first, then the value, unwrapped back
        // to an Image when it was wrapped.
        Object tmp = in.readObject();
        this.value = tmp instanceof ImageSerializable ? ((ImageSerializable) tmp).getImage() : tmp;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(value instanceof Image ? new ImageSerializable((Image) value) : value);
    }
}
