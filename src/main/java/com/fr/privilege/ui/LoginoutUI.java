package com.fr.privilege.ui;

import com.fr.base.XMLable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The login page of the privilege settings.
 */
public interface LoginoutUI extends XMLable {

    /**
     * Writes (or redirects to) the login page; the page posts op=auth_login.
     */
    void writeLoginPage(HttpServletRequest request, HttpServletResponse response) throws Exception;

    Object clone() throws CloneNotSupportedException;
}
