/*
 * Drives law-data and APK updates against the replacement server. Each test starts from reset
 * static state in LawActivity, UpdateService and BasicDataService, with the database and APK files
 * deleted, because their paths stay the same across the run. Tests either start the whole app or
 * only its host side through host(). They follow either the law refresh, from the update dialog
 * through UpdateActivity into the phone's LawDicItem table, or the APK check, from
 * VersionCheckActivity through ApkUpdateActivity to an install intent. Two @After methods wait for
 * the executor pool to go idle and remove any APK offer a test added to the server.
 */
package cn.com.pelrara.publicinspectcd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.pelrara.publicinspectcd.AppHost;
import cn.com.pelrara.publicinspectcd.BasicDataService;
import cn.com.pelrara.publicinspectcd.LoginActivity;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.law.LawActivity;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.config.VersionCheckActivity;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.replacementserver.ReplacementServer;

/** Law data, background and APK updates against the replacement server (Law version 3 there). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void lawState() {
        ActivityHelper.configHelper(RuntimeEnvironment.getApplication());
        // Statics keep their values from one test to the next in the same run, so LawActivity's
        // flags, type list and update state are set back to fixed values here.
        LawActivity.isAsk = false;
        LawActivity.isOnLineData = true;
        LawActivity.isSave = false;
        LawActivity.mLawDicTypeList = null;
        LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
        // The update service's item list and APK download, and BasicDataService's APK record, are
        // cleared for the same reason.
        UpdateService.lstItems = null;
        UpdateService.apkDownLoad = null;
        BasicDataService.apkBO = null;
        // the sdcard paths are fixed for the run: start without the database and apk of an earlier test
        ReflectionHelpers.setStaticField(DBOpenHelper.class, "database", null);
        new File(Directory.FILE_DB.toString()).delete();
        new File(Directory.getApkLocalPath()).delete();
    }

    /** The online catalogue is saved by a pool thread that closes the shared database: let it end here. */
    @After
    public void poolIdle() {
        // The pool is the app's executor service; the wait ends when no task is running and none
        // is queued, or after ten seconds.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) PublicInspectApp.getInstance().getExcutorService();
        AppHost.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 10000);
    }

    /** The host's part of start-up without the screens: server, services, the phone's database. */
    private static ReplacementServer host() throws Exception {
        ReplacementServer s = AppHost.server();
        AppHost.services();
        LoginActivity.initAssets();
        SysConfig.isPelraraData = false;
        SysConfig.setServerURL(s.baseUrl()); // the city's server, as getCityInfo names it
        return s;
    }

    /**
     * Counts the LawDicItem rows through the shared writable database; the cursor is closed before
     * returning, so repeated calls leave none open.
     */
    private static int lawRows() {
        Cursor c = DBOpenHelper.getWritableDatabase().rawQuery("select count(*) from LawDicItem", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Reads APK_VERSION_ID from the preference file named by the prefix plus the current city
     * code, or an empty string when unset; SP_NEW_RULE and SP_CUR_RULE are the two prefixes used
     * here.
     */
    private static String city(String sp) {
        return SharedPrefTool.getValue(sp + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
    }

    @Test
    public void lawRefreshDownloadsAndRunsSql() throws Exception {
        AppHost.start();
        // The number of law rows the server holds is what the phone should contain once the
        // refresh has installed them.
        int served = AppHost.server().table("lawitems").size();
        assertTrue("start-up's background check remembers the server's law version",
                AppHost.until(() -> "3".equals(city("SP_NEW_RULE")), 10000));
        LawActivity law = Robolectric.buildActivity(LawActivity.class).setup().get();
        // online catalogue first (the phone's own tables are empty)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The menu list gets an adapter from the online catalogue while LawDicItem is still empty.
        assertTrue(AppHost.until(() -> ((android.widget.ListView) law.findViewById(R.id.law_menu_list)).getAdapter() != null, 10000));
        assertEquals(0, lawRows());

        refreshInstallsLaws(law);
        assertEquals(served, lawRows());
        assertEquals("3", city("SP_CUR_RULE"));
        assertEquals(LawActivity.LawUpdateState.STATE_NORMAL, LawActivity.getLawUpdateState());
        // The condition never holds, so this waits out the full 300 ms and lets the rebuilt tree
        // settle before its rows are counted.
        AppHost.until(() -> false, 300);
        assertEquals("the tree is rebuilt, not doubled", 6, ((android.widget.ListView) law.findViewById(R.id.law_menu_list)).getAdapter().getCount());
    }

    /** The refresh button: the update dialog's OK opens UpdateActivity, which installs the server's laws. */
    private static void refreshInstallsLaws(LawActivity law) {
        law.findViewById(R.id.law_menu_refresh_btn).performClick();
        // The 200 ms wait lets the click show its dialog before the latest dialog is fetched.
        AppHost.until(() -> false, 200);
        AlertDialog refresh = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(law.getString(R.string.law_view_refresh_dialog), shadowOf(refresh).getMessage().toString());
        refresh.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // nextStarted waits up to two seconds for the law screen to start its next activity, which
        // must be UpdateActivity carrying version 3.
        Intent progress = AppHost.nextStarted(law, 2000);
        assertEquals(UpdateActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("3", progress.getStringExtra("IntentUpdateVersion"));
        // Building UpdateActivity from that intent starts the install; the helper returns once the
        // success toast appears, within fifteen seconds.
        Robolectric.buildActivity(UpdateActivity.class, progress).setup();
        assertTrue(AppHost.until(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void declinedOnlineDataShowsInstalledLawsAfterRefresh() throws Exception {
        AppHost.start();
        assertTrue(AppHost.until(() -> "3".equals(city("SP_NEW_RULE")), 10000));
        LawActivity law = Robolectric.buildActivity(LawActivity.class).setup().get();
        // The negative button declines online data, so with the local tables still empty the
        // screen reports that it has no laws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue("no local laws yet", AppHost.until(() -> "获取法律法规数据失败！".equals(ShadowToast.getTextOfLatestToast()), 2000));
        refreshInstallsLaws(law);
        // the tree is built from the installed laws at once, without reopening the screen
        assertEquals(6, ((android.widget.ListView) law.findViewById(R.id.law_menu_list)).getAdapter().getCount());
    }

    @Test
    public void refreshWithCurrentLawsSaysNothingNew() throws Exception {
        // Version 3 is marked as current before start-up, so the server's offer is not newer than
        // what the phone holds.
        SharedPrefTool.setValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "3");
        AppHost.start();
        LawActivity law = Robolectric.buildActivity(LawActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        law.findViewById(R.id.law_menu_refresh_btn).performClick();
        // no newer version remembered: the update service asks the server again
        assertTrue(AppHost.until(() -> "暂无可更新的法律法规".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(law).getNextStartedActivity());
    }

    @Test
    public void backgroundCheckReportsOnlyNewerLaw() throws Exception {
        host();
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // One-element arrays let the lambda record the item and the fact that it ran, because
        // captured locals must be effectively final.
        UpdateItemBO[] got = new UpdateItemBO[1];
        boolean[] called = new boolean[1];
        UpdateService.setGetLawUpdate(bo -> { got[0] = bo; called[0] = true; });
        service.getUpdate();
        assertTrue(AppHost.until(() -> called[0], 10000));
        assertEquals("3", got[0].getVersion());
        // The URL is relative to the server: download/law/Law.zip.
        assertEquals("download/law/Law.zip", got[0].getUrl());
        assertEquals("3", city("SP_NEW_RULE"));

        // once version 3 is installed the server offers nothing and the callback gets null
        SharedPrefTool.setValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "3");
        // called is reset so that the second wait only ends when the callback runs again.
        called[0] = false;
        UpdateService.setGetLawUpdate(bo -> { got[0] = bo; called[0] = true; });
        service.getUpdate();
        assertTrue(AppHost.until(() -> called[0], 10000));
        assertNull(got[0]);
    }

    @After
    public void noApkOnServer() throws Exception {
        AppHost.server().table("updates").removeIf(u -> "apk".equals(u.get("FN")));
    }

    /**
     * Adds an APK offer of version 9.9.9 packaged at download/apk/PublicInspect.zip; Map.of is
     * immutable, so its entries are copied into a LinkedHashMap the table can hold as a changeable
     * row.
     */
    private static void apkOnServer(ReplacementServer s) {
        s.table("updates").add(new LinkedHashMap<>(Map.of("FN", "apk", "FV", "9.9.9", "FT", "apk",
                "FP", "download/apk/PublicInspect.zip", "I", "0", "R", "新版本")));
    }

    @Test
    public void versionCheckDownloadsApkAndAsksToInstall() throws Exception {
        apkOnServer(host());
        VersionCheckActivity v = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        // The check runs in the background, and the version text shows 9.9.9 only once the
        // server's offer has arrived.
        v.findViewById(R.id.vertion_rltCheckVersion).performClick();
        TextView version = v.findViewById(R.id.vertion_update_vertion);
        assertTrue(AppHost.until(() -> "更新版本:9.9.9".equals(version.getText().toString()), 10000));
        assertEquals(View.VISIBLE, v.findViewById(R.id.vertion_llytUpdateinfo).getVisibility());

        v.findViewById(R.id.vertion_update_button).performClick();
        Intent progress = shadowOf(v).getNextStartedActivity();
        assertEquals(ApkUpdateActivity.class.getName(), progress.getComponent().getClassName());
        ApkUpdateActivity a = Robolectric.buildActivity(ApkUpdateActivity.class, progress).setup().get();
        // The progress screen finishes when the download completes, so its finishing state marks
        // the end of the download.
        assertTrue("download finishes the progress screen", AppHost.until(a::isFinishing, 15000));
        // The install intent is started on the application, not the activity, so it is read from
        // the application's started intents.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(Directory.getApkLocalPath());
        assertEquals(Uri(apk), install.getData().toString());
        // The downloaded file must hold what the server sent for 9.9.9, which contains the version
        // text.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("9.9.9"));

        // opened again, the screen offers to install the downloaded file
        VersionCheckActivity again = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        TextView button = again.findViewById(R.id.vertion_update_button);
        assertEquals("已下载,点击安装", button.getText().toString());
        button.performClick();
        assertEquals(Uri(apk), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aNewLawKeepsTheDownloadedApkReadyToInstall() throws Exception {
        host();
        // A one-byte file at the local APK path is enough for the screen to offer installing it.
        File apk = new File(Directory.getApkLocalPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        VersionCheckActivity v = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        v.findViewById(R.id.vertion_rltCheckVersion).performClick();
        // the check ends when its progress dialog closes
        assertTrue(AppHost.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000));
        // With no APK offer on the server, the check still shows the law panel, and the button
        // keeps offering the file already on disk.
        assertEquals(View.VISIBLE, v.findViewById(R.id.law_llytUpdateinfo).getVisibility());

        TextView button = v.findViewById(R.id.vertion_update_button);
        assertEquals("已下载,点击安装", button.getText().toString());
        button.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri(apk), install.getData().toString());
        assertEquals("更新详情:法律法规库更新", ((TextView) v.findViewById(R.id.law_update_detail_infotext)).getText().toString());
    }

    @Test
    public void theAppReplacedDeletesTheDownloadedApk() throws Exception {
        MainActivity main = AppHost.start();
        File apk = new File(Directory.getApkLocalPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
        // A package-replaced broadcast is sent for this app's own package; after idling, the APK
        // left on disk must be gone.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, android.net.Uri.parse("package:" + main.getPackageName())));
        AppHost.idle(100);
        assertFalse(apk.exists());
    }

    /**
     * Turns a file into a file: URI string, the form the install intents carry as their data.
     */
    private static String Uri(File f) {
        return android.net.Uri.fromFile(f).toString();
    }

    @Test
    public void apkDownloadResumesFromPartialFile() throws Exception {
        ReplacementServer s = host();
        apkOnServer(s);
        byte[] whole;
        // The whole package is fetched straight from the server first, so that half of it can be
        // written as the partial file.
        try (InputStream in = new URL(s.baseUrl() + "/download/apk/PublicInspect.zip").openStream()) {
            whole = in.readAllBytes();
        }
        // the first half came down before the connection broke
        File temp = new File(Directory.DIR_UPDATE + "9.9.9_PublicInspect.zip.temp");
        temp.getParentFile().mkdirs();
        // whole.length / 2 rounds down, so for example 1001 bytes leaves 500 written as the
        // partial download.
        Files.write(temp.toPath(), java.util.Arrays.copyOf(whole, whole.length / 2));
        UpdateItemBO apk = new UpdateItemBO();
        apk.setName("apk");
        apk.setType("apk");
        apk.setVersion("9.9.9");
        apk.setUrl("download/apk/PublicInspect.zip");
        // update() returns true when the download completes; an install activity is started and
        // the final APK file is in place.
        assertTrue(new UpdateBusiness(RuntimeEnvironment.getApplication(), apk).update());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(new File(Directory.getApkLocalPath()).exists());
    }

    @Test
    public void missingLawPackageClosesProgressAndKeepsVersion() throws Exception {
        host();
        // Version 4 points at download/law/Law4.zip, which the test expects the server not to
        // have, so the download fails.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("IntentUpdateName", "Law")
                .putExtra("IntentUpdateVersion", "4").putExtra("IntentUpdateSize", 4096);
        UpdateActivity progress = Robolectric.buildActivity(UpdateActivity.class, i).setup().get();
        UpdateItemBO law = new UpdateItemBO();
        law.setName("Law");
        law.setType("sql");
        law.setVersion("4");
        law.setUrl("download/law/Law4.zip");
        // The state is set to downloading first, so the test can show that a failed update puts it
        // back to normal.
        LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_DOWNING);
        assertEquals(false, new UpdateBusiness(RuntimeEnvironment.getApplication(), law).update());
        assertTrue(AppHost.until(progress::isFinishing, 2000));
        assertEquals("下载异常,请联系管理员删除sdcard中未下载完成的程序", ShadowToast.getTextOfLatestToast());
        assertEquals("a later refresh is not blocked", LawActivity.LawUpdateState.STATE_NORMAL, LawActivity.getLawUpdateState());
        // The current version stays unset and no law rows are written, so the failed package
        // leaves the phone as it was.
        assertEquals("", city("SP_CUR_RULE"));
        assertEquals(0, lawRows());
    }

    @Test
    public void pausedLargeDownloadShowsItsPercentAndOffersResume() throws Exception {
        // 25 MB of a 30 MB package came down before the download was paused
        UpdateDAO.setUpdateObject("Law");
        UpdateService.ruleDownLoad.onPause();
        // 26214400 bytes is 25 MB and 31457280 is 30 MB; 26214400 / 31457280 is about 0.833, shown
        // as 83%.
        SharedPrefTool.setValue("SP_NEW_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_DOWNLOAD_SIZE", "26214400");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("IntentUpdateName", "Law")
                .putExtra("IntentUpdateVersion", "4").putExtra("IntentUpdateSize", 31457280);
        try {
            UpdateActivity law = Robolectric.buildActivity(UpdateActivity.class, i).setup().get();
            assertEquals("83%", ((TextView) law.findViewById(R.id.update_progress_result)).getText().toString());
            assertEquals(law.getString(R.string.download_continue),
                    ((TextView) law.findViewById(R.id.update_stoporcontinue_btn)).getText().toString());

            UpdateDAO.setUpdateObject("apk");
            UpdateService.apkDownLoad.onPause();
            // The APK's downloaded size goes under SP_APK with no city code, unlike the law size.
            SharedPrefTool.setValue("SP_APK", "APK_VERSION_DOWNLOAD_SIZE", "26214400");
            Intent a = new Intent(RuntimeEnvironment.getApplication(), ApkUpdateActivity.class).putExtra("apkName", "apk")
                    .putExtra("IntentUpdateSize", 31457280);
            ApkUpdateActivity apk = Robolectric.buildActivity(ApkUpdateActivity.class, a).setup().get();
            assertEquals("83%", ((TextView) apk.findViewById(R.id.progress_result)).getText().toString());
            assertEquals(apk.getString(R.string.download_continue),
                    ((TextView) apk.findViewById(R.id.update_stoporcontinue_button)).getText().toString());
        } finally {
            // ruleDownLoad is static, so it is cleared whatever happens; apkDownLoad is reset by
            // lawState before the next test.
            UpdateService.ruleDownLoad = null;
        }
    }
}
