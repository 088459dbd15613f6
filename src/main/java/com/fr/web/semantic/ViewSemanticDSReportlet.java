/*
 * Loads a gzip-compressed wizard definition from the wzdfile column of fr_semantic, matched on the
 * request's name parameter, decompresses it to text and passes it to
 * SemanticDealWith.createReport. Any exception is logged, and an empty one-sheet workbook is
 * returned whenever no template was built.
 */
package com.fr.web.semantic;

import com.fr.base.FRContext;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.util.Utils;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;

/**
 * 语义展现模板
 */
public class ViewSemanticDSReportlet implements Reportlet {

    public ReportTemplate createReport(ReportletRequest req)  {
        WorkBook template = null;
        // A missing parameter is concatenated as the text "null" rather than passed on as null.
        String name = "" + req.getParameter("name");
        DatabaseConnection dc = SemanticUtils.getDatabaseConnection();
        DBTableData data = null;
        try{
            data = new DBTableData(dc,"select wzdfile from fr_semantic where name = '" + SemanticUtils.escapeSQLValue(name) + "'");
            // Only the first cell of the first row is used; no rows or a non-Blob value leave
            // template null.
            if(data.getRowCount() > 0){
                Object obj = data.getValueAt(0, 0);
                if(obj instanceof Blob){
                    Blob rptBlob = (Blob) obj;
                    InputStream is = rptBlob.getBinaryStream();
                    GZIPInputStream gis = new GZIPInputStream(is);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Utils.copyBinaryTo(gis, out);
                    // The bytes are decoded with the platform default charset.
                    template = SemanticDealWith.createReport(new String(out.toByteArray()));
                }
            }
        }catch(Exception exp){
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }finally{
            if(data != null){
                try{
                    // Released in finally so this runs even when reading, decompressing or parsing
                    // fails.
                    data.release();
                }catch(Exception exp){
                    FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
        }
        if(template == null) {
            template = new WorkBook(new WorkSheet());
        }
        return template;
    }
}
