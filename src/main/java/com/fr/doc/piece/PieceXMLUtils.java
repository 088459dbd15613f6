/*
 * Serializes any Piece as a P element whose class attribute holds the fully qualified class name,
 * and rebuilds it by loading that class, creating it through its no-argument constructor and
 * letting the new object read its own XML.
 */
package com.fr.doc.piece;

import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * @Description： Piece辅助类
 */
public class PieceXMLUtils {
    private PieceXMLUtils() {
    }

    /**
     * 输出Piece
     *
     * @param writer 输出器
     * @param p      单元块
     */

    public static void writePieceXML(XMLPrintWriter writer, Piece p) {
        if (p == null) {
            return;
        }
        writer.startTAG(Piece.XML_TAG).attr("class", p.getClass().getName());
        p.writeXML(writer);
        writer.end();
    }

    /**
     * 读Piece
     *
     * @param reader 读取器
     * @return Piece
     */
    public static Piece readPieceXML(XMLableReader reader) {
        String cls;
        if ((cls = reader.getAttr("class")) != null) {
            try {
                Class clazz = FRCoreContext.classForName(cls);
                // Instantiation needs a public no-argument constructor, so every Piece subclass
                // read this way must declare one; a class that is not a Piece is skipped.
                if (clazz != null && Piece.class.isAssignableFrom(clazz)) {
                    Piece p = (Piece) clazz.newInstance();
                    reader.readXMLObject(p);
                    return p;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null comes back for a missing class attribute, a class that is not a Piece, or any
        // exception, whose stack trace is printed.
        return null;
    }
}
