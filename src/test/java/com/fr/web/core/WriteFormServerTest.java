package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.ColumnRow;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.web.ui.ComboBox;
import com.fr.report.web.ui.FieldEditor;
import com.fr.report.web.ui.NumberEditor;
import com.fr.report.web.ui.RadioGroup;
import com.fr.report.web.ui.TextEditor;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.IntelliDMLConfig;
import com.fr.web.WebappServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fill-in (write) and form reports through the browser's requests: a sheet listing the STAFF
 * table of an H2 database, its name and age cells with editors, written back by an IntelliDML
 * config keyed on the id.
 */
public class WriteFormServerTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open. sql() and
     * rows() close theirs after each call, and the server's table data opens its own, so without
     * it the table would vanish between calls.
     */
    private static final String URL = "jdbc:h2:mem:write10;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void start() throws Exception {
        // The template is written into the laid-out webapp before the server starts.
        WebappServer.layout("write10-webapp", new String[0]);
        WebappServer.write("staff.cpt", staffBook());
        WebappServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
    }

    @Before
    public void table() throws Exception {
        // The database outlives each test, so the table is dropped and refilled. Every test then
        // starts from 1:Ann:30 2:Bob:40, whatever an earlier submit wrote.
        sql("drop table if exists staff");
        sql("create table staff(id int primary key, name varchar(20), age int)");
        sql("insert into staff values (1,'Ann',30),(2,'Bob',40)");
    }

    private static void sql(String sql) throws Exception {
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        Statement st = conn.createStatement();
        st.execute(sql);
        st.close();
        conn.close();
    }

    /**
     * Rows as "id:name:age" in id order, joined by spaces, e.g. "1:Ann:30 2:Bob:40". An empty
     * table gives "", and a null name prints as "null".
     */
    private static String rows() throws Exception {
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        ResultSet rs = conn.createStatement().executeQuery("select id, name, age from staff order by id");
        StringBuffer sb = new StringBuffer();
        while (rs.next()) {
            sb.append(rs.getInt(1)).append(':').append(rs.getString(2)).append(':').append(rs.getInt(3)).append(' ');
        }
        conn.close();
        return sb.toString().trim();
    }

    /**
     * c is 0-based and the row is always 1, so column(0, "id") fills A2. The cell expands
     * downwards, one row per record: Ann in row 2, Bob in row 3.
     */
    private static DefaultCellElement column(int c, String name) {
        DSColumn ds = new DSColumn();
        ds.setDSName("staff");
        ds.setColumn(TableDataColumn.createColumn(name));
        ds.setGroupType(DSColumn.LIST);
        DefaultCellElement ce = new DefaultCellElement(c, 1, ds);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(CellExpandAttr.DIRECTION_TOP_TO_BOTTOM);
        ce.setCellExpandAttr(attr);
        return ce;
    }

    /** A1:D1 titles; row 2 lists id, name (combo box), age (radio group) and twice the age. */
    private static WorkBook staffBook() {
        WorkSheet sheet = new WorkSheet();
        sheet.setReportSettings(new ReportSettings());
        sheet.addCellElement(new DefaultCellElement(0, 0, "Id"));
        sheet.addCellElement(new DefaultCellElement(1, 0, "Name"));
        sheet.addCellElement(new DefaultCellElement(2, 0, "Age"));
        sheet.addCellElement(column(0, "id"));
        DefaultCellElement name = column(1, "name");
        ComboBox combo = new ComboBox();
        combo.setWidgetName("name");
        // Cid is in no record, so the widget still answers three entries, which openForWriting
        // checks.
        combo.setDictionary(new CustomDictionary(new Object[]{"Ann", "Bob", "Cid"}, new Object[]{"Ann", "Bob", "Cid"}));
        ((FieldEditor) combo).setAllowBlank(false);
        name.setWidget(combo);
        sheet.addCellElement(name);
        DefaultCellElement age = column(2, "age");
        RadioGroup radio = new RadioGroup();
        radio.setWidgetName("age");
        radio.setDictionary(new CustomDictionary(new Object[]{"30", "40", "50"}, new Object[]{"30", "40", "50"}));
        age.setWidget(radio);
        // Only 30 and 50 have display texts. Any other value is shown as it is, so 44 stays "44".
        age.setPresent(new DictPresent(new CustomDictionary(new Object[]{"30", "50"}, new Object[]{"thirty", "fifty"})));
        sheet.addCellElement(age);
        Formula formula = new Formula("=C2*2");
        // Keeps the formula in the page as the fm attribute, so the browser can recalculate D2
        // after C2 is edited.
        formula.setReserveInWeb(true);
        DefaultCellElement twice = new DefaultCellElement(3, 1, formula);
        twice.setCellExpandAttr(new CellExpandAttr());
        // With C2 as left parent, D2 expands with each record and each copy reads its own row:
        // Bob's 40 gives 80 in D3.
        twice.getCellExpandAttr().setLeftParentColumnRow(ColumnRow.valueOf(2, 1));
        sheet.addCellElement(twice);

        ReportWriteAttr attr = new ReportWriteAttr();
        IntelliDMLConfig config = new IntelliDMLConfig();
        config.setTable(new com.fr.data.core.db.dml.Table("STAFF"));
        // ID is the key column, so an appended record with id 3 is inserted and deleting Bob's row
        // deletes id 2.
        config.addColumnConfig(new ColumnConfig("ID", ColumnRow.valueOf(0, 1), true, false));
        config.addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf(1, 1), false, false));
        config.addColumnConfig(new ColumnConfig("AGE", ColumnRow.valueOf(2, 1), false, false));
        attr.addDMLConfig(config);
        // Checked for every record. write_verify answers this message for the first one failing.
        attr.addValueVerifier(new ValueVerifier(new Formula("=C2 < 100"), "Age below 100"));
        sheet.setReportWriteAttr(attr);

        WorkBook book = new WorkBook();
        book.addReport(sheet);
        // Same query and order as rows(), so row 2 is always id 1 and row 3 id 2.
        book.putTableData("staff", new DBTableData(new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", ""),
                "select id, name, age from staff order by id"));
        return book;
    }

    /**
     * A null body sends a GET; otherwise the body is POSTed with the given content type. The
     * answer is read as UTF-8.
     */
    static String send(String query, String contentType, byte[] body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(WebappServer.base + query).openConnection();
        con.setReadTimeout(30000);
        if (body != null) {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", contentType);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
        }
        return new String(WebappServer.read(con), "UTF-8");
    }

    static String get(String query) throws Exception {
        return send(query, null, null);
    }

    /** Opens the reportlet for writing (or as a form) and returns the session id. */
    static String open(String op) throws Exception {
        return open("staff.cpt", op);
    }

    static String open(String reportlet, String op) throws Exception {
        String page = get("?reportlet=" + reportlet + "&op=" + op);
        // The entry page links to the report through sessionID=...&__rtype__=page. When that is
        // missing, the assertion shows the whole page.
        Matcher m = Pattern.compile("sessionID=(\\w+)&__rtype__=page").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** The edit the page sends for a cell: a workbook holding only that cell. */
    static void edit(String sessionID, int column, int row, String value) throws Exception {
        // column and row are 0-based, so (2, 1) is C2. The value goes into the XML unescaped, so
        // it must not hold < or &.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook><Report class=\"com.fr.report.WorkSheet\"><CellElementList>"
                + "<C c=\"" + column + "\" r=\"" + row + "\"><O>" + value + "</O></C></CellElementList></Report></WorkBook>";
        get("?sessionID=" + sessionID + "&reportXML=" + URLEncoder.encode(xml, "UTF-8"));
    }

    @Test
    public void openForWriting() throws Exception {
        String page = get("?reportlet=staff.cpt&op=write");
        assertTrue(page, page.indexOf("panelType: \"write\"") >= 0 && page.indexOf("\"type\":\"submit\"") >= 0);
        String sessionID = open("write");
        String loading = get("?sessionID=" + sessionID + "&__rtype__=write");
        assertTrue(loading, loading.indexOf("FR.rtype = \"write\"") >= 0 && loading.indexOf("\"title\":\"sheet1\"") >= 0);
        String html = get("?op=write_content&sessionID=" + sessionID + "&reportIndex=0");
        // Cell ids are the cell name plus "-" and the report index; the two records make rows 2
        // and 3.
        assertTrue(html, html.indexOf("id=\"B2-0\"") >= 0 && html.indexOf("id=\"B3-0\"") >= 0);
        assertTrue(html, html.indexOf("Ann") >= 0 && html.indexOf("Bob") >= 0);
        assertTrue(html, html.replaceAll("&quot;", "\"").indexOf("\"widgetName\":\"name\"") >= 0);
        // The location is 0-based: column 1, row 1 is B2, the combo box.
        JSONArray dict = new JSONArray(get("?op=widget&sessionID=" + sessionID + "&location="
                + URLEncoder.encode("{\"reportIndex\":0,\"column\":1,\"row\":1}", "UTF-8")));
        assertEquals(3, dict.length());
        assertEquals("Cid", dict.getJSONObject(2).getString("value"));
    }

    @Test
    public void editAndCheck() throws Exception {
        String sessionID = open("write");
        // An age of 150 fails the verifier on the first record.
        edit(sessionID, 2, 1, "150");
        JSONArray failed = new JSONArray(get("?op=write_verify&sessionID=" + sessionID));
        assertEquals("Age below 100", failed.getJSONObject(0).getString("message"));
        edit(sessionID, 2, 1, "35");
        // a later record is checked too
        edit(sessionID, 2, 2, "150");
        assertEquals("Age below 100", new JSONArray(get("?op=write_verify&sessionID=" + sessionID)).getJSONObject(0).getString("message"));
        edit(sessionID, 2, 2, "40");
        // Once every record passes, write_verify answers an empty body.
        assertEquals("", get("?op=write_verify&sessionID=" + sessionID));
        // the page asks for the formulas (fm) of the cells that depend on the edited one
        String html0 = get("?op=write_content&sessionID=" + sessionID + "&reportIndex=0");
        assertTrue(html0, html0.indexOf("fm=\"C2*2\"") >= 0);
        // the second record keeps its own value after the recalculation
        assertTrue(html0, html0.indexOf("id=\"D2-0\" fm=\"C2*2\" cv=\"70\"") >= 0 && html0.indexOf("id=\"D3-0\" fm=\"C2*2\" cv=\"80\"") >= 0);
        // The expression is evaluated in the session, so it sees the edited 35.
        assertEquals("[70]", get("?op=write_calculate&sessionID=" + sessionID + "&ptype=expression&idx=0&pcontent=" + URLEncoder.encode("C2*2", "UTF-8")));

        String present = "?op=write_present&sessionID=" + sessionID + "&rptIdx=0&col=2&row=1&value=";
        // A quoted value is a JSON string and maps to its display text; the unquoted 44 has no
        // entry and comes back unchanged.
        assertEquals("\"fifty\"", get(present + URLEncoder.encode("\"50\"", "UTF-8")));
        assertEquals("44", get(present + "44"));

        // Appends one record after B3; the new one lands on 0-based row 3, i.e. B4.
        JSONObject appended = new JSONObject(get("?op=write_appendrcdata&sessionID=" + sessionID
                + "&reportIndex=0&scolumn=1&srow=2&beforePoint=false&count=1"));
        assertEquals(3, appended.getJSONObject("fec").getInt("row"));
        String html = get("?op=write_content&sessionID=" + sessionID + "&reportIndex=0");
        assertTrue(html, html.indexOf("id=\"B4-0\"") >= 0);
        // Deleting and undeleting a record each answer an empty JSON object.
        assertEquals("{}", get("?op=write_deletercdata&sessionID=" + sessionID + "&reportIndex=0&scolumn=1&srow=1"));
        assertEquals("{}", get("?op=write_undeletedata&sessionID=" + sessionID + "&reportIndex=0&column=1&row=1"));
        // A row past the records is answered with exception text in the body, not an HTTP failure.
        assertTrue(get("?op=write_deletercdata&sessionID=" + sessionID + "&reportIndex=0&scolumn=1&srow=99").indexOf("exception") >= 0);
    }

    @Test
    public void submitInOneTransaction() throws Exception {
        String sessionID = open("write");
        edit(sessionID, 2, 1, "31");
        get("?op=write_appendrcdata&sessionID=" + sessionID + "&reportIndex=0&scolumn=1&srow=2&beforePoint=false&count=1");
        edit(sessionID, 0, 3, "3");
        edit(sessionID, 1, 3, "Cid");
        edit(sessionID, 2, 3, "50");
        get("?op=write_deletercdata&sessionID=" + sessionID + "&reportIndex=0&scolumn=1&srow=2");
        assertEquals("success", get("?op=write_writecontent&sessionID=" + sessionID));
        assertEquals("1:Ann:31 3:Cid:50", rows());

        // a failing record rolls back the others
        sessionID = open("write");
        // A new session reads the rows as they now are: Ann 31, Cid 50.
        edit(sessionID, 2, 1, "32");
        edit(sessionID, 2, 2, "not a number");
        // The bad age of the second record fails the whole submit, and Ann's 32 is not kept
        // either.
        assertEquals("failure", get("?op=write_writecontent&sessionID=" + sessionID));
        assertEquals("1:Ann:31 3:Cid:50", rows());
    }

    /** Name and age edited through a text and a number editor, as a template names them. */
    @Test
    public void textAndNumberEditors() throws Exception {
        WorkBook book = staffBook();
        // (1, 1) is B2 and (2, 1) is C2. The changed book goes under another name, so staff.cpt
        // stays as the other tests expect.
        book.getReport(0).getCellElement(1, 1).setWidget(new TextEditor());
        book.getReport(0).getCellElement(2, 1).setWidget(new NumberEditor());
        WebappServer.write("editors.cpt", book);
        String sessionID = open("editors.cpt", "write");
        String html = get("?op=write_content&sessionID=" + sessionID + "&reportIndex=0").replaceAll("&quot;", "\"");
        assertTrue(html, html.indexOf("\"type\":\"text\"") >= 0 && html.indexOf("\"type\":\"number\"") >= 0);
        // Row 2 is Bob's record, so the submit writes 2:Amy:33.
        edit(sessionID, 1, 2, "Amy");
        edit(sessionID, 2, 2, "33");
        assertEquals("success", get("?op=write_writecontent&sessionID=" + sessionID));
        assertEquals("1:Ann:30 2:Amy:33", rows());
    }

    @Test
    public void importExcelAndAttachments() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultCellElement(1, 1, "Zoe"));
        // Zoe and 44 sit in B2 and C2, the cells of the first record's name and age. The import
        // replaces Ann's values and leaves her id 1.
        sheet.addCellElement(new DefaultCellElement(2, 1, new Integer(44)));
        WorkBook xls = new WorkBook();
        xls.addReport(sheet);
        ByteArrayOutputStream excel = new ByteArrayOutputStream();
        new com.fr.report.io.ExcelExporter().export(excel, xls);

        String sessionID = open("write");
        assertEquals("success", upload("?op=write_importexceldata&sessionID=" + sessionID, "staff.xls", excel.toByteArray()));
        // A file named .txt is answered "typewrong" and changes nothing.
        assertEquals("typewrong", upload("?op=write_importexceldata&sessionID=" + sessionID, "staff.txt", "x".getBytes()));
        assertEquals("success", get("?op=write_writecontent&sessionID=" + sessionID));
        assertEquals("1:Zoe:44 2:Bob:40", rows());

        // Attachments are uploaded without a session and fetched again by the returned attach_id.
        JSONObject att = new JSONArray(upload("?op=attach_upload", "note.txt", "hello".getBytes("UTF-8"))).getJSONObject(0);
        assertEquals("note.txt", att.getString("filename"));
        assertEquals("hello", get("?op=attach_file&id=" + att.getString("attach_id")));
    }

    private static String upload(String query, String filename, byte[] bytes) throws Exception {
        // The boundary must not occur in the uploaded bytes. The part always declares the Excel
        // type, even for the text attachment.
        String boundary = "----write10";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename
                + "\"\r\nContent-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
        body.write(bytes);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return send(query, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    @Test
    public void formSubmitsThroughTheConfigs() throws Exception {
        String page = get("?reportlet=staff.cpt&op=form");
        assertTrue(page, page.indexOf("panelType: \"form\"") >= 0);
        String sessionID = open("form");
        String html = get("?op=form_content&sessionID=" + sessionID + "&reportIndex=0");
        assertTrue(html, html.indexOf("Ann") >= 0);
        // One value named after the radio group's widget is written into every record, so both
        // ages become 45.
        assertEquals("success", get("?op=form_submit&sessionID=" + sessionID + "&age=45"));
        assertEquals("1:Ann:45 2:Bob:45", rows());
        // The combo box does not allow blanks. The failure names the cell B2, and the rows stay as
        // they were.
        String missing = get("?op=form_submit&sessionID=" + sessionID + "&name=");
        assertTrue(missing, missing.startsWith("failure:") && missing.indexOf("B2 must not be blank") >= 0);
        assertEquals("1:Ann:45 2:Bob:45", rows());
    }
}
