package com.fr.report.web;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * The mail server settings of the web report: SMTP host, user, password and sender address.
 */
public class EmailManager implements XMLable, Serializable {

    public static final String XML_TAG = "EmailManager";

    /**
     * Starts as empty strings, and readXML never sets null. The setters do accept null.
     */
    private String mailHost = "";
    private String user = "";
    private String password = "";
    private String fromEmailAddress = "";

    public EmailManager() {
    }

    public String getMailHost() {
        return mailHost;
    }

    public void setMailHost(String mailHost) {
        this.mailHost = mailHost;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromEmailAddress() {
        return fromEmailAddress;
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress = fromEmailAddress;
    }

    /**
     * Only attributes are read. An absent attribute keeps the current value rather than clearing
     * it.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("mailHost")) != null) {
                this.mailHost = tmp;
            }
            if ((tmp = reader.getAttr("user")) != null) {
                this.user = tmp;
            }
            if ((tmp = reader.getAttr("password")) != null) {
                this.password = tmp;
            }
            if ((tmp = reader.getAttr("fromEmailAddress")) != null) {
                this.fromEmailAddress = tmp;
            }
        }
    }

    /**
     * Writes the settings as attributes of the tag the caller opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes all four values every time, so empty strings come back as empty attributes.
        writer.attr("mailHost", mailHost).attr("user", user)
                .attr("password", password).attr("fromEmailAddress", fromEmailAddress);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is an immutable String.
        return super.clone();
    }
}
