/*
 * Replacement server (stand-in for the backend, which can't be had): the tables it answers from.
 * Tables come from the XML files in server-data/ (<data><table name="x"><row><COL>v</COL>..</row></table></data>)
 * and hold what the app sends at run time. Columns whose name starts with "_" are kept by the
 * server only and never sent.
 */
package cn.com.pelrara.replacementserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Data {

    /** Data files, read from the data folder or else from the class path under server-data/. */
    static final String[] FILES = { "start.xml", "places.xml", "content.xml" };

    private final Map<String, List<Map<String, String>>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Data(File dir) throws Exception {
        for (String name : FILES) {
            File f = new File(dir, name);
            InputStream in = f.isFile() ? new FileInputStream(f)
                    : Data.class.getClassLoader().getResourceAsStream("server-data/" + name);
            if (in == null) {
                throw new IllegalStateException("data file missing: " + f.getAbsolutePath());
            }
            try {
                load(in);
            } finally {
                in.close();
            }
        }
    }

    private void load(InputStream in) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList ts = dbf.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("table");
        for (int i = 0; i < ts.getLength(); i++) {
            Element t = (Element) ts.item(i);
            List<Map<String, String>> rows = table(t.getAttribute("name"));
            NodeList rs = t.getElementsByTagName("row");
            for (int j = 0; j < rs.getLength(); j++) {
                Map<String, String> row = new LinkedHashMap<>();
                for (Node c = rs.item(j).getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c.getNodeType() == Node.ELEMENT_NODE) {
                        row.put(c.getNodeName(), c.getTextContent().trim());
                    }
                }
                rows.add(row);
            }
        }
    }

    /** The rows of a table, created empty when unknown; callers (and tests) may change them. */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<Map<String, String>> select(String table, Predicate<Map<String, String>> where) {
        List<Map<String, String>> res = new ArrayList<>();
        for (Map<String, String> r : table(table)) {
            if (where.test(r)) {
                res.add(r);
            }
        }
        return res;
    }

    Map<String, String> first(String table, String col, String value) {
        for (Map<String, String> r : table(table)) {
            if (value != null && value.equals(r.get(col))) {
                return r;
            }
        }
        return null;
    }

    /** Highest id given out per table and column, so that the id of a deleted row is not given again. */
    private final Map<String, Integer> issued = new TreeMap<>();

    /** Next free integer id of a column. */
    synchronized int nextId(String table, String col) {
        int max = issued.getOrDefault(table + "." + col, 0);
        for (Map<String, String> r : table(table)) {
            max = Math.max(max, num(r.get(col), 0));
        }
        issued.put(table + "." + col, max + 1);
        return max + 1;
    }

    static int num(String s, int def) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static double dbl(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String get(Map<String, String> row, String col) {
        String v = row.get(col);
        return v == null ? "" : v;
    }

    static Comparator<Map<String, String>> byNum(String col) {
        return Comparator.comparingDouble(r -> dbl(r.get(col), 0));
    }

    static Comparator<Map<String, String>> byText(String col) {
        return Comparator.comparing(r -> get(r, col));
    }

    /** One page (1-based; 0 counts as 1) of a list. */
    static <T> List<T> page(List<T> all, int pageNo, int size) {
        if (size <= 0) {
            return all;
        }
        int from = (Math.max(pageNo, 1) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }
}
