package com.fr.report.web.ui;

import java.io.Serializable;

/**
 * A widget kept in widgets.xml under a name, for cells that name it (NameWidget).
 */
public class WidgetConfig implements Serializable, Cloneable {

    private String name;
    private Widget widget;

    public WidgetConfig(String name, Widget widget) {
        this.name = name;
        this.widget = widget;
    }

    public String getName() {
        return name;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    /**
     * A copy of the configured widget, for one cell.
     */
    public Widget toWidget() {
        // A null widget gives null. Otherwise each call clones, so a cell never holds the
        // configured instance itself.
        if (widget == null) {
            return null;
        }
        try {
            return (Widget) widget.clone();
        } catch (CloneNotSupportedException e) {
            // A clone failure becomes unchecked, so callers need not declare it.
            throw new IllegalStateException(e.getMessage());
        }
    }
}
