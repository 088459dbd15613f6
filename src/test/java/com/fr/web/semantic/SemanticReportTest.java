package com.fr.web.semantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.web.WebappServer;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Semantic (wizard) reports through FRSecurityFilter and ReportServlet: the manage, group and cross
 * pages, saving into fr_semantic (H2), opening, deleting, and the reportlets that show the result.
 */
public class SemanticReportTest {
    static final String URL = "jdbc:h2:mem:face13sem;DB_CLOSE_DELAY=-1";
    static final String CONNECTION = "<Connection class=\"com.fr.data.impl.JDBCDatabaseConnection\">"
            + "<JDBCDatabaseAttr url=\"" + URL + "\" driver=\"org.h2.Driver\" user=\"sa\" password=\"\"/></Connection>";
    static final String DATASOURCE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DatasourceManager><ConnectionMap>"
            + "<Item name=\"semantic\">" + CONNECTION + "</Item><Item name=\"shop\">" + CONNECTION + "</Item>"
            + "</ConnectionMap></DatasourceManager>";
    static final String GROUP = "<GroupWizardRpt><DataSource database=\"shop\" sql=\"select region, yr, amount from sales order by id\"/>"
            + "<Group column=\"region\"/><Column name=\"yr\"/><Column name=\"amount\" summary=\"sum\"/></GroupWizardRpt>";
    static final String CROSS = "<CrossWizardRpt><DataSource database=\"shop\" sql=\"select region, yr, amount from sales order by id\"/>"
            + "<Row column=\"region\"/><Col column=\"yr\"/><Value column=\"amount\" summary=\"SUM\"/></CrossWizardRpt>";
    static Connection keep;

    @BeforeClass
    public static void start() throws Exception {
        keep = DriverManager.getConnection(URL, "sa", "");
        keep.createStatement().execute("create table sales(id int, region varchar(10), yr int, amount int);"
                + "insert into sales values (1,'East',2020,10),(2,'West',2020,20),(3,'East',2021,30),(4,'North',2021,5)");
        WebappServer.start("face13-semantic", new String[]{"WEB-INF/resources/datasource.xml", DATASOURCE_XML});
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
        keep.close();
    }

    static String save(WebappServer b, String op, String name, String wizard) throws Exception {
        return b.send("", "op=" + op + "&name=" + URLEncoder.encode(name, "UTF-8") + "&semanticRpt=" + URLEncoder.encode(wizard, "UTF-8"));
    }

    /** The HTML of the first page of a reportlet, as the browser's page asks for it. */
    static String firstPage(WebappServer b, String query) throws Exception {
        String page = b.send("?reportlet=" + query, null);
        Matcher m = Pattern.compile("sessionID=(\\w+)&__rtype__=page").matcher(page);
        assertTrue(page, m.find());
        return new JSONObject(b.send("?op=page_content&sessionID=" + m.group(1) + "&pn=1", null)).getString("html");
    }

    /** The cells come in this order in the page (a whole number may show as 10.0). */
    static void assertOrder(String html, String[] cells) {
        Matcher m = Pattern.compile(">([^<>]+)<").matcher(html);
        for (int i = 0; i < cells.length; i++) {
            boolean found = false;
            while (!found && m.find()) {
                found = m.group(1).replaceAll("\\.0$", "").equals(cells[i]);
            }
            assertTrue(cells[i] + " in " + html, found);
        }
    }

