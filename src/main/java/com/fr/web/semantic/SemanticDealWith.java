/*
 * Serves the semantic report pages: dealWithRequest reads the "op" parameter and routes to one
 * handler per operation. The handlers list, open, delete and save wizard-built reports, each kept
 * as one row of the fr_semantic table on the connection from SemanticUtils. A row holds the owning
 * role, a type code (1 for group reports, 2 for cross reports) and two gzip-compressed BLOBs. One
 * BLOB is the wizard XML the page submitted; the other is the report template generated from it by
 * createReport. Pages are rendered from HTML templates on the classpath through ReportUtils,
 * filled from a map built per request.
 */
package com.fr.web.semantic;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.TemplateExporter;
import com.fr.report.semantic.CrossWizardRpt;
import com.fr.report.semantic.GroupWizardRpt;
import com.fr.util.Utils;
import com.fr.web.core.WebUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 语义 处理文件
 */
public class SemanticDealWith {

    /**
     * 处理请求
     * @param req      请求
     * @param res      响应
     * @throws Exception
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res)throws Exception{
        String op = req.getParameter("op");
        if(op == null){
            return;
        }
        // The op is lower-cased before matching, so "Semantic_Open" selects the same handler as
        // "semantic_open". A missing op returns early, and an op that matches no branch falls
        // through; in both cases nothing is written to the response.
        op = op.toLowerCase();
        if("semantic".equals(op)){                       //语义管理
            semanticAction(req, res);
        }else if("semantic_open".equals(op)){            //修改报表
            semanticOpenAction(req, res);
        }else if("semantic_open_xml".equals(op)){        //修改报表xml
            semanticOpenXMLAction(req, res);
        }else if("semantic_delete".equals(op)){          //删除
            semanticDeleteAction(req, res);
        }else if("semantic_group".equals(op)){           //新建分组表
            semanticGroupAction(req, res);
        }else if("semantic_group_save".equals(op)){      //保存分组表
            semanticGroupSaveAction(req, res);
        }else if("semantic_cross".equals(op)){           //新建交叉表
            semanticCrossAction(req, res);
        }else if("semantic_cross_save".equals(op)){      //保存交叉表
            semanticCrossSaveAction(req, res);
        }
    }

    //语义管理
    private static void semanticAction(HttpServletRequest req, HttpServletResponse res)throws Exception{
        DatabaseConnection dc = SemanticUtils.getDatabaseConnection();
        Connection con = null;
        try{
            con = dc.createConnection();
            // The table is created on demand, so the first visit to the management page sets up
            // storage that every other handler reads or writes.
            if(!DBUtils.isExsitedTable(dc,"fr_semantic")){
                Statement stmt = con.createStatement();
                // type holds 1 for group reports and 2 for cross reports, wzdfile holds the
                // gzipped wizard XML, and xmlfile holds the gzipped exported template, as written
                // by saveSemanticRpt.
                stmt.execute("create table fr_semantic(name varchar(100) not null,role varchar(100),type integer,wzdfile BLOB,xmlfile BLOB)");
                stmt.close();
            }
            StringBuffer sb = new StringBuffer();
            String baseUrl = WebUtils.createServletURL(req);
            DBTableData data = null;
            data = new DBTableData(dc,"select name, role, wzdfile, xmlfile from fr_semantic");
            int length = data.getRowCount();
            for(int i=0; i<length; i++){
                // The empty-string prefix turns a null cell into the text "null", so escapeHTML
                // below is never handed null.
                String name = "" + data.getValueAt(i, 0);
                // The HTML-escaped name goes into both the cell text and the query strings of the
                // view and edit links. The delete link instead uses escapeJSString, because that
                // name sits inside a JavaScript string literal.
                String htmlName = escapeHTML(name);
                sb.append("<tr>");
                sb.append("<td>").append(htmlName).append("</td>");
                sb.append("<td width=\"80\">").append("<a href=\"").append(baseUrl).append("?reportlet=com.fr.web.semantic.ViewSemanticDSReportlet&name=").append(htmlName).append("\">").append("查看").append("</a></td>");
                sb.append("<td width=\"80\">").append("<a href=\"").append(baseUrl).append("?op=semantic_open&name=").append(htmlName).append("\">").append("修改").append("</a></td>");
                sb.append("<td width=\"80\">").append("<a href=\"javascript:deleteReport('").append(escapeJSString(name)).append("');\">").append("删除").append("</a></td>");
                sb.append("</tr>");
            }
            Map tm = WebUtils.createTemplateMap(req);
            tm.put("tableList", sb);
            PrintWriter pw = WebUtils.createPrintWriter(res);
            // The finished rows replace the tableList entry of manage.html. Any failure here or
            // above is only printed to the stack trace, so the client may get an empty or partial
            // page.
            ReportUtils.dealWithTemplate("/com/fr/web/semantic/manage.html", pw, tm);
            pw.flush();
            pw.close();
        }catch(Exception exp){
            exp.printStackTrace();
        }finally{
            if(con != null){
                con.close();
            }
        }
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character
     * unchanged; for example a<b"c becomes a&lt;b&quot;c. A null value throws
     * NullPointerException.
     */
    private static String escapeHTML(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJSString(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    //修改报表
    private static void semanticOpenAction(HttpServletRequest req, HttpServletResponse res)throws Exception{
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        Map tm = WebUtils.createTemplateMap(req);
        tm.put("name", name);
        // The populate flag is passed to the page template along with the name, unlike the blank
        // new-report pages built by semanticGroupAction and semanticCrossAction.
        tm.put("populate", "true");
        DatabaseConnection dc = SemanticUtils.getDatabaseConnection();
        DBTableData data = null;
        try{
            data = new DBTableData(dc,"select type from fr_semantic where name = '" + SemanticUtils.escapeSQLValue(name) + "'");
            if(data.getRowCount() > 0){
                Object obj = data.getValueAt(0, 0);
                // The stored type code picks the editor page: 1 renders group.html and 2 renders
                // cross.html. Any other code, or no row for the name, writes nothing. A
                // non-numeric value makes parseInt throw, which the catch below only prints.
                if (Integer.parseInt("" + obj) == 1) {
                    PrintWriter pw = WebUtils.createPrintWriter(res);
                    ReportUtils.dealWithTemplate("/com/fr/web/semantic/group.html", pw, tm);
                    pw.flush();
                    pw.close();
                } else if (Integer.parseInt("" + obj) == 2) {
                    PrintWriter pw = WebUtils.createPrintWriter(res);
                    ReportUtils.dealWithTemplate("/com/fr/web/semantic/cross.html", pw, tm);
                    pw.flush();
                    pw.close();
                }
            }
        }catch(Exception exp){
            exp.printStackTrace();
        }finally{
            if(data != null){
                try{
                    data.release();
                }catch(Exception exp){
                    exp.printStackTrace();
                }
            }
        }
    }

    //修改报表xml
    private static void semanticOpenXMLAction(HttpServletRequest req, HttpServletResponse res)throws Exception{
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        DatabaseConnection dc = SemanticUtils.getDatabaseConnection();
        DBTableData data = null;
        try{
            data = new DBTableData(dc,"select wzdfile from fr_semantic where name = '" + SemanticUtils.escapeSQLValue(name) + "'");
            if(data.getRowCount() > 0){
                Object obj = data.getValueAt(0, 0);
                // Only a Blob value is streamed. The data is unzipped and decoded with the
                // platform default charset, which matches the content.getBytes() call that
                // produced it in saveSemanticRpt.
                if(obj instanceof Blob){
                    Blob xmlBlob = (Blob) obj;
                    InputStream is = xmlBlob.getBinaryStream();
                    GZIPInputStream gis = new GZIPInputStream(is);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(gis));
                    PrintWriter pw = WebUtils.createPrintWriter(res);
                    Utils.copyCharTo(reader, pw);
                    pw.flush();
                    pw.close();
                    reader.close();
                }
            }
        }catch(Exception exp){
            exp.printStackTrace();
        }finally{
            if(data != null){
                try{
                    data.release();
                }catch(Exception exp){
                    exp.printStackTrace();
                }
            }
        }
    }

    //删除报表
    private static void semanticDeleteAction(HttpServletRequest req, HttpServletResponse res)throws Exception{
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        // The name is bound as a where-clause column and executed through executeUpdate. A name
        // with no matching row deletes nothing, and nothing is written back to the response.
        Where where = new Where();
        where.addColumn("name", name);
        Delete deleter = new Delete(new Table("fr_semantic"));
        deleter.setWhere(where);
        DatabaseConnection dc = SemanticUtils.getDatabaseConnection();
        executeUpdate(deleter, dc);
    }

    private static void semanticGroupSaveAction(HttpServletRequest req, HttpServletResponse res) throws Exception{
        saveSemanticRpt(req, res, 1);
    }
    
    private static void semanticGroupAction(HttpServletRequest req, HttpServletResponse res) throws Exception{
        // Renders an empty group-report editor for the given name. The template map gets no
        // populate entry here, unlike in semanticOpenAction.
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        Map tm = WebUtils.createTemplateMap(req);
        tm.put("name", name);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/semantic/group.html", pw, tm);
        pw.flush();
        pw.close();
    }
    
    private static void semanticCrossAction(HttpServletRequest req, HttpServletResponse res) throws Exception{
        // Same as semanticGroupAction but with the cross-report editor template.
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        Map tm = WebUtils.createTemplateMap(req);
        tm.put("name", name);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate("/com/fr/web/semantic/cross.html", pw, tm);
        pw.flush();
        pw.close();
    }
    
    private static void semanticCrossSaveAction(HttpServletRequest req, HttpServletResponse res) throws Exception{
        saveSemanticRpt(req, res, 2);
    }
    
    /**
     * The type argument is the code stored in the type column: 1 from the group save path and 2
     * from the cross save path.
     */
    private static void saveSemanticRpt(HttpServletRequest req, HttpServletResponse res, int type) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        String content = WebUtils.getHTTPRequestParameter(req, "semanticRpt");
        
        // Building the workbook first means wizard XML with an unknown root tag throws before any
        // compression or database write happens.
        WorkBook rpt = createReport(content);
        
        ByteArrayOutputStream xmlba = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(xmlba);
        TemplateExporter exporter = new TemplateExporter();
        exporter.export(gos, rpt);
        gos.flush();
        // Closing the gzip stream writes its trailer, so the compressed bytes in xmlba are
        // complete only after this call.
        gos.close();

        ByteArrayOutputStream binary = new ByteArrayOutputStream();
        gos = new GZIPOutputStream(binary);
        // The second payload is the raw submitted wizard XML. semanticOpenXMLAction later unzips
        // it to hand back to the editor.
        Utils.copyBinaryTo(new ByteArrayInputStream(content.getBytes()), gos);
        gos.flush();
        gos.close();
        
        DML serializer = null;
        DatabaseConnection dc = SemanticUtils.getDatabaseConnection();
        HttpSession session = req.getSession();
        String role = "";
        // The role comes from the FR_ROLE_NAME session attribute and defaults to an empty string
        // when the attribute is absent.
        if(session.getAttribute("FR_ROLE_NAME") != null){
            role = "" + session.getAttribute("FR_ROLE_NAME");
        }
        DBTableData dbData = new DBTableData(dc,"select wzdfile from fr_semantic where name = '" + SemanticUtils.escapeSQLValue(name) + "'");
        // The row count alone decides between Insert and Update. Because a name match is an
        // update, saving under an existing name overwrites its role, type and both BLOBs, while
        // the name column itself is never changed.
        if (dbData.getRowCount() <= 0) {                                          //存入
            serializer = new Insert(new Table("fr_semantic"));
            ((Insert)serializer).addColumn("name", Types.VARCHAR, name);
            ((Insert)serializer).addColumn("role", Types.VARCHAR, role);
            ((Insert)serializer).addColumn("type", Types.INTEGER, new Integer(type));
            ((Insert)serializer).addColumn("wzdfile", Types.BLOB, binary.toByteArray());
            ((Insert)serializer).addColumn("xmlfile", Types.BLOB, xmlba.toByteArray());
        }else{
            serializer = new Update(new Table("fr_semantic"));
            ((Update)serializer).addColumn("role", Types.VARCHAR, role);
            ((Update)serializer).addColumn("type", Types.INTEGER, new Integer(type));
            ((Update)serializer).addColumn("wzdfile", Types.BLOB, binary.toByteArray());
            ((Update)serializer).addColumn("xmlfile", Types.BLOB, xmlba.toByteArray());
            Where where = new Where();
            where.addColumn("name", name);
            ((Update)serializer).setWhere(where);
        }
        executeUpdate(serializer, dc);
    }
    
