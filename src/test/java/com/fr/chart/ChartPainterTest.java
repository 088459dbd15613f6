package com.fr.chart;

import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.Bar3DPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.data.ChartDataModel;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageIterator;
import com.fr.report.WorkSheet;
import org.junit.Test;

import java.awt.Dimension;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Charts of known data painted through ChartCollection and ChartPainter; the bars and slices
 * are measured by their colour.
 */
public class ChartPainterTest {

    /**
     * Pure, distinct colours are matched by exact RGB. Edge pixels blended with the white
     * background never match, so counts cover only solid fill.
     */
    private static final Color[] COLORS = {new Color(200, 0, 0), new Color(0, 160, 0), new Color(0, 0, 200)};

    private static ChartPainter painter(Plot plot, Object[] categories, Number[] values) {
        plot.setChartData(new ChartDataModel(categories, new Object[]{"S"}, new Number[][]{values}));
        // With no legend the series colours are not drawn again as swatches, so the counted pixels
        // are all in the plot.
        plot.setLegend(null);
        // Index 0 colours the single series "S" in the bar charts. The pie test reads indexes 0 to
        // 2 as the colours of its three slices.
        for (int i = 0; i < COLORS.length; i++) {
            plot.getDataSeriesCollection().putSeriesColor(i, COLORS[i]);
        }
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(plot));
        return cc.createChartPainter(null);
    }

    private static BufferedImage paint(Plot plot, Object[] categories, Number[] values) {
        ChartPainter painter = painter(plot, categories, values);
        // TYPE_INT_RGB has no alpha, so getRGB returns an opaque value that compares equal to
        // Color.getRGB.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // A white background never equals any of the three colours, so only painted pixels count.
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        painter.paint(g, 400, 300, null);
        g.dispose();
        return image;
    }

    /** Pixels of the colour in each column. */
    private static int[] columnCounts(BufferedImage image, Color c) {
        int[] counts = new int[image.getWidth()];
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == c.getRGB()) {
                    counts[x]++;
                }
            }
        }
        return counts;
    }

    /** The tallest column of each run of columns holding the colour. */
    private static List barHeights(BufferedImage image, Color c) {
        int[] counts = columnCounts(image, c);
        List bars = new ArrayList();
        int max = 0;
        // The loop runs one step past the last column with a count of 0, so a run touching the
        // right edge still closes and is added.
        for (int x = 0; x <= counts.length; x++) {
            int n = x < counts.length ? counts[x] : 0;
            if (n > 0) {
                max = Math.max(max, n);
            } else if (max > 0) {
                bars.add(new Integer(max));
                max = 0;
            }
        }
        return bars;
    }

    private static void assertBars(Plot plot) {
        BufferedImage image = paint(plot, new Object[]{"a", "b", "c"},
                new Number[]{new Double(10), new Double(20), new Double(40)});
        List bars = barHeights(image, COLORS[0]);
        assertEquals(bars.toString(), 3, bars.size());
        // Values 10, 20 and 40 give height ratios of 2 and 4 to the first bar. For example,
        // heights 50, 100 and 200.
        double h = ((Integer) bars.get(0)).doubleValue();
        assertEquals(2.0, ((Integer) bars.get(1)).intValue() / h, 0.1);
        // The wider tolerance allows for the rounding of the first height, which is multiplied by
        // 4 here.
        assertEquals(4.0, ((Integer) bars.get(2)).intValue() / h, 0.15);
    }

    @Test
    public void barHeightsFollowTheValues() {
        assertBars(new Bar2DPlot());
    }

    @Test(timeout = 20000)
    public void aLogAxisCrossingAtZeroIsPainted() {
        Bar2DPlot plot = new Bar2DPlot();
        // Zero has no logarithm, so crossing a log axis at 0 is an edge case. The timeout makes a
        // hang in painting fail the test.
        plot.getValueAxis().setLog(true);
        plot.getValueAxis().setCrossValue(0);
        BufferedImage image = paint(plot, new Object[]{"a", "b", "c"},
                new Number[]{new Double(10), new Double(20), new Double(40)});
        assertEquals(3, barHeights(image, COLORS[0]).size());
    }

    @Test
    public void cubicBarsFrontFacesFollowTheValues() {
        assertBars(new Bar3DPlot());
    }

    @Test
    public void pieSlicesShareAsTheValues() {
        BufferedImage image = paint(new PiePlot(), new Object[]{"a", "b", "c"},
                new Number[]{new Integer(1), new Integer(2), new Integer(5)});
        double[] n = new double[3];
        double total = 0;
        for (int i = 0; i < 3; i++) {
            int[] counts = columnCounts(image, COLORS[i]);
            for (int x = 0; x < counts.length; x++) {
                n[i] += counts[x];
            }
            total += n[i];
        }
        // The values 1, 2 and 5 add up to 8, so the slices' areas should be 1/8, 2/8 and 5/8 of
        // the counted pixels.
        assertEquals(1 / 8.0, n[0] / total, 0.01);
        assertEquals(2 / 8.0, n[1] / total, 0.01);
        assertEquals(5 / 8.0, n[2] / total, 0.01);
    }

    @Test
    public void chartsInCellsAndFloatElementsArePaintedOnThePage() {
        Object[] categories = {"a", "b"};
        Number[] values = {new Integer(1), new Integer(3)};
        WorkSheet sheet = new WorkSheet();
        // the computed values: a pie in a merged cell, bars in a float element
        sheet.addCellElement(new DefaultCellElement(0, 0, 4, 8, painter(new PiePlot(), categories, values)));
        FloatElement fe = new FloatElement(5, 0, painter(new Bar2DPlot(), categories, values));
        fe.setSize(new Dimension(200, 150));
        sheet.addFloatElement(fe);
        PageIterator pages = sheet.generateReportPageIterator();
        assertEquals(true, pages.hasNext());
        BufferedImage page = (BufferedImage) pages.next().toImage();
        int[] counts = new int[COLORS.length];
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                for (int i = 0; i < COLORS.length; i++) {
                    // Only the RGB bits are compared, so the alpha of the page image's pixel type
                    // does not matter.
                    if ((page.getRGB(x, y) & 0xffffff) == (COLORS[i].getRGB() & 0xffffff)) {
                        counts[i]++;
                    }
                }
            }
        }
        // slice b (green) is in the pie only; red is slice a and both bars
        assertEquals(true, counts[1] > 1000);
        // The pie's red slice (value 1) is about a third of its green slice (value 3). The extra
        // 500 red pixels can only come from the bars.
        assertEquals(true, counts[0] > counts[1] / 3 + 500);
    }
}
