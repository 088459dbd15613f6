package com.fr.chart.shape3d;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.XMLAttrs;
import com.fr.chart.math.Object3D;
import com.fr.chart.math.Projection;

/**
 * The box a 3D plot is drawn in: its depth and the projection of its points.
 */
public class Cubic implements Object3D, XMLable {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Cubic";

    private double deep = 60;
    private Projection projection = new Projection();

    public double getDeep() {
        return deep;
    }

    public void setDeep(double deep) {
        this.deep = deep;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Attr".equals(reader.getTagName())) {
                deep = XMLAttrs.d(reader, "deep", deep);
            } else if (Projection.XML_TAG.equals(reader.getTagName())) {
                projection = (Projection) reader.readXMLObject(new Projection());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("deep", deep).end();
        if (projection != null) {
            projection.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Cubic && ((Cubic) o).deep == deep && Equals.equals(((Cubic) o).projection, projection);
    }

    public Object clone() throws CloneNotSupportedException {
        Cubic c = (Cubic) super.clone();
        if (projection != null) {
            c.projection = (Projection) projection.clone();
        }
        return c;
    }
}
