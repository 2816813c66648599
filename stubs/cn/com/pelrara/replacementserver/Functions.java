/*
 * Replacement server (stand-in for the app's backend, which can't be had): the functions of the
 * SOAP call process(request), of the MIServlet and of the Sohu weibo upload, each computed from the
 * tables in Data. Element names follow the app's SAX handlers and DAOs.
 */
package cn.com.pelrara.replacementserver;

import cn.com.pelrara.replacementserver.ReplacementServer.Reply;
import cn.com.pelrara.replacementserver.ReplacementServer.Req;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cn.com.pelrara.replacementserver.Data.get;
import static cn.com.pelrara.replacementserver.Data.num;

class Functions {

    private final ReplacementServer server;
    private final Data d;
    private final Map<String, Function<Req, Reply>> table = new HashMap<>();

    Functions(ReplacementServer server) {
        this.server = server;
        this.d = server.data;
        table.put("loginPelrara", this::loginPelrara);
        table.put("getCityInfo", this::getCityInfo);
        table.put("getCityContentConfig", this::getCityContentConfig);
        table.put("getCityStrConfig", this::getCityStrConfig);
        table.put("publicLogin", this::publicLogin);
        table.put("getReportNum", this::getReportNum);
        table.put("delReport", this::delReport);
        table.put("updatHumanPassword", this::updatHumanPassword);
        table.put("publicReport", this::publicReport);
        table.put("getPublicReportList", this::getPublicReportList);
        table.put("publicEvaluate", this::publicEvaluate);
        table.put("statPublicMsg", this::statPublicMsg);
        table.put("statPublicEvaluateMsg", this::statPublicEvaluateMsg);
        table.put("getPublicTask", this::getPublicTask);
        table.put("checkReport", this::checkReport);
        table.put("getConductProcessList", r -> idPage(r, "conduct", "ID", "CNAME", null, "ID", "CNAME"));
        table.put("getConductProcessDetail", r -> byId(r, "conduct"));
        table.put("getPublicAdverts", this::getPublicAdverts);
        table.put("publicAdvertReport", this::publicAdvertReport);
        table.put("execSQL", this::execSQL);
        table.put("searchPublicPOI", this::searchPublicPOI);
        table.put("getPublicPOINum", this::getPublicPOINum);
        table.put("getPublicPOIList", this::getPublicPOIList);
        table.put("getWorkGuideTypeList", r -> typeList(r, "worktypes"));
        table.put("getWorkProcessList", r -> idPage(r, "workprocess", "ID", "WN", "SID"));
        table.put("getWorkProcessDetail", r -> byId(r, "workprocess"));
        table.put("getServerTypeList", r -> typeList(r, "servertypes"));
        table.put("getServerList", r -> idPage(r, "servers", "ID", "SSN", "SID"));
        table.put("getUnitTelList", r -> idPage(r, "unittel", "ID", "UN", null));
        table.put("getPublicOfficialDataList", this::getPublicOfficialDataList);
        table.put("getPublicUser", this::getPublicUser);
        table.put("publicNewUser", this::publicNewUser);
        table.put("getPublicUserMark", this::getPublicUserMark);
        table.put("getPublicMarkConvert", this::getPublicMarkConvert);
        table.put("markConvert", this::markConvert);
        table.put("getLawDicTypeList", this::getLawDicTypeList);
        table.put("getLawDicItemList", this::getLawDicItemList);
        table.put("getUpdateItems", this::getUpdateItems);
        table.put("getUpdateItemsPelrara", this::getUpdateItems);
        table.put("getPublicSurveyList", this::getPublicSurveyList);
        table.put("getPublicSurveyInfo", this::getPublicSurveyInfo);
        table.put("surveyReport", this::surveyReport);
        table.put("reportMonitorStatData", r -> store("monitorstats", r));
    }

    synchronized Reply call(Req r) {
        Function<Req, Reply> f = table.get(r.fn);
        return f == null ? new Reply(-1, "未知的功能:" + r.fn, "") : f.apply(r);
    }

