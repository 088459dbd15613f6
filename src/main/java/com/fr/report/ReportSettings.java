package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * Page settings of a report: paper, orientation, margins, header and footer heights (inches),
 * centring, page order, first page number, shrink mode and background.
 */
public class ReportSettings implements XMLable, Cloneable, Serializable {
    /** page order: down, then over */
    public static final int PAGE_ORDER_TOP_TO_BOTTOM = 0;
    /** page order: over, then down */
    public static final int PAGE_ORDER_LEFT_TO_RIGHT = 1;

    /**
     * Clones share this PaperSize; PaperSize has no setters, so neither copy can change the
     * other's size through it.
     */
    private PaperSize paperSize = PaperSize.PAPERSIZE_A4;
    private int orientation = ReportConstants.PORTRAIT;
    private Margin margin = new Margin();
    /**
     * Header and footer heights are in inches, like the margins, and default to 0.
     */
    private double headerHeight = 0;
    private double footerHeight = 0;
    private int resolution = 96;
    private boolean horizontalCenterOnPage = false;
    private boolean verticalCenterOnPage = false;
    /**
     * PAGE_ORDER_TOP_TO_BOTTOM (0) or PAGE_ORDER_LEFT_TO_RIGHT (1); readXML stores any int it is
     * given.
     */
    private int pageOrder = PAGE_ORDER_TOP_TO_BOTTOM;
    private int firstPageNumber = 1;
    // every page in one column of pages
    private boolean lonelyPage = false;
    private int shrinkToFitMode = ReportConstants.AUTO_SHRINK_TO_FIT_NONE;
    private boolean previewBackground = true;
    private boolean printBackground = true;
    /**
     * Null means no background; writeXML then writes no Background tag and clone leaves it null.
     */
    private Background background = null;

    public ReportSettings() {
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public double getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(double headerHeight) {
        this.headerHeight = headerHeight;
    }

    public double getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(double footerHeight) {
        this.footerHeight = footerHeight;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public void setHorizontalCenterOnPage(boolean horizontalCenterOnPage) {
        this.horizontalCenterOnPage = horizontalCenterOnPage;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public void setVerticalCenterOnPage(boolean verticalCenterOnPage) {
        this.verticalCenterOnPage = verticalCenterOnPage;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    public boolean isLonelyPage() {
        return lonelyPage;
    }

    public void setLonelyPage(boolean lonelyPage) {
        this.lonelyPage = lonelyPage;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void setShrinkToFitMode(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public void setPreviewBackground(boolean previewBackground) {
        this.previewBackground = previewBackground;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void readXML(XMLableReader reader) {
        // Attributes come with the element's own tag. An absent attribute keeps the current value,
        // a malformed number throws NumberFormatException, and Boolean.valueOf reads anything but
        // "true" in any case as false.
        if (reader.isAttr()) {
            String attr;
            if ((attr = reader.getAttr("orientation")) != null) {
                orientation = Integer.parseInt(attr);
            }
            if ((attr = reader.getAttr("headerHeight")) != null) {
                headerHeight = Double.parseDouble(attr);
            }
            if ((attr = reader.getAttr("footerHeight")) != null) {
                footerHeight = Double.parseDouble(attr);
            }
            if ((attr = reader.getAttr("resolution")) != null) {
                resolution = Integer.parseInt(attr);
            }
            if ((attr = reader.getAttr("horizontalCenterOnPage")) != null) {
                horizontalCenterOnPage = Boolean.valueOf(attr).booleanValue();
            }
            if ((attr = reader.getAttr("verticalCenterOnPage")) != null) {
                verticalCenterOnPage = Boolean.valueOf(attr).booleanValue();
            }
            if ((attr = reader.getAttr("pageOrder")) != null) {
                pageOrder = Integer.parseInt(attr);
            }
            if ((attr = reader.getAttr("firstPageNumber")) != null) {
                firstPageNumber = Integer.parseInt(attr);
            }
            if ((attr = reader.getAttr("lonelyPage")) != null) {
                lonelyPage = Boolean.valueOf(attr).booleanValue();
            }
            if ((attr = reader.getAttr("shrinkToFitMode")) != null) {
                shrinkToFitMode = Integer.parseInt(attr);
            }
            if ((attr = reader.getAttr("previewBackground")) != null) {
                previewBackground = Boolean.valueOf(attr).booleanValue();
            }
            if ((attr = reader.getAttr("printBackground")) != null) {
                printBackground = Boolean.valueOf(attr).booleanValue();
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PaperSize".equals(tagName)) {
                // A missing width or height reads as 0, not as the A4 default. The result is a new
                // instance, equal to a constant of the same size.
                paperSize = new PaperSize(doubleAttr(reader, "width", 0), doubleAttr(reader, "height", 0));
            } else if ("Margin".equals(tagName)) {
                // Missing sides read as 0, not as the Margin defaults of 0.27 and 0.75.
                margin = new Margin(doubleAttr(reader, "top", 0), doubleAttr(reader, "left", 0),
                        doubleAttr(reader, "bottom", 0), doubleAttr(reader, "right", 0));
            } else if ("Background".equals(tagName)) {
                background = BaseXMLUtils.readBackground(reader);
            }
        }
    }

    private static double doubleAttr(XMLableReader reader, String name, double defaultValue) {
        String attr = reader.getAttr(name);
        return attr == null ? defaultValue : Double.parseDouble(attr);
    }

    public void writeXML(XMLPrintWriter writer) {
        // Names must match readXML. Booleans go out as "true" or "false", which read back
        // unchanged. Attributes are written before any child tag.
        writer.attr("orientation", orientation)
                .attr("headerHeight", headerHeight)
                .attr("footerHeight", footerHeight)
                .attr("resolution", resolution)
                .attr("horizontalCenterOnPage", String.valueOf(horizontalCenterOnPage))
                .attr("verticalCenterOnPage", String.valueOf(verticalCenterOnPage))
                .attr("pageOrder", pageOrder)
                .attr("firstPageNumber", firstPageNumber)
                .attr("lonelyPage", String.valueOf(lonelyPage))
                .attr("shrinkToFitMode", shrinkToFitMode)
                .attr("previewBackground", String.valueOf(previewBackground))
                .attr("printBackground", String.valueOf(printBackground));
        // A null paper size or margin writes no tag, so after reading back the field holds its
        // default instead of null; a null background stays null.
        if (paperSize != null) {
            writer.startTAG("PaperSize").attr("width", paperSize.getWidth()).attr("height", paperSize.getHeight()).end();
        }
        if (margin != null) {
            writer.startTAG("Margin").attr("top", margin.getTop()).attr("left", margin.getLeft())
                    .attr("bottom", margin.getBottom()).attr("right", margin.getRight()).end();
        }
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportSettings cloned = (ReportSettings) super.clone();
        // Margin has setters, so it is copied rather than shared; background is copied too. Paper
        // size is shared, and primitive fields are copied by Object.clone.
        if (margin != null) {
            cloned.margin = (Margin) margin.clone();
        }
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }
}
