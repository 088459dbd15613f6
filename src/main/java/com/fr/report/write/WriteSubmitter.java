package com.fr.report.write;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Update;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.FormException;
import com.fr.report.core.WriteSheet;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.write.config.ColumnConfig;
import com.fr.report.write.config.DMLConfig;
import com.fr.report.write.config.DMLConfigUtils;
import com.fr.report.write.config.IntelliDMLConfig;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the values of the sheets of an executed (write) workbook to their databases through the
 * DML configs of their write settings, all in one transaction.
 * <p>
 * A cell reference (ColumnRow) in a column config names a template cell; each row expanded from
 * it is one record. References expanded fewer times (a group header) give each record the copy
 * nearest above it. Rows deleted in the browser delete their record by its keys; appended rows
 * that were deleted again are left out.
 */
public class WriteSubmitter {
    private WorkBook book;
    /** DatabaseConnection -> open java.sql.Connection */
    private Map connections = new LinkedHashMap();

    public WriteSubmitter(WorkBook book) {
        this.book = book;
    }

    /**
     * Runs the configs of every sheet; answers the number of records handled (0 when no sheet has
     * write settings). On a failure every database rolls back.
     */
    public int submit() throws FormException {
        int records = 0;
        try {
            for (int i = 0; i < book.getReportCount(); i++) {
                Report report = book.getReport(i);
                ReportWriteAttr attr = report == null ? null : report.getReportWriteAttr();
                // Sheets without configs are neither checked nor given a connection.
                if (attr == null || attr.getDMLConfigCount() == 0) {
                    continue;
                }
                // Required values are checked before this sheet's statements run. A failure rolls
                // back every earlier sheet too, as nothing is committed yet.
                if (report instanceof WriteSheet) {
                    ((WriteSheet) report).checkRequiredValues();
                }
                java.sql.Connection conn = open(database(report, attr));
                Map cells = originCells(report);
                for (int j = 0; j < attr.getDMLConfigCount(); j++) {
                    records += submitConfig(report, attr.getDMLConfig(j), cells, conn);
                }
            }
            // Commits only after all sheets ran. They go one database at a time, and a failing
            // commit rolls back only the connections not yet committed.
            for (Iterator it = connections.values().iterator(); it.hasNext();) {
                ((java.sql.Connection) it.next()).commit();
            }
        } catch (Exception e) {
            for (Iterator it = connections.values().iterator(); it.hasNext();) {
                try {
                    ((java.sql.Connection) it.next()).rollback();
                } catch (Exception ignore) {
                    // the connection is closed below
                }
            }
            // A FormException passes through as it is. Other exceptions are wrapped with their
            // message and cause.
            throw e instanceof FormException ? (FormException) e : new FormException(e.getMessage(), e);
        } finally {
            for (Iterator it = connections.values().iterator(); it.hasNext();) {
                try {
                    ((java.sql.Connection) it.next()).close();
                } catch (Exception ignore) {
                    // already closed
                }
            }
            // Cleared so a later submit opens fresh connections.
            connections.clear();
        }
        return records;
    }

    /**
     * The datasource the settings name, else the database of the first DB data set of the sheet
     * or the workbook.
     */
    private DatabaseConnection database(Report report, ReportWriteAttr attr) throws FormException {
        // A named datasource that is missing or is not a database fails the submit. There is no
        // fallback to the data sets.
        if (attr.getDsName() != null) {
            Connection c = FRContext.getDatasourceManager().getConnection(attr.getDsName());
            if (c instanceof DatabaseConnection) {
                return (DatabaseConnection) c;
            }
            throw new FormException("No database connection named " + attr.getDsName());
        }
        // The sheet's data set names come before the workbook's, so the first database found among
        // the sheet's wins.
        List names = new ArrayList();
        for (Iterator it = report.getTableDataNameIterator(); it.hasNext();) {
            names.add(it.next());
        }
        for (Iterator it = book.getTableDataNameIterator(); it.hasNext();) {
            names.add(it.next());
        }
        for (int i = 0; i < names.size(); i++) {
            TableData td = report.getTableData((String) names.get(i));
            // Each name is looked up on the sheet first, so a sheet data set hides a workbook one
            // of the same name.
            if (td == null) {
                td = book.getTableData((String) names.get(i));
            }
            if (td instanceof DBTableData && ((DBTableData) td).getDatabase() != null) {
                return ((DBTableData) td).getDatabase();
            }
        }
        throw new FormException("The write settings name no database.");
    }

    private java.sql.Connection open(DatabaseConnection database) throws Exception {
        java.sql.Connection conn = (java.sql.Connection) connections.get(database);
        if (conn == null) {
            conn = database.createConnection();
            // With auto-commit off, every statement stays in the transaction that submit commits
            // or rolls back.
            conn.setAutoCommit(false);
            // Keyed by the DatabaseConnection, so sheets naming an equal one share this connection
            // and its transaction.
            connections.put(database, conn);
        }
        return conn;
    }

    /**
     * "templateColumn,templateRow" -> the cells expanded from that template cell, in row order.
     */
    private static Map originCells(Report report) {
        WriteSheet ws = report instanceof WriteSheet ? (WriteSheet) report : null;
        Map map = new HashMap();
        for (Iterator it = report.cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            // On a WriteSheet, cell positions map back to the template cell they were expanded
            // from. Other reports key each cell by its own position.
            int c = ws == null ? ce.getColumn() : ws.getColumnOrigin(ce.getColumn());
            int r = ws == null ? ce.getRow() : ws.getRowOrigin(ce.getRow());
            // For example, a cell expanded from column 2, row 5 has the key "2,5".
            String key = c + "," + r;
            List list = (List) map.get(key);
            if (list == null) {
                list = new ArrayList();
                map.put(key, list);
            }
            // Inserting from the end keeps each list ordered by row, whatever the iterator order.
            // Cells of equal row keep their arrival order.
            int at = list.size();
            while (at > 0 && ((CellElement) list.get(at - 1)).getRow() > ce.getRow()) {
                at--;
            }
            list.add(at, ce);
        }
        return map;
    }

