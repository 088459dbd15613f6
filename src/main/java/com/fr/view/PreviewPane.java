/*
 * Pages through a report one page at a time and prints all of it, taking pages lazily from a page
 * iterator. A template passed to print is cloned, its parameters are asked for in a dialog, and it
 * is run in the current environment to get that iterator. Pages are pulled into reportPageList
 * only as navigation needs them, and currentIndex marks the page shown. Every navigation goes
 * through showPage, which renders the page and then resets the toolbar buttons from the cache, the
 * index and whether the iterator has more pages. Printing drains the rest of the iterator so that
 * every page is sent to the printer.
 */
package com.fr.view;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.dav.Env;
import com.fr.base.print.PrintUtils;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.dialog.core.ParameterInputDialog;
import com.fr.report.ArrayPageIterator;
import com.fr.report.PageIterator;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.parameter.Parameter;
import com.fr.view.core.InnerPreviewPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 报表打印预览
 */
public class PreviewPane extends JPanel {

    private PageFormat pageFormat = new PageFormat();

    private JButton firstButton, nextButton;

    private JTextField pageText;

    private JButton previousButton, lastButton, printButton;

    private InnerPreviewPane innerPreviewPane;

    private int currentPage;

    /**
     * The template as given, uncloned; printing reads paper size and orientation from it.
     */
    private ReportTemplate backupTemplate;

    /**
     * The clone that is actually executed, so clearing its formula results leaves the caller's
     * template untouched.
     */
    private ReportTemplate currentTemplate;

    /**
     * Source of pages not yet cached; it stays null until one of the print overloads runs.
     */
    private PageIterator reportPageIterator = null;

    /**
     * Cache of pages already taken from the iterator, in page order; the index into it is the
     * 0-based page number.
     */
    private List reportPageList = new ArrayList();

    /**
     * -1 means no page is shown yet, so the first showNextPage asks for index 0.
     */
    private int currentIndex = -1;

    /**
     * Keeps the last values entered in the dialog; a later template with no parameters reuses
     * them.
     */
    private Map parameterMap = Collections.EMPTY_MAP;

