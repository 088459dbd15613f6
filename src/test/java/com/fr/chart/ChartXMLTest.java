package com.fr.chart;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartXMLCompatibleUtils;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.Bar3DPlot;
import com.fr.chart.plot.Pie3DPlot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.shape3d.Area3D;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.axis.PieDataLabelInfo;
import com.fr.data.ChartDataModel;
import com.fr.data.core.define.ChartSummaryColumn;
import com.fr.data.core.define.MoreNameCDDefinition;
import com.fr.data.core.define.OneValueCDDefinition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.report.io.xml.ReportXMLUtils;
import org.junit.Test;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Charts as a template keeps them: written as a cell value and read back; and the older chart XML.
 */
public class ChartXMLTest {

    private static Object roundTrip(Object value) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        ReportXMLUtils.writeObject(writer, value);
        writer.flush();
        writer.close();
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(out.toString("UTF-8")));
        return ReportXMLUtils.readObject(reader);
    }

    @Test
    public void chartCollectionAndComputedChartReadBackTheSame() throws Exception {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("region", String.class);
        td.addColumn("amount", Integer.class);
        td.addRow(Arrays.asList(new Object[]{"East", new Integer(3)}));
        MoreNameCDDefinition def = new MoreNameCDDefinition();
        def.setTableData(td);
        def.setCategoryName("region");
        def.setChartSummaryColumn(new ChartSummaryColumn[]{new ChartSummaryColumn("amount", new SumFunction())});
        def.setTopCate(3);
        Bar3DPlot plot = new Bar3DPlot();
        plot.setIsCascade(true);
        plot.getDataSeriesCollection().putSeriesColor(1, Color.orange);
        Chart chart = new Chart(plot);
        Title title = new Title();
        title.setTextObject("Sales");
        chart.setTitle(title);
        ChartCollection cc = new ChartCollection();
        cc.addChart(chart);
        Bar2DPlot flat = new Bar2DPlot();
        cc.addChart(new Chart(flat));
        cc.setSelectedIndex(1);
        cc.setFilterDefinition(def);

        Object read = roundTrip(cc);
        assertEquals(cc, read);
        assertTrue(!cc.equals(roundTrip(new ChartCollection())));

        // the computed value keeps its glyphs, 3D bars included
        ChartDataModel data = new ChartDataModel(new Object[]{"a", "b"}, new Object[]{"S", "T"},
                new Number[][]{{new Integer(1), new Integer(2)}, {new Integer(3), null}});
        plot.setChartData(data);
        flat.setChartData(data);
        cc.setFilterDefinition(null);
        cc.setSelectedIndex(0);
        ChartPainter painter = cc.createChartPainter(null);
        painter.getGlyph(0).resize(300, 200);
        assertEquals(painter, roundTrip(painter));
    }

    @Test
    public void read62ChartCollection() {
        String xml = "<Chart>"
                + "<ChartDataDefinition><TableData class=\"com.fr.data.impl.EmbeddedTableData\"/>"
                + "<OnChangeColumns><SortColumn name=\"region\" sort=\"1\"/><SortColumn name=\"product\" sort=\"2\"/></OnChangeColumns>"
                + "<SummaryColumns><SummaryColumn name=\"amount\" function=\"com.fr.data.util.function.SumFunction\"/></SummaryColumns>"
                + "</ChartDataDefinition>"
                + "<Top top=\"4\"/>"
                + "<Border style=\"1\" color=\"-16777216\"/>"
                + "<ChartDescriptor><Style class=\"com.fr.chart.style.BarStyle\">"
                + "<BarStyle is3D=\"true\" isCubic3D=\"false\" isCascade=\"true\" barSpacePecent=\"0.5\"/>"
                + "<CategoryStyle isStacked=\"true\" isHorizontal=\"false\"/></Style>"
                + "<Color index=\"1\" color=\"-65536\"/></ChartDescriptor>"
                + "<Legend><Attr position=\"2\"/></Legend>"
                + "</Chart>";
        ChartCollection cc = ChartXMLCompatibleUtils.read62ChartCollection(XMLableReader.createXMLableReader(new StringReader(xml)));
        Chart chart = cc.getChart(0);
        assertEquals(1, chart.getBorderStyle());
        assertEquals(Color.black, chart.getBorderColor());
        Bar3DPlot plot = (Bar3DPlot) chart.getPlot();
        assertTrue(!plot.isCubic3D() && plot.isCascade() && plot.isStacked() && !plot.isHorizontal());
        assertEquals(0.5, plot.getCategoryIntervalPercent(), 0);
        assertEquals(Color.red, plot.getDataSeriesCollection().getSeriesColor(1));
        assertEquals(2, plot.getLegend().getPosition());
        // two grouping columns: categories by region, series by product, summed amounts
        OneValueCDDefinition def = (OneValueCDDefinition) cc.getFilterDefinition();
        assertEquals("region", def.getCategoryName());
        assertEquals("product", def.getSeriesColumnName());
        assertEquals("amount", def.getValueColumnName());
        assertTrue(def.getDataFunction() instanceof SumFunction);
        assertEquals(4, def.getTopCate());
        assertEquals(4, def.getTopValue());
    }

    private static Chart read62(String xml) {
        return ChartXMLCompatibleUtils.read62ChartCollection(XMLableReader.createXMLableReader(new StringReader(xml))).getChart(0);
    }

    @Test
    public void read62TextAttributesAndShownValues() {
        Chart chart = read62("<Chart><Title><TextAttributes textDirection=\"1\" rotation=\"45\">"
                + "<FRFont name=\"Serif\" style=\"1\" size=\"14\"/></TextAttributes></Title>"
                + "<ChartDescriptor><Style class=\"com.fr.chart.style.BarStyle\">"
                + "<Values isShowValues=\"true\"><TextAttributes textDirection=\"1\" rotation=\"90\"/></Values>"
                + "</Style></ChartDescriptor></Chart>");
        assertEquals(1, chart.getTitle().getTextAttr().getDirection());
        assertEquals(45, chart.getTitle().getTextAttr().getRotation());
        assertEquals(14, chart.getTitle().getTextAttr().getFRFont().getSize());
        DataLabelInfo label = chart.getPlot().getDataSeriesCollection().getDefaultDataLabelInfo();
        assertEquals(1, label.getTextAttr().getDirection());
        assertEquals(90, label.getTextAttr().getRotation());
        assertEquals("${Value}", label.getSeriesLabel());
    }

    @Test
    public void read62PieLabelKeepsPercentAndValuesFormat() {
        Chart chart = read62("<Chart><ChartDescriptor><Style class=\"com.fr.chart.style.PieStyle\">"
                + "<PieStyle is3D=\"true\" isShowPercentages=\"true\"/>"
                + "<Values><Format class=\"java.text.DecimalFormat\">0.00</Format></Values>"
                + "</Style></ChartDescriptor></Chart>");
        Pie3DPlot plot = (Pie3DPlot) chart.getPlot();
        PieDataLabelInfo label = (PieDataLabelInfo) plot.getDataSeriesCollection().getDefaultDataLabelInfo();
        assertEquals("${Percent}", label.getSeriesLabel());
        assertEquals(new DecimalFormat("0.00"), label.getFormat());
    }

    @Test
    public void read62RadarKeepsItsStyle() {
        Chart chart = read62("<Chart><ChartDescriptor><Style class=\"com.fr.chart.style.RadarStyle\">"
                + "<RadarStyle isFilled=\"true\" alpha=\"0.4\"/>"
                + "<Plot><Border style=\"2\" color=\"-16777216\"/><GridLine style=\"1\" color=\"-65536\"/></Plot>"
                + "</Style></ChartDescriptor></Chart>");
        RadarPlot plot = (RadarPlot) chart.getPlot();
        assertTrue(plot.isFilled());
        assertEquals(0.4f, plot.getAlpha(), 0);
        assertEquals(2, plot.getBorderStyle());
        assertEquals(1, plot.getRadarAxis().getMainGridStyle());
        assertEquals(Color.red, plot.getRadarAxis().getMainGridColor());
    }

    @Test
    public void area3DReadsBackWhatItWrites() throws Exception {
        Area3D area = new Area3D(-20.0, 40.0);
        area.setAlpha(0.5f);
        area.setColor(Color.red);
        area.moveTo(0, 10);
        area.lineTo(30, 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        area.writeXML(writer);
        writer.flush();
        writer.close();
        XMLableReader reader = XMLableReader.createXMLableReader(new StringReader(out.toString("UTF-8")));
        assertEquals(area, reader.readXMLObject(new Area3D()));
    }
}
