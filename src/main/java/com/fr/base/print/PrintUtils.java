/*
 * Static helpers that turn a PrintableIterator into a java.awt.print Book and send it to a
 * PrinterJob, plus a listing of printer names. The overloads that take showDialog delegate to the
 * five-argument form, which picks a named or default printer, skips leading pages and fits each
 * page format to the job. The two-argument form always uses the default printer and shows the
 * dialog.
 */
package com.fr.base.print;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;

public class PrintUtils {
    private PrintUtils() {
    }

    /**
     * With a null printer name the default printer is used and the dialog is always shown.
     */
    public static void print(PrintableIterator pi, boolean showDialog, PageFormat pf) throws PrinterException {
    	print(pi, showDialog, null, pf);
    }

    /**
     * Errors from setPrintService and job.print are written to standard output and are not passed
     * to the caller.
     */
    public static void print(PrintableIterator pi, PageFormat pf) throws PrinterException {
        // 找到指定的打印机
        PrintService printer = null;
        // 如果找不到找默认的打印机
        if (printer == null)
            printer = PrintServiceLookup.lookupDefaultPrintService();

        // 新建打印工作
        PrinterJob job = PrinterJob.getPrinterJob();
        try {
            job.setPrintService(printer);
        } catch (PrinterException e) {
            System.out.println(e);
        }
        
        Book book = new Book();
		while (pi.hasNext()) {
			book.append(pi.nextPrintable(), pf);
		}
        job.setPageable(book);

        // A cancelled dialog ends the method without printing.
        if (!job.printDialog())
            return; // 打印框

        // 开始打印
        try {
            job.print();
        } catch (PrinterException e) {
        	System.out.println(e);
        }
    }

    /**
     * 打印, 如果指定打印机名参数为null, 则使用默认打印机.
     * @param pi Printable Print 迭代器.
     * @param showDialog 是否弹出打印对话框.
     * @param printerName 打印机名, 如"HP Laserjet", null表示使用默认打印机.
     * @param pf PageFormat PageFormat.
     * @exception java.awt.print.PrinterException 如果打印异常.
     */
    public static void print(PrintableIterator pi, boolean showDialog, String printerName, PageFormat pf)
    throws PrinterException {
    	// Begins at page 0, so no page is skipped.
    	print(pi, showDialog, printerName, 0, pf);
    }
    
    public static void print(PrintableIterator pi, boolean showDialog, String printerName, 
    		int beginPageNo, PageFormat pf)
    throws PrinterException {
        // 尝试找指定的打印机
        PrintService printer = null;
        // The name must equal a service name exactly; when nothing matches, the default service is
        // used.
        if (printerName != null) {
            PrintService[] prs = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE, null);
            for (int i = 0; i < prs.length; i++)
                if (printerName.equals(prs[i].getName())) {
                    printer = prs[i];
                    break;
                }
        }

        // 如果找不到找默认的打印机
        if (printer == null)
            printer = PrintServiceLookup.lookupDefaultPrintService();

        // 新建打印工作
        PrinterJob job = PrinterJob.getPrinterJob();

        //打印机名
        if (printer != null) {
            job.setPrintService(printer);
        }

        if (pf == null) {
            pf = job.defaultPage();
        }
        Paper paper = pf.getPaper();

        Book book = new Book();
        int pageIndex = 0;
		while (pi.hasNext()) {
			// pageIndex counts only the skipped pages: with beginPageNo 2 and pages A, B, C and D,
			// A and B are dropped and C and D go into the book.
			Printable p = pi.nextPrintable();
			// 跳过不需要打印的页
			if (pageIndex < beginPageNo) {
				pageIndex ++;
				continue;
			}
			// Each page gets an imageable area covering the whole paper, and validatePage then
			// reduces it to what the chosen printer supports.
			paper.setImageableArea(0., 0., paper.getWidth(), paper.getHeight());
			pf.setPaper(paper);
			pf = job.validatePage(pf);
			book.append(p, pf);
		}

        // After the book is set, the dialog is skipped only when a printer name is given and
        // showDialog is false; cancelling the dialog returns without printing, and errors from
        // job.print are thrown to the caller.
        job.setPageable(book);

        /*
         * Ask the user for any print options.
         */
        if ((showDialog || printerName == null) && !job.printDialog())
            return; // 只有指定了打印机且要求不弹出对话框时才不会弹出打印选择框

        /* Now print the pages. */
        job.print();
    }
    
    /**
     * 获得系统打印机列表
     * @return 打印机列表
     */
    public static String[] getSystemPrinterNameArray(){
       List printerNameArrayList = new ArrayList();
       PrintService[] prs = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE, new HashPrintRequestAttributeSet());
       for (int i = 0; i < prs.length; i++) {
           printerNameArrayList.add(prs[i].getName());
       }
       
       // An empty array is returned when no service accepts auto-sensed input streams.
       return (String[])printerNameArrayList.toArray(new String[printerNameArrayList.size()]); 
    }
}