    /**
     * 构造方法
     */
    public PreviewPane() {

        setLayout(LayoutFactory.createBorderLayout());

        JToolBar tool = new JToolBar();
        add(tool, BorderLayout.NORTH);

        tool.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
        firstButton = new JButton();
        firstButton.setIcon(BaseUtils.readIcon("/com/fr/cell/images/tabscroll/first.png"));
        firstButton.setToolTipText(Inter.getLocText("First"));
        firstButton.setMnemonic('F');

        firstButton.setBorderPainted(false);
        firstButton.setOpaque(false);

        firstButton.addMouseListener(firstMouseListener);
        firstButton.addActionListener(firstActionListener);

        tool.add(firstButton);

        previousButton = new JButton();
        previousButton.setIcon(BaseUtils
                .readIcon("/com/fr/cell/images/tabscroll/left.png"));
        previousButton
                .setToolTipText(Inter.getLocText("ReportServerP-Previous"));
        previousButton.setMnemonic('P');

        previousButton.setBorderPainted(false);
        previousButton.setOpaque(false);

        previousButton.addMouseListener(previousMouseListener);
        previousButton.addActionListener(previousActionListener);

        tool.add(previousButton);

        pageText = new JTextField(3);
        pageText.setHorizontalAlignment(SwingConstants.CENTER);

        // 输入页码并按ENTER后跳转到该页
        pageText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The number typed is 1-based, so "3" asks for index 2; showPage clamps too-small
                // or too-large values to the first or last page.
                int pageNumber = Integer.parseInt(pageText.getText()
                        .toString());
                showPage(pageNumber - 1);
            }
        });
        tool.add(pageText);

        nextButton = new JButton();
        nextButton.setIcon(BaseUtils
                .readIcon("/com/fr/cell/images/tabscroll/right.png"));
        nextButton.setToolTipText(Inter.getLocText("ReportServerP-Next"));
        nextButton.setMnemonic('N');

        nextButton.setBorderPainted(false);
        nextButton.setOpaque(false);

        nextButton.addMouseListener(nextMouseListener);
        nextButton.addActionListener(nextActionListener);

        tool.add(nextButton);

        lastButton = new JButton();
        lastButton.setSize(1, 1);
        lastButton.setIcon(BaseUtils
                .readIcon("/com/fr/cell/images/tabscroll/last.png"));
        lastButton.setToolTipText(Inter.getLocText("ReportServerP-Last"));
        lastButton.setMnemonic('L');

        lastButton.setBorderPainted(false);
        lastButton.setOpaque(false);

        lastButton.addMouseListener(lastMouseListener);
        lastButton.addActionListener(lastActionListener);

        tool.add(lastButton);

        tool.add(new JSeparator());

        printButton = new JButton();
        printButton.setIcon(BaseUtils.readIcon("/com/fr/design/images/m_file/print.png"));
        printButton.setToolTipText(Inter.getLocText("Print"));
        tool.add(printButton);
        printButton.setMnemonic('T');

        printButton.setBorderPainted(false);
        printButton.setOpaque(false);

        printButton.addMouseListener(printMouseListener);
        printButton.addActionListener(printActionListener);

        // Pages are drawn into this inner pane, and the scroll pane lets a page larger than the
        // window be scrolled.
        innerPreviewPane = new InnerPreviewPane();
        add(new JScrollPane(innerPreviewPane), BorderLayout.CENTER);
    }

    /**
     * Field initializers run before the constructor body, so these listeners are already set when
     * the constructor registers them.
     */
    private ActionListener nextActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            showNextPage();
        }
    };

    private ActionListener previousActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            showPreviousPage();
        }
    };

    private ActionListener firstActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            showFirstPage();
        }
    };

    private ActionListener lastActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            showLastPage();
        }
    };

    private ActionListener printActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {

            // Pulls every page not yet viewed into the cache, so the whole report is printed and
            // not only the pages paged through.
            while (reportPageIterator.hasNext()) {
                reportPageList.add(reportPageIterator.next());
            }

            ReportSettings rs = null;
            if (backupTemplate instanceof Report) {
                rs = ReportUtils.getReportSettings((Report) backupTemplate);
            } else if (backupTemplate instanceof WorkBook) {
                rs = ReportUtils
                        .getReportSettingsFromWorkBook((WorkBook) backupTemplate);
            }
            // Starts from the printer's default page; when neither a report nor a workbook
            // supplied settings, that default is used unchanged.
            final PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
            if (rs != null) {
                final int orientation = rs.getOrientation();
                final PaperSize paperSize = rs.getPaperSize();
                Paper paper = (Paper) pf.getPaper();
                // Paper measures in units of 1/72 inch, so scaling by 72 treats the paper size
                // values as inches, e.g. 8.5 by 11 becomes 612 by 792. The printable area is set
                // to the whole sheet, with no margins.
                paper.setSize(paperSize.getWidth() * 72, paperSize.getHeight() * 72);
                paper.setImageableArea(0, 0, paperSize.getWidth() * 72,
                        paperSize.getHeight() * 72);
                pf.setPaper(paper);
                if (orientation == 1) {
                    // 横向打印
                    pf.setOrientation(PageFormat.LANDSCAPE);
                } else {
                    pf.setOrientation(PageFormat.PORTRAIT);
                }
            }

            try {
                // Copies the cached pages into an array, in cache order, for an array-backed
                // iterator.
                PrintUtils
                        .print(
                                new ArrayPageIterator(
                                        (ReportPage[]) reportPageList
                                                .toArray(new ReportPage[reportPageList
                                                        .size()])), pf);
            } catch (PrinterException e) {
                // A printer failure is logged and shown to the user, and the preview stays open.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                JOptionPane.showMessageDialog(PreviewPane.this, e.getMessage());
            }

        }
    };

    /**
     * Draws the button border while the mouse is over an enabled button and always removes it on
     * exit; the other four hover listeners below do the same for their own buttons.
     */
    private MouseListener firstMouseListener = new MouseListener() {

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            if (firstButton.isEnabled()) {
                firstButton.setBorderPainted(true);
            }
        }

        public void mouseExited(MouseEvent e) {
            firstButton.setBorderPainted(false);
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

    };

    private MouseListener previousMouseListener = new MouseListener() {

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            if (previousButton.isEnabled()) {
                previousButton.setBorderPainted(true);
            }
        }

        public void mouseExited(MouseEvent e) {
            previousButton.setBorderPainted(false);
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

    };

    private MouseListener nextMouseListener = new MouseListener() {

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            if (nextButton.isEnabled()) {
                nextButton.setBorderPainted(true);
            }
        }

        public void mouseExited(MouseEvent e) {
            nextButton.setBorderPainted(false);
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

    };

    private MouseListener lastMouseListener = new MouseListener() {

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            if (lastButton.isEnabled()) {
                lastButton.setBorderPainted(true);
            }
        }

        public void mouseExited(MouseEvent e) {
            lastButton.setBorderPainted(false);
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

    };

    private MouseListener printMouseListener = new MouseListener() {

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
            if (printButton.isEnabled()) {
                printButton.setBorderPainted(true);
            }
        }

        public void mouseExited(MouseEvent e) {
            printButton.setBorderPainted(false);
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

    };

    /**
     * Turns every button off first and then turns back on only those the current state allows.
     */
    private void checkButtonEnabled() {
        firstButton.setEnabled(false);
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        lastButton.setEnabled(false);
        printButton.setEnabled(false);

        // Back navigation needs a page before the current one.
        if (currentIndex > 0) {
            previousButton.setEnabled(true);
            firstButton.setEnabled(true);
        }
        // Forward navigation is possible while cached pages lie past the current one or the
        // iterator can supply more. With three cached pages, index 2 and an empty iterator, next
        // and last stay off.
        if (currentIndex < reportPageList.size() - 1 || reportPageIterator.hasNext()) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);
        }
        // Printing needs at least one page.
        if (reportPageList.size() > 0) {
            printButton.setEnabled(true);
        }
    }

    /**
     * Takes pages from the iterator only up to the requested index, clamps the index to the pages
     * that exist, renders that page and updates the buttons.
     */
    private void showPage(int pageIndex) {
        if (pageIndex < 0) {
            pageIndex = 0;
        }

        // Asking for the page already shown does nothing, so it is not drawn again.
        if (pageIndex == currentIndex) {
            return;
        }

        // Caches pages until the requested index exists or the iterator runs out;
        // Integer.MAX_VALUE drains it completely.
        while (pageIndex >= reportPageList.size()
                && reportPageIterator.hasNext()) {
            reportPageList.add(reportPageIterator.next());
        }

        // Past the end, the request falls back to the last page; with 5 pages, index 9 becomes 4.
        if (pageIndex >= reportPageList.size()) {
            pageIndex = reportPageList.size() - 1;
        }
        // Only an empty report gets here: its size minus one is -1, so nothing is drawn and the
        // index is left unchanged.
        if (pageIndex < 0) {
            return;
        }
        innerPreviewPane.print((ReportPage) reportPageList.get(pageIndex));

        currentIndex = pageIndex;
        checkButtonEnabled();
    }

    private void showFirstPage() {
        showPage(0);
        currentPage = 0;
        pageText.setText(currentPage + 1 + "");
    }

    private void showPreviousPage() {
        // The field is read again after showPage, so the box shows the 1-based number of the page
        // now displayed.
        showPage(Math.max(0, currentIndex - 1));
        currentPage = Math.max(0, currentIndex - 1);
        pageText.setText(currentIndex + 1 + "");
    }

    private void showNextPage() {
        showPage(currentIndex + 1);
        currentPage = currentIndex;
        pageText.setText(currentPage + 1 + "");
    }

    private void showLastPage() {
        // Integer.MAX_VALUE forces the whole iterator into the cache, so the last page is shown
        // and the cache size is the 1-based page count.
        showPage(Integer.MAX_VALUE);
        currentPage = reportPageList.size();
        pageText.setText(currentPage + "");
    }

    /**
     * 设置打印模板
     *
     * @param template 要打印的模板
     */
    public void print(ReportTemplate template) {
        // Keeps the caller's template so that printing can read its settings.
        backupTemplate = template;
        Env env = FRContext.getCurrentEnv();
        try {
			/*
			 * 获取模板和参数
			 */
            currentTemplate = (ReportTemplate) template.clone();
            // Parameters are cloned so that values typed into the dialog do not change the ones
            // the environment returned.
            Parameter[] myParameters = env.getTemplateParameters(currentTemplate);
            Parameter[] cloneParameters = new Parameter[myParameters.length];
            for (int i = 0; i < myParameters.length; i++) {
                cloneParameters[i] = (Parameter) myParameters[i].clone();
            }

            if (cloneParameters != null && cloneParameters.length > 0) {
                ParameterInputDialog parameterInputDialog = ParameterInputDialog
                        .showWindow(SwingUtilities
                                .getWindowAncestor(PreviewPane.this),
                                cloneParameters);

                // Any result other than 0 is treated as cancel; it becomes an exception, so
                // nothing is executed and the preview is left as it was.
                if (parameterInputDialog.getReturnValue() != 0) {
                    throw new RuntimeException("cancel");
                }

                // The returned map supplies the parameter values when the template is executed.
                parameterMap = parameterInputDialog.update();
            }
			/*
			 * 获取表格
			 */
            ReportHelper.clearFormulaResult(currentTemplate);
            // Running the clone yields a page iterator, which the other overload then pages
            // through.
            PageIterator pageIte = env
                    .executeTemplate(currentTemplate, parameterMap)
                    .generateReportPageIterator();

            print(pageIte);
        } catch (Exception e) {
            // Every failure, the cancel above included, is logged and then rethrown unchecked to
            // the caller.
            FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 设置打印页面
     *
     * @param pageIterator 页面迭代器
     */
    public void print(PageIterator pageIterator) {
        // Switches to the new iterator and drops the previous report's cached pages, so pages from
        // two reports never mix.
        reportPageIterator = pageIterator;
        currentIndex = -1;
        reportPageList.clear();
        // Clears the view first, so an empty report does not leave the previous page on screen.
        innerPreviewPane.print((ReportPage) null);
        checkButtonEnabled();
        // Moves from index -1 to 0, which pulls and shows the first page and sets the page box to
        // 1.
        showNextPage();
    }
}
