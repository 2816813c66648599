/*
 * Replacement server (stand-in for the app's backend, which can't be had): the files it serves by
 * GET or POST, with Range, as HttpTransByBreakPoint asks. Update zips (apk, law SQL), news JSON and
 * detail, and images are made from the tables; other paths come from server-data/files/.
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
        byte[] body = content(path, q);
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
                    .append(",\"url\":").append(json(server.baseUrl() + "/data/json/news-detail.jsp?id=" + get(n, "ID")))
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
            if (get(u, "FN").equalsIgnoreCase("apk")) {
                zip.putNextEntry(new ZipEntry("PublicInspect.apk"));
                zip.write(utf8("replacement server: application package, version " + get(u, "FV")));
            } else {
                zip.putNextEntry(new ZipEntry(get(u, "FV") + "_" + name.replace(".zip", ".sql")));
                zip.write(utf8(lawSql()));
            }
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

    /** A plain image: the QR picture names the apk address, news pictures their own name. */
    private byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() | 0xFF404040));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.BLACK);
        g.drawString(path.substring(path.lastIndexOf('/') + 1), 10, 80);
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
