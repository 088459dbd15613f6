/*
 * Converts report sheets into HTML Tag trees and CSS for the web view. writeJSReport and
 * writeFrozenContent pass a rectangle of cells to clipReport2Html. That method builds a table of
 * colgroup, rows and tds: it keeps an occupancy grid to pad blank tds, moves merged cells whose
 * first row or column is hidden onto a visible slot, and hands each cell's td to a CellHtmlWriter.
 * Cell styles go through style2css, which combines border2Class, font2Class and writeBackground;
 * common values become short class names and anything else becomes inline CSS. Backgrounds other
 * than plain colours are painted into images and given to the Repository, which also supplies the
 * client browser code. The file also builds a registration form sheet and answers tree and combo
 * widget requests through the session.
 */
package com.fr.web.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.TextureBackground;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.html.Tag;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.io.core.IOHelper;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.ui.impl.form.FormResetButton;
import com.fr.report.web.ui.impl.form.FormSubmitButton;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.core.chwriter.PageCellWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 将报表页面转换成Html
 *
 * 所有写Html的方法,都是用Java的String Stringbuffer Xml而不用servlet中的Writer直接写
 */
public class HTMLWriterUtils {

    // 字体名到css类名的映射
    private static Map clsFontFamily = new HashMap() {
        private static final long serialVersionUID = -6898424690912166160L;

        {
            // Keys must equal Font.getName() exactly, since font2Class looks the name up as is. A
            // name not listed here falls back to an inline font-family, and the SimSun entry's
            // class is never emitted because font2Class treats it as the default.
            put("Arial Black", "fnab");
            put("Basic Sans SF", "fnbs");
            put("Book Antiqua", "fnba");
            put("Calibri", "fnci");
            put("Comic Sans MS", "fncs");
            put("Courier New", "fncn");
            put("Elementary SF", "fnes");
            put("Garamond", "fngd");
            put("Georgia", "fnga");
            put("Letter Gothic", "fnlg");
            put("Lucida Console", "fnlc");
            put("Marigold", "fnmd");
            put("MS Sans Serif", "fnms");
            put("MS Gothic", "fnmg");
            put("MS PGothic", "fnmpg");
            put("MS Mincho", "fnmm");
            put("MS P Mincho", "fnmpm");
            put("MingLiU", "fnml");
            put("SimHei", "fnsh");
            put("System", "fnsm");
            put("Tahoma", "fnta");
            put("Times New Roman", "fntn");
            put("Trebuchet MS", "fntms");
            put("Verdana", "fnva");
            put("SimSun", "fnss");
            put("Arial", "fnar");
        }
    };

    /**
     * Only static helpers; no instances are made.
     */
    private HTMLWriterUtils() {

    }

    /**
     * 写Tag的Background
     *
     * @param tag 要写背景色的Tag
     * @param bg 背景
     * @param dim 背景尺寸,在约束模式下和页面模式也可以不一样
     * @param hasParentBackground 为false时背景不重复
     * @param tb 层模版
     */
    public static void writeBackground(Tag tag, Background bg, BackgroundDimension dim, boolean hasParentBackground, Repository tb) {
        // A colour becomes an inline background-color. Any other non-null background is painted
        // into an image the size of dim. A null background writes nothing.
        if (bg instanceof ColorBackground) {
            tag.css("background-color", Utils.javaColorToCSSColor(((ColorBackground) bg).getColor()));
        } else if (bg != null) {
            int w = dim.getWidth();
            int h = dim.getHeight();
            // A zero-sized area has nothing to paint, so the tag gets no background at all.
            if (w == 0 || h == 0) {
                return;
            }

            // ARGB keeps the transparent parts of the background transparent when the image lies
            // over the cell.
            BufferedImage cacheImage = GraphHelper.createBufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = cacheImage.createGraphics();
            bg.paint(g, new Rectangle2D.Double(0, 0, w, h));
            cacheImage.flush();
            g.dispose();

            // When hasParentBackground is false, the image is shown once at its painted size.
            // style2css always passes false here.
            if (!hasParentBackground) {
                tag.css("background-repeat", "no-repeat");
            }
            tb.writeTagBackground(tag, cacheImage);
        }
    }

