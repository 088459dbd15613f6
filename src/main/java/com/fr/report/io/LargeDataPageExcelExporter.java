/*
 * Exports a workbook whose reports are too large for one Excel file by splitting each report's
 * pages into several `.xls` files and sending them to the caller as a single zip. Each report's
 * page iterator is cut into workbooks with 50000 passed as the limit. The inherited Excel exporter
 * writes each workbook to a numbered file in a fresh temporary directory. That directory is then
 * zipped into the output stream and deleted. The `Report` overload wraps the report in a
 * `WorkBook` and takes the same path.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.zip.ZipOutputStream;

/**
 * <p/>
 * DataPage分页导出工具，报表参数中配置了DataPage分页，且预估的EXCEL行数会超过限制，请使用该导出工具。
 * <p/>
 */
public class LargeDataPageExcelExporter extends ExcelExporter {
    /**
     * 导出WorkBook
     *
     * @param out 输出流
     * @param report WorkBook
     * @throws Exception 发生异常时会抛出
     */
    public void export(OutputStream out, final WorkBook report) throws Exception {
        //在临时目录里产生生成excel文件夹
        File excelTempPath = new File(FRContext.getCacheManager().getCacheDirectory(), "excel-temp");
        // The directory name joins the current milliseconds with a random 0–999 value. While the
        // name exists, the loop retries with a counter appended, so random 427 on the first retry
        // gives a suffix of `4270`.
        File tempPath = new File(excelTempPath, "TEMP_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
        for (int i = 0; tempPath.exists(); i++) {
            tempPath = new File(excelTempPath, "TEMP_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + i);
        }
        Utils.mkdirs(tempPath);
        //虚拟机退出时删除该目录
        tempPath.deleteOnExit();
        // The zip wraps the caller's stream, so closing it at the end of the try block also closes
        // `out`.
        ZipOutputStream zipOutputStream = new ZipOutputStream(out);
        if (report.getReportSettings() == null) {
            report.setReportSettings(new ReportSettings());
        }
        // This changes the settings of the workbook that was passed in, and they stay changed
        // after export returns. It is done before any page iterator is generated below.
        report.getReportSettings().setPageOrder(1);
        try {
            for (int i = 0; i < report.getReportCount(); i++) {
                Report rp = report.getReport(i);
                // Null reports are skipped, and each temp file is named after its report's own
                // name.
                if (rp != null) {
                    export2temp(tempPath, report.getReportName(i), rp.generateReportPageIterator());
                }
            }
            FRContext.getLogger().log(Level.INFO, "start compress files");
            // Archives the whole temporary directory, with an empty string as the entry prefix.
            Utils.zip(zipOutputStream, tempPath, "");
            zipOutputStream.closeEntry();
            zipOutputStream.close();
            FRContext.getLogger().log(Level.INFO, "complete compress files");
        } finally {
            // Runs even when export or zipping throws, so no temporary files are left behind in
            // either case.
            Utils.deleteFile(tempPath);
        }

    }

    /**
     * 导出Report
     *
     * @param out 输出流
     * @param report 报表
     * @throws Exception 发生异常时会抛出
     */
    public void export(OutputStream out, Report report) throws Exception {
        // A null report fails at once, before a temporary directory is created.
        if (report == null) {
            throw new Exception("Report can not be null!");
        }
        WorkBook book = new WorkBook(report);
        book.setReportSettings(report.getReportSettings());
        this.export(out, book);
    }

    /**
     * 将单个Report按照每页50000行分页产生多个Report，然后将每个report导出为excel文件，放到指定路径的文件夹下面。
     *
     * @param path 指定的路径
     * @param reportName WorkBook名字
     * @param pi ReportPage迭代器
     * @throws Exception 发生异常时会抛出
     */
    private void export2temp(File path, String reportName, PageIterator pi) throws Exception{
        // Any null argument makes this a silent no-op, producing no files for that report.
        if (path == null || reportName == null || pi == null) {
            return;
        }
        // Numbering starts at 1, giving `name_1.xls`, `name_2.xls` and so on.
        int count = 1;
        FRContext.getLogger().log(Level.INFO, "\"" + reportName + "\"" + Inter.getLocText("Prepare_Export"));
        while (pi.hasNext()) {
            FileOutputStream fos = new FileOutputStream(path.getAbsolutePath() + File.separator + reportName + "_" + count + ".xls");
            WorkBook tmpReport = new WorkBook();
            try {
                // Fills `tmpReport` from pages taken off the shared iterator. The while loop ends
                // only because this call advances `pi`.
                ReportUtils.createReportFromReportPages(pi, 50000, tmpReport);
                // Calls the parent's plain Excel export for a single chunk, not the zipping
                // override in this class.
                super.export(fos, tmpReport);
                FRContext.getLogger().log(Level.INFO, "\"" + reportName + "_" + count + ".xls\"" + Inter.getLocText("Finish_Export"));
            } finally {
                fos.close();
            }
            count++;
        }
        FRContext.getLogger().log(Level.INFO, "\"" + reportName + Inter.getLocText("Finish_Export"));
    }
}
