/*
 * Sends mail through JavaMail using SMTP settings kept in one static Properties object.
 * setSMTPHost writes host, port, TLS and login entries into it. Every send overload funnels into
 * the eight-argument send, which builds a session from those properties, assembles a multipart
 * message with optional attachments, and delivers it to the union of TO, CC and BCC addresses.
 * setSMTPHost must run before send, and because the properties are shared, each call changes the
 * settings for all later sends in the process.
 */
package com.fr.base;

import com.fr.web.core.MailAuthenticator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailHelper {
	private static Properties mailProperties = new Properties();
	private static List sslMaiServerlList = new ArrayList();

	private MailHelper() {

	}

	/**
	 * 设置邮件服务器的地址，用户名和密码.
	 * <p>
	 * 有些邮件服务器需要使用TLS协议,如果要设置使用TLS协议,请使用setSMTPHost(String strHost, String
	 * strUser, String strPwd, boolean isTLS):
	 * </p>
	 * 
	 * @param strHost
	 *            String
	 * @param strUser
	 *            String
	 * @param strPwd
	 *            String
	 */
	public static void setSMTPHost(String strHost, String strUser, String strPwd) {
		// TLS is chosen only when strHost, exactly as passed including any ":port" suffix, appears
		// in sslMaiServerlList.
		MailHelper.setSMTPHost(strHost, strUser, strPwd, sslMaiServerlList.contains(strHost));
	}

	/**
	 * 设置邮件服务器的地址，用户名和密码
	 * 
	 * @param strHost
	 *            String
	 * @param strUser
	 *            String
	 * @param strPwd
	 *            String
	 * @param isTLS
	 *            boolean
	 */
	public static void setSMTPHost(String strHost, String strUser, String strPwd,
			boolean isTLS) {
		// A host written as "host:port" names the SMTP port as well.
		int colon = strHost == null ? -1 : strHost.lastIndexOf(':');
		// The last colon splits the value: "mailhost:25" gives host "mailhost" and port "25",
		// while a leading colon (index 0) keeps the whole text as host; strHost must not be null,
		// since Properties rejects a null value.
		mailProperties.put("mail.smtp.host", colon > 0 ? strHost.substring(0, colon) : strHost);
		if (colon > 0) {
			mailProperties.put("mail.smtp.port", strHost.substring(colon + 1));
		}
		mailProperties.put("mail.transport.protocol", "smtp");

		// STARTTLS is requested on every call, with or without TLS.
		mailProperties.put("mail.smtp.starttls.enable", "true");

		// The socket factory and port set by an earlier isTLS call are removed by a later call
		// without TLS.
		if (isTLS){
			mailProperties.setProperty("mail.smtp.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			mailProperties.setProperty("mail.smtp.socketFactory.fallback", "false");
			// Port 587 overrides any port given in strHost.
			mailProperties.setProperty("mail.smtp.port", "587");
			mailProperties.setProperty("mail.smtp.socketFactory.port", "587");
		} else {
			mailProperties.remove("mail.smtp.socketFactory.class");
			mailProperties.remove("mail.smtp.socketFactory.fallback");
			mailProperties.remove("mail.smtp.socketFactory.port");
			// A port taken from strHost, written above, survives; otherwise a port left by an
			// earlier call is removed so the default applies.
			if (colon <= 0) {
				mailProperties.remove("mail.smtp.port");
			}
		}

		// User and password are stored here and read back by send to build the authenticator.
		// The server is logged in to only when a user is set.
		if (strUser != null && strUser.length() > 0) {
			mailProperties.put("mail.smtp.auth", "true");
			mailProperties.put("mail.user", strUser);
			// A null password is stored as an empty string because Properties cannot hold null.
			mailProperties.put("mail.password", strPwd == null ? "" : strPwd);
		} else {
			mailProperties.remove("mail.smtp.auth");
			mailProperties.remove("mail.user");
			mailProperties.remove("mail.password");
		}
	}

	public static void send(String strRecipient, String strFrom,
			String strSubject, String strText) throws MessagingException {
		send(strRecipient, strFrom, strSubject, strText, null);
	}

	public static void send(String strRecipient, String strFrom,
			String strSubject, String strText, Object obj)
			throws MessagingException {
		send(strRecipient, null, null, strFrom, strSubject, strText, obj);
	}

	public static void send(String strRecipient, String strCC, String strBCC,
			String strFrom, String strSubject, String strText, Object obj)
			throws MessagingException {
		send(strRecipient, strCC, strBCC, strFrom, strSubject, strText, obj, null);
	}

   /**
    * @param strRecipient 收件人
    * @param strCC 抄送人
    * @param strBCC 密送人
    * @param strFrom 发件人
    * @param strSubject 主题
    * @param strText 文本
    * @param obj 对象
    * @param contentType
    * @throws MessagingException
    */
   public static void send(String strRecipient, String strCC, String strBCC,
         String strFrom, String strSubject, String strText, Object obj, String contentType)
         throws MessagingException {
      // With no login configured, both properties are null and the authenticator receives nulls;
      // mail.smtp.auth is then absent.
      Session session = Session.getInstance(mailProperties, new MailAuthenticator(mailProperties.getProperty("mail.user"), mailProperties.getProperty("mail.password")));
      Message message = new MimeMessage(session);
      // Each address field is optional: a null or empty string leaves that header unset, and a
      // comma-separated list is split into several addresses by InternetAddress.parse.
      if(strRecipient != null && strRecipient.length() > 0) {
         message.setRecipients(Message.RecipientType.TO, InternetAddress
               .parse(strRecipient));
      }
      if(strCC != null && strCC.length() > 0) {
         message.setRecipients(Message.RecipientType.CC, InternetAddress
               .parse(strCC));
      }
      if(strBCC != null && strBCC.length() > 0) {
         message.setRecipients(Message.RecipientType.BCC, InternetAddress
               .parse(strBCC));
      }
      if(strFrom != null && strFrom.length() > 0) {
         message.setFrom(new InternetAddress(strFrom));
      } else {
         Inter.getLocText("HTML-Report_Mail_Server");
      }

      MimeBodyPart mbp = new MimeBodyPart();
      // Without a content type the body is plain text; otherwise the string is set with the given
      // MIME type, such as an HTML type.
      if(contentType == null) {
         mbp.setText(strText);
      } else {
         mbp.setContent(strText, contentType);
      }
      // Create an empty Multipart object which will contain parts
      Multipart mp = new MimeMultipart();
      // Add each parsed body part into the multipart
      mp.addBodyPart(mbp);
      message.setSubject(strSubject);
      message.setContent(mp);
      message.setSentDate(new Date());
      // A single File is attached only if it exists; File[] entries are attached without that
      // check, and any other obj, including null, adds nothing.
      if(obj instanceof File) {
         File file = (File)obj;
         if(file != null && file.exists()) {
            MimeBodyPart mbpAttached = new MimeBodyPart();
            FileDataSource fds = new FileDataSource(file);
            mbpAttached.setDataHandler(new DataHandler(fds));
            mbpAttached.setFileName(file.getName());

            mp.addBodyPart(mbpAttached);
         }
      } else if(obj instanceof File[]) {
         File[] file = (File[]) obj;
         for(int i = 0; i < file.length; i++) {
            MimeBodyPart mbpAttached = new MimeBodyPart();
            FileDataSource fds = new FileDataSource(file[i]);
            mbpAttached.setDataHandler(new DataHandler(fds));
            mbpAttached.setFileName(file[i].getName());

            mp.addBodyPart(mbpAttached);
         }
      }
      // 附件以文件路径给出的情况
      else if(obj instanceof String[]) {
         String[] strPath =  (String[]) obj;
         for(int i = 0; i < strPath.length; i++) {
            MimeBodyPart mbpAttached = new MimeBodyPart();
            FileDataSource fds = new FileDataSource(strPath[i]);
            mbpAttached.setDataHandler(new DataHandler(fds));
            // The whole path string, not just its last segment, becomes the attachment's file
            // name.
            mbpAttached.setFileName(strPath[i]);

            mp.addBodyPart(mbpAttached);
         }
      }
      // saveChanges updates the headers from the content before the transport reads the message.
      message.saveChanges();
      Transport transport = session.getTransport("smtp");
      transport.connect();
      // getRecipients returns null for an unset type, so each one is replaced by an empty array
      // before the three are concatenated.
      Address[] toAddress = message.getRecipients(Message.RecipientType.TO);
      if(toAddress == null) {
         toAddress = new Address[0];
      }
      Address[] ccAddress = message.getRecipients(Message.RecipientType.CC);
      if(ccAddress == null) {
         ccAddress = new Address[0];
      }
      Address[] bccAddress = message.getRecipients(Message.RecipientType.BCC);
      if(bccAddress == null) {
         bccAddress = new Address[0];
      }
      // The order is TO, then CC, then BCC: with 2 TO, 1 CC and 0 BCC, the array has 3 entries and
      // the CC address sits at index 2.
      Address[] strAddress = new Address[toAddress.length + ccAddress.length
            + bccAddress.length];
      System.arraycopy(toAddress, 0, strAddress, 0, toAddress.length);
      System.arraycopy(ccAddress, 0, strAddress, toAddress.length,
            ccAddress.length);
      System.arraycopy(bccAddress, 0, strAddress, toAddress.length
            + ccAddress.length, bccAddress.length);
      // Delivery goes to the merged list, which is how CC and BCC addresses receive the message.
      transport.sendMessage(message, strAddress);
      transport.close();
   }

	public void sendSimpleEmail(String sendto) {
	}

}
