package com.fr.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.piece.CPTURLPiece;
import com.fr.doc.piece.CompositePiece;
import com.fr.doc.piece.ContentPiece;
import com.fr.doc.piece.HyperlinkPiece;
import com.fr.doc.piece.ImagePiece;
import com.fr.doc.piece.ParagraphPiece;
import com.fr.doc.piece.Piece;
import com.fr.doc.piece.PieceXMLUtils;
import com.fr.doc.piece.PlainTextPiece;
import com.fr.doc.piece.SubTitlePiece;
import com.fr.doc.piece.TablePiece;
import com.fr.doc.piece.TitlePiece;

/**
 * The document-piece library: the node tree in XML, the pieces' HTML, the frame files and the
 * tree's JSON.
 */
public class TreeNodeFragTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static TreeNodeFrag node(int id, String name, String path) {
        TreeNodeFrag n = new TreeNodeFrag();
        n.setId(id);
        n.setName(name);
        n.setPath(path);
        return n;
    }

    private static TreeNodeFrag tree() {
        TreeNodeFrag root = node(1, "Guide", "guide");
        TreeNodeFrag start = node(11, "Start", "start");
        TreeNodeFrag more = node(12, "More", "");
        more.setEditable(false);
        root.addChild(start);
        root.addChild(more);
        start.addChild(node(111, "Install & run", "install"));
        return root;
    }

    @Test
    public void treeWritesToXMLAndReadsBackTheSame() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BaseXMLUtils.writeXMLFile(out, tree());
        TreeNodeFrag back = (TreeNodeFrag) XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray()))
                .readXMLObject(new TreeNodeFrag());
        assertEquals(2, back.getChildCount());
        TreeNodeFrag start = back.getChild(0);
        assertEquals(11, start.getId());
        assertEquals("start", start.getPath());
        assertFalse(back.getChild(1).getEditable());
        TreeNodeFrag install = start.getChild(0);
        assertEquals("Install & run", install.getName());
        assertSame(start, install.getParent());
        assertSame(install, start.next());
    }

    @Test
    public void piecesGiveTheirHTML() throws Exception {
        DocAttributes attrs = new DocAttributes(tmp.getRoot().getAbsolutePath(), new File(tmp.getRoot(), "out").getAbsolutePath());
        assertEquals("<H1>Title</H1>", new TitlePiece("Title").toHTML(attrs).toHtml());
        assertEquals("<H4>Sub</H4>", new SubTitlePiece("Sub").toHTML(attrs).toHtml());
        assertEquals("<a href=\"2.html\">Two</a>", new HyperlinkPiece("Two", "2.html").toHTML(attrs).toHtml());
        assertEquals("<span class=\"url\"><a href=\"http://localhost:8079/WebReport/ReportServer?reportlet=a.cpt&amp;op=write\">"
                + "http://localhost:8079/WebReport/ReportServer?reportlet=a.cpt&op=write</a></span>",
                new CPTURLPiece("a.cpt", CPTURLPiece.WRITE).toHTML(attrs).toHtml());

        ParagraphPiece p = new ParagraphPiece();
        p.addPiece(new PlainTextPiece("x"));
        ContentPiece list = new ContentPiece();
        list.addParagraphPiece(p);
        assertEquals("<ul><li><p>x</p></li></ul>", list.toHTML(attrs).toHtml());
        TablePiece table = new TablePiece();
        table.addPiece(new Piece[]{new PlainTextPiece("a"), new PlainTextPiece("b")});
        assertTrue(table.toHTML(attrs).toHtml().endsWith("<tbody><tr><td>a</td><td>b</td></tr></tbody></table>"));

        // an image is copied into the output's images folder
        File img = new File(tmp.getRoot(), "logo.png");
        ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", img);
        assertEquals("<img src=\"images/logo.png\">", new ImagePiece("logo.png").toHTML(attrs).toHtml());
        assertTrue(new File(tmp.getRoot(), "out/images/logo.png").isFile());
    }

    @Test
    public void clonesOfEmptyPiecesHaveListsOfTheirOwn() throws Exception {
        CompositePiece composite = new CompositePiece();
        ((CompositePiece) composite.clone()).addPiece(new PlainTextPiece("x"));
        assertEquals(0, composite.getPieceCount());
        ContentPiece content = new ContentPiece();
        ContentPiece copy = (ContentPiece) content.clone();
        content.addParagraphPiece(new ParagraphPiece());
        assertEquals(0, copy.getParagraphCount());
    }

    @Test
    public void tableKeepsAnEmptyCellInPlaceOnReload() throws Exception {
        final TablePiece table = new TablePiece();
        table.addPiece(new Piece[]{null, new PlainTextPiece("b")});
        table.addPiece(new Piece[]{new PlainTextPiece("c"), new PlainTextPiece("d")});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BaseXMLUtils.writeXMLFile(out, new XMLWriter() {
            public void writeXML(XMLPrintWriter writer) {
                PieceXMLUtils.writePieceXML(writer, table);
            }
        });
        Piece[][] back = ((TablePiece) PieceXMLUtils.readPieceXML(
                XMLableReader.createXMLableReader(new ByteArrayInputStream(out.toByteArray())))).getPieces();
        assertEquals(2, back[0].length);
        assertNull(back[0][0]);
        assertEquals("b", ((PlainTextPiece) back[0][1]).getText());
        assertEquals("d", ((PlainTextPiece) back[1][1]).getText());
    }

    @Test
    public void framesAreWrittenForNodesAndTheTreeGivesItsJSON() throws Exception {
        File project = tmp.newFolder("project");
        File outDir = new File(tmp.getRoot(), "out");
        // a stored frame for "start"
        Frame stored = new Frame();
        stored.setTitlePiece(new TitlePiece("Getting started"));
        ParagraphPiece p = new ParagraphPiece();
        p.addPiece(new PlainTextPiece("Read this & that."));
        stored.addParagraphPiece(p);
        OutputStream os = new FileOutputStream(new File(project, "start.xml"));
        BaseXMLUtils.writeXMLFile(os, stored);

        DocAttributes attrs = new DocAttributes(project.getAbsolutePath(), outDir.getAbsolutePath());
        TreeNodeFrag root = tree();
        JSONObject json = root.toJSONConfig(attrs, "", 1);
        assertEquals("1", json.getString("id"));
        assertEquals("javascript:link('1.html')", json.getString("url"));
        JSONObject start = json.getJSONArray("children").getJSONObject(0);
        assertEquals("1-1", start.getString("id"));
        assertEquals("1", start.getString("parentId"));
        assertEquals("javascript:link('11.html')", start.getString("url"));
        // a leaf without its file, and a node that is not editable, have no frame
        assertFalse(start.getJSONArray("children").getJSONObject(0).has("url"));
        assertTrue(json.getJSONArray("children").getJSONObject(1).getBoolean("leaf"));

        // the index page of a node without a file lists its children
        String index = read(new File(outDir, "1.html"));
        assertTrue(index, index.indexOf("<title>Guide</title>") > 0);
        assertTrue(index, index.indexOf("<a href=\"11.html\">Start</a>") > 0);
        // a stored frame keeps its content and gets the children after it
        String page = read(new File(outDir, "11.html"));
        assertTrue(page, page.indexOf("<H1>Getting started</H1>") > 0);
        assertTrue(page, page.indexOf("<p>Read this & that.</p>") > 0);
        assertTrue(page, page.indexOf("<a href=\"111.html\">Install & run</a>") > page.indexOf("CONTENT"));
        assertFalse(new File(outDir, "12.html").exists());
    }

    private static String read(File f) throws Exception {
        byte[] b = new byte[(int) f.length()];
        java.io.FileInputStream in = new java.io.FileInputStream(f);
        in.read(b);
        in.close();
        return new String(b, "UTF-8");
    }
}
