package com.fr.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.base.background.ImageBackground;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.Mapper;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import com.fr.base.core.list.IntList;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.base.core.util.SerializationUtils;
import com.fr.base.file.FunctionManager;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.web.ui.impl.write.ImportExcelData;
import com.fr.report.write.config.ColumnConfig;

/**
 * XML round trips of the base pieces and the rules of the text helpers.
 */
public class XMLAndTextTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a whole XML document into bytes for the readers below.
     */
    private static byte[] write(com.fr.base.xml.XMLWriter w) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BaseXMLUtils.writeXMLFile(out, w);
        return out.toByteArray();
    }

    /** Reads the first child of the document's root with the reader. */
    private static void readChild(byte[] xml, final XMLReadable child) {
        // Only child nodes are passed on, so the root's own attributes never reach the child's
        // reader.
        XMLableReader.createXMLableReader(new ByteArrayInputStream(xml)).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    child.readXML(reader);
                }
            }
        });
    }

    @Test
    public void columnRowFontStyleAndBackgroundRoundTrip() throws Exception {
        // AB12 is column AB, 27 counting from 0 (A=0 … Z=25, AA=26, AB=27), and row 12, which is
        // 11 counting from 0.
        final ColumnConfig cc = new ColumnConfig("id", ColumnRow.valueOf("AB12"), true, false);
        ColumnConfig back = (ColumnConfig) XMLableReader.createXMLableReader(new ByteArrayInputStream(write(cc)))
                .readXMLObject(new ColumnConfig());
        assertEquals(ColumnRow.valueOf(27, 11), back.getColumnValue());
        assertEquals("AB12", back.getColumnValue().toString());

        final FRFont font = FRFont.getInstance("Serif", Font.BOLD, 14, new Color(10, 20, 30), 1, true, false, true, false);
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        // One red pixel checks that the background image's pixels come back, not just its size.
        image.setRGB(1, 1, 0xFFFF0000);
        final Style style = Style.getInstance(font).deriveBackground(new ImageBackground(image));
        final Object[] read = new Object[1];
        readChild(write(new com.fr.base.xml.XMLWriter() {
            public void writeXML(XMLPrintWriter w) {
                w.startTAG("Root");
                ReportXMLUtils.writeStyle(w, style);
                w.end();
            }
        }), new XMLReadable() {
            public void readXML(XMLableReader reader) {
                read[0] = ReportXMLUtils.readStyle(reader);
            }
        });
        Style s = (Style) read[0];
        assertEquals(font, s.getFRFont());
        // The strikethrough and superscript flags must survive along with name, style, size and
        // colour.
        assertTrue(s.getFRFont().isStrikethrough() && s.getFRFont().isSuperscript());
        BufferedImage img = (BufferedImage) ((ImageBackground) s.getBackground()).getImage();
        assertEquals(0xFFFF0000, img.getRGB(1, 1));
    }

    @Test
    public void writerEscapesWhatTheReaderGivesBack() throws Exception {
        // Quotes, angle brackets, ampersands, a newline and a tab in an attribute, and leading and
        // trailing spaces with CRLF in text, must all come back unchanged.
        final String attr = "a \"q\" <b> & c\nd\te";
        final String text = "  x < y && z\r\n  end ";
        byte[] xml = write(new com.fr.base.xml.XMLWriter() {
            public void writeXML(XMLPrintWriter w) {
                w.startTAG("Root").attr("v", attr).startTAG("T").textNode(text).end().end();
            }
        });
        XMLableReader root = XMLableReader.createXMLableReader(new ByteArrayInputStream(xml));
        assertEquals(attr, root.getAttr("v"));
        // The root holds only a child element, so it has no value of its own.
        assertNull(root.getElementValue());
        final String[] t = new String[1];
        readChild(xml, new XMLReadable() {
            public void readXML(XMLableReader r) {
                t[0] = r.getElementValue();
            }
        });
        assertEquals(text, t[0]);
        // an unparsable document gives a reader without element
        assertNull(XMLableReader.createXMLableReader(new StringReader("<a><b></a>")).getTagName());
    }

    @Test
    public void xmlVersionIsKeptPerThreadUntilRemoved() throws Exception {
        String xml = "<FunctionManager><XMLVersion>6.5.0</XMLVersion></FunctionManager>";
        // Reading a file records its XMLVersion for the current thread.
        new FunctionManager().readInputStreamXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals("6.5.0", SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).getXmlVersion());
        // Reading another manager through FRContext clears the recorded version again.
        FRContext.getDatasourceManager();
        assertNull(SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).getXmlVersion());
    }

    @Test
    public void codeUtilsEncodings() throws Exception {
        String name = "\u62a5\u8868[1] a.cpt";
        String enc = CodeUtils.cjkEncode(name);
        // Each non-ASCII char becomes its hex code in brackets, and the brackets themselves become
        // [5b] and [5d]. Plain ASCII stays.
        assertEquals("[62a5][8868][5b]1[5d] a.cpt", enc);
        assertEquals(name, CodeUtils.cjkDecode(enc));
        // One bracket group may hold several codes split by commas; a group that is not hex is
        // left as it is.
        assertEquals("\u62a5\u8868", CodeUtils.cjkDecode("[62a5,8868]"));
        assertEquals("[zz]", CodeUtils.cjkDecode("[zz]"));
        assertEquals("a%20b%26%E4%B8%AD-_.!~*'()", CodeUtils.encodeURIComponent("a b&\u4e2d-_.!~*'()"));
        // %uXXXX and %XX escapes decode; malformed ones such as %zz and the short %u12 are left as
        // they are.
        assertEquals("\u4e2dA%zz%u12", CodeUtils.unescape("%u4E2D%41%zz%u12"));
        // \r\n becomes <br>, and of two spaces the first becomes &nbsp;.
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&nbsp; &#39;y&#39;<br>z", CodeUtils.htmlEncode("<a href=\"x\">&  'y'\r\nz"));
        // </ is written as \x3C/ so the encoded string cannot close a script element.
        assertEquals("it\\'s \\\"a\\\"\\n\\x3C/script>\\\\", CodeUtils.javascriptEncode("it's \"a\"\n</script>\\"));

        Map map = new HashMap();
        map.put("list", Arrays.asList(new Object[]{new Integer(1), "two", null}));
        map.put("date", new Date(5000));
        JSONObject jo = (JSONObject) CodeUtils.jsonDecode(CodeUtils.jsonEncode(map));
        // A Date is encoded as its milliseconds: new Date(5000) gives 5000, and a null list item
        // gives JSON null.
        assertEquals(5000L, jo.getLong("date"));
        assertEquals("two", jo.getJSONArray("list").getString(1));
        assertTrue(jo.getJSONArray("list").isNull(2));
        assertEquals("\"a\\\"b\"", CodeUtils.jsonEncode("a\"b"));
    }

    @Test
    public void coreUtilsStringsAndDates() throws Exception {
        // The slashes between parts collapse to one each.
        assertEquals("/WEB-INF/resources/a.xml", BaseCoreUtils.pathJoin(new String[]{"/", "WEB-INF", "resources/", "/a.xml"}));
        // Columns count from 1: 26 is Z and 27 is AA. az is 1 * 26 + 26 = 52.
        assertEquals("Z AA", BaseCoreUtils.convertIntToABC(26) + " " + BaseCoreUtils.convertIntToABC(27));
        assertEquals(52, BaseCoreUtils.convertABCToInt("az"));
        // Every 7th value from 1 to 1996 must survive the round trip.
        for (int i = 1; i < 2000; i += 7) {
            assertEquals(i, BaseCoreUtils.convertABCToInt(BaseCoreUtils.convertIntToABC(i)));
        }
        assertEquals(25.4, BaseCoreUtils.convertInchesToMillimeters(1), 1e-9);
        List list = Arrays.asList(new String[]{"a", "b", "c"});
        assertEquals("a, b, c", BaseCoreUtils.join(list, ", "));
        assertEquals(Arrays.asList(new String[]{"0a", "1b", "2c"}), BaseCoreUtils.map(list, new Mapper() {
            public Object map(int index, Object o, List l) {
                return index + (String) o;
            }
        }));
        // Upper-case hex pairs joined by hyphens. A machine without any gives an empty array, and
        // the loop then checks nothing.
        String[] macs = BaseCoreUtils.getMacAddresses();
        for (int i = 0; i < macs.length; i++) {
            assertTrue(macs[i], macs[i].matches("[0-9A-F]{2}(-[0-9A-F]{2})+"));
        }

        assertTrue(StringUtils.isBlank(" \t") && !StringUtils.isEmpty(" "));
        // " 12 " trims to 12 and "x" gives the default 0, so the sum is 12.
        assertEquals(12, StringUtils.stringToInt(" 12 ", 0) + StringUtils.stringToInt("x", 0));

        Date d1 = DateUtils.DATEFORMAT1.parse("2024-03-02");
        Date d2 = DateUtils.DATEFORMAT1.parse("2024-02-28");
        // 2024 is a leap year, so Feb 28 to Mar 2 is 3 days, which is 72 hours.
        assertEquals(3, DateUtils.subtractDate(d1, d2, "d"));
        assertEquals(72, DateUtils.subtractDate(d1, d2, "h"));
        assertEquals("2024-03-02 00:00:00", DateUtils.getDate2LStr(d1));

        // a resource template filled from a map, as the server's pages are
        Map params = new HashMap();
        params.put("title", "Sales");
        params.put("op", "");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // ${key} is replaced by its value, and an unknown key becomes empty. An <if key> block
        // stays only for a non-empty value, so op's block goes and title's stays.
        ReportUtils.dealWithTemplate(new StringReader("<b>${title}</b><if op>&op=${op}</if><if title>!</if>${none}"), pw, params);
        pw.flush();
        assertEquals("<b>Sales</b>!", sw.toString().trim());
    }

    @Test
    public void htmlTagsListsAndImages() throws Exception {
        // Attribute values are escaped, but an &amp; already there is not escaped twice. TextHtml
        // goes in as it is.
        Tag a = new Tag("a").attr("href", "x?a=1&b=2&amp;c").cls("c d").css("color", "red").sub(new TextHtml("<i>t</i>"));
        assertEquals("<a href=\"x?a=1&amp;b=2&amp;c\" class=\"c d\" style=\"color:red;\"><i>t</i></a>", a.toHtml());
        // A Tag without a name writes only its children, and br gets no end tag.
        assertEquals("<br><p></p>", new Tag().sub(new Tag("br")).sub(new Tag("p")).toHtml());

        // 3,1,3,2 sorts to 1,2,3,3; removeEqual then leaves 1,2,3.
        IntList ints = IntList.toIntListDecimal("3,1,3,2", ',');
        ints.sort();
        ints.removeEqual();
        assertArrayEquals(new int[]{1, 2, 3}, ints.toArray());

        BufferedImage image = GraphHelper.createBufferedImage(20, 20);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.BLUE);
        GraphHelper.drawLine(g, 0, 10, 20, 10);
        GraphHelper.fillRect(g, 0, 0, 5, 5);
        g.dispose();
        // One pixel on the line and one inside the filled square.
        assertEquals(Color.BLUE.getRGB(), image.getRGB(15, 10));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(2, 2));

        File file = tmp.newFile("img.ser");
        // BufferedImage is not Serializable, so it goes through ImageSerializable.
        SerializationUtils.serializable(new ImageSerializable(image), file);
        BufferedImage back = (BufferedImage) ((ImageSerializable) SerializationUtils.deserializable(file)).getImage();
        assertEquals(Color.BLUE.getRGB(), back.getRGB(15, 10));
    }

    @Test
    public void widgetIconsOfEditorsAndToolbarItems() {
        // every class initIconMap names is looked up; the widget's own icon, not the fallback
        assertTrue(ReportUtils.createWidgetIcon(new TextEditor()).toString().endsWith("/images/text.png"));
        assertTrue(ReportUtils.createWidgetIcon(new ImportExcelData()).toString().endsWith("/images/excel.png"));
    }
}
