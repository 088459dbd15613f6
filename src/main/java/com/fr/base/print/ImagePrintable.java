package com.fr.base.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints one page holding an image, drawn at the top-left of the imageable area at its own size
 * (in points).
 */
public class ImagePrintable implements Printable {
    private Image image;

    public ImagePrintable(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // Without an image there is no page to print.
        if (image == null) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Moves the origin to the imageable area so the image is not drawn into the unprintable
        // margin.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        g2d.drawImage(image, 0, 0, null);
        // Undoes the translation so the caller gets the Graphics back as it passed it.
        g2d.translate(-pf.getImageableX(), -pf.getImageableY());
        return PAGE_EXISTS;
    }
}