    @Test
    public void groupReportSavedListedOpenedShownAndDeleted() throws Exception {
        WebappServer b = new WebappServer();
        String manage = b.send("?op=semantic", null);
        assertTrue(manage.indexOf("<option value=\"semantic_group\">") > 0);
        String wizard = b.send("?op=semantic_group&name=g'1", null);
        assertTrue(wizard.indexOf("value=\"semantic_group_save\"") > 0 && wizard.indexOf("value=\"g'1\"") > 0);
        // a name posted as UTF-8 comes back as it was sent
        wizard = new String(b.sendBytes("", "op=semantic_group&name=\u4e2d\u6587".getBytes("UTF-8"),
                "application/x-www-form-urlencoded; charset=UTF-8"), "UTF-8");
        assertTrue(wizard, wizard.indexOf("value=\"\u4e2d\u6587\"") > 0);

        // saved once, then again over the same name
        assertEquals("", save(b, "semantic_group_save", "g'1", GROUP.replace("sum", "COUNT")));
        assertEquals("", save(b, "semantic_group_save", "g'1", GROUP));
        // the manage page grants no role: the save records the session's own (none)
        assertNull(b.sessionAttribute("FR_ROLE_NAME"));
        java.sql.ResultSet role = keep.createStatement().executeQuery("select role from fr_semantic where name = 'g''1'");
        assertTrue(role.next());
        assertEquals("", role.getString(1));
        manage = b.send("?op=semantic", null);
        assertEquals(manage.indexOf("<td>g&#39;1</td>"), manage.lastIndexOf("<td>g&#39;1</td>"));
        assertTrue(manage.indexOf("?reportlet=com.fr.web.semantic.ViewSemanticDSReportlet&name=g&#39;1\">") > 0);
        assertTrue(manage.indexOf("?op=semantic_open&name=g&#39;1\">") > 0);
        assertTrue(manage.indexOf("deleteReport('g\\u00271')") > 0);
        // the saved wizard: its XML back, and its page filled from it
        String name = URLEncoder.encode("g'1", "UTF-8");
        assertEquals(GROUP, b.send("?op=semantic_open_xml&name=" + name, null));
        String open = b.send("?op=semantic_open&name=" + name, null);
        assertTrue(open.indexOf("if (\"true\" == \"true\")") > 0 && open.indexOf("semantic_group_save") > 0);

        // region groups with their rows, each summed below
        String html = firstPage(b, "com.fr.web.semantic.ViewSemanticDSReportlet&name=" + name);
        assertOrder(html, new String[]{"region", "yr", "amount", "East", "2020", "10", "2021", "30", "40",
                "West", "2020", "20", "20", "North", "2021", "5", "5"});

        b.send("?op=semantic_delete&name=" + name, null);
        assertEquals(-1, b.send("?op=semantic", null).indexOf("g&#39;1"));
        // a wizard no longer saved shows an empty report
        assertEquals(-1, firstPage(b, "com.fr.web.semantic.ViewSemanticDSReportlet&name=" + name).indexOf("East"));
    }

    @Test
    public void crossReportSavedAndShownByViewReportlet() throws Exception {
        WebappServer b = new WebappServer();
        b.send("?op=semantic", null);
        assertTrue(b.send("?op=semantic_cross&name=c1", null).indexOf("value=\"semantic_cross_save\"") > 0);
        assertEquals("", save(b, "semantic_cross_save", "c1", CROSS));
        assertTrue(b.send("?op=semantic_open&name=c1", null).indexOf("semantic_cross_save") > 0);
        assertEquals(CROSS, b.send("?op=semantic_open_xml&name=c1", null));

        // years across, regions down, the sum of each region and year where they cross
        String html = firstPage(b, "com.fr.web.semantic.ViewReportlet&semanticRpt=" + URLEncoder.encode(CROSS, "UTF-8"));
        assertOrder(html, new String[]{"2020", "2021", "East", "10", "30", "West", "20", "0", "North", "0", "5"});
        // an unknown summary leaves the report empty
        String none = firstPage(b, "com.fr.web.semantic.ViewReportlet&semanticRpt=" + URLEncoder.encode(CROSS.replace("SUM", "MEDIAN"), "UTF-8"));
        assertEquals(-1, none.indexOf("East"));
        // nor is it saved over the stored wizard
        save(b, "semantic_cross_save", "c1", CROSS.replace("SUM", "MEDIAN"));
        assertEquals(CROSS, b.send("?op=semantic_open_xml&name=c1", null));
    }
}
