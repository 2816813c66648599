/*
 * Replacement server: a stand-in for the app's backend, which can't be had. Plain Java on
 * com.sun.net.httpserver, written from the app's callers. It serves
 *   POST <base>/services/Inspector            the SOAP call process(request), DES(1) both ways;
 *   POST <base>/home/MIServlet/process.htm    uploadMedia, downloadMedia, uploadHeadImage;
 *   POST <base>/statuses/upload.xml           the Sohu weibo post (multipart, basic auth);
 *   GET/POST other paths                      update files (with Range), news JSON, help page, images.
 * Answers are computed by Functions from the tables in Data (data files plus what the app sent).
 * Run: java -cp <classes + commons-codec> cn.com.pelrara.replacementserver.ReplacementServer --port N [--data DIR]
 * In tests: ReplacementServer s = ReplacementServer.start(); s.baseUrl(); s.stop();
 */
package cn.com.pelrara.replacementserver;

import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.constance.SpecialChar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    static final String PROLOG = "<?xml version='1.0' encoding='UTF-8'?>";
    private static final Pattern SOAP_REQUEST = Pattern.compile("<(?:\\w+:)?request\\b[^>]*>([^<]*)</(?:\\w+:)?request>");
    private static final Pattern PARAM = Pattern.compile("<(\\w+)\\s*/>|<(\\w+)(?:\\s[^>]*)?>(.*?)</\\2\\s*>", Pattern.DOTALL);

    private final HttpServer http;
    private final String baseUrl;
    final Data data;
    final Functions functions;
    final ServedFiles files;
    /** Uploaded media, by the relative path that MEDIASTR and downloadMedia use. */
    final File mediaDir;
    final File dataDir;

    /** A request of the SOAP call: function name and params (unescaped). */
    static class Req {
        String fn = "";
        final Map<String, String> p = new LinkedHashMap<>();

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            return Data.num(p(k), def);
        }
    }

    /** A reply: errorCode, errorDesc and the resultStr text (rows XML or a plain value). */
    static class Reply {
        final int code;
        final String desc, result;

        Reply(int code, String desc, String result) {
            this.code = code;
            this.desc = desc == null ? "" : desc;
            this.result = result == null ? "" : result;
        }
    }

    private ReplacementServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        data = new Data(dataDir);
        mediaDir = Files.createTempDirectory("replacementserver-media").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        functions = new Functions(this);
        files = new ServedFiles(this);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts on 127.0.0.1 with a free port, data from server-data (see dataDir()). */
    public static ReplacementServer start() throws Exception {
        return new ReplacementServer(0, dataDir(null));
    }

    public static ReplacementServer start(int port, File dataDir) throws Exception {
        return new ReplacementServer(port, dataDir);
    }

    /** e.g. http://127.0.0.1:40123; the app's server settings point here. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The rows of a table (data files and what the app sent); tests may read or change them. */
    public List<Map<String, String>> table(String name) {
        return data.table(name);
    }

    public void stop() {
        http.stop(0);
    }

    /** --data DIR, else stubs/server-data under the working folder (the class path's server-data/ as last resort). */
    static File dataDir(String arg) {
        return new File(arg != null ? arg : "stubs/server-data");
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        String dir = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--data")) {
                dir = args[++i];
            }
        }
        ReplacementServer s = start(port, dataDir(dir));
        System.out.println("replacement server at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/services/Inspector")) {
                send(ex, 200, "text/xml;charset=UTF-8", soap(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("/home/MIServlet/process.htm")) {
                send(ex, 200, "application/octet-stream", functions.servlet(query(ex.getRequestURI().getRawQuery()), body));
            } else if (path.endsWith("/statuses/upload.xml")) {
                byte[] out = functions.sohuUpload(ex.getRequestHeaders().getFirst("Authorization"),
                        ex.getRequestHeaders().getFirst("Content-Type"), body);
                send(ex, out == null ? 401 : 200, "text/xml;charset=UTF-8", out == null ? new byte[0] : out);
            } else {
                files.serve(ex, path, query(ex.getRequestURI().getRawQuery()));
            }
        } catch (Exception e) {
            if (ex.getResponseCode() < 0) { // else the client went away while the answer was written
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** Reads the envelope, decrypts and parses the request, answers a SOAP envelope with <return>. */
    private byte[] soap(String envelope) throws Exception {
        Matcher m = SOAP_REQUEST.matcher(envelope);
        Reply reply;
        if (!m.find()) {
            reply = new Reply(-1, "请求格式错误", "");
        } else {
            String xml;
            try {
                xml = new DES(1).decrypt(unescape(m.group(1)));
            } catch (Exception e) {
                xml = null;
            }
            reply = xml == null ? new Reply(-1, "解密请求失败", "") : functions.call(parse(xml));
        }
        String ret = new DES(1).encrypt(commonResult(reply));
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns1:processResponse xmlns:ns1=\"http://inspect.mi.pelrara.com.cn/\"><return>" + esc(ret)
                + "</return></ns1:processResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    static String commonResult(Reply r) {
        return PROLOG + "<commonResult><errorCode>" + r.code + "</errorCode><errorDesc>" + esc(r.desc)
                + "</errorDesc><resultStr>" + esc(r.result) + "</resultStr></commonResult>";
    }

    /** The request XML; tolerant of unescaped user text, so read with patterns, not a parser. */
    static Req parse(String xml) {
        Req r = new Req();
        r.fn = attr(xml, "function");
        int a = xml.indexOf("<params>"), b = xml.lastIndexOf("</params>");
        if (a >= 0 && b > a) {
            Matcher m = PARAM.matcher(xml.substring(a + 8, b));
            while (m.find()) {
                if (m.group(1) != null) {
                    r.p.put(m.group(1), "");
                } else {
                    r.p.put(m.group(2), text(m.group(3)));
                }
            }
        }
        return r;
    }

    private static String attr(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "\\s+name=['\"]([^'\"]*)['\"]").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** Query pairs; "params" (DES-encrypted, as HttpClient sends it) is opened into its own pairs. */
    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            if (k.equals("params")) {
                q.putAll(query(new DES(1).decrypt(v)));
            } else {
                q.put(k, v);
            }
        }
        return q;
    }

    /** Element text: entities and the app's *#pelrara_N#* tokens back to characters, CDATA opened. */
    static String text(String s) {
        if (s.startsWith("<![CDATA[") && s.endsWith("]]>")) {
            return s.substring(9, s.length() - 3);
        }
        for (SpecialChar c : SpecialChar.values()) {
            s = s.replace(c.toString(), String.valueOf(c.getChar()));
        }
        return unescape(s);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
