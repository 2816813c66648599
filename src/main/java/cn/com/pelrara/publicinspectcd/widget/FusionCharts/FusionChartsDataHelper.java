/*
 * Loads a chart XML template from the app assets into a DOM document, edits it into chart data,
 * and serializes it with XmlHelper through getData or toString. Subclass constructors first strip
 * the template's sample sets or datasets. The static buildChartData methods then read a result map
 * ("head", "data" and, for weekday charts, "weekdate") and add categories, datasets or single sets
 * under the chart element. Clickable points carry a "chartclick/row/col" link.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FusionChartsDataHelper {

    /**
     * The parsed template; chart is its first chart element and the parent of every set and
     * dataset added here.
     */
    protected Document data;
    protected Element chart;

    /**
     * Shape of the last data built: set by buildChartData and reset to zero by both remove
     * methods.
     */
    private int nRows;
    private int nCols;

    public int getnRows() {
        return nRows;
    }


    public int getnCols() {
        return nCols;
    }


    public FusionChartsDataHelper(String path) {
        // If opening the asset or parsing fails, the exception is dropped and data and chart stay
        // null; the stream is closed in either case.
        InputStream in = null;
        try {
            in = PublicInspectApp.getInstance().getAssets().open(path);
            data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            chart = getElementByTagName("chart");
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    public String getData() {
        return XmlHelper.xmlToString(data);
    }


    @Override
    public String toString() {
        return getData();
    }


    public void setChartAttribute(String name, String value) {
        chart.setAttribute(name, value);
    }


    public Element getElementByTagName(String name) {
        // Returns the first match in document order at any depth, or null when the tag is absent.
        return (Element) data.getElementsByTagName(name).item(0);
    }


    public Element createElement(String name) {
        return data.createElement(name);
    }


    public void addCategory(String label) {
        // Needs a categories element to exist already; removeDataSetsAndCatogories appends a fresh
        // one.
        Element categories = getElementByTagName("categories");
        Element ele = createElement("category");
        ele.setAttribute("label", label);
        categories.appendChild(ele);
    }


    public void addDataSet(String label, List<String> values) {
        addDataSet(label, values, -1);
    }


    public void addDataSet(String label, List<String> values, int col) {
        Element ele = createElement("dataset");
        ele.setAttribute("seriesName", label);

        String val;
        for (int i = 0; i < values.size(); i++) {
            val = values.get(i);
            Element set = createElement("set");
            set.setAttribute("value", val);

            // The link encodes the value's index and the series column, e.g. the third value of
            // series 2 gets "chartclick/2/2".
            if (col >= 0)
                set.setAttribute("link", "chartclick/" + i + "/" + col);
            ele.appendChild(set);
        }
        chart.appendChild(ele);
    }


    public void addSet(String label, String value) {
        addSet(label, value, -1, -1);
    }


    public void addSet(String label, String value, String displayValue) {
        addSet(label, value, -1, -1, displayValue);
    }


    public void addSet(String label, String value, int row, int col) {
        addSet(label, value, row, col, null);
    }


    public void addSet(String label, String value, int row, int col, String displayValue) {
        Element ele = createElement("set");
        ele.setAttribute("value", value);
        ele.setAttribute("label", label);
        if (displayValue != null)
            ele.setAttribute("displayValue", displayValue);
        // Only row decides whether a link is added, and col is written as given, so row 3, col 0
        // gives "chartclick/3/0".
        if (row >= 0)
            ele.setAttribute("link", "chartclick/" + row + "/" + col);
        chart.appendChild(ele);
    }


    protected void removeSets() {
        // The NodeList is live and also holds sets nested inside datasets, so it is walked
        // backwards to keep indexes valid while removing, and only direct children of chart are
        // removed.
        NodeList sets = chart.getElementsByTagName("set");
        int length = sets.getLength();
        for (int i = length - 1; i >= 0; i--) {
            Node set = sets.item(i);
            if (set.getParentNode() == chart)
                chart.removeChild(set);
        }
        nRows = 0;
        nCols = 0;
    }


    protected void removeDataSetsAndCatogories() {
        NodeList datasets = chart.getElementsByTagName("dataset");
        int length = datasets.getLength();
        for (int i = length - 1; i >= 0; i--) {
            chart.removeChild(datasets.item(i));
        }

        // The old categories element is replaced by an empty one appended at the end of chart, so
        // categories and datasets added later follow it.
        Element categories = getElementByTagName("categories");
        chart.removeChild(categories);
        categories = createElement("categories");
        chart.appendChild(categories);
        nRows = 0;
        nCols = 0;
    }


    public static void buildChartData(FusionChartsDataHelper data, Map<String, Object> res,
                                      int[] show, int xAxis, boolean clickable) {
        // "head" holds column names and "data" holds rows of cell strings; each show entry is a
        // column index that becomes one dataset named by its head entry.
        List<String> head = (List<String>) res.get("head");
        List<List<String>> rdata = (List<List<String>>) res.get("data");
        List<String>[] datalist = new List[show.length];

        int nDataLength = rdata.size();

        data.nCols = show.length;
        data.nRows = nDataLength;
        List<String> ti;
        String name;
        int i;

        for (i = 0; i < show.length; i++) {
            datalist[i] = new ArrayList<String>(nDataLength);
        }

        // xAxis -1 takes categories from the "weekdate" list instead of a data column, and every
        // series is prefilled with "0" so days without rows still plot.
        if (xAxis == -1) {
            List<String> weekdate = (List<String>) res.get("weekdate");
            data.nRows = weekdate.size();
            int pos;

            for (String wd : weekdate) {
                // Matching entries lose their first five characters for the label only; the list
                // keeps the full strings used in the lookup below.
                if (wd.contains("日")) {
                    wd = wd.substring(5);
                }

                data.addCategory(wd);
                for (i = 0; i < show.length; i++) {
                    datalist[i].add("0");
                }
            }

            for (List<String> ti1 : rdata) {
                // A row matches when its first cell equals a full weekdate entry, e.g. with
                // weekdate [a, b, c] a row starting with b fills position 1; unmatched rows are
                // dropped and a later duplicate overwrites an earlier one.
                pos = weekdate.indexOf(ti1.get(0));

                if (pos > -1) {
                    for (i = 0; i < show.length; i++) {
                        datalist[i].set(pos, ti1.get(show[i]));
                    }
                }
            }
        } else {
            // This loop covers rows 0 to n-2, and the next one continues from i to add the last
            // row, so each row is added once in order; with no rows neither runs.
            for (i = 0; i < nDataLength - 1; i++) {
                ti = rdata.get(i);
                name = ti.get(xAxis);
                data.addCategory(name);

                for (int j = 0; j < show.length; j++) {
                    datalist[j].add(ti.get(show[j]));
                }
            }

            for (; i < nDataLength; i++) {
                ti = rdata.get(i);
                name = ti.get(xAxis);
                data.addCategory(name);
                for (int j = 0; j < show.length; j++) {
                    datalist[j].add(ti.get(show[j]));
                }
            }
        }

        for (i = 0; i < show.length; i++) {
            data.addDataSet(head.get(show[i]), datalist[i], clickable ? i : -1);
        }
    }


    public static void buildChartData(FusionChartsDataHelper cdata, Map<String, Object> res,
                                      int showCol, int xAxis, boolean clickable) {
        int linkCol = 0;
        List<List<String>> rdata = (List<List<String>>) res.get("data");
        List<String> row;
        int rowIndex;
        // One set per row, labelled by the xAxis cell, valued by the showCol cell and linked by
        // row index and column 0. The loop stops before the last row, which the block below adds,
        // so an empty list adds nothing.
        for (rowIndex = 0; rowIndex < rdata.size() - 1; rowIndex++) {
            row = rdata.get(rowIndex);
            cdata.addSet(row.get(xAxis), row.get(showCol), clickable ? rowIndex : -1,
                    clickable ? linkCol : -1);
        }

        cdata.nRows = rdata.size();
        cdata.nCols = 1;

        if (rowIndex < rdata.size()) {
            row = rdata.get(rowIndex);
            cdata.addSet(row.get(xAxis), row.get(showCol), clickable ? rowIndex : -1,
                    clickable ? linkCol : -1);
        }
    }
}
