package com.fr.privilege.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fr.privilege.Privilege;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.vote.VoteManager;
import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.WorkBook;
import com.fr.report.io.TemplateImporter;
import com.fr.report.web.ui.Button;
import com.fr.web.WebappServer;
import com.fr.web.face.FolderDef;

import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Privileges on (privilege.xml in WEB-INF/resources): the browser's login, logout and reportlet
 * requests through FRSecurityFilter and ReportServlet.
 */
public class LoginAndTemplateAccessTest {

    /**
     * alice holds guest and role1, and role1 may view a.cpt only. bob holds role2, which may view
     * and write inside /dir. guest has no allocation.
     */
    static final String PRIVILEGE_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<PrivilegeManager enable=\"true\" multiLogin=\"true\">"
            + "<AP class=\"com.fr.privilege.providers.embed.EmbedAuthenticationProvider\">"
            + "<UserService class=\"com.fr.privilege.user.services.EmbeddUserService\"><EmbeddedUserManager>"
            + "<User name=\"alice\" password=\"a1\"><Role name=\"guest\"/><Role name=\"role1\"/></User>"
            + "<User name=\"bob\" password=\"b1\"><Role name=\"role2\"/></User>"
            + "</EmbeddedUserManager></UserService></AP>"
            + "<AuthorityAllocation><Authority name=\"role1\"/><Allocation><View path=\"a.cpt\" dir=\"false\"/></Allocation></AuthorityAllocation>"
            + "<AuthorityAllocation><Authority name=\"role2\"/><Allocation><View path=\"/dir\" dir=\"true\"/><Write path=\"/dir\" dir=\"true\"/></Allocation></AuthorityAllocation>"
            + "</PrivilegeManager>";

    @BeforeClass
    public static void start() throws Exception {
        WebappServer.start("webapp-privilege", new String[]{
                "WEB-INF/resources/privilege.xml", PRIVILEGE_XML,
                "WEB-INF/reportlets/a.cpt", WebappServer.template("A"),
                "WEB-INF/reportlets/dir/b.cpt", WebappServer.template("B")});
    }

    @AfterClass
    public static void stop() throws Exception {
        WebappServer.stop();
    }

    static String loginForm(String user, String password) throws Exception {
        // The credentials go as URL-encoded JSON in form_value, the same shape the login template
        // posts.
        return "op=auth_login&form_value=" + URLEncoder.encode("{\"fr_username\":\"" + user + "\",\"fr_password\":\"" + password + "\"}", "UTF-8");
    }

    static WebappServer loggedIn(String user, String password) throws Exception {
        WebappServer b = new WebappServer();
        assertEquals("LOGIN SUCESSFULLY.", b.send("", loginForm(user, password)));
        return b;
    }

    /** Got past the privilege check: neither refused nor sent to the login UI. */
    static void assertPassed(WebappServer b) {
        assertTrue(b.status != 403);
        // A redirect to anywhere other than the login UI still counts as passed.
        assertTrue(b.location == null || b.location.indexOf("auth_loginui") < 0);
    }

    @Test
    public void loginFormLoginAndLogout() throws Exception {
        WebappServer b = new WebappServer();
        String page = b.send("?op=auth_loginui", null);
        assertEquals(200, b.status);
        assertTrue(page.indexOf("/com/fr/privilege/ui/login.cpt") >= 0 && page.indexOf("panelType: \"form\"") >= 0);
        // the shipped template holds the form that posts op=auth_login with form_value
        String form = String.valueOf(((WorkBook) new TemplateImporter().generate(getClass().getResourceAsStream("/com/fr/privilege/ui/login.cpt")))
                .getReport(0).getCellElement(0, 0).getValue());
        assertTrue(form.indexOf("name=\"fr_username\"") >= 0 && form.indexOf("name=\"fr_password\"") >= 0
                && form.indexOf("value=\"auth_login\"") >= 0 && form.indexOf("form_value.value=JSON.stringify") >= 0);

        // a wrong password is refused with the provider's message and sets nothing
        assertTrue(b.send("", loginForm("alice", "bad")).indexOf("Invalid username or password.") >= 0);
        // A refused login answers 403 and puts nothing in the session.
        assertEquals(403, b.status);
        assertNull(b.sessionAttribute("_fr_authentication_key"));
        assertNull(b.sessionAttribute("fr_username"));

        assertEquals("LOGIN SUCESSFULLY.", b.send("", loginForm("alice", "a1")));
        assertEquals("alice", b.sessionAttribute("fr_username"));
        // Role names are joined with ".,;": guest, then role1.
        assertEquals("guest.,;role1", b.sessionAttribute("FR_ROLE_NAME"));
        assertTrue(((Authentication) b.sessionAttribute("_fr_authentication_key")).isAuthenticated());

        assertEquals("LOGOUT SUCCESSFULLY.", b.send("?op=auth_logout", null).trim());
        assertNull(b.sessionAttribute("_fr_authentication_key"));
        assertNull(b.sessionAttribute("fr_authority"));
        b.send("?reportlet=a.cpt", null);
        // After logout the same client is sent to the login UI again.
        assertTrue(b.location.indexOf("op=auth_loginui") >= 0);

        // with ourl the login goes back to the page asked for
        b.send("", loginForm("bob", "b1") + "&ourl=" + URLEncoder.encode("/WebReport/ReportServer?reportlet=dir/b.cpt", "UTF-8"));
        assertEquals(302, b.status);
        assertTrue(b.location, b.location.endsWith("/WebReport/ReportServer?reportlet=dir/b.cpt"));
    }

