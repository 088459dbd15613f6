package com.fr.cell;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Small Swing helpers.
 */
public class GUIUtils {
    private GUIUtils() {
    }

    /**
     * Centres the window on the screen's usable area (or on its owner, if it has a visible one).
     * A window larger than the area is placed at the area's top-left corner.
     */
    public static void centerWindow(Window window) {
        Rectangle area;
        // A visible owner takes precedence, so dialogs centre on their frame rather than the
        // screen.
        Window owner = window.getOwner();
        if (owner != null && owner.isShowing()) {
            area = owner.getBounds();
        } else if (GraphicsEnvironment.isHeadless()) {
            // Headless there is no screen; the zero area places the window at (0, 0).
            area = new Rectangle(0, 0, 0, 0);
        } else {
            area = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        }
        Dimension size = window.getSize();
        // Example: area x=0, width 1000, window 400 gives x = 300. A 1200-wide window gets max(0,
        // -100) = 0, i.e. the area's left edge.
        int x = area.x + Math.max(0, (area.width - size.width) / 2);
        int y = area.y + Math.max(0, (area.height - size.height) / 2);
        window.setLocation(x, y);
    }
}
