package com.fr.report.web.ui;

/**
 * A tree editor shown in a drop-down.
 */
public class TreeComboBoxEditor extends TreeEditor {

    public String getXType() {
        return "treecombobox";
    }
}
