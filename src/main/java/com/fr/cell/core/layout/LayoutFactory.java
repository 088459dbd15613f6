package com.fr.cell.core.layout;

import java.awt.BorderLayout;

/**
 * The layouts used by the panes, with the standard gaps.
 */
public class LayoutFactory {
    private LayoutFactory() {
    }

    public static BorderLayout createBorderLayout() {
        // 4 pixel horizontal and vertical gaps between the regions.
        return new BorderLayout(4, 4);
    }
}
