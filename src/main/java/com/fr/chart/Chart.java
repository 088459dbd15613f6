package com.fr.chart;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartElement;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.Plot;
import com.fr.report.js.NameJavaScriptGroup;

import java.util.logging.Level;

/**
 * One chart: title, plot (with its legend), background and border, and the hyperlinks of its
 * data points.
 */
public class Chart extends ChartElement {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Chart";

    private Title title = null;
    private Plot plot = null;
    private NameJavaScriptGroup hotHyperlink = null;

    public Chart() {
    }

    public Chart(Plot plot) {
        this.plot = plot;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Plot getPlot() {
        return plot;
    }

    public void setPlot(Plot plot) {
        this.plot = plot;
    }

    public NameJavaScriptGroup getHotHyperlink() {
        return hotHyperlink;
    }

    public void setHotHyperlink(NameJavaScriptGroup hotHyperlink) {
        this.hotHyperlink = hotHyperlink;
    }

    /**
     * Runs for each node of the Chart element. super first takes the GeneralInfo and Bounds
     * children.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (Title.XML_TAG.equals(tag)) {
                title = (Title) reader.readXMLObject(new Title());
            } else if ("Plot".equals(tag)) {
                // The Plot element names its concrete class. Without the attribute the node is
                // skipped and plot keeps its current value.
                String className = reader.getAttr("class");
                if (className != null) {
                    try {
                        plot = (Plot) FRCoreContext.classForName(className).newInstance();
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        // An unknown or failing class falls back to Bar2DPlot, so the plot's
                        // content is still read instead of dropped.
                        plot = new Bar2DPlot();
                    }
                    reader.readXMLObject(plot);
                }
            } else if ("NameJavaScriptGroup".equals(tag)) {
                hotHyperlink = new NameJavaScriptGroup();
                reader.readXMLObject(hotHyperlink);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // super writes its children inside the Chart element, where readXML passes each child to
        // super before matching its own tags.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        if (title != null) {
            title.writeXML(writer);
        }
        if (plot != null) {
            // The class attribute is required: readXML instantiates the plot from it.
            writer.startTAG("Plot").attr("class", plot.getClass().getName());
            plot.writeXML(writer);
            writer.end();
        }
        if (hotHyperlink != null) {
            hotHyperlink.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        // super.equals compares the GeneralInfo and predefined bounds.
        if (!(o instanceof Chart) || !super.equals(o)) {
            return false;
        }
        Chart c = (Chart) o;
        return Equals.equals(c.title, title) && Equals.equals(c.plot, plot) && Equals.equals(c.hotHyperlink, hotHyperlink);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone already deep-copies the info and bounds.
        Chart c = (Chart) super.clone();
        if (title != null) {
            c.title = (Title) title.clone();
        }
        if (plot != null) {
            c.plot = (Plot) plot.clone();
        }
        // the hyperlink group is shared
        return c;
    }
}
