/*
 * Replacement server (stand-in for the app's backend, which can't be had): the files it serves by
 * GET or POST, with Range, as HttpTransByBreakPoint asks. Update zips (apk, law SQL), news JSON,
 * detail and article pages, and images are made from the tables; other paths come from server-data/files/.
 */
package cn.com.pelrara.replacementserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static cn.com.pelrara.replacementserver.Data.get;

class ServedFiles {

    private final ReplacementServer server;
    private final Data d;

    ServedFiles(ReplacementServer server) {
        this.server = server;
        this.d = server.data;
    }

    void serve(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        byte[] body;
        synchronized (server.functions) {
            body = content(path, q);
        }
        if (body == null) {
            ReplacementServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".json") || path.endsWith(".jsp") ? "application/json;charset=UTF-8"
                : path.endsWith(".html") ? "text/html;charset=UTF-8" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Data.num(range.substring(6).split("-")[0], 0);
            if (from > 0 && from < body.length) {
                byte[] part = new byte[body.length - from];
                System.arraycopy(body, from, part, 0, part.length);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                ReplacementServer.send(ex, 206, type, part);
                return;
            }
        }
        ReplacementServer.send(ex, 200, type, body);
    }

    private byte[] content(String path, Map<String, String> q) throws Exception {
        if (path.endsWith("/index.json")) {
            // news channels, e.g. /pub/cdapp/qtzdlm/cgwtpxw/index.json
            String[] parts = path.split("/");
            return newsChannel(parts[parts.length - 2]);
        }
        if (path.endsWith("/news-list.jsp")) {
            return newsList(q.getOrDefault("classId", ""));
        }
        if (path.endsWith("/news-detail.jsp")) {
            Map<String, String> n = d.first("news", "ID", q.getOrDefault("id", ""));
            return n == null ? null : utf8("{\"dataDetail\":{\"content\":" + json(get(n, "CONTENT")) + "}}");
        }
        if (path.startsWith("/news/") && path.endsWith(".html")) {
            Map<String, String> n = d.first("news", "ID", path.substring(6, path.length() - 5));
            return n == null ? null : utf8("<html><head><meta charset=\"UTF-8\"><title>" + ReplacementServer.esc(get(n, "TITLE"))
                    + "</title></head><body><h3>" + ReplacementServer.esc(get(n, "TITLE")) + "</h3><div>" + ReplacementServer.esc(get(n, "DATE"))
                    + "</div>" + get(n, "CONTENT") + "</body></html>");
        }
        if (path.endsWith("/telematics/v3/weather")) {
            return weather(q.getOrDefault("location", ""));
        }
        if (path.startsWith("/wap/weather/") && path.endsWith(".shtml")) {
            String code = path.substring(13, path.length() - 6);
            return page("天气预报", "weather", "_code", code, "date", "weather", "temperature", "wind");
        }
        if (path.startsWith("/pm/") && path.endsWith(".html")) {
            String city = path.substring(4, path.length() - 5);
            return page("空气质量", "air", "_city", city, "station", "aqi", "pm25", "level");
        }
        if (path.endsWith("/public/getParks")) {
            return parks(q);
        }
        if (path.startsWith("/uploadfiles/") || path.endsWith("/publicinspectcd.png")) {
            return png(path);
        }
        for (Map<String, String> u : d.table("updates")) {
            if (!get(u, "FP").isEmpty() && path.equals("/" + get(u, "FP"))) {
                return updateFile(u);
            }
        }
        return staticFile(path);
    }

    /** {"response":{"page_info":{"page_count":"1"},"datas":[{channelId,title,images,url,date}]}} */
    private byte[] newsChannel(String channel) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> n : news("_channel", channel)) {
            String img = get(n, "IMG");
            sb.append(sb.length() > 0 ? "," : "").append("{\"channelId\":").append(json(get(n, "ID")))
                    .append(",\"title\":").append(json(get(n, "TITLE")))
                    .append(",\"images\":[").append(img.isEmpty() ? "" : json(server.baseUrl() + "/uploadfiles/" + img)).append("]")
                    .append(",\"url\":").append(json(server.baseUrl() + "/news/" + get(n, "ID") + ".html"))
                    .append(",\"date\":").append(json(get(n, "DATE"))).append("}");
        }
        return utf8("{\"response\":{\"page_info\":{\"page_count\":\"1\"},\"datas\":[" + sb + "]}}");
    }

    /** {"dataList":[{id,title,picpath,createtime}]} */
    private byte[] newsList(String classId) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> n : news("_class", classId)) {
            String img = get(n, "IMG");
            sb.append(sb.length() > 0 ? "," : "").append("{\"id\":").append(json(get(n, "ID")))
                    .append(",\"title\":").append(json(get(n, "TITLE")))
                    .append(",\"picpath\":").append(json(img.isEmpty() ? "" : server.baseUrl() + "/uploadfiles/" + img))
                    .append(",\"createtime\":").append(json(get(n, "DATE"))).append("}");
        }
        return utf8("{\"dataList\":[" + sb + "]}");
    }

    /** Forecast days (date..temperature) and tips (title..des) of a location, as WeatherSAXHandler reads them. */
    private byte[] weather(String location) {
        List<Map<String, String>> rows = d.select("weather", w -> get(w, "_location").equals(location));
        if (rows.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><weatherResponse><city>" + ReplacementServer.esc(location) + "</city>");
        for (Map<String, String> w : rows) {
            boolean tip = !get(w, "title").isEmpty();
            sb.append(tip ? "<tip>" : "<day>");
            for (String k : tip ? new String[] { "title", "zs", "tipt", "des" }
                    : new String[] { "date", "dayPictureUrl", "nightPictureUrl", "weather", "wind", "temperature" }) {
                String v = k.endsWith("PictureUrl") ? server.baseUrl() + "/uploadfiles/" + get(w, k) : get(w, k);
                sb.append('<').append(k).append('>').append(ReplacementServer.esc(v)).append("</").append(k).append('>');
            }
            sb.append(tip ? "</tip>" : "</day>");
        }
        return utf8(sb.append("</weatherResponse>").toString());
    }

    /** An HTML page (with the top and footer blocks the app hides) listing the rows of a table for one key. */
    private byte[] page(String title, String table, String col, String key, String... cols) {
        List<Map<String, String>> rows = d.select(table, w -> get(w, col).equals(key) && !get(w, cols[0]).isEmpty());
        if (rows.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>"
                + "<div class=\"top \">" + title + "</div><table>");
        for (Map<String, String> w : rows) {
            sb.append("<tr>");
            for (String c : cols) {
                sb.append("<td>").append(ReplacementServer.esc(get(w, c))).append("</td>");
            }
            sb.append("</tr>");
        }
        return utf8(sb.append("</table><div class=\"footer\">").append(server.baseUrl()).append("</div></body></html>").toString());
    }

    /** {"data":{"list":[park..]}}: the parks inside minX..maxX (coordinateX) and minY..maxY (coordinateY). */
    private byte[] parks(Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> p : d.table("parks")) {
            double x = Data.dbl(get(p, "coordinateX"), 0), y = Data.dbl(get(p, "coordinateY"), 0);
            if (x < Data.dbl(q.get("minX"), -999) || x > Data.dbl(q.get("maxX"), 999)
                    || y < Data.dbl(q.get("minY"), -999) || y > Data.dbl(q.get("maxY"), 999)) {
                continue;
            }
            sb.append(sb.length() > 0 ? ",{" : "{");
            int n = 0;
            for (Map.Entry<String, String> e : p.entrySet()) {
                sb.append(n++ > 0 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            sb.append('}');
        }
        return utf8("{\"data\":{\"list\":[" + sb + "]}}");
    }

    private List<Map<String, String>> news(String col, String value) {
        List<Map<String, String>> rs = d.select("news", n -> get(n, col).equals(value));
        rs.sort(Data.byText("DATE").reversed());
        return rs;
    }

    /** A zip: the apk item holds PublicInspect.apk; a "sql" item holds <FV>_<name>.sql made from the law tables. */
    byte[] updateFile(Map<String, String> u) throws IOException {
        String name = new File(get(u, "FP")).getName();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            boolean apk = get(u, "FN").equalsIgnoreCase("apk");
            ZipEntry e = new ZipEntry(apk ? "PublicInspect.apk" : get(u, "FV") + "_" + name.replace(".zip", ".sql"));
            e.setTime(946684800000L); // fixed, so the bytes stay the same between resumed requests
            zip.putNextEntry(e);
            zip.write(utf8(apk ? "replacement server: application package, version " + get(u, "FV") : lawSql()));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Statements for the app's LawDicType/LawDicItem tables (split on ';' by the app; text escapes use its *#pelrara_N#* tokens). */
    private String lawSql() {
        StringBuilder sb = new StringBuilder("delete from LawDicType;\ndelete from LawDicItem;\n");
        for (Map<String, String> t : d.table("lawtypes")) {
            sb.append("insert into LawDicType(LawTypeID, LawTypeCode, LawTypeName, SeniorID, LawLevelID) values (")
                    .append(sql(t, "ID")).append(", ").append(sql(t, "LC")).append(", ").append(sql(t, "LN")).append(", ")
                    .append(sql(t, "SID")).append(", ").append(sql(t, "LID")).append(");\n");
        }
        for (Map<String, String> i : d.table("lawitems")) {
            sb.append("insert into LawDicItem(LawItemID, LawTypeID, ArticleCode, ArticleContent, ClauseCode, ClauseContent,"
                    + " ItemCode, ItemContent, LawLevelID) values (");
            String[] cols = { "ID", "TID", "ACD", "ACT", "CCD", "CCT", "IC", "ICT", "LID" };
            for (int k = 0; k < cols.length; k++) {
                sb.append(k > 0 ? ", " : "").append(sql(i, cols[k]));
            }
            sb.append(");\n");
        }
        return sb.toString();
    }

    private static String sql(Map<String, String> row, String col) {
        String v = get(row, col).replace("'", "''").replace(";", "*#pelrara_6#*").replace(",", "*#pelrara_7#*")
                .replace("(", "*#pelrara_8#*").replace(")", "*#pelrara_9#*");
        return "'" + v + "'";
    }

    /** A plain picture: a 21 x 21 grid of cells set from the bytes of the path (no fonts needed). */
    byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(168, 168, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 168, 168);
        g.setColor(new Color(path.hashCode() & 0x7F7F7F));
        byte[] bits = utf8(path);
        for (int i = 0; i < 21 * 21; i++) {
            if (((bits[i / 8 % bits.length] >> (i % 8)) & 1) == 1) {
                g.fillRect(i % 21 * 8, i / 21 * 8, 8, 8);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private byte[] staticFile(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        File f = new File(server.dataDir, "files" + path);
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        try (InputStream in = ServedFiles.class.getClassLoader().getResourceAsStream("server-data/files" + path)) {
            return in == null ? null : ReplacementServer.readAll(in);
        }
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
