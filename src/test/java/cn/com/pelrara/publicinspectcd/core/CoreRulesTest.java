/*
 * Tests the rules under the start-up jobs. WebServiceClient is run against a local HTTP endpoint
 * that decrypts the DES request and answers either in plain or in DES form. CommonResult is
 * checked for the error codes it gives on a bad reply, on a reply with no code and when no server
 * answers. The city-config cache and the tab lookup are checked for giving the same tabs as the
 * first run. DBOpenHelper.updateDatabase is tested on batches, on markers inside text, on a
 * failing statement and on an update file. The phone-number check is run on accepted and rejected
 * forms.
 */
package cn.com.pelrara.publicinspectcd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.BasicDataService;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.MainFunctionDAO;
import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.WebServiceClient;

/** Rules and error paths under the start-up jobs: the SOAP/DES protocol, the city-config cache, the SQL updates. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void setUp() {
        AppHost.freshProcess();
    }

    /**
     * Escapes the ampersand first, so the entities produced for < and > are not escaped a second
     * time; the result can sit as text inside an XML element.
     */
    private static String xmlEsc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Test
    public void soapCallSendsDesRequestAndReadsPlainAndDesAnswers() throws Exception {
        // received collects each decrypted request; encrypt is a one-element array so that the
        // handler lambda can read the flag the loop below changes.
        List<String> received = new ArrayList<>();
        boolean[] encrypt = {false};
        // The rows in resultStr are escaped as text, so the client has to unescape them and then
        // parse them; the assertion further down expects the markers to come back as the
        // parentheses in "市民(通) & 城管".
        String answer = "<?xml version='1.0' encoding='UTF-8'?><commonResult><errorCode>0</errorCode><errorDesc>7</errorDesc>"
                + "<resultStr>" + xmlEsc("<rows><row><K>app_name</K><V>市民*#pelrara_8#*通*#pelrara_9#* &amp; 城管</V></row></rows>")
                + "</resultStr></commonResult>";
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoint.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Picks out the text of the request element; when there is none, the raw body is
            // recorded as it came.
            Matcher m = Pattern.compile("<request[^>]*>([^<]*)</request>").matcher(body);
            byte[] out;
            try {
                received.add(m.find() ? new DES(1).decrypt(m.group(1)) : body);
                // The encrypted mode sends cipher text and the plain mode sends escaped XML, so
                // both reply paths of the client run.
                String ret = encrypt[0] ? new DES(1).encrypt(answer) : xmlEsc(answer);
                out = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<n:processResponse xmlns:n=\"http://inspect.mi.pelrara.com.cn/\"><return>" + ret
                        + "</return></n:processResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // If decrypting or encrypting fails, an empty body is sent and the client's
                // assertions then fail.
                out = new byte[0];
            }
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        endpoint.start();
        try {
            SysConfig.setNowcitycode("75");
            String url = "http://127.0.0.1:" + endpoint.getAddress().getPort();
            String request = "<?xml version='1.0' encoding='gb2312'?><request><function name='getCityStrConfig'/><params><CityCode>75</CityCode></params></request>";
            // The same call runs twice, first with a plain reply and then with a DES reply, and
            // both must parse to the same result.
            for (boolean enc : new boolean[] {false, true}) {
                encrypt[0] = enc;
                CommonResult cr = new WebServiceClient().invoke(request, url);
                assertEquals(0, cr.getErrorCode());
                assertEquals("7", cr.getErrorDesc());
                // The StringConfig list holds maps from each row's K value to its V value.
                Map<String, String> strings = (Map<String, String>) cr.getBoList("StringConfig").get(0);
                assertEquals("市民(通) & 城管", strings.get("app_name"));
            }
            // the request went out DES-encrypted, with the product and city put before the function
            assertTrue(received.get(0).contains("<product name='11'/><citycode name='75'/><function name='getCityStrConfig'/>"));
        } finally {
            endpoint.stop(0);
        }
    }

    @Test
    public void badRepliesAndNoServerGiveErrorCodes() {
        // Text that is not cipher text yields error code -1 together with the client's
        // decrypt-error message.
        CommonResult garbage = new CommonResult("this is not a cipher text");
        assertEquals(-1, garbage.getErrorCode());
        assertEquals("客户端解密数据发生错误", garbage.getErrorDesc());
        // A reply that decrypts but has no errorCode element also gives -1.
        CommonResult noCode = new CommonResult("<?xml version='1.0' encoding='UTF-8'?><r><errorDesc>x</errorDesc></r>");
        assertEquals(-1, noCode.getErrorCode());
        // Nothing is expected to answer on loopback port 1, so the call must return
        // CONNECTION_ERROR rather than throw.
        CommonResult down = new WebServiceClient().invoke("<request><function name='getCityInfo'/></request>", "http://127.0.0.1:1");
        assertEquals(WebServiceClient.CONNECTION_ERROR, down.getErrorCode());
    }

    /**
     * Joins each name with its class name, so that a cached tab matches only when both fields
     * agree.
     */
    private static List<String> names(List<MainFunctionBtnBO> btns) {
        List<String> out = new ArrayList<>();
        for (MainFunctionBtnBO b : btns) {
            out.add(b.getName() + "/" + b.getClassName());
        }
        return out;
    }

    @Test
    public void cityConfigIsCachedAndUsedWhenTheServerHasNoNewerVersion() throws Exception {
        AppHost.start();
        // The tabs the first run built are used as the reference for the cached lookup and the
        // server lookup.
        List<String> tabs = names(MainActivity.btnList);
        // the offline fallback reads the cache the first run wrote
        assertEquals(tabs, names(MainFunctionDAO.getCachedCityConfig("75")));
        // the same version again: the server sends no tab rows and the cached ones are used
        SysConfig.isPelraraData = true;
        assertEquals(tabs, names(MainFunctionDAO.getPelraraBtns("75")));
    }

    @Test
    public void sqlUpdatesRestoreSpecialCharsAndRunPastOneBatch() throws Exception {
        // Only the server and the services are started, with no activity, so no screen touches the
        // database during the updates.
        AppHost.server();
        AppHost.services();
        // the service's start-up work (which opens and closes the shared database) ends with INITIAL_END
        assertTrue(AppHost.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> BasicDataService.BC_INITIAL_END.equals(i.getAction())), 5000));
        // Drops and recreates T, then adds 60 numbered rows, which gives more statements than a
        // single batch.
        StringBuilder sql = new StringBuilder("drop table if exists T;create table T (v text);");
        for (int i = 0; i < 60; i++) {
            sql.append("insert into T values ('").append(i).append("');");
        }
        sql.append("insert into T values ('a*#pelrara_6#*b*#pelrara_7#*c*#pelrara_8#*d*#pelrara_9#*');");
        // updateDatabase returns true only when every statement ran.
        assertTrue(new DBOpenHelper().updateDatabase(sql.toString()));
        Cursor c = DBOpenHelper.getWritableDatabase().rawQuery("select count(*), max(case when v like 'a%' then v end) from T", null);
        c.moveToFirst();
        // 60 numbered rows plus the marker row give 61.
        assertEquals(61, c.getInt(0));
        // The markers in the last row must be restored to the punctuation in the expected value.
        assertEquals("a;b,c(d)", c.getString(1));
        c.close();
        // a bad statement fails the update
        assertFalse(new DBOpenHelper().updateDatabase("insert into NoSuchTable values (1);"));
        // an update file's statement may run over several lines
        java.io.File dir = new java.io.File(cn.com.pelrara.publicinspectcd.util.constance.Directory.DIR_UPDATE_SQL.toString());
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "u.sql").toPath(),
                "delete from T;\ninsert into T\nvalues ('x');\n".getBytes(StandardCharsets.UTF_8));
        // The no-argument form runs the .sql files in DIR_UPDATE_SQL; only x left in T shows that
        // the delete ran before the insert that spans two lines.
        assertTrue(new DBOpenHelper().updateDatabase());
        c = DBOpenHelper.getWritableDatabase().rawQuery("select v from T", null);
        assertTrue(c.moveToFirst());
        assertEquals("x", c.getString(0));
        c.close();
        // The file is removed so that a later updateDatabase() call does not run it again.
        new java.io.File(dir, "u.sql").delete();
    }

    @Test
    public void phoneNumbersAreElevenDigitMobilesOrLandlinesWithAreaCode() {
        // An 11-digit mobile number and landlines with a three- or four-digit area code joined by
        // a hyphen.
        for (String ok : new String[] {"13912345678", "028-1234567", "0755-12345678"}) {
            assertTrue(ok, RegularExpression.isTeleNo(ok));
        }
        // Rejected in turn: too short, too long, an 11-digit number not starting with 1, ten
        // digits, an area code without a hyphen, a six-digit local number, an area code without
        // the leading 0, and null, which must give false rather than throw.
        for (String bad : new String[] {"1234567", "123456789012", "23912345678", "1391234567", "02812345678", "028-123456", "28-1234567", null}) {
            assertFalse(bad, RegularExpression.isTeleNo(bad));
        }
    }
}
