/*
 * Runs LoginActivity's start-up jobs against the replacement server and checks each outcome. A
 * first run picks city 75, a returning run keeps its saved city, and with no network the app
 * offers wireless settings. An update row on the server brings up an optional or a forced update
 * prompt, and an SSO extra registers a person on the server. Helpers for dialogs, tab names and
 * update rows are static so that the other test classes can share them. Server tables are shared
 * between tests, so rows a test adds are removed in finally blocks.
 */
package cn.com.pelrara.publicinspectcd.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.BasicDataService;
import cn.com.pelrara.publicinspectcd.LoginActivity;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.update.ApkUpdateActivity;
import cn.com.pelrara.publicinspectcd.util.DES3;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.replacementserver.ReplacementServer;

/** Start-up jobs: LoginActivity to MainActivity (first and returning run), no network, APK update prompt, SSO. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** Clears what an earlier run left in static fields, as a fresh process would. */
    @Before
    public void setUp() {
        AppHost.freshProcess();
    }

    /**
     * Lists the names of the tabs the app built from its city configuration.
     */
    static List<String> tabNames() {
        List<String> names = new ArrayList<>();
        for (MainFunctionBtnBO b : MainActivity.btnList) {
            names.add(b.getName());
        }
        return names;
    }

    static String message(AlertDialog dialog) {
        // Reads the dialog's message text from the platform's own message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles the main looper so that work the click posts there runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunPicksCity75AndShowsTheServersTabs() throws Exception {
        MainActivity main = AppHost.start();
        // The first run stores city 75 and sets the first-time flag to "1".
        assertEquals("75", SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_CITY_CODE", ""));
        assertEquals("1", SharedPrefTool.getValue("SP_APK", "APK_FIRST_TIME", ""));
        assertEquals(AppHost.server().baseUrl(), SysConfig.getServerURL());
        // city 75's own tabs (便民分类 comes only from the server): the top bar and the "更多" list hold them all
        assertTrue(tabNames().contains("便民分类"));
        ViewGroup topbar = main.findViewById(R.id.topbar);
        ViewGroup more = main.findViewById(R.id.navbar_more_list);
        // One more than the tab count, because the top bar's last child is the "更多" button and not
        // a tab.
        assertEquals(MainActivity.btnList.size() + 1, topbar.getChildCount() + more.getChildCount());
    }

    @Test
    public void returningRunUsesTheSavedCityWithoutPicking() throws Exception {
        // The first-time flag and the saved city are set, so start-up skips picking and uses 188.
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        SharedPrefTool.setValueArray("SP_CHOOSED_CITY", new String[] {"CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME",
                "CHOOSED_LOCATECITY_CODE", "CHOOSED_LOCATECITY_NAME"}, new String[] {"188", "南昌市", "188", "南昌"});
        AppHost.start();
        assertEquals("188", SysConfig.getNowcitycode());
        // 188 gets the common tabs only
        assertTrue(tabNames().contains("系统设置"));
        assertTrue(!tabNames().contains("便民分类"));
    }

    @Test
    public void noNetworkOffersSettings() throws Exception {
        AppHost.server();
        AppHost.services();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message includes the app's title from SysConfig.
        assertEquals("您的网络连接不可用,无法使用" + SysConfig.getTitle() + "。是否进行设置?", message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system's wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }

    /** Adds an apk row to the server's update items for one test. */
    static Map<String, String> apkRow(String force) throws Exception {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("FN", "apk");
        row.put("FV", "2.0");
        row.put("FT", "apk");
        row.put("FZ", "300");
        row.put("FP", "");
        row.put("I", force);
        row.put("R", "新版本");
        // The row is added to the shared server table, so callers remove it in a finally block.
        AppHost.server().table("updates").add(row);
        return row;
    }

    /** Starts LoginActivity and runs until the update prompt shows. */
    static LoginActivity untilUpdatePrompt() throws Exception {
        AppHost.server();
        AppHost.services();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits up to 20 s, since the prompt only comes after the start-up jobs have run.
        assertTrue("no update prompt", AppHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        return login;
    }

    @Test
    public void updatePromptCancelGoesOnToMain() throws Exception {
        Map<String, String> row = apkRow("0");
        try {
            LoginActivity login = untilUpdatePrompt();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("检测到客户端有更新，是否下载?", message(dialog));
            // Declining an optional update must still lead on to MainActivity.
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            // Waits for the next started activity, because start-up goes on in the background
            // after the dialog.
            Intent next = AppHost.nextStarted(login, 20000);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            AppHost.server().table("updates").remove(row);
        }
    }

    @Test
    public void forcedUpdateOffersOnlyDownloadOrExit() throws Exception {
        Map<String, String> row = apkRow("1");
        try {
            LoginActivity login = untilUpdatePrompt();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您的客户端需升级才能继续使用，是否下载?", message(dialog));
            // A forced update offers exit in place of cancel.
            assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(ApkUpdateActivity.class.getName(), next.getComponent().getClassName());
            // FZ 300 becomes 300 × 1024 = 307200 bytes in the update intent.
            assertEquals(300 * 1024, next.getIntExtra("IntentUpdateSize", 0));
        } finally {
            AppHost.server().table("updates").remove(row);
        }
    }

    @Test
    public void ssoHandOverRegistersThePerson() throws Exception {
        ReplacementServer server = AppHost.server();
        AppHost.services();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // The SSO extra carries a DES3-encoded query string with the person's name, id number and
        // phone.
        intent.putExtra("PassportSSORequestValue", DES3.encode("name=王五&id=510100199505050055&tel=13912345678&x"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Login has to hand over to a next activity before the check on the server.
        assertNotNull(AppHost.nextStarted(login, 30000));
        // The server's users table must gain a row with this phone as CP and this name as UN.
        assertTrue("the person did not reach the server", AppHost.until(
                () -> server.table("users").stream().anyMatch(u -> "13912345678".equals(u.get("CP")) && "王五".equals(u.get("UN"))), 10000));
    }
}