    /**
     * 背景JSON化
     *
     * @param bg 背景
     * @param tb 层模版
     * @return 背景对应的JSON
     */
    public static JSONObject jsonBackground(Background bg, Repository tb) {
        // Builds a CSS "background" shorthand value. The JSON object gets the key only when
        // something was appended, so a null background yields an empty object.
        StringBuffer sb = new StringBuffer();
        if (bg instanceof ColorBackground) {
            sb.append(Utils.javaColorToCSSColor(((ColorBackground) bg).getColor()));
        } else if (bg instanceof ImageBackground) {
            ImageBackground ib = (ImageBackground) bg;
            sb.append("url(").append(tb.checkoutImage(ib.getDefaultImage())).append(") ");
            // Layout 3 gives no-repeat, layouts 1 and 2 give centered no-repeat, and 0 gives
            // repeat. Any other layout leaves just "url(...) ", so the CSS default of repeating
            // applies.
            if (ib.getLayout() == 3) {
                sb.append("no-repeat");
            } else if (ib.getLayout() == 1) {
                sb.append("no-repeat center");
            } else if (ib.getLayout() == 0) {
                sb.append("repeat");
            } else if (ib.getLayout() == 2) {
                sb.append("no-repeat center");
            }
        } else if (bg != null) {
            int w;
            int h;
            // Other backgrounds are painted as a fixed tile and repeated: 174×126 for textures and
            // 160×160 for every other kind. This differs from writeBackground, which paints at the
            // cell's own size.
            if (bg instanceof TextureBackground) {
                w = 174;
                h = 126;
            } else {
                w = 160;
                h = 160;
            }

            BufferedImage cacheImage = GraphHelper.createBufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = cacheImage.createGraphics();
            bg.paint(g, new Rectangle2D.Double(0, 0, w, h));
            cacheImage.flush();
            g.dispose();
            sb.append("url(").append(tb.checkoutImage(cacheImage)).append(") ").append("repeat ");
        }

        JSONObject jo = new JSONObject();
        if (sb.length() > 0) {
            try {
                // A JSONException is logged and the object is returned without the key.
                jo.put("background", sb.toString());
            } catch (JSONException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return jo;
    }

    /**
     * JavaScriptGroup对应的JSON
     *
     * @param nameGroup JavaScriptGroup
     * @param tb 层模版
     * @return 对应的JSON串
     */
    public static String writeJSLinkContent(NameJavaScriptGroup nameGroup, Repository tb)
            throws JSONException {
        // 超链的JSONArrary
        JSONArray linkJA = new JSONArray();
        // 遍历超链组
        for (int i = 0; i < nameGroup.size(); i++) {
            // 每个超链为一个JSONObject
            JSONObject linkJO = new JSONObject();
            // Each hyperlink's JavaScript is built against the repository and has its newlines
            // removed, so every entry stays on one line. The result looks like
            // [{"data":"...","name":"..."}] in group index order; an empty group gives "[]".
            linkJO.put("data", nameGroup.getNameHyperlink(i).getJavaScript().createJS(tb).replaceAll("\n", ""));
            linkJO.put("name", nameGroup.getNameHyperlink(i).getName());
            linkJA.put(linkJO);
        }
        return linkJA.toString();
    }

    /**
     * 将单元格值转换成Tag
     *
     * @param v 当前的值,可以是Image、Painter或其他Object
     * @param style 单元格格式
     * @param curColumn 绘制区域的宽度
     * @param curRow 绘制区域的高度
     */
    public static void value2PaintableTag(Object v, Style style, int curColumn, int curRow, Tag tag, Repository tb) {

        // Only an image with image layout 3 keeps its own pixel size. Images with other layouts
        // fall to the last branch and are drawn at the cell size.
        if (v instanceof Image && style != null && style.getImageLayout() == 3) {
            Image image = (Image) v;
            tag.sub(tb.checkoutImageTag(image, image.getWidth(null), image.getHeight(null)));
        } else if (v instanceof Painter) {
            // For browser codes 0 and 1, half the sum of the left and right border widths is taken
            // off, rounded up. For example, borders of width 1 and 2 give (1+2+1)/2 = 2, so a
            // width of 100 becomes 98. This branch reads style, so style must not be null for
            // painters.
            if (tb.getClientBrowser() == 0
                    || tb.getClientBrowser() == 1) {
                // 去掉左右边框对宽度的影响,因为ie中的border会影响实际的宽
                curColumn = curColumn - (IOHelper.getBorderWidth(style.getBorderLeft())
                        + IOHelper.getBorderWidth(style.getBorderRight()) + 1) / 2;
            }

            ((Painter) v).paintTag(tb, curColumn, curRow, style, tag);
        } else {
            // All other values, including images with a layout other than 3, are rendered by
            // CellUtils into an image of curColumn×curRow.
            Image cellImage = CellUtils.value2Image(v, style, curColumn, curRow);
            tag.sub(tb.checkoutImageTag(cellImage, curColumn, curRow));
        }
    }

    /**
     * 写单元格对齐
     *
     * @param style 单元格格式
     * @return 对应的style字符串
     */
    public static StringBuffer writeAlign(Style style) {
        // Returns inline declarations: horizontal codes 2, 0 and 4 and vertical codes 1, 0 and 3;
        // any other code adds nothing. style2css uses classes instead and emits nothing for
        // horizontal 2 or vertical 0.
        StringBuffer styleStrBuf = new StringBuffer();
        int hAlign = style.getHorizontalAlignment();
        if (hAlign == 2) {
            styleStrBuf.append("text-align:left;");
        } else if (hAlign == 0) {
            styleStrBuf.append("text-align:center;");
        } else if (hAlign == 4) {
            styleStrBuf.append("text-align:right;");
        }

        int vAlign = style.getVerticalAlignment();
        if (vAlign == 1) {
            styleStrBuf.append("vertical-align:top;");
        } else if (vAlign == 0) {
            styleStrBuf.append("vertical-align:middle;");
        } else if (vAlign == 3) {
            styleStrBuf.append("vertical-align:bottom;");
        }

        return styleStrBuf;
    }

    /**
     * 页面中含有冻结列行的Html转换
     *
     * @param tag 写入冻结各部分的Tag
     * @param layer 当前页面层
     * @param gridUtils 冻结的行列
     */
    public static void writeFrozenContent(Tag tag, Report layer, ColumnRow gridUtils, int horizon, CellHtmlWriter cellWriter, Repository tb) {

        // 中心frozen-center
        tag.sub(new Tag("div").css("position", "absolute").css("overflow", "auto").cls("offset-c frozen-center")
                .sub(clipReport2Html(layer,
                        new Rectangle(gridUtils.getColumn(), gridUtils.getRow(), layer.getColumnCount() - gridUtils.getColumn(),
                                layer.getRowCount() - gridUtils.getRow()), horizon, cellWriter, tb)));

        // 左上角frozen-corner
        Tag fcTag = new Tag("div").css("position", "absolute").css("overflow", "hiden").cls("frozen-row frozen-column offset-c frozen-corner");
        // The freeze point (column c, row r) splits the layer into four parts. The centre is
        // columns c.. and rows r.. and is always added first. The corner is [0,c)×[0,r), north is
        // columns c.. by rows [0,r), and west is [0,c) by rows r... For example, c=2 and r=3 give
        // a corner of Rectangle(0,0,2,3). The corner needs both c and r nonzero; north and west
        // each need only their own one.
        if (gridUtils.column != 0 && gridUtils.row != 0) {
            tag.sub(fcTag.sub(clipReport2Html(layer, new Rectangle(0, 0, gridUtils.getColumn(), gridUtils.getRow()), horizon, cellWriter, tb)));
        }

        // 上面frozen-north
        Tag fTTag = new Tag("div").css("position", "absolute").css("overflow", "hiden").cls("frozen-row offset-c frozen-north");
        if (gridUtils.row != 0) {
            tag.sub(fTTag.sub(clipReport2Html(layer,
                    new Rectangle(gridUtils.getColumn(), 0, layer.getColumnCount() - gridUtils.getColumn(), gridUtils.getRow()), horizon, cellWriter, tb)));
        }

        // 左边frozen-west
        Tag fLTag = new Tag("div").css("position", "absolute").css("overflow", "hiden").cls("frozen-column offset-c frozen-west");
        if (gridUtils.column != 0) {
            tag.sub(fLTag.sub(clipReport2Html(layer,
                    new Rectangle(0, gridUtils.getRow(), gridUtils.getColumn(), layer.getRowCount() - gridUtils.getRow()), horizon, cellWriter, tb)));
        }
    }

    /**
     * 将页面中指定的一块转换为html
     *
     * 合并的单元格在Report中被认为是Grouped在一个Cell中的,所以转换层Html时,要做个性化处理
     *
     * @param layer 页面层
     * @param box 页面中具体要转换的块
     * @param horizon 当前处理的是竖着的块还是横着的
     * @return 返回的是一个table,里面写入对应的代码
     */
    private static Tag clipReport2Html(Report layer, Rectangle box, int horizon, CellHtmlWriter cellWriter, Repository tb) {
        // box uses layer coordinates, with x and width counting columns and y and height counting
        // rows.
        int clientBrowser = tb.getClientBrowser();
        Tag tableTag = new Tag("table").cls("x-table").attr("cellSpacing", "0").attr("cellPadding", "0");
        // Page output pins the table at the left edge of its absolutely positioned container.
        if (cellWriter instanceof PageCellWriter) {
            tableTag.css("position", "absolute").css("left", "0px");
        }
        Tag colTag = new Tag("colgroup");
        tableTag.sub(colTag);
        int width = 0;
        // 添加col
        for (int i = box.x, colLen = i + box.width; i < colLen; i++) {
            int columnWidth = layer.getColumnWidth(i);

            if (columnWidth != 0) {
                colTag.sub(new Tag("col").css("width", new StringBuffer().append(columnWidth).append("px").toString()));
                width += columnWidth;
            }
        }
        tableTag.css("width", new StringBuffer().append(width + 1).append("px").toString());
        Tag tbodyTag = new Tag("tbody");
        tableTag.sub(tbodyTag);
        Tag trTag = null;
        // 二维数组，列表各元素是单元格是否被其他单元格包含
        byte[][] occupyFlags = new byte[box.height][];
        for (int i = 0; i < occupyFlags.length; i++) {
            byte[] oneRow = new byte[box.width];
            for (int j = 0; j < oneRow.length; j++) {
                oneRow[j] = 0;
            }
            occupyFlags[i] = oneRow;
        }
        /**
         * 为了解决合并单元格的标签嵌套问题。
         * 根据行号将单元格生成的标签分类。
         */
        ArrayList[] allCellTag = new ArrayList[layer.getRowCount()];
        // Relative index of the row that trTag currently holds. Later rows are only opened once a
        // cell that starts in them is met.
        int lastOccupiedTDEndIndex = 0;
        CellElement cellOne = null;
        for (int i = box.y, rowLen = i + box.height; i < rowLen; i++) {
            // The first row of the box always gets a tr, even when it has no cells.
            if (i == box.y) {
                int rowHeightOne = layer.getRowHeight(i);

                trTag = new Tag("tr");
                tbodyTag.sub(trTag.css("height", new StringBuffer().append(rowHeightOne).append("px").toString()));

                if (rowHeightOne == 0) {
                    cellWriter.dealWithEmptyHeight(trTag);
                }
            }
            // One slot per layer column, indexed by absolute column. A later entry for the same
            // column overwrites an earlier one. Cells outside the box are dropped below by the
            // intersection test.
            CellElement[] cells = new CellElement[layer.getColumnCount()];

            Iterator cellIt = layer.getRow(i);
            while (cellIt.hasNext()) {
                cellOne = (CellElement) cellIt.next();
                cells[cellOne.getColumn()] = cellOne;
            }

            /**
             * 如果处理单元格时将某个行里面的单元格设置为分配给某个父级单元格，那么这个行里面就存在一些要merge进来的单元格。
             * 在这里将它们merge处理。
             */
            if (allCellTag[i] != null) {
                ArrayList allCellOfThisRow = allCellTag[i];
                for (int j = 0; j < allCellOfThisRow.size(); j++) {
                    if (allCellOfThisRow.get(j) instanceof CellElement) {
                        cellOne = (CellElement) allCellOfThisRow.get(j);
                        cells[cellOne.getColumn()] = cellOne;
                    }
                }
            }

            // Columns are visited left to right, so tds are appended in column order.
            for (int j = 0; j < cells.length; j++) {
                if (cells[j] == null) {
                    continue;
                }

                cellOne = cells[j];

                // The cell's span is clipped to the box, and a cell with no overlap is skipped.
                // For example, with a box starting at column 2 of width 5, a cell at column 0
                // spanning 3 columns gives realBox x=2 and width 1.
                Rectangle realBox = box.intersection(new Rectangle(cellOne.getColumn(), cellOne.getRow(), cellOne.getColumnSpan(), cellOne.getRowSpan()));
                if (realBox.width <= 0 || realBox.height <= 0) {
                    continue;
                }

                // 单元格在当前块中的相对行列
                int regionalY = realBox.y - box.y;
                int regionalX = realBox.x - box.x;

                // 填补TR与TR之间的空白
                if (lastOccupiedTDEndIndex < regionalY) {
                    fillBlankTD(trTag, occupyFlags, lastOccupiedTDEndIndex, box.width, horizon, box, layer, tb);

                    int fillBoundary = regionalY - lastOccupiedTDEndIndex;
                    for (int k = 1; k <= fillBoundary; k++) {
                        int rowIdx = lastOccupiedTDEndIndex + k;
                        int rowHeightOne = layer.getRowHeight(rowIdx + box.y);

                        trTag = new Tag("tr");
                        tbodyTag.sub(trTag.css("height", new StringBuffer().append(rowHeightOne).append("px").toString()));

                        if (rowHeightOne == 0) {
                            cellWriter.dealWithEmptyHeight(trTag);
                        }

                        if (k != fillBoundary) {
                            fillBlankTD(trTag, occupyFlags, rowIdx, box.width, horizon, box, layer, tb);
                        }
                    }

                    lastOccupiedTDEndIndex = regionalY;
                }

                // Pads blank tds to the left of the cell for slots not yet covered in this row.
                fillBlankTD(trTag, occupyFlags, regionalY, regionalX, horizon, box, layer, tb);

                // The whole clipped span is marked, so later rows put no blank td under a row
                // span. This happens before the span is shrunk below.
                fillFrozenContentTD(occupyFlags, regionalY, regionalX, realBox.height, realBox.width);

                // 合并单元格，检查行高和列宽是否显示。
                if ((realBox.height > 1 || realBox.width > 1)) {
                    // The cell's first row and column are visible, so its td stays here, but its
                    // span drops the hidden rows and columns so rowspan and colspan count only
                    // visible ones.
                    if (layer.getRowHeight(i) != 0
                            && layer.getColumnWidth(cellOne.getColumn()) != 0) {
                        // 首行首列可见时，从跨度中去掉隐藏的行和列
                        int spanHeight = realBox.height;
                        int spanWidth = realBox.width;
                        // For browser codes other than 0 and 1, every hidden row in the span is
                        // subtracted. For 0 and 1, only hidden rows at the end are subtracted. For
                        // example, with span 4 and hidden offsets 1 and 3, the first case gives 2
                        // and the second gives 3, since the backward walk stops at visible offset
                        // 2.
                        if (clientBrowser != 0 && clientBrowser != 1) {
                            for (int k = 1; k < spanHeight; k++) {
                                if (layer.getRowHeight(i + k) <= 0) {
                                    realBox.height--;
                                }
                            }
                        } else {
                            // IE 中只去掉末尾连续的隐藏行
                            for (int k = spanHeight - 1; k > 0 && layer.getRowHeight(i + k) <= 0; k--) {
                                realBox.height--;
                            }
                        }
                        // Hidden columns inside the span are subtracted for every browser.
                        for (int k = 1; k < spanWidth; k++) {
                            if (layer.getColumnWidth(cellOne.getColumn() + k) <= 0) {
                                realBox.width--;
                            }
                        }
                    } else {

                        // 将单元格设置在已存在的某个父级单元格里。找到第一个能够处理的列索引和行索引作为父级单元格的坐标
                        int mergeToRowIdx = cellOne.getRow();
                        int mergeToRowSpan = realBox.height;
                        int mergeToColIdx = cellOne.getColumn();
                        int mergeToColSpan = realBox.width;

                        // Each hidden row from the top takes one off the span, and the walk stops
                        // at the first visible row. For example, span 3 with offsets 0 and 1
                        // hidden gives target row i+2 and span 1. If all rows are hidden the span
                        // reaches 0 and nothing is moved.
                        if (realBox.height > 1
                                && layer.getRowHeight(i) == 0) {
                            mergeToRowSpan--;
                            for (int k = 1; k < realBox.height; k++) {
                                if (layer.getRowHeight(i + k) > 0) {
                                    mergeToRowIdx = i + k;
                                    break;
                                }
                                mergeToRowSpan--;
                            }
                        }
                        // Columns are searched the same way, but only while some visible row
                        // remains.
                        if (mergeToRowSpan > 0
                                && realBox.width > 1
                                && layer.getColumnWidth(cellOne.getColumn()) == 0) {
                            mergeToColSpan--;
                            for (int k = 1; k < realBox.width; k++) {
                                if (layer.getColumnWidth(cellOne.getColumn() + k) > 0) {
                                    mergeToColIdx = cellOne.getColumn() + k;
                                    break;
                                }
                                mergeToColSpan--;
                            }
                        }
                        // If no visible row or column is left, the cell is written in place with
                        // its clipped span.
                        if (mergeToRowSpan > 0 && mergeToColSpan > 0) {
                            if (allCellTag[mergeToRowIdx] == null) {
                                allCellTag[mergeToRowIdx] = new ArrayList();
                            }
                            CellElement newCellOne = null;
                            try {
                                // The clone takes the new first row, first column and spans. If
                                // cloning is not supported, a plain DefaultCellElement carrying
                                // only the value is used instead.
                                newCellOne = cellOne.clone(
                                        mergeToColIdx, mergeToRowIdx, mergeToColSpan, mergeToRowSpan);
                            } catch (CloneNotSupportedException e1) {
                                newCellOne = new DefaultCellElement(mergeToColIdx, mergeToRowIdx, mergeToColSpan, mergeToRowSpan, cellOne.getValue());
                                FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
                            }
                            // The clone's HTML_ID records the original's column and row, and the
                            // original's is replaced by a fresh object. Each is removed again
                            // after that cell's td is written.
                            newCellOne.setAttribute(CellElementAttribute.HTML_ID,
                                    ColumnRow.valueOf(cellOne.getColumn(), cellOne.getRow()));
                            cellOne.setAttribute(CellElementAttribute.HTML_ID, new Object());
                            // The original shrinks to one slot. Its other slots were already
                            // marked, so they get no blank tds.
                            realBox.height = 1;
                            realBox.width = 1;

                            // 如果向上merge到当前行,那么向cells中存放,以便加入表中;如果向上merge到未处理的行,那么向allCellTag存放,以便merge时显示。
                            if (mergeToRowIdx == i) {
                                cells[mergeToColIdx] = newCellOne;
                            } else {
                                allCellTag[mergeToRowIdx].add(newCellOne);
                            }
                        }
                    }
                }

                try {
                    // cell2Tag receives the adjusted realBox. On a JSONException the cell gets no
                    // td and the error is logged.
                    Tag cellTag = cellWriter.cell2Tag(cellOne, layer, realBox);

                    trTag.sub(cellTag);

                    cellOne.removeAttribute(CellElementAttribute.HTML_ID);
                } catch (JSONException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }

        // cellOne is the last cell handled. Its row is completed with blanks, then td-less trs are
        // added for the rest of its row span and for every row after it up to the end of the box.
        // For example, with box rows 0–9 and a last cell at row 5 spanning 2, one tr is added for
        // row 6 and then rows 7, 8 and 9 (i = 3, 2, 1).
        if (cellOne != null) {
            fillBlankTD(trTag, occupyFlags, cellOne.getRow() - box.y, box.width, horizon, box, layer, tb);

            int rowSpan = cellOne.getRowSpan();
            for (int i = 1; i < rowSpan; i++) {
                tbodyTag.sub(fillBlankTR(layer.getRowHeight(i + cellOne.getRow())));
            }

            for (int i = box.y + box.height - cellOne.getRow() - cellOne.getRowSpan(); i > 0; i--) {
                tbodyTag.sub(fillBlankTR(layer.getRowHeight(box.y + box.height - i)));
            }
        }

        return tableTag;
    }

    /**
     * @param layer 一个JSReport对应一个Layer
     * @param horizon 当前运算的是否为横着的,默认是竖着
     * @param tb 层模版
     * @return 整个页面层对应的table
     */
    public static Tag writeJSReport(Report layer, int horizon, CellHtmlWriter cellWriter, Repository tb) {
        // Renders every row and column of the layer as one table.
        return clipReport2Html(layer, new Rectangle(0, 0, layer.getColumnCount(), layer.getRowCount()), horizon, cellWriter, tb);
    }

    /**
     * 在行中填补空白TD
     *
     * @param tag 要填补的tr
     * @param occupyFlags 二维数组，记录单元格是否写相应Tag
     * @param y 相对行号
     * @param x 要检查的列数
     * @param horizon 横着还是竖着
     * @param box 当前要遍历的区域
     */
    private static void fillBlankTD(Tag tag, byte[][] occupyFlags, int y, int x, int horizon, Rectangle box, Report layer, Repository tb) {
        // Fills unoccupied slots 0..x-1 of relative row y, where x is an exclusive column count.
        // Each filled slot is marked and gets a default-styled td. A negative x or y adds nothing.
        if (x < 0 || y < 0) {
            return;
        }

        for (int j = 0; j < x; j++) {
            if (occupyFlags[y][j] == 0) {
                occupyFlags[y][j] = 1;
                Tag otherTd = new Tag("td");
                tag.sub(otherTd);
                otherTd.attr("id",
                        new StringBuffer().append(ColumnRow.valueOf(box.x + j, y)).append("-").append(horizon).toString());
                style2css(Style.DEFAULT_STYLE, otherTd, CellGUIAttr.DEFAULT_CELLGUIATTR, BackgroundDimension.NONE, tb);
                // A zero-width column's blank td is hidden, matching the missing col element.
                if (layer.getColumnWidth(box.x + j) == 0) {
                    otherTd.css("display", "none");
                }
            }
        }
    }

    /**
     * 根据fill的行列填二维数组
     *
     * @param cellFlags cellFlags 二维数组，记录单元格是否写相应Tag
     *
     * @param gridY 行
     * @param gridX 列
     * @param gridHeight 要填充的区域的行
     * @param gridWidth 要填充的区域的列
     */
    private static void fillFrozenContentTD(byte[][] cellFlags, int gridY, int gridX, int gridHeight, int gridWidth) {
        // The caller passes a rectangle already clipped to the box, so the indices stay inside the
        // grid.
        for (int i = 0; i < gridHeight; i++) {
            for (int j = 0; j < gridWidth; j++) {
                cellFlags[i + gridY][j + gridX] = 1;
            }
        }
    }

    /**
     * 行之间填补TR
     *
     * @param trHeight TR的高度
     * @return 一个tr
     */
    private static Tag fillBlankTR(double trHeight) {
        Tag trTag = new Tag("tr");
        // A zero height hides the row instead of writing 0px. Other heights are appended as a
        // double, so 20 becomes "20.0px".
        if (trHeight == 0) {
            trTag.css("display", "none");
        } else {
            trTag.css("height", new StringBuffer().append(trHeight).append("px").toString());
        }
        return trTag;
    }

    /**
     * Style映射到css中,写的css是以cls融入的
     *
     * @param style 单元格样式
     * @param tag 在Tag上加多个css
     * @param cellGUIAttr 是否预览边框和背景
     * @param dim 背景尺寸
     * @param tb 为了写图片
     */
    public static void style2css(Style style, Tag tag, CellGUIAttr cellGUIAttr, BackgroundDimension dim, Repository tb) {
        // "fh" is always added; alignment, border, wrap, font, background and padding are layered
        // on top.
        tag.cls("fh");

        // 水平方向
        switch (style.getHorizontalAlignment()) {
        // Only horizontal codes 0 and 4 and vertical codes 1 and 3 add a class; other codes add
        // nothing.
        case 0:
            tag.cls("tac");
            break;
        case 4:
            tag.cls("tar");
            break;
        default:
            break;
        }

        switch (style.getVerticalAlignment()) {
        case 1:
            tag.cls("vat");
            break;
        case 3:
            tag.cls("vab");
            break;
        default:
            break;
        }

        // A null cellGUIAttr means borders, and below backgrounds, are always written.
        if (cellGUIAttr == null || cellGUIAttr.isPreviewBorder()) {
            border2Class(style, tag);
        }

        // 换行
        if (style.getTextStyle() != 0 && style.getTextStyle() != 3) {
            tag.cls("nw");
        } else {
            tag.cls("bw");
        }

        //字体
        font2Class(style.getFRFont(), tag);

        // The background is painted at dim and shown once, because writeBackground gets false.
        if (cellGUIAttr == null || cellGUIAttr.isPreviewBackground()) {
            writeBackground(tag, style.getBackground(), dim, false, tb);
        }

        int paddingLeft = style.getPaddingLeft();
        int paddingRight = style.getPaddingRight();
        //padding-left
        //2 是默认值，不用加上属性
        if (paddingLeft < 2) {
            tag.cls(new StringBuffer().append("pl").append(style.getPaddingLeft()).toString());
        } else if (paddingLeft > 2) {
            tag.css("padding-left", new StringBuffer().append(style.getPaddingLeft()).append("px").toString());
        }
        //padding-right
        //2 是默认值，不用加上属性
        if (paddingRight < 2) {
            tag.cls(new StringBuffer().append("pr").append(style.getPaddingRight()).toString());
        } else if (paddingRight > 2) {
            tag.css("padding-right", new StringBuffer().append(style.getPaddingRight()).append("px;").toString());
        }

        // css3 竖排 css
        if (style.getVerticalText() == 1) {
            tag.css("direction", "rtl!important");
            // 非IE浏览器
            tag.css("direction", "inherit");
            tag.css("writing-mode", "tb-rl");
        }
    }

    /**
     * 边框映射到css中
     */
    public static void border2Class(Style style, Tag tag) {
        // If all four borders are 0, only "b0" is added. If all four are type 1 and black, only
        // "b1" is added. Otherwise each side is handled in the order right, bottom, left, top.
        if ((style.getBorderLeft() == 0) && (style.getBorderRight() == 0)
                && (style.getBorderTop() == 0) && (style.getBorderBottom() == 0)) {
            tag.cls("b0");
            return;
        } else if (style.getBorderLeft() == 1 && style.getBorderRight() == 1
                && style.getBorderTop() == 1
                && style.getBorderBottom() == 1 && ComparatorUtils.equals(style.getBorderLeftColor(), Color.black)
                && ComparatorUtils.equals(style.getBorderRightColor(), Color.black)
                && ComparatorUtils.equals(style.getBorderTopColor(), Color.black)
                && ComparatorUtils.equals(style.getBorderBottomColor(), Color.black)) {
            tag.cls("b1");
            return;
        } else {
            // Each side first checks for type 1 in black, which gives a single "<side>1" class.
            // Else, if the width from IOHelper is positive, it adds a width class, a line class
            // from __border2Class, and either a black class or an inline colour. A width of 0
            // gives "<side>0". wte is reused for each side.
            int wte = 0;

            if (style.getBorderRight() == 1 && ComparatorUtils.equals(style.getBorderRightColor(), Color.black)) {
                tag.cls("br1");
            } else if ((wte = IOHelper.getBorderWidth(style.getBorderRight())) > 0) {
                tag.cls(new StringBuffer().append("brw").append(wte).toString());

                tag.cls(__border2Class(style.getBorderRight(), "r"));

                if (ComparatorUtils.equals(style.getBorderRightColor(), Color.black)) {
                    tag.cls("brcb");
                } else {
                    tag.css("border-right-color", Utils.javaColorToCSSColor(style.getBorderRightColor()));
                }
            } else {
                tag.cls("br0");
            }

            if (style.getBorderBottom() == 1 && ComparatorUtils.equals(style.getBorderBottomColor(), Color.black)) {
                tag.cls("bb1");
            } else if ((wte = IOHelper.getBorderWidth(style.getBorderBottom())) > 0) {
                tag.cls(new StringBuffer().append("bbw").append(wte).toString());

                tag.cls(__border2Class(style.getBorderBottom(), "b"));

                if (ComparatorUtils.equals(style.getBorderBottomColor(), Color.black)) {
                    tag.cls("bbcb");
                } else {
                    tag.css("border-bottom-color", Utils.javaColorToCSSColor(style.getBorderBottomColor()));
                }
            } else {
                tag.cls("bb0");
            }

            if (style.getBorderLeft() == 1 && ComparatorUtils.equals(style.getBorderLeftColor(), Color.black)) {
                tag.cls("bl1");
            } else if ((wte = IOHelper.getBorderWidth(style.getBorderLeft())) > 0) {
                tag.cls(new StringBuffer().append("blw").append(wte).toString());

                tag.cls(__border2Class(style.getBorderLeft(), "l"));

                if (ComparatorUtils.equals(style.getBorderLeftColor(), Color.black)) {
                    tag.cls("blcb");
                } else {
                    tag.css("border-left-color", Utils.javaColorToCSSColor(style.getBorderLeftColor()));
                }
            } else {
                tag.cls("bl0");
            }

            if (style.getBorderTop() == 1 && ComparatorUtils.equals(style.getBorderTopColor(), Color.black)) {
                tag.cls("bt1");
            } else if ((wte = IOHelper.getBorderWidth(style.getBorderTop())) > 0) {
                tag.cls(new StringBuffer().append("btw").append(wte).toString());

                tag.cls(__border2Class(style.getBorderTop(), "t"));

                if (ComparatorUtils.equals(style.getBorderTopColor(), Color.black)) {
                    tag.cls("btcb");
                } else {
                    tag.css("border-top-color", Utils.javaColorToCSSColor(style.getBorderTopColor()));
                }
            } else {
                tag.cls("bt0");
            }
        }
    }

    /**
     * Builds "b" + direction + suffix. Codes 1, 2 and 5 give "ss", 6 gives "sd", 7, 9 and 11 give
     * "sdo", and every other code gives "sda". For example, (6, "l") gives "blsd".
     */
    private static String __border2Class(int border, String direction) {
        switch (border) {
        case 1:
        case 2:
        case 5:
            return new StringBuffer().append("b").append(direction).append("ss").toString();
        case 6:
            return new StringBuffer().append("b").append(direction).append("sd").toString();
        case 7:
        case 9:
        case 11:
            return new StringBuffer().append("b").append(direction).append("sdo").toString();
        default:
            return new StringBuffer().append("b").append(direction).append("sda").toString();
        }
    }

    /**
     * 写字体
     */
    private static void font2Class(Font font, Tag tag) {
        // A null font adds nothing.
        if (font == null) {
            return;
        }

        if (font.isBold()) {
            tag.cls("fwb");
        }
        if (font.isItalic()) {
            tag.cls("fsi");
        }

        // A known font name adds its class; an unknown one is written inline.
        String ff = font.getName();
        String fc = (String) clsFontFamily.get(ff);
        if (fc == null) {
            // 映射表中没有的字体,直接加font-family
            tag.css("font-family", ff);
        } else if (!fc.equals("fnss")) {
            // fnss 默认用,不加
            tag.cls(fc);
        }
        // Size 12 adds nothing. Sizes 8–26 become a class such as "f14", and anything else goes
        // inline, for example 30 gives font-size 30px.
        int fs = font.getSize();
        if (fs != 12) { // 默认12号
            if (fs >= 8 && fs <= 26) {
                tag.cls(new StringBuffer().append("f").append(fs).toString());
            } else {
                tag.css("font-size", new StringBuffer().append(font.getSize()).append("px").toString());
            }
        }

        // Strikethrough, underline, sub- or superscript and colour apply only to FRFont; a plain
        // Font gets none of them. A black foreground adds no colour.
        if (font instanceof FRFont) {
            if (((FRFont) font).isStrikethrough()) {
                tag.cls("tdst"); // text-decoration
            }

            if (((FRFont) font).getUnderline() != 0) {
                tag.cls("tdu");
            }

            if (((FRFont) font).isSubscript() || ((FRFont) font).isSuperscript()) {
                tag.cls("fvsc"); // vertical-align
            }

            Color fg = ((FRFont) font).getForeground();
            if (!ComparatorUtils.equals(fg, Color.black)) {
                tag.css("color", Utils.javaColorToCSSColor(fg));
            }
        }
    }

    /**
     * User Registration
     *
     * @param request 请求
     * @return Registration Form
     */
    public static Tag writeRegForm(HttpServletRequest request) {
        // Builds a temporary sheet. Column 0 holds right-aligned labels in a 13-point font for
        // rows 0–2, each row's parameter cell spans columns 1–4, and row 3 has the submit button
        // at column 1 and the reset button at column 3.
        WorkSheet layer = new WorkSheet();
        layer.setHeader(0, null);
        layer.setFooter(0, null);
        layer.setColumnWidth(0, 100);

        Tag formTag = new Tag("form").attr("id", "fr_reg_form");

        Style style = Style.DEFAULT_STYLE.deriveHorizontalAlignment(4)
                .deriveFRFont(FRFont.getInstance("Dialog", Font.PLAIN, 13));

        CellElement companyName = new DefaultCellElement(0, 0,
                new StringBuffer().append(Inter.getLocText("Registration-Company_Name")).append(":").toString());
        layer.addCellElement(companyName);
        companyName.setStyle(style);
        layer.addCellElement(new DefaultCellElement(1, 0, 4, 1, new Parameter("companyName")));

        CellElement projectName = new DefaultCellElement(0, 1,
                new StringBuffer().append(Inter.getLocText("Registration-Project_Name")).append(":").toString());
        layer.addCellElement(projectName);
        projectName.setStyle(style);
        layer.addCellElement(new DefaultCellElement(1, 1, 4, 1, new Parameter("projectName")));

        CellElement concurrency = new DefaultCellElement(0, 2,
                new StringBuffer().append(Inter.getLocText("Registration-Concurrency")).append(":").toString());
        layer.addCellElement(concurrency);
        concurrency.setStyle(style);
        Parameter para = new Parameter("concurrency");
        layer.addCellElement(new DefaultCellElement(1, 2, 4, 1, para));

        CellElement button = new DefaultCellElement(1, 3, new FormSubmitButton(Inter.getLocText("Registration-Use_Authorization_File")));
        button.setStyle(Style.DEFAULT_STYLE.deriveHorizontalAlignment(0));
        layer.addCellElement(button);
        layer.addCellElement(new DefaultCellElement(3, 3, new FormResetButton(Inter.getLocText("Reset"))));

        // The sheet is rendered as form cells and wrapped in the form tag.
        Repository tb = new Repository(request, null);
        formTag.sub(writeJSReport(layer, 0, new FormCellWriter(tb, 0), tb));

        // The width is the column-width list's range value from zero over all columns, plus 10.
        // The height is found the same way from the row heights, plus 45. Both are set as
        // attributes next to the localized title.
        int layerW = ReportHelper.getColumnWidthList(layer).getRangeValueFromZero(layer.getColumnCount()) + 10;
        int layerH = ReportHelper.getRowHeightList(layer).getRangeValueFromZero(layer.getRowCount()) + 45;

        formTag.attr("title", Inter.getLocText("Registration")).attr("width", new StringBuffer().append("").append(layerW).toString())
                .attr("height", new StringBuffer().append("").append(layerH).toString());

        return formTag;
    }

    /**
     * 树显示,目前返回空内容
     *
     * @param request 请求
     * @param response 返回
     * @param tagId 页面的id
     * @throws IOException
     */
    public static void dealWidthTree(HttpServletRequest request, HttpServletResponse response, String tagId) throws IOException {
        // Trees and combos share the same session-based option writer.
        writeWidgetOptions(request, response, tagId);
    }

    /**
     * JS的ComboBox部件的请求处理,目前为空
     *
     * @param request 请求
     * @param response 返回
     * @throws IOException
     */
    public static void dealWithCombo(HttpServletRequest request, HttpServletResponse response, String tagId) throws IOException {
        writeWidgetOptions(request, response, tagId);
    }

    /**
     * Writes the options the dictionary (or tree) of the widget at "location" gives, for the
     * session tagId; as op=widget does.
     */
    private static void writeWidgetOptions(HttpServletRequest request, HttpServletResponse response, String tagId) throws IOException {
        // An unknown session id or a missing "location" parameter gets the literal "[]" written as
        // UTF-8, and the writer is closed.
        SessionIDInfor infor = SessionDealWith.getSessionIDInfor(tagId);
        if (infor == null || WebUtils.getHTTPRequestParameter(request, "location") == null) {
            PrintWriter jsonWriter = WebUtils.createPrintWriter(response, "UTF-8");
            jsonWriter.print("[]");
            jsonWriter.flush();
            jsonWriter.close();
            return;
        }
        // The session info writes the response itself. An IOException passes through unchanged;
        // any other exception becomes an IOException carrying only its message.
        try {
            infor.widget(request, response);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 处理 IE 中 table 边框合并的尺寸问题
     *
     * 找出该列各单元格左右边框宽度之和的最大值
     */
    private static int dealWithColumnWidth4IEBorder(Report layer, int column) {
        // Finds the largest sum of left and right border widths over the cells the layer returns
        // for this column. An empty column gives 0.
        int labelBorderMaxWidthSum = 0;

        for (Iterator it = layer.getColumn(column); it.hasNext();) {
            Style style = ((CellElement) it.next()).getStyle();

            int labelBorder = IOHelper.getBorderWidth(style.getBorderLeft()) + IOHelper.getBorderWidth(style.getBorderRight());

            if (labelBorder >= labelBorderMaxWidthSum) {
                labelBorderMaxWidthSum = labelBorder;
            }

            // 左右边框各最宽 3,已达最大值
            if (labelBorderMaxWidthSum == 6) {
                break;
            }
        }

        return labelBorderMaxWidthSum;
    }
}