    /**
     * Opens a new connection for each statement. The finally block closes the prepared statement
     * and the connection whether or not executeUpdate throws, and any exception still reaches the
     * caller.
     */
    private static void executeUpdate(DML dml, DatabaseConnection dc) throws Exception {
        Connection con = dc.createConnection();
        PreparedStatement ps = null;
        try{
            ps = dml.createPreparedStatement(con);
            ps.executeUpdate();
        }finally{
            DBUtils.closeStatement(ps);
            con.close();
        }
    }

    /**
     * 生成报表
     * @param content
     * @return
     */
    public static WorkBook createReport(String content){
        StringBuffer sb = new StringBuffer();
        // The declaration is prepended because the submitted content is expected to be the bare
        // wizard element.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append(content);
        Report rpt = new WorkSheet();
        ByteArrayInputStream binary = new ByteArrayInputStream(sb.toString().getBytes());
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(binary));
            // The root element name picks the wizard class: GroupWizardRpt or CrossWizardRpt each
            // read the XML and generate a report. A null or any other tag is rejected.
            String tagName = reader.getTagName();
            if (tagName == null) {
                throw new Exception("Error template file.");
            }else if(tagName.equals("GroupWizardRpt")){
                GroupWizardRpt grptor = new GroupWizardRpt();
                reader.readXMLObject(grptor);
                rpt = grptor.generateReport();
            }else if(tagName.equals("CrossWizardRpt")){
                CrossWizardRpt crptor = new CrossWizardRpt();
                reader.readXMLObject(crptor);
                rpt = crptor.generateReport();
            }else{
                throw new Exception("Error template file.");
            }
        } catch (Exception e) {
            // Every failure is logged as a warning and rethrown unchecked, so callers such as
            // saveSemanticRpt stop before reaching the database.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        WorkBook workbook = new WorkBook(rpt);
        // Each named table data is copied from the generated sheet to the workbook level. The
        // sheet's own copies are then cleared, so the workbook holds each data set once.
        for (Iterator iterator = rpt.getTableDataNameIterator(); iterator.hasNext();) {
            String dataName = (String)iterator.next();
            workbook.putTableData(dataName, rpt.getTableData(dataName));
        }
        rpt.clearAllTableData();
        return workbook;
    }
}