    private int submitConfig(Report report, DMLConfig config, Map cells, java.sql.Connection conn) throws Exception {
        // the cells of each referenced template cell; the longest list gives the records
        List refs = new ArrayList();
        List driving = null;
        for (int i = 0; i < config.getColumnConfigCount(); i++) {
            Object value = config.getColumnConfig(i).getColumnValue();
            if (value instanceof ColumnRow) {
                ColumnRow cr = (ColumnRow) value;
                List list = (List) cells.get(cr.column + "," + cr.row);
                // A template cell with no cells gives an empty list, so its column gets null
                // values. It never drives the records.
                refs.add(list == null ? new ArrayList() : list);
                // On equal lengths, the first column's list stays the driving one.
                if (list != null && (driving == null || list.size() > driving.size())) {
                    driving = list;
                }
            } else {
                refs.add(null);
            }
        }
        // Without any cell reference, there is one record of the fixed values at row 0. For
        // example, lists of 3 and 1 cells give 3 records.
        int count = driving == null ? 1 : driving.size();
        WriteSheet ws = report instanceof WriteSheet ? (WriteSheet) report : null;
        int records = 0;
        for (int k = 0; k < count; k++) {
            int row = driving == null ? 0 : ((CellElement) driving.get(k)).getRow();
            // Deleted and appended rows only count on a WriteSheet with a driving list.
            boolean deleted = ws != null && driving != null && ws.isDeletedRow(row);
            boolean appended = ws != null && driving != null && ws.isAppendedRow(row);
            // A row appended and deleted again never reached the database, so nothing is written
            // for it.
            if (deleted && appended) {
                continue;
            }
            DMLConfig record = record(report, config, refs, row, appended);
            if (deleted) {
                // A deleted row turns the record into a delete by its keys.
                record = DMLConfigUtils.updateInsert2Delete(record);
            }
            DML[] dmls = record.generateDML(conn);
            // When there are no statements, the record is neither run nor counted.
            if (dmls == null) {
                continue;
            }
            // This counts records that have statements, not the rows the database changed.
            records++;
            // For an IntelliDMLConfig pair, the insert runs only when the update changed no row. A
            // null statement counts as none.
            if (record instanceof IntelliDMLConfig && dmls.length == 2 && dmls[0] instanceof Update) {
                // update the record; insert it when there was none
                if (execute(dmls[0], conn) == 0) {
                    execute(dmls[1], conn);
                }
            } else {
                for (int i = 0; i < dmls.length; i++) {
                    execute(dmls[i], conn);
                }
            }
        }
        return records;
    }

    private static int execute(DML dml, java.sql.Connection conn) throws Exception {
        PreparedStatement ps = dml.createPreparedStatement(conn);
        if (ps == null) {
            // A missing statement counts as zero changed rows.
            return 0;
        }
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * A copy of the config whose column values are those of the record in the given row; values
     * of unchanged cells are SKIP where the column skips unmodified values.
     */
    private static DMLConfig record(Report report, DMLConfig config, List refs, int row, boolean appended) throws Exception {
        // Every DMLConfig class needs a public no-argument constructor. Keeping the class keeps
        // the IntelliDMLConfig handling in submitConfig.
        DMLConfig record = (DMLConfig) config.getClass().newInstance();
        record.setTable(config.getTable());
        for (int i = 0; i < config.getColumnConfigCount(); i++) {
            ColumnConfig cc = config.getColumnConfig(i);
            Object value = cc.getColumnValue();
            List list = (List) refs.get(i);
            if (list != null) {
                // For example, with header cells at rows 3 and 8, row 10 takes row 8's cell and
                // row 1 takes row 3's.
                CellElement ce = nearest(list, row);
                value = ce == null ? null : ce.getValue();
                if (value instanceof Formula) {
                    // Formula cells give their calculated result, not the formula.
                    value = ((Formula) value).getResult();
                }
                // A cell without the ORIGINAL attribute, or no cell at all, is wrapped as SKIP
                // when the column skips unmodified values. Appended rows always write every value.
                if (cc.isSkipUnmodified() && !appended && (ce == null || ce.getAttribute(CellElementAttribute.ORIGINAL) == null)) {
                    value = new ColumnConfig.SKIP(value);
                }
            } else if (value instanceof Parameter) {
                // A parameter gives its value, which may itself be a formula evaluated below.
                value = ((Parameter) value).getValue();
            }
            if (value instanceof Formula) {
                Calculator c = Calculator.createCalculator();
                c.setCurrentReport(report);
                String content = ((Formula) value).getContent();
                // The formula is evaluated against this report without its leading "=", so "=A1"
                // is read as "A1".
                value = c.eval(content.startsWith("=") ? content.substring(1) : content);
                c.release();
            }
            // The copy keeps the name, key and skip flag, with the resolved value.
            record.addColumnConfig(new ColumnConfig(cc.getColumnName(), value, cc.isKey(), cc.isSkipUnmodified()));
        }
        return record;
    }

    /**
     * The last cell of the list at or above the row, else the first.
     */
    private static CellElement nearest(List list, int row) {
        // An empty list gives null.
        CellElement found = list.isEmpty() ? null : (CellElement) list.get(0);
        for (int i = 0; i < list.size(); i++) {
            CellElement ce = (CellElement) list.get(i);
            // The list is in row order, so the last match is the nearest at or above the row.
            if (ce.getRow() <= row) {
                found = ce;
            }
        }
        return found;
    }
}
