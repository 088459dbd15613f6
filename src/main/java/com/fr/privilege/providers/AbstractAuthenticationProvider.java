package com.fr.privilege.providers;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.user.services.UserService;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * A provider that checks user name and password against a UserService.
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Tag of a provider node; its class attribute names the concrete provider to create.
     */
    public static final String XML_TAG = "AP";

    private UserService userService;

    /**
     * No user service is set until readXML or setUserService supplies one, and authenticate throws
     * until then.
     */
    protected AbstractAuthenticationProvider() {
    }

    protected AbstractAuthenticationProvider(UserService userService) {
        this.userService = userService;
    }

    public UserService getUserService() {
        return userService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void authenticate(Authentication authentication) throws Exception {
        // Only logins by user name and password are checked here; other kinds are refused.
        if (!(authentication instanceof UsernamePasswordAuthentication)) {
            throw new Exception("Unsupported authentication: " + authentication);
        }
        if (userService == null) {
            throw new Exception("No user service.");
        }
        UsernamePasswordAuthentication upa = (UsernamePasswordAuthentication) authentication;
        String username = upa.getUsername();
        // The password must be checked before setAuthenticated(true), because that call clears it.
        if (!userService.checkPassword(username, upa.getPassword())) {
            // A failed login stays unauthenticated and keeps its password.
            upa.setAuthenticated(false);
            throw new Exception("Invalid username or password.");
        }
        // Authorities are set before the flag, so a login marked authenticated already holds them,
        // and a null array from the service becomes empty.
        upa.setAuthorities(userService.getAuthorities(username));
        upa.setAuthenticated(true);
    }

    public void readXML(XMLableReader reader) {
        // Only a UserService child is read; a node that does not build a UserService leaves the
        // current one in place.
        if (reader.isChildNode() && "UserService".equals(reader.getTagName())) {
            XMLable xmlable = ReportXMLUtils.readXMLable(reader);
            if (xmlable instanceof UserService) {
                this.userService = (UserService) xmlable;
            }
        }
    }

    /**
     * Writes &lt;AP class="..."&gt; with the user service inside; PrivilegeManager reads it back
     * through ReportXMLUtils.readXMLable.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
        if (userService != null) {
            ReportXMLUtils.writeXMLable(writer, userService, "UserService");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractAuthenticationProvider cloned = (AbstractAuthenticationProvider) super.clone();
        if (userService != null) {
            // The user service is cloned, so the copy does not share it.
            cloned.userService = (UserService) userService.clone();
        }
        return cloned;
    }
}
