package com.fr.web.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.base.FRContext;
import com.fr.web.WebappServer;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report directory: face.xml in WEB-INF/resources read by FaceManager, and op=fs,
 * __treeview__ and tree answering a logged-in user through FRSecurityFilter and ReportServlet.
 */
public class FaceDirectoryTest {

    /**
     * A single user, alice with password a1, in role1; the Sales folder is granted to role1.
     */
    static final String PRIVILEGE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<PrivilegeManager enable=\"true\"><AP class=\"com.fr.privilege.providers.embed.EmbedAuthenticationProvider\">"
            + "<UserService class=\"com.fr.privilege.user.services.EmbeddUserService\"><EmbeddedUserManager>"
            + "<User name=\"alice\" password=\"a1\"><Role name=\"role1\"/></User>"
            + "</EmbeddedUserManager></UserService></AP></PrivilegeManager>";

    /**
     * Opens a FaceNode but does not close it. The caller appends any child nodes and then
     * "</FaceNode>".
     */
    static String def(String cls, String name, String body) {
        return "<FaceNode><NodeDef class=\"com.fr.web.face." + cls + "\"><Attributes name=\"" + name + "\"/>" + body + "</NodeDef>";
    }

    static String info(String path, String params) {
        // Without parameters the element closes itself.
        return "<ReportletInfo path=\"" + path + "\" cpt=\"false\" excel=\"false\" pdf=\"false\" word=\"false\""
                + (params == null ? "/>" : "><Parameters>" + params + "</Parameters></ReportletInfo>");
    }

    static String param(String name, String value) {
        return "<Parameter><Attributes name=\"" + name + "\"/><O>" + value + "</O></Parameter>";
    }

    // written as FaceManager writes it, so writing it back gives the same text
    static final String FACE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FaceManager>"
            + "<Attributes dayOfMonth=\"3\" outlookView=\"false\" homeTabTitle=\"Directory\" homeURLPath=\"ReportServer?reportlet=a.cpt\"/>"
            + "<FaceNode>"
            + def("FolderDef", "Sales", "<Authority name=\"role1\"/><FolderAttributes isShow=\"true\"/>")
            + def("ViewReportletDef", "East", info("dir/b.cpt", param("area", "东部") + param("y", "2020"))) + "</FaceNode>"
            + def("ViewReportletDef", "Both", info("a.cpt", param("p", "1")) + info("dir/b.cpt", null)) + "</FaceNode>"
            + "</FaceNode>"
            + def("WriteReportletDef", "Fill", info("a.cpt", param("k", "v v"))) + "</FaceNode>"
            + def("WebURLDef", "Web", "<WebURLAttributes url=\"$(servletURL)?op=semantic\"/><Parameters>" + param("地区", "华北") + "</Parameters>") + "</FaceNode>"
            + def("SchedulerNodeDef", "Task", "<ScheduleAttributes taskName=\"日报\" actionName=\"mail\"/>") + "</FaceNode>"
            + "</FaceNode></FaceManager>";

    @BeforeClass
    public static void start() throws Exception {
        // The files are laid out before the server starts: login settings, the directory, and two
        // empty templates, a.cpt at the top and b.cpt under dir.
        WebappServer.start("face13-face", new String[]{
                "WEB-INF/resources/privilege.xml", PRIVILEGE_XML,
                "WEB-INF/resources/face.xml", FACE_XML,
                "WEB-INF/reportlets/a.cpt", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook/>",
                "WEB-INF/reportlets/dir/b.cpt", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook/>"});
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
    }

    static WebappServer login() throws Exception {
        // Each login gets its own client; requests through it are made as alice.
        WebappServer b = new WebappServer();
        assertEquals("LOGIN SUCESSFULLY.", b.send("", "op=auth_login&form_value="
                + URLEncoder.encode("{\"fr_username\":\"alice\",\"fr_password\":\"a1\"}", "UTF-8")));
        return b;
    }

    @Test
    public void fsAnswersTheTreeAndFaceXmlIsWrittenBackTheSame() throws Exception {
        WebappServer b = login();
        String page = b.send("?op=fs", null);
        assertEquals(200, b.status);
        assertTrue(page.indexOf("<title>Directory</title>") >= 0);
        assertTrue(page.indexOf("src=\"ReportServer?reportlet=a.cpt\"") >= 0);
        // The tree JSON lies between "var trees = " and the next ";\n".
        int start = page.indexOf("var trees = ") + "var trees = ".length();
        JSONArray trees = new JSONArray(page.substring(start, page.indexOf(";\n", start)));
        // Four top-level nodes: Sales, Fill, Web and Task.
        assertEquals(4, trees.length());

        JSONObject folder = trees.getJSONObject(0);
        // Ids follow the path: "1-1" is the first top node, "1-1-1" its first child, "1-4" the
        // fourth top node.
        assertEquals("1-1", folder.getString("id"));
        assertEquals("Sales", folder.getString("text"));
        assertFalse(folder.has("value"));
        assertTrue(folder.getBoolean("hasChildren"));
        JSONArray children = folder.getJSONArray("ChildNodes");
        JSONObject east = children.getJSONObject(0);
        assertEquals("1-1-1", east.getString("id"));
        assertTrue(east.getBoolean("leaf"));
        // The path's slash becomes %2F, and the parameter value is percent-encoded as UTF-8.
        assertEquals("ReportServer?reportlet=dir%2Fb.cpt&area=%E4%B8%9C%E9%83%A8&y=2020", east.getString("value"));
        // A node with two reportlets uses the reportlets=(...) form; one without parameters
        // carries only its path.
        assertEquals("ReportServer?reportlets=({reportlet:a.cpt,p:1},{reportlet:dir%2Fb.cpt})",
                children.getJSONObject(1).getString("value"));
        // A write node adds op=write, and the space in the value becomes %20.
        assertEquals("ReportServer?op=write&reportlet=a.cpt&k=v%20v", trees.getJSONObject(1).getString("value"));
        // $(servletURL) becomes the servlet path from /WebReport on. This node writes its
        // non-ASCII name and value in the bracketed form, not percent-encoded.
        assertEquals(WebappServer.base.substring(WebappServer.base.indexOf("/WebReport"))
                + "?op=semantic&[5730][533a]=[534e][5317]", trees.getJSONObject(2).getString("value"));
        assertEquals("1-4", trees.getJSONObject(3).getString("id"));
        assertEquals("ReportServer?reportlet=schedule&task=[65e5][62a5]&action=mail", trees.getJSONObject(3).getString("value"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FRContext.getFaceManager().writeOutputStreamXML(out);
        // The writer indents its output, so whitespace between tags is removed before comparing.
        assertEquals(FACE_XML, new String(out.toByteArray(), "UTF-8").replaceAll(">\\s+<", "><").trim());
    }

    @Test
    public void treeViewAndTestTreeListTheReportlets() throws Exception {
        WebappServer b = login();
        String page = b.send("?op=__treeview__", null);
        // Here the folder dir comes before a.cpt.
        assertTrue(page, page.indexOf("var reportlets = [{text:'dir',items:[{text:'b.cpt',dir:'dir/b.cpt'}]},{text:'a.cpt',dir:'a.cpt'}];") >= 0);
        page = b.send("?op=tree", null);
        assertTrue(page.indexOf("/WebReport/ReportServer?op=utils_reportlets") >= 0);
        // utils_reportlets answers the same list without the surrounding script.
        assertEquals("{text:'dir',items:[{text:'b.cpt',dir:'dir/b.cpt'}]},{text:'a.cpt',dir:'a.cpt'}", b.send("?op=utils_reportlets", null));
    }
}
