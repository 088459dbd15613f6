package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import java.io.InputStream;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.web.WebappServer;
import com.icegreen.greenmail.util.GreenMail;

/**
 * MailHelper sends through an SMTP server on localhost (GreenMail on a free port), logging in
 * with the user and password of the settings.
 */
public class MailHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GreenMail greenMail;
    private int port;

    @Before
    public void start() throws Exception {
        // A new server for each test, on a free port. Its only account is the user and password
        // that setSMTPHost logs in with below.
        greenMail = WebappServer.mailServer("127.0.0.1", "reports@localhost", "reporter", "secret");
        port = greenMail.getSmtp().getPort();
    }

    @After
    public void stop() {
        greenMail.stop();
    }

    @Test
    public void sendsSubjectBodyAndAttachmentsToEveryRecipient() throws Exception {
        File a = tmp.newFile("sales.csv");
        FileWriter w = new FileWriter(a);
        w.write("a,b\n1,2\n");
        w.close();
        File b = tmp.newFile("notes.txt");

        // Host and port go in one string; the port is the one GreenMail picked.
        MailHelper.setSMTPHost("127.0.0.1:" + port, "reporter", "secret");
        MailHelper.send("to@localhost", "cc1@localhost, cc2@localhost", "bcc@localhost", "reports@localhost",
                "Monthly report", "See the attachments.", new File[]{a, b});

        // Four deliveries of the one message: To, two Cc and the Bcc each receive it.
        assertTrue(greenMail.waitForIncomingEmail(5000, 4));
        MimeMessage[] got = greenMail.getReceivedMessages();
        assertEquals(4, got.length);
        MimeMessage m = got[0];
        assertEquals("Monthly report", m.getSubject());
        assertEquals("reports@localhost", m.getFrom()[0].toString());
        assertEquals(1, m.getRecipients(Message.RecipientType.TO).length);
        assertEquals(2, m.getRecipients(Message.RecipientType.CC).length);
        // The Bcc recipient receives the mail, but no Bcc header is left in it.
        assertNull(m.getHeader("Bcc"));
        Multipart mp = (Multipart) m.getContent();
        // The body text comes first, then the attachments in the order given.
        assertEquals(3, mp.getCount());
        assertEquals("See the attachments.", mp.getBodyPart(0).getContent());
        assertEquals("sales.csv", mp.getBodyPart(1).getFileName());
        InputStream in = mp.getBodyPart(1).getInputStream();
        byte[] buf = new byte[100];
        int n = in.read(buf);
        // Line ends are folded back to \n, since the transfer may send them as \r\n.
        assertEquals("a,b\n1,2\n", new String(buf, 0, n, "UTF-8").replaceAll("\r\n", "\n"));
        assertEquals("notes.txt", mp.getBodyPart(2).getFileName());
    }

    @Test
    public void sendsWithoutLoginWhenNoUserIsSet() throws Exception {
        // An empty user and password mean no SMTP login.
        MailHelper.setSMTPHost("127.0.0.1:" + port, "", "");
        MailHelper.send("to@localhost", "reports@localhost", "Open", "No login.");
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        assertEquals("Open", greenMail.getReceivedMessages()[0].getSubject());
    }

    @Test
    public void refusesABlankRecipientAndAWrongPassword() throws Exception {
        MailHelper.setSMTPHost("127.0.0.1:" + port, "reporter", "secret");
        try {
            // An empty recipient list is refused with a MessagingException.
            MailHelper.send("", "reports@localhost", "Nothing", "No one receives this.");
            fail("a mail without recipients is refused");
        } catch (MessagingException expected) {
        }
        MailHelper.setSMTPHost("127.0.0.1:" + port, "reporter", "wrong");
        try {
            MailHelper.send("to@localhost", "reports@localhost", "Denied", "Wrong password.");
            fail("the server refuses the login");
        } catch (MessagingException expected) {
        }
        // Neither refused send delivered anything.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
