/*
 * Renders report pages into a PDF through the `com.lowagie` iText library. Each page from a page
 * iterator becomes one PDF page, sized by converting its paper dimensions to points. It is drawn
 * onto a `Graphics2D` taken from the writer's direct content, using `PaintDoc`. A single static
 * font mapper is built lazily on first use and shared by every instance. It is filled with
 * operating-system font directories and, for some Asian locales, a default CJK font. The `Report`
 * and `WorkBook` overloads only obtain an iterator and delegate.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.report.PageIterator;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.doc.PaintDoc;
import com.fr.report.io.pdf.MyFontMapper;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.fr.util.OperatingSystem;
import com.fr.util.Utils;

import java.awt.Graphics2D;
import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.logging.Level;

/**
 * 导出PDF文件.
 */
public class PDFExporter extends AbstractExporter {
    /**
     * 表示原始类型.
     */
    public static final String TYPE_ORIGINAL = "ori";
    public static final String TYPE_RESOLVESOMETHING = "rs";

    /**
     * When true, the page graphics are not scaled from page units to points, and `PaintDoc`
     * receives the flag as well.
     */
    protected boolean isPrint = false;

    /**
     * 字体映射
     */
    protected static MyFontMapper fontMapper = null;

    /**
     * 构造函数.
     */
    public PDFExporter() {
        this(false);
    }

    /**
     * 构造函数，设置是否是打印.
     *
     * @param isPrint 是否打印.
     */
    public PDFExporter(boolean isPrint) {
        this.isPrint = isPrint;
    }

    /**
     * 导出报表为PDF文件.
     *
     * @param out 输出流.
     * @param report     报表.
     * @throws Exception 导出出错时抛出.
     */
    public void export(OutputStream out, Report report) throws Exception {
        PageIterator pageIterator = report.generateReportPageIterator();
        this.export(out, pageIterator);
    }

    public void export(OutputStream out, WorkBook report) throws Exception {
        PageIterator pageIterator = report.generateReportPageIterator();
        this.export(out, pageIterator);
    }

    /**
     * 导出报表为PDF文件.
     *
     * @param out 输出流.
     * @param pageIterator 分页类型.
     * @throws Exception 导出出错时抛出.
     */
    public void export(OutputStream out, PageIterator pageIterator) throws Exception {

        // The document is created on the first page so its initial size matches that page. An
        // empty iterator creates no document and writes nothing to `out`.
        Document document = null;
        PdfWriter writer = null;
        boolean isFirst = true;

        /*导出PDF*/
        while (pageIterator.hasNext()) {
            ReportPage pg = pageIterator.next();
            // PDF points are 1/72 inch, so a page resolution of 96 gives a factor of 0.75, and a
            // paper width of 800 units becomes 600 points.
            float resolution = 72f / pg.getResolution();

            float paperWidth = pg.getPaperWidth() * resolution;
            float paperHeight = pg.getPaperHeight() * resolution;
            /*创建Document*/
            if (document == null) {
                document = new Document(new Rectangle(paperWidth, paperHeight));
                writer = PdfWriter.getInstance(document, out);
                document.open();
            }
            /* 通过Document设置改变纸张大小 */
            if (!isFirst) {
                document.setPageSize(new Rectangle(paperWidth, paperHeight));
                /*创建新一页*/
                document.newPage();
            }
            isFirst = false;
            /*导出此页内容*/
            Graphics2D g2 = writer.getDirectContent().createGraphics(
                    paperWidth, paperHeight, prepareFontMapper());
            // Maps page units to points for drawing. Any fit-to-paper scale below is multiplied
            // onto this one.
            if (!isPrint) {
                g2.scale(resolution, resolution);
            }

            // A lonely-page setting on the source report switches on fitting the whole report onto
            // the paper.
            boolean isAColumn = ReportUtils.getReportSettings(pg.getSourceReport()).isLonelyPage();
            /*单页导出时，按比例缩小以适应纸张*/
            if (isAColumn) {
                Report report = pg.getSourceReport();
                DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(report);
                DynamicValueList rowHeightList = ReportHelper.getRowHeightList(report);
                int columnCount = report.getColumnCount();
                int rowCount = report.getRowCount();
                int totalWidth = 0;
                int totalHeight = 0;

                // Totals every column width and row height of the source report, not only those on
                // this page.
                for (int i = 0; i < columnCount; i++) {
                    totalWidth += columnWidthList.get(i);
                }
                for (int i = 0; i < rowCount; i++) {
                    totalHeight += rowHeightList.get(i);
                }

                // Paper size divided by content plus margins: a paper width of 800 with margins 50
                // and 50 and columns totalling 1400 gives 800/1500 ≈ 0.53.
                double widthScale = pg.getPaperWidth() / ((double) (pg.getMarginLeft() + pg.getMarginRight()) + (double) totalWidth);
                double heightScale = pg.getPaperHeight() / ((double) totalHeight + pg.getMarginTop() + pg.getMarginBottom());

                // Each scale is capped at 1, so content is only shrunk, never enlarged. Width and
                // height shrink independently, so proportions can change.
                g2.scale(widthScale < 1 ? widthScale : 1,heightScale < 1 ? heightScale : 1);
            }
            // Draws this page into `g2`. The graphics are disposed before the next page so each
            // page gets its own.
            PaintDoc pdb = new PaintDoc(pg, g2, isPrint);
            pdb.convert();
            /*关闭Graphics2D*/
            g2.dispose();
        }

        if (document != null) {
            document.close();
        }
    }

