package com.fr.privilege.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fr.base.FRContext;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.user.embed.EmbeddedUserManager;
import com.fr.privilege.user.services.EmbeddUserService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

/**
 * privilege.xml read and written by PrivilegeManager, with its embedded and database users.
 */
public class PrivilegeManagerTest {

    static PrivilegeManager read(String xml) throws Exception {
        PrivilegeManager pm = new PrivilegeManager();
        pm.readInputStreamXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return pm;
    }

    static String write(PrivilegeManager pm) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pm.writeOutputStreamXML(out);
        return out.toString("UTF-8");
    }

    /**
     * Returns the role names of a successful login, in order, or null when authenticate throws. A
     * failed attempt must leave the authentication unauthenticated.
     */
    static String[] login(AuthenticationProvider ap, String user, String password) {
        UsernamePasswordAuthentication auth = new UsernamePasswordAuthentication(user, password);
        try {
            ap.authenticate(auth);
        } catch (Exception e) {
            assertFalse(auth.isAuthenticated());
            return null;
        }
        Authority[] roles = auth.getAuthorities();
        String[] names = new String[roles.length];
        for (int i = 0; i < roles.length; i++) {
            names[i] = roles[i].getName();
        }
        return names;
    }

    @Test
    public void embeddedUsersReadWrittenBackAndAuthenticated() throws Exception {
        // HQ holds alice and the nested Sales organization, which holds bob.
        PrivilegeManager pm = read("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrivilegeManager enable=\"true\" multiLogin=\"false\">"
                + "<DefaultLoginoutUI type=\"1\" path=\"login/form.cpt\"/>"
                + "<AP class=\"com.fr.privilege.providers.embed.EmbedAuthenticationProvider\">"
                + "<UserService class=\"com.fr.privilege.user.services.EmbeddUserService\"><EmbeddedUserManager>"
                + "<Organization name=\"HQ\"><Member name=\"alice\"/><Organization name=\"Sales\"><Member name=\"bob\"/></Organization></Organization>"
                + "<User name=\"alice\" password=\"a1\"><Role name=\"manager\"/><Role name=\"sales\"/></User>"
                + "<User name=\"bob\" password=\"b1\"><Role name=\"sales\"/></User>"
                + "<Role name=\"manager\"/><Role name=\"sales\" description=\"Sales staff\"/>"
                + "</EmbeddedUserManager></UserService></AP>"
                + "<AuthorityAllocation><Authority name=\"sales\"/><Allocation><View path=\"sales\" dir=\"true\"/>"
                + "<Form path=\"/f.cpt\" dir=\"false\"/><ServerDS name=\"orders\"/></Allocation></AuthorityAllocation>"
                + "</PrivilegeManager>");
        assertTrue(pm.isEnable());
        assertFalse(pm.isMultiLogin());
        EmbeddedUserManager eum = ((EmbeddUserService) ((AbstractAuthenticationProvider) pm.getAuthenticationProvider(0))
                .getUserService()).getEmbeddedUserManager();
        // Child 0 of HQ is Sales, and its member 0 is bob.
        assertEquals("bob", eum.getOrg().getChild(0).getMember(0));
        assertEquals("Sales staff", eum.getRole("sales").getDescription());
        // The dir path "sales" reads back as "/sales/", with a slash at each end.
        assertEquals("/sales/", pm.getAuthorityAllocation("sales").getAllocation().getView(0).getPath());
        assertEquals("orders", pm.getAuthorityAllocation("sales").getAllocation().getServerDS(0));
        assertEquals(2, pm.listAllAuthorities(true).length);

        // written back and read again, the file is the same
        String once = write(pm);
        // Writing is stable: the text written after one more read is identical.
        assertEquals(once, write(read(once)));
        // The password a1 never appears in the written text. The login below reads that text and
        // still accepts a1.
        assertTrue(once.indexOf("a1") < 0);

        AuthenticationProvider ap = read(once).getAuthenticationProvider(0);
        // Roles come back in the order the User element lists them.
        assertEquals(Arrays.asList(new String[]{"manager", "sales"}), Arrays.asList(login(ap, "alice", "a1")));
        assertEquals(null, login(ap, "alice", "b1"));
        assertEquals(null, login(ap, "nobody", ""));
    }

    @Test
    public void settingsOfBefore65BecomeEmbeddedUsersAndAllocations() throws Exception {
        // usePrivilege and supportMultiSignIn are read as enable and multiLogin. Top-level User
        // elements become embedded users, and each Role's Privilege becomes an allocation for that
        // role.
        PrivilegeManager pm = read("<PrivilegeManager usePrivilege=\"true\" supportMultiSignIn=\"false\">"
                + "<User name=\"carl\" password=\"c1\"><Role name=\"r\"/></User>"
                + "<Role name=\"r\"><Privilege><View path=\"/x.cpt\" dir=\"false\"/></Privilege></Role></PrivilegeManager>");
        assertTrue(pm.isEnable());
        assertFalse(pm.isMultiLogin());
        assertEquals(Arrays.asList(new String[]{"r"}), Arrays.asList(login(pm.getAuthenticationProvider(0), "carl", "c1")));
        assertEquals("/x.cpt", pm.getAuthorityAllocation("r").getAllocation().getView(0).getPath());
    }

    @Test
    public void daoProviderChecksTheUserAndRoleTables() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the database alive, so the connection registered as "users" with
        // the plain URL reaches the same tables.
        Connection con = DriverManager.getConnection("jdbc:h2:mem:auth11;DB_CLOSE_DELAY=-1", "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE FR_USER(NAME VARCHAR(20), PWD VARCHAR(20))");
        st.execute("CREATE TABLE FR_ROLE(NAME VARCHAR(20), ROLE VARCHAR(20))");
        st.execute("INSERT INTO FR_USER VALUES('dora', 'd1')");
        // eve has a role row but no FR_USER row. dora gets r1 and r2.
        st.execute("INSERT INTO FR_ROLE VALUES('dora', 'r1'), ('dora', 'r2'), ('eve', 'r3')");
        FRContext.getDatasourceManager().putConnection("users",
                new JDBCDatabaseConnection("org.h2.Driver", "jdbc:h2:mem:auth11", "sa", ""));

        PrivilegeManager pm = read("<PrivilegeManager enable=\"true\">"
                + "<AP class=\"com.fr.privilege.providers.dao.DaoAuthenticationProvider\">"
                + "<UserService class=\"com.fr.privilege.user.services.DaoUserService\"><Database name=\"users\"/>"
                + "<UserConfig table=\"FR_USER\" username=\"NAME\" password=\"PWD\"/>"
                + "<RoleConfig table=\"FR_ROLE\" username=\"NAME\" role=\"ROLE\"/></UserService></AP></PrivilegeManager>");
        String once = write(pm);
        assertEquals(once, write(read(once)));

        AuthenticationProvider ap = pm.getAuthenticationProvider(0);
        assertTrue(ap instanceof DaoAuthenticationProvider);
        assertEquals(Arrays.asList(new String[]{"r1", "r2"}), Arrays.asList(login(ap, "dora", "d1")));
        assertEquals(null, login(ap, "dora", "x"));
        // A name carrying quotes and an OR clause matches no user.
        assertEquals(null, login(ap, "x' OR '1'='1", "d1"));
        // These are the three roles in the role table, r1, r2 and r3, with eve's included.
        assertEquals(3, pm.listAllAuthorities(false).length);
        con.close();
    }

    @Test
    public void mainWritesTheFileItNamesAndReadsItBack() throws Exception {
        File file = new File("C:\\test.xml");
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // main's console output is captured so its two messages can be found. System.out is
        // restored even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            PrivilegeManager.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        try {
            assertTrue(out.toString().indexOf("Write Sucessfully.") >= 0 && out.toString().indexOf("Read Successfully.") >= 0);
            PrivilegeManager pm = new PrivilegeManager();
            pm.readXMLFile(file);
            assertTrue(pm.getAuthenticationProvider(0) instanceof DaoAuthenticationProvider);
            assertEquals("role3", pm.getAuthorityAllocation("role3").getAuthority().getName());
        } finally {
            // The file main wrote is removed here; if the delete fails, main never wrote it.
            if (!file.delete()) {
                fail("main wrote no " + file.getAbsolutePath());
            }
        }
    }
}
