package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.dav.FileNode;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.report.DefaultCellElement;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.web.WebappServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote designer's design_ requests to Jetty (FRSecurityFilter in front of ReportServlet):
 * the XML, zipped templates and streams that RemoteDesignDealWith and the server's env exchange.
 */
public class RemoteDesignTest {
    static final String ERROR = RemoteDesignDealWith.RUNTIME_ERROR_PREFIX;
    /**
     * DB_CLOSE_DELAY=-1 and the connection held in keep let this in-memory database outlive the
     * connections the server opens and closes.
     */
    static final String URL = "jdbc:h2:mem:face13design;DB_CLOSE_DELAY=-1";
    static final String PRIVILEGE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<PrivilegeManager enable=\"true\"><AP class=\"com.fr.privilege.providers.embed.EmbedAuthenticationProvider\">"
            + "<UserService class=\"com.fr.privilege.user.services.EmbeddUserService\"><EmbeddedUserManager>"
            + "<User name=\"alice\" password=\"a1\"/><User name=\"bob\" password=\"b1\"/>"
            + "</EmbeddedUserManager></UserService></AP></PrivilegeManager>";
    static Connection keep;

    @BeforeClass
    public static void start() throws Exception {
        keep = DriverManager.getConnection(URL, "sa", "");
        // Amounts 5, 10, 20 and 40 for ids 1 to 4. The preview below keeps amount >= 10 and id <=
        // 3, which is ids 2 and 3.
        keep.createStatement().execute("create table orders(id int, amount int); insert into orders values (1,5),(2,10),(3,20),(4,40)");
        // privilege.xml signs in alice and bob. a.cpt holds "Hello" in A1.
        WebappServer.start("face13-design", new String[]{
                "WEB-INF/resources/privilege.xml", PRIVILEGE_XML,
                "WEB-INF/reportlets/a.cpt", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook><Report class=\"com.fr.report.WorkSheet\" name=\"S\">"
                        + "<CellElementList><C c=\"0\" r=\"0\"><O>Hello</O></C></CellElementList></Report></WorkBook>"});
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
        keep.close();
    }

    static byte[] design(String op, String query, byte[] body) throws Exception {
        // A new client on every call, so no cookie is carried; the designer is known only by its
        // id parameter.
        return new WebappServer().sendBytes("?op=" + op + query, body, "application/octet-stream");
    }

    static String text(String op, String query, byte[] body) throws Exception {
        return new String(design(op, query, body), "UTF-8").trim();
    }

    static String signIn(String user, String password) throws Exception {
        JSONObject jo = new JSONObject(text("design_sign_in", "&user=" + user + "&password=" + password, null));
        // The id on success, otherwise the exp message, so a failed sign-in can be compared as
        // text.
        return jo.has("id") ? jo.getString("id") : jo.getString("exp");
    }

    static String lock(String op, String id, String path) throws Exception {
        // pathes is a JSON array of one path, URL-encoded because of the quotes and brackets.
        return text(op, "&id=" + id + "&pathes=" + URLEncoder.encode("[\"" + path + "\"]", "UTF-8"), null);
    }

    static byte[] zip(WorkBook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ZipTemplateExporter().export(out, book);
        return out.toByteArray();
    }

    static WorkBook unzip(byte[] bytes) throws Exception {
        return (WorkBook) new ZipTemplateImporter().generate(new ByteArrayInputStream(bytes));
    }

