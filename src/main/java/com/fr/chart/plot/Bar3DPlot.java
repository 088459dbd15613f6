package com.fr.chart.plot;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.math.Plot3D;

/**
 * Bar chart drawn as 3D cubes (or cylinders when not cubic), optionally cascaded in depth.
 */
public class Bar3DPlot extends BarPlot implements Plot3D {

    private static final long serialVersionUID = 1L;

    private boolean isCubic3D = true;
    private boolean isCascade = false;

    public boolean isCubic3D() {
        return isCubic3D;
    }

    public void setIsCubic3D(boolean isCubic3D) {
        this.isCubic3D = isCubic3D;
    }

    public boolean isCascade() {
        return isCascade;
    }

    public void setIsCascade(boolean isCascade) {
        this.isCascade = isCascade;
    }

    public void createSeriesGlyph(PlotGlyph glyph) {
        throw new UnsupportedOperationException("Bar3DPlot.createSeriesGlyph");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Bar3DAttr".equals(reader.getTagName())) {
            isCubic3D = XMLAttrs.b(reader, "cubic", isCubic3D);
            isCascade = XMLAttrs.b(reader, "cascade", isCascade);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("Bar3DAttr").attr("cubic", isCubic3D).attr("cascade", isCascade).end();
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Bar3DPlot && super.equals(o) && ((Bar3DPlot) o).isCubic3D == isCubic3D
                && ((Bar3DPlot) o).isCascade == isCascade;
    }
}