    /**
     * 预定义的写入pdf的字体
     *
     * @return 返回字体映射
     */
    protected static MyFontMapper prepareFontMapper() {
        // After the first build the same mapper is returned, so the locale is only read once per
        // JVM.
        if (fontMapper != null) {
            return fontMapper;
        }
        fontMapper = new MyFontMapper();
        try {
            if (OperatingSystem.isWindows()) {
                // Splits `java.library.path` on `;` and adds a `Fonts` folder under each entry.
                // Fixed Windows font folders and the JRE's `lib/fonts` folder follow.
                String[] pathArray = Utils.splitString(System.getProperty("java.library.path"), ";");
                for (int i = 0; i < pathArray.length; i++) {
                    File fontsPath = new File(pathArray[i]);
                    PDFExporter.InsertDirectory(fontMapper, new File(fontsPath, "Fonts"));
                }
                PDFExporter.InsertDirectory(fontMapper, new File("C:\\WINNT\\Fonts"));
                PDFExporter.InsertDirectory(fontMapper, new File("C:\\WINDOWS\\Fonts"));
                String javaHome = System.getProperty("java.home");
                if (javaHome != null) {
                    File file = new File(BaseCoreUtils.pathJoin(new String[]{javaHome, "lib", "fonts"}));
                    if (file.exists() && file.isDirectory()) {
                        PDFExporter.InsertDirectory(fontMapper, file);
                    }
                }
            } else {
                // Adds fixed Unix font roots; `InsertDirectory` then walks their subdirectories.
                PDFExporter.InsertDirectory(fontMapper, new File("/usr/X11R6/lib/X11/fonts"));
                PDFExporter.InsertDirectory(fontMapper, new File("/usr/share/fonts"));
                PDFExporter.InsertDirectory(fontMapper, new File("/usr/X/lib/X11/fonts/TrueType"));
                PDFExporter.InsertDirectory(fontMapper, new File("/usr/openwin/lib/X11/fonts/TrueType"));
            }

            // Locales are compared by reference, so only these constant instances pick a CJK
            // default font. Other locales leave `MyFontMapper.defaultFont` as it was.
            if (FRContext.getLocale() == Locale.CHINA || FRContext.getLocale() == Locale.CHINESE) {
                // The third argument `false` asks iText not to embed the font in the PDF.
                MyFontMapper.defaultFont = BaseFont.createFont(
                        "STSong-Light", "UniGB-UCS2-H", false);
            } else if (FRContext.getLocale() == Locale.TAIWAN || FRContext.getLocale() == Locale.TRADITIONAL_CHINESE) {
                MyFontMapper.defaultFont = BaseFont.createFont(
                        "MSung-Light", "UniCNS-UCS2-H", false);
            } else if (FRContext.getLocale() == Locale.JAPAN || FRContext.getLocale() == Locale.JAPANESE) {
                MyFontMapper.defaultFont = BaseFont.createFont(
                        "HeiseiKakuGo-W5", "UniJIS-UCS2-H", false);
            } else if (FRContext.getLocale() == Locale.KOREA || FRContext.getLocale() == Locale.KOREAN) {
                MyFontMapper.defaultFont = BaseFont.createFont(
                        "HYGoThic-Medium", "UniKS-UCS2-H", false);
            }
        } catch (Exception e) {
            // On failure the warning is logged and the mapper is still returned, holding whatever
            // directories were added so far.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }

        return fontMapper;
    }

    /**
     * Registers a directory, then recurses into every entry. Plain files stop at the directory
     * check, so only directories are registered.
     */
    protected static void InsertDirectory(MyFontMapper fontMapper, File fontDirectory) {
        if (fontDirectory == null || !fontDirectory.exists() || !fontDirectory.isDirectory()) {
            return;
        }
        fontMapper.insertDirectory(fontDirectory.getAbsolutePath());
        File[] fonts = fontDirectory.listFiles();
        for (int i = 0; i < fonts.length; i++) {
            InsertDirectory(fontMapper, fonts[i]);
        }
    }

}