    /** The child elements of the answer's root, each read into a new object of the class (or its text). */
    static List children(byte[] xml, final Class cls) throws Exception {
        final List list = new ArrayList();
        XMLableReader.createXMLableReader(new ByteArrayInputStream(xml)).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only the root's children are taken. With cls null, an element's name attribute
                // is used, or its text when it has none.
                if (reader.isChildNode()) {
                    try {
                        // Every element class passed in must have a public no-argument
                        // constructor.
                        list.add(cls == null ? (Object) (reader.getAttr("name") != null ? reader.getAttr("name") : reader.getElementValue())
                                : reader.readXMLObject((XMLReadable) cls.newInstance()));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        return list;
    }

    static byte[] xml(XMLable obj, String tag, boolean connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        if (connection) {
            // A cast, so obj must be a com.fr.data.impl.Connection when connection is true; tag is
            // not used then.
            DataXMLUtils.writeXMLConnection(writer, (com.fr.data.impl.Connection) obj);
        } else {
            ReportXMLUtils.writeXMLable(writer, obj, tag);
        }
        // Flushed so that all of the XML is in out before its bytes are taken.
        writer.flush();
        return out.toByteArray();
    }

    @Test
    public void signInFilesAndLocks() throws Exception {
        assertEquals("invalid user or password.", signIn("alice", "bad"));
        // An unknown id is refused before the path is looked at.
        assertEquals(ERROR + RemoteDesignDealWith.INVALID_USER, text("design_list_file", "&id=nobody&file_path=reportlets&current_uid=x", null));
        String alice = signIn("alice", "a1");
        String bob = signIn("bob", "b1");

        assertEquals("true", text("design_create_folder", "&id=" + alice + "&folder_path=reportlets/new", null));
        assertEquals("true", text("design_create_file", "&id=" + alice + "&file_path=reportlets/new/n.txt", null));
        assertTrue(new File(WebappServer.webapp, "WEB-INF/reportlets/new/n.txt").isFile());
        assertEquals("true", text("design_file_exists", "&id=" + alice + "&file_path=reportlets/new/n.txt", null));
        assertEquals("false", text("design_file_exists", "&id=" + alice + "&file_path=reportlets/new/m.txt", null));
        // A path leaving reportlets gets the error prefix, not "true" or "false".
        assertEquals(ERROR + "Check file exists error", text("design_file_exists", "&id=" + alice + "&file_path=reportlets/../web.xml", null));
        assertTrue(text("design_file_inputstream", "&id=" + alice + "&file_path=reportlets/a.cpt", null).indexOf("<O>Hello</O>") > 0);
        assertEquals(RemoteDesignDealWith.NO_SUCH_RESOURCE, text("design_file_inputstream", "&id=" + alice + "&file_path=reportlets/x.cpt", null));

        // a held lock is shown in the listing, and neither taken, released nor saved over by another designer
        assertEquals("{\"res\":\"success.\"}", lock("design_get_lock", alice, "reportlets/a.cpt"));
        assertEquals("{\"exp\":\"some file is locked by others.\"}", lock("design_get_lock", bob, "reportlets/a.cpt"));
        // Releasing the folder that holds alice's lock is refused for bob too.
        assertEquals("{\"exp\":\"some file is locked by others.\"}", lock("design_release_lock", bob, "reportlets"));
        List nodes = children(design("design_list_file", "&id=" + bob + "&file_path=reportlets&current_uid=" + bob, null), FileNode.class);
        // The listing puts the new folder first and a.cpt last.
        FileNode last = (FileNode) nodes.get(nodes.size() - 1);
        assertEquals("reportlets/new", nodes.get(0).toString());
        assertTrue(((FileNode) nodes.get(0)).isDirectory());
        assertEquals("reportlets/a.cpt", last.getEnvPath());
        assertEquals("alice", last.getLock());
        // Even an empty book cannot be saved over a file that another designer has locked.
        assertEquals(RemoteDesignDealWith.FILE_LOCKED, text("design_save_report", "&id=" + bob + "&report_path=a.cpt", zip(new WorkBook(new WorkSheet()))));
        // signing out lets go of the locks
        assertEquals("{\"res\":true}", text("design_sign_out", "&id=" + alice, null));
        // After sign-out alice's id is invalid, and her lock on a.cpt is gone, so bob can take it.
        assertEquals(ERROR + RemoteDesignDealWith.INVALID_USER, lock("design_get_lock", alice, "reportlets/a.cpt"));
        assertEquals("{\"res\":\"success.\"}", lock("design_get_lock", bob, "reportlets/a.cpt"));
        assertEquals("{\"res\":\"success.\"}", lock("design_release_lock", bob, "reportlets/a.cpt"));
    }

    @Test
    public void reportsAndResources() throws Exception {
        String id = signIn("alice", "a1");
        assertEquals("true", text("design_report_exist", "&id=" + id + "&report_path=a.cpt", null));
        assertEquals("false", text("design_report_exist", "&id=" + id + "&report_path=b.cpt", null));
        WorkBook book = unzip(design("design_open_report", "&id=" + id + "&report_path=a.cpt", null));
        assertEquals("Hello", book.getReport(0).getCellValue(0, 0));

        // a template with a parameter: saved, and its parameters asked for
        book.getReport(0).addCellElement(new DefaultCellElement(1, 0, new Formula("=$p * 2")));
        ReportParameterAttr attr = new ReportParameterAttr();
        attr.addParameter(new Parameter("p", new Integer(1)));
        book.setReportParameterAttr(attr);
        // An empty answer means the file was saved; the folder sub did not exist before.
        assertEquals("", text("design_save_report", "&id=" + id + "&report_path=sub/c.cpt", zip(book)));
        WorkBook saved = unzip(design("design_open_report", "&id=" + id + "&report_path=sub/c.cpt", null));
        assertEquals("=$p * 2", saved.getReport(0).getCellValue(1, 0).toString());
        // The parameters come from the zipped template sent as the body, not from a saved path.
        List pars = children(design("design_report_pars", "&id=" + id, zip(saved)), Parameter.class);
        assertEquals("p", ((Parameter) pars.get(0)).getName());

        // settings files: read as they are, and a saved one replaces the server's manager
        assertTrue(text("design_open_resource", "&id=" + id + "&resource=privilege.xml", null).indexOf("name=\"bob\"") > 0);
        assertEquals(RemoteDesignDealWith.NO_SUCH_RESOURCE, text("design_open_resource", "&id=" + id + "&resource=none.xml", null));
        String face = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FaceManager><Attributes dayOfMonth=\"9\" homeTabTitle=\"Remote\"/></FaceManager>";
        assertEquals("", text("design_save_resource", "&id=" + id + "&resource=face.xml", face.getBytes("UTF-8")));
        // The server runs in this JVM, so the replaced manager is read straight from FRContext.
        assertEquals("Remote", FRContext.getFaceManager().getHomeTitle());
        assertTrue(text("design_open_resource", "&id=" + id + "&resource=face.xml", null).indexOf("dayOfMonth=\"9\"") > 0);

        // the template executed with the value the designer gives
        WorkBook result = unzip(design("design_execute_report", "&id=" + id + "&pars=" + URLEncoder.encode("{\"p\":21}", "UTF-8"), zip(saved)));
        assertEquals("42", result.getReport(0).getCellValue(1, 0).toString());
    }

    @Test
    public void databaseAndTableData() throws Exception {
        // The connection test needs no sign-in, only a user and password.
        assertEquals("true", text("design_test_server_connection", "&user=bob&password=b1", null));
        assertEquals("invalid username or password.", text("design_test_server_connection", "&user=bob&password=x", null));
        String id = signIn("bob", "b1");
        JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.h2.Driver", URL, "sa", "");
        byte[] con = xml(db, null, true);
        assertEquals("true", text("design_test_con", "&id=" + id, con));
        assertEquals("false", text("design_test_con", "&id=" + id,
                xml(new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:x;IFEXISTS=TRUE", "sa", ""), null, true)));
        // H2 stores unquoted names in upper case: the orders table is listed as ORDERS in the
        // PUBLIC schema.
        assertTrue(children(design("design_get_schema", "&id=" + id, con), null).contains("PUBLIC"));
        assertTrue(children(design("design_get_tables", "&id=" + id + "&__dbschema__=PUBLIC", con), null).contains("ORDERS"));
        assertTrue(children(design("design_get_tvp", "&id=" + id + "&__type__=TABLE&__dbschema__=PUBLIC", con), null).contains("ORDERS"));

        // a query with a declared parameter and one it only marks
        DBTableData td = new DBTableData(db, "select id, amount from orders where amount >= [?min?] and id <= [?top|9?] order by id");
        td.setParameters(new Parameter[]{new Parameter("min", new Integer(0))});
        byte[] tdXML = xml(td, "TableData", false);
        List pars = children(design("design_td_pars", "&id=" + id, tdXML), Parameter.class);
        // The declared min comes first and the SQL-only top second.
        assertEquals(2, pars.size());
        assertEquals("top", ((Parameter) pars.get(1)).getName());
        assertEquals("9", ((Parameter) pars.get(1)).getValue());
        // min 10 and top 3 give the rows (2,10) and (3,20); rowcount=2 would cut any rows after
        // the second.
        byte[] preview = design("design_preview_td", "&id=" + id + "&rowcount=2&pars=" + URLEncoder.encode("{\"min\":10,\"top\":3}", "UTF-8"), tdXML);
        EmbeddedTableData rows = (EmbeddedTableData) ReportXMLUtils.readXMLable(XMLableReader.createXMLableReader(new ByteArrayInputStream(preview)));
        assertEquals(2, rows.getRowCount());
        assertEquals(10, ((Number) rows.getValueAt(0, 1)).intValue());
        assertEquals(3, ((Number) rows.getValueAt(1, 0)).intValue());
        // A TableData with nothing in it fails the preview and is answered with the error prefix.
        assertEquals(ERROR + "Preview tabledata error", text("design_preview_td", "&id=" + id, "<TableData/>".getBytes("UTF-8")));
    }
}
