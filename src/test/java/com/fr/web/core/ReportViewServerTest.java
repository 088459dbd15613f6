package com.fr.web.core;

import static com.fr.web.WebappServer.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.SubReport;
import com.fr.report.highlight.DefaultHighlight;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.highlight.ValueHighlightAction;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.CustomParameterUI;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.web.ui.Widget;
import com.fr.web.WebappServer;
import com.icegreen.greenmail.util.GreenMail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.DriverManager;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser's view of the server: Jetty with ReportServlet as web.xml maps it, templates written
 * into WEB-INF/reportlets through TemplateExporter, and the requests the page and its toolbar send.
 */
public class ReportViewServerTest {

    /** What one request answered. */
    static class Answer {
        int status;
        String type;
        String disposition;
        String encoding;
        byte[] body;

        String text() throws Exception {
            return new String(body, "UTF-8");
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        WebappServer.layout("web9-webapp", new String[0]);

        // 60 rows of 30px with a merged, coloured title: more than one page
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultCellElement(0, 0, 2, 1, "Title",
                Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.yellow))));
        for (int i = 1; i < 60; i++) {
            sheet.setRowHeight(i, 30);
            sheet.addCellElement(new DefaultCellElement(0, i, "Row" + i));
        }
        sheet.addFloatElement(new FloatElement(1, 1, 5, 5, new Dimension(60, 20), "Floating"));
        WebappServer.write("static.cpt", book(sheet));

        WorkSheet formula = new WorkSheet();
        formula.addCellElement(new DefaultCellElement(0, 0, new Formula("=$name + \"!\"")));
        WorkBook withParameter = book(formula);
        ReportParameterAttr attr = new ReportParameterAttr();
        attr.addParameter(new Parameter("name", "first"));
        attr.setShowWindow(true);
        attr.setDelayPlaying(true);
        WorkSheet pane = new WorkSheet();
        pane.addCellElement(new DefaultCellElement(0, 0, "Name:"));
        DefaultCellElement editor = new DefaultCellElement(1, 0);
        ComboBox combo = new ComboBox();
        combo.setWidgetName("name");
        editor.setWidget(combo);
        pane.addCellElement(editor);
        attr.setParameterUI(new CustomParameterUI(pane));
        withParameter.setReportParameterAttr(attr);
        WebappServer.write("parameter.cpt", withParameter);

        // the default pane: one input per parameter
        WorkBook defaults = book(new WorkSheet());
        ReportParameterAttr defaultAttr = new ReportParameterAttr();
        defaultAttr.addParameter(new Parameter("city", "Lisbon"));
        defaultAttr.addParameter(new Parameter("qty", new Integer(12)));
        defaultAttr.addParameter(new Parameter("total", new Formula("=2+3")));
        defaultAttr.setShowWindow(true);
        defaultAttr.setParameterUI(CustomParameterUI.createDefaultParameterUI());
        defaults.setReportParameterAttr(defaultAttr);
        WebappServer.write("defaults.cpt", defaults);

        // regions grouped down, their amounts listed, =B1*2 per row, SUM and COUNT per region
        String db = "jdbc:h2:mem:viewgroups;DB_CLOSE_DELAY=-1";
        DriverManager.getConnection(db, "sa", "").createStatement().execute("create table t as select * from (values"
                + " ('D1','East',120),('D1','East',45),('D1','East',75),('D1','West',80),('D1','West',150),('D2','South',10),('D2','South',20)) v(dept,region,amount)");
        WorkSheet grouped = new WorkSheet();
        for (int c = 0; c < 2; c++) {
            DSColumn ds = new DSColumn();
            ds.setDSName("t");
            ds.setColumn(TableDataColumn.createColumn(c == 0 ? "REGION" : "AMOUNT"));
            ds.setGroupType(c == 0 ? DSColumn.GROUP : DSColumn.LIST);
            DefaultCellElement ce = new DefaultCellElement(c, 0, ds);
            ce.setCellExpandAttr(new CellExpandAttr());
            ce.getCellExpandAttr().setDirection(CellExpandAttr.DIRECTION_TOP_TO_BOTTOM);
            grouped.addCellElement(ce);
        }
        grouped.addCellElement(new DefaultCellElement(2, 0, new Formula("=B1*2")));
        for (int c = 3; c < 5; c++) {
            DefaultCellElement ce = new DefaultCellElement(c, 0, new Formula(c == 3 ? "=SUM(B1)" : "=COUNT(B1)"));
            ce.setCellExpandAttr(new CellExpandAttr());
            ce.getCellExpandAttr().setLeftParentColumnRow(ColumnRow.valueOf(0, 0));
            grouped.addCellElement(ce);
        }
        WorkBook groups = book(grouped);
        DBTableData td = new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", db, "sa", ""),
                "select region, amount from t where dept = '[?dept|D1?]'");
        td.setParameters(new Parameter[]{new Parameter("dept", "D1")});
        groups.putTableData("t", td);
        WebappServer.write("groups.cpt", groups);
        // =A1 (80) and =A2 (200) highlighted above 100, a cell presented by a dictionary, a sub-report
        WorkSheet cells = new WorkSheet();
        DefaultHighlight high = new DefaultHighlight();
        high.setCondition(new FormulaCondition("$$$ > 100"));
        high.addHighlightAction(new ValueHighlightAction("HIGH"));
        for (int r = 0; r < 2; r++) {
            cells.addCellElement(new DefaultCellElement(0, r, new Integer(80 + 120 * r)));
            DefaultCellElement f = new DefaultCellElement(1, r, new Formula("=A" + (r + 1)));
            f.setHighlightGroup(new HighlightGroup(new Highlight[]{high}));
            cells.addCellElement(f);
        }
        DefaultCellElement present = new DefaultCellElement(2, 0, "D1");
        present.setPresent(new DictPresent(new CustomDictionary(new Object[]{"D1"}, new Object[]{"Sales"})));
        cells.addCellElement(present);
        SubReport sub = new SubReport();
        sub.setTemplatePath("child.cpt");
        cells.addCellElement(new DefaultCellElement(0, 2, sub));
        WebappServer.write("cells.cpt", book(cells));
        WorkSheet child = new WorkSheet();
        child.addCellElement(new DefaultCellElement(0, 0, 1, 1, "Child", Style.DEFAULT_STYLE.deriveBackground(ColorBackground.getInstance(Color.yellow))));
        WebappServer.write("child.cpt", book(child));
        WorkSheet wrong = new WorkSheet();
        DSColumn column = new DSColumn();
        column.setDSName("t");
        column.setColumn(TableDataColumn.createColumn("x"));
        wrong.addCellElement(new DefaultCellElement(0, 0, column));
        WorkBook wrongBook = book(wrong);
        wrongBook.putTableData("t", new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:view9", "sa", ""), "select x from nosuch"));
        WebappServer.write("wrongtable.cpt", wrongBook);
        WebappServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
    }

    static Answer send(String query, String acceptEncoding) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(WebappServer.base + query).openConnection();
        con.setReadTimeout(30000);
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
        if (acceptEncoding != null) {
            con.setRequestProperty("Accept-Encoding", acceptEncoding);
        }
        Answer a = new Answer();
        a.status = con.getResponseCode();
        a.type = con.getContentType();
        a.disposition = con.getHeaderField("Content-disposition");
        a.encoding = con.getContentEncoding();
        a.body = WebappServer.read(con);
        return a;
    }

    static String get(String query) throws Exception {
        return send(query, null).text();
    }

    /** Opens the reportlet as a browser does and returns the session id its page names. */
    static String open(String reportlet) throws Exception {
        String page = get("?reportlet=" + reportlet);
        Matcher m = Pattern.compile("sessionID=(\\w+)&__rtype__=page").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void viewPagesThroughTheReport() throws Exception {
        String page = get("?reportlet=static.cpt");
        assertTrue(page, page.indexOf("<title>static</title>") >= 0);
        assertTrue(page.indexOf("var FR = {") >= 0 && page.indexOf("\"type\":\"next\"") >= 0);
        String sessionID = open("static.cpt");

        String loading = get("?sessionID=" + sessionID + "&__rtype__=page");
        assertTrue(loading, loading.indexOf("FR.sessionID = \"" + sessionID + "\"") >= 0 && loading.indexOf("FR.gotoPage(1)") >= 0);

        int total = Integer.parseInt(get("?op=page_totalpage&sessionID=" + sessionID).trim());
        assertTrue(total > 1);
        JSONObject first = new JSONObject(get("?op=page_content&sessionID=" + sessionID + "&pn=1"));
        String html = first.getString("html");
        assertEquals(1, first.getInt("currentPage"));
        assertTrue(html, html.indexOf("colSpan=\"2\"") >= 0 && html.indexOf("Title<") >= 0);
        assertTrue(html, html.indexOf("background-color") >= 0 && html.indexOf("Row1<") >= 0);
        // the float element is an image served by attach_image
        Matcher image = Pattern.compile("\\?(op=attach_image&id=[^\"&]+)").matcher(html.replaceAll("&amp;", "&"));
        assertTrue(html, image.find());
        Answer png = send("?" + image.group(1), null);
        assertTrue(png.type, png.type.startsWith("image/"));
        JSONObject second = new JSONObject(get("?op=page_content&sessionID=" + sessionID + "&pn=2"));
        assertEquals(2, second.getInt("currentPage"));
        assertTrue(second.getString("html").indexOf("Row1<") < 0);
        // back to the first page, and past the last one
        assertEquals(1, new JSONObject(get("?op=page_content&sessionID=" + sessionID + "&pn=0")).getInt("currentPage"));

        assertTrue(get("?reportlet=static.cpt&__isdebug__=true").indexOf("id=\"fr-debug\"") >= 0);
        String debug = get("?reportlet=static.cpt&__isjmeter__=true");
        assertTrue(debug, debug.indexOf("Row1<") >= 0 && debug.indexOf("FR.debug = true") >= 0);
    }

    /** The texts of the cells of the first page of the reportlet opened with the query. */
    static String cells(String query) throws Exception {
        String html = new JSONObject(get("?op=page_content&sessionID=" + open(query) + "&pn=1")).getString("html");
        StringBuffer sb = new StringBuffer();
        for (Matcher m = Pattern.compile(">([^<>]+)<").matcher(html); m.find(); ) {
            sb.append(m.group(1)).append(',');
        }
        return sb.toString();
    }

    @Test
    public void theViewCalculatesPerRowAndPerGroup() throws Exception {
        assertEquals("East,120,240,240,3,45,90,75,150,West,80,160,230,2,150,300,", cells("groups.cpt"));
    }

    @Test
    public void aLayeredViewTakesTheParameterOfTheWorkBookTableData() throws Exception {
        // a cell reference sees every value expanded so far
        String layered = cells("groups.cpt&__layer__=true&dept=D2");
        assertTrue(layered, layered.startsWith("South,10,20,") && layered.indexOf(",[20,40],") > 0);
    }

    @Test
    public void cellsShowTheirResults() throws Exception {
        String html = new JSONObject(get("?op=page_content&sessionID=" + open("cells.cpt") + "&pn=1")).getString("html");
        // only the formula whose result is above 100 is highlighted
        assertEquals(html, 2, html.split(">HIGH<").length);
        assertTrue(html, html.indexOf(">80<") >= 0 && html.indexOf(">Sales<") >= 0 && html.indexOf(">D1<") < 0);
        // the sub-report cell is an image of the executed child: its yellow cell, right of its text
        Matcher image = Pattern.compile("\\?(op=attach_image&id=[^\"&)]+)").matcher(html.replaceAll("&amp;", "&"));
        assertTrue(html, image.find());
        BufferedImage png = ImageIO.read(new java.io.ByteArrayInputStream(send("?" + image.group(1), null).body));
        assertEquals(Color.yellow.getRGB(), png.getRGB(60, 2));
    }

    @Test
    public void tableDataErrorIsLogged() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        FRContext.getLogger().addHandler(handler);
        try {
            get("?op=page_content&sessionID=" + open("wrongtable.cpt") + "&pn=1");
        } finally {
            FRContext.getLogger().removeHandler(handler);
        }
        handler.flush();
        assertTrue(log.toString(), log.toString().indexOf("WARNING: Query: \"select x from nosuch\"") >= 0);
    }

    @Test
    public void parameterPaneFirstThenTheResultForTheValues() throws Exception {
        String sessionID = open("parameter.cpt");
        String loading = get("?sessionID=" + sessionID + "&__rtype__=page");
        assertTrue(loading, loading.indexOf("Name:") >= 0 && loading.indexOf("&quot;widgetName&quot;:&quot;name&quot;") >= 0);
        assertTrue(loading, loading.indexOf("\"delay\":true") >= 0);

        get("?op=dialog_parameters&sessionID=" + sessionID + "&name=World");
        String html = new JSONObject(get("?op=page_content&sessionID=" + sessionID + "&pn=1")).getString("html");
        assertTrue(html, html.indexOf("World!") >= 0);
    }

    @Test
    public void defaultPaneHasAnInputPerParameter() throws Exception {
        String loading = get("?sessionID=" + open("defaults.cpt&city=Porto") + "&__rtype__=page");
        Matcher m = Pattern.compile("var param = (.*);").matcher(loading);
        assertTrue(loading, m.find());
        String html = new JSONObject(m.group(1)).getString("html");
        assertTrue(html, html.indexOf("<input name=\"city\" value=\"Porto\">") >= 0 && html.indexOf("<input name=\"qty\" value=\"12\">") >= 0);
        // a formula default shows its result, the value the calculation takes
        assertTrue(html, html.indexOf("<input name=\"total\" value=\"5\">") >= 0);
    }

    @Test
    public void everyToolbarItemHasItsActionInThePage() throws Exception {
        String page = get("?reportlet=static.cpt");
        String[] items = {"PDF", "Word", "Excel", "ExcelO", "ExcelS", "ExcelL", "PDFPrint", "AppletPrint", "FlashPrint", "Scale",
                "Export", "Print", "Email", "PageSetup", "ServerPrint", "page.First", "page.Previous", "page.Next", "page.Last",
                "write.Submit", "write.SubmitForcibly", "write.Verify", "write.ShowCellValue", "write.AppendColumnRow",
                "write.DeleteColumnRow", "write.ImportExcelData"};
        for (int i = 0; i < items.length; i++) {
            String type = ((Widget) Class.forName("com.fr.report.web.ui.impl." + items[i]).newInstance()).getXType();
            assertTrue(items[i], Pattern.compile("[ .\"]" + type + "\"?(: | = )function").matcher(page).find());
        }
    }

    @Test
    public void sessions() throws Exception {
        String sessionID = get("?op=getSessionID&reportlet=static.cpt").trim();
        assertTrue(sessionID, sessionID.matches("\\w+"));
        WorkSheet edit = new WorkSheet();
        edit.addCellElement(new DefaultCellElement(0, 1, "Edited"));
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        new TemplateExporter().export(xml, book(edit));
        get("?sessionID=" + sessionID + "&reportXML=" + URLEncoder.encode(xml.toString("UTF-8"), "UTF-8"));
        assertTrue(get("?op=page_content&sessionID=" + sessionID + "&pn=1").indexOf("Edited") >= 0);

        assertTrue(FRContext.getConfigManager().isSupportGzip());
        Answer zipped = send("?op=page_totalpage&sessionID=" + sessionID, "gzip");
        assertEquals("gzip", zipped.encoding);
        InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(zipped.body));
        assertTrue(Character.isDigit((char) in.read()));

        assertEquals("ok", get("?op=closesessionid&sessionID=" + sessionID).trim());
        assertEquals("SessionID: \"" + sessionID + "\" time out.", get("?op=page_content&sessionID=" + sessionID));
        assertEquals("SessionID: \"none\" time out.", get("?op=fr_checkpdfprint&sessionID=none"));
    }

    @Test
    public void exportAnswersTheFile() throws Exception {
        String sessionID = open("static.cpt");
        String[][] cases = {{"pdf", "application/pdf", "static.pdf", "%PDF"}, {"pdf&extype=rs", "application/pdf", "static.pdf", "%PDF"},
                {"excel", "application/x-excel", "static.xls", null}, {"excel&extype=sheet", "application/x-excel", "static.xls", null},
                {"excel&extype=ldpage", "application/zip", "static.zip", "PK"}, {"word", "application/msword", "static.doc", null},
                {"csv", "application/octet-stream", "static.csv", "Title"}, {"text", "application/octet-stream", "static.txt", "Title"},
                {"svg", "image/svg+xml", "static.svg", null}, {"image", "image/jpeg", "static.jpg", "JFIF"},
                {"swf", "application/x-shockwave-flash", "static.swf", "WS"}};
        for (int i = 0; i < cases.length; i++) {
            Answer a = send("?op=export&sessionID=" + sessionID + "&format=" + cases[i][0], null);
            assertEquals(cases[i][0], 200, a.status);
            assertTrue(cases[i][0] + ": " + a.type, String.valueOf(a.type).startsWith(cases[i][1]));
            assertTrue(cases[i][0] + ": " + a.disposition, a.disposition.endsWith("filename=" + cases[i][2]));
            assertTrue(cases[i][0], a.body.length > 0 && (cases[i][3] == null || a.text().indexOf(cases[i][3]) >= 0));
        }
        assertTrue(get("?op=export&sessionID=" + sessionID + "&format=nosuch").indexOf("Cannot recognize the specifed export format:nosuch") >= 0);
        String[] dialogs = {"dialog_readEmailDialog", "dialog_readPageSetupDialog", "dialog_readPrintServerDialog&pn=1", "dialog_acrobatReaderDialog"};
        for (int i = 0; i < dialogs.length; i++) {
            String d = get("?op=" + dialogs[i] + "&sessionID=" + sessionID);
            assertTrue(d, d.indexOf("<form") >= 0 || d.indexOf("pdf_getpdfinstallpath") >= 0);
            assertTrue(d, d.indexOf("${") < 0);
        }
    }

    @Test
    public void printOperations() throws Exception {
        String sessionID = open("static.cpt");
        String q = "&sessionID=" + sessionID;
        assertEquals("ok", get("?op=fr_checkpdfprint" + q));
        String pdfPrint = get("?op=fr_pdfprint" + q);
        assertTrue(pdfPrint, pdfPrint.indexOf("op=export&sessionID=" + sessionID + "&format=pdf") >= 0 && pdfPrint.indexOf("isPDFPrint=true") >= 0);
        assertEquals("", get("?op=pdf_getpdfinstallpath"));
        assertEquals("", get("?op=flash_getflashinstallpath"));
        assertTrue(get("?op=flash_getflashprintsetting").matches("true|false"));
        assertEquals(get("?op=page_totalpage" + q).trim(), get("?op=flash_getpagecount" + q));

        // without pn the first page
        Answer png = send("?op=png_print" + q, null);
        assertEquals("image/png", png.type);
        assertEquals((byte) 0x89, png.body[0]);
        Answer swf = send("?op=flash_print&pn=1" + q, null);
        assertEquals("application/x-shockwave-flash", swf.type);
        assertTrue(swf.body.length > 3 && (swf.body[1] == 'W' && swf.body[2] == 'S'));

        String applet = get("?op=fr_applet_load" + q);
        assertTrue(applet, applet.indexOf("com.fr.base.print.PrintApplet") >= 0 && applet.indexOf("op=fr_applet_print&sessionID=" + sessionID) >= 0);
        ObjectInputStream in = new ObjectInputStream(new java.io.ByteArrayInputStream(send("?op=fr_applet_print" + q, null).body));
        in.readObject();
        assertTrue(((Object[]) in.readObject()).length > 1);
        assertEquals(Boolean.FALSE, in.readObject());
    }

    @Test
    public void mailTheReport() throws Exception {
        GreenMail greenMail = WebappServer.mailServer("localhost", "report@localhost", "report", "secret");
        try {
            ReportWebAttr webAttr = WebappServer.mailSettings(greenMail, "report");
            webAttr.getEmailManager().setFromEmailAddress("report@localhost");
            FRContext.getConfigManager().setReportWebAttr(webAttr);

            String sessionID = open("static.cpt");
            String sent = get("?op=email&sessionID=" + sessionID + "&format=CSV&to=boss@localhost&from=report@localhost&subject=Monthly&message=Hi");
            assertTrue(sent, sent.indexOf("Send successfully") >= 0);
            MimeMessage[] got = greenMail.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("Monthly", got[0].getSubject());
            // sent from the configured address, whatever the request says
            get("?op=email&sessionID=" + sessionID + "&format=CSV&to=boss@localhost&from=ceo@localhost&subject=From&message=Hi");
            assertEquals("report@localhost", greenMail.getReceivedMessages()[1].getFrom()[0].toString());

            // an Excel mail attaches a workbook with the cells of every page
            get("?op=email&sessionID=" + sessionID + "&format=Excel&to=boss@localhost&from=report@localhost&subject=Book&message=Hi");
            Multipart parts = (Multipart) greenMail.getReceivedMessages()[2].getContent();
            HSSFSheet xls = new HSSFWorkbook(parts.getBodyPart(parts.getCount() - 1).getInputStream()).getSheetAt(0);
            assertEquals("Row59", xls.getRow(59).getCell((short) 0).getRichStringCellValue().getString());

            String failed = get("?op=email&sessionID=" + sessionID + "&format=CSV&to=&from=report@localhost&subject=None&message=Hi");
            assertTrue(failed, failed.indexOf("Send failed") >= 0);
            // no exporter for HTML: nothing is mailed, and no success is shown
            String html = get("?op=email&sessionID=" + sessionID + "&format=HTML&to=boss@localhost&subject=None&message=Hi");
            assertTrue(html, html.indexOf("Send successfully") < 0 && html.indexOf("HTML") >= 0);
            assertEquals(3, greenMail.getReceivedMessages().length);
        } finally {
            greenMail.stop();
        }
    }

    @Test
    public void errorsAnswerWithTheMessage() throws Exception {
        Answer missing = send("?reportlet=nosuch.cpt", null);
        assertTrue(missing.text(), missing.text().indexOf("nosuch.cpt") >= 0);
        assertTrue(missing.text(), missing.text().indexOf("at com.fr.") < 0);
        assertTrue(missing.text().indexOf("<h3>") >= 0);
    }
}
