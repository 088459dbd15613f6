package com.fr.report.cellElement.core;

import com.fr.base.Style;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.web.ui.CheckBoxGroup;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.web.ui.RadioGroup;
import com.fr.report.web.ui.Widget;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Helpers on cell elements.
 */
public class CellUtils {
    private CellUtils() {
    }

    /**
     * Paints the value with the style into an image of the size.
     */
    public static Image value2Image(Object value, Style style, int width, int height) {
        // No value gives no image; the caller receives null.
        if (value == null) {
            return null;
        }
        // Each side is at least 1 because BufferedImage rejects a zero or negative size. Painting
        // still uses the given width and height.
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        PaintUtils.paintContent(g2d, value, style, width, height);
        // Releases the graphics context once painting is done.
        g2d.dispose();
        return image;
    }

    /**
     * Paints the value over the whole cell (cellBounds gives its size) and returns the part in
     * interBounds (relative to the cell).
     */
    public static Image value2Image(Object value, Style style, Rectangle cellBounds, Rectangle interBounds) {
        // The cast holds because the overload above returns a BufferedImage or null.
        BufferedImage image = (BufferedImage) value2Image(value, style, cellBounds.width, cellBounds.height);
        if (image == null || interBounds == null) {
            return image;
        }
        // Clips to the image so getSubimage cannot be asked for pixels outside it. For a 100x20
        // cell and interBounds (80,0,40,20), this gives (80,0,20,20).
        Rectangle part = interBounds.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight()));
        // When there is no overlap, the whole image is returned, not an empty one.
        if (part.isEmpty()) {
            return image;
        }
        return image.getSubimage(part.x, part.y, part.width, part.height);
    }

    /**
     * The dictionary of the cell's widget, null when the widget has none.
     */
    public static Dictionary getDictionary(CellElement cellElement) {
        // Only combo boxes, check box groups and radio groups carry a dictionary; any other
        // widget, or none, gives null.
        Widget widget = cellElement.getWidget();
        if (widget instanceof ComboBox) {
            return ((ComboBox) widget).getDictionary();
        } else if (widget instanceof CheckBoxGroup) {
            return ((CheckBoxGroup) widget).getDictionary();
        } else if (widget instanceof RadioGroup) {
            return ((RadioGroup) widget).getDictionary();
        }
        return null;
    }

    public static void setDictionary(CellElement cellElement, Dictionary dictionary) {
        // With any other widget, or no widget, nothing is changed.
        Widget widget = cellElement.getWidget();
        if (widget instanceof ComboBox) {
            ((ComboBox) widget).setDictionary(dictionary);
        } else if (widget instanceof CheckBoxGroup) {
            ((CheckBoxGroup) widget).setDictionary(dictionary);
        } else if (widget instanceof RadioGroup) {
            ((RadioGroup) widget).setDictionary(dictionary);
        }
    }
}