    @Test
    public void reportletAccessByRole() throws Exception {
        WebappServer anonymous = new WebappServer();
        anonymous.send("?reportlet=a.cpt", null);
        assertEquals(302, anonymous.status);
        // The redirect carries the requested reportlet, URL-encoded, in ourl.
        assertTrue(anonymous.location, anonymous.location.indexOf("/WebReport/ReportServer?op=auth_loginui&ourl=") >= 0
                && anonymous.location.indexOf(URLEncoder.encode("reportlet=a.cpt", "UTF-8")) >= 0);
        // Without a login, op=fs is refused with 403 and a message rather than redirected.
        assertEquals("No authentication.", anonymous.send("?op=fs", null));
        assertEquals(403, anonymous.status);

        WebappServer alice = loggedIn("alice", "a1");
        alice.send("?reportlet=a.cpt", null);
        assertPassed(alice);
        alice.send("?op=fs", null);
        assertPassed(alice);
        // role1 reaches nothing inside dir.
        assertTrue(alice.send("?reportlet=dir/b.cpt", null).indexOf("can not access") >= 0);
        assertEquals(403, alice.status);
        // view only: writing the same template is refused
        alice.send("?reportlet=a.cpt&op=write", null);
        assertEquals(403, alice.status);

        WebappServer bob = loggedIn("bob", "b1");
        bob.send("?reportlet=dir/b.cpt&op=write", null);
        assertPassed(bob);
        // a directory grant covers only what lies inside it
        String[] outside = {"a.cpt", "dir/../a.cpt", "dirx.cpt", "../dir/b.cpt"};
        for (int i = 0; i < outside.length; i++) {
            // Each path is encoded, so ".." and "/" reach the server as written; every one must
            // give 403.
            bob.send("?reportlet=" + URLEncoder.encode(outside[i], "UTF-8"), null);
            assertEquals(outside[i], 403, bob.status);
        }
    }

    @Test
    public void voteManagerAnswersNodesAndWidgets() throws Exception {
        UsernamePasswordAuthentication alice = new UsernamePasswordAuthentication("alice", "a1");
        // alice is authenticated by the running privilege manager's first provider, so she carries
        // role1 for the votes below.
        FRContext.getPrivilegeManager().getAuthenticationProvider(0).authenticate(alice);

        // unlicensed, a tree node asks for no authority and a cell widget is no Privilege
        FolderDef node = new FolderDef();
        node.addAuthority(new Authority("role2"));
        assertTrue(VoteManager.vote(null, node));
        assertTrue(VoteManager.vote(null, new Button("b")));

        // Only neededAuthority carries anything here; the XML methods and clone do nothing.
        Privilege needsRole1 = new Privilege() {
            public Authority[] neededAuthority() {
                return new Authority[]{new Authority("role1")};
            }
            public void readXML(XMLableReader reader) {
            }
            public void writeXML(XMLPrintWriter writer) {
            }
            public Object clone() {
                return this;
            }
        };
        assertTrue(VoteManager.vote(alice, needsRole1));
        assertFalse(VoteManager.vote(null, needsRole1));
        // A fresh authentication never passed to authenticate is refused, even with alice's
        // password.
        assertFalse(VoteManager.vote(new UsernamePasswordAuthentication("alice", "a1"), needsRole1));
    }
}
