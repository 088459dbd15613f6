/*
 * Dispatches utility requests by their "op" parameter to one of four handlers, each of which
 * writes a text body to the response and then flushes and closes the writer. Table data names come
 * from the session role's allocation when privileges are enabled, and from the datasource manager
 * otherwise. Column names come from one named table data, and font names from the report font
 * list. The reportlet tree is built as text by writeReporletsJSON, which recurses into directories
 * and puts folders before files.
 */
package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.base.dav.FileNode;
import com.fr.data.TableData;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.authority.AuthorityAllocation;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UtilsDealWith {
	
	/**
	 * All op values are lowercase, and the incoming op is lowercased before it is compared, so
	 * matching ignores case.
	 */
	private static final String SERVERTABLEDATANAME="utils_servertabledataname";
	private static final String SERVERTABLEDATACOLUMN="utils_servertabledatacolumn";
	private static final String AVAILABLEFONTS="utils_availablefonts";
	private static final String UTILS_REPORTLETS="utils_reportlets";
	
	private UtilsDealWith(){
		
	}
	
	public static void dealWithOperation(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String op = WebUtils.getHTTPRequestParameter(request, "op");
        // With no op, or an op that matches no constant, nothing is written to the response.
        if(op ==  null){
        	return;
        }
        op = op.toLowerCase();
        if(SERVERTABLEDATANAME.equals(op)){
        	dealWithServerTableDataName(request, response);
        } else if (SERVERTABLEDATACOLUMN.equals(op)){
        	dealWithServerTableDataColumn(request, response);
        } else if(AVAILABLEFONTS.equals(op)) {
        	availableFonts(request, response);
        } else if(UTILS_REPORTLETS.equals(op)) {
        	availableReportlets(request, response);
        } 
	}
	
	private static void dealWithServerTableDataName(HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONArray arr = new JSONArray();
		PrivilegeManager pm = FRContext.getPrivilegeManager();
		if(pm.isEnable()) {
			HttpSession session = request.getSession();
			// Concatenating with "" turns a missing role attribute into the string "null" instead
			// of a null key.
			AuthorityAllocation aa = pm.getAuthorityAllocation("" + session.getAttribute("FR_ROLE_NAME"));
			// A role without an allocation produces an empty array "[]".
			if(aa != null) {
				Allocation allo = aa.getAllocation();
				int len = allo.getServerDSCount();
				for(int i = 0; i < len; i++) {
					String name = allo.getServerDS(i);
					arr.put(new JSONObject().put("text", name).put("value", name));
				}
			}
		} else {
			Iterator dnit = FRContext.getDatasourceManager().getTableDataNameIterator();
			while(dnit.hasNext()){
				String name = (String)dnit.next();
				arr.put(new JSONObject().put("text", name).put("value", name));
			}
		}
		PrintWriter writer = WebUtils.createPrintWriter(response);
		arr.write(writer);
		writer.flush();
        writer.close();
	}
	
	private static void dealWithServerTableDataColumn(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String name = WebUtils.getHTTPRequestParameter(request, "name");
		TableData table = FRContext.getDatasourceManager().getTableData(name);
		JSONArray arr = new JSONArray();
		// An unknown name gives a null table, so the count is zero and "[]" is written; the guard
		// keeps getColumnName from being called on null.
		int count = table != null ? table.getColumnCount() : 0;
		for(int i = 0; i < count; i++){
			String column = table.getColumnName(i);
			arr.put(new JSONObject().put("text", column).put("value", column));
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(response);
		arr.write(writer);
		writer.flush();
        writer.close();
	}
	
	private static void availableFonts(HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter writer = WebUtils.createPrintWriter(response);
		writer.print(new JSONArray(Arrays.asList(Utils.getAvailableFontFamilyNames4Report())));
		writer.flush();
        writer.close();
	}
    
    private static void availableReportlets(HttpServletRequest request, HttpServletResponse response) throws Exception{
    	PrintWriter writer = com.fr.web.core.WebUtils.createPrintWriter(response);
		writer.print(writeReporletsJSON("reportlets"));
		writer.flush();
        writer.close();
    }
    
    
    /**
     * Returns comma-separated object literals without enclosing brackets, which the caller or the
     * parent recursion adds. A failed or empty listing returns an empty buffer. Keys are unquoted
     * and values single-quoted, so the text is JavaScript literal syntax rather than strict JSON.
     */
    public static StringBuffer writeReporletsJSON(String parentPath){
		StringBuffer center =new StringBuffer();
		FileNode[] entries = null;
		try{
			entries = FRContext.getCurrentEnv().listFile(parentPath);
		} catch(Exception e){
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		if(entries == null || entries.length == 0){
			return center;
		}
		StringBuffer file = new StringBuffer();
        StringBuffer folder = new StringBuffer();
        
		for(int i = 0; i < entries.length; i++){
			FileNode entry = entries[i];
			// Drops the "reportlets" prefix and its separator, e.g. "reportlets/sales/a.cpt"
			// becomes "sales/a.cpt".
			String path = entry.getEnvPath().substring("reportlets".length() + 1);
			if(ComparatorUtils.equals(entry.getName(), ".svn")){
				continue;
			}
			// A comma is added only when this buffer already holds an entry, so neither list
			// starts with a comma.
			StringBuffer tmp = entry.isDirectory() ? folder : file;
			if(tmp.length() > 0){
				tmp.append(',');
			}
			tmp.append("{");
            tmp.append("text:'").append(CodeUtils.javascriptEncode(entry.getName())).append('\'');
			if(!entry.isDirectory()){
				tmp.append(",");
				// File entries carry their relative path, JavaScript-escaped and then CJK-encoded.
				tmp.append("dir:'").append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(path))).append('\'');
			} else if(entry.isDirectory()){
				tmp.append(",");
				// Directories recurse with their full environment path and nest the children
				// inside items:[...].
				tmp.append("items:").append('[').append(UtilsDealWith.writeReporletsJSON(entry.getEnvPath())).append(']');
			}
			tmp.append("}");
		}
		
		center.append(folder);
		// The separator is added only when both groups are non-empty, e.g. folders "{a}" and files
		// "{b}" give "{a},{b}".
		if(folder.length() > 0 && file.length() > 0){
			center.append(',');
		}
		center.append(file);
		return center;
	}
}