    // ---- helpers ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static Reply ok(String desc, String result) {
        return new Reply(0, desc, result);
    }

    static Reply fail(int code, String desc) {
        return new Reply(code, desc, "");
    }

    /** Rows as sent: <rows><row id="n"><COL>v</COL>..</row></rows>; "_" columns stay here; cols limit them. */
    static String rows(List<Map<String, String>> rows, String... cols) {
        StringBuilder sb = new StringBuilder("<rows>");
        int n = 0;
        for (Map<String, String> r : rows) {
            sb.append("<row id=\"").append(++n).append("\">");
            for (String k : cols.length > 0 ? Arrays.asList(cols) : r.keySet()) {
                if (!k.startsWith("_")) {
                    sb.append('<').append(k).append('>').append(ReplacementServer.esc(get(r, k))).append("</").append(k).append('>');
                }
            }
            sb.append("</row>");
        }
        return sb.append("</rows>").toString();
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A phone as the app sends it ("phone" or "phone_certificateNo"). */
    static String phone(String s) {
        int i = s.indexOf('_');
        return i < 0 ? s : s.substring(0, i);
    }

    String setting(String key) {
        Map<String, String> r = d.first("settings", "K", key);
        return r == null ? "" : get(r, "V");
    }

    Map<String, String> city(String code) {
        return d.first("cities", "CC", code);
    }

    private boolean forCity(Map<String, String> r, String city) {
        String c = get(r, "_city");
        return c.isEmpty() || c.equals("*") || Arrays.asList(c.split(",")).contains(city);
    }

    private Reply store(String table, Req r) {
        Map<String, String> row = new LinkedHashMap<>(r.p);
        row.put("_time", now());
        d.table(table).add(row);
        return ok("", "");
    }

    // ---- start-up ----

    /** Device check-in: update items, city list and system config, each sent when the client's version differs. */
    private Reply loginPelrara(Req r) {
        store("logins", r);
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> u : d.table("updates")) {
            String name = get(u, "FN");
            if (name.equalsIgnoreCase("apk")) {
                out.add(sized(u));
            } else if (name.equalsIgnoreCase("CityList") && !get(u, "FV").equals(r.p("cityListVer"))) {
                out.add(u);
                out.addAll(d.table("cities"));
            } else if (name.equalsIgnoreCase("SysCfg") && !get(u, "FV").equals(r.p("configVer"))) {
                out.add(u);
                out.addAll(d.table("sysconfig"));
            }
        }
        return ok("", rows(out));
    }

    /** City server address and the city's navigation and function rows (only when funcVer is old). */
    private Reply getCityInfo(Req r) {
        String code = r.p("city");
        Map<String, String> c = city(code);
        if (c == null) {
            return fail(-1, "不支持的城市:" + code);
        }
        String ver = get(c, "_funcVer");
        List<Map<String, String>> out = new ArrayList<>();
        out.add(row("CS", server.baseUrl(), "FV", ver));
        if (!ver.equals(r.p("funcVer"))) {
            for (Map<String, String> n : d.table("nav")) {
                if (forCity(n, code)) {
                    out.add(n);
                }
            }
            // the app needs a nav's functions together
            List<Map<String, String>> fs = d.select("funcs", f -> forCity(f, code));
            fs.sort(Data.byNum("NI2").thenComparing(Data.byNum("FP")));
            out.addAll(fs);
        }
        return ok("", rows(out));
    }

    /** Content rows of each nav whose version the client doesn't have; errorDesc "nav,ver;..". */
    private Reply getCityContentConfig(Req r) {
        String code = r.p("CityCode");
        Map<String, String> c = city(code);
        if (c == null) {
            return fail(-1, "不支持的城市:" + code);
        }
        String[] navs = r.p("NavName").split(",");
        String[] vers = r.p("NavContentVer").split(",", -1);
        String ver = get(c, "_contentVer");
        StringBuilder desc = new StringBuilder();
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < navs.length; i++) {
            String nav = navs[i].trim();
            if (i < vers.length && vers[i].trim().equals(ver)) {
                continue;
            }
            List<Map<String, String>> rs = d.select("content", x -> forCity(x, code) && get(x, "NID").equals(nav));
            if (!rs.isEmpty()) {
                out.addAll(rs);
                desc.append(desc.length() > 0 ? ";" : "").append(nav).append(',').append(ver);
            }
        }
        return ok(desc.toString(), out.isEmpty() ? "" : rows(out, "CID", "NID", "FID", "DN", "CN", "CT", "LN", "CV"));
    }

    /** The city's strings as <row><K/><V/></row>; errorDesc = version, empty when the client is current. */
    private Reply getCityStrConfig(Req r) {
        String code = r.p("CityCode");
        Map<String, String> c = city(code);
        if (c == null) {
            return fail(-1, "不支持的城市:" + code);
        }
        String ver = get(c, "_strVer");
        if (ver.equals(r.p("StrVer"))) {
            return ok("", "");
        }
        return ok(ver, rows(d.select("strings", x -> forCity(x, code)), "K", "V"));
    }

    /** City login: official phone (GI 1) and weibo (GI 2) lists, sent when the client's version is old. */
    private Reply publicLogin(Req r) {
        store("logins", r);
        Map<String, String> u = d.first("users", "CP", r.p("cellPhone"));
        if (u != null) {
            u.put("LLT", now());
        }
        String ver = setting("officialDataVer");
        if (ver.equals(r.p("clientVer"))) {
            return ok(ver, "");
        }
        List<Map<String, String>> out = d.select("official", x -> get(x, "GI").equals("1") || get(x, "GI").equals("2"));
        out.sort(Data.byNum("GI").thenComparing(Data.byNum("ID")));
        return ok(ver, rows(out, "GI", "DN", "DV"));
    }

    private List<Map<String, String>> reportsOf(String phone) {
        return d.select("reports", x -> phone.isEmpty() || get(x, "CP").equals(phone));
    }

    private static boolean replied(Map<String, String> x) {
        return get(x, "SID").equals("3");
    }

    /** Totals of reports (N0, N0D replied) and per type (N1..N3, N1D..N3D), of one phone or of all. */
    private Reply getReportNum(Req r) {
        List<Map<String, String>> rs = reportsOf(phone(r.p("cellPhone")));
        int[] n = new int[4], nd = new int[4];
        for (Map<String, String> x : rs) {
            int t = num(get(x, "TID"), 0);
            boolean rep = replied(x);
            n[0]++;
            nd[0] += rep ? 1 : 0;
            if (t >= 1 && t <= 3) {
                n[t]++;
                nd[t] += rep ? 1 : 0;
            }
        }
        return ok("", rows(List.of(row("N0", "" + n[0], "N0D", "" + nd[0], "N1", "" + n[1], "N2", "" + n[2], "N3", "" + n[3],
                "N1D", "" + nd[1], "N2D", "" + nd[2], "N3D", "" + nd[3]))));
    }

    private Reply delReport(Req r) {
        // a case, else an advert of that id (AdvertDAO sends the same call)
        boolean removed = d.table("reports").removeIf(x -> get(x, "RID").equals(r.p("reportID")))
                || d.table("adverts").removeIf(x -> get(x, "NID").equals(r.p("reportID")));
        return removed ? ok("", "") : fail(-1, "案件不存在");
    }

    /** 0 changed, 1 wrong old password, -1 no such user. */
    private Reply updatHumanPassword(Req r) {
        Map<String, String> u = d.first("users", "UD", r.p("userID"));
        if (u == null) {
            u = d.first("users", "CP", r.p("userID"));
        }
        if (u == null) {
            return fail(-1, "用户不存在");
        }
        if (!get(u, "PWD").equals(r.p("userPasswordOld"))) {
            return fail(1, "原密码错误");
        }
        u.put("PWD", r.p("userPasswordNew"));
        return ok("", "");
    }

    // ---- reports and cases ----

    /** A new case (state 1 待处理); a repeated uniqueID gives the case already stored. */
    private Reply publicReport(Req r) {
        String uid = r.p("uniqueID");
        Map<String, String> old = uid.isEmpty() || uid.equals("null") ? null : d.first("reports", "_uniqueID", uid);
        if (old != null) {
            return ok("", get(old, "RID"));
        }
        if (r.p("content").isEmpty() && r.i("mediaNum", 0) == 0) {
            return fail(1000, "上报内容不能为空");
        }
        String rid = "" + d.nextId("reports", "RID");
        String cp = phone(r.p("cellPhone"));
        d.table("reports").add(row("RID", rid, "C", r.p("content"), "TID", r.p("typeID"), "PN", r.p("personName"),
                "CP", cp, "LON", e6(r.p("lontitude")), "LAT", e6(r.p("latitude")), "SID", "1", "RT", now(),
                "IFB", r.p("isFeedBack"), "LUT", now(), "FBC", "", "MEDIASTR", "", "REO", "", "RET", "", "AM", "0", "HE", "0",
                "_uniqueID", uid, "_address", r.p("address"), "_city", r.p("cityNo"), "_eventTypeID", r.p("eventTypeID"),
                "_mainTypeID", r.p("mainTypeID"), "_subTypeID", r.p("subTypeID")));
        addMark(cp, num(setting("reportMark"), 0), "上报案件");
        return ok("", rid);
    }

    /** A coordinate the app prints as a double (e.g. "3.0657E7") as a whole E6 number. */
    private static String e6(String v) {
        double x = Data.dbl(v, Double.NaN);
        return Double.isNaN(x) ? v : "" + Math.round(x);
    }

    /** With a phone: that phone's cases; without: replied cases; typeID 0 = all types. errorDesc = total. */
    private Reply getPublicReportList(Req r) {
        String cp = phone(r.p("cellPhone"));
        int type = r.i("typeID", 0);
        List<Map<String, String>> rs = d.select("reports", x -> (cp.isEmpty() ? replied(x) : get(x, "CP").equals(cp))
                && (type == 0 || num(get(x, "TID"), 0) == type));
        rs.sort(Data.byText("RT").reversed());
        return ok("" + rs.size(), rows(Data.page(rs, r.i("pageNo", 1), r.i("pageRecCount", 10)),
                "RID", "C", "TID", "PN", "CP", "LON", "LAT", "SID", "RT", "IFB", "LUT", "FBC", "MEDIASTR", "REO", "RET", "AM", "HE"));
    }

    private Reply publicEvaluate(Req r) {
        Map<String, String> x = d.first("reports", "RID", r.p("reportID"));
        if (x == null) {
            return fail(-1, "案件不存在");
        }
        if (get(x, "HE").equals("1")) {
            return fail(-3, "已评价");
        }
        x.put("HE", "1");
        d.table("evaluations").add(row("RID", r.p("reportID"), "C", r.p("evaluteContent"),
                "D", "" + r.i("satisfactionDegree", 2), "_time", now()));
        return ok("", "");
    }

    private static int month(String time) {
        return time.length() >= 7 ? num(time.substring(5, 7), 0) : 0;
    }

    private static boolean thisYear(String time) {
        return time.startsWith("" + Calendar.getInstance().get(Calendar.YEAR));
    }

    /** Per month of this year: reports and replies of typeID (0 = all), in all and of the phone in statType. */
    private Reply statPublicMsg(Req r) {
        int type = r.i("typeID", 0);
        String cp = r.p("statType");
        List<Map<String, String>> out = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            int rep = 0, reply = 0, prep = 0, preply = 0;
            for (Map<String, String> x : d.table("reports")) {
                if ((type == 0 || num(get(x, "TID"), 0) == type) && thisYear(get(x, "RT")) && month(get(x, "RT")) == m) {
                    boolean mine = get(x, "CP").equals(cp);
                    rep++;
                    prep += mine ? 1 : 0;
                    if (replied(x)) {
                        reply++;
                        preply += mine ? 1 : 0;
                    }
                }
            }
            out.add(row("typeid", "" + type, "month", "" + m, "reportNum", "" + rep, "replyNum", "" + reply,
                    "personalReportNum", "" + prep, "personalReplyNum", "" + preply));
        }
        return ok("", rows(out));
    }

    /** Per month of this year: evaluations by degree (3 very good, 2 good, 1 not good). */
    private Reply statPublicEvaluateMsg(Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            int[] n = new int[4];
            for (Map<String, String> e : d.table("evaluations")) {
                if (thisYear(get(e, "_time")) && month(get(e, "_time")) == m) {
                    n[Math.max(1, Math.min(3, num(get(e, "D"), 2)))]++;
                }
            }
            out.add(row("typeid", r.p("typeID"), "month", "" + m, "VeryGoodNum", "" + n[3], "GoodNum", "" + n[2], "NotGoodNum", "" + n[1]));
        }
        return ok("", rows(out));
    }

    /** Patrol tasks given to the supervisor's certificate number (or to everyone). */
    private Reply getPublicTask(Req r) {
        String card = r.p("cardID");
        List<Map<String, String>> rs = d.select("tasks", x -> get(x, "_card").equals(card) || get(x, "_card").equals("*"));
        return ok("" + rs.size(), rows(rs));
    }

    /** A check of a task: recorded; the task becomes 3 (handled) or 2 (not yet). */
    private Reply checkReport(Req r) {
        Map<String, String> t = d.first("tasks", "PATROLTASKID", r.p("patrolTaskID"));
        if (t == null) {
            t = d.first("tasks", "TASKNUM", r.p("taskNum"));
        }
        if (t == null) {
            return fail(-1, "任务不存在");
        }
        t.put("SID", r.p("isOK").equals("1") ? "3" : "2");
        t.put("REO", r.p("extendIn"));
        t.put("RET", now() + ":00");
        t.put("LUT", now());
        return store("checks", r);
    }

    private Reply getPublicAdverts(Req r) {
        String city = r.p("cityNo");
        List<Map<String, String>> rs = d.select("adverts", x -> forCity(x, city));
        rs.sort(Data.byText("CT").reversed());
        // the app reads PIC and MEDIASTR alike as image lists; MEDIASTR holds every image, PIC among them
        return ok("" + rs.size(), rows(Data.page(rs, r.i("pageNo", 1), r.i("pageCount", 30)), "NID", "T", "C", "CT", "MEDIASTR"));
    }

    private Reply publicAdvertReport(Req r) {
        if (r.p("title").isEmpty()) {
            return fail(-1, "标题不能为空");
        }
        String id = "" + d.nextId("adverts", "NID");
        d.table("adverts").add(row("NID", id, "T", r.p("title"), "C", r.p("content"), "PIC", "", "CT", now(), "MEDIASTR", "",
                "_city", r.p("cityNo"), "_phone", r.p("cellPhone"), "_name", r.p("personName")));
        return ok("", id);
    }

    private static final Pattern SELECT = Pattern.compile(
            "\\s*select\\s+(.+?)\\s+from\\s+(?:\\w+\\.)?(\\w+)(?:\\s+where\\s+(.+?))?(?:\\s+order\\s+by\\s+(\\w+)(\\s+desc|\\s+asc)?)?\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern COND = Pattern.compile("(\\w+)\\s*=\\s*'?([^'\\s]*)'?", Pattern.CASE_INSENSITIVE);

    /** The SQL shapes the app sends: select cols|* from [schema.]table [where a=v [and ..]] [order by c [desc]]. */
    private Reply execSQL(Req r) {
        Matcher m = SELECT.matcher(r.p("sSQL"));
        if (!m.matches()) {
            return fail(-1, "不支持的SQL");
        }
        List<Map<String, String>> src = d.table(m.group(2));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> x : src) {
            boolean ok = true;
            if (m.group(3) != null) {
                for (String c : m.group(3).split("(?i)\\s+and\\s+")) {
                    Matcher cm = COND.matcher(c.trim());
                    ok &= cm.matches() && col(x, cm.group(1)).equals(cm.group(2));
                }
            }
            if (ok) {
                Map<String, String> o = new LinkedHashMap<>();
                for (String k : m.group(1).trim().equals("*") ? new ArrayList<>(x.keySet()) : Arrays.asList(m.group(1).split(","))) {
                    if (!k.trim().startsWith("_")) {
                        o.put(k.trim(), col(x, k.trim()));
                    }
                }
                out.add(o);
            }
        }
        if (m.group(4) != null) {
            String k = m.group(4);
            Comparator<Map<String, String>> c = Comparator.comparingDouble(x -> Data.dbl(col(x, k), 0));
            out.sort(m.group(5) != null && m.group(5).trim().equalsIgnoreCase("desc") ? c.reversed() : c);
        }
        return ok("" + out.size(), rows(out));
    }

    private static String col(Map<String, String> x, String name) {
        for (Map.Entry<String, String> e : x.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return "";
    }

    // ---- places ----

    /** Metres between two points given in degrees x 1E6. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double a1 = Math.toRadians(lat1 / 1e6), a2 = Math.toRadians(lat2 / 1e6);
        double dl = Math.toRadians((lon2 - lon1) / 1e6);
        double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Rows within searchR metres of (latitude, lontitude), nearest first; no fix or no radius: all. */
    private List<Map<String, String>> near(String table, Req r, List<Map<String, String>> rows) {
        double lat = Data.dbl(r.p("latitude"), -1), lon = Data.dbl(r.p("lontitude"), -1);
        double radius = Data.dbl(r.p("searchR"), 0);
        if (lat <= 0 || lon <= 0) {
            return rows;
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> x : rows) {
            if (radius <= 0 || distance(lat, lon, Data.dbl(get(x, "LAT"), 0), Data.dbl(get(x, "LON"), 0)) <= radius) {
                out.add(x);
            }
        }
        out.sort(Comparator.comparingDouble(x -> distance(lat, lon, Data.dbl(get(x, "LAT"), 0), Data.dbl(get(x, "LON"), 0))));
        return out;
    }

    private Reply searchPublicPOI(Req r) {
        Set<String> types = new LinkedHashSet<>(Arrays.asList(r.p("typeIDs").split(",")));
        types.remove("");
        List<Map<String, String>> rs = near("pois", r, d.select("pois", x -> types.isEmpty() || types.contains(get(x, "PT"))));
        int max = r.i("maxCount", 0);
        return ok("" + rs.size(), rows(max > 0 && rs.size() > max ? rs.subList(0, max) : rs,
                "PID", "PN", "PT", "LAT", "LON", "ADR", "SD", "BT", "P", "M", "LUT", "DD", "TT"));
    }

    /** N0 = all POIs in range, Nk = those of type k, for every type of the dictionary. */
    private Reply getPublicPOINum(Req r) {
        List<Map<String, String>> rs = near("pois", r, d.table("pois"));
        int maxType = 0;
        for (Map<String, String> t : d.table("tcDicPublicPOIType")) {
            maxType = Math.max(maxType, num(get(t, "typeid"), 0));
        }
        Map<String, String> out = new LinkedHashMap<>();
        out.put("N0", "" + rs.size());
        for (int k = 1; k <= Math.min(8, maxType); k++) {
            final String type = "" + k;
            out.put("N" + k, "" + rs.stream().filter(x -> get(x, "PT").equals(type)).count());
        }
        return ok("", rows(List.of(out)));
    }

    /** Service places of a sub type, nearest first, RW numbered, the 10 after RW = startID. */
    private Reply getPublicPOIList(Req r) {
        int sub = r.i("subTypeID", 0), main = r.i("mainTypeID", 0);
        String cond = r.p("condition");
        List<Map<String, String>> rs = near("servicepois", r, d.select("servicepois", x -> (sub <= 0 || num(get(x, "_sub"), 0) == sub)
                && (main <= 0 || num(get(x, "_main"), 0) == main) && get(x, "PN").contains(cond)));
        List<Map<String, String>> out = new ArrayList<>();
        int start = r.i("startID", 0);
        for (int i = start; i < rs.size() && out.size() < 10; i++) {
            Map<String, String> x = new LinkedHashMap<>(rs.get(i));
            x.put("RW", "" + (i + 1));
            out.add(x);
        }
        return ok("" + rs.size(), rows(out, "PID", "RW", "PN", "LAT", "LON", "ADR", "P"));
    }

    /** Rows with id column > startID whose name column holds condition (and of subTypeID), ascending, 10 a page. */
    private Reply idPage(Req r, String table, String idCol, String nameCol, String subCol, String... cols) {
        int start = r.i("startID", 0), sub = r.i("subTypeID", 0);
        String cond = r.p("condition");
        List<Map<String, String>> rs = d.select(table, x -> num(get(x, idCol), 0) > start && get(x, nameCol).contains(cond)
                && (subCol == null || sub <= 0 || num(get(x, subCol), 0) == sub));
        rs.sort(Data.byNum(idCol));
        return ok("" + rs.size(), rows(rs.size() > 10 ? rs.subList(0, 10) : rs, cols));
    }

    private Reply byId(Req r, String table) {
        Map<String, String> x = d.first(table, "ID", r.p("id"));
        return x == null ? fail(-1, "记录不存在") : ok("", rows(List.of(x)));
    }

    /** subTypeID 0: one row per main type (MID > startID); -1: sub types of mainTypeID (SID > startID). */
    private Reply typeList(Req r, String table) {
        int start = r.i("startID", 0), main = r.i("mainTypeID", 0), sub = r.i("subTypeID", 0);
        String cond = r.p("condition");
        List<Map<String, String>> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        List<Map<String, String>> all = new ArrayList<>(d.table(table));
        all.sort(Data.byNum("MID").thenComparing(Data.byNum("SID")));
        for (Map<String, String> x : all) {
            boolean match = get(x, "MN").contains(cond) || get(x, "SN").contains(cond);
            if (sub == -1) {
                if (num(get(x, "MID"), 0) == main && num(get(x, "SID"), 0) > start && match) {
                    out.add(x);
                }
            } else if (num(get(x, "MID"), 0) > start && match && seen.add(get(x, "MID"))) {
                // a main type row: no sub type (TID 0)
                out.add(row("MID", get(x, "MID"), "SID", "0", "MN", get(x, "MN"), "SN", "", "TID", "0"));
            }
        }
        return ok("" + out.size(), rows(out.size() > 10 ? out.subList(0, 10) : out, "MID", "SID", "MN", "SN", "TID"));
    }

    private Reply getPublicOfficialDataList(Req r) {
        int start = r.i("startID", 0);
        String group = r.p("groupID");
        List<Map<String, String>> rs = d.select("official", x -> get(x, "GI").equals(group) && num(get(x, "ID"), 0) > start);
        rs.sort(Data.byNum("ID"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> x : rs.size() > 10 ? rs.subList(0, 10) : rs) {
            out.add(row("ID", get(x, "ID"), "RW", "" + (out.size() + 1), "DN", get(x, "DN"), "DV", get(x, "DV")));
        }
        return ok("" + rs.size(), rows(out));
    }

    // ---- users and credits ----

    /** Users ranked by total points (RN); extendIn = a phone gives that user alone. errorDesc = user count. */
    private Reply getPublicUser(Req r) {
        List<Map<String, String>> all = new ArrayList<>(d.table("users"));
        all.sort(Data.byNum("TM").reversed());
        for (int i = 0; i < all.size(); i++) {
            all.get(i).put("RN", "" + (i + 1));
        }
        String cp = r.p("extendIn");
        List<Map<String, String>> rs = cp.isEmpty() ? Data.page(all, r.i("pageNo", 1), r.i("pageRecCount", 10))
                : d.select("users", x -> get(x, "CP").equals(cp));
        return ok("" + all.size(), rows(rs, "UD", "UN", "G", "CP", "LLT", "M", "GD", "HIMG", "R", "CT", "RN", "TM", "CNO", "PWD",
                "DISID", "STRID", "COMID", "AGE", "SEX"));
    }

    /** 0 new user (resultStr = id), 1 phone known (its name takes a sent personName; errorDesc = the name), 2 certificate number known. */
    private Reply publicNewUser(Req r) {
        Map<String, String> u = d.first("users", "CP", r.p("cellPhone"));
        if (r.p("cellPhone").isEmpty()) {
            return fail(-10, "手机号码为空");
        }
        if (u != null) {
            if (!r.p("personName").isEmpty()) {
                u.put("UN", r.p("personName"));
            }
            return fail(1, get(u, "UN"));
        }
        String cno = r.p("certificateNo");
        if (!cno.isEmpty() && !cno.equals("null") && d.first("users", "CNO", cno) != null) {
            return fail(2, "证件号码已注册");
        }
        String id = "" + d.nextId("users", "UD");
        d.table("users").add(row("UD", id, "UN", r.p("personName"), "G", r.p("sex"), "CP", r.p("cellPhone"), "LLT", now(), "M", "0",
                "GD", "1", "HIMG", "", "R", "", "CT", now(), "RN", "", "TM", "0", "CNO", cno, "PWD", r.p("password"),
                "DISID", "0", "STRID", "0", "COMID", "0", "AGE", r.p("age"), "SEX", r.p("sex")));
        return ok("", id);
    }

    /** Adds points to a registered user, with a record. */
    private void addMark(String phone, int mark, String what) {
        Map<String, String> u = d.first("users", "CP", phone);
        if (u == null || mark == 0) {
            return;
        }
        u.put("M", "" + (num(get(u, "M"), 0) + mark));
        if (mark > 0) {
            u.put("TM", "" + (num(get(u, "TM"), 0) + mark));
        }
        String t = now();
        d.table("marks").add(row("MID", "" + d.nextId("marks", "MID"), "CP", phone, "MSN", what, "M", "" + mark, "CT", t,
                "RID", "", "MS", t.substring(0, 7)));
    }

    private Reply getPublicUserMark(Req r) {
        String cp = r.p("cellPhone");
        List<Map<String, String>> rs = d.select("marks", x -> get(x, "CP").equals(cp));
        rs.sort(Data.byText("CT").reversed());
        return ok("" + rs.size(), rows(Data.page(rs, r.i("pageNo", 1), r.i("pageRecCount", 10))));
    }

    /** type 0: the phone's conversions; type 2: the conversion rules. */
    private Reply getPublicMarkConvert(Req r) {
        if (r.p("type").equals("2")) {
            return ok("", rows(d.table("markrules")));
        }
        String cp = r.p("cellPhone");
        List<Map<String, String>> rs = d.select("converts", x -> get(x, "CP").equals(cp));
        rs.sort(Data.byText("CT").reversed());
        return ok("" + rs.size(), rows(Data.page(rs, r.i("pageNo", 1), r.i("pageRecCount", 10))));
    }

    /** Points for a gift: mark must be the rule's price x face value and within the user's points. */
    private Reply markConvert(Req r) {
        String uid = r.p("uniqueID");
        if (!uid.isEmpty() && d.first("converts", "_uniqueID", uid) != null) {
            return ok("", "");
        }
        Map<String, String> rule = d.first("markrules", "CID", r.p("convertType"));
        Map<String, String> u = d.first("users", "CP", r.p("human"));
        int n = r.i("convertNum", 0), mark = r.i("mark", 0);
        if (rule == null || u == null || n <= 0) {
            return fail(-1, "兑换信息有误");
        }
        if (mark != n * num(get(rule, "M"), 0)) {
            return fail(-2, "积分数不符");
        }
        if (num(get(u, "M"), 0) < mark) {
            return fail(-3, "积分不足");
        }
        addMark(r.p("human"), -mark, "积分兑换");
        d.table("converts").add(row("CID", "" + d.nextId("converts", "CID"), "CP", r.p("human"), "TN", get(rule, "TN"),
                "M", "" + mark, "N", "" + n, "S", "0", "CT", now(), "U", get(rule, "U"), "_uniqueID", uid));
        return ok("", "");
    }

    // ---- laws and updates ----

    private Reply getLawDicTypeList(Req r) {
        List<Map<String, String>> rs = new ArrayList<>(d.table("lawtypes"));
        rs.sort(Data.byText("LC"));
        return ok("" + rs.size(), rows(rs));
    }

    private Reply getLawDicItemList(Req r) {
        String id = r.p("itemID");
        List<Map<String, String>> rs = d.select("lawitems", x -> get(x, "TID").equals(id));
        rs.sort(Data.byNum("ACD").thenComparing(Data.byNum("CCD")).thenComparing(Data.byNum("IC")));
        return ok("" + rs.size(), rows(rs));
    }

    /** An update item with FZ = the size in KB of the file served at its FP. */
    private Map<String, String> sized(Map<String, String> u) {
        Map<String, String> c = new LinkedHashMap<>(u);
        if (!get(u, "FP").isEmpty()) {
            try {
                c.put("FZ", "" + (server.files.updateFile(u).length + 1023) / 1024);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return c;
    }

    /** Items among names (comma list) whose version differs from the matching one in vers. */
    private Reply getUpdateItems(Req r) {
        String[] names = r.p("names").split(","), vers = r.p("vers").split(",", -1);
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            for (Map<String, String> u0 : d.table("updates")) {
                Map<String, String> u = sized(u0);
                String v = i < vers.length ? vers[i].trim() : "";
                if (get(u, "FN").equalsIgnoreCase(names[i].trim()) && !get(u, "FV").equals(v) && !get(u, "FP").isEmpty()) {
                    out.add(row("FN", get(u, "FN"), "FV", get(u, "FV"), "FT", get(u, "FT"), "FS", get(u, "FZ"), "FP", get(u, "FP"),
                            "R", get(u, "R"), "ISF", get(u, "I")));
                }
            }
        }
        return ok("", rows(out));
    }

    // ---- surveys ----

    private boolean surveyOpen(Map<String, String> s) {
        String t = now();
        return get(s, "ST").compareTo(t) <= 0 && (get(s, "ET").isEmpty() || get(s, "ET").compareTo(t) >= 0);
    }

    private Reply getPublicSurveyList(Req r) {
        int city = r.i("cityCode", 0);
        List<Map<String, String>> rs = d.select("surveys", x -> city <= 0 || num(get(x, "CC"), 0) == city);
        rs.sort(Data.byText("CT").reversed());
        for (Map<String, String> s : rs) {
            s.put("HN", "" + d.select("surveyanswers", a -> get(a, "surveyID").equals(get(s, "SID"))).size());
            s.put("AF", surveyOpen(s) ? "1" : "0");
        }
        return ok("" + rs.size(), rows(Data.page(rs, r.i("pageNo", 1), r.i("pageRecCount", 100)),
                "SID", "STT", "SN", "SD", "CC", "CH", "CT", "ST", "ET", "HN", "AF"));
    }

    /** Questions and options with vote counts; errorDesc 1 may vote, 0 voted already, 2 closed. */
    private Reply getPublicSurveyInfo(Req r) {
        String sid = r.p("surveyID"), human = r.p("human");
        Map<String, String> s = d.first("surveys", "SID", sid);
        if (s == null) {
            return fail(-1, "调查不存在");
        }
        boolean voted = !d.select("surveyanswers", a -> get(a, "surveyID").equals(sid) && get(a, "human").equals(human)).isEmpty();
        List<Map<String, String>> rs = d.select("surveyitems", x -> get(x, "_sid").equals(sid));
        rs.sort(Data.byNum("QO").thenComparing(Data.byNum("IO")));
        for (Map<String, String> x : rs) {
            x.put("NUM", "" + votes(get(x, "IID")).size());
        }
        return ok(voted ? "0" : surveyOpen(s) ? "1" : "2", rows(rs, "QID", "QN", "QT", "QO", "IID", "ITN", "IO", "NUM", "IR"));
    }

    /** The single votes (one per chosen option) of an option. */
    private List<Map<String, String>> votes(String itemID) {
        return d.select("surveyvotes", v -> get(v, "IID").equals(itemID));
    }

    /** Stores one answer: itemIDs and results are parallel comma lists. */
    private Reply surveyReport(Req r) {
        String sid = r.p("surveyID"), human = r.p("human");
        Map<String, String> s = d.first("surveys", "SID", sid);
        if (human.isEmpty()) {
            return fail(-10, "手机号码为空");
        }
        if (s == null) {
            return fail(-1, "调查不存在");
        }
        if (!surveyOpen(s)) {
            return fail(-2, "调查已结束");
        }
        if (!d.select("surveyanswers", a -> get(a, "surveyID").equals(sid) && get(a, "human").equals(human)).isEmpty()) {
            return fail(-3, "已参与过该调查");
        }
        String[] items = r.p("itemIDs").split(","), results = r.p("results").split(",", -1);
        if (r.p("itemIDs").isEmpty()) {
            return fail(-4, "数据为空");
        }
        for (String id : items) {
            Map<String, String> it = d.first("surveyitems", "IID", id.trim());
            if (it == null || !get(it, "_sid").equals(sid)) {
                return fail(-5, "数据非法");
            }
        }
        String rid = "" + d.nextId("surveyanswers", "RID");
        d.table("surveyanswers").add(row("RID", rid, "surveyID", sid, "human", human, "_time", now()));
        for (int i = 0; i < items.length; i++) {
            d.table("surveyvotes").add(row("RID", rid, "IID", items[i].trim(), "CP", human,
                    "C", i < results.length ? results[i] : "", "CT", now()));
        }
        addMark(human, num(setting("surveyMark"), 0), "参与调查");
        return ok("", rid);
    }

    // ---- MIServlet ----

    /** uploadMedia, uploadHeadImage (CommonResult, DES) and downloadMedia (raw bytes; one byte on failure). */
    synchronized byte[] servlet(Map<String, String> q, byte[] body) throws Exception {
        String type = q.getOrDefault("reqType", "");
        if (type.equals("downloadMedia")) {
            String name = q.getOrDefault("mediaName", "");
            if (name.isEmpty()) {
                Map<String, String> m = d.first("media", "_mediaNum", q.getOrDefault("mediaNum", ""));
                name = m == null ? "" : get(m, "path");
            }
            if (name.endsWith(".thumb")) {
                name = name.substring(0, name.length() - 6);
            }
            int up = name.indexOf("/uploadfiles/");
            if (up >= 0) { // a picture the server serves itself, e.g. a news image named by its address
                return server.files.png(name.substring(up));
            }
            File f = new File(server.mediaDir, name);
            boolean inside = f.getCanonicalPath().startsWith(server.mediaDir.getCanonicalPath() + File.separator);
            return inside && f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[] { '0' };
        }
        Reply reply;
        if (type.equals("uploadMedia")) {
            reply = uploadMedia(q, body);
        } else if (type.equals("uploadHeadImage")) {
            Map<String, String> u = d.first("users", "CP", q.getOrDefault("sCellPhone", ""));
            if (u == null || body.length == 0) {
                reply = fail(-1, u == null ? "用户不存在" : "文件为空");
            } else {
                String path = "PublicHeadImg/" + get(u, "UD") + "_" + new File(q.getOrDefault("mediaName", "head.jpg")).getName();
                save(path, body);
                u.put("HIMG", path);
                reply = ok("", path);
            }
        } else {
            reply = fail(-1, "未知的请求类型:" + type);
        }
        return new cn.com.pelrara.publicinspectcd.util.DES(1).encrypt(ReplacementServer.commonResult(reply)).getBytes(StandardCharsets.UTF_8);
    }

    // ---- Sohu weibo ----

    private static final Pattern PART_NAME = Pattern.compile("name=\"(\\w+)\"(?:; filename=\"([^\"]*)\")?");

    /** statuses/upload.xml: a multipart post (status URL-encoded, pic) with basic auth, kept; null (refused) without an account. */
    synchronized byte[] sohuUpload(String auth, String type, byte[] body) throws Exception {
        String[] account = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        if (account.length < 2 || account[0].isEmpty() || account[1].isEmpty()) {
            return null;
        }
        String id = "" + d.nextId("weibo", "ID");
        Map<String, String> row = row("ID", id, "status", "", "pic", "", "_user", account[0], "_time", now());
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(part);
            if (head < 0 || !m.find() || m.start() > head) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (m.group(2) != null) {
                String path = "Weibo/" + id + "_" + new File(m.group(2)).getName();
                save(path, value);
                row.put(m.group(1), path);
            } else {
                row.put(m.group(1), URLDecoder.decode(new String(value, StandardCharsets.UTF_8), "UTF-8"));
            }
        }
        d.table("weibo").add(row);
        return (ReplacementServer.PROLOG + "<status><id>" + id + "</id><text>" + ReplacementServer.esc(get(row, "status"))
                + "</text></status>").getBytes(StandardCharsets.UTF_8);
    }

    private void save(String path, byte[] body) throws Exception {
        File f = new File(server.mediaDir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body);
    }

    /** Stores a file of a case, an advert or a task check and lists it in the owner's MEDIASTR. */
    private Reply uploadMedia(Map<String, String> q, byte[] body) throws Exception {
        String name = new File(q.getOrDefault("mediaName", "")).getName();
        if (body.length == 0 || name.isEmpty()) {
            return fail(-1, "文件为空");
        }
        String mediaID = q.getOrDefault("mediaID", "0");
        Map<String, String> owner;
        String path;
        if (q.containsKey("reportID")) {
            String rid = q.get("reportID");
            owner = d.first("reports", "RID", rid);
            path = "PublicCG/PublicReport/" + rid + "/" + rid + "_" + mediaID + "_" + name;
        } else if (q.containsKey("advertID")) {
            String id = q.get("advertID");
            owner = d.first("adverts", "NID", id);
            path = "PublicCG/Advert/" + id + "/" + id + "_" + mediaID + "_" + name;
        } else {
            String taskNum = q.getOrDefault("taskNum", "");
            owner = d.first("tasks", "TASKNUM", taskNum);
            path = "PublicCG/Task/" + taskNum + "/" + q.getOrDefault("mediaNum", mediaID) + "_" + name;
        }
        if (owner == null) {
            return new Reply(-1, "记录不存在", "-6");
        }
        save(path, body);
        String list = get(owner, "MEDIASTR");
        if (!Arrays.asList(list.split(",")).contains(path)) {
            owner.put("MEDIASTR", list.isEmpty() ? path : list + "," + path);
        }
        if (owner.containsKey("PIC") && get(owner, "PIC").isEmpty() && name.matches("(?i).*\\.(jpg|png|bmp)")) {
            owner.put("PIC", path);
        }
        d.table("media").add(row("path", path, "_mediaNum", q.getOrDefault("mediaNum", ""), "mediaType", q.getOrDefault("mediaType", "")));
        return ok("", path);
    }
}
